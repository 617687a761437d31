/*
 * Shows or hides the soft keyboard for the view whose focus changed, through the activity's input
 * method service.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Opens the soft keyboard when a form field gains focus and hides it when the field loses it. */
class NameFocusListener implements View.OnFocusChangeListener {
	final GActivity owner;

	NameFocusListener(GActivity outer) {
		owner = outer;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hasFocus) {
			// SHOW_IMPLICIT marks the request as not explicitly asked for by the user, so the
			// system may decline it.
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding goes through the losing view's window token, and flag 0 hides the keyboard
			// however it was shown.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}

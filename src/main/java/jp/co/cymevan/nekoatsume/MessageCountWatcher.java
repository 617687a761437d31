/*
 * Refreshes the activity's countLabel with the current length after every edit of the watched
 * text; the two earlier callbacks do nothing.
 */
package jp.co.cymevan.nekoatsume;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the form's counter at "n/400  " as the message changes. */
class MessageCountWatcher implements TextWatcher {
	final GActivity owner;

	MessageCountWatcher(GActivity outer) {
		owner = outer;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Only the text after a change counts.
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// afterTextChanged sees the final text.
	}

	@Override
	public void afterTextChanged(Editable s) {
		// length() counts UTF-16 chars, so a character outside the BMP counts as 2. Twelve chars
		// show "12/400  ", and nothing here enforces the 400.
		owner.countLabel.setText(s.length() + "/400  ");
	}
}

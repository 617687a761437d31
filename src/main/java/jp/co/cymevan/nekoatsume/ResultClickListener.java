/*
 * Returns the text field's contents under the key GETSTRING with RESULT_OK to the starting
 * activity, then finishes the input screen.
 */
package jp.co.cymevan.nekoatsume;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ResultClickListener implements View.OnClickListener {
	final InputEditText activity;

	ResultClickListener(InputEditText owner) {
		activity = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent =
			new Intent();
		intent.putExtra( "GETSTRING", activity.inputField.getText().toString());
		activity.setResult( Activity.RESULT_OK, intent);
		activity.finish();
	}
}

/*
 * Closes the web page when a view tagged TAG_END is clicked while the page is shown.
 */
package jp.co.cymevan.nekoatsume;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final InfoPageLoader owner;

	CloseClickListener(InfoPageLoader a) {
		super();
		owner = a;
	}

	@Override
	public void onClick(View v) {
		if (owner.pageShown && v.getTag().equals("TAG_END")) {
			owner.closeWebPage();
		}			
	}	
}

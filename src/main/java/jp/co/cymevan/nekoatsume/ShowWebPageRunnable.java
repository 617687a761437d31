/*
 * Loads url and makes the container the content; needs createLayout first, and pageShown enables
 * the close button.
 */
package jp.co.cymevan.nekoatsume;

class ShowWebPageRunnable implements Runnable {
	final InfoPageLoader owner;

	ShowWebPageRunnable(InfoPageLoader infoPageLoader) {
		owner = infoPageLoader;
	}

	@Override
	public void run() {
		owner.webView.loadUrl(owner.url);
		owner.pageShown = true;
		owner.activity.setContentView(owner.container);
		
	}
}

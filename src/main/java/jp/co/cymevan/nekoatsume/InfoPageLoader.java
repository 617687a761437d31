/*
 * Shows an information web page over the game and switches back. checkConnection first tests the
 * device network, then starts a ConnectionCheckTask whose result lands in reachable or
 * unreachable. createLayout must run before showWebPage or closeWebPage, since both use webView.
 * View switches are posted to handler, which is tied to the thread that built this object.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

public class InfoPageLoader {
	public Runnable pendingTask;
	
	public boolean checking;
	public boolean hasMessage;
	public String message;
	public String detail;
	
	public String url;
	
	/**
	 * Written by ConnectionCheckTask; checkConnection resets only unreachable, so reachable can
	 * remain from an earlier check.
	 */
	public boolean reachable;
	public boolean unreachable;
	
	public GActivity activity;
	public GameScreen gameView;
	FrameLayout container;
	WebView webView;
	Button closeButton;
	
	public Handler handler;
	boolean pageShown;
	
	public InfoPageLoader(GActivity act, GameScreen gameView) {
		checking = false;
		hasMessage = false;
		message = "";
		detail = "";
		container = null;
		webView = null;
		closeButton = null;
		handler = new Handler();
		pageShown = false;
		url = "http://www.studio.example/info/tokushou.html";
		reachable = false;
		unreachable = false;
		
		activity = act;
		this.gameView = gameView;	
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager conMgr =
	            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeInfo = conMgr.getActiveNetworkInfo();
	    // No active network counts as unavailable.
	    return activeInfo != null ? activeInfo.isConnected() : false;
	}
	
	/**
	 * Returns 0 while a check is in progress, 2 when no network is connected and 1 when a new
	 * check starts. After a successful check, checking stays true until closeWebPage.
	 */
	public int checkConnection() {
		int ret = 0;
		
		if (!checking) {
			if (!isNetworkAvailable(activity)) {
				ret = 2;
			} else {
				checking = true;
				unreachable = false;
				(new ConnectionCheckTask(this)).execute();
				ret = 1;
			}			
		}
		
		return ret;
	}

	public void setMessage(String msg) {
		message = msg;
		hasMessage = true;
	}
	
	public void showGameView(GameScreen screen) {
		gameView = screen;
		pendingTask = new RestoreViewRunnable(this);
		handler.post(pendingTask);
	}
	
	public void clearMessage() {
		hasMessage = false;
	}

	public void markReachable() {
		reachable = true;
	}
	
	public void markUnreachable() {
		reachable = false;
		checking = false;
		unreachable = true;
	}
	
	
	public void createLayout() {
		container = new FrameLayout(activity.getApplicationContext());
		webView = new WebView(activity);
		container.addView(webView);
		closeButton = new Button(activity);
		closeButton.setText(" 关闭");
		
		
		// CloseClickListener matches this exact tag, so the two must change together.
		closeButton.setTag("TAG_END");
		closeButton.setGravity(Gravity.RIGHT);
		closeButton.setOnClickListener(new CloseClickListener(this));
		closeButton.setBackgroundColor(Color.argb(128, 200, 200, 200));
		closeButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		container.addView(closeButton);
	}
	
	public void showWebPage() {
		pendingTask = new ShowWebPageRunnable(this);
		handler.post(pendingTask);
	}
	
	public void closeWebPage() {
		// Replaces the page with a blank one before the view's cache and clients are cleared.
		webView.loadUrl("about:blank");
		resetWebView();
		// Without a game view the page stays on screen and pageShown stays true.
		if (gameView != null) {
			activity.setContentView(gameView);
			pageShown = false;
			checking = false;
		}
		// Drops a show request that has been posted but has not run yet.
		handler.removeCallbacks(pendingTask);
	}
	
	public void resetWebView() {
		if (webView != null) {
			webView.stopLoading();
			webView.clearCache(true);
			webView.clearHistory();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
		}
	}
}

/*
 * Runs a one-shot GET for callers that poll. execute checks the activity's connectivity, sets
 * running and starts a thread that calls HttpRequest.get and fills the response fields. Callers
 * wait for running to read false, then read responseData, responseLength or responseText.
 */
package jp.co.cymevan.nekoatsume;

import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;

/**
 * One GET on a background thread for AdvAppManager: the reply as text and bytes, all null on
 * failure. running is cleared last.
 */
public class HttpRequestTask implements Runnable {
	public volatile boolean running;
	public volatile String responseText;
	public volatile byte[] responseData;
	public volatile int responseLength;
	private final GActivity activity;
	private String url;

	public HttpRequestTask(GameScreen game) {
		activity = game.activity;
	}

	/** params: the URL and a tag naming the thread. Without a connection it fails at once. */
	public void execute(String... params) {
		url = params[0];
		NetworkInfo net = activity.connectivityManager.getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			// Without a network no thread starts, so a caller that polls sees the task finished at
			// once with no new response.
			running = false;
			return;
		}
		// Set before the thread starts, so a poll right after execute never sees a false finish.
		running = true;
		new Thread(this, params.length > 1 ? params[1] : "HttpRequestTask").start();
	}

	@Override
	public void run() {
		byte[] data = HttpRequest.get(url);
		// On failure the response fields keep their earlier values, which are null for a task that
		// has never succeeded.
		if (data != null) {
			responseData = data;
			responseLength = data.length;
			responseText = new String(data, StandardCharsets.UTF_8);
		}
		running = false;
	}
}

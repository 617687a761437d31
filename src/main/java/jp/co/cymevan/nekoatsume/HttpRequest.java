/*
 * Fetches a URL as text on a background thread. The constructor starts the thread, run stores the
 * decoded body and then clears busy, and callers poll busy before they read response. The static
 * get and encode helpers are also used by HttpRequestTask.
 */
package jp.co.cymevan.nekoatsume;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One GET of a URL on its own thread. busy is true from construction until the reply is in;
 * response (the body as text, null on any failure) is written before busy is cleared.
 */
public class HttpRequest implements Runnable {
	/**
	 * Both fields are volatile, so a thread that polls sees the worker's writes, and once busy
	 * reads false, response holds its final value.
	 */
	public volatile boolean busy = true;
	public volatile String response;
	private final String url;

	public HttpRequest(String url) {
		this.url = url;
		// The thread starts inside the constructor, which is why url is assigned before the start.
		new Thread(this, "HttpRequest").start();
	}

	@Override
	public void run() {
		byte[] data = get(url);
		response = data == null ? null : new String(data, StandardCharsets.UTF_8);
		busy = false;
	}

	/** The body of a GET of url, or null on an error status or failure. */
	static byte[] get(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(encode(url)).openConnection();
			// The connection waits at most 5 s and each read at most 10 s; a timeout is caught
			// below and gives null.
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = con.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, including the early null return for a non-200 status.
			if (con != null) con.disconnect();
		}
	}

	/**
	 * The game builds its URLs from raw text (typed words, names), so every byte outside the
	 * URL's own punctuation is percent-encoded as UTF-8.
	 */
	static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			// Masking turns the signed byte into 0..255, so the bytes of multi-byte characters
			// fall into the encoded branch.
			int c = b & 0xff;
			// Printable ASCII other than space and the listed characters passes through. A space
			// becomes %20, and "é" (UTF-8 C3 A9) becomes %C3%A9.
			if (c > 32 && c < 127 && "\"#%<>[\\]^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			}
		}
		return sb.toString();
	}
}

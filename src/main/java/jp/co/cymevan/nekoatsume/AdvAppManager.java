/*
 * Fetches a short list of promoted apps and their PNG icons through a state machine that the game
 * advances by calling pollLoad repeatedly. startLoad posts an AdvListRequestRunnable, which stores
 * a running HttpRequestTask in currentTask. pollLoad waits on that task, parses its
 * comma-separated text, then posts one IconRequestRunnable per entry and turns each returned byte
 * array into a Texture. States: 0 idle, 1 waiting for the list, 3 failed, 4 ready for the next
 * icon, 5 waiting for an icon, 2 finished.
 */
package jp.co.cymevan.nekoatsume;

import android.os.Handler;

import jp.co.cymevan.engine.core.Texture;

public class AdvAppManager {
	String appName;
	private String baseUrl;
	private int state;
	String listUrl;
	private int loadIndex;
	private int totalCount;
	private int itemCount;
	public Texture[] icons;
	public String[] iconNames;
	public String[] iconLinks;
	private String csvData;
	public String iconUrl;
	public GameScreen game;
	public Handler handler;
	public Runnable pendingRunnable;
	public HttpRequestTask currentTask;

	public AdvAppManager(GameScreen screen, Handler h,
			Runnable r) {
		appName = "nekoatsume";
		baseUrl = "http://apps.studio.example/app/appadv/";
		listUrl = baseUrl + "get_appadv_url.php?getlimit=3&os=0&app=";
		icons = new Texture[16];
		iconNames = new String[16];
		iconLinks = new String[16];
		game = screen;
		handler = h;
		pendingRunnable = r;
		state = 0;
		loadIndex = 0;
		// Stays -1 until a list parses; afterwards it is the entry count that pollLoad returns
		// while icons load.
		totalCount = -1;
	}

	/**
	 * Reads a count, then that many triples, keeping the second and third field of each. Example:
	 * "2,a,x,l1,b,y,l2," stores names x and y and returns 2. Any exception, such as a bad count or
	 * a count above 16 overrunning the arrays, makes the result 0.
	 */
	private int parseList(String listStr) {
		csvData = listStr;
		int num = 0;

		try {
			int count = Integer.parseInt(nextField());
			for (int i = 0; i < count; ++i) {
				nextField();
				iconNames[num] = nextField();

				iconLinks[num] = nextField();
				++num;
			}
		} catch (Exception e) {
			num = 0;
		}

		return num;
	}

	private void cancelPending() {
		if (pendingRunnable != null) {
			if (handler != null)
				handler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
		}
	}

	/**
	 * Every field, the last included, must end in a comma; with none left indexOf gives -1 and
	 * substring throws, which parseList catches.
	 */
	private String nextField() {
		int separatorPos = csvData.indexOf(",");
		String field = csvData.substring(0, separatorPos);
		csvData = csvData.substring(separatorPos + 1);
		return field;
	}

	private void startIconDownload(int index) {
		iconUrl = baseUrl + "icon/" + iconNames[index] + ".png";
		cancelPending();
		currentTask = null;
		pendingRunnable = new IconRequestRunnable(this);
		handler.post(pendingRunnable);
	}

	public void releaseIcons() {
		for (int i = 0; i < 16; ++i) {
			if (icons[i] != null) {
				game.input.releaseTexture(icons[i]);
				icons[i] = null;
			}
		}
	}

	public void startLoad(int limit) {
		if (state == 0) {
			if (limit > 16)
				limit = 16;

			releaseIcons();
			state = 1;
			loadIndex = 0;
			itemCount = limit;
			cancelPending();
			currentTask = null;
			pendingRunnable = new AdvListRequestRunnable(this);
			handler.post(pendingRunnable);
		}
	}

	public int pollLoad() {
		int ret = -1;
		if (currentTask != null) {
			switch (state) {
			case 0:
				break;
			case 1:
				// An empty or unparseable list response moves to state 3, which keeps returning 0.
				if (!currentTask.running) {
					if ((currentTask.responseText == null)
							|| currentTask.responseText.equals("")) {
						state = 3;
						ret = 0;
					} else {
						int num = parseList(currentTask.responseText);
						if (num == 0) {
							state = 3;
							ret = 0;
						} else {
							totalCount = num;
							state = 4;
						}
					}
				}
				break;
			case 3:
				ret = 0;
				break;
			case 4:
				// Starts the next icon; once loadIndex reaches totalCount it returns the number of
				// entries handled.
				if (totalCount > loadIndex) {
					startIconDownload(loadIndex);
					state = 5;
					ret = totalCount;
				} else {
					state = 2;
					ret = loadIndex;
				}
				break;
			case 5:
				if (!currentTask.running) {
					// A failed download leaves that icon slot null but still moves on to the next
					// one.
					if (currentTask.responseData == null) {
						state = 4;
					} else {
						icons[loadIndex] = game.input
								.createTexture(currentTask.responseData, 0,
										currentTask.responseLength);
						state = 4;
						}
					++loadIndex;
				}
				ret = totalCount;
				break;
			default:
				ret = totalCount;
			}
		}
		return ret;
	}

	public Texture getIcon(int index) {
		// Bounded by the limit passed to startLoad, not by the number of entries actually parsed.
		if (index >= itemCount) {
			return null;
		} else {
			return icons[index];
		}
	}

	public String getIconLink(int index) {
		return iconLinks[index];
	}
}

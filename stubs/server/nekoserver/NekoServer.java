// Stand-in for the game's web servers (app.example, apps.studio.example, www.studio.example): one local server on 127.0.0.1:80 with its own small data.
package nekoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers the paths the game asks for, in its comma-field formats (every field ends with a
 * comma). A malformed request gets 400, an unknown path 404.
 */
public final class NekoServer {
	/**
	 * Today's word, one a day in turn: word, balloon layout (1-14; from 11 the balloon rises far
	 * enough over the share panel for its hint to show), hint, silver, gold.
	 */
	static final String[][] WORDS = {
		{ "小鱼干", "14", "烤得香香的", "30", "0" },
		{ "毛线球", "13", "滚来滚去", "20", "1" },
		{ "纸箱", "12", "猫咪最爱钻", "40", "0" },
		{ "猫薄荷", "11", "闻一闻就醉了", "10", "2" },
		{ "铃铛", "14", "叮铃叮铃", "50", "0" },
	};
	/**
	 * Passwords: word → silver, gold, code. Codes 1-99 the game allows once per save; codes from
	 * 100 are one-time codes this server allows once in all.
	 */
	static final Map<String, int[]> CODES = new HashMap<String, int[]>();
	static {
		CODES.put("CATYARD", new int[] { 100, 0, 1 });
		CODES.put("GOLDFISH", new int[] { 0, 5, 2 });
		CODES.put("MEOW", new int[] { 10, 0, 0 });
		CODES.put("ONCE-A1B2", new int[] { 0, 10, 101 });
		CODES.put("ONCE-C3D4", new int[] { 0, 10, 102 });
	}
	/** The password that resets the game's clock. */
	static final String CLOCK_RESET = "TIMERESET";
	/** The studio's apps: id, icon name, link, icon colour. The asking app is left out. */
	static final String[][] APPS = {
		{ "1", "nekoatsume", "market://details?id=jp.co.cymevan.nekoatsume_pj", "e0a040" },
		{ "2", "inu_walk", "market://details?id=example.inuwalk", "4080e0" },
		{ "3", "tori_song", "market://details?id=example.torisong", "40c060" },
		{ "4", "kingyo_pond", "market://details?id=example.kingyo", "e05050" },
	};
	public static final File INQUIRIES = new File("target/inquiries.txt");
	private static final Set<Integer> usedCodes = new HashSet<Integer>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress(
				InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), 80), 0);
		server.createContext("/", NekoServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		server = null;
	}

	/** Today's entry of WORDS. */
	public static String[] todaysWord() {
		return WORDS[LocalDate.now().getDayOfYear() % WORDS.length];
	}

	private static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] body;
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":80$", "");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String path = host + ex.getRequestURI().getRawPath();
			String text = null;
			body = null;
			if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
				throw new IllegalArgumentException("method");
			} else if (path.equals("app.example/app/nekoatsume/neko_daily.php")) {
				String[] w = todaysWord();
				text = "1," + w[0] + "," + w[1] + "," + w[2] + ",";
			} else if (path.equals("app.example/app/nekoatsume/neko_aikotoba.php")) {
				text = aikotoba(need(q, "aiko"), number(q, "sn"), number(q, "gn"));
			} else if (path.equals("app.example/app/nekoatsume/neko_enquete.php")) {
				text = enquete(q);
			} else if (path.equals("apps.studio.example/app/appadv/get_appadv_url.php")) {
				text = appList(number(q, "getlimit"), need(q, "os"), need(q, "app"));
			} else if (path.startsWith("apps.studio.example/app/appadv/icon/")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				for (String[] a : APPS) {
					if (name.equals(a[1] + ".png")) body = png(144, 144, Integer.parseInt(a[3], 16));
				}
				type = "image/png";
			} else if (path.equals("www.studio.example/info/tokushou.html")) {
				type = "text/html; charset=UTF-8";
				text = "<html><head><meta charset=\"UTF-8\"><title>特定商取引法に基づく表記</title></head>"
						+ "<body><h1>特定商取引法に基づく表記</h1><p>販売者: Example Studio（テスト用）</p>"
						+ "<p>価格: 各商品の購入画面に表示</p></body></html>";
			}
			if (text != null) body = text.getBytes(StandardCharsets.UTF_8);
			if (body == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=UTF-8";
			}
		} catch (IllegalArgumentException e) {
			status = 400;
			type = "text/plain; charset=UTF-8";
			body = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) out.write(body);
		}
	}

	/** "0," refused; "2,word,sn,gn," today's word; "1,0,sn,gn,code,flag," a code; "1,1,0,0,0,0," clock reset. */
	static synchronized String aikotoba(String aiko, int sn, int gn) {
		String[] w = todaysWord();
		if (aiko.equals(w[0])) return "2," + w[0] + "," + w[3] + "," + w[4] + ",";
		String key = aiko.trim().toUpperCase();
		if (key.equals(CLOCK_RESET)) return "1,1,0,0,0,0,";
		int[] c = CODES.get(key);
		if (c == null) return "0,";
		// flag 1: a one-time code already used
		int flag = c[2] >= 100 && !usedCodes.add(c[2]) ? 1 : 0;
		return "1,0," + c[0] + "," + c[1] + "," + c[2] + "," + flag + ",";
	}

	/** Appends the inquiry to INQUIRIES as one tab-separated line; "0," once stored. */
	static synchronized String enquete(Map<String, String> q) {
		if (!need(q, "os").equals("0")) throw new IllegalArgumentException("os");
		if (need(q, "mes").isEmpty()) throw new IllegalArgumentException("mes empty");
		String line = LocalDateTime.now() + "\t" + clean(need(q, "ver")) + "\t" + number(q, "sn")
				+ "\t" + number(q, "gn") + "\t" + clean(need(q, "name")) + "\t" + clean(q.get("mes"));
		INQUIRIES.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(INQUIRIES, true)) {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return "1,";
		}
		return "0,";
	}

	/** "count," then "id,iconName,link," for up to limit apps other than the asking one. */
	static String appList(int limit, String os, String app) {
		if (!os.equals("0") || limit < 1 || app.isEmpty()) throw new IllegalArgumentException("getlimit/os/app");
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String[] a : APPS) {
			if (n < limit && !a[1].equals(app)) {
				sb.append(a[0]).append(',').append(a[1]).append(',').append(a[2]).append(',');
				n++;
			}
		}
		return n + "," + sb;
	}

	private static String clean(String s) {
		return s.replaceAll("[\\t\\r\\n]", " ");
	}

	private static String need(Map<String, String> q, String key) {
		String v = q.get(key);
		if (v == null) throw new IllegalArgumentException("missing " + key);
		return v;
	}

	private static int number(Map<String, String> q, String key) {
		String v = need(q, key);
		if (!v.matches("\\d{1,9}")) throw new IllegalArgumentException(key + " is not a number");
		return Integer.parseInt(v);
	}

	/** Decodes a raw query; "+" stays a plus, as the game never encodes spaces that way. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String p : raw.split("&")) {
			int eq = p.indexOf('=');
			String k = eq < 0 ? p : p.substring(0, eq);
			String v = eq < 0 ? "" : p.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
					URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
		}
		return q;
	}

	/** A w×h PNG of one colour with a darker frame. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		int dark = (rgb >> 1) & 0x7f7f7f;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = x < 8 || y < 8 || x >= w - 8 || y >= h - 8 ? dark : rgb;
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(head);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", head.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}

// Stand-in for the app's content server (http://interface.tvportal.example/?op=...) and for the
// file hosts it names (version and push files, images, videos, apks): answers on 127.0.0.1:80 from
// the files under stubs/data (content/*.json for the API, files/<host>/<path> for the rest).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a local HTTP server on port 80, plus TLS through SdkServer, that answers from files under a
 * data folder. start() binds once per JVM and counts a port already in use as started. answer
 * sends the API host's parsed query to api, which rereads the JSON records on every call and
 * builds each op's reply with pick, has, contains, byId and page; an unknown op gets 404. Other
 * hosts go to SdkServer.answer first, then to file, which serves POSTed uploads held in memory
 * before files on disk, kept inside the host's folder, and answers single byte ranges with 206.
 */
public class StubServer {
	private static final String API_HOST = "interface.tvportal.example";
	private static final String MEDIA = "http://files.media-host.example/";
	private static boolean started = false;
	private static File data;
	/** Files posted to a file host (host + path), kept in memory and served instead of the files on disk. */
	private static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	/**
	 * Starts the server once per JVM. Robolectric loads this class again in every sandbox; a
	 * BindException then means a copy from another class loader already answers on the port.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		data = new File(System.getProperty("stub.data", "stubs/data"));
		final HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 80), 0);
		} catch (BindException e) {
			started = true;
			return;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		final HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		};
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		// The dispatcher thread takes its daemon flag from the thread that starts it, so a test
		// JVM can end with the server still open.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				server.start();
				try {
					SdkServer.startTls(System.getProperty("stub.address", "127.0.0.1"), handler, server.getExecutor());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		started = true;
	}

	/** For running it by hand: java -cp <classes>:<android-all and the rest> stubserver.StubServer */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1:80, data " + data.getAbsolutePath());
		Thread.currentThread().join();
	}

	private static void answer(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "").toLowerCase();
			if (host.equals(API_HOST)) {
				String body = api(query(ex.getRequestURI().getRawQuery()));
				if (body == null) {
					send(ex, 404, "text/plain; charset=utf-8", "unknown op".getBytes("UTF-8"));
				} else {
					send(ex, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
				}
			} else if (!SdkServer.answer(ex, host, data)) {
				file(ex, host, ex.getRequestURI().getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** The body for one op, or null for an op the server does not know. */
	private static String api(Map<String, String> q) throws Exception {
		String op = String.valueOf(q.get("op"));
		String id = q.get("id");
		String type = q.get("type");
		String keyword = q.get("keyword");
		if (op.equals("recommend")) {
			return load("recommend.json").toString();
		}
		if (op.equals("live")) {
			JSONArray list = new JSONArray();
			LocalDate today = LocalDate.now(ZoneOffset.ofHours(8));
			for (JSONObject r : records("tv.json")) {
				String date = today.plusDays(r.getInt("day")).toString();
				list.put(new JSONObject().put("title", r.getString("title"))
						.put("time", date + " " + r.getString("time")).put("date", date));
			}
			return new JSONObject().put("list", list).toString();
		}
		if (op.equals("videos")) {
			JSONObject out = new JSONObject().put("jieshuo", new JSONArray())
					.put("jijin", new JSONArray()).put("bisai", new JSONArray());
			for (JSONObject r : records("video_types.json")) {
				out.getJSONArray(r.getString("section")).put(pick(r, "tag", "title", "img"));
			}
			return out.toString();
		}
		if (op.equals("search_video") || op.equals("herovideo")) {
			JSONArray list = new JSONArray();
			for (JSONObject r : records("videos.json")) {
				boolean hit = op.equals("herovideo") ? has(r.getJSONArray("hero"), id)
						: q.containsKey("tag") ? has(r.getJSONArray("tags"), q.get("tag"))
						: contains(r, keyword, "title", "content");
				if (hit) {
					JSONObject v = pick(r, "id", "title", "content", "datetime", "icon", "url", "hot");
					if (op.equals("herovideo")) {
						v.put("icon", MEDIA + v.getString("icon"));
					}
					list.put(v);
				}
			}
			return op.equals("herovideo") ? new JSONObject().put("video", list).toString()
					: page(list, q).toString();
		}
		if (op.equals("search_hero")) {
			JSONArray list = new JSONArray();
			for (JSONObject r : records("heroes.json")) {
				JSONObject h = r.getJSONObject("heros");
				if (type != null ? "0".equals(type) || has(r.getJSONArray("type"), type)
						: contains(h, keyword, "name", "note")) {
					list.put(h);
				}
			}
			return new JSONObject().put("heros", page(list, q)).toString();
		}
		if (op.equals("heroinfo") || op.equals("grow") || op.equals("runes") || op.equals("startegy")) {
			JSONObject h = byId(records("heroes.json"), "id", id);
			if (h == null) {
				return "{}";
			}
			return op.equals("heroinfo") ? pick(h, "id", "base", "skills").toString()
					: op.equals("grow") ? pick(h, "skill_ex", "skillorder").toString()
					: op.equals("runes") ? pick(h, "runes", "masteries").toString()
					: pick(h, "startegy").toString();
		}
		if (op.equals("search_item")) {
			JSONArray list = new JSONArray();
			for (JSONObject r : records("items.json")) {
				if (type != null ? has(r.getJSONArray("type"), type) : contains(r, keyword, "name", "note")) {
					list.put(itemRow(r));
				}
			}
			return new JSONObject().put("base", page(list, q)).toString();
		}
		if (op.equals("item")) {
			JSONObject[] items = records("items.json");
			JSONObject it = byId(items, "id", id);
			if (it == null) {
				return "{}";
			}
			// child: what the item is built from; parent: what it builds into. An empty side is
			// left out.
			JSONArray child = new JSONArray(), parent = new JSONArray();
			for (JSONObject r : items) {
				if (has(it.getJSONArray("child"), r.getString("id"))) {
					child.put(itemRow(r));
				}
				if (has(r.getJSONArray("child"), id)) {
					parent.put(itemRow(r));
				}
			}
			JSONObject out = pick(it, "id", "label");
			if (child.length() > 0) {
				out.put("child", child);
			}
			if (parent.length() > 0) {
				out.put("parent", parent);
			}
			return out.toString();
		}
		if (op.equals("piclist")) {
			JSONArray list = new JSONArray();
			for (JSONObject r : records("pictures.json")) {
				if (type == null || type.equals(r.getString("type"))) {
					// a list entry carries its first three pictures
					JSONObject p = pick(r, "id", "title", "content");
					JSONArray icons = r.getJSONArray("icons"), three = new JSONArray();
					for (int i = 0; i < icons.length() && i < 3; i++) {
						three.put(icons.get(i));
					}
					list.put(p.put("icons", three));
				}
			}
			return page(list, q).toString();
		}
		if (op.equals("pics")) {
			JSONObject p = byId(records("pictures.json"), "id", id);
			return p == null ? "{}" : pick(p, "id", "title", "description", "updatetime", "icons").toString();
		}
		if (op.equals("presenter")) {
			JSONArray list = new JSONArray();
			for (JSONObject r : records("presenters.json")) {
				if (id == null) {
					list.put(pick(r, "id", "title", "icon", "name"));
				} else if (id.equals(r.getString("id"))) {
					list.put(pick(r, "id", "title", "icon", "name", "content"));
				}
			}
			return list.toString();
		}
		if (op.equals("gamecenter")) {
			JSONArray recommend = new JSONArray(), push = new JSONArray(), game = new JSONArray();
			for (JSONObject g : records("games.json")) {
				if (!g.isNull("recommend")) {
					recommend.put(new JSONObject().put("title", g.getString("recommend"))
							.put("img", g.getString("big_img")).put("id_game", g.getString("id_game")));
				}
				if (g.getBoolean("push")) {
					push.put(pick(g, "id_game", "big_img", "small_img", "name"));
				}
				if (g.getBoolean("featured")) {
					game.put(gameRow(g));
				}
			}
			return new JSONObject().put("recommend", recommend).put("push", push).put("game", game).toString();
		}
		if (op.equals("gameinfo")) {
			JSONObject g = byId(records("games.json"), "id_game", q.get("id_game"));
			if (g == null) {
				return new JSONObject().put("game", new JSONArray()).put("broadcast", new JSONArray()).toString();
			}
			JSONObject row = gameRow(g).put("author", g.get("author")).put("system", g.get("system"))
					.put("type", g.get("type")).put("set_img", g.get("set_img"));
			return new JSONObject().put("game", new JSONArray().put(row))
					.put("broadcast", g.getJSONArray("broadcast")).toString();
		}
		if (op.equals("gamelist")) {
			JSONArray list = new JSONArray();
			for (JSONObject g : records("games.json")) {
				list.put(gameRow(g));
			}
			return page(list, q).toString();
		}
		return null;
	}

	private static JSONObject itemRow(JSONObject r) throws Exception {
		return pick(r, "id", "name", "price", "note", "sum_price", "img");
	}

	private static JSONObject gameRow(JSONObject g) throws Exception {
		return pick(g, "id_game", "big_img", "small_img", "name", "size", "download", "language",
				"version", "comment");
	}

	private static JSONArray load(String name) throws Exception {
		byte[] b = Files.readAllBytes(new File(data, "content/" + name).toPath());
		return new JSONArray(new String(b, "UTF-8"));
	}

	private static JSONObject[] records(String name) throws Exception {
		JSONArray a = load(name);
		JSONObject[] r = new JSONObject[a.length()];
		for (int i = 0; i < r.length; i++) {
			r[i] = a.getJSONObject(i);
		}
		return r;
	}

	private static JSONObject byId(JSONObject[] records, String key, String id) {
		for (JSONObject r : records) {
			if (r.optString(key).equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static JSONObject pick(JSONObject r, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, r.get(k));
		}
		return o;
	}

	private static boolean has(JSONArray a, String value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.get(i).toString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JSONObject r, String keyword, String... keys) throws Exception {
		for (String k : keys) {
			if (keyword != null && r.getString(k).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/** Page "page" (from 1) of "perpage" rows; without perpage, every row. */
	private static JSONArray page(JSONArray list, Map<String, String> q) throws Exception {
		if (q.get("perpage") == null) {
			return list;
		}
		int per = Integer.parseInt(q.get("perpage"));
		int from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * per;
		JSONArray out = new JSONArray();
		for (int i = Math.max(from, 0); i < list.length() && i < from + per; i++) {
			out.put(list.get(i));
		}
		return out;
	}

	private static void file(HttpExchange ex, String host, String path) throws IOException {
		// A POST replaces the file, as the host's operator uploads a new one (a new push notice).
		if (ex.getRequestMethod().equals("POST")) {
			uploads.put(host + path, ex.getRequestBody().readAllBytes());
			send(ex, 200, "text/plain; charset=utf-8", "stored".getBytes("UTF-8"));
			return;
		}
		if (uploads.containsKey(host + path)) {
			send(ex, 200, type(path), uploads.get(host + path));
			return;
		}
		File root = new File(data, "files/" + host).getCanonicalFile();
		File f = new File(root, path).getCanonicalFile();
		if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
			send(ex, 404, "text/plain; charset=utf-8", ("no file " + host + path).getBytes("UTF-8"));
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		// "Range: bytes=from-" or "bytes=from-to", as a resumed download asks
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-\\d*") && Long.parseLong(range.substring(6, range.indexOf('-'))) < len;
		if (partial) {
			String[] r = range.substring(6).split("-", -1);
			from = Long.parseLong(r[0]);
			if (!r[1].isEmpty()) {
				to = Math.min(Long.parseLong(r[1]), len - 1);
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		byte[] b = new byte[(int) (to - from + 1)];
		RandomAccessFile in = new RandomAccessFile(f, "r");
		try {
			in.seek(from);
			in.readFully(b);
		} finally {
			in.close();
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, partial ? 206 : 200, type(f.getName()), b);
	}

	private static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "txt": return "text/plain; charset=utf-8";
		case "png": return "image/png";
		case "jpg": return "image/jpeg";
		case "gif": return "image/gif";
		case "mp4": return "video/mp4";
		case "m3u8": return "application/vnd.apple.mpegurl";
		case "ts": return "video/mp2t";
		case "apk": return "application/vnd.android.package-archive";
		default: return "application/octet-stream";
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}

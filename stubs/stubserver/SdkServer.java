// Stand-in for the player SDK's servers: the channel list (http://cms.livehost.example/publish/
// <app>/8/cn/AllLiveList.xml), the channels API and its links (https://api.streamhost.example/
// channels), the API redirector (https://udp.media.example/dns/getapi) and the passport API
// (https://passport.streamhost.example/api.php, Base64 JSON both ways), answering from the files
// under stubs/data/sdk. StubServer hands it every request and serves what it does not answer from
// the files; TLS on 443 uses a key store made here with the JDK's keytool. Also plain stand-ins for
// the analytics server (http://analytics.example/index.php, keeps what is posted, lists it on a GET)
// and the push server (http://push.streamhost.example/api.php?a=getmessage, from sdk/push.json).
// And plain stand-ins for a sign-in provider (Sina Weibo, https://api.weibo.com, from sdk/weibo.json),
// the SDK's ad API (http://ad.streamhost.example/ad/Adv/api.php, from sdk/ads.json), its share texts
// (cms.livehost.example/portal/api.php) and its Blog API (s.streamhost.example/Blog/api.php).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer {
	/** The analytics records posted so far, as JSON. */
	private static final JSONArray actions = new JSONArray();

	/** Answers a request for one of the SDK's hosts; false when the host or path is not one of them. */
	static boolean answer(HttpExchange ex, String host, File data) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
		String body;
		switch (host) {
		case "cms.livehost.example":
			if (path.equals("/portal/api.php")) {
				body = base64(shareInfo(loadObject(data, "weibo.json"), call(ex)));
				break;
			}
			if (!path.endsWith("/AllLiveList.xml")) {
				return false;
			}
			StubServer.send(ex, 200, "text/xml; charset=utf-8", allLiveList(load(data, "channels.json")).getBytes("UTF-8"));
			return true;
		case "api.streamhost.example":
			body = channels(load(data, "channels.json"), path);
			break;
		case "api.weibo.com":
			return weibo(ex, path, q, loadObject(data, "weibo.json").getJSONObject("account"));
		case "ad.streamhost.example":
			return ads(ex, path, q, loadObject(data, "ads.json"));
		case "s.streamhost.example":
			if (!path.equals("/Blog/api.php")) {
				return false;
			}
			call(ex);
			body = base64(new JSONObject().put("CODE", "SUCCESS").toString());
			break;
		case "udp.media.example":
			body = redirect(load(data, "apis.json"), q.get("apiurl"));
			break;
		case "analytics.example":
			return path.equals("/index.php") && analytics(ex);
		case "push.streamhost.example":
			if (!path.equals("/api.php") || !"getmessage".equals(q.get("a"))) {
				return false;
			}
			body = push(load(data, "push.json"), Integer.parseInt(q.get("lastid")));
			break;
		case "passport.streamhost.example":
			if (!path.equals("/api.php")) {
				return false;
			}
			body = base64(passport(load(data, "channels.json"), call(ex)));
			break;
		default:
			return false;
		}
		if (body == null) {
			return false;
		}
		StubServer.send(ex, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
		return true;
	}

	/** The channel list in the videos/video form ChannelParser reads, one element a line. */
	private static String allLiveList(JSONArray channels) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<videos version=\"1\">\n");
		for (int i = 0; i < channels.length(); i++) {
			JSONObject c = channels.getJSONObject(i);
			JSONArray links = c.getJSONArray("links");
			StringBuilder levels = new StringBuilder();
			for (int j = 0; j < links.length(); j++) {
				levels.append(j > 0 ? "," : "").append(links.getJSONObject(j).getInt("level"));
			}
			xml.append("<video id=\"").append(c.getInt("id")).append("\" name=\"").append(c.getString("name"))
					.append("\" type=\"").append(c.getInt("type")).append("\" cpid=\"").append(c.getInt("cpid"))
					.append("\" cpname=\"").append(c.getString("cpname")).append("\" imageURL=\"").append(c.getString("image"))
					.append("\" urlcount=\"").append(links.length()).append("\" tags=\"").append(levels).append("\"/>\n");
		}
		return xml.append("</videos>\n").toString();
	}

	/** /channels?appKey= (the app's channels) and /channels/<id>/links?appKey=. */
	private static String channels(JSONArray channels, String path) throws Exception {
		if (path.equals("/channels")) {
			JSONArray rows = new JSONArray();
			for (int i = 0; i < channels.length(); i++) {
				JSONObject c = channels.getJSONObject(i);
				rows.put(new JSONObject().put("videoId", c.getInt("id")).put("videoName", c.getString("name"))
						.put("image", c.getString("image")).put("playType", c.getInt("type"))
						.put("videoIdentifying", c.getString("cpname")).put("createTime", c.getLong("created")));
			}
			return new JSONObject().put("rows", rows).toString();
		}
		String[] part = path.split("/");
		if (part.length == 4 && part[3].equals("links")) {
			return urls(channels, part[2]).toString();
		}
		return null;
	}

	/** The answer PlayUtils reads: CODE, and DATA.URLS with URLLEVEL, URL, TITLE and POSITION. */
	private static JSONObject urls(JSONArray channels, String id) throws Exception {
		for (int i = 0; i < channels.length(); i++) {
			JSONObject c = channels.getJSONObject(i);
			if (String.valueOf(c.getInt("id")).equals(id)) {
				JSONArray links = c.getJSONArray("links"), urls = new JSONArray();
				for (int j = 0; j < links.length(); j++) {
					JSONObject l = links.getJSONObject(j);
					urls.put(new JSONObject().put("URLLEVEL", String.valueOf(l.getInt("level")))
							.put("URL", l.getString("url")).put("TITLE", l.getString("title")).put("POSITION", j));
				}
				return new JSONObject().put("CODE", "OK").put("DATA", new JSONObject().put("URLS", urls));
			}
		}
		return new JSONObject().put("CODE", "ERROR").put("MSG", "no channel " + id);
	}

	/** The API a client is to use instead of the one it names. */
	private static String redirect(JSONArray apis, String apiurl) throws Exception {
		for (int i = 0; i < apis.length(); i++) {
			if (apis.getJSONObject(i).getString("apiurl").equals(apiurl)) {
				return new JSONObject().put("ret", "ok").put("newapi", apis.getJSONObject(i).getString("newapi")).toString();
			}
		}
		return new JSONObject().put("ret", "error").toString();
	}

	/** The JSON {"a": action, "p": [parameters]} of a request whose body is its Base64. */
	private static JSONObject call(HttpExchange ex) throws Exception {
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8").trim();
		return new JSONObject(new String(Base64.getDecoder().decode(body), "UTF-8"));
	}

	private static String base64(String json) throws Exception {
		return Base64.getEncoder().encodeToString(json.getBytes("UTF-8"));
	}

	private static String passport(JSONArray channels, JSONObject call) throws Exception {
		JSONArray p = call.getJSONArray("p");
		if (call.getString("a").equals("getTestUrl")) {
			// p: app status, channel id, client id, device id
			return urls(channels, String.valueOf(p.getInt(1))).toString();
		}
		return new JSONObject().put("CODE", "ERROR").put("MSG", "unknown action").toString();
	}

	/**
	 * A POST carries one record as AnalyticsReporter sends it: "&e=android&data=" and the
	 * URL-encoded Base64 of the gzipped JSON. Every request is answered 200; a GET gets the records.
	 */
	private static boolean analytics(HttpExchange ex) throws Exception {
		String list = "";
		synchronized (actions) {
			if (ex.getRequestMethod().equals("POST")) {
				String data = StubServer.query(new String(ex.getRequestBody().readAllBytes(), "UTF-8")).get("data");
				GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
				actions.put(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
			} else {
				list = actions.toString();
			}
		}
		StubServer.send(ex, 200, "application/json; charset=utf-8", list.getBytes("UTF-8"));
		return true;
	}

	/** The push messages after lastid, in the reply PushMessageService reads. */
	private static String push(JSONArray messages, int lastId) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 0; i < messages.length(); i++) {
			if (messages.getJSONObject(i).getInt("ID") > lastId) {
				data.put(messages.getJSONObject(i));
			}
		}
		return new JSONObject().put("CODE", "SUCCESS").put("DATA", data).toString();
	}

	/** getVideoWeiboInfo (p: video id, EPG id): the share texts and sign pictures, the same for every video. */
	private static String shareInfo(JSONObject data, JSONObject call) throws Exception {
		if (!call.getString("a").equals("getVideoWeiboInfo")) {
			return new JSONObject().put("CODE", "ERROR").put("MSG", "unknown action").toString();
		}
		return new JSONObject().put("CODE", "SUCCESS").put("DATA", data.getJSONObject("shareInfo")).toString();
	}

	/** What the sign-in provider's one account has posted: text, and the id of its picture or -1. */
	private static final JSONArray weiboPosts = new JSONArray();
	private static final List<byte[]> weiboPictures = new ArrayList<byte[]>();

	/**
	 * Sina Weibo, one account: the sign-in page, whose form sends the browser on to its redirect_uri
	 * with the account's token and uid in the fragment; with that token, the account's profile,
	 * posting text (statuses/update) or text and a picture (statuses/upload, multipart), the posts
	 * (statuses/user_timeline, each picture under /pic/<id>).
	 */
	private static boolean weibo(HttpExchange ex, String path, Map<String, String> q, JSONObject user) throws Exception {
		if (path.equals("/oauth2/authorize")) {
			if (ex.getRequestMethod().equals("GET")) {
				String page = "<html><body><form method=\"post\" action=\"/oauth2/authorize\">"
						+ "<input type=\"hidden\" name=\"client_id\" value=\"" + q.get("client_id") + "\"/>"
						+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + q.get("redirect_uri") + "\"/>"
						+ "<input name=\"userId\"/><input type=\"password\" name=\"passwd\"/><input type=\"submit\"/>"
						+ "</form></body></html>";
				StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
			} else {
				// Any user id and password are accepted and client_id is not checked, while Sina
				// Weibo's real sign-in checks them.
				Map<String, String> form = StubServer.query(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				// Every sign-in gets the same token, and it stays valid for as long as the server
				// runs, whatever expires_in says; Weibo's tokens do expire.
				ex.getResponseHeaders().set("Location", form.get("redirect_uri") + "#access_token="
						+ user.getString("access_token") + "&expires_in=86400&uid=" + user.getString("idstr"));
				StubServer.send(ex, 302, "text/plain", new byte[0]);
			}
			return true;
		}
		if (path.startsWith("/pic/")) {
			synchronized (weiboPosts) {
				StubServer.send(ex, 200, "image/png", weiboPictures.get(Integer.parseInt(path.substring(5))));
			}
			return true;
		}
		Map<String, String> form = new HashMap<String, String>(q);
		byte[] picture = null;
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ex.getRequestMethod().equals("POST") && type.startsWith("multipart/form-data")) {
			// the parts, read as ISO-8859-1 so that the picture's bytes come back whole
			String body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
			for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
				int end = part.indexOf("\r\n\r\n");
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (end < 0 || !name.find()) {
					continue;
				}
				String value = part.substring(end + 4, part.length() - 2);
				if (part.substring(0, end).contains("filename=")) {
					picture = value.getBytes("ISO-8859-1");
				} else {
					form.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
				}
			}
		} else if (ex.getRequestMethod().equals("POST")) {
			form.putAll(StubServer.query(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
		}
		JSONObject answer;
		if (!user.getString("access_token").equals(form.get("access_token"))) {
			answer = new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
		} else if (path.equals("/2/users/show.json")) {
			// uid and screen_name are ignored and the one account is always returned, whereas
			// Weibo's users/show needs one of them to choose the user.
			answer = new JSONObject(user.toString());
			answer.remove("access_token");
		} else if (path.equals("/2/statuses/update.json") || path.equals("/2/statuses/upload.json")) {
			synchronized (weiboPosts) {
				answer = new JSONObject().put("id", weiboPosts.length()).put("text", form.get("status"));
				if (picture != null) {
					// The picture is served back from this host's /pic/ path, not from Weibo's own
					// image hosts.
					answer.put("original_pic", "https://api.weibo.com/pic/" + weiboPictures.size());
					weiboPictures.add(picture);
				}
				weiboPosts.put(answer);
			}
		} else if (path.equals("/2/statuses/user_timeline.json")) {
			synchronized (weiboPosts) {
				// Every post comes back oldest first in a single page, while Weibo lists a
				// timeline newest first, one page at a time.
				answer = new JSONObject().put("statuses", new JSONArray(weiboPosts.toString()));
			}
		} else {
			return false;
		}
		StubServer.send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
		return true;
	}

	/** The ad hits and exposures reported so far, each as its query. */
	private static final JSONArray adReports = new JSONArray();

	/**
	 * The SDK's ad API: a=getallads (every ad), a=adcheck (a video's image ad), a=adhit and
	 * a=adexposure (kept; a GET of /ad/Adv/reports lists them), all Base64 JSON; a=AdRequest, the
	 * RLM placeholder's matches as XML, all of them whatever the request asks.
	 */
	private static boolean ads(HttpExchange ex, String path, Map<String, String> q, JSONObject ads) throws Exception {
		if (path.equals("/ad/Adv/reports")) {
			synchronized (adReports) {
				StubServer.send(ex, 200, "application/json; charset=utf-8", adReports.toString().getBytes("UTF-8"));
			}
			return true;
		}
		if (!path.equals("/ad/Adv/api.php")) {
			return false;
		}
		String a = String.valueOf(q.get("a"));
		JSONObject answer = new JSONObject().put("CODE", "SUCCESS");
		if (a.equals("AdRequest")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<matches>\n");
			JSONArray matches = ads.getJSONArray("matches");
			for (int i = 0; i < matches.length(); i++) {
				JSONObject m = matches.getJSONObject(i);
				xml.append("<match><flightId>").append(m.getString("flightId")).append("</flightId><adId>")
						.append(m.getString("adId")).append("</adId><creativeUrl>")
						.append(java.net.URLEncoder.encode(m.getString("creative"), "UTF-8"))
						.append("</creativeUrl><eventName>impression</eventName><param name=\"guid\">")
						.append(m.getString("guid")).append("</param></match>\n");
			}
			StubServer.send(ex, 200, "text/xml; charset=utf-8", xml.append("</matches>\n").toString().getBytes("UTF-8"));
			return true;
		} else if (a.equals("getallads")) {
			answer = ads.getJSONObject("getallads");
		} else if (a.equals("adcheck")) {
			answer = ads.getJSONObject("adcheck").optJSONObject(String.valueOf(q.get("videoid")));
			if (answer == null) {
				answer = new JSONObject().put("CODE", "NODATA");
			}
		} else if (a.equals("adhit") || a.equals("adexposure")) {
			synchronized (adReports) {
				adReports.put(new JSONObject(q));
			}
		} else {
			return false;
		}
		StubServer.send(ex, 200, "application/json; charset=utf-8", base64(answer.toString()).getBytes("UTF-8"));
		return true;
	}

	private static JSONObject loadObject(File data, String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(data, "sdk/" + name).toPath()), "UTF-8"));
	}

	private static JSONArray load(File data, String name) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(new File(data, "sdk/" + name).toPath()), "UTF-8"));
	}

	/**
	 * Serves the handler over TLS on port 443 of the address, with the key store that
	 * javax.net.ssl.trustStore names (the clients trust it through that setting). The store is made
	 * with keytool, for every name in the hosts file, when it is missing or older than that file.
	 */
	static void startTls(String address, HttpHandler handler, Executor executor) throws Exception {
		String store = System.getProperty("javax.net.ssl.trustStore");
		if (store == null) {
			return;
		}
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		File hosts = new File(System.getProperty("jdk.net.hosts.file"));
		if (new File(store).lastModified() < hosts.lastModified()) {
			StringBuilder san = new StringBuilder();
			for (String line : Files.readAllLines(hosts.toPath())) {
				String[] names = line.replaceFirst("#.*", "").trim().split("\\s+");
				for (int i = 1; i < names.length; i++) {
					san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(names[i]);
				}
			}
			new File(store).delete();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=stub servers", "-ext", san.toString(), "-storetype", "PKCS12",
					"-keystore", store, "-storepass", new String(pass), "-keypass", new String(pass))
					.inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(store);
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", handler);
		server.setExecutor(executor);
		server.start();
	}
}

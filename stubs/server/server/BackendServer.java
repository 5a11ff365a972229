/*
 * Backend replacement server (a stand-in for the services the app talks to; JDK HttpServer and
 * Gson only). One server answers every host, routed by the Host header:
 *  - distribution-service.example: the JSON API of common/API.java (accounts, codes, login keys,
 *    nickname, password and phone changes, avatar upload, order counts, shop, certification,
 *    version, service staff, categories, goods search with sort and pages of 20);
 *  - shop.example, mall.example: HTML pages carrying the share and commission inputs that
 *    ParseHtmlHelper reads, the login session page (302 to the marker URL MyWebViewClient knows) and
 *    the buying pages (confirm, cashier with pay_type, paywc that counts the paid order);
 *  - img.mall.example: generated PNGs, uploaded avatars and the update file;
 *  - webim.demo.rong.io: IM token (email_login_token) and profile.
 * State lives in memory, seeded from seed.json beside this file. Codes are "sent" by printing
 * "SMS <phone>: <code>" to stdout and live 5 minutes. The app reaches the server through the JVM
 * proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Run alone: java -cp <test-classes>:<gson.jar> server.BackendServer [port]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Seeds in-memory users, goods, categories and staff from seed.json, then serves them from one
 * HttpServer bound to the loopback address (port 0 takes a free port) on daemon threads. Every
 * request passes through handle, which strips the port from the Host header and merges query and
 * body fields into one map, with a body field replacing a query field of the same name. It then
 * hands the request to api, rong, image or page. Those four methods reach the shared maps while
 * locked on this instance. A unique_key made by login picks the session user in api and is also
 * set as the sid cookie by loginresult. Later pages use that cookie to find the user unless a
 * sellid or user_id field names one.
 */
public class BackendServer {

	private static final String API = "/appservice/distributioninterface/";
	private static final String IMG = "http://img.mall.example/";
	private static final long CODE_LIFE = 5 * 60 * 1000L;
	private static final int PAGE = 20;

	static class User {
		String id, phone, pwd, nick, portrait, storeId;
		int auth = 1; // 1 not certified, 2 in review, 3 certified, 4 refused
		int[] orders = new int[3]; // dsh, dfk, dfh
		byte[] avatar;
	}

	static class Goods {
		String id, name, cate, main, store, price;
		int sales, views, collects;
		long addTime;
	}

	static class Code {
		String code;
		long expires;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> keys = new HashMap<>(); // unique_key -> user id
	private final Map<String, Code> codes = new HashMap<>(); // phone/purpose -> live code
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, Goods> goods = new LinkedHashMap<>();
	private final List<Map<String, Object>> levelOne = new ArrayList<>(), levelTwo = new ArrayList<>();
	private final Map<String, String> cateNames = new HashMap<>(), storeNames = new HashMap<>();
	private final List<Map<String, Object>> staff = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private JsonObject ad;
	private String categoryVersion, version;
	private final Set<String> paid = new HashSet<>(); // order ids paid at the cashier
	private int nextUser = 1001, nextStore = 101, nextOrder = 5001;
	private HttpServer http;

	public static BackendServer start(int port) {
		BackendServer s = new BackendServer();
		try {
			s.seed(JsonParser.parseString(readSeed()).getAsJsonObject());
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("backend server not started", e);
		}
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last code "sent" to this phone, as its owner reads the SMS; null if none. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** Publishes another app version (getversion answers it from now on). */
	public synchronized void setVersion(String version) {
		this.version = version;
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend server on port " + s.port() + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
	}

	private static String readSeed() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			in = new FileInputStream(new File("stubs/server/server/seed.json"));
		}
		try (InputStream i = in) {
			return new String(i.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void seed(JsonObject s) {
		categoryVersion = s.get("categoryVersion").getAsString();
		version = s.get("version").getAsString();
		ad = s.getAsJsonObject("ad");
		Map<String, String> storeOfMain = new HashMap<>(), parent = new HashMap<>();
		for (JsonElement e : s.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			String id = c.get("id").getAsString();
			storeOfMain.put(id, c.get("store").getAsString());
			levelOne.add(category(id, c.get("name").getAsString(), "0", c.get("sort").getAsString(), "1"));
			for (JsonElement sub : c.getAsJsonArray("subs")) {
				JsonArray a = sub.getAsJsonArray();
				levelTwo.add(category(a.get(0).getAsString(), a.get(1).getAsString(), id, a.get(2).getAsString(), "2"));
				parent.put(a.get(0).getAsString(), id);
			}
		}
		for (JsonElement e : s.getAsJsonArray("stores")) {
			JsonObject st = e.getAsJsonObject();
			String id = st.get("id").getAsString();
			storeNames.put(id, st.get("name").getAsString());
			for (JsonElement k : st.getAsJsonArray("staff")) {
				String sid = k.getAsJsonArray().get(0).getAsString();
				staff.add(map("id", sid, "store_id", id, "service_id", sid, "service_name", k.getAsJsonArray().get(1).getAsString(),
						"sellerid", "kf" + sid, "headimage", IMG + "staff/" + sid + ".png"));
			}
		}
		long time = 1700000000L;
		for (JsonElement e : s.getAsJsonArray("goods")) {
			JsonArray a = e.getAsJsonArray();
			Goods g = new Goods();
			g.id = String.valueOf(1001 + goods.size());
			g.name = a.get(0).getAsString();
			g.cate = a.get(1).getAsString();
			g.main = parent.get(g.cate);
			g.store = storeOfMain.get(g.main);
			g.price = a.get(2).getAsString();
			g.sales = a.get(3).getAsInt();
			g.views = g.sales * 3;
			g.collects = g.sales / 4;
			g.addTime = time += 86400;
			goods.put(g.id, g);
		}
		for (JsonElement e : s.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = newUser(o.get("phone").getAsString(), o.get("pwd").getAsString());
			u.nick = o.get("nickname").getAsString();
			u.auth = o.get("auth").getAsInt();
			for (int i = 0; i < 3; i++) {
				u.orders[i] = o.getAsJsonArray("orders").get(i).getAsInt();
			}
		}
	}

	private Map<String, Object> category(String id, String name, String parent, String sort, String attr) {
		cateNames.put(id, name);
		return map("cate_id", id, "cate_name", name, "parent_id", parent, "sort_order", sort, "if_show", "1",
				"cate_images", IMG + "cate/" + id + ".png", "attr", attr);
	}

	private User newUser(String phone, String pwd) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.phone = phone;
		u.pwd = pwd;
		u.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		u.portrait = IMG + "portrait/" + u.id + ".png";
		u.storeId = String.valueOf(nextStore++);
		users.put(u.id, u);
		return u;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = String.valueOf(ex.getRequestURI().getHost());
			}
			host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] attach = null;
			if (type.startsWith("multipart/")) {
				attach = multipart(body, type, p);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			if (host.equals("distribution-service.example") && path.startsWith(API)) {
				Object answer = api(path.substring(API.length()).toLowerCase(Locale.ROOT), p, attach);
				send(ex, answer == null ? 404 : 200, "application/json;charset=utf-8", gson.toJson(answer == null ? map("code", "-1") : answer));
			} else if (host.equals("webim.demo.rong.io")) {
				send(ex, 200, "application/json;charset=utf-8", gson.toJson(rong(path, p)));
			} else if (host.equals("img.mall.example")) {
				image(ex, path);
			} else if (host.equals("shop.example") || host.equals("mall.example")) {
				page(ex, host, path, p);
			} else {
				send(ex, 404, "text/plain", "unknown host " + host);
			}
		} catch (IOException e) {
			ex.close(); // the client went away
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Puts the text parts into p and returns the bytes of the "attach" part (null if absent). */
	private static byte[] multipart(byte[] body, String type, Map<String, String> p) {
		byte[] attach = null;
		byte[] sep = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int head = at + sep.length + 2;
			int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = indexOf(body, sep, head);
			if (data < 0 || next < 0) {
				break;
			}
			String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
			String name = headers.replaceAll("(?s)^.*?[; ]name=\"([^\"]*)\".*$", "$1");
			byte[] value = java.util.Arrays.copyOfRange(body, data + 4, next - 2);
			if (name.equals("attach")) {
				attach = value;
			} else if (!headers.contains("filename=")) {
				p.put(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
		return attach;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON API

	private synchronized Object api(String name, Map<String, String> p, byte[] attach) {
		User u = sessionUser(p.get("unique_key"));
		String phone = p.get("phone");
		String code = p.get("code");
		User owner = byPhone(phone);
		switch (name) {
		case "getcode":
			return map("code", getCode(phone, p.get("type"), u, owner));
		case "forgetpwdgetcode":
			return map("code", empty(phone) ? "-1" : owner == null ? "0" : sendCode(phone, "f") ? "1" : "2");
		case "checkcode":
			return map("code", empty(phone) || empty(code) ? "-1" : live(phone, null, code) ? "1" : "0");
		case "register":
			if (empty(phone) || empty(code) || empty(p.get("pwd"))) {
				return map("code", "0");
			} else if (owner != null) {
				return map("code", "2");
			} else if (!live(phone, "0", code)) {
				return map("code", "3");
			}
			codes.remove(phone + "/0");
			newUser(phone, p.get("pwd"));
			return map("code", "1");
		case "login":
			owner = byPhone(p.get("name"));
			if (empty(p.get("name")) || empty(p.get("pwd"))) {
				return map("code", "-1");
			} else if (owner == null) {
				return map("code", "2");
			} else if (!owner.pwd.equals(p.get("pwd"))) {
				return map("code", "1");
			}
			String key = UUID.randomUUID().toString().replace("-", "");
			keys.put(key, owner.id);
			return map("code", "0", "result", map("unique_key", key, "uinfo", map("userid", owner.id, "user_name", owner.phone,
					"portrait", owner.portrait, "real_name", owner.nick), "rongcloud", map("token", "rongtoken-" + owner.id)));
		case "updatenickname":
			if (u == null || empty(p.get("nickname"))) {
				return map("code", u == null ? "0" : "-1");
			}
			u.nick = p.get("nickname");
			return map("code", "1");
		case "updateloginpwd":
			if (u == null || empty(p.get("newpwd"))) {
				return map("code", u == null ? "0" : "-1");
			} else if (!live(u.phone, "1", code)) {
				return map("code", "1");
			}
			codes.remove(u.phone + "/1");
			u.pwd = p.get("newpwd");
			return map("code", "2");
		case "forgetpwdupdatepwd":
			if (empty(phone) || empty(p.get("newpwd"))) {
				return map("code", "-1");
			} else if (owner == null) {
				return map("code", "0");
			} else if (!live(phone, "f", code)) {
				return map("code", "1");
			}
			codes.remove(phone + "/f");
			owner.pwd = p.get("newpwd");
			return map("code", "2");
		case "updatephone":
			String newPhone = p.get("newphone");
			if (u == null || !mobile(newPhone)) {
				return map("code", u == null ? "0" : "-1");
			} else if (!live(newPhone, "3", code)) {
				return map("code", "1");
			} else if (byPhone(newPhone) != null) {
				return map("code", "3");
			}
			codes.remove(newPhone + "/3");
			u.phone = newPhone;
			return map("code", "2", "result", map("newphone", u.phone, "real_name", u.nick));
		case "getordernum":
			return u == null ? map("code", "0") : map("code", "1", "result",
					map("dsh", "" + u.orders[0], "dfk", "" + u.orders[1], "dfh", "" + u.orders[2]));
		case "getversion":
			return map("code", "1", "result", map("version", version, "downloadurl", IMG + "download/distribution-" + version + ".apk"));
		case "getonlineservice":
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> k : staff) {
				if (k.get("store_id").equals(p.get("storeid"))) {
					list.add(k);
				}
			}
			return empty(p.get("storeid")) ? map("code", "0") : map("code", "1", "result", list);
		case "getcategory":
			return map("code", "1", "result", map("new_version", categoryVersion, "level_one", levelOne, "level_two", levelTwo));
		case "uploadheadimg":
			if (u == null || attach == null || attach.length == 0) {
				return map("code", u == null ? "0" : "2");
			}
			u.avatar = attach;
			u.portrait = IMG + "avatar/" + u.id + "-" + Integer.toHexString(random.nextInt()) + ".png";
			return map("code", "1", "result", u.portrait);
		case "getad":
			return ad == null ? map("code", "0") : map("code", "1", "result", ad);
		case "getauth":
			return map("code", u == null ? "0" : "" + u.auth);
		case "getstoreinfo":
			return u == null ? map("code", "0") : map("code", "1", "result", map("storename", u.nick + "的小店",
					"storelogo", IMG + "store/" + u.storeId + ".png", "storeurl", shopUrl(u)));
		case "userinfo":
			Map<String, Object> who = profile(p.get("userid"));
			if (who == null) {
				return map("code", "0");
			}
			who.put("code", "1");
			return who;
		case "indexapp":
			return home();
		case "category":
			return map("code", 1, "result", map("level_one", levelOne));
		case "search":
			return map("code", "1", "result", search(p));
		default:
			return null;
		}
	}

	private String getCode(String phone, String type, User u, User owner) {
		if (empty(phone) || type == null) {
			return "-1";
		} else if (type.equals("0")) {
			return owner != null ? "4" : sendCode(phone, "0") ? "2" : "3";
		} else if (type.equals("1") || type.equals("2")) {
			return u == null ? "0" : owner == null ? "1" : owner != u || !sendCode(phone, type) ? "3" : "2";
		} else if (type.equals("3")) {
			return u == null ? "0" : sendCode(phone, "3") ? "2" : "3";
		}
		return "-1";
	}

	/** Makes a fresh code for this phone and purpose and "sends" it; false for a number no SMS reaches. */
	private boolean sendCode(String phone, String purpose) {
		if (!mobile(phone)) {
			return false;
		}
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.expires = System.currentTimeMillis() + CODE_LIFE;
		codes.put(phone + "/" + purpose, c);
		lastCodes.put(phone, c.code);
		System.out.println("SMS " + phone + ": " + c.code);
		return true;
	}

	/** Whether code is a live code of this phone for purpose (any purpose when null). */
	private boolean live(String phone, String purpose, String code) {
		for (String k : purpose == null ? new String[] {"0", "1", "2", "3", "f"} : new String[] {purpose}) {
			Code c = codes.get(phone + "/" + k);
			if (c != null && c.code.equals(code) && System.currentTimeMillis() < c.expires) {
				return true;
			}
		}
		return false;
	}

	private User sessionUser(String key) {
		return key == null || keys.get(key) == null ? null : users.get(keys.get(key));
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private static boolean mobile(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String shopUrl(User u) {
		return "http://mall.example/mallapp/index?share=1&sellid=" + u.id + "&id=" + u.storeId;
	}

	/** A user's or a service staff member's IM profile by IM user id, or null. */
	private Map<String, Object> profile(String id) {
		User u = id == null ? null : users.get(id);
		if (u != null) {
			return map("userid", u.id, "username", u.nick, "portrait", u.portrait, "status", keys.containsValue(u.id) ? "1" : "0");
		}
		for (Map<String, Object> k : staff) {
			if (k.get("sellerid").equals(id)) {
				return map("userid", id, "username", k.get("service_name"), "portrait", k.get("headimage"), "status", "1");
			}
		}
		return null;
	}

	private synchronized Map<String, Object> rong(String path, Map<String, String> p) {
		if (path.equals("/email_login_token")) {
			User u = byPhone(p.get("email"));
			if (u == null || !u.pwd.equals(p.get("password"))) {
				return map("code", "403", "message", "wrong email or password");
			}
			return map("code", "200", "result", map("id", u.id, "username", u.nick, "token", "rongtoken-" + u.id, "portrait", u.portrait));
		}
		Map<String, Object> who = path.equals("/profile") ? profile(p.get("id")) : null;
		if (who == null) {
			return map("code", "404", "message", "no such user");
		}
		return map("code", "200", "id", who.get("userid"), "username", who.get("username"), "portrait", who.get("portrait"));
	}

	/** Commission a user earns on one sale of g: 10 %, 15 % once certified. */
	private static String commission(Goods g, User u) {
		return String.format(Locale.ROOT, "佣金¥%.2f", Double.parseDouble(g.price) * (u.auth == 3 ? 0.15 : 0.10));
	}

	private Map<String, Object> goodsJson(Goods g, User viewer) {
		String url = "http://mall.example/mallapp/goodslist/index?id=" + g.store + "&goods_id=" + g.id + "&cservice=1&share=1"
				+ (viewer == null ? "" : "&sellid=" + viewer.id);
		return map("goods_id", g.id, "store_id", g.store, "goods_name", g.name, "price", g.price,
				"costprice", String.format(Locale.ROOT, "%.2f", Double.parseDouble(g.price) * 0.7), "stock", "100",
				"description", "优选" + cateNames.get(g.cate) + "：" + g.name, "cate_id", g.cate, "cate_name", cateNames.get(g.cate),
				"cate_id_1", g.main, "cate_id_2", g.cate, "brand", "优选", "if_show", "1", "closed", "0",
				"add_time", "" + g.addTime, "last_update", "" + g.addTime, "default_image", IMG + "goods/" + g.id + ".png",
				"views", "" + g.views, "collects", "" + g.collects, "sales", "" + g.sales,
				"yongjin", viewer == null ? "登录后可见佣金" : commission(g, viewer), "url", url);
	}

	private List<Map<String, Object>> search(Map<String, String> p) {
		String keyword = empty(p.get("keyword")) ? null : p.get("keyword").trim().toLowerCase(Locale.ROOT);
		String cate = p.get("cate_id");
		User viewer = users.get(p.get("userid"));
		List<Goods> found = new ArrayList<>();
		for (Goods g : goods.values()) {
			String text = (g.name + " " + cateNames.get(g.cate) + " " + cateNames.get(g.main) + " 优选").toLowerCase(Locale.ROOT);
			if ((keyword == null || text.contains(keyword)) && (empty(cate) || cate.equals(g.cate) || cate.equals(g.main))) {
				found.add(g);
			}
		}
		String order = String.valueOf(p.get("order"));
		Comparator<Goods> by = order.equals("price") ? Comparator.comparingDouble(g -> Double.parseDouble(g.price))
				: order.equals("add_time") ? Comparator.comparingLong(g -> g.addTime) : Comparator.comparingInt(g -> g.sales);
		String direction = order.equals("price") ? p.get("type_p") : order.equals("add_time") ? "desc" : p.get("type_s");
		found.sort("asc".equals(direction) ? by : by.reversed());
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(p.get("page")));
		} catch (NumberFormatException e) {
			// no or bad page: the first one
		}
		List<Map<String, Object>> result = new ArrayList<>();
		for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
			result.add(goodsJson(found.get(i), viewer));
		}
		return result;
	}

	private Map<String, Object> home() {
		List<Goods> all = new ArrayList<>(goods.values());
		Map<String, Object> h = map("ad1", IMG + "ad/home1.png", "ad2", IMG + "ad/home2.png", "ad3", IMG + "ad/home3.png", "ad4", IMG + "ad/home4.png");
		all.sort(Comparator.comparingLong((Goods g) -> g.addTime).reversed());
		h.put("Item7", items(all));
		all.sort(Comparator.comparingInt((Goods g) -> g.collects).reversed());
		h.put("Item9", items(all));
		all.sort(Comparator.comparingInt((Goods g) -> g.sales).reversed());
		h.put("Item11", items(all));
		List<Object> words = new ArrayList<>();
		for (Map<String, Object> c : levelTwo) {
			words.add(map("id", c.get("cate_id"), "title", c.get("cate_name"), "image", c.get("cate_images"),
					"url", "http://mall.example/mallapp/index/category?cate_id=" + c.get("cate_id")));
		}
		h.put("Item12", words);
		return h;
	}

	private List<Object> items(List<Goods> sorted) {
		List<Object> list = new ArrayList<>();
		for (Goods g : sorted.subList(0, 6)) {
			list.add(map("id", g.id, "title", g.name, "image", IMG + "goods/" + g.id + ".png", "price", g.price,
					"url", "http://mall.example/mallapp/goodslist/index?id=" + g.store + "&goods_id=" + g.id + "&share=1"));
		}
		return list;
	}

	// ---------------------------------------------------------------- images and the update file

	private void image(HttpExchange ex, String path) throws IOException {
		byte[] bytes;
		String type = "image/png";
		synchronized (this) {
			User owner = path.startsWith("/avatar/") ? users.get(path.substring(8).replaceAll("-.*", "")) : null;
			if (owner != null && owner.avatar != null && owner.portrait.endsWith(path)) {
				bytes = owner.avatar;
				type = bytes.length > 1 && (bytes[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
			} else if (path.startsWith("/download/")) {
				bytes = updateFile();
				type = "application/vnd.android.package-archive";
			} else {
				bytes = images.computeIfAbsent(path, k -> png(k.startsWith("/ad/") ? 360 : 96, k.startsWith("/ad/") ? 140 : 96, k.hashCode()));
			}
		}
		send(ex, 200, type, bytes);
	}

	/** The file named by -Dbackend.updateFile when it exists, else a small archive made here. */
	private byte[] updateFile() throws IOException {
		String name = System.getProperty("backend.updateFile");
		if (name != null && new File(name).isFile()) {
			return Files.readAllBytes(new File(name).toPath());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("distribution " + version + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** A w x h PNG in one colour made from seed, with a lighter square in the middle. */
	private static byte[] png(int w, int h, int seed) {
		int rgb = (seed & 0x7f7f7f) + 0x303030;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				boolean mid = Math.abs(x - w / 2) < h / 4 && Math.abs(y - h / 2) < h / 4;
				int c = mid ? rgb + 0x404040 : rgb;
				raw.write(c >> 16 & 0xff);
				raw.write(c >> 8 & 0xff);
				raw.write(c & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	// ---------------------------------------------------------------- pages

	private void page(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
		String url = "http://" + host + ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
		String lower = path.toLowerCase(Locale.ROOT).replace("/mallapptwo", "/mallapp");
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		String html;
		synchronized (this) {
			if (lower.equals(API + "loginresult")) {
				User u = sessionUser(p.get("unique_key"));
				String to = u == null ? "http://www.loginfail.com" : "http://www.loginsuccess.com";
				if (u != null) {
					ex.getResponseHeaders().add("Set-Cookie", "sid=" + p.get("unique_key") + "; Path=/");
				}
				ex.getResponseHeaders().set("Location", to);
				send(ex, 302, "text/html;charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head><body><a href=\""
						+ to + "\">" + to + "</a></body></html>");
				return;
			}
			String sid = cookie.replaceAll("(?s)^(?:.*;\\s*)?sid=([^;]*).*$", "$1");
			User u = users.get(p.containsKey("sellid") ? p.get("sellid") : p.containsKey("user_id") ? p.get("user_id") : String.valueOf(keys.get(sid)));
			html = pageHtml(lower, url, p, u);
		}
		send(ex, html == null ? 404 : 200, "text/html;charset=utf-8", html == null ? "<html><head><title>页面不存在</title></head><body>页面不存在</body></html>" : html);
	}

	private String pageHtml(String path, String url, Map<String, String> p, User u) {
		String shareUrl = url.replace("/mallapp/", "/mallapptwo/");
		StringBuilder b = new StringBuilder();
		if (path.startsWith("/mallapp/goodslist/index")) {
			Goods g = goods.get(p.get("goods_id"));
			if (g == null) {
				return null;
			}
			g.views++;
			String desc = "优选" + cateNames.get(g.cate) + "：" + g.name;
			b.append("<p>¥").append(g.price).append("　已售").append(g.sales).append("</p><p>").append(esc(desc)).append("</p><p>供货商：")
					.append(esc(storeNames.get(g.store))).append("</p><a href=\"http://mall.example/mallapp/individual/payment?goods_id=").append(g.id)
					.append(u == null ? "" : "&sellid=" + u.id).append("\">立即购买</a>");
			return html(g.name, IMG + "goods/" + g.id + ".png", desc, shareUrl, g.id, u == null ? "" : commission(g, u), b);
		} else if (path.equals("/mallapp/index") && u != null) {
			appendGoods(b, new ArrayList<>(goods.values()), u);
			return html(u.nick + "的小店", IMG + "store/" + u.storeId + ".png", "亲，我在优选商城开了一家小店，快来看看吧!", shareUrl, u.storeId, "", b);
		} else if (path.contains("/search") || path.startsWith("/mallapp/index/category")) {
			Map<String, String> q = new HashMap<>(p);
			q.put("page", "1");
			List<Goods> list = new ArrayList<>();
			for (Map<String, Object> m : search(q)) {
				list.add(goods.get(m.get("goods_id")));
			}
			appendGoods(b, list, u);
			return html(empty(p.get("keyword")) ? "商品分类" : "搜索：" + p.get("keyword"), IMG + "assets/144.png", "优选好货", shareUrl, "", "", b);
		} else if (u == null && path.matches("/mallapp/(individual|cart|collection|address|realname|setstore|union|user|cashier).*")) {
			b.append("<a href=\"http://shop.example/mallapp/user?action=login\">请先登录</a>");
		} else if (path.startsWith("/mallapp/individual/payment") && goods.containsKey(p.get("goods_id"))) {
			Goods g = goods.get(p.get("goods_id"));
			b.append("<p>").append(esc(g.name)).append(" ¥").append(g.price).append("</p><a href=\"http://mall.example/mallapp/cashier/index?goods_id=")
					.append(g.id).append("&sellid=").append(u.id).append("&pay_type=1\">去支付</a>");
			return html("确认订单", IMG + "goods/" + g.id + ".png", g.name, shareUrl, "", "", b);
		} else if (path.startsWith("/mallapp/cashier/index") && goods.containsKey(p.get("goods_id"))) {
			Goods g = goods.get(p.get("goods_id"));
			b.append("<p>应付 ¥").append(g.price).append("</p><a href=\"http://mall.example/mallapp/cashier/paywc?order_id=").append(nextOrder++)
					.append("&sellid=").append(u.id).append("\">确认支付</a>");
			return html("收银台", IMG + "assets/144.png", "", shareUrl, "", "", b);
		} else if (path.startsWith("/mallapp/cashier/paywc") && !empty(p.get("order_id"))) {
			if (paid.add(u.id + "/" + p.get("order_id"))) {
				u.orders[2]++; // a paid order waits for delivery
			}
			b.append("<p>订单 ").append(esc(p.get("order_id"))).append(" 已支付</p><a href=\"http://mall.example/mallapp/individual/orderall?sellid=").append(u.id)
					.append("\">查看订单</a>");
			return html("支付成功", IMG + "assets/144.png", "", shareUrl, "", "", b);
		} else if (path.startsWith("/mallapp/individual/orderall") && u != null) {
			b.append("<p>待审核 ").append(u.orders[0]).append("</p><p>待付款 ").append(u.orders[1]).append("</p><p>待发货 ").append(u.orders[2]).append("</p>");
		} else {
			appendCategories(b);
		}
		String title = path.equals("/") ? "优选商城" : "优选商城 " + path.substring(path.lastIndexOf('/') + 1);
		if (u != null) {
			b.insert(0, "<p>" + esc(u.nick) + "，欢迎您</p>");
		}
		return html(title, IMG + "assets/144.png", "亲，我在优选商城上发现了一家好店，快来看看吧!", shareUrl, "", "", b);
	}

	private void appendGoods(StringBuilder b, List<Goods> list, User u) {
		b.append("<ul>");
		for (Goods g : list) {
			Map<String, Object> m = goodsJson(g, u);
			b.append("<li><a href=\"").append(esc((String) m.get("url"))).append("\"><img src=\"").append(m.get("default_image")).append("\">")
					.append(esc(g.name)).append(" ¥").append(g.price).append("</a></li>");
		}
		b.append("</ul>");
	}

	private void appendCategories(StringBuilder b) {
		b.append("<ul>");
		for (Map<String, Object> c : levelTwo) {
			b.append("<li><a href=\"http://mall.example/mallapp/index/category?cate_id=").append(c.get("cate_id")).append("\">")
					.append(esc((String) c.get("cate_name"))).append("</a></li>");
		}
		b.append("</ul>");
	}

	private static String html(String title, String image, String content, String url, String shopId, String str, StringBuilder body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body
				+ hidden("title_share", title) + hidden("image_share", image) + hidden("content_share", content) + hidden("url_share", url)
				+ hidden("shopid_share", shopId) + hidden("str_share", str) + "</body></html>";
	}

	private static String hidden(String id, String value) {
		return "<input type=\"hidden\" id=\"" + id + "\" value=\"" + esc(value) + "\">";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

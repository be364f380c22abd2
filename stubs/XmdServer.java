package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server, which cannot be had: a small JDK-only server that does the
 * server's work on data it holds (users, articles with typeid 1, videos with typeid 2, purchases,
 * collections, feedback). Port 15569 answers the .ashx handlers and the files that item urls
 * point to; port 15771 the two web pages. Run alone with `java stubs/XmdServer.java`, or started
 * by the tests. The version it reports is the setting -Dxmd.version (default 1, the manifest's
 * versionCode).
 */
public class XmdServer {

	public static final int PORT = 15569;
	public static final int WEB_PORT = 15771;
	static final String TIME = "yyyy/MM/dd HH:mm:ss";

	public String version = System.getProperty("xmd.version", "1");
	public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	public final List<Map<String, String>> items = new ArrayList<>();
	public final Map<String, Set<String>> bought = new HashMap<>();
	public final Map<String, Set<String>> collections = new HashMap<>();
	public final List<String> feedback = new ArrayList<>();
	private HttpServer api, web;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("XmdServer: handlers on " + PORT + ", web pages on " + WEB_PORT);
	}

	public static XmdServer start() throws IOException {
		XmdServer server = new XmdServer();
		server.seed();
		server.api = server.listen(PORT);
		server.web = server.listen(WEB_PORT);
		return server;
	}

	public void stop() {
		api.stop(0);
		web.stop(0);
	}

	private HttpServer listen(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return http;
	}

	/** One user, unpaid as a new one is, and 12 articles and 12 videos, newest first. */
	void seed() {
		addUser("13800000001", "123456");
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 12; i++) {
			String when = new SimpleDateFormat(TIME).format(new Date(now - i * 3600_000L));
			addItem(String.valueOf(i), "1", "基金定投入门 第" + i + "篇", "article" + i + ".pdf",
					i % 2 == 1 ? "http://content-server.example:" + PORT + "/img/a" + i + ".png" : "",
					"第" + i + "篇：每月定投的方法和注意事项。", when, String.valueOf(1 + i % 3));
			addItem(String.valueOf(100 + i), "2", "基金分析课堂 第" + i + "集",
					"http://videoserver.example:" + PORT + "/video/v" + (100 + i) + ".mp4",
					"http://content-server.example:" + PORT + "/img/v" + i + ".png",
					"第" + i + "集：看懂基金的净值和收益。", when, "5");
		}
	}

	/** A user as a newly registered one is: no money, no VIP, nothing bought. */
	void addUser(String cellphone, String psw) {
		Map<String, String> u = new LinkedHashMap<>();
		String id = String.valueOf(users.size() + 1);
		u.put("id", id);
		u.put("cellphone", cellphone);
		u.put("creattime", new SimpleDateFormat(TIME).format(new Date()));
		u.put("isvip", "0");
		u.put("money", "0");
		u.put("psw", psw);
		u.put("role", "1");
		u.put("truename", "");
		u.put("userpicture", "");
		u.put("vipendtime", "");
		users.put(id, u);
		bought.put(id, new LinkedHashSet<>());
		collections.put(id, new LinkedHashSet<>());
	}

	void addItem(String id, String typeid, String title, String url, String img, String explain,
			String creattime, String price) {
		Map<String, String> it = new LinkedHashMap<>();
		it.put("id", id);
		it.put("typeid", typeid);
		it.put("uploadpersonid", "1");
		it.put("title", title);
		it.put("looktimes", String.valueOf(Integer.parseInt(id) % 7 * 10));
		it.put("url", url);
		it.put("img", img);
		it.put("explain", explain);
		it.put("creattime", creattime);
		it.put("price", price);
		it.put("bz", "");
		items.add(it);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		parse(ex.getRequestURI().getRawQuery(), q);
		parse(body, q);
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String type = "application/json; charset=utf-8";
		byte[] out;
		int status = 200;
		synchronized (this) {
			if (path.startsWith("/video/") && find("url", "http://videoserver.example:" + PORT + path) != null) {
				type = "video/mp4";
				out = video(name);
			} else if (path.startsWith("/img/")) {
				type = "image/png";
				out = image(name);
			} else if (name.endsWith(".aspx")) {
				type = "text/html; charset=utf-8";
				String page = page(name, q);
				status = page == null ? 404 : 200;
				out = (page == null ? "<html><body>没有找到</body></html>" : page).getBytes(StandardCharsets.UTF_8);
			} else if (name.equals("GetAPKUpdata.ashx")) {
				type = "text/plain; charset=utf-8";
				out = version.getBytes(StandardCharsets.UTF_8);
			} else {
				String json = api(name, q);
				status = json == null ? 404 : 200;
				out = (json == null ? fail("没有这个接口") : json).getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parse(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The .ashx handlers; null for an unknown one. */
	private String api(String name, Map<String, String> q) {
		Map<String, String> user = users.get(q.getOrDefault("userid", ""));
		switch (name) {
		case "UserLogin.ashx":
			for (Map<String, String> u : users.values()) {
				if (u.get("cellphone").equals(q.get("cellphone")) && u.get("psw").equals(q.get("psw"))) {
					return ok("\"data\":[" + json(u) + "]");
				}
			}
			return fail("手机号或密码错误");
		case "GetHaveBuy.ashx":
			return user == null ? fail("用户不存在") : haveBuy(user);
		case "DataHandler.ashx":
			return data(q);
		case "UserCapital.ashx":
			return user == null ? fail("用户不存在") : buy(user, q);
		case "About_Collection.ashx":
			if (user == null) {
				return fail("用户不存在");
			}
			Set<String> set = collections.get(user.get("id"));
			String dataid = q.getOrDefault("dataid", "");
			switch (q.getOrDefault("todo", "")) {
			case "query":
				return ok("\"iscollection\":\"" + (set.contains(dataid) ? "1" : "0") + "\"");
			case "add":
				set.add(dataid);
				return ok("\"msg\":\"已加入收藏\"");
			case "del":
				set.remove(dataid);
				return ok("\"msg\":\"已取消收藏\"");
			default:
				return fail("不支持的操作");
			}
		case "UserFankui.ashx":
			String msg = q.getOrDefault("msg", "").trim();
			if (user == null || msg.isEmpty()) {
				return fail(user == null ? "用户不存在" : "提交数据不能为空");
			}
			feedback.add(user.get("id") + ":" + msg);
			return ok("\"msg\":\"提交反馈成功\"");
		case "UserRegister.ashx":
		case "UserNewPsw.ashx":
			String phone = q.getOrDefault("cellphone", "");
			String psw = q.getOrDefault("psw", "");
			Map<String, String> known = null;
			for (Map<String, String> u : users.values()) {
				if (u.get("cellphone").equals(phone)) {
					known = u;
				}
			}
			if (!phone.matches("1\\d{10}") || psw.length() < 6) {
				return fail("手机号或密码格式不正确");
			}
			if (name.equals("UserRegister.ashx")) {
				if (known != null) {
					return fail("该手机号已注册");
				}
				addUser(phone, psw);
			} else {
				if (known == null) {
					return fail("该手机号未注册");
				}
				known.put("psw", psw);
			}
			return ok("\"msg\":\"成功\"");
		default:
			return null;
		}
	}

	private String haveBuy(Map<String, String> user) {
		return ok("\"data\":[{\"userhavebuyid\":\"" + String.join("|", bought.get(user.get("id"))) + "\"}]");
	}

	/** type 1 articles, 2 videos: startNum..endNum (1-based) newest first; type 3: titles holding querystr. */
	private String data(Map<String, String> q) {
		String type = q.getOrDefault("type", "");
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> it : items) {
			if (type.equals("3") ? it.get("title").contains(q.getOrDefault("querystr", "\0"))
					: it.get("typeid").equals(type)) {
				found.add(it);
			}
		}
		found.sort((a, b) -> b.get("creattime").compareTo(a.get("creattime")));
		if (type.equals("3")) {
			return q.getOrDefault("querystr", "").isEmpty() ? fail("请输入关键字") : list(found);
		}
		int start, end;
		try {
			start = Integer.parseInt(q.get("startNum"));
			end = Integer.parseInt(q.get("endNum"));
		} catch (NumberFormatException e) {
			return fail("参数错误");
		}
		if (start < 1 || start > end || start > found.size()) {
			return fail("没有更多数据了");
		}
		return list(found.subList(start - 1, Math.min(end, found.size())));
	}

	/** Takes thismoney for buyid when the key and the sums are right. */
	private String buy(Map<String, String> user, Map<String, String> q) {
		String id = user.get("id");
		String thismoney = q.getOrDefault("thismoney", "");
		String restofmoney = q.getOrDefault("restofmoney", "");
		Map<String, String> item = find("id", q.getOrDefault("buyid", ""));
		if (!"expenditure".equals(q.get("type"))) {
			return fail("不支持的操作");
		}
		if (!encoded(id + "|expenditure|" + restofmoney + "|" + thismoney).equals(q.get("mkey"))) {
			return fail("校验失败");
		}
		if (item == null) {
			return fail("没有这个商品");
		}
		try {
			float price = Float.parseFloat(thismoney);
			float rest = Float.parseFloat(restofmoney);
			if (price != Float.parseFloat(item.get("price"))
					|| Math.abs(Float.parseFloat(user.get("money")) - price - rest) > 0.001f) {
				return fail("金额不符");
			}
			if (rest < 0) {
				return fail("余额不足");
			}
			user.put("money", String.valueOf(rest));
		} catch (NumberFormatException e) {
			return fail("金额不符");
		}
		bought.get(id).add(item.get("id"));
		return haveBuy(user);
	}

	/** The protocol's key: each character's code in octal, then a 9. */
	static String encoded(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			sb.append(Integer.toString(c, 8)).append('9');
		}
		return sb.toString();
	}

	/** The two web pages on 15771; each showing counts as a view. */
	private String page(String name, Map<String, String> q) {
		boolean video = name.equals("VideoPlayer.aspx");
		Map<String, String> it = video ? find("url", q.getOrDefault("videourl", ""))
				: name.equals("downpage.aspx") ? find("url", q.getOrDefault("filename", "")) : null;
		if (it == null) {
			return null;
		}
		it.put("looktimes", String.valueOf(Integer.parseInt(it.get("looktimes")) + 1));
		String body = video ? "<video src=\"" + html(it.get("url")) + "\" controls autoplay width=\"100%\"></video>"
				: "<p>" + html(it.get("explain")) + "</p>";
		return "<html><head><meta charset=\"utf-8\"><title>" + html(it.get("title")) + "</title></head><body><h3>"
				+ html(it.get("title")) + "</h3>" + body + "</body></html>";
	}

	private Map<String, String> find(String key, String value) {
		for (Map<String, String> it : items) {
			if (it.get(key).equals(value)) {
				return it;
			}
		}
		return null;
	}

	/** A video file: 96 KiB of bytes made from its name. */
	private static byte[] video(String name) {
		byte[] b = new byte[96 * 1024];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (name.charAt(i % name.length()) + i);
		}
		return b;
	}

	/** An item's picture: a solid colour made from its name. */
	private static byte[] image(String name) throws IOException {
		BufferedImage im = new BufferedImage(100, 70, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(name.hashCode() & 0x7f7f7f));
		g.fillRect(0, 0, 100, 70);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bos);
		return bos.toByteArray();
	}

	private static String ok(String rest) {
		return "{\"result\":\"1\"," + rest + "}";
	}

	private static String fail(String msg) {
		return "{\"result\":\"0\",\"msg\":\"" + esc(msg) + "\"}";
	}

	private static String list(List<Map<String, String>> list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> m : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(json(m));
		}
		return ok("\"data\":[" + sb + "]");
	}

	private static String json(Map<String, String> m) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : m.entrySet()) {
			sb.append(sb.length() == 1 ? "" : ",").append('"').append(e.getKey()).append("\":\"")
					.append(esc(e.getValue())).append('"');
		}
		return sb.append('}').toString();
	}

	private static String esc(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}

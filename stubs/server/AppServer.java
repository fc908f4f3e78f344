/*
 * Serves the app's HTTP calls from memory. Every request under /jinengxueba/ runs on a daemon pool
 * thread. Photo paths return the stored bytes. All other paths are parsed from the query string
 * plus a form or multipart body into one parameter map, routed by exact path while holding the
 * server's lock, and answered as JSON. That JSON's code field is 200 on success, 104 with a
 * message when a request is refused, 404 for an unknown path, or 500 for a runtime error. Users,
 * courses, registrations and photos all sit behind that one lock, so no two handlers run at once.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend (http://HOST/jinengxueba/...), which can't be had: a small
 * working replacement written from the app's callers (see SERVER.md). JDK only (no android.*),
 * data kept in memory, every reply computed from what was sent and what is held. Its one fixed
 * data set is the course category tree of /sm/smSkill/getAllGroups.
 * Start: java -cp CLASSES server.AppServer [port]   (default 8080)
 */
public class AppServer {

	// 课程分类：一级 parentId "0"
	private static final String[][] GROUPS = {
			{ "1", "语言", "0" }, { "11", "英语", "1" }, { "12", "日语", "1" }, { "13", "韩语", "1" },
			{ "2", "音乐", "0" }, { "21", "吉他", "2" }, { "22", "钢琴", "2" }, { "23", "声乐", "2" },
			{ "3", "运动", "0" }, { "31", "游泳", "3" }, { "32", "篮球", "3" }, { "33", "羽毛球", "3" },
			{ "4", "编程", "0" }, { "41", "Java", "4" }, { "42", "Android", "4" }, { "43", "网页设计", "4" },
			{ "5", "生活", "0" }, { "51", "烹饪", "5" }, { "52", "摄影", "5" } };
	private static final String[] USER_KEYS = { "id", "username", "easemobId", "password", "photo", "nickname",
			"gender", "age", "latitude", "longitude", "location", "bio", "loginDate", "oldLoginDate", "wantSkill",
			"provideSkill", "coin" };
	// update 可修改的字段
	private static final List<String> EDITABLE = Arrays.asList("username", "password", "nickname", "gender", "age",
			"location", "bio", "wantSkill", "provideSkill");
	private static final String[] COURSE_KEYS = { "id", "userName", "courseMaster", "skillType", "groupId",
			"skillName", "courseEffectiveTime", "courseTime", "courseProvince", "courseCity", "courseAddress",
			"courseHour", "courseMoney", "courseIntro", "myIntro", "consumptionExplain", "photo" };
	private static final String START_COIN = "10";

	private HttpServer http;
	private ExecutorService executor;
	private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> courses = new ArrayList<Map<String, String>>();
	private final List<String[]> regs = new ArrayList<String[]>(); // {courseId, easemobId, yyyyMMdd}
	private final Map<String, Long> posTime = new HashMap<String, Long>(); // easemobId -> 位置更新时间
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private int photoSeq = 0;

	public static void main(String[] args) throws Exception {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("AppServer listening on http://127.0.0.1:" + s.getPort() + "/jinengxueba/");
		Thread.currentThread().join();
	}

	/** 0 = a free port; binds 127.0.0.1 */
	public static AppServer start(int port) throws IOException {
		final AppServer s = new AppServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AppServer");
				t.setDaemon(true);
				return t;
			}
		});
		s.http.setExecutor(s.executor);
		s.http.createContext("/jinengxueba/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/jinengxueba".length());
			if (path.startsWith("/photo/")) {
				byte[] img;
				synchronized (this) {
					img = photos.get(path.substring(7));
				}
				if (img == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					boolean jpg = img.length > 1 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8;
					send(ex, 200, jpg ? "image/jpeg" : "image/png", img);
				}
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type, p, files);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = "127.0.0.1:" + getPort();
			Map<String, Object> r;
			synchronized (this) {
				r = route(path, p, files, host);
			}
			int status = 200;
			if (r == null) {
				status = 404;
				r = reply("404");
				r.put("message", "no such endpoint: " + path);
			}
			send(ex, status, "application/json;charset=UTF-8", toJson(r).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			Map<String, Object> r = reply("500");
			r.put("message", String.valueOf(e));
			send(ex, 500, "application/json;charset=UTF-8", toJson(r).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		try {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i < 0) p.put(URLDecoder.decode(kv, "UTF-8"), "");
				else p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** 按边界切分各部分；带 filename 的部分(或 photo)作为文件，其它作为文本字段 */
	private static void parseMultipart(byte[] b, String type, Map<String, String> p, Map<String, byte[]> files) {
		Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find()) return;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
			start += 2;
			int hEnd = indexOf(b, crlf2, start);
			if (hEnd < 0) break;
			int end = indexOf(b, next, hEnd + 4);
			if (end < 0) break;
			String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
			String name = attr(head, "name");
			byte[] data = Arrays.copyOfRange(b, hEnd + 4, end);
			if (name != null) {
				if (attr(head, "filename") != null || name.equals("photo")) files.put(name, data);
				else p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = from; i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON

	private static String toJson(Object o) {
		StringBuilder sb = new StringBuilder();
		json(o, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void json(Object o, StringBuilder sb) {
		if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				json(e.getKey(), sb);
				sb.append(':');
				json(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<Object>) o).size(); i++) {
				if (i > 0) sb.append(',');
				json(((List<Object>) o).get(i), sb);
			}
			sb.append(']');
		} else {
			String s = o == null ? "" : o.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c == '\n') sb.append("\\n");
				else if (c == '\r') sb.append("\\r");
				else if (c == '\t') sb.append("\\t");
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	// ---------------------------------------------------------------- endpoints

	private static Map<String, Object> reply(String code) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", code);
		return r;
	}

	private static Map<String, Object> fail(String message) {
		Map<String, Object> r = reply("104");
		r.put("message", message);
		return r;
	}

	private static String v(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null ? "" : s.trim();
	}

	private static String now(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	private Map<String, Object> route(String path, Map<String, String> p, Map<String, byte[]> files, String host) {
		if (path.equals("/common/register")) return register(p);
		if (path.equals("/common/login")) return login(p);
		if (path.equals("/common/getUserInfo")) return userReply(find(v(p, "username"), false));
		if (path.equals("/common/update")) return update(p);
		if (path.equals("/common/uploadPhoto")) return uploadPhoto(p, files, host);
		if (path.equals("/common/updateCoordinate")) return updateCoordinate(p);
		if (path.equals("/common/getNearByList")) return nearBy(p);
		if (path.equals("/sm/smSkill/getAllGroups")) return groups();
		if (path.equals("/sm/smSkill/addCourse")) return addCourse(p);
		if (path.equals("/sm/smSkill/uploadCoursePhoto")) return uploadCoursePhoto(p, files, host);
		if (path.equals("/sm/smSkill/getCourseList")) return courseList(p, null);
		if (path.equals("/sm/smSkill/getCourseListByUserName")) return courseList(p, v(p, "userName"));
		if (path.equals("/sm/smSkill/getCourseInfo")) return courseInfo(p);
		if (path.equals("/sm/smSkill/addUserCourse")) return addUserCourse(p);
		if (path.equals("/sm/smSkill/cancelUserCourse")) return cancelUserCourse(p);
		if (path.equals("/sm/smSkill/getUserCouseInfoList")) return regList(p, true);
		if (path.equals("/sm/smSkill/getRegisterCouseInfoList")) return regList(p, false);
		return null;
	}

	private Map<String, String> by(String field, String key) {
		for (Map<String, String> u : users)
			if (!key.isEmpty() && key.equals(u.get(field))) return u;
		return null;
	}

	/** 按 easemobId 或登录名查用户；byLogin 为 true 时先比登录名 */
	private Map<String, String> find(String key, boolean byLogin) {
		Map<String, String> u = by(byLogin ? "username" : "easemobId", key);
		return u != null ? u : by(byLogin ? "easemobId" : "username", key);
	}

	private Map<String, String> course(String id) {
		for (Map<String, String> c : courses)
			if (c.get("id").equals(id)) return c;
		return null;
	}

	private Map<String, Object> userReply(Map<String, String> u) {
		if (u == null) return fail("用户不存在");
		Map<String, Object> r = reply("200");
		r.put("user", new LinkedHashMap<String, Object>(u));
		return r;
	}

	private Map<String, Object> register(Map<String, String> p) {
		String name = v(p, "loginName");
		if (name.isEmpty()) return fail("用户名为空");
		if (by("username", name) != null) return fail("用户已存在");
		Map<String, String> u = new LinkedHashMap<String, String>();
		for (String k : USER_KEYS)
			u.put(k, "");
		int id = users.size() + 1;
		u.put("id", String.valueOf(id));
		u.put("username", name);
		u.put("easemobId", String.valueOf(100000 + id)); // 6 位，唯一
		u.put("password", v(p, "password"));
		u.put("coin", START_COIN);
		u.put("loginDate", now("yyyy-MM-dd HH:mm:ss"));
		users.add(u);
		Map<String, Object> r = reply("200");
		r.put("message", "注册成功");
		return r;
	}

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, String> u = by("username", v(p, "username"));
		if (u == null || !u.get("password").equals(v(p, "password")))
			return fail("用户名或者密码错误");
		u.put("oldLoginDate", u.get("loginDate"));
		u.put("loginDate", now("yyyy-MM-dd HH:mm:ss"));
		return userReply(u);
	}

	/** editusername: easemobId 或登录名；password 字段用于找回密码 */
	private Map<String, Object> update(Map<String, String> p) {
		Map<String, String> u = find(v(p, "editusername"), false);
		if (u == null) return fail("用户不存在");
		String name = p.get("username");
		if (name != null && !name.trim().isEmpty()) {
			Map<String, String> o = by("username", name.trim());
			if (o != null && o != u) return fail("该手机号已被使用");
		}
		for (String k : EDITABLE) {
			String s = p.get(k);
			if (s != null && !(k.equals("username") && s.trim().isEmpty())) u.put(k, s.trim());
		}
		return userReply(u);
	}

	private String savePhoto(String prefix, byte[] data, String host) {
		String name = prefix + "_" + (++photoSeq) + ".png";
		photos.put(name, data);
		return "http://" + host + "/jinengxueba/photo/" + name;
	}

	private Map<String, Object> uploadPhoto(Map<String, String> p, Map<String, byte[]> files, String host) {
		Map<String, String> u = find(v(p, "username"), true);
		if (u == null) return fail("用户不存在");
		if (files.get("photo") == null) return fail("没有图片");
		u.put("photo", savePhoto("u" + u.get("easemobId"), files.get("photo"), host));
		return userReply(u);
	}

	private Map<String, Object> uploadCoursePhoto(Map<String, String> p, Map<String, byte[]> files, String host) {
		Map<String, String> c = course(v(p, "courseId"));
		if (c == null) return fail("课程不存在");
		if (files.get("photo") == null) return fail("没有图片");
		c.put("photo", savePhoto("c" + c.get("id"), files.get("photo"), host));
		return reply("200");
	}

	private static boolean hasPos(String lat, String lon) {
		try {
			return Double.parseDouble(lat) != 0 || Double.parseDouble(lon) != 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private Map<String, Object> updateCoordinate(Map<String, String> p) {
		Map<String, String> u = find(v(p, "username"), true);
		if (u == null) return fail("用户不存在");
		u.put("latitude", v(p, "latitude"));
		u.put("longitude", v(p, "longitude"));
		posTime.put(u.get("easemobId"), System.currentTimeMillis());
		return reply("200");
	}

	private static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String timeGap(long ms) {
		long min = Math.max(0, ms) / 60000;
		if (min < 1) return "刚刚";
		if (min < 60) return min + "分钟前";
		if (min < 24 * 60) return (min / 60) + "小时前";
		return (min / (24 * 60)) + "天前";
	}

	/** 附近的人：有位置的其他用户，由近到远；请求中的位置同时记为请求者的位置 */
	private Map<String, Object> nearBy(Map<String, String> p) {
		Map<String, String> me = find(v(p, "username"), true);
		if (me == null) return fail("用户不存在");
		if (!hasPos(v(p, "latitude"), v(p, "longitude"))) return fail("位置信息错误");
		final double lat = Double.parseDouble(v(p, "latitude")), lon = Double.parseDouble(v(p, "longitude"));
		me.put("latitude", v(p, "latitude"));
		me.put("longitude", v(p, "longitude"));
		posTime.put(me.get("easemobId"), System.currentTimeMillis());
		final Map<Map<String, Object>, Double> dist = new HashMap<Map<String, Object>, Double>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, String> u : users) {
			if (u == me || !hasPos(u.get("latitude"), u.get("longitude"))) continue;
			double d = meters(lat, lon, Double.parseDouble(u.get("latitude")), Double.parseDouble(u.get("longitude")));
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "photo", "nickname", "easemobId", "gender", "age", "wantSkill", "provideSkill" })
				o.put(k, u.get(k));
			o.put("distance", d < 1000 ? Math.round(d) + "m" : String.format(java.util.Locale.US, "%.1fkm", d / 1000));
			Long t = posTime.get(u.get("easemobId"));
			o.put("timeGap", t == null ? "" : timeGap(System.currentTimeMillis() - t));
			dist.put(o, d);
			list.add(o);
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(dist.get(a), dist.get(b));
			}
		});
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("nearByList", list);
		Map<String, Object> r = reply("200");
		r.put("user", user);
		return r;
	}

	private Map<String, Object> groups() {
		List<Object> list = new ArrayList<Object>();
		for (String[] g : GROUPS) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("id", g[0]);
			o.put("name", g[1]);
			o.put("parentId", g[2]);
			list.add(o);
		}
		Map<String, Object> r = reply("200");
		r.put("list", list);
		return r;
	}

	private Map<String, Object> addCourse(Map<String, String> p) {
		Map<String, String> owner = find(v(p, "userName"), false);
		if (owner == null) return fail("用户不存在");
		Map<String, String> c = new LinkedHashMap<String, String>();
		for (String k : COURSE_KEYS)
			c.put(k, v(p, k));
		c.put("id", String.valueOf(courses.size() + 1));
		c.put("userName", owner.get("easemobId"));
		c.put("photo", "");
		if (c.get("courseMaster").isEmpty())
			c.put("courseMaster", owner.get("nickname").isEmpty() ? owner.get("easemobId") : owner.get("nickname"));
		courses.add(c);
		Map<String, Object> r = reply("200");
		r.put("smCourse", new LinkedHashMap<String, Object>(c));
		return r;
	}

	private static String parentOf(String groupId) {
		for (String[] g : GROUPS)
			if (g[0].equals(groupId)) return g[2];
		return "";
	}

	// 空值或"所有…"不作为筛选条件
	private static boolean match(String want, String have) {
		return want.isEmpty() || want.startsWith("所有") || want.equals(have);
	}

	/** owner 为 null 时按 skillType/groupId/地区筛选，否则列出该用户的课程；新发布的在前 */
	private Map<String, Object> courseList(Map<String, String> p, String owner) {
		String type = v(p, "skillType"), group = v(p, "groupId");
		List<Object> all = new ArrayList<Object>();
		for (int i = courses.size() - 1; i >= 0; i--) {
			Map<String, String> c = courses.get(i);
			boolean ok;
			if (owner != null) {
				ok = owner.equals(c.get("userName"));
			} else {
				ok = (type.isEmpty() || type.equals(c.get("skillType")))
						&& (group.isEmpty() || group.equals("00") || group.equals(c.get("groupId"))
								|| group.equals(parentOf(c.get("groupId"))))
						&& match(v(p, "courseProvince"), c.get("courseProvince"))
						&& match(v(p, "courseCity"), c.get("courseCity"));
			}
			if (ok) all.add(new LinkedHashMap<String, Object>(c));
		}
		int no = num(v(p, "pageNo"), 1), size = num(v(p, "pageSize"), 10);
		int from = Math.min(all.size(), (no - 1) * size);
		Map<String, Object> r = reply("200");
		r.put("pageNo", String.valueOf(no));
		r.put("pageSize", String.valueOf(size));
		r.put("count", String.valueOf(all.size()));
		r.put("list", new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
		return r;
	}

	private static int num(String s, int def) {
		try {
			int n = Integer.parseInt(s);
			return n > 0 ? n : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private String[] reg(String courseId, String easemobId) {
		for (String[] g : regs)
			if (g[0].equals(courseId) && g[1].equals(easemobId)) return g;
		return null;
	}

	private Map<String, Object> courseInfo(Map<String, String> p) {
		Map<String, String> c = course(v(p, "courseId"));
		if (c == null) return fail("课程不存在");
		Map<String, Object> s = new LinkedHashMap<String, Object>(c);
		List<Object> list = new ArrayList<Object>();
		for (String[] g : regs) {
			if (!g[0].equals(c.get("id"))) continue;
			Map<String, String> u = find(g[1], false);
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("username", g[1]);
			o.put("nickname", u == null ? "" : u.get("nickname"));
			o.put("photo", u == null ? "" : u.get("photo"));
			list.add(o);
		}
		s.put("isRegistrationList", list); // 界面从 smSkill 里读取报名列表
		Map<String, Object> r = reply("200");
		r.put("smSkill", s);
		return r;
	}

	/** 报名：供应课程(0)报名者课币 -1(没有课币时拒绝)，需求课程(1) +1，与界面本地计数一致 */
	private Map<String, Object> addUserCourse(Map<String, String> p) {
		Map<String, String> u = find(v(p, "userId"), false);
		Map<String, String> c = course(v(p, "courseId"));
		if (u == null || c == null) return fail(u == null ? "用户不存在" : "课程不存在");
		if (reg(c.get("id"), u.get("easemobId")) != null) return fail("您已报名此课程");
		int coin = Integer.parseInt(u.get("coin"));
		if (c.get("skillType").equals("0") && coin <= 0) return fail("您的课币不足，无法报名");
		regs.add(new String[] { c.get("id"), u.get("easemobId"), now("yyyyMMdd") });
		if (c.get("skillType").equals("0")) coin--;
		else if (c.get("skillType").equals("1")) coin++;
		u.put("coin", String.valueOf(coin));
		return reply("200");
	}

	/** 取消报名：课币不退回(界面提示"取消报名课币不会退回") */
	private Map<String, Object> cancelUserCourse(Map<String, String> p) {
		Map<String, String> u = find(v(p, "userId"), false);
		String[] g = u == null ? null : reg(v(p, "courseId"), u.get("easemobId"));
		if (g == null) return fail("没有报名此课程");
		regs.remove(g);
		return reply("200");
	}

	/** mine 为 true：此用户报名的课程；否则：报名此用户课程的记录。新的在前 */
	private Map<String, Object> regList(Map<String, String> p, boolean mine) {
		Map<String, String> me = find(v(p, "username"), false);
		if (me == null) return fail("用户不存在");
		String id = me.get("easemobId");
		List<Object> list = new ArrayList<Object>();
		for (int i = regs.size() - 1; i >= 0; i--) {
			String[] g = regs.get(i);
			Map<String, String> c = course(g[0]);
			if (c == null || !(mine ? g[1].equals(id) : c.get("userName").equals(id))) continue;
			Map<String, String> other = find(mine ? c.get("userName") : g[1], false);
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("courseId", c.get("id"));
			o.put("courseName", c.get("skillName"));
			o.put("courseUserName", c.get("userName"));
			o.put("userEaseMobId", g[1]);
			o.put("nickname", other == null ? "" : other.get("nickname"));
			o.put("coursTime", g[2]);
			list.add(o);
		}
		Map<String, Object> r = reply("200");
		r.put("userCourseViewList", list);
		return r;
	}
}

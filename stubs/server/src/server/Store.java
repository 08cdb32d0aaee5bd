/*
 * Stand-in for the app's API server, which can't be had here: the in-memory data of the
 * stand-in (users, sessions, projects, funds, attachments, collections, contact views, ...)
 * and the loading of its seed data from /server/seed.json on the class path
 * (stubs/server/data/seed.json in the source tree).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Store {

	public static final int PAGE = 15;
	/** Verification codes are good for this long. */
	public static final long CODE_LIFE_MS = 10 * 60 * 1000L;

	/** The keys of the user object (login_user, third_request_token, get_userinfo). */
	public static final List<String> USER_KEYS = Arrays.asList("uid", "token", "type", "name", "nickname", "sex",
			"province", "city", "area", "area_id", "company", "department", "position", "phone", "email", "qq",
			"weixin", "weibo", "photo", "identity", "user_address", "trade_status", "rz_status", "category", "file1",
			"file2", "file3", "file4");
	/** The text fields a project keeps (send_project / update_project / get_project_detail). */
	public static final List<String> PROJECT_KEYS = Arrays.asList("category", "type", "title", "area", "industry",
			"company", "money", "deadline", "rate", "good_name", "good_money", "good_rate", "guarantee_type",
			"search_project", "content", "character", "username", "grade_level", "belong_gov", "aptitude",
			"parentaptitude", "sale_rate", "company_value", "value_multiple", "gain1", "gain2", "gain3");
	/** The text fields a fund keeps (send_fund / update_fund / get_fund_detail). */
	public static final List<String> FUND_KEYS = Arrays.asList("category", "type", "title", "area", "industry",
			"singlemoney", "totalmoney", "content", "search_project");

	public final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	public final Map<String, String> sessions = new HashMap<String, String>();
	/** phone -> {code, time in ms} */
	public final Map<String, Object[]> codes = new HashMap<String, Object[]>();
	public final List<Map<String, Object>> projects = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> funds = new ArrayList<Map<String, Object>>();
	public final Map<String, Map<String, Object>> attachments = new LinkedHashMap<String, Map<String, Object>>();
	/** {cid, uid, type "1" project / "2" fund, item_id, date} */
	public final List<Map<String, Object>> collections = new ArrayList<Map<String, Object>>();
	/** contact views {logid, uid (viewer), type, item_id, pay ("1" paid, "0" free, "2" intent only), date} */
	public final List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
	/** {id, uid, fid, content, files (ids), date} */
	public final List<Map<String, Object>> recommends = new ArrayList<Map<String, Object>>();
	/** uid -> subscription rows, for projects and for funds */
	public final Map<String, List<Map<String, Object>>> takeProject = new HashMap<String, List<Map<String, Object>>>();
	public final Map<String, List<Map<String, Object>>> takeFund = new HashMap<String, List<Map<String, Object>>>();
	/** reports and feedback {id, uid, type, item_id, item, suggest, date} */
	public final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	/** activity sign-ups {id, active_id, uid, name, company, phone, number, date} */
	public final List<Map<String, Object>> signups = new ArrayList<Map<String, Object>>();
	/** account log {id, uid, money (balance after), change (signed amount), time, desc} */
	public final List<Map<String, Object>> accountLog = new ArrayList<Map<String, Object>>();
	/** notices (type "2") and news (type "1") {id, type, title, content, time} */
	public final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> clubs = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> actives = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> adSlots = new ArrayList<Map<String, Object>>();
	/** {id, name, cities: [{id, name, areas: [{id, name}]}]} */
	public final List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> countries = new ArrayList<Map<String, Object>>();
	public final Map<String, Object> appVersion = new LinkedHashMap<String, Object>();
	/** Static pages by name: {title, body (HTML)}. */
	public final Map<String, Map<String, Object>> pages = new HashMap<String, Map<String, Object>>();
	/** What one contact view costs. */
	public double viewPrice = 10;

	public final File fileDir;
	private int nextId = 1;
	private final SecureRandom random = new SecureRandom();

	public Store() {
		try {
			fileDir = Files.createTempDirectory("stub-server-files").toFile();
			fileDir.deleteOnExit();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------------ helpers

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String s(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	public static Map<String, Object> byId(List<Map<String, Object>> rows, String id) {
		for (Map<String, Object> r : rows)
			if (s(r.get("id")).equals(id))
				return r;
		return null;
	}

	/** The rows sorted newest first (by the numeric value of key). */
	public static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, final String key) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(rows);
		l.sort((a, b) -> Long.compare(num(s(b.get(key))), num(s(a.get(key)))));
		return l;
	}

	/** Projects or funds newest first: by add_date, then by id. */
	public static List<Map<String, Object>> newestItems(List<Map<String, Object>> items) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(items);
		l.sort((a, b) -> {
			int c = s(b.get("add_date")).compareTo(s(a.get("add_date")));
			return c != 0 ? c : Long.compare(num(s(b.get("id"))), num(s(a.get("id"))));
		});
		return l;
	}

	public static long num(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/** Money as text: "10" rather than "10.0". */
	public static String money(double d) {
		if (d == Math.rint(d))
			return String.valueOf((long) d);
		return String.format("%.2f", d);
	}

	/**
	 * One page of rows: cursor "0" or "" gives the first PAGE rows; otherwise the rows after the
	 * row whose cursorKey equals the cursor. Reply {"pageitem": rows in page, "item": [rows]}.
	 */
	public static Map<String, Object> page(List<Map<String, Object>> rows, String cursor, String cursorKey) {
		int from = 0;
		if (cursor.length() > 0 && !cursor.equals("0")) {
			from = rows.size();
			for (int i = rows.size() - 1; i >= 0; i--) {
				if (s(rows.get(i).get(cursorKey)).equals(cursor)) {
					from = i + 1;
					break;
				}
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (int i = from; i < rows.size() && out.size() < PAGE; i++)
			out.add(rows.get(i));
		return map("pageitem", out.size(), "item", out);
	}

	// ------------------------------------------------------------------ users and sessions

	public Map<String, Object> user(String uid) {
		for (Map<String, Object> u : users)
			if (s(u.get("uid")).equals(uid))
				return u;
		return null;
	}

	public Map<String, Object> userByPhone(String phone) {
		for (Map<String, Object> u : users)
			if (phone.length() > 0 && s(u.get("phone")).equals(phone))
				return u;
		return null;
	}

	public Map<String, Object> userByToken(String token) {
		String uid = sessions.get(token);
		return uid == null ? null : user(uid);
	}

	public Map<String, Object> newUser(String phone, String password, String type) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		for (String k : USER_KEYS)
			u.put(k, "");
		u.remove("token");
		u.put("uid", newId());
		u.put("phone", phone);
		u.put("password", password);
		u.put("type", type.length() == 0 ? "0" : type);
		u.put("sex", "1");
		u.put("rz_status", "0");
		u.put("category", "0");
		u.put("balance", 0.0);
		u.put("created", now());
		users.add(u);
		return u;
	}

	/** A new session for the user; returns its token. */
	public String login(Map<String, Object> u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, s(u.get("uid")));
		return token;
	}

	/** The user object the app's UserBean.init reads (all strings). */
	public Map<String, Object> userObject(Map<String, Object> u, String token) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (String k : USER_KEYS)
			o.put(k, k.equals("token") ? s(token) : s(u.get(k)));
		return o;
	}

	/** The name shown for a user: name, else nickname, else phone. */
	public static String displayName(Map<String, Object> u) {
		if (u == null)
			return "";
		if (s(u.get("name")).length() > 0)
			return s(u.get("name"));
		if (s(u.get("nickname")).length() > 0)
			return s(u.get("nickname"));
		return s(u.get("phone"));
	}

	public double balance(Map<String, Object> u) {
		Object b = u.get("balance");
		return b instanceof Number ? ((Number) b).doubleValue() : 0;
	}

	/** Changes a balance by delta and writes an account log entry. */
	public void charge(Map<String, Object> u, double delta, String desc) {
		double after = balance(u) + delta;
		u.put("balance", after);
		accountLog.add(map("id", newId(), "uid", s(u.get("uid")), "money", money(after), "change",
				(delta >= 0 ? "+" : "") + money(delta), "time", now(), "desc", desc));
	}

	/** Control endpoint: sets a user's balance; returns the answer text, or null for no such user. */
	public String setBalance(String uid, String money) {
		Map<String, Object> u = user(uid);
		if (u == null)
			u = userByPhone(uid);
		double m = dbl(money);
		if (u == null || Double.isNaN(m))
			return null;
		double delta = m - balance(u);
		if (delta != 0)
			charge(u, delta, "余额调整");
		return "balance of " + u.get("uid") + " = " + money(m);
	}

	// ------------------------------------------------------------------ verification codes

	public String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Object[] { code, System.currentTimeMillis() });
		System.out.println("[stub] SMS code for " + phone + ": " + code);
		return code;
	}

	public String lastCode(String phone) {
		Object[] c = codes.get(phone);
		return c == null ? null : (String) c[0];
	}

	/** null when the code is right; "302" when none is live (never sent or expired); "303" when wrong. */
	public String checkCode(String phone, String code) {
		Object[] c = codes.get(phone);
		if (c == null || System.currentTimeMillis() - (Long) c[1] > CODE_LIFE_MS)
			return "302";
		if (!c[0].equals(code))
			return "303";
		return null;
	}

	public void useCode(String phone) {
		codes.remove(phone);
	}

	// ------------------------------------------------------------------ areas

	/** The province, city and district names of a district (or city/province) id. */
	public String[] areaNames(String id) {
		for (Map<String, Object> p : provinces) {
			if (s(p.get("id")).equals(id))
				return new String[] { s(p.get("name")), "", "" };
			for (Map<String, Object> c : (List<Map<String, Object>>) p.get("cities")) {
				if (s(c.get("id")).equals(id))
					return new String[] { s(p.get("name")), s(c.get("name")), "" };
				for (Map<String, Object> a : (List<Map<String, Object>>) c.get("areas"))
					if (s(a.get("id")).equals(id))
						return new String[] { s(p.get("name")), s(c.get("name")), s(a.get("name")) };
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ projects, funds, files

	public Map<String, Object> item(String type, String id) {
		return byId(type.equals("2") ? funds : projects, id);
	}

	/** A stored upload: returns the attachment {id, uid, name, path, date}. */
	public Map<String, Object> saveFile(String uid, String name, byte[] data) {
		String id = newId();
		String ext = "";
		int dot = name.lastIndexOf('.');
		if (dot >= 0 && dot < name.length() - 1)
			ext = name.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
		// A random part keeps names unique across restarts (the app caches downloads by file name).
		String stored = id + "_" + Integer.toHexString(0x100000 + random.nextInt(0xf00000))
				+ (ext.length() > 0 ? "." + ext : "");
		try {
			Files.write(new File(fileDir, stored).toPath(), data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		new File(fileDir, stored).deleteOnExit();
		Map<String, Object> a = map("id", id, "uid", uid, "name", name, "path", StubServer.BASE + "/files/" + stored,
				"date", now());
		attachments.put(id, a);
		return a;
	}

	/** The uploaded file with this stored name, or null. */
	public File file(String stored) {
		if (stored.length() == 0 || stored.contains("/") || stored.contains("\\") || stored.startsWith("."))
			return null;
		File f = new File(fileDir, stored);
		return f.isFile() ? f : null;
	}

	/** {id, name, path} of each attachment id in the list. */
	public List<Object> fileRows(List<String> ids) {
		List<Object> out = new ArrayList<Object>();
		if (ids != null)
			for (String id : ids) {
				Map<String, Object> a = attachments.get(id);
				if (a != null)
					out.add(map("id", id, "name", a.get("name"), "path", a.get("path")));
			}
		return out;
	}

	/** A list row of a project or fund: {id, category, date, photo, name, ...}. */
	public Map<String, Object> row(Map<String, Object> it) {
		Map<String, Object> owner = user(s(it.get("uid")));
		String photo = owner == null ? "" : s(owner.get("photo"));
		if (photo.length() == 0)
			photo = StubServer.BASE + "/img/item_" + s(it.get("category")) + ".png";
		return map("id", s(it.get("id")), "category", s(it.get("category")), "date", s(it.get("add_date")), "photo",
				photo, "name", s(it.get("title")), "type", s(it.get("type")), "industry", s(it.get("industry")),
				"area", s(it.get("area")), "status", s(it.get("status")), "audit_status", s(it.get("audit_status")),
				"search_project", s(it.get("search_project")), "uid", s(it.get("uid")));
	}

	// ------------------------------------------------------------------ pages

	/** The HTML of /page/<name>, or null. */
	public String page(String name) {
		if (!name.endsWith(".html"))
			return null;
		String n = name.substring(0, name.length() - 5);
		if (pages.containsKey(n))
			return html(s(pages.get(n).get("title")), s(pages.get(n).get("body")));
		int us = n.indexOf('_');
		if (us < 0)
			return null;
		String kind = n.substring(0, us), id = n.substring(us + 1);
		Map<String, Object> r = kind.equals("article") ? byId(articles, id)
				: kind.equals("notice") ? byId(notices, id) : kind.equals("active") ? byId(actives, id) : null;
		if (r == null)
			return null;
		String when = kind.equals("active") ? s(r.get("starttime")) + " " + esc(s(r.get("address"))) : s(r.get("time"));
		return html(s(r.get("title")), "<p>" + when + "</p><p>" + esc(s(r.get("content"))) + "</p>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	// ------------------------------------------------------------------ seed data

	/** Loads /server/seed.json (and the attachment files it names under /server/files/). */
	public void load() {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(resource("seed.json"));
		appVersion.putAll((Map<String, Object>) seed.get("app_version"));
		viewPrice = ((Number) seed.get("view_price")).doubleValue();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("pages")).entrySet())
			pages.put(e.getKey(), (Map<String, Object>) e.getValue());
		for (Map<String, Object> p : list(seed, "provinces")) {
			List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : list(p, "cities")) {
				List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
				for (Object a : (List) c.get("areas")) {
					String[] ia = s(a).split(":", 2);
					areas.add(map("id", ia[0], "name", ia[1]));
				}
				cities.add(map("id", s(c.get("id")), "name", s(c.get("name")), "areas", areas));
			}
			provinces.add(map("id", s(p.get("id")), "name", s(p.get("name")), "cities", cities));
		}
		for (Object c : (List) seed.get("countries"))
			countries.add(map("id", newId(), "name", s(c)));
		for (Map<String, Object> n : list(seed, "notices"))
			notices.add(map("id", newId(), "type", s(n.get("type")), "title", s(n.get("title")), "content",
					s(n.get("content")), "time", s(n.get("time"))));
		for (Map<String, Object> c : list(seed, "clubs")) {
			String cid = newId();
			clubs.add(map("id", cid, "club_name", s(c.get("club_name")), "club_desc", s(c.get("club_desc")),
					"club_banner", StubServer.BASE + "/img/" + s(c.get("banner")) + ".png"));
			for (Map<String, Object> a : list(c, "actives")) {
				Map<String, Object> act = map("id", newId(), "club_id", cid, "title", s(a.get("title")), "status",
						s(a.get("status")), "starttime", s(a.get("starttime")), "endtime", s(a.get("endtime")),
						"address", s(a.get("address")), "content", s(a.get("content")));
				act.put("photo", StubServer.BASE + "/img/active_" + act.get("id") + ".png");
				act.put("url", StubServer.BASE + "/page/active_" + act.get("id") + ".html");
				actives.add(act);
			}
			for (Map<String, Object> a : list(c, "articles")) {
				String id = newId();
				articles.add(map("id", id, "club_id", cid, "title", s(a.get("title")), "time", s(a.get("time")), "icon",
						StubServer.BASE + "/img/article_" + id + ".png", "url",
						StubServer.BASE + "/page/article_" + id + ".html", "content", s(a.get("content"))));
			}
		}
		for (Map<String, Object> su : list(seed, "users")) {
			Map<String, Object> u = newUser(s(su.get("phone")), s(su.get("password")), s(su.get("type")));
			for (Map.Entry<String, Object> e : su.entrySet())
				if (USER_KEYS.contains(e.getKey()) && !(e.getValue() instanceof List))
					u.put(e.getKey(), s(e.getValue()));
			if (s(su.get("area_id")).length() > 0) {
				String[] names = areaNames(s(su.get("area_id")));
				if (names != null) {
					u.put("province", names[0]);
					u.put("city", names[1]);
					u.put("area", names[2]);
				}
			}
			if (s(u.get("photo")).length() == 0)
				u.put("photo", StubServer.BASE + "/img/user_" + u.get("uid") + ".png");
			String uid = s(u.get("uid"));
			for (Map<String, Object> sp : list(su, "projects"))
				projects.add(seedItem(uid, sp, PROJECT_KEYS));
			for (Map<String, Object> sf : list(su, "funds"))
				funds.add(seedItem(uid, sf, FUND_KEYS));
		}
		for (Map<String, Object> slot : list(seed, "ad_slots")) {
			List<Object> ads = new ArrayList<Object>();
			for (Map<String, Object> a : list(slot, "ads")) {
				String adtype = s(a.get("adtype"));
				String url;
				if (adtype.equals("2"))
					url = s(projects.get((int) num(s(a.get("ref")))).get("id"));
				else if (adtype.equals("3"))
					url = s(funds.get((int) num(s(a.get("ref")))).get("id"));
				else if (adtype.equals("5"))
					url = s(actives.get((int) num(s(a.get("ref")))).get("id"));
				else
					url = StubServer.BASE + "/page/" + s(a.get("ref")) + ".html";
				ads.add(map("adtype", adtype, "path", StubServer.BASE + "/img/" + s(a.get("image")) + ".png", "url", url));
			}
			adSlots.add(map("type", s(slot.get("type")), "ads", ads));
		}
	}

	private Map<String, Object> seedItem(String uid, Map<String, Object> src, List<String> keys) {
		Map<String, Object> it = new LinkedHashMap<String, Object>();
		it.put("id", newId());
		it.put("uid", uid);
		for (String k : keys)
			it.put(k, s(src.get(k)));
		if (s(it.get("search_project")).length() == 0)
			it.put("search_project", "1");
		it.put("status", src.containsKey("status") ? s(src.get("status")) : "0");
		it.put("audit_status", "1");
		it.put("add_date", s(src.get("add_date")));
		List<String> files = new ArrayList<String>();
		for (Object f : src.containsKey("files") ? (List) src.get("files") : new ArrayList()) {
			String[] nf = s(f).split(":", 2); // "display name:resource file"
			byte[] data = resource(nf[1]).getBytes(StandardCharsets.UTF_8);
			files.add(s(saveFile(uid, nf[0], data).get("id")));
		}
		it.put("files", files);
		return it;
	}

	private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	private static String resource(String name) {
		try (InputStream in = Store.class.getResourceAsStream("/server/" + name)) {
			if (in == null)
				throw new IllegalStateException("seed resource /server/" + name + " not on the class path");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Stand-in for the app's API server, which can't be had here: the detail endpoints (project
 * and fund details, paid contact views, collections, viewed lists, reports/feedback,
 * subscriptions, recommendation lists).
 */
package server;

import static server.Store.map;
import static server.Store.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer.Endpoint;
import server.StubServer.Fail;
import server.StubServer.Req;

@SuppressWarnings("unchecked")
public class DetailApi {

	public static void register(Map<String, Endpoint> m) {
		m.put("get_project_detail", r -> detail(r, "1"));
		m.put("get_fund_detail", r -> detail(r, "2"));
		m.put("view_fund_contact", DetailApi::viewContact);
		m.put("add_collect", DetailApi::addCollect);
		m.put("delete_collect", DetailApi::deleteCollect);
		m.put("get_collectproject_list", r -> collectList(r, "1"));
		m.put("get_collectfund_list", r -> collectList(r, "2"));
		m.put("my_view_project_list", r -> viewList(r, "1"));
		m.put("my_view_fund_list", r -> viewList(r, "2"));
		m.put("get_view_fund_list", DetailApi::viewedMine);
		m.put("send_feedback", DetailApi::feedback);
		m.put("get_take_project", r -> getTake(r, r.store.takeProject));
		m.put("take_project", r -> setTake(r, r.store.takeProject));
		m.put("get_take_fund", r -> getTake(r, r.store.takeFund));
		m.put("take_fund", r -> setTake(r, r.store.takeFund));
		m.put("get_recommendproject_list", r -> recommendList(r, false));
		m.put("get_receive_recommendproject_list", r -> recommendList(r, true));
	}

	static String uid(Map<String, Object> u) {
		return u == null ? "" : s(u.get("uid"));
	}

	static Map<String, Object> collection(Store st, String uid, String type, String id) {
		for (Map<String, Object> c : st.collections)
			if (s(c.get("uid")).equals(uid) && s(c.get("type")).equals(type) && s(c.get("item_id")).equals(id))
				return c;
		return null;
	}

	/** The caller's contact view of an item (paid, free or intent only), or null. */
	static Map<String, Object> view(Store st, String uid, String type, String id) {
		for (Map<String, Object> v : st.views)
			if (s(v.get("uid")).equals(uid) && s(v.get("type")).equals(type) && s(v.get("item_id")).equals(id))
				return v;
		return null;
	}

	/**
	 * id: every field of the item, its owner (user_id, user_type, user_category, user_name,
	 * user_company, user_email, user_phone, department, position, user_photo), files [{id, name,
	 * path}], and for the caller is_collect ("1" collected), is_read ("1" contact viewed) and
	 * is_pay ("1" the view was paid, "2" only an intent was sent because the owner's balance was
	 * too low, "0" otherwise). 404 no such item.
	 */
	static Object detail(Req r, String type) {
		Map<String, Object> it = r.store.item(type, r.p("id"));
		if (it == null)
			throw new Fail("404");
		Map<String, Object> owner = r.store.user(s(it.get("uid")));
		Map<String, Object> out = new java.util.LinkedHashMap<String, Object>();
		out.put("id", s(it.get("id")));
		for (String k : type.equals("1") ? Store.PROJECT_KEYS : Store.FUND_KEYS)
			out.put(k, s(it.get(k)));
		out.put("status", s(it.get("status")));
		out.put("audit_status", s(it.get("audit_status")));
		out.put("add_date", s(it.get("add_date")));
		out.put("user_id", uid(owner));
		out.put("user_type", owner == null ? "0" : s(owner.get("type")));
		out.put("user_category", owner == null || s(owner.get("category")).length() == 0 ? "0" : s(owner.get("category")));
		out.put("user_name", Store.displayName(owner));
		out.put("user_company", owner == null ? "" : s(owner.get("company")));
		out.put("user_email", owner == null ? "" : s(owner.get("email")));
		out.put("user_phone", owner == null ? "" : s(owner.get("phone")));
		out.put("department", owner == null ? "" : s(owner.get("department")));
		out.put("position", owner == null ? "" : s(owner.get("position")));
		out.put("user_photo", owner == null || s(owner.get("photo")).length() == 0
				? StubServer.BASE + "/img/user_" + uid(owner) + ".png" : s(owner.get("photo")));
		String me = uid(r.user());
		Map<String, Object> v = view(r.store, me, type, s(it.get("id")));
		out.put("is_collect", collection(r.store, me, type, s(it.get("id"))) == null ? "0" : "1");
		out.put("is_read", v != null && !s(v.get("pay")).equals("2") ? "1" : "0");
		out.put("is_pay", v == null ? "0" : s(v.get("pay")).equals("0") ? "0" : s(v.get("pay")));
		out.put("files", r.store.fileRows((List<String>) it.get("files")));
		return out;
	}

	/**
	 * view_userid, userid, id, type ("1" project / "2" fund): the caller views the owner's
	 * contact. The owner views free; so does anyone viewing a delegated item (search_project
	 * "0", whose contact is the platform's) and anyone who has already paid. Otherwise one view
	 * costs Store.viewPrice: for a project the owner pays (201 and an intent recorded when the
	 * owner's balance is too low), for a fund the viewer pays (201 when too low). Each charge
	 * writes an account log entry. 401 no caller, 404 no such item, 403 a project contact asked by
	 * a user not of type 3 or a fund contact asked by a user of type 3.
	 */
	static Object viewContact(Req r) {
		Map<String, Object> u = r.need();
		String type = r.p("type");
		Map<String, Object> it = r.store.item(type, r.p("id"));
		if (it == null || !type.matches("[12]"))
			throw new Fail("404");
		String me = uid(u);
		if (s(it.get("uid")).equals(me))
			return "";
		// Project contacts are for fund-side users (type 3); fund contacts for the others.
		if (type.equals("1") != s(u.get("type")).equals("3"))
			throw new Fail("403");
		Map<String, Object> v = view(r.store, me, type, s(it.get("id")));
		if (v != null && !s(v.get("pay")).equals("2"))
			return "";
		String pay;
		if (s(it.get("search_project")).equals("0")) {
			pay = "0";
		} else {
			Map<String, Object> payer = type.equals("1") ? r.store.user(s(it.get("uid"))) : u;
			if (payer == null || r.store.balance(payer) < r.store.viewPrice) {
				if (type.equals("1") && v == null)
					r.store.views.add(map("logid", r.store.newId(), "uid", me, "type", type, "item_id",
							s(it.get("id")), "pay", "2", "date", Store.now()));
				throw new Fail("201");
			}
			r.store.charge(payer, -r.store.viewPrice, (type.equals("1") ? "用户" + Store.displayName(u) + "查看项目联系方式："
					: "查看资金联系方式：") + s(it.get("title")));
			pay = "1";
		}
		if (v != null) {
			v.put("pay", pay);
			v.put("date", Store.now());
		} else {
			r.store.views.add(map("logid", r.store.newId(), "uid", me, "type", type, "item_id", s(it.get("id")), "pay",
					pay, "date", Store.now()));
		}
		return "";
	}

	/** id, type: collect an item. 404 no such item, 201 already collected. */
	static Object addCollect(Req r) {
		Map<String, Object> u = r.need();
		String type = r.p("type");
		if (!type.matches("[12]") || r.store.item(type, r.p("id")) == null)
			throw new Fail("404");
		if (collection(r.store, uid(u), type, r.p("id")) != null)
			throw new Fail("201");
		String cid = r.store.newId();
		r.store.collections.add(map("cid", cid, "uid", uid(u), "type", type, "item_id", r.p("id"), "date", Store.now()));
		return cid;
	}

	/** id (the item's id), type: drop the caller's collection of it. 404 not collected. */
	static Object deleteCollect(Req r) {
		Map<String, Object> u = r.need();
		Map<String, Object> c = collection(r.store, uid(u), r.p("type"), r.p("id"));
		if (c == null)
			throw new Fail("404");
		r.store.collections.remove(c);
		return "";
	}

	/** item cursor (an item id): the caller's collected items, newest collection first, rows + cid. */
	static Object collectList(Req r, String type) {
		Map<String, Object> u = r.need();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : Store.newestFirst(r.store.collections, "cid")) {
			if (!s(c.get("uid")).equals(uid(u)) || !s(c.get("type")).equals(type))
				continue;
			Map<String, Object> it = r.store.item(type, s(c.get("item_id")));
			if (it == null)
				continue;
			Map<String, Object> row = r.store.row(it);
			row.put("cid", s(c.get("cid")));
			rows.add(row);
		}
		return Store.page(rows, r.p("item"), "id");
	}

	/**
	 * item cursor (the "logid" of the last view shown): the
	 * items whose contact the caller has viewed (paid or free), newest view first, rows + logid
	 * and cid (the caller's collection id of the item, "" when not collected).
	 */
	static Object viewList(Req r, String type) {
		Map<String, Object> u = r.need();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : Store.newestFirst(r.store.views, "logid")) {
			if (!s(v.get("uid")).equals(uid(u)) || !s(v.get("type")).equals(type) || s(v.get("pay")).equals("2"))
				continue;
			Map<String, Object> it = r.store.item(type, s(v.get("item_id")));
			if (it == null)
				continue;
			Map<String, Object> row = r.store.row(it);
			row.put("logid", s(v.get("logid")));
			row.put("date", s(v.get("date")));
			Map<String, Object> c = collection(r.store, uid(u), type, s(it.get("id")));
			row.put("cid", c == null ? "" : s(c.get("cid")));
			rows.add(row);
		}
		return Store.page(rows, r.p("item"), "logid");
	}

	/**
	 * item cursor (logid), type ("2" funds by default, "1" projects): who viewed the caller's
	 * items: {logid, id, category, name, date, view_uid, view_name, view_company, is_pay}.
	 */
	static Object viewedMine(Req r) {
		Map<String, Object> u = r.need();
		String type = r.p("type").equals("1") ? "1" : "2";
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : Store.newestFirst(r.store.views, "logid")) {
			Map<String, Object> it = r.store.item(type, s(v.get("item_id")));
			if (!s(v.get("type")).equals(type) || it == null || !s(it.get("uid")).equals(uid(u)))
				continue;
			Map<String, Object> viewer = r.store.user(s(v.get("uid")));
			Map<String, Object> row = r.store.row(it);
			row.put("logid", s(v.get("logid")));
			row.put("date", s(v.get("date")));
			row.put("view_uid", uid(viewer));
			row.put("view_name", Store.displayName(viewer));
			row.put("view_company", viewer == null ? "" : s(viewer.get("company")));
			row.put("is_pay", s(v.get("pay")));
			rows.add(row);
		}
		return Store.page(rows, r.p("item"), "logid");
	}

	/**
	 * id, type ("1" feedback, "2" project report, "3" fund report), item (reasons), suggest (or
	 * content): records it. 404 when a reported item does not exist, 400 when nothing is said.
	 */
	static Object feedback(Req r) {
		String type = r.p("type");
		if (!type.matches("[123]"))
			throw new Fail("400");
		if (!type.equals("1") && r.store.item(type.equals("2") ? "1" : "2", r.p("id")) == null)
			throw new Fail("404");
		String text = r.any("suggest", "content");
		if (r.p("item").length() == 0 && text.length() == 0)
			throw new Fail("400");
		String id = r.store.newId();
		r.store.feedbacks.add(map("id", id, "uid", uid(r.user()), "type", type, "item_id", r.p("id"), "item",
				r.p("item"), "suggest", text, "contact", r.any("phone", "contact", "email"), "date", Store.now()));
		return id;
	}

	/** The caller's subscription rows [{category, type, industry, area, area2, money}]. */
	static Object getTake(Req r, Map<String, List<Map<String, Object>>> takes) {
		Map<String, Object> u = r.need();
		List<Map<String, Object>> l = takes.get(uid(u));
		return l == null ? new ArrayList<Object>() : new ArrayList<Object>(l);
	}

	/** data = JSON array of rows {category, type, industry, area, area2, money}: replaces the caller's set. */
	static Object setTake(Req r, Map<String, List<Map<String, Object>>> takes) {
		Map<String, Object> u = r.need();
		Object data;
		try {
			data = Json.parse(r.p("data").length() == 0 ? "[]" : r.p("data"));
		} catch (RuntimeException e) {
			throw new Fail("400");
		}
		if (!(data instanceof List))
			throw new Fail("400");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Object o : (List<Object>) data) {
			if (!(o instanceof Map))
				throw new Fail("400");
			Map<String, Object> m = (Map<String, Object>) o;
			if (!s(m.get("category")).matches("[1-4]"))
				throw new Fail("400");
			rows.add(map("category", s(m.get("category")), "type", s(m.get("type")), "industry", s(m.get("industry")),
					"area", s(m.get("area")), "area2", s(m.get("area2")), "money", s(m.get("money"))));
		}
		takes.put(uid(u), rows);
		return "";
	}

	/**
	 * item cursor: the caller's recommendations (received = those made to the caller's funds),
	 * newest first: {id, date, content, fund_id, fund_title, files [{id, name, path}], uid, user_name}.
	 */
	static Object recommendList(Req r, boolean received) {
		Map<String, Object> u = r.need();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : Store.newestFirst(r.store.recommends, "id")) {
			Map<String, Object> f = Store.byId(r.store.funds, s(rec.get("fid")));
			boolean mine = received ? f != null && s(f.get("uid")).equals(uid(u)) : s(rec.get("uid")).equals(uid(u));
			if (!mine)
				continue;
			Map<String, Object> by = r.store.user(s(rec.get("uid")));
			rows.add(map("id", s(rec.get("id")), "date", s(rec.get("date")), "content", s(rec.get("content")), "fund_id",
					s(rec.get("fid")), "fund_title", f == null ? "" : s(f.get("title")), "files",
					r.store.fileRows((List<String>) rec.get("files")), "uid", uid(by), "user_name", Store.displayName(by)));
		}
		return Store.page(rows, r.p("item"), "id");
	}
}

/*
 * Stand-in for the app's API server, which can't be had here: the home tab and club
 * endpoints (app version, ads, home lists, clubs, activities, articles, activity sign-up).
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

public class HomeClubApi {

	/** Rows of each list on the home tab, and of the activity/article lists in a club's detail. */
	static final int HOME_ROWS = 5, CLUB_ROWS = 3;

	public static void register(Map<String, Endpoint> m) {
		m.put("get_app_version", r -> new java.util.LinkedHashMap<String, Object>(r.store.appVersion));
		m.put("get_ad", HomeClubApi::getAd);
		m.put("get_app_home", HomeClubApi::appHome);
		m.put("get_club_list", HomeClubApi::clubList);
		m.put("get_club_detail", HomeClubApi::clubDetail);
		m.put("get_active_list", HomeClubApi::activeList);
		m.put("get_active_detail", HomeClubApi::activeDetail);
		m.put("get_article_list", HomeClubApi::articleList);
		m.put("join_active", HomeClubApi::joinActive);
	}

	/** All ad slots [{type, ads: [{adtype, path, url}]}]; the app keeps the slot of type "2". */
	static Object getAd(Req r) {
		return new ArrayList<Object>(r.store.adSlots);
	}

	/** {actives, projects, funds}: the newest activities and the newest open projects and funds. */
	static Object appHome(Req r) {
		List<Object> acts = new ArrayList<Object>();
		for (Map<String, Object> a : Store.newestFirst(r.store.actives, "id"))
			if (acts.size() < HOME_ROWS)
				acts.add(activeRow(r.store, a));
		return map("actives", acts, "projects", openRows(r.store, r.store.projects), "funds",
				openRows(r.store, r.store.funds));
	}

	private static List<Object> openRows(Store st, List<Map<String, Object>> items) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> it : Store.newestItems(items))
			if (out.size() < HOME_ROWS && s(it.get("status")).equals("0") && s(it.get("audit_status")).equals("1"))
				out.add(st.row(it));
		return out;
	}

	/** An activity row {id, title, status ("0" pre-registration, "1" open, "2" ended), starttime, ...}. */
	static Map<String, Object> activeRow(Store st, Map<String, Object> a) {
		Map<String, Object> club = Store.byId(st.clubs, s(a.get("club_id")));
		return map("id", a.get("id"), "title", a.get("title"), "status", a.get("status"),
				"starttime", a.get("starttime"), "endtime", a.get("endtime"), "address", a.get("address"), "club_id",
				a.get("club_id"), "club_name", club == null ? "" : club.get("club_name"), "photo", a.get("photo"));
	}

	/** id = current club: {pageitem, item: [{id, club_name}]} with every club. */
	static Object clubList(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : r.store.clubs)
			out.add(map("id", c.get("id"), "club_name", c.get("club_name"), "club_banner", c.get("club_banner")));
		return map("pageitem", out.size(), "item", out);
	}

	/** id ("" = the first club): {id, club_name, club_desc, club_banner, articles, actives}. */
	static Object clubDetail(Req r) {
		String id = r.p("id");
		Map<String, Object> c = id.length() == 0 || id.equals("0") ? (r.store.clubs.isEmpty() ? null : r.store.clubs.get(0))
				: Store.byId(r.store.clubs, id);
		if (c == null)
			throw new Fail("404");
		List<Object> acts = new ArrayList<Object>();
		for (Map<String, Object> a : Store.newestFirst(r.store.actives, "id"))
			if (acts.size() < CLUB_ROWS && s(a.get("club_id")).equals(s(c.get("id"))))
				acts.add(activeRow(r.store, a));
		List<Object> arts = new ArrayList<Object>();
		for (Map<String, Object> a : Store.newestFirst(r.store.articles, "id"))
			if (arts.size() < CLUB_ROWS && s(a.get("club_id")).equals(s(c.get("id"))))
				arts.add(articleRow(a));
		return map("id", c.get("id"), "club_name", c.get("club_name"), "club_desc", c.get("club_desc"), "club_banner",
				c.get("club_banner"), "articles", arts, "actives", acts);
	}

	static Map<String, Object> articleRow(Map<String, Object> a) {
		return map("id", a.get("id"), "title", a.get("title"), "time", a.get("time"), "icon", a.get("icon"), "url",
				a.get("url"));
	}

	/** id (club; "" or "0" = all clubs), item cursor: {pageitem, item: [activity rows]}. */
	static Object activeList(Req r) {
		String club = r.p("id");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Store.newestFirst(r.store.actives, "id"))
			if (club.length() == 0 || club.equals("0") || club.equals(s(a.get("club_id"))))
				rows.add(activeRow(r.store, a));
		return Store.page(rows, r.p("item"), "id");
	}

	/**
	 * id: the activity row plus content, url (its page), number (people signed up so far) and
	 * is_join ("1" when the caller has signed up).
	 */
	static Object activeDetail(Req r) {
		Map<String, Object> a = Store.byId(r.store.actives, r.p("id"));
		if (a == null)
			throw new Fail("404");
		Map<String, Object> row = activeRow(r.store, a);
		row.put("content", a.get("content"));
		row.put("url", a.get("url"));
		long number = 0;
		String joined = "0";
		Map<String, Object> u = r.user();
		for (Map<String, Object> sgn : r.store.signups)
			if (s(sgn.get("active_id")).equals(s(a.get("id")))) {
				number += Store.num(s(sgn.get("number")));
				if (u != null && s(sgn.get("uid")).equals(s(u.get("uid"))))
					joined = "1";
			}
		row.put("number", String.valueOf(number));
		row.put("is_join", joined);
		return row;
	}

	/** id (club; "" or "0" = all), item cursor: {pageitem, item: [{id, title, time, icon, url}]}. */
	static Object articleList(Req r) {
		String club = r.p("id");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Store.newestFirst(r.store.articles, "id"))
			if (club.length() == 0 || club.equals("0") || club.equals(s(a.get("club_id"))))
				rows.add(articleRow(a));
		return Store.page(rows, r.p("item"), "id");
	}

	/**
	 * id, name, company, phone, number: a sign-up. 404 no such activity, 203 the activity has
	 * ended, 400 a missing name/phone/number, 201 this phone has already signed up.
	 */
	static Object joinActive(Req r) {
		Map<String, Object> a = Store.byId(r.store.actives, r.p("id"));
		if (a == null)
			throw new Fail("404");
		if (s(a.get("status")).equals("2"))
			throw new Fail("203");
		if (r.p("name").length() == 0 || r.p("phone").length() == 0 || Store.num(r.p("number")) <= 0)
			throw new Fail("400");
		for (Map<String, Object> sgn : r.store.signups)
			if (s(sgn.get("active_id")).equals(s(a.get("id"))) && s(sgn.get("phone")).equals(r.p("phone")))
				throw new Fail("201");
		Map<String, Object> u = r.user();
		Map<String, Object> sgn = map("id", r.store.newId(), "active_id", a.get("id"), "uid",
				u == null ? "" : s(u.get("uid")), "name", r.p("name"), "company", r.p("company"), "phone", r.p("phone"),
				"number", String.valueOf(Store.num(r.p("number"))), "date", Store.now());
		r.store.signups.add(sgn);
		return sgn.get("id");
	}
}

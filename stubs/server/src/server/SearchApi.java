/*
 * Stand-in for the app's API server, which can't be had here: the search endpoints (project
 * and fund search, projects grouped by type, and the projects/funds that match the caller's
 * subscriptions), with the filters the app sends.
 */
package server;

import static server.Store.map;
import static server.Store.s;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer.Endpoint;
import server.StubServer.Req;

public class SearchApi {

	/** Rows per type group in search_projecttype_list (the app shows each group in full). */
	static final int GROUP_ROWS = 3;

	public static void register(Map<String, Endpoint> m) {
		m.put("search_project_list", r -> search(r, r.store.projects, false));
		m.put("search_fund_list", r -> search(r, r.store.funds, true));
		m.put("search_projecttype_list", SearchApi::projectTypeList);
		m.put("search_takeproject_list", r -> takeList(r, r.store.projects, r.store.takeProject, false));
		m.put("search_takefund_list", r -> takeList(r, r.store.funds, r.store.takeFund, true));
	}

	/** True when the filter value means "any". */
	static boolean any(String f) {
		f = f.trim();
		return f.length() == 0 || f.equals("不限") || f.equals("请选择");
	}

	/** Comma lists: true when they share an entry (or the filter is "any", or the value has 不限). */
	static boolean matchList(String filter, String value) {
		if (any(filter))
			return true;
		String[] vs = value.split("[,，]");
		for (String v : vs)
			if (v.trim().equals("不限"))
				return true;
		for (String f : filter.split("[,，]")) {
			if (any(f))
				return true;
			for (String v : vs)
				if (f.trim().equals(v.trim()))
					return true;
		}
		return false;
	}

	/** Areas ("广东省 深圳市", comma lists): true when one names a place within or around the other. */
	static boolean matchArea(String filter, String value) {
		if (any(filter))
			return true;
		for (String v : value.split("[,，]")) {
			String vn = v.replaceAll("\\s", "");
			if (vn.equals("不限"))
				return true;
			for (String f : filter.split("[,，]")) {
				String fn = f.replaceAll("\\s", "");
				if (any(fn))
					return true;
				if (vn.length() > 0 && (vn.startsWith(fn) || fn.startsWith(vn)))
					return true;
			}
		}
		return false;
	}

	/** {low, high} of "a-b", "a-", "-b" or "a" (a single number = exactly a); NaN for an open end. */
	static double[] range(String t) {
		t = t.trim().replace("万", "");
		int dash = t.indexOf('-');
		if (dash < 0) {
			double v = Store.dbl(t);
			return new double[] { v, v };
		}
		return new double[] { Store.dbl(t.substring(0, dash)), Store.dbl(t.substring(dash + 1)) };
	}

	/** Money filter "low-high" against a project's money or a fund's singlemoney range "a-b". */
	static boolean matchMoney(String filter, String value) {
		if (any(filter) || filter.trim().equals("-"))
			return true;
		double[] f = range(filter), v = range(value);
		if (Double.isNaN(v[0]) && Double.isNaN(v[1]))
			return false;
		double fl = Double.isNaN(f[0]) ? Double.NEGATIVE_INFINITY : f[0];
		double fh = Double.isNaN(f[1]) ? Double.POSITIVE_INFINITY : f[1];
		double vl = Double.isNaN(v[0]) ? Double.NEGATIVE_INFINITY : v[0];
		double vh = Double.isNaN(v[1]) ? Double.POSITIVE_INFINITY : v[1];
		return vl <= fh && vh >= fl;
	}

	static boolean open(Map<String, Object> it) {
		return s(it.get("status")).equals("0") && s(it.get("audit_status")).equals("1");
	}

	/**
	 * item cursor, uid ("" = everybody's open items; else all of that user's items), status
	 * ("0" open / "1" ended; optional), category, type, industry, area, money ("low-high"; a
	 * project's money, or overlapping a fund's singlemoney range), search_project:
	 * {pageitem, item: [{id, category, date, photo,
	 * name, type, industry, area, status, audit_status, ...}]}, newest first.
	 */
	static Object search(Req r, List<Map<String, Object>> items, boolean fund) {
		String uid = r.p("uid");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> it : Store.newestItems(items)) {
			String status = r.p("status");
			if (uid.length() > 0 ? !uid.equals(s(it.get("uid")))
					: status.length() > 0 ? !s(it.get("audit_status")).equals("1") : !open(it))
				continue;
			if (status.length() > 0 && !status.equals(s(it.get("status"))))
				continue;
			if (!matchList(r.p("category"), s(it.get("category"))) || !matchList(r.p("type"), s(it.get("type")))
					|| !matchList(r.p("industry"), s(it.get("industry")))
					|| !matchArea(r.p("area"), s(it.get("area")))
					|| !matchMoney(r.p("money"), s(it.get(fund ? "singlemoney" : "money"))))
				continue;
			if (r.p("search_project").length() > 0 && !r.p("search_project").equals(s(it.get("search_project"))))
				continue;
			rows.add(r.store.row(it));
		}
		return Store.page(rows, r.p("item"), "id");
	}

	/**
	 * category, search_project: open projects grouped by type, [{type, data: [rows]}], groups in
	 * the order of their newest project, at most GROUP_ROWS rows each.
	 */
	static Object projectTypeList(Req r) {
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> it : Store.newestItems(r.store.projects)) {
			if (!open(it) || !matchList(r.p("category"), s(it.get("category"))))
				continue;
			if (r.p("search_project").length() > 0 && !r.p("search_project").equals(s(it.get("search_project"))))
				continue;
			String type = s(it.get("type"));
			if (!groups.containsKey(type))
				groups.put(type, new ArrayList<Object>());
			if (groups.get(type).size() < GROUP_ROWS)
				groups.get(type).add(r.store.row(it));
		}
		List<Object> out = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> g : groups.entrySet())
			out.add(map("type", g.getKey(), "data", g.getValue()));
		return out;
	}

	/** Does the item match one of the subscription rows {category, type, industry, area, area2, money}? */
	static boolean matchesTake(Map<String, Object> it, List<Map<String, Object>> subs, boolean fund) {
		for (Map<String, Object> sub : subs) {
			if (!s(sub.get("category")).equals(s(it.get("category"))))
				continue;
			String area = s(sub.get("area"));
			String area2 = s(sub.get("area2"));
			boolean areaOk = any(area) && any(area2) || (!any(area) && matchArea(area, s(it.get("area"))))
					|| (!any(area2) && matchArea(area2, s(it.get("area"))));
			if (matchList(s(sub.get("type")), s(it.get("type"))) && matchList(s(sub.get("industry")), s(it.get("industry")))
					&& areaOk && matchMoney(s(sub.get("money")), s(it.get(fund ? "singlemoney" : "money"))))
				return true;
		}
		return false;
	}

	/** item cursor: the open items (not the caller's own) that match the caller's subscriptions. */
	static Object takeList(Req r, List<Map<String, Object>> items, Map<String, List<Map<String, Object>>> takes,
			boolean fund) {
		Map<String, Object> u = r.need();
		List<Map<String, Object>> subs = takes.get(s(u.get("uid")));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (subs != null)
			for (Map<String, Object> it : Store.newestItems(items))
				if (open(it) && !s(it.get("uid")).equals(s(u.get("uid"))) && matchesTake(it, subs, fund))
					rows.add(r.store.row(it));
		return Store.page(rows, r.p("item"), "id");
	}
}

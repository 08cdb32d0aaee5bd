/*
 * Stand-in for the app's API server, which can't be had here: the publishing endpoints
 * (publish and edit projects and funds with their attachments, the caller's uploaded files,
 * self-recommending a project to a fund, ending/reopening an item).
 */
package server;

import static server.Store.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer.Endpoint;
import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.Upload;

@SuppressWarnings("unchecked")
public class PublishApi {

	public static void register(Map<String, Endpoint> m) {
		m.put("send_project", r -> save(r, false, false));
		m.put("update_project", r -> save(r, false, true));
		m.put("send_fund", r -> save(r, true, false));
		m.put("update_fund", r -> save(r, true, true));
		m.put("get_uploadfile_list", PublishApi::uploadFileList);
		m.put("add_recommend_project", PublishApi::addRecommend);
		m.put("update_project_status", PublishApi::updateStatus);
	}

	/** The file parts (any name, e.g. file1, file3) stored as the caller's attachments in the order of their numbers; their ids. */
	static List<String> saveFiles(Req r, String uid) {
		List<String> names = new ArrayList<String>(r.files.keySet());
		names.sort((a, b) -> Long.compare(Store.num(a.replaceAll("\\D", "")), Store.num(b.replaceAll("\\D", ""))));
		List<String> ids = new ArrayList<String>();
		for (String name : names) {
			Upload f = r.files.get(name);
			if (f.data.length > 0)
				ids.add(s(r.store.saveFile(uid, f.filename, f.data).get("id")));
		}
		return ids;
	}

	/** The ids in "fileid" ("5,12") that are the caller's attachments. */
	static List<String> keptFiles(Req r, String uid) {
		List<String> ids = new ArrayList<String>();
		for (String id : r.p("fileid").split("[,，]")) {
			Map<String, Object> a = r.store.attachments.get(id.trim());
			if (a != null && s(a.get("uid")).equals(uid) && !ids.contains(id.trim()))
				ids.add(id.trim());
		}
		return ids;
	}

	/**
	 * Publish (or, with id, edit) a project or fund from the multipart form: every field of
	 * Store.PROJECT_KEYS / FUND_KEYS, fileid (attachments kept), file parts (new attachments).
	 * Projects are published by users of type 1 and 2, funds by type 3 (403 otherwise);
	 * 400 without a title or a category 1..4; on edit 404 no such item, 403 not the owner.
	 * Result: the item id.
	 */
	static Object save(Req r, boolean fund, boolean update) {
		Map<String, Object> u = r.need();
		String uid = s(u.get("uid"));
		String type = s(u.get("type"));
		if (fund ? !type.equals("3") : !(type.equals("1") || type.equals("2")))
			throw new Fail("403");
		List<Map<String, Object>> items = fund ? r.store.funds : r.store.projects;
		Map<String, Object> it;
		if (update) {
			it = Store.byId(items, r.p("id"));
			if (it == null)
				throw new Fail("404");
			if (!s(it.get("uid")).equals(uid))
				throw new Fail("403");
		} else {
			it = new java.util.LinkedHashMap<String, Object>();
		}
		if (r.p("title").length() == 0 || !r.p("category").matches("[1-4]"))
			throw new Fail("400");
		// "请选择" is a picker's placeholder sent for a field left unset (e.g. the hidden industry of an asset fund).
		for (String k : fund ? Store.FUND_KEYS : Store.PROJECT_KEYS)
			if (!update || r.has(k))
				it.put(k, r.p(k).equals("请选择") ? "" : r.p(k));
		if (!s(it.get("search_project")).equals("0"))
			it.put("search_project", "1");
		List<String> files = keptFiles(r, uid);
		files.addAll(saveFiles(r, uid));
		it.put("files", files);
		if (!update) {
			it.put("id", r.store.newId());
			it.put("uid", uid);
			it.put("status", "0");
			it.put("audit_status", "1");
			it.put("add_date", Store.now());
			items.add(it);
		}
		return s(it.get("id"));
	}

	/** item cursor: the caller's uploaded attachments {id, filename, name, path, date}, newest first. */
	static Object uploadFileList(Req r) {
		Map<String, Object> u = r.need();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(r.store.attachments.values());
		for (Map<String, Object> a : Store.newestFirst(all, "id"))
			if (s(a.get("uid")).equals(s(u.get("uid"))))
				rows.add(Store.map("id", a.get("id"), "filename", a.get("name"), "name", a.get("name"), "path",
						a.get("path"), "date", a.get("date")));
		return Store.page(rows, r.p("item"), "id");
	}

	/**
	 * fid (fund), content, fileid and file parts: the caller recommends a project to a fund.
	 * 404 no such fund, 403 the caller's own fund, 400 no content or no file, 201 already done.
	 */
	static Object addRecommend(Req r) {
		Map<String, Object> u = r.need();
		String uid = s(u.get("uid"));
		Map<String, Object> f = Store.byId(r.store.funds, r.p("fid"));
		if (f == null)
			throw new Fail("404");
		if (s(f.get("uid")).equals(uid))
			throw new Fail("403");
		for (Map<String, Object> rec : r.store.recommends)
			if (s(rec.get("uid")).equals(uid) && s(rec.get("fid")).equals(r.p("fid")))
				throw new Fail("201");
		List<String> files = keptFiles(r, uid);
		files.addAll(saveFiles(r, uid));
		if (r.p("content").length() == 0 || files.isEmpty())
			throw new Fail("400");
		String id = r.store.newId();
		r.store.recommends.add(Store.map("id", id, "uid", uid, "fid", r.p("fid"), "content", r.p("content"), "files",
				files, "date", Store.now()));
		return id;
	}

	/** id, type ("1" project / "2" fund), status ("0" open / "1" ended): by the owner only (403). */
	static Object updateStatus(Req r) {
		Map<String, Object> u = r.need();
		Map<String, Object> it = r.store.item(r.p("type"), r.p("id"));
		if (it == null || !r.p("type").matches("[12]"))
			throw new Fail("404");
		if (!s(it.get("uid")).equals(s(u.get("uid"))))
			throw new Fail("403");
		if (!r.p("status").matches("[01]"))
			throw new Fail("400");
		it.put("status", r.p("status"));
		return r.p("status");
	}
}

/*
 * Stand-in for the app's API server, which can't be had here: the account endpoints
 * (register, login, third-party login, profile, avatar, identity check, passwords, phone,
 * account log, notices, areas and countries).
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
import server.StubServer.Upload;

@SuppressWarnings("unchecked")
public class AccountApi {

	/** Profile fields that update_person_info copies as sent. */
	private static final String[] PROFILE = { "name", "nickname", "sex", "company", "department", "position",
			"email", "qq", "weixin", "weibo", "identity", "user_address", "trade_status", "desc", "website" };

	public static void register(Map<String, Endpoint> m) {
		m.put("enrol_checkUser", AccountApi::enrolCheckUser);
		m.put("user_register", AccountApi::userRegister);
		m.put("login_user", AccountApi::loginUser);
		m.put("third_request_token", AccountApi::thirdRequestToken);
		m.put("user_logout", r -> {
			r.store.sessions.remove(r.p("token"));
			return "";
		});
		m.put("get_userinfo", AccountApi::getUserinfo);
		m.put("user_infor", AccountApi::getUserinfo);
		m.put("update_person_info", AccountApi::updatePersonInfo);
		m.put("upload_avatar", AccountApi::uploadAvatar);
		m.put("upload_person_photos", AccountApi::uploadAvatar);
		m.put("user_identify", AccountApi::userIdentify);
		m.put("request_resetPwd", AccountApi::requestResetPwd);
		m.put("lose_password", AccountApi::requestResetPwd);
		m.put("reset_password", AccountApi::resetPassword);
		m.put("check_validatecode", AccountApi::checkValidatecode);
		m.put("change_phone_number", AccountApi::changePhone);
		m.put("get_user_account_log", AccountApi::accountLog);
		m.put("get_notice_list", AccountApi::noticeList);
		m.put("province_info", r -> idNames(r.store.provinces));
		m.put("city_info", AccountApi::cityInfo);
		m.put("area_info", AccountApi::areaInfo);
		m.put("get_abroad_countrys", r -> idNames(r.store.countries));
		// Payments go through a payment gateway that is not here: the stand-in takes no payment.
		m.put("pay_money", r -> {
			throw new Fail("501");
		});
		m.put("comfirm_pay", r -> {
			throw new Fail("501");
		});
	}

	static boolean isPhone(String p) {
		return p.matches("1\\d{10}");
	}

	/** username = phone: sends a register code. 400 bad number, 201 already registered. */
	static Object enrolCheckUser(Req r) {
		String phone = r.any("username", "phone");
		if (!isPhone(phone))
			throw new Fail("400");
		if (r.store.userByPhone(phone) != null)
			throw new Fail("201");
		r.store.newCode(phone);
		return "";
	}

	/** type, username, codeidentity, password. 201 already registered, 300 wrong or dead code. */
	static Object userRegister(Req r) {
		String phone = r.any("username", "phone");
		if (!isPhone(phone))
			throw new Fail("400");
		if (r.store.userByPhone(phone) != null)
			throw new Fail("201");
		if (r.store.checkCode(phone, r.any("codeidentity", "validatecode", "code")) != null)
			throw new Fail("300");
		String type = r.p("type");
		if (!type.matches("[0-3]?"))
			throw new Fail("400");
		if (r.p("password").length() == 0)
			throw new Fail("400");
		r.store.useCode(phone);
		Map<String, Object> u = r.store.newUser(phone, r.p("password"), type);
		return s(u.get("uid"));
	}

	/** username, password: the user object with a new token. -300 no such user, -200 wrong password. */
	static Object loginUser(Req r) {
		Map<String, Object> u = r.store.userByPhone(r.any("username", "phone"));
		if (u == null)
			throw new Fail("-300");
		if (!s(u.get("password")).equals(r.p("password")))
			throw new Fail("-200");
		return loginResult(r.store, u);
	}

	/**
	 * The app URL-decodes login results before parsing them, so a '%' or '+' inside the user's
	 * data is sent percent-encoded.
	 */
	static Object loginResult(Store st, Map<String, Object> u) {
		Map<String, Object> o = st.userObject(u, st.login(u));
		for (Map.Entry<String, Object> e : o.entrySet())
			e.setValue(s(e.getValue()).replace("%", "%25").replace("+", "%2B"));
		return o;
	}

	/** uid (platform user id), type (1 WeChat, 2 QQ, 3 Sina), nickname, photo: registers on first use. */
	static Object thirdRequestToken(Req r) {
		String tuid = r.p("uid"), ttype = r.p("type");
		if (tuid.length() == 0)
			throw new Fail("400");
		Map<String, Object> u = null;
		for (Map<String, Object> x : r.store.users)
			if (s(x.get("third_uid")).equals(tuid) && s(x.get("third_type")).equals(ttype))
				u = x;
		if (u == null) {
			u = r.store.newUser("", "", "0");
			u.put("third_uid", tuid);
			u.put("third_type", ttype);
		}
		if (r.p("nickname").length() > 0)
			u.put("nickname", r.p("nickname"));
		if (r.p("photo").length() > 0)
			u.put("photo", r.p("photo"));
		return loginResult(r.store, u);
	}

	/** uid (default the caller): the user object; token is the caller's own when it is the same user. */
	static Object getUserinfo(Req r) {
		Map<String, Object> caller = r.user();
		String uid = r.p("uid");
		Map<String, Object> u = uid.length() > 0 ? r.store.user(uid) : caller;
		if (u == null)
			throw new Fail(uid.length() > 0 ? "-300" : "401");
		return r.store.userObject(u, u == caller ? r.p("token") : "");
	}

	/** The caller's profile from the form; type only while it is "0" or not yet verified. */
	static Object updatePersonInfo(Req r) {
		Map<String, Object> u = r.need();
		String type = r.p("type");
		if (type.matches("[1-3]") && !s(u.get("rz_status")).equals("1"))
			u.put("type", type);
		for (String k : PROFILE)
			if (r.has(k))
				u.put(k, r.p(k));
		String areaId = r.p("area_id");
		if (areaId.length() > 0) {
			String[] names = r.store.areaNames(areaId);
			if (names == null)
				names = new String[] { "", "", "" };
			u.put("area_id", areaId);
			u.put("province", names[0]);
			u.put("city", names[1]);
			u.put("area", names[2]);
		}
		// The phone is the login name: it changes only through change_phone_number with a code.
		return r.store.userObject(u, r.p("token"));
	}

	/** multipart "file" (+ token): the caller's new photo. */
	static Object uploadAvatar(Req r) {
		Map<String, Object> u = r.need();
		Upload f = r.files.isEmpty() ? null : r.files.containsKey("file") ? r.files.get("file") : r.files.values().iterator().next();
		if (f == null || f.data.length == 0)
			throw new Fail("400");
		Map<String, Object> a = r.store.saveFile(s(u.get("uid")), f.filename, f.data);
		u.put("photo", a.get("path"));
		return a.get("path");
	}

	/** multipart file1..file4, type, category: the caller's identity papers, then review pending (rz_status "2"). */
	static Object userIdentify(Req r) {
		Map<String, Object> u = r.need();
		String type = r.p("type");
		if (!type.matches("[1-3]"))
			throw new Fail("400");
		if (s(u.get("rz_status")).equals("1") && !type.equals(s(u.get("type"))))
			throw new Fail("201");
		int needed = type.equals("2") ? 3 : 4;
		int got = 0;
		for (int i = 1; i <= 4; i++)
			if (r.files.containsKey("file" + i) && r.files.get("file" + i).data.length > 0)
				got++;
		if (got < needed || (type.equals("3") && !r.p("category").matches("[1-9]|1[0-2]")))
			throw new Fail("400");
		for (int i = 1; i <= 4; i++) {
			Upload f = r.files.get("file" + i);
			if (f != null && f.data.length > 0)
				u.put("file" + i, r.store.saveFile(s(u.get("uid")), f.filename, f.data).get("path"));
		}
		u.put("type", type);
		u.put("category", type.equals("3") ? r.p("category") : "0");
		if (!s(u.get("rz_status")).equals("1"))
			u.put("rz_status", "2");
		return "";
	}

	/**
	 * type "3": send a reset code to username (204 not registered). type "2": reset with
	 * validatecode + newpassword (302 no live code, 303 wrong code). type "1": change with
	 * oldpassword + newpassword for the caller (or userid): -200 wrong old password.
	 */
	static Object requestResetPwd(Req r) {
		String type = r.p("type");
		if (type.equals("1"))
			return resetPassword(r);
		String phone = r.any("username", "phone");
		Map<String, Object> u = r.store.userByPhone(phone);
		if (u == null)
			throw new Fail("204");
		if (type.equals("3")) {
			r.store.newCode(phone);
			return "";
		}
		if (!type.equals("2"))
			throw new Fail("400");
		String bad = r.store.checkCode(phone, r.p("validatecode"));
		if (bad != null)
			throw new Fail(bad);
		if (r.p("newpassword").length() == 0)
			throw new Fail("400");
		r.store.useCode(phone);
		u.put("password", r.p("newpassword"));
		return "";
	}

	/** oldpassword, newpassword for the caller (or userid). -200 wrong old password. */
	static Object resetPassword(Req r) {
		Map<String, Object> u = r.user();
		if (u == null && r.p("userid").length() > 0)
			u = r.store.user(r.p("userid"));
		if (u == null)
			throw new Fail("401");
		if (!s(u.get("password")).equals(r.p("oldpassword")))
			throw new Fail("-200");
		if (r.p("newpassword").length() == 0)
			throw new Fail("400");
		u.put("password", r.p("newpassword"));
		return "";
	}

	/** username/phone + validatecode: 302 no live code, 303 wrong. Does not use the code up. */
	static Object checkValidatecode(Req r) {
		String bad = r.store.checkCode(r.any("username", "phone"), r.any("validatecode", "codeidentity", "code"));
		if (bad != null)
			throw new Fail(bad);
		return "";
	}

	/**
	 * New phone (phone/username/newphone) + validatecode (sent to the new phone by enrol_checkUser)
	 * for the caller: 400 bad number, 201 taken, 302/303 code. Result: the new phone.
	 */
	static Object changePhone(Req r) {
		Map<String, Object> u = r.need();
		String phone = r.any("phone", "newphone", "username", "new_phone");
		if (!isPhone(phone))
			throw new Fail("400");
		Map<String, Object> other = r.store.userByPhone(phone);
		if (other != null && other != u)
			throw new Fail("201");
		String bad = r.store.checkCode(phone, r.any("validatecode", "codeidentity", "code"));
		if (bad != null)
			throw new Fail(bad);
		r.store.useCode(phone);
		u.put("phone", phone);
		return phone;
	}

	/** item cursor: the caller's account log, newest first: {id, money, change, time, desc}. */
	static Object accountLog(Req r) {
		Map<String, Object> u = r.need();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : Store.newestFirst(r.store.accountLog, "id"))
			if (s(e.get("uid")).equals(s(u.get("uid"))))
				rows.add(map("id", e.get("id"), "money", e.get("money"), "change", e.get("change"), "time",
						e.get("time"), "desc", e.get("desc")));
		return Store.page(rows, r.p("item"), "id");
	}

	/** type ("1" news, "2" notices, "" all), item cursor: {id, type, title, content, time, url}. */
	static Object noticeList(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : Store.newestFirst(r.store.notices, "id"))
			if (r.p("type").length() == 0 || r.p("type").equals(n.get("type"))) {
				Map<String, Object> row = map("id", n.get("id"), "type", n.get("type"), "title", n.get("title"),
						"content", n.get("content"), "time", n.get("time"));
				row.put("url", StubServer.BASE + "/page/notice_" + n.get("id") + ".html");
				rows.add(row);
			}
		return Store.page(rows, r.p("item"), "id");
	}

	static List<Object> idNames(List<Map<String, Object>> l) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> x : l)
			out.add(map("id", x.get("id"), "name", x.get("name")));
		return out;
	}

	static Object cityInfo(Req r) {
		Map<String, Object> p = Store.byId(r.store.provinces, r.any("provinceid", "id"));
		if (p == null)
			throw new Fail("404");
		return idNames((List<Map<String, Object>>) p.get("cities"));
	}

	static Object areaInfo(Req r) {
		String cid = r.any("cityid", "id");
		for (Map<String, Object> p : r.store.provinces)
			for (Map<String, Object> c : (List<Map<String, Object>>) p.get("cities"))
				if (s(c.get("id")).equals(cid))
					return idNames((List<Map<String, Object>>) c.get("areas"));
		throw new Fail("404");
	}
}

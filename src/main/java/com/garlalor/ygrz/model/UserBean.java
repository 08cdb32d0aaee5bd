/*
 * Holds one user's profile as plain strings: init copies each value out of a server JSON object,
 * toJSON writes the same values back under the same keys, and the getters expose them to the
 * screens and network helpers. Only token, type, name, nickname, company, phone and file1 to file4
 * have setters; every other field changes only through init.
 */
package com.garlalor.ygrz.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, as the server returns it (login_user, third_request_token, get_userinfo).
 * Every value is a string; a key the server leaves out reads as "". toJSON gives back an object
 * with the same keys, which init reads again (AppCfg keeps the session that way).
 */
public class UserBean {
	/**
	 * Each field starts as "", so a bean never passed to init returns "" from every getter rather
	 * than null.
	 */
	private String uid = "";
	private String token = "";
	private String type = "";
	private String name = "";
	private String nickname = "";
	private String sex = "";
	private String province = "";
	private String city = "";
	private String area = "";
	private String area_id = "";
	private String company = "";
	private String department = "";
	private String position = "";
	private String phone = "";
	private String email = "";
	private String qq = "";
	private String weixin = "";
	private String weibo = "";
	private String photo = "";
	private String identity = "";
	private String user_address = "";
	private String trade_status = "";
	private String rz_status = "";
	private String category = "";
	/**
	 * The four file fields have setters, so each can be replaced one at a time without a fresh
	 * init.
	 */
	private String file1 = "";
	private String file2 = "";
	private String file3 = "";
	private String file4 = "";

	/**
	 * Fills every field from the object; absent keys become "".
	 */
	public void init(JSONObject jo) throws JSONException {
		// optString turns a non-string value into its text, so a numeric uid of 42 is stored as
		// "42".
		uid = jo.optString("uid", "");
		token = jo.optString("token", "");
		type = jo.optString("type", "");
		name = jo.optString("name", "");
		nickname = jo.optString("nickname", "");
		sex = jo.optString("sex", "");
		province = jo.optString("province", "");
		city = jo.optString("city", "");
		area = jo.optString("area", "");
		area_id = jo.optString("area_id", "");
		company = jo.optString("company", "");
		department = jo.optString("department", "");
		position = jo.optString("position", "");
		phone = jo.optString("phone", "");
		email = jo.optString("email", "");
		qq = jo.optString("qq", "");
		weixin = jo.optString("weixin", "");
		weibo = jo.optString("weibo", "");
		photo = jo.optString("photo", "");
		identity = jo.optString("identity", "");
		user_address = jo.optString("user_address", "");
		trade_status = jo.optString("trade_status", "");
		rz_status = jo.optString("rz_status", "");
		category = jo.optString("category", "");
		file1 = jo.optString("file1", "");
		file2 = jo.optString("file2", "");
		file3 = jo.optString("file3", "");
		file4 = jo.optString("file4", "");
	}

	/**
	 * Returns the fields under the keys init reads.
	 */
	public JSONObject toJSON() throws JSONException {
		// A field holding null, stored through a setter, drops its key here, because
		// JSONObject.put removes the key for a null value; init on the result then reads that
		// field back as "". For example, setPhone(null) followed by toJSON and init leaves phone
		// as "".
		JSONObject jo = new JSONObject();
		jo.put("uid", uid);
		jo.put("token", token);
		jo.put("type", type);
		jo.put("name", name);
		jo.put("nickname", nickname);
		jo.put("sex", sex);
		jo.put("province", province);
		jo.put("city", city);
		jo.put("area", area);
		jo.put("area_id", area_id);
		jo.put("company", company);
		jo.put("department", department);
		jo.put("position", position);
		jo.put("phone", phone);
		jo.put("email", email);
		jo.put("qq", qq);
		jo.put("weixin", weixin);
		jo.put("weibo", weibo);
		jo.put("photo", photo);
		jo.put("identity", identity);
		jo.put("user_address", user_address);
		jo.put("trade_status", trade_status);
		jo.put("rz_status", rz_status);
		jo.put("category", category);
		jo.put("file1", file1);
		jo.put("file2", file2);
		jo.put("file3", file3);
		jo.put("file4", file4);
		return jo;
	}

	/**
	 * There is no setter, so the uid changes only when init runs again.
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * NetFactory and UploadUtil read this to add a "token" form field when the caller gave none.
	 * UploadUtil calls equals on the returned value without a null check, so keep it non-null.
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Storing "" here makes both network helpers send no token unless the caller supplies one.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * This reads and writes the field stored under the JSON key "nickname", despite the capital N
	 * in the method names.
	 */
	public String getNickName() {
		return nickname;
	}

	public void setNickName(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getArea_id() {
		return area_id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public String getPosition() {
		return position;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public String getQq() {
		return qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getWeibo() {
		return weibo;
	}

	public String getPhoto() {
		return photo;
	}

	public String getIdentity() {
		return identity;
	}

	public String getUser_address() {
		return user_address;
	}

	public String getTrade_status() {
		return trade_status;
	}

	public String getRz_status() {
		return rz_status;
	}

	public String getCategory() {
		return category;
	}

	public String getFile1() {
		return file1;
	}

	public void setFile1(String file1) {
		this.file1 = file1;
	}

	public String getFile2() {
		return file2;
	}

	public void setFile2(String file2) {
		this.file2 = file2;
	}

	public String getFile3() {
		return file3;
	}

	public void setFile3(String file3) {
		this.file3 = file3;
	}

	public String getFile4() {
		return file4;
	}

	public void setFile4(String file4) {
		this.file4 = file4;
	}
}

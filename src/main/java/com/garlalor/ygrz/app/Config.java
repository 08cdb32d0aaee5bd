/*
 * Loads a bundled properties resource into static fields at startup, switches the process and
 * resource locale, builds the server endpoint URLs and prepares on-disk cache locations. A single
 * call to init fills everything. Until it runs, every String field here is null. Each endpoint is
 * the trimmed URL_API_SERVER value followed by a trimmed relative path from the file. The one
 * exception is GET_APP_VERSION, which is built on URL_API_SERVER2. A key missing from the file
 * makes its getProperty return null, so the following trim throws a NullPointerException out of
 * init.
 */
package com.garlalor.ygrz.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Global mutable configuration: all members are static, so any caller anywhere sees the values set
 * by the last init call.
 */
public class Config {

	public static int LOG_LEVEL;
	/**
	 * Raw "language" value; setLocale only recognises the exact form language_COUNTRY of
	 * traditional Chinese, and treats every other value as simplified Chinese.
	 */
	public static String LANGUAGE;
	public static String APP;
	public static String API_VERSION;
	/**
	 * Holds the properties value only briefly; init then overwrites it with the installed
	 * package's versionName, or with "1.0.0" if that lookup throws.
	 */
	public static String APP_VERSION;
	public static String TERMINAL_TYPE;
	public static String URL_API_SERVER;
	/**
	 * Second base address, used solely to build GET_APP_VERSION.
	 */
	public static String URL_API_SERVER2;
	

	/**
	 * Left null when the package lookup in init fails, because the catch branch sets only
	 * APP_VERSION.
	 */
	public static String PACKAGE_NAME;
	public static String PATH_CACHE_IMAGES;
	public static String PATH_TEMP;
	/**
	 * Built by appending "/imageTemp/" to PATH_TEMP, which already ends in a slash, so the result
	 * contains a double slash, e.g. cache dir C gives C/system/temp//imageTemp/.
	 */
	public static String PATH_IMAGE_TEMP_PATH;
	/**
	 * Has no trailing slash; each derived path below supplies its own leading "/".
	 */
	public static String PATH_SYSTEM_CACHE;
	public static String PATH_USER_SAVE_IMAGE;
	public static String PATH_CACHE_AD;
	public static String PATH_FEEDBACK;
	public static String BMAP_KEY;
	public static String PATH_CACHE_CURRENT_USER;
	

	/**
	 * Kept after init, so any key in the file can still be read later, including ones not copied
	 * into fields.
	 */
	public static Properties props;

	public static String URL_ENROL_CHECKUSER;
	public static String URL_CHECK_VALIDATE_CODE;
	public static String URL_USER_REGISTER;
	public static String URL_LOSE_PASSWORD;
	public static String URL_LOGIN_USER;
	public static String URL_UPLOAD_PERSON_PHOTOS;
	public static String URL_USER_LOGOUT;
	public static String URL_RESET_PASSWORD;
	public static String URL_UPLOAD_AVATAR;
	public static String URL_USER_INFOR;
	public static String URL_GET_ADS;
	public static String URL_SEND_FEEDBACK;
	public static String URL_CHANGE_PHONE;
	public static String URL_UPDATE_PERSON_INFO;
	public static String URL_PROVINCE_INFO;
	public static String URL_CITY_INFO;
	public static String URL_AREA_INFO;
	public static String URL_GET_APP_HOME;
	public static String URL_SEARCH_PROJECT_LIST;
	public static String URL_GET_FUND_DETAIL;
	public static String URL_GET_PROJECT_DETAIL;
	public static String URL_GET_CLUB_LIST;
	public static String URL_SEARCH_FUND_LIST;
	public static String URL_GET_CLUB_DETAIL;
	public static String URL_GET_ACTIVE_LIST;
	public static String URL_GET_ACTIVE_DETAIL;
	public static String URL_GET_ARTICLE_LIST;
	public static String URL_ADD_COLLECT;
	public static String URL_GET_UPLOADFILE_LIST;
	public static String URL_ADD_RECOMMEND_PROJECT;
	public static String URL_SEND_FUND;
	public static String URL_GET_COLLECTPROJECT_LIST;
	public static String URL_GET_RECOMMENDPROJECT_LIST;
	public static String URL_REQUEST_RESETPWD;
	public static String URL_GET_USERINFO;
	public static String URL_GET_NOTICE_LIST;
	public static String URL_SEARCH_TAKEPROJECT_LIST;
	public static String URL_SEARCH_PROJECTTYPE_LIST;
	public static String URL_GET_RECEIVE_RECOMMENDPROJECT_LIST;
	public static String URL_GET_COLLECTFUND_LIST;
	public static String URL_SEARCH_TAKEFUND_LIST;
	public static String URL_GET_ABROAD_COUNTTYS;
	public static String URL_TAKE_PROJECT;
	public static String URL_SEND_PROJECT;
	public static String URL_USER_IDENTIFY;
	public static String URL_GET_VIEW_FUND_LIST;
	public static String URL_VIEW_FUND_CONTACT;
	public static String URL_GET_TAKE_PROJECT;
	public static String URL_TAKE_FUND;
	public static String URL_GET_TAKE_FUND;
	public static String URL_DELETE_COLLECT;
	public static String URL_PAY_MONEY;
	public static String URL_COMFIRM_PAY;
	public static String URL_JOIN_ACTIVE;
	public static String URL_MY_VIEW_FUND_LIST;
	public static String URL_MY_VIEW_PROJECT_LIST;
	public static String URL_THIRD_REQUEST_TOKEN;
	public static String URL_GET_USER_ACCOUNT_LOG;
	public static String URL_UPDATE_PROJECT_STATUS;
	public static String URL_UPDATE_FUND;
	public static String URL_UPDATE_PROJECT;
	public static String GET_APP_VERSION;
	
	
	/**
	 * Must run before any other field is read, and needs a Context whose resources include a raw
	 * resource named "config". The order inside matters: LANGUAGE before setLocale, and both base
	 * URLs before the endpoints. The cache directory must also exist before its subdirectories. An
	 * IOException from loading the file or creating user.dat propagates to the caller.
	 */
	public static void init(Context context) throws IOException {
		// getIdentifier returns 0 when no such resource exists, and openRawResource then throws
		// Resources.NotFoundException instead of returning a stream.
		int id = context.getResources().getIdentifier("config", "raw", context.getPackageName());
		InputStream inputStream = context.getResources().openRawResource(id);
		props = new Properties();
		try {
			props.load(inputStream);
		} finally {
			// Runs even if load throws, so the stream is closed on both success and failure.
			inputStream.close();
		}
		
		// log_level is read but its value is not applied
		props.getProperty("log_level").trim().toLowerCase();
		LANGUAGE = props.getProperty("language").trim();
		// Reads LANGUAGE, so it must stay after the assignment above.
		setLocale(context);
		
		APP = props.getProperty("app").trim();
		API_VERSION = props.getProperty("api_version").trim();
		APP_VERSION = props.getProperty("app_version").trim();
		TERMINAL_TYPE = props.getProperty("terminal_type").trim();
		// Trimming keeps stray spaces or tabs from the file out of every URL built below. No
		// separator is added, so a base B and a path p join as Bp; the slash convention must be
		// kept in the file itself.
		URL_API_SERVER = props.getProperty("url_api_server").trim();
		URL_API_SERVER2 = props.getProperty("url_api_server2").trim();
		
		try {
			// Flags of 0 request only the basic package fields; versionName and packageName come
			// from the running app's own manifest.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			APP_VERSION = pi.versionName;	
			PACKAGE_NAME = pi.packageName;
		}
		catch (Exception e) {
			APP_VERSION = "1.0.0";
		}
		
		
		// Plain concatenation at init time: changing URL_API_SERVER later does not update any of
		// these endpoint strings.
		URL_ENROL_CHECKUSER = URL_API_SERVER + props.getProperty("url_enrol_checkUser").trim();
		URL_USER_REGISTER = URL_API_SERVER + props.getProperty("url_user_register").trim();
		URL_LOSE_PASSWORD = URL_API_SERVER + props.getProperty("url_lose_password").trim();
		URL_LOGIN_USER = URL_API_SERVER + props.getProperty("url_login_user").trim();
		URL_UPLOAD_PERSON_PHOTOS = URL_API_SERVER + props.getProperty("url_upload_person_photos").trim();
		URL_USER_LOGOUT = URL_API_SERVER + props.getProperty("url_user_logout").trim();
		URL_RESET_PASSWORD = URL_API_SERVER + props.getProperty("url_reset_password").trim();
		URL_UPLOAD_AVATAR = URL_API_SERVER + props.getProperty("url_upload_avatar").trim();
		URL_USER_INFOR = URL_API_SERVER + props.getProperty("url_user_infor").trim();
		// The property key is "url_get_ad", singular, unlike the field name.
		URL_GET_ADS = URL_API_SERVER + props.getProperty("url_get_ad").trim();
		URL_CHECK_VALIDATE_CODE = URL_API_SERVER + props.getProperty("url_check_validatecode").trim();
		URL_SEND_FEEDBACK = URL_API_SERVER + props.getProperty("url_send_feedback").trim();
		URL_CHANGE_PHONE = URL_API_SERVER + props.getProperty("url_change_phone_number").trim();
		URL_UPDATE_PERSON_INFO = URL_API_SERVER + props.getProperty("url_update_person_info").trim();
		URL_PROVINCE_INFO = URL_API_SERVER + props.getProperty("url_province_info").trim();
		URL_CITY_INFO = URL_API_SERVER + props.getProperty("url_city_info").trim();
		URL_AREA_INFO = URL_API_SERVER + props.getProperty("url_area_info").trim();
		URL_GET_APP_HOME = URL_API_SERVER + props.getProperty("url_get_app_home").trim();
		URL_SEARCH_PROJECT_LIST = URL_API_SERVER + props.getProperty("url_search_project_list").trim();
		URL_SEARCH_FUND_LIST = URL_API_SERVER + props.getProperty("url_search_fund_list").trim();
		URL_GET_FUND_DETAIL = URL_API_SERVER + props.getProperty("url_get_fund_detail").trim();
		URL_GET_PROJECT_DETAIL = URL_API_SERVER + props.getProperty("url_get_project_detail").trim();
		URL_GET_CLUB_LIST = URL_API_SERVER + props.getProperty("url_get_club_list").trim();
		URL_GET_CLUB_DETAIL = URL_API_SERVER + props.getProperty("url_get_club_detail").trim();
		URL_GET_ACTIVE_LIST = URL_API_SERVER + props.getProperty("url_get_active_list").trim();
		URL_GET_ACTIVE_DETAIL = URL_API_SERVER + props.getProperty("url_get_active_detail").trim();
		URL_GET_ARTICLE_LIST = URL_API_SERVER + props.getProperty("url_get_article_list").trim();
		URL_ADD_COLLECT = URL_API_SERVER + props.getProperty("url_add_collect").trim();
		URL_GET_UPLOADFILE_LIST = URL_API_SERVER + props.getProperty("url_get_uploadfile_list").trim();
		URL_ADD_RECOMMEND_PROJECT = URL_API_SERVER + props.getProperty("url_add_recommend_project").trim();
		URL_SEND_FUND = URL_API_SERVER + props.getProperty("url_send_fund").trim();
		URL_GET_COLLECTPROJECT_LIST = URL_API_SERVER + props.getProperty("url_get_collectproject_list").trim();
		URL_GET_RECOMMENDPROJECT_LIST = URL_API_SERVER + props.getProperty("url_get_recommendproject_list").trim();
		URL_REQUEST_RESETPWD = URL_API_SERVER + props.getProperty("url_request_resetPwd").trim();
		URL_GET_USERINFO = URL_API_SERVER + props.getProperty("url_get_userinfo").trim();
		URL_GET_NOTICE_LIST = URL_API_SERVER + props.getProperty("url_get_notice_list").trim();
		URL_SEARCH_TAKEPROJECT_LIST = URL_API_SERVER + props.getProperty("url_search_takeproject_list").trim();
		URL_SEARCH_PROJECTTYPE_LIST = URL_API_SERVER + props.getProperty("url_search_projecttype_list").trim();
		URL_GET_RECEIVE_RECOMMENDPROJECT_LIST = URL_API_SERVER + props.getProperty("url_get_receive_recommendproject_list").trim();
		URL_GET_COLLECTFUND_LIST = URL_API_SERVER + props.getProperty("url_get_collectfund_list").trim();
		URL_SEARCH_TAKEFUND_LIST = URL_API_SERVER + props.getProperty("url_search_takefund_list").trim();
		// Reads the key "url_get_abroad_countrys"; the key in the file must match that spelling
		// exactly.
		URL_GET_ABROAD_COUNTTYS = URL_API_SERVER + props.getProperty("url_get_abroad_countrys").trim();
		URL_TAKE_PROJECT = URL_API_SERVER + props.getProperty("url_take_project").trim();
		URL_SEND_PROJECT = URL_API_SERVER + props.getProperty("url_send_project").trim();
		URL_USER_IDENTIFY = URL_API_SERVER + props.getProperty("url_user_identify").trim();
		URL_GET_VIEW_FUND_LIST = URL_API_SERVER + props.getProperty("url_get_view_fund_list").trim();
		URL_VIEW_FUND_CONTACT = URL_API_SERVER + props.getProperty("url_view_fund_contact").trim();
		URL_GET_TAKE_PROJECT = URL_API_SERVER + props.getProperty("url_get_take_project").trim();
		URL_TAKE_FUND = URL_API_SERVER + props.getProperty("url_take_fund").trim();
		URL_GET_TAKE_FUND = URL_API_SERVER + props.getProperty("url_get_take_fund").trim();
		URL_DELETE_COLLECT = URL_API_SERVER + props.getProperty("url_delete_collect").trim();
		URL_PAY_MONEY = URL_API_SERVER + props.getProperty("url_pay_money").trim();
		URL_COMFIRM_PAY = URL_API_SERVER + props.getProperty("url_comfirm_pay").trim();
		URL_JOIN_ACTIVE = URL_API_SERVER + props.getProperty("url_join_active").trim();
		URL_MY_VIEW_FUND_LIST = URL_API_SERVER + props.getProperty("url_my_view_fund_list").trim();
		URL_MY_VIEW_PROJECT_LIST = URL_API_SERVER + props.getProperty("url_my_view_project_list").trim();
		URL_THIRD_REQUEST_TOKEN = URL_API_SERVER + props.getProperty("url_third_request_token").trim();
		URL_GET_USER_ACCOUNT_LOG = URL_API_SERVER + props.getProperty("url_get_user_account_log").trim();
		URL_UPDATE_PROJECT_STATUS = URL_API_SERVER + props.getProperty("url_update_project_status").trim();
		URL_UPDATE_FUND = URL_API_SERVER + props.getProperty("url_update_fund").trim();
		URL_UPDATE_PROJECT = URL_API_SERVER + props.getProperty("url_update_project").trim();
		// The only endpoint built on URL_API_SERVER2 rather than URL_API_SERVER.
		GET_APP_VERSION = URL_API_SERVER2 + props.getProperty("get_app_version").trim();
		
		BMAP_KEY = props.getProperty("bmap_key").trim();
		
		try {
			// getExternalCacheDir returns null when shared storage is unavailable. The resulting
			// NullPointerException is caught, so the app falls back to its internal cache
			// directory.
			PATH_SYSTEM_CACHE = context.getExternalCacheDir().getPath() + "/system";
		} catch (Exception e) {
			PATH_SYSTEM_CACHE = context.getCacheDir().getPath() + "/system";
		}
		// Only the path is computed; this directory is not created here.
		PATH_USER_SAVE_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/images";
		PATH_TEMP = PATH_SYSTEM_CACHE + "/temp/";
		File dirTemp = new File(PATH_TEMP);
		// mkdirs also creates the "system" parent, which may not exist yet; its boolean result is
		// ignored, so a failure goes unnoticed.
		dirTemp.mkdirs();
		
		PATH_IMAGE_TEMP_PATH = PATH_TEMP + "/imageTemp/";
		File dirImageTemp = new File(PATH_IMAGE_TEMP_PATH);
		// Uses mkdir, which cannot create parents, so it only succeeds because PATH_TEMP was
		// created just above; moving this before that step would leave the folder missing.
		dirImageTemp.mkdir();
		
		PATH_CACHE_IMAGES = PATH_SYSTEM_CACHE + "/images/";
		File dirImages = new File(PATH_CACHE_IMAGES);
		// Image cache folder under the same system directory; like the others, it is created at
		// every startup and is harmless if already present.
		dirImages.mkdirs();
		
		PATH_CACHE_AD = PATH_SYSTEM_CACHE + "/ad/";
		File dirAd = new File(PATH_CACHE_AD);
		dirAd.mkdirs();
		
		PATH_FEEDBACK = PATH_SYSTEM_CACHE + "/feedback/";
		File dirFeedback = new File(PATH_FEEDBACK);
		// Feedback staging folder; mkdirs again tolerates an existing directory.
		dirFeedback.mkdirs();
		
		PATH_CACHE_CURRENT_USER = PATH_SYSTEM_CACHE + "/user.dat";
		File fileCurrentUser = new File(PATH_CACHE_CURRENT_USER);
		// createNewFile creates an empty file only when none exists, so saved user data from
		// earlier runs is kept. It throws IOException if the parent directory is missing.
		fileCurrentUser.createNewFile();
	}
	
	/**
	 * Chooses simplified Chinese by default and switches to traditional Chinese only when LANGUAGE
	 * exactly equals its language_COUNTRY string. It then applies the choice to both the JVM
	 * default and this context's resources.
	 */
	private static void setLocale(Context context) {
		Locale locale = Locale.SIMPLIFIED_CHINESE;
		String traditional = Locale.TRADITIONAL_CHINESE.getLanguage() + "_" + Locale.TRADITIONAL_CHINESE.getCountry();
		// The comparison is exact and case-sensitive: a value with different case or a hyphen
		// separator falls through to simplified Chinese. A null LANGUAGE cannot reach this point,
		// because init already called trim on it.
		if (LANGUAGE.equals(traditional)) {
			locale = Locale.TRADITIONAL_CHINESE;
		}
		
		Locale.setDefault(locale);
		Configuration configuration = context.getResources().getConfiguration();
		configuration.locale = locale;
		// Pushes the changed locale into the resources of this Context so later string lookups
		// through it use the chosen language.
		context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
	}
	
}

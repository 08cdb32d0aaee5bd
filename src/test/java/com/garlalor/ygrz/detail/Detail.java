package com.garlalor.ygrz.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.model.UserBean;
import com.garlalor.ygrz.util.UploadUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Items the tests publish on the stand-in server, and what a user does on the detail screens. */
class Detail {

	/** Every field a project form has (the screens show their category's share). */
	static final String[] PROJECT = { "type", "房地产抵押融资", "area", "广东省 深圳市", "industry", "房地产", "company",
			"深圳测试置业", "money", "5000", "deadline", "24", "rate", "12.5", "good_name", "商业综合体", "good_money", "12000",
			"good_rate", "42", "guarantee_type", "抵押+保证", "content", "项目介绍文字", "character", "民营", "aptitude",
			"二级", "parentaptitude", "一级", "sale_rate", "30", "company_value", "20000", "value_multiple", "8", "gain1",
			"1000", "gain2", "1500", "gain3", "2000" };
	static final String[] FUND = { "type", "过桥资金", "area", "广东省", "industry", "房地产", "singlemoney", "100-500",
			"totalmoney", "5000", "content", "资金介绍文字" };

	/**
	 * Publishes a project (a fund when fund) as the current user through the app's UploadUtil, with
	 * the default fields overridden by fields; a "file" entry attaches a file of that name. Its id.
	 */
	static String publish(boolean fund, String category, String title, String search, String... fields)
			throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		Map<String, File> files = new HashMap<String, File>();
		String[] base = fund ? FUND : PROJECT;
		for (int i = 0; i + 1 < base.length; i += 2)
			p.put(base[i], base[i + 1]);
		for (int i = 0; i + 1 < fields.length; i += 2)
			if (fields[i].equals("file"))
				files.put("file" + i, file(fields[i + 1], "内容 " + fields[i + 1]));
			else
				p.put(fields[i], fields[i + 1]);
		p.put("category", category);
		p.put("title", title);
		p.put("search_project", search);
		final AtomicReference<String> body = new AtomicReference<String>();
		UploadUtil.getInstance().setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			public void onUploadDone(int code, String message) {
				body.set(message);
			}

			public void onUploadProcess(int size) {
			}

			public void initUpload(int size) {
			}
		});
		UploadUtil.getInstance().uploadFiles(files, fund ? Config.URL_SEND_FUND : Config.URL_SEND_PROJECT, p);
		TestSupport.waitFor(() -> body.get() != null);
		return result(body.get());
	}

	static File file(String name, String text) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime());
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	static String result(String body) {
		try {
			JSONObject jo = new JSONObject(body);
			assertEquals(body, "100", jo.getString("status"));
			return jo.get("result").toString();
		} catch (org.json.JSONException e) {
			throw new AssertionError(body);
		}
	}

	/** The user's balance (the newest entry of their account log). */
	static String balance(UserBean u) throws Exception {
		JSONArray log = new JSONObject(result(TestSupport.http("/api/get_user_account_log", "token", u.getToken(),
				"item", "0"))).getJSONArray("item");
		return log.getJSONObject(0).getString("money");
	}

	static void profile(UserBean u, String company) {
		result(TestSupport.http("/api/update_person_info", "token", u.getToken(), "name", "联系人", "company", company,
				"department", "融资部", "position", "经理"));
	}

	/** Opens a screen as the app does, with the int extra "id" when id is given. */
	static <T extends Activity> T open(Class<T> c, String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (id != null)
			i.putExtra("id", Integer.parseInt(id));
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Opens a detail screen and waits for its detail to arrive. */
	static <T extends Activity> T detail(Class<T> c, String id) {
		T a = open(c, id);
		TestSupport.waitFor(() -> text(a, R.id.tv_name).length() > 0);
		return a;
	}

	/** Opens the screen an intent names. */
	@SuppressWarnings("unchecked")
	static Activity start(Intent i) throws Exception {
		Class<Activity> c = (Class<Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Waits for the next screen the activity starts. */
	static Intent started(Activity a) {
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps an entry (R.id.ll_sc, ll_ck, ll_jb) of the detail screen's ⋮ menu; returns the menu's view. */
	static View menu(Activity a, int entry) {
		ShadowToast.reset();
		ShadowDialog.reset();
		a.findViewById(R.id.img_menu).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(entry).performClick();
		return menu;
	}

	/** Taps the attachment at position in a detail screen's file list. */
	static void tapFile(Activity a, int position) {
		ShadowToast.reset();
		ListView lv = (ListView) a.findViewById(R.id.lv_file_list);
		lv.performItemClick(null, position, 0);
	}

	static void toast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the contact dialog and returns it. */
	static Dialog contactDialog() {
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone) != null);
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The names of a list's rows (of the server's rows it holds), once it holds at least count. */
	static List<String> names(ListView lv, int count) {
		List<String> out = new ArrayList<String>();
		TestSupport.waitFor(() -> {
			out.clear();
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (lv.getAdapter().getItem(i) instanceof Map)
					out.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name") + "");
			return out.size() >= count;
		});
		return out;
	}

	static int rows(ListView lv) {
		return names(lv, 0).size();
	}

	/** The pull-to-refresh list of a screen. */
	static ListView list(Activity a, int id) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Pulls the list up as a user does at its end, asking for the next page (down: reloading it). */
	@SuppressWarnings("unchecked")
	static void pull(Activity a, int id, boolean up) throws Exception {
		PullToRefreshBase<ListView> v = (PullToRefreshBase<ListView>) a.findViewById(id);
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
		if (up)
			l.onPullUpToRefresh(v);
		else
			l.onPullDownToRefresh(v);
	}
}

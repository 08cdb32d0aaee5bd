package com.garlalor.ygrz.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.app.AppCfg;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What a user does on the search and category screens, and the items the tests publish. */
class Ui {

	/** Publishes a project as the current user (type 1): category, type, title, money, search_project. */
	static String project(String category, String type, String title, String money, String entrusted) {
		String body = TestSupport.http("/api/send_project", "token", AppCfg._instance.getCurrentUser().getToken(),
				"category", category, "type", type, "title", title, "money", money, "search_project", entrusted,
				"industry", "银行", "area", "广东省 深圳市");
		try {
			return new JSONObject(body).getString("result");
		} catch (Exception e) {
			throw new AssertionError(body);
		}
	}

	/** The server's own answer (result) to a request. */
	static Object ask(String api, String... params) {
		try {
			return new JSONObject(TestSupport.http("/api/" + api, params)).get("result");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The "name" of each row of a JSON array. */
	static List<String> names(JSONArray rows) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++)
			l.add(rows.optJSONObject(i).optString("name"));
		return l;
	}

	/** The "name" of each row a list shows (skipping the pull-to-refresh header). */
	@SuppressWarnings("rawtypes")
	static List<String> shown(ListView lv) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++)
			l.add(String.valueOf(((java.util.Map) a.getItem(i)).get("name")));
		return l;
	}

	static void tap(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		TestSupport.idle();
	}

	/** Index of the row showing text (the adapter's item is that text). */
	static int row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text.equals(String.valueOf(lv.getAdapter().getItem(i))))
				return i;
		throw new AssertionError("no row " + text);
	}

	/** A pull on the list as the user makes it: up only when the list offers it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(PullToRefreshListView v, boolean up) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(v);
		if (up) {
			assertTrue("pull-up offered", v.getMode().showFooterLoadingLayout());
			l.onPullUpToRefresh(v);
		} else {
			l.onPullDownToRefresh(v);
		}
	}

	/** The screen from opened last, started as the system would. */
	static <T extends Activity> T opened(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Opens the picker from started for a result, lets the user act on it and hands its answer back. */
	static <T extends Activity> void pick(Activity from, Class<T> cls, Consumer<T> user) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		T picker = Robolectric.buildActivity(cls, r.intent).setup().get();
		TestSupport.idle();
		user.accept(picker);
		TestSupport.idle();
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(r.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.idle();
	}
}

/*
 * Robolectric tests that open the home activity, wait until its ad gallery and its three
 * newest-item lists are filled, then check what each part shows and which screen a tap starts. A
 * new activity is built before every test, and the view fields hold that activity's views.
 * Expected values are read from the same server endpoints through TestSupport.http, so the
 * assertions compare the screen with what the server returns rather than with fixed data. The
 * gallery tests watch the selected position over real time, because it is moved by a thread the
 * activity holds.
 */
package com.garlalor.ygrz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.model.Ad;
import com.garlalor.ygrz.view.GuideGallery;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The home tab (WelcomePanel), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Kept so a test can destroy the activity that open() built.
	 */
	ActivityController<WelcomePanel> controller;
	WelcomePanel home;
	GuideGallery gallery;
	LinearLayout dots;
	ListView acts, projects, funds;

	@Before
	public void open() {
		TestSupport.start();
		// setup() runs the activity through create, start and resume, so its views exist and its
		// first loads have been started when the lookups below run.
		controller = Robolectric.buildActivity(WelcomePanel.class).setup();
		home = controller.get();
		gallery = (GuideGallery) home.findViewById(R.id.image_wall_gallery);
		dots = (LinearLayout) home.findViewById(R.id.gallery_point_linear);
		acts = (ListView) home.findViewById(R.id.lv_new_act);
		projects = (ListView) home.findViewById(R.id.lv_new_proj);
		funds = (ListView) home.findViewById(R.id.lv_new_money);
		// Every test starts only after all four views have content, so clicks on position 0 of
		// each list always have a row to hit.
		TestSupport.waitFor(() -> gallery.getAdapter() != null && acts.getCount() > 0 && projects.getCount() > 0
				&& funds.getCount() > 0);
	}

	static JSONObject result(String body) throws Exception {
		return new JSONObject(body);
	}

	/** The ads of slot "2", as the server holds them. */
	static JSONArray serverAds() throws Exception {
		// The get_ad answer is an array of slots, each with a type and its own ads array.
		JSONArray slots = result(TestSupport.http("/api/get_ad", "resultversion", "4")).getJSONArray("result");
		JSONArray ads = null;
		// When no slot has type "2", ads stays null and the caller fails on it; when several do,
		// the last one wins.
		for (int i = 0; i < slots.length(); i++)
			if (slots.getJSONObject(i).getString("type").equals("2"))
				ads = slots.getJSONObject(i).getJSONArray("ads");
		return ads;
	}

	/** The dot shown as current. */
	int currentDot() {
		// Returns the first dot whose background was built from feature_point_cur, or -1 when none
		// is.
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.feature_point_cur)
				return i;
		return -1;
	}

	@Test
	public void adsShowAdvanceAndOpenTheirTargets() throws Exception {
		JSONArray ads = serverAds();
		int n = ads.length();
		// One dot is expected per ad.
		assertEquals(n, dots.getChildCount());
		for (int i = 0; i < n; i++)
			assertEquals(ads.getJSONObject(i).getString("path"), ((Ad) gallery.getAdapter().getItem(i)).getPath());
		// it moves on by itself (first after 3 s), the dots following
		TestSupport.waitFor(() -> gallery.getSelectedItemPosition() > 0);
		// The gallery position can pass the ad count, so the dot is the position modulo n; with 3
		// ads, position 4 lights dot 1.
		assertEquals(gallery.getSelectedItemPosition() % n, currentDot());

		// a tap opens the ad's target by adtype; positions past the last ad start again at the first
		for (int i = 0; i < 2 * n; i++) {
			JSONObject ad = ads.getJSONObject(i % n);
			String type = ad.getString("adtype"), url = ad.getString("url");
			// Positions run to 2n-1 to cover the wrap-around; with 3 ads, position 4 must open ad
			// 1.
			gallery.performItemClick(null, i, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only what
			// its own click started, or null.
			Intent it = shadowOf(home).getNextStartedActivity();
			if (type.equals("1") || type.equals("6")) {
				assertEquals(WebBrowserActivity.class.getName(), it.getComponent().getClassName());
				assertEquals(url, it.getStringExtra("param_url"));
			} else if (type.equals("2") || type.equals("3")) {
				assertEquals((type.equals("2") ? ProjectDetialZQ.class : MoneyDetialZQ.class).getName(),
						it.getComponent().getClassName());
				// Types 2 and 3 carry the id as an int extra parsed from url, while type 5 passes
				// url as a string extra.
				assertEquals(Integer.parseInt(url), it.getIntExtra("id", 0));
			} else if (type.equals("5")) {
				assertEquals(ActDetialActivity.class.getName(), it.getComponent().getClassName());
				assertEquals(url, it.getStringExtra("id"));
			} else {
				// Any other adtype starts no screen.
				assertNull(it);
			}
			// Only the first ad is followed into WebBrowserActivity, and only when its adtype is
			// 1, to check that param_url is what web_view loads.
			if (i == 0 && it != null && type.equals("1")) {
				WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, it).setup().get();
				ShadowWebView sw = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view));
				assertEquals(url, sw.getLastLoadedUrl());
			}
		}
	}

	@Test
	public void aFingerOnTheGalleryHoldsIt() throws Exception {
		// Waits for the first advance so the moving thread is known to be running before the
		// touch.
		TestSupport.waitFor(() -> gallery.getSelectedItemPosition() > 0);
		long t = SystemClock.uptimeMillis();
		// A down event with no up holds the gallery; 5 s is longer than the 3 s advance, so an
		// unheld gallery would have moved.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		int held = gallery.getSelectedItemPosition();
		idleFor(5000);
		assertEquals(held, gallery.getSelectedItemPosition());
		// The cancel event releases it, after which the position must pass the held one again.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 10, 10, 0));
		TestSupport.waitFor(() -> gallery.getSelectedItemPosition() > held);
	}

	/** Runs the main looper for ms milliseconds. */
	private static void idleFor(long ms) throws InterruptedException {
		// Wall-clock time is used because the advance comes from a real thread; idling every 50 ms
		// runs what that thread posts to the main looper.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			TestSupport.idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void leavingStopsTheGalleryAndItsThread() throws Exception {
		// The thread is read by reflection before destroy, so the test can still wait for it to
		// end.
		Thread t = ReflectionHelpers.getField(home, "timeThread");
		controller.destroy();
		TestSupport.waitFor(() -> !t.isAlive());
		int at = gallery.getSelectedItemPosition();
		// 4500 ms is longer than the 3 s advance, so a still-running timer would change the
		// position.
		idleFor(4500);
		assertEquals(at, gallery.getSelectedItemPosition());
	}

	@Test
	public void newestRowsOpenTheirDetails() throws Exception {
		// The get_app_home result holds the actives and funds arrays that the lists are compared
		// with.
		JSONObject data = result(TestSupport.http("/api/get_app_home")).getJSONObject("result");
		JSONArray a = data.getJSONArray("actives");
		assertEquals(a.length(), acts.getCount());
		for (int i = 0; i < a.length(); i++) {
			// the state words of an activity: 0 pre-registration, 1 its start time, else ended
			JSONObject jo = a.getJSONObject(i);
			String s = jo.getString("status");
			// For example, status "1" with a starttime value X must show as "X 开始".
			String want = s.equals("0") ? "预报名中" : s.equals("1") ? jo.getString("starttime") + " 开始" : "已结束";
			assertEquals(want, ((Map) acts.getItemAtPosition(i)).get("date"));
		}
		acts.performItemClick(null, 0, 0);
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(ActDetialActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(a.getJSONObject(0).getString("id"), it.getStringExtra("id"));

		// Category 1 to 4 picks entry category-1, so category 3 must open ProjectDetialZCZR; any
		// other category fails the test with an index error.
		Class<?>[] byCategory = { ProjectDetialZQ.class, ProjectDetialGQ.class, ProjectDetialZCZR.class,
				ProjectDetialLGZR.class };
		for (int i = 0; i < projects.getCount(); i++) {
			Map row = (Map) projects.getItemAtPosition(i);
			projects.performItemClick(null, i, i);
			it = shadowOf(home).getNextStartedActivity();
			// The row values are joined with "" first, so this works whether the map holds strings
			// or numbers.
			assertEquals(byCategory[Integer.parseInt("" + row.get("category")) - 1].getName(),
					it.getComponent().getClassName());
			assertEquals(Integer.parseInt("" + row.get("id")), it.getIntExtra("id", 0));
		}
		funds.performItemClick(null, 0, 0);
		it = shadowOf(home).getNextStartedActivity();
		assertEquals(MoneyDetialZQ.class.getName(), it.getComponent().getClassName());
		assertEquals(data.getJSONArray("funds").getJSONObject(0).getInt("id"), it.getIntExtra("id", 0));
	}

	@Test
	public void moreLinksOpenSearchAndAllActivities() {
		// Each pair is the text and the image of one "more" link, and both must start the same
		// target.
		int[][] links = { { R.id.tv_more1, R.id.img_more1 }, { R.id.tv_more2, R.id.img_more2 },
				{ R.id.tv_more3, R.id.img_more3 } };
		Class<?>[] targets = { SearchProjActivity.class, SearchMoneyActivity.class, ClubActMore.class };
		for (int k = 0; k < 3; k++)
			for (int id : links[k]) {
				home.findViewById(id).performClick();
				Intent it = shadowOf(home).getNextStartedActivity();
				assertEquals(targets[k].getName(), it.getComponent().getClassName());
				if (k < 2) {
					// Both search screens get item "0" and an empty string for every filter key,
					// while ClubActMore gets id "0".
					assertEquals("0", it.getStringExtra("item"));
					for (String key : new String[] { "uid", "category", "type", "industry", "area", "money" })
						assertEquals("", it.getStringExtra(key));
				} else {
					assertEquals("0", it.getStringExtra("id"));
				}
			}
		// the project list sits under the first link, the fund list under the second
		LinearLayout column = (LinearLayout) projects.getParent();
		// The link's row must sit directly before its list in the same column; with the projects
		// list at index 4, tv_more1's parent must be at 3.
		assertEquals(column.indexOfChild(projects) - 1, column.indexOfChild((android.view.View) home.findViewById(R.id.tv_more1).getParent()));
		assertEquals(column.indexOfChild(funds) - 1, column.indexOfChild((android.view.View) home.findViewById(R.id.tv_more2).getParent()));
	}

	@Test
	public void shareSaysSharedAtOnce() {
		// The toast is checked right after the click with no waiting, so it must be shown on the
		// click itself.
		home.findViewById(R.id.img_share).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}

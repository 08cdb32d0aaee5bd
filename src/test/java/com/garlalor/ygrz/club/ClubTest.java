/*
 * Tests the club screens under Robolectric by first asking the server directly through
 * TestSupport.http for the expected data, then opening the activities and comparing what they
 * show. result unwraps the JSON answer's "result" field, and text reads a view's text. Robolectric
 * records activities a screen starts without launching them, so tests take the intent with started
 * and build the next screen from it. Paged lists sit inside a pull-to-refresh view: pullUp calls
 * its listener directly, and row counts and positions allow for its header and footer views.
 */
package com.garlalor.ygrz.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Clubs: the club tab, articles, activities and sign-up, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {

	@Before
	public void server() {
		// Each test begins with TestSupport started, so its HTTP calls and the activities reach a
		// running server.
		TestSupport.start();
	}

	/**
	 * Returned as Object so callers cast it; every caller here casts to JSONObject. org.json's get
	 * throws if "result" is absent.
	 */
	static Object result(String path, String... params) throws Exception {
		return new JSONObject(TestSupport.http(path, params)).get("result");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * setup drives the activity through create, start and resume, so its loading has begun when
	 * this returns.
	 */
	static <T extends Activity> T open(Class<T> c, String key, String value) {
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value))
				.setup().get();
	}

	/** The activity the screen started last, checked to be of class c. */
	static Intent started(Activity a, Class<?> c) {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start.
		// With none left it returns null and getComponent throws.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	/** What a pull up on the list does (the library's gesture ends in this listener). */
	static void pullUp(PullToRefreshListView ptr) throws Exception {
		// The field is declared on PullToRefreshBase, not on the list subclass, so it is looked up
		// there.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
	}

	@Test
	public void clubTabShowsTheFirstClubSwitchesAndOpensItsDescription() throws Exception {
		// An empty id asks for the default club, the one the tab is expected to open with.
		JSONObject first = (JSONObject) result("/api/get_club_detail", "id", "");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as after a tap on the tab
		ClubPanelActivity club = Robolectric.buildActivity(ClubPanelActivity.class).setup().get();
		ImageView banner = (ImageView) club.findViewById(R.id.img_top1);
		// The banner's grandparent is the scrolling container; a scrollY of 0 means it starts at
		// the top.
		assertEquals(0, ((View) banner.getParent().getParent()).getScrollY()); // opens at the banner
		ListView acts = (ListView) club.findViewById(R.id.lv_club_act), arts = (ListView) club.findViewById(R.id.lv_about_art);
		// Title and banner image load asynchronously, so both are awaited before the rest is read.
		TestSupport.waitFor(() -> text(club, R.id.tv_title).equals(first.optString("club_name"))
				&& banner.getDrawable() instanceof BitmapDrawable);
		assertEquals(first.getString("club_desc"), text(club, R.id.tv_club_desc));
		assertEquals(first.getJSONArray("actives").length(), acts.getCount());
		assertEquals(first.getJSONArray("articles").length(), arts.getCount());
		assertEquals(first.getJSONArray("articles").getJSONObject(0).getString("title"),
				((Map) arts.getItemAtPosition(0)).get("name"));

		// the popup lists the clubs; picking the second one reloads the page with it
		JSONArray clubs = ((JSONObject) result("/api/get_club_list", "id", first.getString("id"))).getJSONArray("item");
		// tv_title_more opens the popup listing the clubs.
		club.findViewById(R.id.tv_title_more).performClick();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_club_more);
		assertEquals(clubs.length(), list.getCount());
		// The popup list has no header, so position 1 is clubs[1], the second club.
		list.performItemClick(null, 1, 1);
		JSONObject second = (JSONObject) result("/api/get_club_detail", "id", clubs.getJSONObject(1).getString("id"));
		TestSupport.waitFor(() -> text(club, R.id.tv_title).equals(second.optString("club_name")));
		assertFalse(popup.isShowing());
		assertEquals(second.getJSONArray("actives").length(), acts.getCount());

		// the description, the activities and the articles of the club now shown
		club.findViewById(R.id.rl_club_more).performClick();
		// The intent from started carries the extras, so the description screen opens for the club
		// shown.
		ClubDescActivity desc = Robolectric.buildActivity(ClubDescActivity.class, started(club, ClubDescActivity.class))
				.setup().get();
		assertEquals(second.getString("club_desc"), text(desc, R.id.tv_club_desc));
		club.findViewById(R.id.tv_club_act_more).performClick();
		assertEquals(second.getString("id"), started(club, ClubActMore.class).getStringExtra("id"));
		club.findViewById(R.id.tv_about_art_more).performClick();
		assertEquals(second.getString("id"), started(club, ClubArtMore.class).getStringExtra("id"));
		// lv_club_act has no header, so position 0 is actives[0].
		acts.performItemClick(null, 0, 0);
		assertEquals(second.getJSONArray("actives").getJSONObject(0).getString("id"),
				started(club, ActDetialActivity.class).getStringExtra("id"));
	}

	@Test
	public void articlesPageOnPullUpAndOpenInTheBrowser() throws Exception {
		String id = ((JSONObject) result("/api/get_club_detail", "id", "")).getString("id");
		JSONArray page1 = ((JSONObject) result("/api/get_article_list", "id", id, "item", "0")).getJSONArray("item");
		// 15 is the page size; a full first page is needed for the paging checks below.
		assertEquals(15, page1.length());
		ClubArtMore more = open(ClubArtMore.class, "id", id);
		PullToRefreshListView ptr = (PullToRefreshListView) more.findViewById(R.id.lv_club_art_more);
		ListView lv = ptr.getRefreshableView();
		// The adapter count includes the header and footer views, so a loaded page of 15 adds
		// those to 15.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 15 + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		// a full page leaves pull-up on; the next page is appended and, being short, turns it off
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		pullUp(ptr);
		// The next page is requested with the id of the 15th article (index 14) as its starting
		// point, as the screen is expected to do.
		JSONArray page2 = ((JSONObject) result("/api/get_article_list", "id", id, "item",
				page1.getJSONObject(14).getString("id"))).getJSONArray("item");
		TestSupport.waitFor(() -> ptr.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		// With one header at position 0, page 1 fills positions 1 to 15 and page 2 starts at 16.
		assertEquals(page2.getJSONObject(0).getString("title"), ((Map) lv.getItemAtPosition(16)).get("title"));
		assertEquals(15 + page2.length() + lv.getHeaderViewsCount() + lv.getFooterViewsCount(), lv.getAdapter().getCount());

		// the first row opens in the browser screen
		lv.performItemClick(null, 1, 1);
		Intent it = started(more, WebBrowserActivity.class);
		JSONObject art = page1.getJSONObject(0);
		assertEquals(art.getString("title"), it.getStringExtra("param_title"));
		WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, it).setup().get();
		assertEquals(art.getString("title"), text(web, R.id.tv_title));
		assertEquals(art.getString("url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void activitiesOfEveryClubOpenTheirDetailAndSignUp() throws Exception {
		// Id "0" lists the activities of every club.
		JSONArray all = ((JSONObject) result("/api/get_active_list", "id", "0", "item", "0")).getJSONArray("item");
		ClubActMore more = open(ClubActMore.class, "id", "0");
		ListView lv = ((PullToRefreshListView) more.findViewById(R.id.lv_club_act_more)).getRefreshableView();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		assertEquals(all.length(), lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		int open = -1;
		// The loop stops at the first activity whose status is not "2", the status the
		// ended-activity test uses.
		for (int i = 0; i < all.length() && open < 0; i++)
			if (!all.getJSONObject(i).getString("status").equals("2"))
				open = i;
		JSONObject act = all.getJSONObject(open);
		// Position open + 1 allows for the list's header.
		assertEquals(act.getString("club_name"), ((Map) lv.getItemAtPosition(open + 1)).get("club_name"));
		lv.performItemClick(null, open + 1, open + 1);
		ActDetialActivity detail = Robolectric.buildActivity(ActDetialActivity.class,
				started(more, ActDetialActivity.class)).setup().get();
		TestSupport.waitFor(() -> text(detail, R.id.tv_act_title).equals(act.optString("title")));
		assertEquals(act.getString("club_name"), text(detail, R.id.tv_club_name));
		Button join = (Button) detail.findViewById(R.id.btn_join);
		assertTrue(join.isEnabled());
		join.performClick();
		assertEquals(act.getString("id"), started(detail, JoinActActivity.class).getStringExtra("id"));
	}

	/**
	 * Fills the four fields and taps submit, returning the screen so callers can check whether it
	 * finished. The company is left empty in most calls.
	 */
	JoinActActivity form(String id, String name, String company, String phone, String number) {
		JoinActActivity join = open(JoinActActivity.class, "id", id);
		((EditText) join.findViewById(R.id.et_name)).setText(name);
		((EditText) join.findViewById(R.id.et_company)).setText(company);
		((EditText) join.findViewById(R.id.et_phone)).setText(phone);
		((EditText) join.findViewById(R.id.et_numbers)).setText(number);
		join.findViewById(R.id.btn_submit).performClick();
		return join;
	}

	/** The id of the first activity whose status is (not, when not) status. */
	static String activity(String status, boolean not) throws Exception {
		// Comparing equals(status) with not flips the search. With not false it finds the first
		// activity with that status; with not true, the first without it. So activity("2", true)
		// gives the first activity that has not ended.
		JSONArray all = ((JSONObject) result("/api/get_active_list", "id", "0", "item", "0")).getJSONArray("item");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("status").equals(status) != not)
				return all.getJSONObject(i).getString("id");
		// The test fails outright when the server has no matching activity.
		throw new AssertionError("no such activity");
	}

	@Test
	public void signUpIsStoredForTheActivityShown() throws Exception {
		String id = activity("2", true);
		// The server sends the count as a string, so it is parsed before comparing.
		long before = Long.parseLong(((JSONObject) result("/api/get_active_detail", "id", id)).getString("number"));
		JoinActActivity join = form(id, "李雷", "示例公司", TestSupport.newPhone(), "3");
		TestSupport.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(join.isFinishing());
		// A sign-up for 3 people raises the count by 3, so 5 becomes 8.
		assertEquals(before + 3, Long.parseLong(((JSONObject) result("/api/get_active_detail", "id", id)).getString("number")));
		// the detail shows the count
		ActDetialActivity detail = open(ActDetialActivity.class, "id", id);
		// contains is used because tv_number may hold text around the count.
		TestSupport.waitFor(() -> text(detail, R.id.tv_number).contains("" + (before + 3)));
	}

	@Test
	public void emptyOrMalformedFieldsShowTheirMessageAndSendNothing() {
		// Each case holds name, phone, number and the expected toast. The last two phones fail on
		// format: seven digits, and a leading 2.
		String[][] cases = { { "", "13912345678", "2", "请输入姓名" }, { "韩梅梅", "", "2", "请输入联系方式" },
				{ "韩梅梅", "13912345678", "", "请输入报名人数" }, { "韩梅梅", "1391234", "2", "请正确输入联系方式" },
				{ "韩梅梅", "23912345678", "2", "请正确输入联系方式" } };
		for (String[] c : cases) {
			// Resetting makes the latest toast belong to this case alone.
			ShadowToast.reset();
			JoinActActivity join = form("1", c[0], "", c[1], c[2]);
			// idle runs pending main-thread work so the toast appears. No waitFor is used, since a
			// refused form makes no server round trip.
			TestSupport.idle();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(join.isFinishing());
		}
	}

	@Test
	public void theServerRefusesAnEndedActivityAndASecondSignUp() throws Exception {
		String ended = activity("2", false);
		ActDetialActivity detail = open(ActDetialActivity.class, "id", ended);
		Button join = (Button) detail.findViewById(R.id.btn_join);
		// The detail loads asynchronously; once the status reads 已结束, the button's state is final.
		TestSupport.waitFor(() -> text(detail, R.id.tv_status).equals("已结束"));
		assertFalse(join.isEnabled());
		assertEquals("报名已结束", join.getText().toString());
		// The form is submitted directly even though the button is disabled, so the refusal
		// checked here comes from the server.
		JoinActActivity late = form(ended, "韩梅梅", "", TestSupport.newPhone(), "1");
		TestSupport.waitFor(() -> "报名失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(late.isFinishing());

		// The same phone is used for both sign-ups, and the second must be refused.
		String open = activity("2", true), phone = TestSupport.newPhone();
		form(open, "韩梅梅", "", phone, "1");
		TestSupport.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		JoinActActivity again = form(open, "韩梅梅", "", phone, "1");
		TestSupport.waitFor(() -> "报名失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void anUnknownActivityIsSaidSo() {
		// The id is one the server does not know, so the screen must say so and keep sign-up
		// disabled.
		ActDetialActivity detail = open(ActDetialActivity.class, "id", "999999");
		TestSupport.waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((Button) detail.findViewById(R.id.btn_join)).isEnabled());
		// Nothing may have been started from the screen of an unknown activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}

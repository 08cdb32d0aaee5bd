/*
 * Robolectric tests that walk the search form and the category tabs the way a user would, checking
 * each list against what the server answers. Projects are created through Ui.project with amounts
 * or titles unique to the run, so rows left from earlier runs cannot match. Pickers are driven
 * through Ui.pick with a callback, and lists are read with shown, which returns each row's title.
 * Page loads are asynchronous, so every check on a list waits through TestSupport.waitFor. The
 * page helper finds a pager page by the tag FragmentPagerAdapter gives it.
 */
package com.garlalor.ygrz.search;

import static com.garlalor.ygrz.search.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.ChoiceAreaActivity;
import com.garlalor.ygrz.act.DialogSelect;
import com.garlalor.ygrz.act.MoneyDetialZQ;
import com.garlalor.ygrz.act.ProjectDetialLGZR;
import com.garlalor.ygrz.act.ProjectDetialZQ;
import com.garlalor.ygrz.act.SearchPanel;
import com.garlalor.ygrz.act.SearchProjActivity;
import com.garlalor.ygrz.act.SelectIndustry;
import com.garlalor.ygrz.act.SelectTypeActivity;
import com.garlalor.ygrz.category.CategoryManager;
import com.garlalor.ygrz.category.NoScrollViewPager;
import com.garlalor.ygrz.model.AddressModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 搜索 tab and the 分类 tab, as a user goes through them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	@Test
	public void searchFormListsPagesReloadsAndOpensProjects() throws Exception {
		TestSupport.registerAndLogin("1");
		// The amount is unique per run: 1,000,000 plus the nanoTime remainder times 100. For
		// example, a remainder of 12345 gives 2,234,500, so only this run's projects fall between
		// base and base+100.
		long base = 1000000 + System.nanoTime() % 1000000 * 100;
		List<String> mine = new ArrayList<String>();
		// Seventeen matching projects are created; inserting each title at the front keeps mine
		// newest first, the order the list shows.
		for (int i = 0; i < 17; i++) {
			project("1", "应收款质押融资(保理)", "保理项目" + i, "" + (base + i), "1");
			mine.add(0, "保理项目" + i);
		}
		// These two are there to be left out: the first has an amount of base+500, outside the
		// range, and the second has category "2" instead of "1".
		project("1", "应收款质押融资(保理)", "金额不符", "" + (base + 500), "1");
		project("2", "股票", "类别不符", "" + (base + 1), "1");

		SearchPanel panel = Robolectric.buildActivity(SearchPanel.class).setup().get();
		panel.findViewById(R.id.rl_lb).performClick();
		pick(panel, DialogSelect.class, d -> {
			ListView lv = (ListView) d.findViewById(R.id.lv_sel_item);
			tap(lv, row(lv, "债权"));
		});
		panel.findViewById(R.id.rl_lx).performClick();
		pick(panel, SelectTypeActivity.class, s -> {
			ListView lv = (ListView) s.findViewById(R.id.lv_select_industry);
			tap(lv, row(lv, "应收款质押融资(保理)"));
			s.findViewById(R.id.btn_ok).performClick();
		});
		panel.findViewById(R.id.rl_hy).performClick();
		pick(panel, SelectIndustry.class, s -> {
			ListView lv = (ListView) s.findViewById(R.id.lv_select_industry);
			tap(lv, row(lv, "银行"));
			s.findViewById(R.id.btn_ok).performClick();
		});
		panel.findViewById(R.id.rl_dq).performClick();
		pick(panel, ChoiceAreaActivity.class, c -> {
			ListView lv = (ListView) c.findViewById(R.id.lv_city);
			// The city list fills asynchronously, so the test waits for rows before clicking the
			// 广东省 row's own view.
			TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (((AddressModel) lv.getAdapter().getItem(i)).getName().equals("广东省"))
					lv.getAdapter().getView(i, null, lv).performClick();
		});
		((EditText) panel.findViewById(R.id.et_money1)).setText("" + base);
		((EditText) panel.findViewById(R.id.et_money2)).setText("" + (base + 100));
		assertEquals("应收款质押融资(保理)", ((TextView) panel.findViewById(R.id.tv_lx)).getText().toString());
		panel.findViewById(R.id.btn_search).performClick();

		SearchProjActivity list = opened(panel, SearchProjActivity.class);
		Intent sent = list.getIntent();
		// 债权 is sent as category "1"; the area is sent by name, and the money range joins the two
		// amounts with a dash.
		assertEquals("1|银行|广东省|" + base + "-" + (base + 100), sent.getStringExtra("category") + "|"
				+ sent.getStringExtra("industry") + "|" + sent.getStringExtra("area") + "|" + sent.getStringExtra("money"));
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_search_list);
		ListView lv = ptr.getRefreshableView();
		// The first load shows 15 rows, the newest 15 of the 17.
		TestSupport.waitFor(() -> shown(lv).size() == 15);
		assertEquals(mine.subList(0, 15), shown(lv));

		// Pulling from the end loads the remaining 2. With no more pages, the mode drops back to
		// pulling from the start only.
		pull(ptr, true);
		TestSupport.waitFor(() -> shown(lv).size() == 17);
		assertEquals(mine, shown(lv));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		// Pulling from the start reloads only the first page of 15.
		pull(ptr, false);
		TestSupport.waitFor(() -> shown(lv).size() == 15);
		assertEquals(mine.subList(0, 15), shown(lv));

		tap(lv, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ProjectDetialZQ.class.getName(), detail.getComponent().getClassName());
		Object id = ((java.util.Map) lv.getAdapter().getItem(1)).get("id");
		// Row 1 opens the debt project detail, and the id passed is the row's own id.
		assertEquals(Integer.parseInt("" + id), detail.getIntExtra("id", 0));
	}

	@Test
	public void categoriesSwitchPagesListFundsAndProjectSections() throws Exception {
		TestSupport.registerAndLogin("1");
		String n = "" + System.nanoTime();
		project("2", "VC(初创期)", "初创期科技项目", "300", "1");
		project("4", "其他", "自找项目" + n, "100", "1");
		// The last argument "0" marks the entrusted project whose id is checked later; the 自找 one
		// passes "1" and must stay out of the entrusted list.
		String wtId = project("4", "其他", "委托项目" + n, "100", "0");
		CategoryManager cm = Robolectric.buildActivity(CategoryManager.class).setup().get();
		NoScrollViewPager pager = (NoScrollViewPager) cm.findViewById(R.id.pager_manager);

		// 资金: 债权 then 股权 list the server's funds of that category and open them
		Fragment zj = page(cm.getSupportFragmentManager(), R.id.pager_manager, 0);
		// p = 0 clicks rb_1 and asks the server for category 1; p = 1 clicks rb_2 for category 2.
		// Each child page must list exactly the server's funds, and its first row opens that fund.
		for (int p = 0; p < 2; p++) {
			zj.getView().findViewById(p == 0 ? R.id.rb_1 : R.id.rb_2).performClick();
			TestSupport.idle();
			ListView lv = (ListView) page(zj.getChildFragmentManager(), R.id.pager, p).getView().findViewById(R.id.lv_zqzj);
			JSONObject want = (JSONObject) ask("search_fund_list", "item", "0", "category", "" + (p + 1));
			List<String> names = names(want.getJSONArray("item"));
			// The size check stops two empty lists from counting as a match, since the tap on row
			// 0 needs a row.
			TestSupport.waitFor(() -> shown(lv).equals(names) && names.size() > 0);
			tap(lv, 0);
			Intent i = shadowOf(cm).getNextStartedActivity();
			assertEquals(MoneyDetialZQ.class.getName(), i.getComponent().getClassName());
			assertEquals(want.getJSONArray("item").getJSONObject(0).getInt("id"), i.getIntExtra("id", 0));
		}

		// 项目 (the pager itself does not swipe): 股权 shows a section for each type the server has
		cm.findViewById(R.id.btn_xm).performClick();
		TestSupport.idle();
		assertEquals(1, pager.getCurrentItem());
		// Both touch handlers return false, which is why the test switches pages with buttons
		// rather than swipes.
		assertTrue(!pager.onTouchEvent(null) && !pager.onInterceptTouchEvent(null));
		Fragment xm = page(cm.getSupportFragmentManager(), R.id.pager_manager, 1);
		xm.getView().findViewById(R.id.rb_2).performClick();
		TestSupport.idle();
		View gq = page(xm.getChildFragmentManager(), R.id.pager, 1).getView();
		JSONArray groups = (JSONArray) ask("search_projecttype_list", "category", "2", "search_project", "");
		String[] labels = { "VC(初创期)", "PE(成长期)", "新三板", "股票", "转让控股权/并购", "其他" };
		int[] rls = { R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6 };
		int[] lvs = { R.id.lv_1, R.id.lv_2, R.id.lv_3, R.id.lv_4, R.id.lv_5, R.id.lv_6 };
		TestSupport.waitFor(() -> gq.findViewById(R.id.rl1).getVisibility() == View.VISIBLE);
		for (int s = 0; s < labels.length; s++) {
			List<String> want = Collections.emptyList();
			for (int g = 0; g < groups.length(); g++)
				if (groups.getJSONObject(g).getString("type").equals(labels[s]))
					want = names(groups.getJSONObject(g).getJSONArray("data"));
			// A section is visible only when the server has a group of that type for category 2,
			// and its list then matches that group's titles.
			assertEquals(labels[s], want.size() > 0, gq.findViewById(rls[s]).getVisibility() == View.VISIBLE);
			assertEquals(labels[s], want, shown((ListView) gq.findViewById(lvs[s])));
		}
		gq.findViewById(R.id.tv_more1).performClick();
		Intent more = shadowOf(cm).getNextStartedActivity();
		assertEquals(SearchProjActivity.class.getName(), more.getComponent().getClassName());
		// The "more" link of the first section opens the search list with category 2, that
		// section's type and item 0.
		assertEquals("2 VC(初创期) 0", more.getStringExtra("category") + " " + more.getStringExtra("type") + " "
				+ more.getStringExtra("item"));

		// 委托: a section per type of the entrusted projects (any category), opened by category; "more" lists
		// that type's entrusted projects only
		xm.getView().findViewById(R.id.rb_4).performClick();
		TestSupport.idle();
		LinearLayout panel = (LinearLayout) page(xm.getChildFragmentManager(), R.id.pager, 3).getView()
				.findViewById(R.id.ll_panel);
		JSONArray wt = (JSONArray) ask("search_projecttype_list", "category", "", "search_project", "0");
		// The entrusted tab adds one section per server group, capped at 8.
		TestSupport.waitFor(() -> panel.getChildCount() == Math.min(8, wt.length()));
		for (int g = 0; g < panel.getChildCount(); g++) {
			View section = panel.getChildAt(g);
			assertEquals(wt.getJSONObject(g).getString("type"), ((TextView) section.findViewById(R.id.tv_type)).getText().toString());
		}
		// The 其他 group comes first, so section 0 holds the entrusted project created above; its
		// first row opens the LGZR detail with that id.
		assertEquals("其他", wt.getJSONObject(0).getString("type"));
		tap((ListView) panel.getChildAt(0).findViewById(R.id.lv_1), 0);
		Intent lgzr = shadowOf(cm).getNextStartedActivity();
		assertEquals(ProjectDetialLGZR.class.getName() + " " + wtId, lgzr.getComponent().getClassName() + " "
				+ lgzr.getIntExtra("id", 0));
		panel.getChildAt(0).findViewById(R.id.tv_more1).performClick();
		SearchProjActivity wtList = opened(cm, SearchProjActivity.class);
		ListView wlv = ((PullToRefreshListView) wtList.findViewById(R.id.lv_search_list)).getRefreshableView();
		// The "more" list of that section includes the entrusted project but not the one created
		// with "1".
		TestSupport.waitFor(() -> shown(wlv).contains("委托项目" + n));
		assertTrue(!shown(wlv).contains("自找项目" + n));
	}

	/** The page at position of the FragmentPagerAdapter on the pager with id pagerId. */
	static Fragment page(android.support.v4.app.FragmentManager fm, int pagerId, int position) {
		// FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and position.
		// The method waits until that page exists and has a view, because tests read its views
		// straight away.
		TestSupport.waitFor(() -> fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position) != null
				&& fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView() != null);
		return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}
}

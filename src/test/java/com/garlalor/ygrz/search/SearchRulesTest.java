/*
 * Robolectric tests of smaller rules the search screens keep. They cover how the search form turns
 * picks into extras, what 不限 means in the type and industry pickers, that a reload with no rows
 * empties the list, and that entrusted 其他 projects get the sixth section. The helpers rows, app
 * and items at the end read a list view or give the application context for building intents.
 */
package com.garlalor.ygrz.search;

import static com.garlalor.ygrz.search.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.DialogSelect;
import com.garlalor.ygrz.act.SearchMoneyActivity;
import com.garlalor.ygrz.act.SearchPanel;
import com.garlalor.ygrz.act.SearchProjActivity;
import com.garlalor.ygrz.act.SelectIndustry;
import com.garlalor.ygrz.act.SelectTypeActivity;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.category.CategoryManager;
import com.garlalor.ygrz.category.WeiTuoProject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the search form, the lists and the pickers rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	/** Type needs a category; 不限 means no filter; a fund category maps to its code; 项目/资金 resets. */
	@Test
	public void searchFormFilters() {
		SearchPanel panel = Robolectric.buildActivity(SearchPanel.class).setup().get();
		panel.findViewById(R.id.rl_lx).performClick();
		// Asking for a type before a category only shows a toast and starts no picker.
		assertEquals("请先选择类别", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(panel).getNextStartedActivity());

		// rb_zj switches the form to funds, so the category picker is asked with type_1 equal to
		// 1.
		panel.findViewById(R.id.rb_zj).performClick();
		panel.findViewById(R.id.rl_lb).performClick();
		pick(panel, DialogSelect.class, d -> {
			assertEquals(1, d.getIntent().getIntExtra("type_1", 0));
			ListView lv = (ListView) d.findViewById(R.id.lv_sel_item);
			tap(lv, row(lv, "资产收购"));
		});
		panel.findViewById(R.id.rl_lx).performClick();
		pick(panel, SelectTypeActivity.class, s -> {
			ListView lv = (ListView) s.findViewById(R.id.lv_select_industry);
			// Under 资产收购 the type list is 不限 followed by four types.
			assertEquals("[不限, 房产物业, 票据贴现, 艺术品, 其他]", items(lv).toString());
			// After 不限, tapping 艺术品 still leaves the label at 不限.
			tap(lv, row(lv, "不限"));
			tap(lv, row(lv, "艺术品"));
			s.findViewById(R.id.btn_ok).performClick();
		});
		assertEquals("不限", ((TextView) panel.findViewById(R.id.tv_lx)).getText().toString());
		((EditText) panel.findViewById(R.id.et_money1)).setText("100");
		panel.findViewById(R.id.btn_search).performClick();
		Intent i = shadowOf(panel).getNextStartedActivity();
		assertEquals(SearchMoneyActivity.class.getName(), i.getComponent().getClassName());
		// The extras are item "0", an empty uid, category "3" for 资产收购, and empty type, industry
		// and area. The money is "100-", with the missing upper bound left empty.
		assertEquals("0||3||||100-", i.getStringExtra("item") + "|" + i.getStringExtra("uid") + "|"
				+ i.getStringExtra("category") + "|" + i.getStringExtra("type") + "|" + i.getStringExtra("industry")
				+ "|" + i.getStringExtra("area") + "|" + i.getStringExtra("money"));

		// Switching back to projects resets the category to 不限, which is sent empty; clearing the
		// amount sends an empty money extra as well.
		panel.findViewById(R.id.rb_xm).performClick();
		((EditText) panel.findViewById(R.id.et_money1)).setText("");
		panel.findViewById(R.id.btn_search).performClick();
		i = shadowOf(panel).getNextStartedActivity();
		assertEquals(SearchProjActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("不限", ((TextView) panel.findViewById(R.id.tv_lb)).getText().toString());
		assertEquals("||", i.getStringExtra("category") + "|" + i.getStringExtra("type") + "|" + i.getStringExtra("money"));
	}

	/** 行业 不限, which the picker answers with every industry, sends no industry filter. */
	@Test
	public void anyIndustrySendsNoFilter() {
		SearchPanel panel = Robolectric.buildActivity(SearchPanel.class).setup().get();
		panel.findViewById(R.id.rl_hy).performClick();
		pick(panel, SelectIndustry.class, s -> {
			ListView lv = (ListView) s.findViewById(R.id.lv_select_industry);
			tap(lv, row(lv, "不限"));
			s.findViewById(R.id.btn_ok).performClick();
		});
		assertEquals("不限", ((TextView) panel.findViewById(R.id.tv_hy)).getText().toString());
		panel.findViewById(R.id.btn_search).performClick();
		assertEquals("", shadowOf(panel).getNextStartedActivity().getStringExtra("industry"));
	}

	/** A reload that finds no rows any more empties the list on screen. */
	@Test
	public void reloadWithNoRowsEmptiesTheList() throws Exception {
		TestSupport.registerAndLogin("1");
		// Unique amount per run, from 5,000,000 up to 104,999,900 in steps of 100, so the search
		// matches only this project.
		String money = "" + (5000000 + System.nanoTime() % 1000000 * 100);
		String id = project("1", "其他", "将结束的项目", money, "1");
		Intent it = new Intent(app(), SearchProjActivity.class).putExtra("item", "0").putExtra("uid", "")
				.putExtra("category", "").putExtra("type", "").putExtra("industry", "").putExtra("area", "")
				.putExtra("money", money);
		SearchProjActivity list = Robolectric.buildActivity(SearchProjActivity.class, it).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_search_list);
		ListView lv = ptr.getRefreshableView();
		TestSupport.waitFor(() -> rows(lv) == 1);

		// A status update made straight through TestSupport.http takes the project out of the
		// search results.
		TestSupport.http("/api/update_project_status", "token", AppCfg._instance.getCurrentUser().getToken(), "id", id,
				"type", "1", "status", "1");
		// The reload gets no rows, and the list must then show 0 rows rather than keep the old
		// one.
		pull(ptr, false);
		TestSupport.waitFor(() -> rows(lv) == 0);
	}

	/** The entrusted projects of type 其他 show in their own (sixth) section. */
	@Test
	public void entrustedOtherSectionShows() {
		TestSupport.registerAndLogin("1");
		String title = "委托其他" + System.nanoTime();
		project("4", "其他", title, "100", "0");
		WeiTuoProject wt = new WeiTuoProject();
		Robolectric.buildActivity(CategoryManager.class).setup().get().getSupportFragmentManager().beginTransaction()
				.add(wt, "wt").commit();
		// The fragment is added to a CategoryManager's manager and loads on its own; the test
		// waits until the sixth section is visible.
		TestSupport.waitFor(() -> wt.getView() != null && wt.getView().findViewById(R.id.rl6).getVisibility() == View.VISIBLE);
		assertTrue(shown((ListView) wt.getView().findViewById(R.id.lv_6)).contains(title));
	}

	/** 不限 selects every industry and is left out of the answer; single-pick mode returns on the first tap. */
	@Test
	public void industryPicker() {
		// With buxian 1 the list starts with 不限. Tapping it selects every industry, and tapping 银行
		// afterwards deselects that one, so the answer is every other name joined by commas.
		Intent it = new Intent(app(), SelectIndustry.class).putExtra("buxian", 1);
		SelectIndustry all = Robolectric.buildActivity(SelectIndustry.class, it).setup().get();
		ListView lv = (ListView) all.findViewById(R.id.lv_select_industry);
		List<String> names = items(lv);
		tap(lv, 0);
		tap(lv, row(lv, "银行"));
		all.findViewById(R.id.btn_ok).performClick();
		names.remove("不限");
		names.remove("银行");
		assertEquals(1, shadowOf(all).getResultCode());
		assertEquals(String.join(",", names), shadowOf(all).getResultIntent().getStringExtra("value"));

		// With type 1 the picker is single-pick: the first tap finishes it with result 1 and that
		// name.
		it = new Intent(app(), SelectIndustry.class).putExtra("type", 1);
		SelectIndustry one = Robolectric.buildActivity(SelectIndustry.class, it).setup().get();
		ListView lv1 = (ListView) one.findViewById(R.id.lv_select_industry);
		tap(lv1, row(lv1, "银行"));
		assertEquals(Arrays.asList(true, 1, "银行"), Arrays.asList(one.isFinishing(), shadowOf(one).getResultCode(),
				shadowOf(one).getResultIntent().getStringExtra("value")));
	}

	/** Rows of the list view as it knows them (not counting the pull-to-refresh header/footer). */
	static int rows(ListView lv) {
		// For example, a count of 3 with one header and one footer gives 1 row.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static android.content.Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	static List<String> items(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(String.valueOf(lv.getAdapter().getItem(i)));
		return l;
	}
}

/*
 * Checks the refusals and limits around the detail screens under Robolectric, with the same
 * helpers as DetailJobsTest: publish as one account, then view as another. The cases covered are
 * login and side checks, ended items, the view payment and its badge, paging of the viewed and
 * collected lists, and failures. Setup that needs no UI, such as ending an item, recording views
 * or collects, and subscribing, goes straight to the API with TestSupport.http, and the screens
 * only read the result.
 */
package com.garlalor.ygrz.detail;

import static com.garlalor.ygrz.detail.Detail.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.model.UserBean;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The rules the detail jobs rest on: who may act, ended items, payment, paging, failures. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	/** Each menu entry and the attachments check login and the user's side; the owner gets no menu. */
	@Test
	public void whoMayAct() throws Exception {
		UserBean owner = TestSupport.registerAndLogin("1");
		String proj = publish(false, "1", "规则项目", "1", "file", "a.txt");
		Activity own = detail(ProjectDetialZQ.class, proj);
		// Owners see no menu but may open their own attachment; the .txt file opens as text/plain.
		assertEquals(View.GONE, own.findViewById(R.id.img_menu).getVisibility());
		tapFile(own, 0);
		assertEquals("text/plain", started(own).getType());
		TestSupport.registerAndLogin("3");
		String fund = publish(true, "1", "规则资金", "1", "file", "b.txt");

		// Clearing the current user in AppCfg logs out without a server call.
		AppCfg._instance.setCurrentUser(null);
		Activity a = detail(ProjectDetialZQ.class, proj);
		says(a, R.id.ll_sc, "请先登录后再进行收藏");
		says(a, R.id.ll_ck, "请先登录后再进行查看");
		says(a, R.id.ll_jb, "请先登录后再进行举报");
		// Attachments make the same login check as the menu entries.
		tapFile(a, 0);
		toast("请登录后再查看该项目方的资料");

		// A "2" account is on the project side, so each project action is refused for its side.
		TestSupport.registerAndLogin("2");
		a = detail(ProjectDetialZQ.class, proj);
		says(a, R.id.ll_sc, "只有资金方才能进行项目的收藏操作");
		says(a, R.id.ll_ck, "项目方不能查看项目方的资料");
		tapFile(a, 0);
		toast("项目方不能查看项目方的资料");
		Activity m = detail(MoneyDetialZQ.class, fund);
		tapFile(m, 0);
		// A project-side account may not download a fund's files until it pays.
		toast("付费之后才能下载资料");

		TestSupport.registerAndLogin("3");
		m = detail(MoneyDetialZQ.class, fund);
		says(m, R.id.ll_sc, "您当前为资金方，不能进行资金的收藏操作");
		says(m, R.id.ll_ck, "资金方不能查看资金方的资料");
		tapFile(m, 0);
		toast("资金方不能查看资金方的资料");
		// No refused tap may have started a viewer.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	/** An ended fund or equity project refuses every action. */
	@Test
	public void endedItems() throws Exception {
		UserBean owner = TestSupport.registerAndLogin("3");
		String fund = publish(true, "2", "已结束资金", "0", "file", "c.txt");
		result(TestSupport.http("/api/update_project_status", "token", owner.getToken(), "id", fund, "type", "2",
				"status", "1"));
		UserBean po = TestSupport.registerAndLogin("1");
		String proj = publish(false, "2", "已结束项目", "1");
		result(TestSupport.http("/api/update_project_status", "token", po.getToken(), "id", proj, "type", "1",
				"status", "1"));
		TestSupport.registerAndLogin("2");
		Activity m = detail(MoneyDetialZQ.class, fund);
		assertEquals("已结束", text(m, R.id.tv_state));
		for (int entry : new int[] { R.id.ll_sc, R.id.ll_ck, R.id.ll_jb })
			says(m, entry, "该信息已结束");
		// The attachment tap is refused like the menu entries.
		tapFile(m, 0);
		toast("该信息已结束");
		TestSupport.registerAndLogin("3");
		Activity gq = detail(ProjectDetialGQ.class, proj);
		assertEquals("已结束", text(gq, R.id.tv_state));
		for (int entry : new int[] { R.id.ll_sc, R.id.ll_ck, R.id.ll_jb })
			says(gq, entry, "该信息已结束");
	}

	/** A short owner sends only an intent (badge yfyx, no download); a paid view unlocks files, and is not charged twice. */
	@Test
	public void paymentBadgeAndDownload() throws Exception {
		UserBean owner = TestSupport.registerAndLogin("1");
		String proj = publish(false, "1", "付费项目", "1", "file", "d.txt");
		TestSupport.registerAndLogin("3");
		Activity a = detail(ProjectDetialZQ.class, proj);
		ImageView badge = (ImageView) a.findViewById(R.id.imageView1);
		// The badge is hidden until the viewer acts.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		menu(a, R.id.ll_ck);
		toast("该项目方余额不足，已将您的意向发送给他。");
		// Reopening the screen reloads the detail, and the badge then shows that the intent was
		// sent.
		a = detail(ProjectDetialZQ.class, proj);
		badge = (ImageView) a.findViewById(R.id.imageView1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(R.drawable.yfyx, shadowOf(badge.getDrawable()).getCreatedFromResId());
		tapFile(a, 0);
		// idle lets pending work run, so the null check below is not made too early.
		TestSupport.idle();
		assertNull(shadowOf(a).getNextStartedActivity());

		// With 30 in the balance, two views cost 10 in total (30 → 20): a second view is not
		// charged.
		TestSupport.setBalance(owner.getUid(), "30");
		menu(a, R.id.ll_ck);
		contactDialog();
		menu(a, R.id.ll_ck);
		contactDialog();
		assertEquals("20", balance(owner));
		Activity paid = detail(ProjectDetialZQ.class, proj);
		badge = (ImageView) paid.findViewById(R.id.imageView1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// After payment, the badge switches to the check image and the download opens.
		assertEquals(R.drawable.check, shadowOf(badge.getDrawable()).getCreatedFromResId());
		tapFile(paid, 0);
		assertEquals("text/plain", started(paid).getType());
	}

	/** The viewed and collected lists page on: the second page continues after the first, no row twice. */
	@Test
	public void listsPageOn() throws Exception {
		TestSupport.registerAndLogin("3");
		// 16 items each, one more than a first page of 15.
		String[] funds = new String[16];
		for (int i = 0; i < 16; i++)
			funds[i] = publish(true, "1", "资金" + i, "0");
		TestSupport.registerAndLogin("1");
		String[] projs = new String[16];
		for (int i = 0; i < 16; i++)
			projs[i] = publish(false, "1", "项目" + i, "0");
		UserBean fundSide = TestSupport.registerAndLogin("3");
		for (String p : projs) {
			// Views and collects are recorded through the API, so each list below has 16 rows to
			// page.
			result(TestSupport.http("/api/view_fund_contact", "token", fundSide.getToken(), "id", p, "type", "1"));
			result(TestSupport.http("/api/add_collect", "token", fundSide.getToken(), "id", p, "type", "1"));
		}
		assertPagesOn(open(LookProjectActivity.class, null), R.id.lv_search_list);
		assertPagesOn(open(MyCollectProjectList.class, null), R.id.lv_collectproj);
		UserBean projSide = TestSupport.registerAndLogin("2");
		for (String f : funds)
			result(TestSupport.http("/api/view_fund_contact", "token", projSide.getToken(), "id", f, "type", "2"));
		assertPagesOn(open(LookMoneyActivity.class, null), R.id.lv_search_list);
	}

	private static void assertPagesOn(Activity a, int list) throws Exception {
		ListView lv = list(a, list);
		// names waits for at least 15 rows; asserting exactly 15 proves the first page stops at
		// 15.
		assertEquals(15, names(lv, 15).size());
		pull(a, list, true);
		List<String> all = names(lv, 16);
		assertEquals(16, all.size());
		// 16 distinct names mean page two added only the sixteenth row, with no row repeated.
		assertEquals(16, new HashSet<String>(all).size());
	}

	/** The deliveries reloaded after their only items ended show no rows. */
	@Test
	public void deliveriesEmptyWhenTheirItemsEnd() throws Exception {
		String kind = "结束类" + System.nanoTime();
		UserBean po = TestSupport.registerAndLogin("1");
		String proj = publish(false, "1", "将结束项目", "1", "type", kind);
		UserBean fo = TestSupport.registerAndLogin("3");
		String fund = publish(true, "1", "将结束资金", "1", "type", kind);
		UserBean me = TestSupport.registerAndLogin("2");
		// One subscription entry, category 1 with the unique type, sent to both delivery
		// endpoints.
		String sub = "[{\"category\":\"1\",\"type\":\"" + kind + "\"}]";
		result(TestSupport.http("/api/take_project", "token", me.getToken(), "data", sub));
		result(TestSupport.http("/api/take_fund", "token", me.getToken(), "data", sub));
		Activity[] lists = { open(TakeProjectActivity.class, null), open(MoneyZDActivity.class, null) };
		for (Activity a : lists)
			names(list(a, R.id.lv_search_list), 1);
		result(TestSupport.http("/api/update_project_status", "token", po.getToken(), "id", proj, "type", "1", "status", "1"));
		result(TestSupport.http("/api/update_project_status", "token", fo.getToken(), "id", fund, "type", "2", "status", "1"));
		for (Activity a : lists) {
			ListView lv = list(a, R.id.lv_search_list);
			pull(a, R.id.lv_search_list, false);
			// Pulling down reloads; after that, only the header and footer views may remain.
			TestSupport.waitFor(() -> lv.getCount() == lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		}
	}

	/** Failures: an unknown fund closes its screen; a report the server refuses; the recommend form's checks and a repeat. */
	@Test
	public void failures() throws Exception {
		TestSupport.registerAndLogin("3");
		String fund = publish(true, "1", "自荐资金", "0");
		TestSupport.registerAndLogin("1");
		Activity gone = open(MoneyDetialZQ.class, "999999");
		// An unknown id closes the screen only after the server answers, so the test waits.
		TestSupport.waitFor(gone::isFinishing);
		// With no id at all, the screen is already finishing after setup.
		assertTrue(open(ProjectDetialGQ.class, null).isFinishing());

		Intent i = new Intent().putExtra("id", 999999).putExtra("type", "3");
		i.setClassName("com.garlalor.ygrz", ComplainProjectActivity.class.getName());
		Activity c = start(i);
		type(c, R.id.et_large_res, "虚假");
		c.findViewById(R.id.btn_sub).performClick();
		toast("发生错误请稍候再试");
		// A refused report leaves the screen open.
		assertFalse(c.isFinishing());

		// The same account recommends the same fund twice: round 0 succeeds and round 1 is
		// refused.
		for (int round = 0; round < 2; round++) {
			Intent h = new Intent().putExtra("id", Integer.parseInt(fund));
			h.setClassName("com.garlalor.ygrz", HandsUpActivity.class.getName());
			Activity hu = start(h);
			hu.findViewById(R.id.btn_submit).performClick();
			// The content text is checked before the attachment.
			toast("请填写自荐内容");
			type(hu, R.id.et_res, "自荐");
			hu.findViewById(R.id.btn_submit).performClick();
			toast("请添加自荐项目附件");
			ListView files = (ListView) hu.findViewById(R.id.lv_file_list);
			files.getAdapter().getView(0, null, files).findViewById(R.id.img_cz).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(hu).getNextStartedActivityForResult();
			shadowOf(hu).receiveResult(pick.intent, 1,
					new Intent().putExtra("filePath", file("p.pdf", "x").getAbsolutePath()));
			hu.findViewById(R.id.btn_submit).performClick();
			toast(round == 0 ? "自荐项目成功了" : "操作失败");
		}
	}

	/**
	 * Taps the menu entry and waits for its toast.
	 */
	private static void says(Activity a, int entry, String message) {
		menu(a, entry);
		toast(message);
	}
}

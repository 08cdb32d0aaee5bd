/*
 * Drives the project and fund detail screens the way a user does, under Robolectric. Each test
 * registers accounts through TestSupport, publishes items with Detail.publish, then logs in as a
 * viewer, since the account from the last registerAndLogin call is the one acting. It then opens
 * screens, taps menu entries, attachment rows or list rows, and waits on toasts, dialogs or
 * started intents. Screens that an activity launches are only recorded by the shadow, so the test
 * reads the intent with started and opens it itself with start.
 */
package com.garlalor.ygrz.detail;

import static com.garlalor.ygrz.detail.Detail.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.model.UserBean;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The detail screens' jobs, one a test, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	/** Each category opens in its own screen with every field; a fund shows its own; the owner's photo loads. */
	@Test
	public void projectAndFundDetails() throws Exception {
		// The publisher gets a profile first, so the owner name on each project screen reads the
		// profile's contact name.
		profile(TestSupport.registerAndLogin("1"), "测试公司");
		// Sized 5 so that index c is the category number 1 to 4 used below; slot 0 stays null.
		String[] ids = new String[5];
		for (int c = 1; c <= 4; c++)
			ids[c] = publish(false, "" + c, "项目" + c, "1");
		// No profile is set for this account, so the fund screen shows its phone as the user name.
		UserBean fundOwner = TestSupport.registerAndLogin("3");
		String fund = publish(true, "1", "资金1", "1");
		// A third account views the items, because an owner's own screen hides the menu.
		TestSupport.registerAndLogin("3");
		// Each row holds the screen class, the item id, and then view id and expected text pairs.
		// For example, rate "12.5" from PROJECT shows as "12.5% / 年", and money "5000" shows as
		// "5000万元".
		Object[][] screens = {
				{ ProjectDetialZQ.class, ids[1], R.id.tv_xmlb, "债权", R.id.tv_rzje, "5000万元", R.id.tv_qx, "24个月",
						R.id.tv_ll, "12.5% / 年", R.id.tv_dzywmc, "商业综合体", R.id.tv_dzywjz, "12000万元", R.id.tv_dzyl,
						"42%", R.id.tv_dbfs, "抵押+保证", R.id.tv_sshy, "房地产", R.id.tv_zz1, "二级", R.id.tv_zz2, "一级" },
				{ ProjectDetialGQ.class, ids[2], R.id.tv_xmlb, "股权", R.id.tv_gqxz, "民营", R.id.tv_sshy, "房地产",
						R.id.tv_rzje, "5000万元", R.id.tv_crbl, "30%", R.id.tv_ztgz, "20000万元", R.id.tv_gzbs,
						"8倍  x 上年净利润", R.id.tv_sndlr, "1000万元", R.id.tv_jnlr, "1500万元", R.id.tv_mnlr, "2000万元" },
				{ ProjectDetialZCZR.class, ids[3], R.id.tv_xmlb, "资产转让", R.id.tv_zrje, "5000万元", R.id.tv_zcjz,
						"12000万元" },
				{ ProjectDetialLGZR.class, ids[4], R.id.tv_xmlb, "委托项目", R.id.tv_qymc, "深圳测试置业", R.id.tv_gqxz,
						"民营", R.id.tv_crbl, "30%", R.id.tv_mnlr, "2000万元" } };
		for (Object[] s : screens) {
			// The cast is unchecked. The detail call returns only once tv_name has text, so the
			// fields below are already filled.
			Activity a = detail((Class<Activity>) s[0], (String) s[1]);
			check(a, Arrays.copyOfRange(s, 2, s.length));
			// These fields are common to all four categories; the owner is a "1" account, which
			// shows as 项目方.
			check(a, R.id.tv_user_name, "联系人", R.id.tv_user_type, "项目方", R.id.tv_xmlx, "房地产抵押融资",
					R.id.tv_szd, "广东省 深圳市", R.id.tv_xmjs, "项目介绍文字", R.id.tv_state, "进行中", R.id.tv_wt, "否");
			// The publish time varies from run to run, so only the leading digits of the year are
			// checked.
			assertTrue(text(a, R.id.tv_date).startsWith("20"));
			if (a instanceof ProjectDetialZQ)
				assertEquals(View.VISIBLE, a.findViewById(R.id.rl_hy1).getVisibility());
			// The owner's photo arrives after the detail, so the test waits for a drawable instead
			// of reading it at once.
			TestSupport.waitFor(() -> ((ImageView) a.findViewById(R.id.img_head)).getDrawable() != null);
		}
		// Fund amounts take 万 without 元: singlemoney "100-500" shows as "100-500万" and totalmoney
		// "5000" as "5000万".
		check(detail(MoneyDetialZQ.class, fund), R.id.tv_name, "资金1", R.id.tv_zjlb, "债权", R.id.tv_user_type,
				"资金方（银行）", R.id.tv_user_name, fundOwner.getPhone(), R.id.tv_state, "进行中", R.id.tv_tzlx, "过桥资金",
				R.id.tv_tzdq, "广东省", R.id.tv_tzhy, "房地产", R.id.tv_tzqj, "100-500万", R.id.tv_tzze, "5000万",
				R.id.tv_zjjs, "资金介绍文字", R.id.tv_wt, "否");
	}

	/**
	 * Reads idText as view id and text pairs, so an odd count ends with an index error. The
	 * activity's string form names the failing screen in the assertion message.
	 */
	static void check(Activity a, Object... idText) {
		for (int i = 0; i < idText.length; i += 2)
			assertEquals(a + "", idText[i + 1], text(a, (Integer) idText[i]));
	}

	/** A file the viewer may open is downloaded and handed to a viewer by its type; an unknown type gets a message. */
	@Test
	public void attachmentsOpenByType() throws Exception {
		TestSupport.registerAndLogin("1");
		// publish keys each file by its index in fields, so the two files go up as "file0" and
		// "file2".
		String id = publish(false, "1", "带附件项目", "0", "file", "计划书.pdf", "file", "数据.zip");
		TestSupport.registerAndLogin("3");
		Activity a = detail(ProjectDetialZQ.class, id);
		ListView lv = (ListView) a.findViewById(R.id.lv_file_list);
		// The list fills after the detail arrives, so the test waits for both rows.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		// The server's row order is not assumed; the position whose name is the pdf is chosen.
		int pdf = "计划书.pdf".equals(((Map<?, ?>) lv.getAdapter().getItem(0)).get("name")) ? 0 : 1;
		tapFile(a, pdf);
		Intent view = started(a);
		// Action and MIME type are joined, so one failure shows both.
		assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
		File got = new File(view.getData().getPath()); // the download, under the attachment's name
		// When the download kept its name, the test compares the contents Detail.file wrote ("内容 "
		// plus the name). Otherwise it compares the name, so a failure shows the name that was
		// actually used.
		assertEquals("内容 计划书.pdf", got.getName().equals("计划书.pdf") ? new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8") : got.getName());
		// 1 - pdf is the zip row; that type has no viewer, so a toast is expected instead of an
		// intent.
		tapFile(a, 1 - pdf);
		toast("文件格式不能识别");
	}

	/** Collect a project (fund side) and a fund (project side), again; my collections with their deletes. */
	@Test
	public void collectAndMyCollections() throws Exception {
		TestSupport.registerAndLogin("1");
		String proj = publish(false, "1", "收藏项目", "1");
		TestSupport.registerAndLogin("3");
		String fund = publish(true, "3", "收藏资金", "1");
		TestSupport.registerAndLogin("3");
		Activity zq = detail(ProjectDetialZQ.class, proj);
		// The first tap collects the project and confirms with a toast.
		menu(zq, R.id.ll_sc);
		toast("收藏成功");
		// A second tap shows the collected icon in the menu and an already-collected toast, with
		// no second collection.
		View popup = menu(zq, R.id.ll_sc);
		assertEquals(R.drawable.menu_faverate, shadowOf(((ImageView) popup.findViewById(R.id.img_collect))
				.getDrawable()).getCreatedFromResId());
		toast("已收藏");
		Activity mine = open(MyCollectProjectList.class, null);
		ListView lv = list(mine, R.id.lv_collectproj);
		assertEquals(Arrays.asList("收藏项目"), names(lv, 1));
		// Position 1, because position 0 of the pull-to-refresh list's ListView is the library's
		// header row.
		lv.performItemClick(null, 1, 0);
		Intent detail = started(mine);
		assertEquals(ProjectDetialZQ.class.getName(), detail.getComponent().getClassName());
		assertEquals(Integer.parseInt(proj), detail.getIntExtra("id", 0));
		// Returning true means the long press was consumed and starts the delete.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0));
		toast("删除成功");
		// names with a count of 0 returns at its first check, so this reads the rows as they are
		// right after the delete toast.
		assertEquals(0, rows(lv));

		// A "1" account is needed here, because fund-side accounts cannot collect funds.
		TestSupport.registerAndLogin("1");
		Activity m = detail(MoneyDetialZQ.class, fund);
		menu(m, R.id.ll_sc);
		toast("收藏成功");
		menu(m, R.id.ll_sc);
		// Funds answer a repeat collect with their own message, unlike projects.
		toast("该资金已经收藏过了");
		Activity coll = open(CollMoneyActivity.class, null);
		// This list is a plain ListView with no header, so row 0 is the first fund.
		ListView swipe = (ListView) coll.findViewById(R.id.lv_search_list1);
		assertEquals(Arrays.asList("收藏资金"), names(swipe, 1));
		// Measuring and laying out at 480×800 creates real child rows, so the touch coordinates
		// below land on the first row.
		swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		swipe.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The finger goes down at x=400 and then moves and lifts at x=100, all at y=20, 10 ms
		// apart: a 300-pixel leftward drag across the first row.
		for (int i = 0; i < 4; i++) // a finger sliding the first row to the left
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], i == 0 ? 400 : 100, 20, 0));
		ViewGroup row = (ViewGroup) swipe.getChildAt(0);
		// The order of the row's two children is not assumed; the menu is the child whose first
		// grandchild has a click listener.
		int menuIndex = ((ViewGroup) row.getChildAt(0)).getChildAt(0).hasOnClickListeners() ? 0 : 1; // the menu behind the row
		// The content child must have slid left, showing the menu.
		assertTrue(row.getChildAt(1 - menuIndex).getTranslationX() < 0);
		((ViewGroup) row.getChildAt(menuIndex)).getChildAt(0).performClick();
		toast("删除成功");
		// With no header in this list, a count of 0 means no rows are left.
		assertEquals(0, swipe.getAdapter().getCount());
	}

	/** Viewing a contact: unpaid gives the balance message; with a balance the dialog opens, the balance falls, the item is in the viewed lists. */
	@Test
	public void viewContact() throws Exception {
		UserBean owner = TestSupport.registerAndLogin("1");
		profile(owner, "项目方公司");
		String proj = publish(false, "1", "查看项目", "1");
		UserBean fundOwner = TestSupport.registerAndLogin("3");
		String fund = publish(true, "1", "查看资金", "1");
		TestSupport.registerAndLogin("3");
		Activity zq = detail(ProjectDetialZQ.class, proj);
		menu(zq, R.id.ll_ck);
		// The project owner has no balance yet, so the viewer gets the owner-balance message and
		// no dialog.
		toast("该项目方余额不足，已将您的意向发送给他。");
		// Once the owner has 100, the same tap opens the contact dialog.
		TestSupport.setBalance(owner.getUid(), "100");
		menu(zq, R.id.ll_ck);
		Dialog d = contactDialog();
		assertEquals("项目方公司", text(d, R.id.tv_company_name));
		assertEquals(owner.getPhone(), text(d, R.id.tv_phone));
		assertEquals("经理", text(d, R.id.tv_job));
		// The recommend row appears only in a fund's contact dialog (see recommendMyProject).
		assertEquals(View.GONE, d.findViewById(R.id.rl_zjxm).getVisibility());
		// Viewing a project charges its owner: 100 − 10 = 90.
		assertEquals("90", balance(owner));
		assertEquals(Arrays.asList("查看项目"), names(list(open(LookProjectActivity.class, null), R.id.lv_search_list), 1));

		UserBean viewer = TestSupport.registerAndLogin("2");
		Activity m = detail(MoneyDetialZQ.class, fund);
		menu(m, R.id.ll_ck);
		// For a fund, the message is about the viewer's own balance, because the viewer pays.
		toast("您的余额不足无法查看该资金方的联系方式，请马上充值。");
		TestSupport.setBalance(viewer.getUid(), "50");
		menu(m, R.id.ll_ck);
		assertEquals(fundOwner.getPhone(), text(contactDialog(), R.id.tv_phone));
		// The viewer is charged 10: 50 − 10 = 40.
		assertEquals("40", balance(viewer));
		assertEquals(Arrays.asList("查看资金"), names(list(open(LookMoneyActivity.class, null), R.id.lv_search_list), 1));
	}

	/** Report a project (and a fund) from the menu; nothing ticked and no text gives the message. */
	@Test
	public void report() throws Exception {
		TestSupport.registerAndLogin("1");
		String proj = publish(false, "3", "举报项目", "1");
		TestSupport.registerAndLogin("3");
		// Category "3" opens in ProjectDetialZCZR.
		Activity a = detail(ProjectDetialZCZR.class, proj);
		menu(a, R.id.ll_jb);
		Intent i = started(a);
		// The report screen receives the item kind as a string extra; it is "2" for this project.
		assertEquals("2", i.getStringExtra("type"));
		Activity c = start(i);
		assertEquals("项目举报", text(c, R.id.tv_title));
		// With nothing ticked and no text, the screen shows a message and stays open.
		c.findViewById(R.id.btn_sub).performClick();
		toast("请至少选择一项举报原因，或者填写举报内容");
		((android.widget.CheckBox) c.findViewById(R.id.cb_2)).setChecked(true);
		type(c, R.id.et_large_res, "身份不实");
		c.findViewById(R.id.btn_sub).performClick();
		toast("举报成功");
		// A report the server accepts closes the screen.
		assertTrue(c.isFinishing());
	}

	/** From a fund's contact dialog, recommend my project with a text and a file; it shows in my recommendations. */
	@Test
	public void recommendMyProject() throws Exception {
		TestSupport.registerAndLogin("3");
		// Published with search "0", so the detail shows 是 for tv_wt; "1" showed 否 in
		// projectAndFundDetails.
		String fund = publish(true, "2", "委托资金", "0");
		TestSupport.registerAndLogin("1");
		Activity m = detail(MoneyDetialZQ.class, fund);
		assertEquals("是", text(m, R.id.tv_wt));
		menu(m, R.id.ll_ck);
		Dialog d = contactDialog();
		// The recommend row starts HandsUpActivity; start opens it from the recorded intent.
		d.findViewById(R.id.rl_zjxm).performClick();
		Activity h = start(started(m));
		ListView files = (ListView) h.findViewById(R.id.lv_file_list);
		// Row 0 is the add-file row. A fresh view from the adapter carries the same click handler,
		// and it starts the file picker for a result.
		files.getAdapter().getView(0, null, files).findViewById(R.id.img_cz).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(SystemFileList.class.getName(), pick.intent.getComponent().getClassName());
		// Answers as SystemFileList does, with result code 1 and a "filePath" extra.
		shadowOf(h).receiveResult(pick.intent, 1, new Intent().putExtra("filePath", file("plan.pdf", "计划").getPath()));
		// The picked file adds a row, so the list holds 2 rows.
		assertEquals(2, files.getAdapter().getCount());
		type(h, R.id.et_res, "我们的项目很合适");
		h.findViewById(R.id.btn_submit).performClick();
		toast("自荐项目成功了");
		assertTrue(h.isFinishing());
		Activity mine = open(MyRecommendProjectList.class, null);
		ListView lv = list(mine, R.id.lv_collectproj);
		// The recommendations load asynchronously, so the test waits for exactly one data row.
		TestSupport.waitFor(() -> rows(lv) == 1);
		// Position 1 skips the header row.
		View row = lv.getAdapter().getView(1, null, lv);
		Object[] shown = { R.id.tv_fund_title, "自荐给：委托资金", R.id.tv_content, "我们的项目很合适", R.id.tv_files, "附件：plan.pdf" };
		for (int i = 0; i < shown.length; i += 2)
			assertEquals(shown[i + 1], ((android.widget.TextView) row.findViewById((Integer) shown[i])).getText() + "");
	}

	/** Subscriptions are saved and seen again on reopening; the deliveries list the matching items only. */
	@Test
	public void subscriptionsAndDeliveries() throws Exception {
		// nanoTime makes the type unique, so items from other tests never match this subscription.
		String kind = "订阅类" + System.nanoTime();
		TestSupport.registerAndLogin("1");
		// 3000 lies inside the 1000–10000 range subscribed below, while 90000 does not.
		publish(false, "1", "匹配项目", "1", "type", kind, "money", "3000");
		publish(false, "1", "金额不符", "1", "type", kind, "money", "90000");
		// Category "2" falls outside the project subscription, which is category 1 (the first
		// check).
		publish(false, "2", "类别不符", "1", "type", kind);
		TestSupport.registerAndLogin("3");
		// A single amount of 250 falls inside "200-300"; the fund in 北京市 fails the 广东省 area.
		publish(true, "2", "匹配资金", "1", "type", kind, "singlemoney", "200-300");
		publish(true, "2", "地区不符", "1", "type", kind, "area", "北京市");
		TestSupport.registerAndLogin("2");

		Activity b = open(BookProjectActivity.class, null);
		b.findViewById(R.id.img_check1).performClick();
		pick(b, R.id.rl_lx1, SelectTypeActivity.class, kind);
		pick(b, R.id.rl_hy1, SelectIndustry.class, "房地产");
		pick(b, R.id.rl_dq1, ChoiceAreaActivity.class, "广东省 深圳市");
		type(b, R.id.et1_money1, "1000");
		type(b, R.id.et1_money2, "10000");
		b.findViewById(R.id.btn_book).performClick();
		toast("订阅成功");
		Activity again = open(BookProjectActivity.class, null);
		TestSupport.waitFor(() -> kind.equals(text(again, R.id.tv_lx1)));
		// Tags "1" and "0" concatenate to "10": first box ticked, second not.
		assertEquals("10", "" + again.findViewById(R.id.img_check1).getTag() + again.findViewById(R.id.img_check2).getTag());
		check(again, R.id.tv_hy1, "房地产", R.id.tv_dq1_gn, "广东省 深圳市", R.id.et1_money1, "1000", R.id.et1_money2, "10000");
		// Of the three projects, only the one matching type, category, industry, area and amount
		// is delivered.
		assertEquals(Arrays.asList("匹配项目"), names(list(open(TakeProjectActivity.class, null), R.id.lv_search_list), 1));

		Activity bm = open(BookMoneyActivity.class, null);
		// The fund form ticks the second box, and its fields are the ones ending in 2.
		bm.findViewById(R.id.img_check2).performClick();
		pick(bm, R.id.rl_lx2, SelectTypeActivity.class, kind);
		pick(bm, R.id.rl_dq2, ChoiceAreaActivity.class, "广东省");
		type(bm, R.id.et2_money1, "250");
		bm.findViewById(R.id.btn_book).performClick();
		toast("订阅成功");
		Activity bm2 = open(BookMoneyActivity.class, null);
		TestSupport.waitFor(() -> kind.equals(text(bm2, R.id.tv_lx2)));
		check(bm2, R.id.tv_dq2_gn, "广东省", R.id.et2_money1, "250");
		Activity zd = open(MoneyZDActivity.class, null);
		ListView lv = list(zd, R.id.lv_search_list);
		assertEquals(Arrays.asList("匹配资金"), names(lv, 1));
		// Position 1 skips the header; a delivered fund opens in MoneyDetialZQ.
		lv.performItemClick(null, 1, 0);
		assertEquals(MoneyDetialZQ.class.getName(), started(zd).getComponent().getClassName());
	}

	/** Taps row, checks it opened picker, and answers as the picker does. */
	static void pick(Activity a, int row, Class<?> picker, String value) {
		// The row must start the picker for a result; that request is the one answered below.
		a.findViewById(row).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(picker.getName(), r.intent.getComponent().getClassName());
		// Result code 1 with a "value" extra is how the pickers answer.
		shadowOf(a).receiveResult(r.intent, 1, new Intent().putExtra("value", value));
	}
}

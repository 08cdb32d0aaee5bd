/*
 * Tests for the my-projects and my-funds lists: a published item is ended and reopened through its
 * status control, edited on its edit screen with attachments swapped, and the list reloads once
 * the edit screen returns. There is also a test for picking one of the user's uploaded files.
 * row() reads the list with its header offset and gives null until a row exists, which the waits
 * rely on. edit() taps a row, keeps the request intent that the tap started and builds the edit
 * screen from it. Later, that request is answered with receiveResult to trigger the list's reload.
 * Server state is checked through Forms.newest and Forms.mine.
 */
package com.garlalor.ygrz.publish;

import static com.garlalor.ygrz.publish.Forms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.model.UserBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** My published projects and funds: list, end/reopen, edit; my uploaded files. */
@RunWith(RobolectricTestRunner.class)
public class MyPublishedTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	static ListView list(Activity a) {
		// The pull-to-refresh view wraps a ListView that carries a header and a footer around the
		// items.
		return ((PullToRefreshBase<ListView>) a.findViewById(R.id.lv_search_list)).getRefreshableView();
	}

	/** The field of list row i (0 = first item; the list has a header row). */
	static String row(Activity a, int i, String key) {
		ListView lv = list(a);
		// Item i sits at adapter index i+1, and the count must exceed i+2 for it to exist; with
		// one item the count is 3, so row 0 is read and row 1 gives null.
		return lv.getAdapter().getCount() > i + 2 ? ((Map) lv.getAdapter().getItem(i + 1)).get(key) + "" : null;
	}

	/** Taps the status control of row i and confirms the dialog; waits for the reloaded row. */
	static void toggle(Activity a, int i, String expected) {
		ListView lv = list(a);
		((TextView) lv.getAdapter().getView(i + 1, null, lv).findViewById(R.id.tv_status)).performClick();
		// Idling lets the confirmation dialog appear before the latest dialog is taken.
		TestSupport.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the reloaded list shows the expected status for row i.
		TestSupport.waitFor(() -> expected.equals(row(a, i, "status")));
	}

	/** Taps row i, returns the edit screen it starts (its request is kept to answer it). */
	static <T extends Activity> T edit(Activity list, Class<T> form, int i, ShadowActivity.IntentForResult[] req) {
		list(list).performItemClick(null, i + 1, 0);
		// The request is stored in req so the test can later answer it and trigger the list's
		// reload.
		req[0] = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(form.getName(), req[0].intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(form, req[0].intent).setup().get();
		// Waits for exactly two attachment rows, so callers must have published the item with two
		// files.
		TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.lv_file_list)).getCount() == 2);
		return a;
	}

	/** The names of the item's attachments, sorted. */
	static String fileNames(JSONObject d) throws Exception {
		// A TreeSet sorts the names and ignores server order; for example, files c and b give
		// "[b.pdf, c.pdf]".
		java.util.TreeSet<String> out = new java.util.TreeSet<String>();
		for (int i = 0; i < d.getJSONArray("files").length(); i++)
			out.add(d.getJSONArray("files").getJSONObject(i).getString("name"));
		return out.toString();
	}

	@Test
	public void myProjectIsEndedReopenedAndEdited() throws Exception {
		UserBean user = TestSupport.registerAndLogin("1");
		PublishProjectActivity p = PublishProjectTest.open("股权");
		pick(p, R.id.rl_gq_lx, DialogSelect.class, "转让控股权/并购");
		pick(p, R.id.rl_gq_xz, DialogSelect.class, "老股转让");
		type(p, R.id.et_proj_name, "控股权转让");
		type(p, R.id.et_zr_name, "某集团");
		type(p, R.id.et_gq_zrr, "某子公司");
		pick(p, R.id.rl_gq_hy, SelectIndustry.class, "零售");
		area(p, R.id.rl_gq_szd, "厦门");
		type(p, R.id.et_rzje_gq, "100");
		// Two files are attached so that the wait in edit() for two attachment rows can pass.
		attach(p, Forms.file("a.pdf", "a"));
		attach(p, Forms.file("b.pdf", "b"));
		assertEquals("项目发布成功", submit(p));

		MyProjectActivity my = Robolectric.buildActivity(MyProjectActivity.class).setup().get();
		// Waits for the list's first load to show the new project.
		TestSupport.waitFor(() -> "控股权转让".equals(row(my, 0, "name")));
		toggle(my, 0, "1");
		assertEquals("1", Forms.newest(user, false).getString("status"));
		toggle(my, 0, "0");

		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		ModifyProjectActivity m = edit(my, ModifyProjectActivity.class, 0, req);
		assertEquals("控股权转让", text(m, R.id.et_proj_name));
		assertEquals("某子公司", text(m, R.id.et_gq_zrr));
		// An empty title is refused before anything is sent, and the edit screen stays open with
		// its fields.
		type(m, R.id.et_proj_name, "");
		assertEquals("请输入标题", refused(m));
		// the last of the loaded attachments goes, after the refused submit
		String gone = (String) ((Map) ((ListView) m.findViewById(R.id.lv_file_list)).getAdapter().getItem(1)).get("name");
		Forms.removeFile(m, gone);
		attach(m, Forms.file("c.pdf", "c"));
		type(m, R.id.et_proj_name, "控股权转让(降价)");
		type(m, R.id.et_rzje_gq, "90");
		assertEquals("项目修改成功", submit(m));
		JSONObject d = Forms.newest(user, false);
		assertEquals("90", d.getString("money"));
		// The username was not touched while editing, so it must be kept on the server.
		assertEquals("某子公司", d.getString("username"));
		// For example, removing b.pdf and adding c.pdf leaves "[a.pdf, c.pdf]".
		assertEquals(gone.equals("a.pdf") ? "[b.pdf, c.pdf]" : "[a.pdf, c.pdf]", fileNames(d));

		// Even a cancelled result makes the list reload and show the renamed project.
		shadowOf(my).receiveResult(req[0].intent, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor(() -> "控股权转让(降价)".equals(row(my, 0, "name")));
	}

	@Test
	public void myFundIsEndedAndEditedAndTheListReloadsFromTheTop() throws Exception {
		UserBean user = TestSupport.registerAndLogin("3");
		// Fifteen older funds are sent first, so the new fund is listed first and the list needs a
		// second page.
		for (int i = 0; i < 15; i++)
			Forms.api("send_fund", "token", user.getToken(), "category", "2", "type", "股票", "title", "旧基金" + i,
					"area", "上海", "industry", "金融", "singlemoney", "1-2", "totalmoney", "9");
		PublishMoney p = PublishMoneyTest.open("债权", "新基金");
		pick(p, R.id.rl_lx, SelectTypeActivity.class, "融资租赁");
		pick(p, R.id.rl_hy, SelectIndustry.class, "能源");
		attach(p, Forms.file("x.pdf", "x"));
		attach(p, Forms.file("y.pdf", "y"));
		assertEquals("资金发布成功", submit(p));

		MyMoneyActivity my = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		TestSupport.waitFor(() -> "新基金".equals(row(my, 0, "name")));
		toggle(my, 0, "1");
		assertEquals("1", Forms.newest(user, true).getString("status"));
		// the user pulls up for the second page
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) my.findViewById(R.id.lv_search_list);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
		// Row 15 is the sixteenth item, so it appears only once the second page has been added.
		TestSupport.waitFor(() -> row(my, 15, "name") != null);

		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		ModifyMoneyActivity m = edit(my, ModifyMoneyActivity.class, 0, req);
		// These amounts come from the filling done by PublishMoneyTest.open, loaded back from the
		// server.
		assertEquals("100", text(m, R.id.et_money1));
		assertEquals("500", text(m, R.id.et_money2));
		Forms.removeFile(m, "x.pdf");
		attach(m, Forms.file("z.pdf", "z"));
		type(m, R.id.et_title, "新基金(扩募)");
		type(m, R.id.et_money3, "6000");
		assertEquals("资金发布成功", submit(m));
		JSONObject d = Forms.newest(user, true);
		assertEquals("6000", d.getString("totalmoney"));
		// x.pdf was removed and z.pdf added, so only y.pdf and z.pdf remain on the server.
		assertEquals("[y.pdf, z.pdf]", fileNames(d));

		shadowOf(my).receiveResult(req[0].intent, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor(() -> "新基金(扩募)".equals(row(my, 0, "name")));
		// After the reload, the count minus header and footer is 15 again, so only the first page
		// is held and the second page is dropped.
		assertEquals(15, list(my).getAdapter().getCount() - 2); // the first page again
	}

	@Test
	public void editOfAMissingFundCloses() {
		TestSupport.registerAndLogin("3");
		ModifyMoneyActivity m = Robolectric.buildActivity(ModifyMoneyActivity.class,
				new android.content.Intent().putExtra("id", 999999)).setup().get();
		// An id with no fund behind it makes the edit screen finish itself once its load answers.
		TestSupport.waitFor(m::isFinishing);
	}

	/** Editing a PPP project, its industry row picks a new industry. */
	@Test
	public void editOfAPppProjectPicksItsIndustry() throws Exception {
		UserBean user = TestSupport.registerAndLogin("1");
		Forms.api("send_project", "token", user.getToken(), "category", "1", "type", "政府平台融资(PPP)", "title",
				"PPP改", "industry", "市政公用", "grade_level", "AA", "belong_gov", "市级", "area", "武汉", "company", "城投",
				"money", "500", "deadline", "12", "rate", "6");
		int id = Forms.mine(user, false).getJSONObject(0).getInt("id");
		ModifyProjectActivity m = Robolectric.buildActivity(ModifyProjectActivity.class,
				new android.content.Intent().putExtra("id", id)).setup().get();
		// Waits until the industry loaded from the server is shown before picking a new one.
		TestSupport.waitFor(() -> "市政公用".equals(text(m, R.id.tv_zf_hy)));
		pick(m, R.id.rl_zf_hy, SelectIndustry.class, "新能源");
		assertEquals("项目修改成功", submit(m));
		assertEquals("新能源", Forms.newest(user, false).getString("industry"));
	}

	@Test
	public void myUploadedFilesArePicked() throws Exception {
		UserBean user = TestSupport.registerAndLogin("3");
		PublishMoney p = PublishMoneyTest.open("股权", "带附件的基金");
		pick(p, R.id.rl_lx, SelectTypeActivity.class, "新三板");
		pick(p, R.id.rl_hy, SelectIndustry.class, "不限");
		attach(p, Forms.file("one.pdf", "1"));
		attach(p, Forms.file("two.pdf", "2"));
		assertEquals("资金发布成功", submit(p));
		JSONArray files = Forms.newest(user, true).getJSONArray("files");
		// The server's file order is not fixed, so the index of two.pdf is looked up.
		int two = files.getJSONObject(0).getString("name").equals("two.pdf") ? 0 : 1;

		UpLoadFileActivity u = Robolectric.buildActivity(UpLoadFileActivity.class).setup().get();
		ListView lv = (ListView) u.findViewById(R.id.lv_files);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		// The list's order is not fixed either, so the row showing two.pdf is found before it is
		// tapped.
		int row = ((Map) lv.getAdapter().getItem(0)).get("filename").equals("two.pdf") ? 0 : 1;
		lv.performItemClick(null, row, 0);
		u.findViewById(R.id.btn_upload).performClick();
		// The result must carry code 1 and a "values" JSON array holding only the chosen file,
		// with the same id as on the server.
		assertEquals(1, shadowOf(u).getResultCode());
		JSONArray values = new JSONArray(shadowOf(u).getResultIntent().getStringExtra("values"));
		assertEquals(1, values.length());
		assertEquals(files.getJSONObject(two).getString("id"), values.getJSONObject(0).getString("id"));
		assertEquals("two.pdf", values.getJSONObject(0).getString("filename"));
		assertTrue(u.isFinishing());
	}
}

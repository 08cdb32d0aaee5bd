/*
 * Tests that a publish form saved as a draft is listed in DraftActMore, reopens into the right
 * form with its fields restored, can then be published, and can be deleted from the list. Forms'
 * helpers type into fields and answer the pickers. save() taps tv_save and checks the draft toast.
 * resume() opens the draft list with a type extra, taps the row whose name matches and builds the
 * form from the intent that tap started. What was published is then read back from the server
 * through Forms.newest, so each test registers and logs in a user first.
 */
package com.garlalor.ygrz.publish;

import static com.garlalor.ygrz.publish.Forms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.model.UserBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Drafts: saved on the publish forms, listed in DraftActMore, resumed into the form, deleted. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	static void save(Activity a) {
		a.findViewById(R.id.tv_save).performClick();
		// The toast is read with no waiting, so saving a draft must finish within the click.
		assertEquals("已保存草稿", ShadowToast.getTextOfLatestToast());
	}

	static ListView drafts(DraftActMore d) {
		// The inner ListView of the pull-to-refresh view holds a header row, so draft rows start
		// at adapter index 1.
		return ((PullToRefreshListView) d.findViewById(R.id.lv_draft)).getRefreshableView();
	}

	/** The list position (after the header row) of the draft titled name. */
	static int row(DraftActMore d, String name) {
		ListView lv = drafts(d);
		// Starts at 1 to skip the header, and the Map check skips non-draft entries such as the
		// footer; an unmatched name fails the test.
		for (int i = 1; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Map && name.equals(((Map) lv.getAdapter().getItem(i)).get("name")))
				return i;
		throw new AssertionError(name + " not listed");
	}

	/** Opens the drafts list (fund drafts with type 1), taps the draft titled name and opens the form it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T resume(Class<T> form, int type, String name) {
		// The type extra selects the list: 0 is passed for project drafts and 1 for fund drafts.
		DraftActMore d = Robolectric.buildActivity(DraftActMore.class, new Intent().putExtra("type", type)).setup().get();
		drafts(d).performItemClick(null, row(d, name), 0);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(form.getName(), next.getComponent().getClassName());
		// The form is built from the started intent, so it receives whatever extras the draft tap
		// put in it.
		return Robolectric.buildActivity(form, next).setup().get();
	}

	@Test
	public void projectDraftIsListedResumedPublishedAndDeleted() throws Exception {
		UserBean user = TestSupport.registerAndLogin("2");
		PublishProjectActivity a = PublishProjectTest.open("资产转让");
		pick(a, R.id.rl_zczr_lx, DialogSelect.class, "艺术品");
		type(a, R.id.et_proj_name, "油画转让");
		type(a, R.id.et_zczr_name, "某画廊");
		area(a, R.id.rl_zczr_szd, "北京");
		type(a, R.id.et_zr_money, "50");
		type(a, R.id.et_zr_value, "60");
		save(a);

		// The fields checked next were typed before the save, so equal text shows that the draft
		// was restored into the form.
		a = resume(PublishProjectActivity.class, 0, "油画转让");
		assertEquals("艺术品", text(a, R.id.tv_zczr_lx));
		assertEquals("某画廊", text(a, R.id.et_zczr_name));
		assertEquals("60", text(a, R.id.et_zr_value));
		assertEquals("项目发布成功", submit(a));
		// The company typed into the draft must reach the server once the resumed form is
		// published.
		assertEquals("某画廊", Forms.newest(user, false).getString("company"));

		// Opened with no type extra, this list still shows the project draft saved above.
		DraftActMore d = Robolectric.buildActivity(DraftActMore.class).setup().get();
		ListView lv = drafts(d);
		// The long-click listener is called directly, and the dialog it opens is confirmed to
		// delete the draft.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(d, "油画转让"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the delete run before the list is counted.
		TestSupport.idle();
		// A count of 2 leaves only the header and footer, so no draft row remains.
		assertEquals(2, lv.getAdapter().getCount()); // the list's header and footer only
		// Project drafts are kept as a JSON array under "obj" in the "publishProject" preferences,
		// which must be "[]" after the only draft is deleted.
		assertEquals("[]", a.getSharedPreferences("publishProject", android.content.Context.MODE_PRIVATE).getString("obj", ""));
	}

	@Test
	public void resumedPppAndEquityDraftsCanBePublished() throws Exception {
		UserBean user = TestSupport.registerAndLogin("1");
		PublishProjectActivity a = PublishProjectTest.open("债权");
		pick(a, R.id.rl_zq_pt_lx, DialogSelect.class, "政府平台融资(PPP)");
		type(a, R.id.et_proj_name, "PPP草稿");
		pick(a, R.id.rl_zf_hy, SelectIndustry.class, "交通");
		type(a, R.id.et_rz_pj, "AA");
		type(a, R.id.et_rz_zszf, "省级");
		area(a, R.id.rl_zf_szd, "成都");
		type(a, R.id.et_zf_name, "城投");
		// debtTerms fills the remaining debt fields that a PPP project needs before it can be
		// saved.
		PublishProjectTest.debtTerms(a);
		save(a);
		// A second form is opened after the first draft is saved, so both drafts must be listed
		// side by side.
		a = PublishProjectTest.open("股权");
		pick(a, R.id.rl_gq_lx, DialogSelect.class, "新三板");
		pick(a, R.id.rl_gq_xz, DialogSelect.class, "老股转让");
		type(a, R.id.et_proj_name, "股权草稿");
		type(a, R.id.et_zr_name, "李四");
		type(a, R.id.et_gq_zrr, "某股份");
		pick(a, R.id.rl_gq_hy, SelectIndustry.class, "制造");
		area(a, R.id.rl_gq_szd, "苏州");
		type(a, R.id.et_rzje_gq, "90");
		save(a);

		a = resume(PublishProjectActivity.class, 0, "PPP草稿");
		assertEquals("项目发布成功", submit(a));
		JSONObject d = Forms.newest(user, false);
		// The PPP type and the belong_gov text, both set before saving, must survive the resume
		// and the publish.
		assertEquals("政府平台融资(PPP)", d.getString("type"));
		assertEquals("省级", d.getString("belong_gov"));
		a = resume(PublishProjectActivity.class, 0, "股权草稿");
		assertEquals("新三板", text(a, R.id.tv_gq_lx));
		assertEquals("项目发布成功", submit(a));
		assertEquals("某股份", Forms.newest(user, false).getString("username"));
	}

	@Test
	public void fundDraftIsListedResumedAndPublished() throws Exception {
		UserBean user = TestSupport.registerAndLogin("3");
		PublishMoney a = PublishMoneyTest.open("债权", "基金草稿");
		pick(a, R.id.rl_lx, SelectTypeActivity.class, "短期过桥");
		pick(a, R.id.rl_hy, SelectIndustry.class, "金融");
		save(a);

		a = resume(PublishMoney.class, 1, "基金草稿");
		assertEquals("短期过桥", text(a, R.id.tv_lx));
		// et_money2 is not typed in this test, so 500 must come from the filling done by
		// PublishMoneyTest.open and be kept in the fund draft.
		assertEquals("500", text(a, R.id.et_money2));
		assertEquals("资金发布成功", submit(a));
		assertEquals("短期过桥", Forms.newest(user, true).getString("type"));
	}

	/** 保存草稿 on the edit screens adds a draft that the drafts lists show and the publish forms resume. */
	@Test
	public void editScreenDraftsAreListedAndResumed() throws Exception {
		UserBean user = TestSupport.registerAndLogin("1");
		// The project is created through the API, so the draft here starts from the edit screen
		// and not from a publish form.
		Forms.api("send_project", "token", user.getToken(), "category", "1", "type", "短期过桥", "title", "过桥项目",
				"industry", "房地产", "money", "80", "aptitude", "一级");
		int id = Forms.mine(user, false).getJSONObject(0).getInt("id");
		ModifyProjectActivity m = Robolectric.buildActivity(ModifyProjectActivity.class, new Intent().putExtra("id", id))
				.setup().get();
		TestSupport.waitFor(() -> "过桥项目".equals(text(m, R.id.et_proj_name)));
		type(m, R.id.et_proj_name, "过桥项目(改)");
		m.findViewById(R.id.tv_save).performClick();
		// On the project edit screen, saving a draft closes the screen.
		assertTrue(m.isFinishing());
		PublishProjectActivity a = resume(PublishProjectActivity.class, 0, "过桥项目(改)");
		assertEquals("短期过桥", text(a, R.id.tv_lx1));
		assertEquals("80", text(a, R.id.et_rzje1));
		assertEquals("一级", text(a, R.id.et_pt_zz));

		user = TestSupport.registerAndLogin("3");
		Forms.api("send_fund", "token", user.getToken(), "category", "2", "type", "股票", "title", "成长基金",
				"singlemoney", "100-500", "totalmoney", "9");
		id = Forms.mine(user, true).getJSONObject(0).getInt("id");
		ModifyMoneyActivity f = Robolectric.buildActivity(ModifyMoneyActivity.class, new Intent().putExtra("id", id))
				.setup().get();
		TestSupport.waitFor(() -> "成长基金".equals(text(f, R.id.et_title)));
		type(f, R.id.et_money3, "6000");
		f.findViewById(R.id.tv_save).performClick();
		// On the fund edit screen, saving a draft shows a toast instead.
		assertEquals("保存草稿完成", ShadowToast.getTextOfLatestToast());
		PublishMoney p = resume(PublishMoney.class, 1, "成长基金");
		// The fund was sent with category "2" and singlemoney "100-500", and the resumed form must
		// show 股权 and the upper amount, 500.
		assertEquals("股权", text(p, R.id.tv_lb));
		assertEquals("500", text(p, R.id.et_money2));
		assertEquals("6000", text(p, R.id.et_money3));
	}
}

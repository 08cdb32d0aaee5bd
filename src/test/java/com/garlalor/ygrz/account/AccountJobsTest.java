/*
 * Drives the account screens end to end under Robolectric. Each test registers or logs in a user
 * through TestSupport, opens real activities, taps and fills views by resource id, and checks both
 * the screen and the user held in AppCfg._instance. The statically imported Acc helpers (open,
 * click, set, login, next, toast, tab) do the screen work. TestSupport.http and TestSupport.code
 * read the server's own answers, so the screens are compared against the server. setUp restarts
 * TestSupport and clears the two static MainActivity flags before every test, so no test inherits
 * another's values.
 */
package com.garlalor.ygrz.account;

import static com.garlalor.ygrz.account.Acc.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.model.UserBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;


/** The account screens' jobs, one a test, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		TestSupport.start();
		// userStateChange is set to true by tests that need MainActivity to rebuild its tab for a
		// newly logged-in user, such as myPanels. Clearing it here keeps a true value from
		// reaching tests that expect the default.
		MainActivity.userStateChange = false;
		MainActivity.IsNoType = false;
	}

	/** 我的 tab (guest) -> login: user stored, tab becomes the project panel, next start logs in by itself. */
	@Test
	public void logInWithPhoneAndPassword() {
		// The phone belongs to an account the server already knows, but nobody is logged in yet.
		// That is why the tab below must still be the guest MySelfPanel.
		String phone = registered("1");
		ActivityController<MainActivity> mc = main();
		MainActivity m = mc.get();
		Activity guest = tab(m);
		assertEquals(MySelfPanel.class, guest.getClass());
		click(guest, R.id.rl_head);
		LoginActivity l = login(phone, TestSupport.PASSWORD);
		// Login finishes asynchronously, so waitFor polls until LoginActivity finishes before
		// anything reads the current user.
		TestSupport.waitFor(() -> l.isFinishing());
		assertEquals(phone, AppCfg._instance.getCurrentUser().getPhone());
		// On success LoginActivity starts MainActivity again rather than returning to the guest
		// panel.
		assertEquals(MainActivity.class.getName(), next(l).getComponent().getClassName());
		// The tab only switches from MySelfPanel to MySelfPanel1 after MainActivity goes through
		// pause and resume.
		mc.pause().resume();
		assertTrue(tab(m) instanceof MySelfPanel1);
		assertEquals(phone, text(tab(m), R.id.tv_phone));
		// The token is kept so the automatic login below can be shown to have produced a fresh
		// one.
		String token = AppCfg._instance.getCurrentUser().getToken();

		// Replacing the singleton and reloading its parameters from the application context
		// imitates a cold start. With the user then set to null, the user can only return through
		// the automatic login that starting MainActivity performs.
		AppCfg._instance = new AppCfg();
		AppCfg._instance.getParameters(m.getApplicationContext());
		AppCfg._instance.setCurrentUser(null);
		main();
		TestSupport.waitFor(() -> AppCfg._instance.getCurrentUser() != null);
		assertEquals(phone, AppCfg._instance.getCurrentUser().getPhone());
		// A different token shows a new server login happened, not a reuse of the old session.
		assertNotEquals(token, AppCfg._instance.getCurrentUser().getToken());
	}

	/** WeChat, QQ and Weibo sign in through the stand-in SDK: one user each, the same one again next time. */
	@Test
	public void logInThroughWeChatQqWeibo() {
		// WeChat appears twice: the fourth sign-in repeats the first, to check that the same
		// account maps back to the same uid.
		int[] rows = { R.id.rl_wechat, R.id.rl_qq, R.id.rl_weibo, R.id.rl_wechat };
		String[] uids = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// The user is cleared each round, so the uid read afterwards comes from this round's
			// sign-in.
			AppCfg._instance.setCurrentUser(null);
			LoginActivity l = open(LoginActivity.class);
			click(l, rows[i]);
			TestSupport.waitFor(() -> l.isFinishing());
			uids[i] = AppCfg._instance.getCurrentUser().getUid();
			assertEquals("2", AppCfg._instance.LoginType);
		}
		// After the loop the current user comes from the last round, which is WeChat, hence the
		// weixin_ prefix.
		assertTrue(AppCfg._instance.getCurrentUser().getNickName().startsWith("weixin_"));
		assertEquals(uids[0], uids[3]);
		// Four uids with the first repeated, as in {a, b, c, a}, give a set of size 3.
		assertEquals(3, new HashSet<String>(Arrays.asList(uids)).size());
	}

	/** Type from the dialog, phone, passwords, SMS code, agreement page; the account then logs in. */
	@Test
	public void register() {
		RegisterActivity r = open(RegisterActivity.class);
		// picker taps the row and returns the dialog it opens; answer hands the dialog's result
		// back to r. btn_three is 资金方, which the login below reports as type "3".
		Activity d = picker(r, R.id.rl_user_type);
		click(d, R.id.btn_three);
		answer(r, d);
		assertEquals("资金方", text(r, R.id.tv_user_type));
		String phone = TestSupport.newPhone();
		set(r, R.id.phoneEdit, phone);
		set(r, R.id.et_pwd1, "abc123");
		set(r, R.id.et_pwd2, "abc123");
		click(r, R.id.getCodeBtn);
		// The button disables once the code request succeeds and its countdown starts. Only from
		// then on can TestSupport.code(phone) return a code.
		TestSupport.waitFor(() -> !r.findViewById(R.id.getCodeBtn).isEnabled());
		set(r, R.id.valicateCodeEdit, TestSupport.code(phone));
		click(r, R.id.manualBtn);
		// The agreement page is the activity r started, with the agreement string resource as its
		// param_url.
		assertEquals(r.getString(R.string.agreement), next(r).getStringExtra("param_url"));
		click(r, R.id.submitBtn);
		// Registering finishes RegisterActivity instead of logging in; the login happens
		// separately below.
		toast("注册成功，请登录");
		assertTrue(r.isFinishing());
		LoginActivity l = login(phone, "abc123");
		TestSupport.waitFor(() -> l.isFinishing());
		assertEquals("3", AppCfg._instance.getCurrentUser().getType());
	}

	/** A code to the phone and a new password: the old one stops working, the new one logs in. */
	@Test
	public void resetForgottenPassword() {
		String phone = registered("2");
		ForgetPasswordActivity f = open(ForgetPasswordActivity.class);
		set(f, R.id.phoneEdit, phone);
		click(f, R.id.getCodeBtn);
		TestSupport.waitFor(() -> !f.findViewById(R.id.getCodeBtn).isEnabled());
		set(f, R.id.valicateCodeEdit, TestSupport.code(phone));
		set(f, R.id.et_pwd1, "newpass1");
		set(f, R.id.et_pwd2, "newpass1");
		click(f, R.id.submitBtn);
		toast("密码重置成功，请登录");
		// The old password must now be refused, so there is no waitFor here, only the error toast.
		login(phone, TestSupport.PASSWORD);
		toast("密码错误");
		LoginActivity l = login(phone, "newpass1");
		TestSupport.waitFor(() -> l.isFinishing());
	}

	/** Types 1 and 2 get the project panel, type 3 the fund panel; each shows the user and opens its side's screens. */
	@Test
	public void myPanels() {
		// Each row holds: [0] the user type to register, [1] the expected panel class, and [2] its
		// tv_type text. From [3] on come entries of the form "viewName TargetActivity
		// [typeExtra]".
		String[][] sides = {
				{ "2", "MySelfPanel1", "项目中介（未认证）", "rl_publish PublishProjectActivity", "rl_draft DraftActMore 0",
						"rl_my_publish MyProjectActivity", "rl_recommend MyRecommendProjectList 1",
						"rl_book BookMoneyActivity", "rl_take MoneyZDActivity", "rl_collect CollMoneyActivity",
						"rl_look LookMoneyActivity", "rl_files UpLoadFileActivity" },
				{ "3", "MySelfPanel2", "资金方（未认证）", "rl_publish PublishMoney", "rl_draft DraftActMore 1",
						"rl_my_publish MyMoneyActivity", "rl_book BookProjectActivity", "rl_take TakeProjectActivity",
						"rl_collect MyCollectProjectList", "rl_look LookProjectActivity" } };
		for (String[] side : sides) {
			UserBean u = TestSupport.registerAndLogin(side[0]);
			// Without this flag the new MainActivity would not rebuild its tab for the user just
			// logged in.
			MainActivity.userStateChange = true;
			Activity p = tab(main().get());
			assertEquals(side[1], p.getClass().getSimpleName());
			assertEquals(u.getPhone(), text(p, R.id.tv_name));
			assertEquals(side[2], text(p, R.id.tv_type));
			// copyOf pads the array with three nulls, filled with the rows both panels share. The
			// first side's 12 entries become 15, so rows 3 to 14 are clicked.
			String[] all = Arrays.copyOf(side, side.length + 3);
			all[side.length] = "rl_head ModifyUserInfo";
			all[side.length + 1] = "rl_money_detial MyMoneyDetialActivity";
			all[side.length + 2] = "rl_setting SettingActivity";
			for (int i = 3; i < all.length; i++) {
				String[] row = all[i].split(" ");
				// getIdentifier turns the view name from the table into its R.id value at runtime.
				click(p, p.getResources().getIdentifier(row[0], "id", p.getPackageName()));
				Intent in = next(p);
				// getShortClassName gives ".act.Name" relative to the package, so removing ".act."
				// leaves the bare class name.
				assertEquals(row[1], in.getComponent().getShortClassName().replace(".act.", ""));
				// An entry without a third token expects no type extra, so the default 0.
				// "rl_draft DraftActMore 1" expects 1.
				assertEquals(row.length > 2 ? Integer.parseInt(row[2]) : 0, in.getIntExtra("type", 0));
			}
		}
	}

	/** Version, change password, notices and news, about, feedback to the server, logout to the guest panel. */
	@Test
	public void settings() throws Exception {
		UserBean u = TestSupport.registerAndLogin("1");
		SettingActivity s = open(SettingActivity.class);
		assertEquals("1.0.0", text(s, R.id.tv_version));
		click(s, R.id.rl_update_pwd);
		// Robolectric records started activities without launching them, so open builds the one s
		// started from its intent.
		Activity p = open(next(s));
		set(p, R.id.et_old_pwd, TestSupport.PASSWORD);
		set(p, R.id.et_pwd1, "changed1");
		set(p, R.id.et_pwd2, "changed1");
		click(p, R.id.btn_submit);
		toast("密码修改成功");
		int[] lists = { R.id.rl_notice, R.id.rl_dt };
		String[] titles = { "系统公告", "平台动态" };
		for (int i = 0; i < 2; i++) {
			click(s, lists[i]);
			Activity n = open(next(s));
			assertEquals(titles[i], text(n, R.id.tv_title));
			String type = n.getIntent().getStringExtra("type");
			// The first page (item "0") from the same endpoint gives the number of rows the screen
			// should show.
			int expected = new JSONObject(TestSupport.http("/api/get_notice_list", "type", type, "item", "0"))
					.getJSONObject("result").getJSONArray("item").length();
			// Without this check an empty server list would pass as 0 == 0.
			assertTrue(expected > 0);
			TestSupport.waitFor(() -> rows(n, R.id.lv_notice) == expected);
		}
		click(s, R.id.rl_about);
		assertEquals(s.getString(R.string.about_app), next(s).getStringExtra("param_url"));
		click(s, R.id.rl_feedback);
		Activity f = open(next(s));
		assertEquals("意见反馈", text(f, R.id.tv_title));
		set(f, R.id.et_large_res, "意见");
		click(f, R.id.btn_sub);
		toast("举报成功");
		click(s, R.id.btn_logout);
		// Logging out must clear the shared user before the main screen is rebuilt as a guest.
		assertNull(AppCfg._instance.getCurrentUser());
		assertEquals(MySelfPanel.class, tab(main().get()).getClass());
		// Logging in with "changed1" shows the earlier password change reached the server.
		LoginActivity l = login(u.getPhone(), "changed1");
		TestSupport.waitFor(() -> l.isFinishing());
	}

	/** Sex, area (three levels), a new phone with its code, the fields, an avatar upload; the next load shows them. */
	@Test
	public void editProfile() throws Exception {
		UserBean u = TestSupport.registerAndLogin("1");
		ModifyUserInfo m = profile();
		Activity sex = picker(m, R.id.rl_sex);
		// btn_two is the choice that later reads 女 in tv_sex.
		click(sex, R.id.btn_two);
		answer(m, sex);
		Activity area = picker(m, R.id.rl_area);
		chooseArea(area);
		answer(m, area);
		String place = text(m, R.id.tv_area);
		// The area holds at least two space-separated names; place is passed as the failure
		// message.
		assertTrue(place, place.split(" ").length >= 2);
		Activity ph = picker(m, R.id.rl_phone);
		String phone = TestSupport.newPhone();
		set(ph, R.id.phoneEdit, phone);
		click(ph, R.id.getCodeBtn);
		TestSupport.waitFor(() -> !ph.findViewById(R.id.getCodeBtn).isEnabled());
		set(ph, R.id.valicateCodeEdit, TestSupport.code(phone));
		click(ph, R.id.submitBtn);
		// The phone screen finishes only after the server accepts the code; answer then passes its
		// result back to m.
		TestSupport.waitFor(() -> ph.isFinishing());
		answer(m, ph);
		assertEquals(phone, text(m, R.id.tv_phone));
		int[] ids = { R.id.et_name, R.id.et_nick_name, R.id.et_company, R.id.et_part, R.id.et_job, R.id.et_email, R.id.et_qq };
		String[] vals = { "张三", "三哥", "测试公司", "投资部", "经理", "z@example.com", "12345" };
		for (int i = 0; i < ids.length; i++)
			set(m, ids[i], vals[i]);
		click(m, R.id.btn_save);
		toast("用户信息保存成功");

		// A second ModifyUserInfo loads the profile from the server rather than from the first
		// screen.
		ModifyUserInfo m2 = open(ModifyUserInfo.class);
		// substring keeps the space and the last name, so "广东省 广州市 荔湾区" gives " 荔湾区". waitFor is
		// needed because the area text arrives after loading.
		TestSupport.waitFor(() -> text(m2, R.id.tv_area).endsWith(place.substring(place.lastIndexOf(' '))));
		for (int i = 0; i < ids.length; i++)
			assertEquals(vals[i], text(m2, ids[i]));
		assertEquals("女", text(m2, R.id.tv_sex));
		assertEquals(phone, text(m2, R.id.tv_phone));
		// Picking the file makes the screen request a crop, which is read next as a
		// started-for-result intent.
		pickPicture(m2, R.id.userHead, jpeg("head.jpg"));
		ShadowActivity.IntentForResult crop = shadowOf(m2).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap bm = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// Delivering a 60 by 60 bitmap under "data" as the crop result is what starts the upload.
		shadowOf(m2).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		TestSupport.waitFor(() -> AppCfg._instance.getCurrentUser().getPhoto().length() > 0);
		assertTrue(AppCfg._instance.getCurrentUser().getPhoto().startsWith(TestSupport.BASE));
	}

	/** Typing, then a new avatar from the gallery: the form keeps what was typed, the gallery photo stays as it was. */
	@Test
	public void avatarKeepsEditsAndGalleryPhoto() throws Exception {
		TestSupport.registerAndLogin("1");
		ModifyUserInfo m = profile();
		set(m, R.id.et_name, "李四");
		File photo = jpeg("photo.jpg");
		// The bytes are read first, so comparing afterwards shows the crop and upload left the
		// gallery file unchanged.
		byte[] before = Files.readAllBytes(photo.toPath());
		pickPicture(m, R.id.userHead, photo);
		ShadowActivity.IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
		shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		TestSupport.waitFor(() -> AppCfg._instance.getCurrentUser().getPhoto().length() > 0);
		// Handling the crop result must not reload the form, or the typed name would be lost.
		assertEquals("李四", text(m, R.id.et_name));
		assertArrayEquals(before, Files.readAllBytes(photo.toPath()));
	}

	/** 资金方 with a fund category and four pictures: uploaded, the user's verification is pending review. */
	@Test
	public void verifyIdentity() throws Exception {
		// The user registers as type "1" but chooses 资金方 below, after which the server reports
		// type "3".
		UserBean u = TestSupport.registerAndLogin("1");
		AuthUserActivity a = open(AuthUserActivity.class);
		Activity d = picker(a, R.id.rl_rz);
		click(d, R.id.btn_three);
		answer(a, d);
		Activity s = picker(a, R.id.rl_zjlx);
		((ListView) s.findViewById(R.id.lv_sel_item)).performItemClick(null, 2, 0);
		answer(a, s);
		assertEquals("券商", text(a, R.id.tv_zjlx));
		int[] imgs = { R.id.img_pic1, R.id.img_pic2, R.id.img_pic3, R.id.img_pic4 };
		for (int i = 0; i < 4; i++)
			pickPicture(a, imgs[i], jpeg("id" + i + ".jpg"));
		click(a, R.id.btn_submit);
		toast("认证申请提交成功，请等待审核");
		assertTrue(a.isFinishing());
		// The user record is read back from the server with the token, independent of the app's
		// copy.
		JSONObject me = new JSONObject(TestSupport.http("/api/get_userinfo", "token", u.getToken())).getJSONObject("result");
		assertEquals("3", me.getString("type"));
		assertEquals("3", me.getString("category"));
		assertEquals("2", me.getString("rz_status"));
		for (int i = 1; i <= 4; i++)
			assertTrue(me.getString("file" + i).startsWith(TestSupport.BASE));
	}

	/** The balance changes, newest first, 15 a page; pulling up brings the rest. */
	@Test
	public void accountLog() {
		UserBean u = TestSupport.registerAndLogin("3");
		// Seventeen changes set the balance to 10, 20, up to 170, each adding one log entry. Pages
		// of 15 leave 2 entries for the pull-up.
		for (int i = 1; i <= 17; i++)
			TestSupport.setBalance(u.getUid(), "" + i * 10);
		MyMoneyDetialActivity a = open(MyMoneyDetialActivity.class);
		TestSupport.waitFor(() -> rows(a, R.id.lv_money_detial) == 15);
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.lv_money_detial);
		// Adapter position headerViewsCount is the first data row, skipping the pull-to-refresh
		// header.
		View first = p.getRefreshableView().getAdapter().getView(p.getRefreshableView().getHeaderViewsCount(), null, p);
		assertEquals("余额调整", ((TextView) first.findViewById(R.id.tv_desc)).getText().toString());
		// The newest entry is the last change, from 160 to 170, hence +10 and a balance of 170.
		assertTrue(((TextView) first.findViewById(R.id.tv_change)).getText().toString().startsWith("+10"));
		assertTrue(((TextView) first.findViewById(R.id.tv_money)).getText().toString().startsWith("余额 170"));
		assertEquals(PullToRefreshBase.Mode.BOTH, p.getMode());
		// The listener is read by reflection and called directly, in place of a drag gesture.
		PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(p, "mOnRefreshListener2");
		l.onPullUpToRefresh(p);
		TestSupport.waitFor(() -> rows(a, R.id.lv_money_detial) == 17);
		// The short second page switches pull-up off, leaving only pull from the start.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, p.getMode());
	}
}

package com.garlalor.ygrz.account;

import static com.garlalor.ygrz.account.Acc.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.*;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.model.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules and error paths of the account screens' jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void setUp() {
		TestSupport.start();
		MainActivity.userStateChange = false;
		MainActivity.IsNoType = false;
	}

	/** Wrong password, unknown phone and empty fields each get their message, and nobody is logged in. */
	@Test
	public void loginRefusals() {
		String phone = registered("1");
		String[][] cases = { { phone, "wrong1", "密码错误" }, { TestSupport.newPhone(), "123456", "用户不存在" },
				{ "", "123456", "请输入用户名" }, { phone, "", "请输入用户密码" } };
		for (String[] c : cases) {
			LoginActivity l = login(c[0], c[1]);
			toast(c[2]);
			assertNull(AppCfg._instance.getCurrentUser());
			assertTrue(!l.isFinishing());
		}
	}

	/** A registered phone gets no code; missing type, unread agreement, bad passwords and a wrong code stop registering. */
	@Test
	public void registerRefusals() {
		String taken = registered("1");
		RegisterActivity r = open(RegisterActivity.class);
		set(r, R.id.phoneEdit, taken);
		set(r, R.id.et_pwd1, "abc123");
		set(r, R.id.et_pwd2, "abc123");
		click(r, R.id.getCodeBtn);
		toast("号码已注册");
		set(r, R.id.valicateCodeEdit, "000000");
		click(r, R.id.submitBtn);
		toast("请选择用户类型");
		Activity d = picker(r, R.id.rl_user_type);
		click(d, R.id.btn_one);
		answer(r, d);
		String phone = TestSupport.newPhone();
		set(r, R.id.phoneEdit, phone);
		set(r, R.id.et_pwd2, "abc124");
		click(r, R.id.submitBtn);
		toast("两次密码不一致");
		set(r, R.id.et_pwd1, "abc12");
		set(r, R.id.et_pwd2, "abc12");
		click(r, R.id.submitBtn);
		toast("请输入6-16位密码");
		set(r, R.id.et_pwd1, "abc123");
		set(r, R.id.et_pwd2, "abc123");
		click(r, R.id.getCodeBtn);
		TestSupport.waitFor(() -> !r.findViewById(R.id.getCodeBtn).isEnabled());
		String code = TestSupport.code(phone);
		set(r, R.id.valicateCodeEdit, code.equals("000000") ? "111111" : "000000");
		click(r, R.id.submitBtn);
		toast("验证码错误");
		((CheckBox) r.findViewById(R.id.manualCheckBox)).setChecked(false);
		set(r, R.id.valicateCodeEdit, code);
		click(r, R.id.submitBtn);
		toast("请阅读《用户协议》 并在同意协议后进行注册");
		assertTrue(!r.isFinishing());
	}

	/** Reset: an unknown phone gets no code, a wrong code does not reset. */
	@Test
	public void resetRefusals() {
		ForgetPasswordActivity f = open(ForgetPasswordActivity.class);
		set(f, R.id.phoneEdit, TestSupport.newPhone());
		click(f, R.id.getCodeBtn);
		toast("手机号未注册");
		String phone = registered("1");
		set(f, R.id.phoneEdit, phone);
		click(f, R.id.getCodeBtn);
		TestSupport.waitFor(() -> !f.findViewById(R.id.getCodeBtn).isEnabled());
		set(f, R.id.valicateCodeEdit, TestSupport.code(phone).equals("000000") ? "111111" : "000000");
		set(f, R.id.et_pwd1, "newpass1");
		set(f, R.id.et_pwd2, "newpass1");
		click(f, R.id.submitBtn);
		toast("验证码错误");
		LoginActivity l = login(phone, TestSupport.PASSWORD);
		TestSupport.waitFor(() -> l.isFinishing());
	}

	/** A double tap on 获取验证码 still counts down one second at a time. */
	@Test
	public void codeCountdownAfterDoubleTap() {
		ForgetPasswordActivity f = open(ForgetPasswordActivity.class);
		set(f, R.id.phoneEdit, registered("1"));
		click(f, R.id.getCodeBtn);
		click(f, R.id.getCodeBtn);
		TestSupport.waitFor(() -> !f.findViewById(R.id.getCodeBtn).isEnabled());
		long start = System.currentTimeMillis();
		// "56秒后再次获取" or less: digits sort before the label's other characters
		TestSupport.waitFor(() -> text(f, R.id.getCodeBtn).compareTo("57") < 0);
		assertTrue(System.currentTimeMillis() - start >= 3500);
	}

	/** Change password needs the old one; a new phone must be free and its code right; neither changes anything then. */
	@Test
	public void passwordAndPhoneRefusals() {
		UserBean u = TestSupport.registerAndLogin("1");
		UpdatePasswordActivity p = open(UpdatePasswordActivity.class);
		set(p, R.id.et_old_pwd, "wrong1");
		set(p, R.id.et_pwd1, "changed1");
		set(p, R.id.et_pwd2, "changed2");
		click(p, R.id.btn_submit);
		toast("两次密码不一致");
		set(p, R.id.et_pwd2, "changed1");
		click(p, R.id.btn_submit);
		toast("原密码错误");
		UpdatePhoneActivity ph = open(UpdatePhoneActivity.class);
		set(ph, R.id.phoneEdit, registered("2"));
		click(ph, R.id.getCodeBtn);
		toast("号码已注册");
		AppCfg._instance.setCurrentUser(u);
		String phone = TestSupport.newPhone();
		set(ph, R.id.phoneEdit, phone);
		click(ph, R.id.getCodeBtn);
		TestSupport.waitFor(() -> !ph.findViewById(R.id.getCodeBtn).isEnabled());
		set(ph, R.id.valicateCodeEdit, TestSupport.code(phone).equals("000000") ? "111111" : "000000");
		click(ph, R.id.submitBtn);
		toast("验证码错误");
		assertEquals(u.getPhone(), AppCfg._instance.getCurrentUser().getPhone());
		AppCfg._instance.setCurrentUser(null);
		LoginActivity l = login(u.getPhone(), TestSupport.PASSWORD);
		TestSupport.waitFor(() -> l.isFinishing());
	}

	/** The area picker answers each kind of caller: "leave" 1 stops at the province, "resultCode" 2 lists the countries. */
	@Test
	public void areaPickerCallers() {
		Intent province = new Intent(RuntimeEnvironment.getApplication(), ChoiceAreaActivity.class).putExtra("leave", 1)
				.putExtra("resultCode", 1);
		Intent abroad = new Intent(province).putExtra("resultCode", 2);
		Object[][] cases = { { province, 1, "110000" }, { abroad, 2, null } };
		for (Object[] c : cases) {
			Activity a = open((Intent) c[0]);
			chooseArea(a);
			assertEquals(c[1], shadowOf(a).getResultCode());
			Intent data = shadowOf(a).getResultIntent();
			assertEquals(data.getStringExtra("name"), data.getStringExtra("value"));
			assertEquals(1, data.getStringExtra("value").split(" ").length);
			if (c[2] != null)
				assertEquals(c[2], data.getStringExtra("id"));
		}
	}

	/** A double tap on a province before its cities show is one choice: the answer has its city and area. */
	@Test
	public void areaPickerDoubleTap() {
		Activity a = open(ChoiceAreaActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_city);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 2);
		Object first = lv.getAdapter().getItem(0);
		lv.getAdapter().getView(2, null, lv).performClick();
		lv.getAdapter().getView(2, null, lv).performClick();
		TestSupport.waitFor(() -> lv.getAdapter().getItem(0) != first);
		chooseArea(a);
		assertEquals("广东省 广州市 荔湾区", shadowOf(a).getResultIntent().getStringExtra("name"));
	}

	/** Back twice within 3 s asks whether to leave; the main screen stays until the dialog says so. */
	@Test
	public void backTwiceAsksBeforeLeaving() {
		MainActivity m = main().get();
		KeyEvent.DispatcherState keys = new KeyEvent.DispatcherState();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			new KeyEvent(action, KeyEvent.KEYCODE_BACK).dispatch(m, keys, m);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(!m.isFinishing());
	}

	/** Verification needs a complete profile; a 资金方 needs a fund category and all four pictures. */
	@Test
	public void verificationRefusals() {
		TestSupport.registerAndLogin("3");
		ModifyUserInfo m = profile();
		click(m, R.id.tv_renzheng);
		toast("请先完善个人资料，再认证。");
		set(m, R.id.et_name, "");
		click(m, R.id.btn_save);
		toast("请输入姓名");
		AuthUserActivity a = open(AuthUserActivity.class);
		assertEquals("资金方", text(a, R.id.tv_lx));
		assertEquals("请选择", text(a, R.id.tv_zjlx));
		click(a, R.id.btn_submit);
		toast("请选择资金类型");
		Activity s = picker(a, R.id.rl_zjlx);
		((android.widget.ListView) s.findViewById(R.id.lv_sel_item)).performItemClick(null, 0, 0);
		answer(a, s);
		click(a, R.id.btn_submit);
		toast("请选择需要上传的图片");
	}

	/** A user without a type is sent to the profile once, must pick a type there, then gets its panel. */
	@Test
	public void userWithoutTypeChoosesOne() {
		TestSupport.registerAndLogin("0");
		MainActivity.userStateChange = true;
		ActivityController<MainActivity> mc = main();
		Activity guest = tab(mc.get());
		assertEquals(MySelfPanel.class, guest.getClass());
		ModifyUserInfo m = profile(next(guest));
		assertNull(next(guest));
		int[] ids = { R.id.et_name, R.id.et_nick_name, R.id.et_company, R.id.et_part, R.id.et_job, R.id.et_email };
		for (int id : ids)
			set(m, id, "x@x.cn");
		set(m, R.id.tv_phone, "13900000000");
		click(m, R.id.btn_save);
		toast("请选择用户类型");
		Activity d = picker(m, R.id.rl_type);
		click(d, R.id.btn_two);
		answer(m, d);
		click(m, R.id.btn_save);
		toast("用户信息保存成功");
		assertEquals("2", AppCfg._instance.getCurrentUser().getType());
		mc.pause().resume();
		assertEquals(MySelfPanel1.class, tab(mc.get()).getClass());
	}
}

package com.garlalor.ygrz.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.LoginActivity;
import com.garlalor.ygrz.act.MainActivity;
import com.garlalor.ygrz.act.ModifyUserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.model.UserBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the account screens. */
class Acc {

	static <T extends Activity> T open(Class<T> c) {
		return open(new Intent(RuntimeEnvironment.getApplication(), c));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) {
		try {
			ShadowToast.reset();
			return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the profile screen and waits until it shows what the server sent (its handler replaces the cached user). */
	static ModifyUserInfo profile() {
		return profile(new Intent(RuntimeEnvironment.getApplication(), ModifyUserInfo.class));
	}

	static ModifyUserInfo profile(Intent i) {
		UserBean before = AppCfg._instance.getCurrentUser();
		ModifyUserInfo m = open(i);
		TestSupport.waitFor(() -> AppCfg._instance.getCurrentUser() != before);
		return m;
	}

	static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void toast(String text) {
		try {
			TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
		}
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps id on a, which opens a picker for a result; the picker is returned, opened. */
	static Activity picker(Activity a, int id) {
		click(a, id);
		IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
		return open(r.intent);
	}

	/** Hands the result the picker set back to a. */
	static void answer(Activity a, Activity picker) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Walks ChoiceAreaActivity down its levels, taking the first row each time, until it answers. */
	static void chooseArea(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_city);
		while (!a.isFinishing()) {
			TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
			Object first = lv.getAdapter().getItem(0);
			lv.getAdapter().getView(0, null, lv).performClick();
			TestSupport.waitFor(() -> a.isFinishing() || lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) != first);
		}
	}

	/** The rows of a pull-to-refresh list (without its loading header and footer). */
	static int rows(Activity a, int id) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Picks picture file (from the gallery) for the screen's image slot img. */
	static void pickPicture(Activity a, int img, File file) {
		a.findViewById(img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Fills LoginActivity and taps 登录. */
	static LoginActivity login(String phone, String password) {
		LoginActivity a = open(LoginActivity.class);
		set(a, R.id.et_name, phone);
		set(a, R.id.et_password, password);
		click(a, R.id.btn_login);
		return a;
	}

	/**
	 * Starts MainActivity. Under Robolectric its TabHost is a detached one without a TabWidget,
	 * which the tab rebuild (clearAllTabs) needs, so it gets empty ones.
	 */
	static ActivityController<MainActivity> main() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		ReflectionHelpers.setField(c.get().getTabHost(), "mTabWidget", new TabWidget(c.get()));
		ReflectionHelpers.setField(c.get().getTabHost(), "mTabContent", new FrameLayout(c.get()));
		return c.start().postCreate(null).resume().visible();
	}

	/** MainActivity's 我的 tab, opened (Robolectric's TabHost keeps every spec added, so the last one). */
	@SuppressWarnings("unchecked")
	static Activity tab(MainActivity m) {
		List<TabHost.TabSpec> specs = (List<TabHost.TabSpec>) ReflectionHelpers.getField(Shadow.extract(m.getTabHost()), "tabSpecs");
		Intent my = null;
		for (TabHost.TabSpec spec : specs)
			if (spec.getTag().equals("我的"))
				my = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		return open(my);
	}

	/** A registered user that is not signed in; its phone. */
	static String registered(String type) {
		String phone = TestSupport.registerAndLogin(type).getPhone();
		AppCfg._instance.setCurrentUser(null);
		return phone;
	}

	static File jpeg(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}

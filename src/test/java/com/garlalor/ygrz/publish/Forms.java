package com.garlalor.ygrz.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.TestSupport;
import com.garlalor.ygrz.act.SystemFileList;
import com.garlalor.ygrz.model.UserBean;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the publishing forms, and what the server then holds. */
class Forms {

	/** Taps row, checks that it opened picker, and answers as the picker does (result 1, value under each key). */
	static Intent pick(Activity a, int row, Class<?> picker, String value, String... keys) {
		a.findViewById(row).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(picker.getName(), r.intent.getComponent().getClassName());
		Intent data = new Intent();
		for (String k : keys.length == 0 ? new String[] { "value" } : keys)
			data.putExtra(k, value);
		shadowOf(a).receiveResult(r.intent, 1, data);
		return r.intent;
	}

	/** An area picked in ChoiceAreaActivity. */
	static void area(Activity a, int row, String name) {
		pick(a, row, com.garlalor.ygrz.act.ChoiceAreaActivity.class, name, "name", "value");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps row and answers the 是/否 dialog it opens. */
	static void answer(Activity a, int row, boolean yes) {
		a.findViewById(row).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
	}

	/** A local file with the given text. */
	static File file(String name, String content) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** Taps tv_upload and returns f as SystemFileList does. */
	static void attach(Activity a, File f) {
		pick(a, R.id.tv_upload, SystemFileList.class, f.getAbsolutePath(), "filePath");
	}

	/** Taps the minus icon of the attachment row named name. */
	static void removeFile(Activity a, String name) {
		ListView lv = (ListView) a.findViewById(R.id.lv_file_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(((java.util.Map) lv.getAdapter().getItem(i)).get("name"))) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.img_cz).performClick();
				return;
			}
		throw new AssertionError(name + " not attached");
	}

	/** Taps btn_submit and waits for the upload's answer (a toast); returns its text. */
	static String submit(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps btn_submit when a rule stops it: the message shown (nothing is sent). */
	static String refused(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.btn_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The result of a server call. */
	static Object api(String path, String... params) throws Exception {
		JSONObject jo = new JSONObject(TestSupport.http("/api/" + path, params));
		assertEquals("100", jo.getString("status"));
		return jo.get("result");
	}

	/** user's items (projects, or funds), newest first, as the my-published lists get them. */
	static JSONArray mine(UserBean user, boolean fund) throws Exception {
		JSONObject jo = (JSONObject) api(fund ? "search_fund_list" : "search_project_list", "item", "0", "uid",
				user.getUid() + "", "token", user.getToken());
		return jo.getJSONArray("item");
	}

	/** The detail of user's newest project (or fund). */
	static JSONObject newest(UserBean user, boolean fund) throws Exception {
		String id = mine(user, fund).getJSONObject(0).getString("id");
		return (JSONObject) api(fund ? "get_fund_detail" : "get_project_detail", "id", id, "token", user.getToken());
	}
}

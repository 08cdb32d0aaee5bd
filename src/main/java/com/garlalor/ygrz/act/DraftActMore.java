/*
 * Lists locally saved drafts from the "publishMoney" or "publishProject" SharedPreferences file
 * and lets the user open or delete them; a "type" extra of 1 picks money, anything else picks
 * project. Each file holds one JSON array string under "obj", and LoadData copies each element's
 * key0, key1 and key2 into id, name and type maps for DraftAdapter. A tap opens the matching
 * publish screen with the draft's id. A long press stores the id in delId and asks for
 * confirmation, after which delData rewrites the array without that entry and reloads. onResume
 * calls LoadData again, so drafts saved elsewhere appear on return.
 */
package com.garlalor.ygrz.act;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.DraftAdapter;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONArray.remove, used in delData, exists only from API 19 (KitKat) on.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DraftActMore extends BaseAction implements View.OnClickListener {
	private ImageView img_back;
	private PullToRefreshListView refreshListView;
	private ListView lv_draft;
	TextView tv_title;
	DraftAdapter draftAdapter;
	/**
	 * DraftAdapter keeps this same instance, so the list is cleared and refilled in place rather
	 * than replaced.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	/**
	 * The long-press handler sets this just before the confirmation dialog, and delData compares
	 * it as a string against each entry's key0.
	 */
	String delId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.draft);
		LoadView();
		LoadData();
	}

	private void LoadData() {
		int type = getIntent().getIntExtra("type", 0);
		// Clearing first keeps the calls from both onCreate and onResume from duplicating rows.
		list.clear();
		if (type == 1) {
			SharedPreferences preference = context.getSharedPreferences(
					"publishMoney", Context.MODE_PRIVATE);
			String objStr = preference.getString("obj", "");
			JSONArray ja = null;
			try {
				// An empty stored string becomes an empty array, so an unused store shows an empty
				// list; text that fails to parse leaves ja null, and the list stays empty.
				if (objStr.equals("")) {
					ja = new JSONArray();
				} else {
					ja = new JSONArray(objStr);
				}
			} catch (JSONException e) {

			}
			// A missing key or a non-object element throws and ends the loop, so only the drafts
			// read before it are shown.
			try {
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id",  jo.getString("key0"));
						map.put("name", jo.getString("key1"));
						map.put("type", jo.getString("key2"));

						list.add(map);
					}
				}
			} catch (JSONException e) {
			}

			// This must follow the refill so the ListView redraws from the changed list.
			draftAdapter.notifyDataSetChanged();

		} else {
			// Same parsing as above, but this branch runs for every type other than 1, including
			// the default 0.
			SharedPreferences preference = context.getSharedPreferences(
					"publishProject", Context.MODE_PRIVATE);
			String objStr = preference.getString("obj", "");
			JSONArray ja = null;
			try {
				if (objStr.equals("")) {
					ja = new JSONArray();
				} else {
					ja = new JSONArray(objStr);
				}
			} catch (JSONException e) {

			}
			try {
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", jo.getString("key0"));
						map.put("name", jo.getString("key1"));
						map.put("type", jo.getString("key2"));
						list.add(map);
					}
				}
			} catch (JSONException e) {
			}
			draftAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Writes one more draft the way the publish screens do: putString fills its keys, and commit
	 * appends it, with a random key0, to the JSON array under "obj", which this list reads.
	 */
	static class DraftEditor {
		private final SharedPreferences preference;
		private final Map<String, String> map = new HashMap<String, String>();

		DraftEditor(SharedPreferences preference) {
			this.preference = preference;
		}

		void putString(String key, String value) {
			map.put(key, value);
		}

		void commit() {
			// key0 is a random number from 0 to 10239 stored as text; two drafts can draw the same
			// value, and then delData removes only the first match.
			map.put("key0", new Random().nextInt(10240) + "");
			try {
				String objStr = preference.getString("obj", "");
				// The whole array is read and rewritten so earlier drafts are kept; for example, a
				// stored array of two objects becomes three.
				JSONArray ja = objStr.equals("") ? new JSONArray() : new JSONArray(objStr);
				ja.put(new JSONObject(map));
				preference.edit().putString("obj", ja.toString()).commit();
			} catch (JSONException e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoadData();
	}

	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
			// Padding by the status bar height keeps the content below the status bar on KitKat
			// and newer.
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_back = (ImageView) this.findViewById(R.id.img_back);
		refreshListView = (PullToRefreshListView) this
				.findViewById(R.id.lv_draft);
		lv_draft = refreshListView.getRefreshableView();
		draftAdapter = new DraftAdapter(context, list);
		lv_draft.setAdapter(draftAdapter);
		img_back.setOnClickListener(this);
		lv_draft.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position is shifted down by one before indexing list, so the row at position
				// 1 maps to entry 0, because position 0 belongs to the list's header.
				Map map = list.get(arg2 -1);
				delId = "" + map.get("id");
				confirmDelete();
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}
		});

		lv_draft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int type = getIntent().getIntExtra("type", 0);
				Map map = list.get(arg2 -1);
				// Type 1 drafts open PublishMoney and all others open PublishProjectActivity; both
				// receive type 1 and the draft's id as extras.
				if (type == 1) {
					Intent intent = new Intent(context, PublishMoney.class);
					intent.putExtra("type", 1);
					intent.putExtra("id", "" + map.get("id"));
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							PublishProjectActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("id", "" + map.get("id"));
					startActivity(intent);
				}
			}
		});

	}

	public void confirmDelete() {
		DeleteConfirmListener listener = new DeleteConfirmListener();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要删除该草稿？").setTitle("提示");
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", listener);
		// Because the dialog is not cancelable, the user must pick one of its two buttons.
		builder.setCancelable(false);
		builder.show();
	}

	class DeleteConfirmListener implements
			android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// The negative button only closes the dialog and changes nothing.
			if (arg1 == AlertDialog.BUTTON_POSITIVE) {
				delData();
			}

		}

	}

	public void delData() {
		int type = getIntent().getIntExtra("type", 0);
		String prefsName = "";
		if (type == 1) {
			prefsName = "publishMoney";
		} else {
			prefsName = "publishProject";
		}

		SharedPreferences preference = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		String objStr = preference.getString("obj", "");
		JSONArray ja = null;
		try {
			if (objStr.equals("")) {
				ja = new JSONArray();
			} else {
				ja = new JSONArray(objStr);
			}
		} catch (JSONException e) {
		}

		try {
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// The ""+ turns the stored key0 into text before comparing; break stops after
					// the first match, so later elements are not skipped by the index shift that
					// remove causes.
					if (delId.equals(""+jo.get("key0"))) {
						ja.remove(i);
						break;
					}
				}
			}
		} catch (JSONException e) {
		}

		SharedPreferences.Editor editor = preference.edit();
		editor.putString("obj", ja.toString());
		editor.commit();
		// Reloads so the list shows the shortened array.
		LoadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		}
	}

}

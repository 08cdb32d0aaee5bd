/*
 * Shows and edits up to three funding subscriptions, each a slot numbered 1 to 3 with a checkbox
 * image, a type, an industry, two area labels and a low and a high money box. onCreate binds the
 * views, then LoadData asks the server for saved slots, and initData fills each slot named by a
 * record's category. Row clicks open picker screens for a result, and onActivityResult routes each
 * returned value to its slot by request code, with two fields remembering which area slot and area
 * kind are being picked. bookProject sends every checked slot back, and handler reports the reply.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMoneyActivity extends BaseAction implements View.OnClickListener {
	private ImageView img_back;
	/**
	 * Each checkbox keeps its selection in its view tag as the string "0" or "1"; the drawable
	 * only mirrors it, and bookProject reads the tag, not the image.
	 */
	private ImageView img_check1, img_check2, img_check3;
	private RelativeLayout rl_lx1, rl_lx2, rl_lx3, rl_hy1, rl_hy2, rl_hy3,
			rl_dq1, rl_dq2, rl_dq3;
	private TextView tv_lx1, tv_lx2, tv_lx3, tv_hy1, tv_hy2, tv_hy3,
			tv_dq1_gn, tv_dq2_gn, tv_dq3_gn, tv_dq1_gw, tv_dq2_gw, tv_dq3_gw;
	/**
	 * In each slot the money1 box holds the low end of the range and the money2 box the high end.
	 */
	private EditText et1_money1, et2_money1, et3_money1, et1_money2,
			et2_money2, et3_money2;
	private Button btn_book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_money);
		initSystemBar(this);
		// LoadView must run before LoadData, because the response handler writes into the views it
		// looks up and relies on the tags it sets.
		LoadView();
		LoadData();
	}

	private void LoadData() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The request carries a single placeholder parameter with an empty value; the server reply
		// is delivered to initData.
		list.add(new BasicNameValuePair("temp", ""));
		NetFactory.instance().commonHttpCilent(initData, context,
				Config.URL_GET_TAKE_FUND, list);

	}

	/**
	 * Receives the saved-subscription reply: what 0 carries a map whose "result" entry is a JSON
	 * array of records, and 101 means the request timed out.
	 */
	Handler initData = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> obj = (Map<String, Object>) msg.obj;
				String result = obj.get("result").toString();
				try {
					JSONArray ja = new JSONArray(result);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// The category field picks slot 1 to 3; a record with any other category
						// is skipped, and a slot absent from the reply keeps its defaults, so it
						// stays unchecked.
						switch (jo.optInt("category")) {
						case 1:
							img_check1.setImageResource(R.drawable.selbox1_sel);
							img_check1.setTag("1");
							tv_lx1.setText(jo.optString("type"));
							tv_hy1.setText(jo.optString("industry"));
							tv_dq1_gn.setText(jo.optString("area"));
							tv_dq1_gw.setText(jo.optString("area2"));
							String money = jo.optString("money");
							// The money range is stored as low-high, so "100-500" fills 100 and
							// 500, while a value with no dash fills neither box. The length checks
							// matter because split drops trailing empty parts: "100-" gives one
							// part and "-" gives none.
							if (money.contains("-")) {
								String[] moneys = money.split("-");
								if (moneys.length > 0)
									et1_money1.setText(moneys[0]);
								if (moneys.length > 1)
									et1_money2.setText(moneys[1]);
							}
							break;
						case 2:

							img_check2.setImageResource(R.drawable.selbox1_sel);
							img_check2.setTag("1");

							tv_lx2.setText(jo.optString("type"));
							tv_hy2.setText(jo.optString("industry"));
							tv_dq2_gn.setText(jo.optString("area"));
							tv_dq2_gw.setText(jo.optString("area2"));

							String money2 = jo.optString("money");
							if (money2.contains("-")) {
								String[] moneys = money2.split("-");
								if (moneys.length > 0)
									et2_money1.setText(moneys[0]);
								if (moneys.length > 1)
									et2_money2.setText(moneys[1]);
							}
							break;
						case 3:

							img_check3.setImageResource(R.drawable.selbox1_sel);
							img_check3.setTag("1");
							tv_lx3.setText(jo.optString("type"));
							tv_hy3.setText(jo.optString("industry"));
							tv_dq3_gn.setText(jo.optString("area"));
							tv_dq3_gw.setText(jo.optString("area2"));

							String money3 = jo.optString("money");
							if (money3.contains("-")) {
								String[] moneys = money3.split("-");
								if (moneys.length > 0)
									et3_money1.setText(moneys[0]);
								if (moneys.length > 1)
									et3_money2.setText(moneys[1]);
							}
							break;
						default:
							break;
						}
					}

				} catch (JSONException e) {

				}
				break;
			case 101:
				AlertMsgL("超时");
				break;
			}
		}
	};

	private void LoadView() {

		// From KitKat on, the root layout gets top padding equal to the status bar height so the
		// content starts below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_check1 = (ImageView) findViewById(R.id.img_check1);
		img_check2 = (ImageView) findViewById(R.id.img_check2);
		img_check3 = (ImageView) findViewById(R.id.img_check3);
		// Tags start at "0" so ChangeImage can parse them and every slot is left out of
		// bookProject until the server reply or the user checks it.
		img_check1.setTag("0");
		img_check2.setTag("0");
		img_check3.setTag("0");
		rl_lx1 = (RelativeLayout) findViewById(R.id.rl_lx1);
		rl_lx2 = (RelativeLayout) findViewById(R.id.rl_lx2);
		rl_lx3 = (RelativeLayout) findViewById(R.id.rl_lx3);
		rl_hy1 = (RelativeLayout) findViewById(R.id.rl_hy1);
		rl_hy2 = (RelativeLayout) findViewById(R.id.rl_hy2);
		rl_hy3 = (RelativeLayout) findViewById(R.id.rl_hy3);
		rl_dq1 = (RelativeLayout) findViewById(R.id.rl_dq1);
		rl_dq2 = (RelativeLayout) findViewById(R.id.rl_dq2);
		rl_dq3 = (RelativeLayout) findViewById(R.id.rl_dq3);
		tv_lx1 = (TextView) findViewById(R.id.tv_lx1);
		tv_lx2 = (TextView) findViewById(R.id.tv_lx2);
		tv_lx3 = (TextView) findViewById(R.id.tv_lx3);
		tv_hy1 = (TextView) findViewById(R.id.tv_hy1);
		tv_hy2 = (TextView) findViewById(R.id.tv_hy2);
		tv_hy3 = (TextView) findViewById(R.id.tv_hy3);
		tv_dq1_gn = (TextView) findViewById(R.id.tv_dq1_gn);
		tv_dq2_gn = (TextView) findViewById(R.id.tv_dq2_gn);
		tv_dq3_gn = (TextView) findViewById(R.id.tv_dq3_gn);
		tv_dq1_gw = (TextView) findViewById(R.id.tv_dq1_gw);
		tv_dq2_gw = (TextView) findViewById(R.id.tv_dq2_gw);
		tv_dq3_gw = (TextView) findViewById(R.id.tv_dq3_gw);
		et1_money1 = (EditText) findViewById(R.id.et1_money1);
		et2_money1 = (EditText) findViewById(R.id.et2_money1);
		et3_money1 = (EditText) findViewById(R.id.et3_money1);
		et1_money2 = (EditText) findViewById(R.id.et1_money2);
		et2_money2 = (EditText) findViewById(R.id.et2_money2);
		et3_money2 = (EditText) findViewById(R.id.et3_money2);
		btn_book = (Button) findViewById(R.id.btn_book);

		img_back.setOnClickListener(this);
		img_check1.setOnClickListener(this);
		img_check2.setOnClickListener(this);
		img_check3.setOnClickListener(this);
		rl_lx1.setOnClickListener(this);
		rl_lx2.setOnClickListener(this);
		rl_lx3.setOnClickListener(this);
		rl_hy1.setOnClickListener(this);
		rl_hy2.setOnClickListener(this);
		rl_hy3.setOnClickListener(this);
		rl_dq1.setOnClickListener(this);
		rl_dq2.setOnClickListener(this);
		rl_dq3.setOnClickListener(this);
		btn_book.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_check1:
			ChangeImage(img_check1);
			break;
		case R.id.rl_lx1:
			// Project type pickers take 2, 3 and 4 for slots 1 to 3; SelectProjType turns these
			// into request codes 22, 33 and 44.
			SelectProjType(2);
			break;
		case R.id.rl_hy1:
			// Industry request codes 11, 12 and 13 map straight to slots 1 to 3 in
			// onActivityResult.
			SelectHangYe(11);
			break;
		case R.id.rl_dq1:
			SelectCityType(1);
			break;

		case R.id.img_check2:
			ChangeImage(img_check2);
			break;
		case R.id.rl_lx2:
			SelectProjType(3);
			break;
		case R.id.rl_hy2:
			SelectHangYe(12);
			break;
		case R.id.rl_dq2:
			SelectCityType(2);
			break;
		case R.id.img_check3:
			ChangeImage(img_check3);
			break;
		case R.id.rl_lx3:
			SelectProjType(4);
			break;
		case R.id.rl_hy3:
			SelectHangYe(13);
			break;
		case R.id.rl_dq3:
			SelectCityType(3);
			break;
		case R.id.btn_book:
			bookProject();
			break;

		}
	}

	/**
	 * Shared between SelectCityType and onActivityResult: the area slot being edited, 1 to 3, and
	 * the area kind, where 1 writes the slot's gn label and any other value writes its gw label.
	 */
	int currentDqSelected = 1;
	int currentDqTypeSelected = 1;

	private void SelectCityType(int i) {
		currentDqSelected = i;
		// Starting an area pick resets the kind to 1, so a request 101 result lands in the slot's
		// gn label unless a request 14 result changes the kind first.
		currentDqTypeSelected = 1;
		Intent intent = new Intent(context, ChoiceAreaActivity.class);
		intent.putExtra("leave", 1);
		intent.putExtra("resultCode", 1);
		startActivityForResult(intent, 101);
	}

	private void SelectHangYe(int i) {
		Intent intent = new Intent(context, SelectIndustry.class);
		intent.putExtra("buxian", 1);
		startActivityForResult(intent, i);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results are accepted only with result code 1; the "value" extra goes to the label
		// of the slot encoded in the request code.
		if (requestCode == 22 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_lx1.setText(val);
		}
		if (requestCode == 33 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_lx2.setText(val);
		}
		if (requestCode == 44 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_lx3.setText(val);
		}
		if (requestCode == 11 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_hy1.setText(val);
		}
		if (requestCode == 12 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_hy2.setText(val);
		}
		if (requestCode == 13 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_hy3.setText(val);
		}
		// 返回的地区类型决定下一步打开的地区选择
		if (requestCode == 14 && resultCode > 0) {
			// The returned result code becomes the area kind, so the following request 101 result
			// fills the gn label only if this code was 1.
			currentDqTypeSelected = resultCode;
			Intent intent = new Intent(context, ChoiceAreaActivity.class);
			intent.putExtra("leave", 1);
			intent.putExtra("resultCode", resultCode);
			startActivityForResult(intent, 101);
		}
		// 保存回来的地址信息
		if (requestCode == 101 && resultCode > 0) {
			// currentDqSelected still holds the slot chosen in SelectCityType, since no other code
			// changes it between that launch and this result.
			String val = data.getStringExtra("value");
			if (currentDqSelected == 1) {
				if (currentDqTypeSelected == 1)
					tv_dq1_gn.setText(val);
				else
					tv_dq1_gw.setText(val);
			} else if (currentDqSelected == 2) {
				if (currentDqTypeSelected == 1)
					tv_dq2_gn.setText(val);
				else
					tv_dq2_gw.setText(val);
			} else if (currentDqSelected == 3) {
				if (currentDqTypeSelected == 1)
					tv_dq3_gn.setText(val);
				else
					tv_dq3_gw.setText(val);
			}
		}
	}

	private void SelectProjType(int i) {
		Intent intent = new Intent(context, SelectTypeActivity.class);
		// For i = 3 the picker gets type 2 and the request code is 3 * 10 + 3 = 33, which
		// onActivityResult maps to slot 2.
		intent.putExtra("type", i - 1);
		startActivityForResult(intent, i * 10 + i);
	}

	private void ChangeImage(ImageView img) {
		// A tag of 0 flips the box to checked; any other number flips it to unchecked.
		int tag = Integer.parseInt(img.getTag().toString());
		if (tag == 0) {
			img.setImageResource(R.drawable.selbox1_sel);
			img.setTag("1");
		} else {
			img.setImageResource(R.drawable.selbox1_unsel);
			img.setTag("0");
		}
	}

	/**
	 * Receives the save reply: what 0 shows a success message and 101 a timeout; the reply body
	 * itself is not read.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> obj = (Map<String, Object>) msg.obj;
				AlertMsgL("订阅成功");
				break;
			case 101:
				AlertMsgL("超时");
				break;
			}
		}
	};

	/**
	 * Builds one string map per checked slot with the same keys initData reads, so saved values
	 * load back into the same fields.
	 */
	public void bookProject() {
		List<Map> list = new ArrayList<Map>();
		if (img_check1.getTag().toString().equals("1")) {
			Map map = new HashMap<String, String>();
			map.put("category", "1");
			map.put("type", tv_lx1.getText().toString());
			map.put("industry", tv_hy1.getText().toString());
			map.put("area", tv_dq1_gn.getText().toString());
			map.put("area2", tv_dq1_gw.getText().toString());
			// Low and high amounts are joined with a dash even when empty, so two empty boxes send
			// "-".
			map.put("money", et1_money1.getText().toString() + "-"
					+ et1_money2.getText().toString());
			list.add(map);
		}
		if (img_check2.getTag().toString().equals("1")) {
			Map map = new HashMap<String, String>();
			map.put("category", "2");
			map.put("type", tv_lx2.getText().toString());
			map.put("industry", tv_hy2.getText().toString());
			map.put("area", tv_dq2_gn.getText().toString());
			map.put("area2", tv_dq2_gw.getText().toString());
			map.put("money", et2_money1.getText().toString() + "-"
					+ et2_money2.getText().toString());
			list.add(map);
		}
		if (img_check3.getTag().toString().equals("1")) {
			Map map = new HashMap<String, String>();
			map.put("category", "3");
			map.put("type", tv_lx3.getText().toString());
			map.put("industry", tv_hy3.getText().toString());
			map.put("area", tv_dq3_gn.getText().toString());
			map.put("area2", tv_dq3_gw.getText().toString());
			map.put("money", et3_money1.getText().toString() + "-"
					+ et3_money2.getText().toString());
			list.add(map);
		}
		// The list is empty when no slot is checked, but the request is made anyway, and the reply
		// goes to handler.
		NetFactory.instance().commonHttpCilentForMap(handler, context,
				Config.URL_TAKE_FUND, list);
	}
}

/*
 * Lets the user set up to three project subscriptions, numbered 1 to 3. Each has a checkbox image,
 * a type, an industry, a domestic area and a money range typed into two fields. onCreate binds the
 * views and then asks the server for the saved subscriptions, and initData fills the matching
 * rows. Taps on a row's parts start picker activities, and onActivityResult uses the request code
 * to pick the TextView that gets the returned "value". The book button turns each checked row into
 * a map and posts the list, and handler reports the outcome.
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

public class BookProjectActivity extends BaseAction implements View.OnClickListener {
	/**
	 * Each img_check tag holds the string "0" or "1". ChangeImage and initData write it, and
	 * bookProject reads it to decide which rows to send.
	 */
	private ImageView img_back, img_check1, img_check2, img_check3;
	private TextView tv_lx1, tv_lx2, tv_lx3;
	private TextView tv_hy1, tv_hy2, tv_hy3;
	/**
	 * The _gn views show the domestic area, the only area that initData fills and bookProject
	 * sends. The _gw views are written only when currentDqTypeSelected is not 1.
	 */
	private TextView tv_dq1_gn, tv_dq2_gn, tv_dq3_gn, tv_dq1_gw, tv_dq2_gw,
			tv_dq3_gw;
	private EditText et1_money1, et2_money1, et3_money1, et1_money2, et2_money2,
			et3_money2;
	private Button btn_book;
	private RelativeLayout rl_lx1, rl_lx2, rl_lx3, rl_hy1, rl_hy2, rl_hy3,
			rl_dq1, rl_dq2, rl_dq3;

	/**
	 * Handles the reply to LoadData: what 0 carries a map whose "result" is a JSON array of saved
	 * subscriptions, and what 101 means the request timed out.
	 */
	Handler initData = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				String result = map.get("result").toString();
				// A JSONException stops the loop, but rows filled before it keep their values and
				// no message is shown.
				try {
					JSONArray ja = new JSONArray(result);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// The "category" value picks the row. Values other than 1 to 3 are
						// skipped, and if two entries share a category, the later one overwrites
						// the earlier.
						switch (jo.optInt("category")) {
						case 1:
							img_check1.setImageResource(R.drawable.selbox1_sel);
							img_check1.setTag("1");
							tv_lx1.setText(jo.optString("type"));
							tv_hy1.setText(jo.optString("industry"));
							tv_dq1_gn.setText(jo.optString("area"));
							String money1 = jo.optString("money");
							// A "money" value such as "100-500" fills the fields with "100" and
							// "500". For "100-", split drops the trailing empty string, so only
							// the first field is set. A value with no "-" leaves both fields
							// untouched.
							if (money1.contains("-")) {
								String[] moneys = money1.split("-");
								if (moneys.length > 0) {
									et1_money1.setText(moneys[0]);
								}
								if (moneys.length > 1) {
									et1_money2.setText(moneys[1]);
								}
							}
							break;
						case 2:
							img_check2.setImageResource(R.drawable.selbox1_sel);
							img_check2.setTag("1");
							tv_lx2.setText(jo.optString("type"));
							tv_hy2.setText(jo.optString("industry"));
							tv_dq2_gn.setText(jo.optString("area"));
							String money2 = jo.optString("money");
							if (money2.contains("-")) {
								String[] moneys = money2.split("-");
								if (moneys.length > 0) {
									et2_money1.setText(moneys[0]);
								}
								if (moneys.length > 1) {
									et2_money2.setText(moneys[1]);
								}
							}
							break;
						case 3:
							img_check3.setImageResource(R.drawable.selbox1_sel);
							img_check3.setTag("1");
							tv_lx3.setText(jo.optString("type"));
							tv_hy3.setText(jo.optString("industry"));
							tv_dq3_gn.setText(jo.optString("area"));
							String money3 = jo.optString("money");
							if (money3.contains("-")) {
								String[] moneys = money3.split("-");
								if (moneys.length > 0) {
									et3_money1.setText(moneys[0]);
								}
								if (moneys.length > 1) {
									et3_money2.setText(moneys[1]);
								}
							}
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
				}
				break;
			// 101 is the timeout code, also used by the handler of bookProject.
			case 101:
				AlertMsgL("网络链接超时");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_project);
		initSystemBar(this);
		// LoadView must run first, because the initData handler writes into the views it assigns.
		LoadView();
		LoadData();
	}

	private void LoadData() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("u", ""));
		NetFactory
				.instance()
				.commonHttpCilent(initData, context,
						Config.URL_GET_TAKE_PROJECT, list);
	}

	/**
	 * 初始化View
	 */
	private void LoadView() {
		// From KitKat on, the root layout is padded at the top by the height
		// SysUtils.getStatusHeight returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_check1 = (ImageView) findViewById(R.id.img_check1);
		img_check2 = (ImageView) findViewById(R.id.img_check2);
		img_check3 = (ImageView) findViewById(R.id.img_check3);
		// Every row starts unchecked, and ChangeImage depends on these tags parsing as integers.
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
		// Each row number maps to a request code: type 22, 33 or 44 from SelectProjType, industry
		// 11, 12 or 13, and area row 1, 2 or 3, kept in currentDqSelected under request code 101.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_check1:
			ChangeImage(img_check1);
			break;
		case R.id.rl_lx1:
			SelectProjType(2);
			break;
		case R.id.rl_hy1:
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
		default:
			break;
		}
	}

	/**
	 * 选择地区
	 * 
	 * @param i
	 */
	int currentDqSelected = 1;// 当前选中的地区为1,表示第一个lx的地区
	/**
	 * onActivityResult reads both fields to choose which of the six area TextViews gets the picked
	 * area.
	 */
	int currentDqTypeSelected = 1;// 默认为1国内，不为一为国外

	/**
	 * Resets the area type to 1 before the picker opens, so the result lands in the domestic view
	 * of row i.
	 */
	private void SelectCityType(int i) {
		currentDqSelected = i;
		currentDqTypeSelected = 1;
		Intent intent = new Intent(context, ChoiceAreaActivity.class);
		// "leave" 1 makes ChoiceAreaActivity return right after a province is chosen. "resultCode"
		// 1 keeps it on the province list, and it sends 1 back as its result code.
		intent.putExtra("leave", 1);
		intent.putExtra("resultCode", 1);
		startActivityForResult(intent, 101);
	}

	/**
	 * 选择行业
	 * 
	 * @param i
	 */
	private void SelectHangYe(int i) {
		Intent intent = new Intent(context, SelectIndustry.class);
		intent.putExtra("buxian", 1);
		// i is 11, 12 or 13, and onActivityResult matches these codes only when the result code is
		// 1.
		startActivityForResult(intent, i);// 11 12 13
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
		// The result code is stored as the area type and passed on as the "resultCode" extra. A
		// value of 2 makes ChoiceAreaActivity list countries, and its answer comes back under
		// request code 101.
		if (requestCode == 14 && resultCode > 0) {
			currentDqTypeSelected = resultCode;
			Intent intent = new Intent(context, ChoiceAreaActivity.class);
			intent.putExtra("leave", 1);
			intent.putExtra("resultCode", resultCode);
			startActivityForResult(intent, 101);
		}
		// resultCode > 0 rejects RESULT_CANCELED (0), which the picker's back button sets, and
		// also RESULT_OK (-1).
		if (requestCode == 101 && resultCode > 0) {
			String val = data.getStringExtra("value");
			if (currentDqSelected == 1) {
				// 第一个
				if (currentDqTypeSelected == 1) {
					tv_dq1_gn.setText(val);
				} else {
					tv_dq1_gw.setText(val);
				}
			} else if (currentDqSelected == 2) {
				if (currentDqTypeSelected == 1) {
					tv_dq2_gn.setText(val);
				} else {
					tv_dq2_gw.setText(val);
				}
			} else if (currentDqSelected == 3) {
				if (currentDqTypeSelected == 1) {
					tv_dq3_gn.setText(val);
				} else {
					tv_dq3_gw.setText(val);
				}
			}
		}
	}

	/**
	 * 选择项目类型
	 * 
	 * @param i
	 */
	private void SelectProjType(int i) {
		Intent intent = new Intent(context, SelectTypeActivity.class);
		// The picker gets a type of 1, 2 or 3 for rows 1 to 3.
		intent.putExtra("type", i - 1);
		// For row 1, i is 2, so the request code is 2 * 10 + 2 = 22. Rows 2 and 3 give 33 and 44.
		startActivityForResult(intent, i * 10 + i);// 22 33 44
	}

	/**
	 * 更改选择按钮背景图
	 * 
	 * @param img
	 */
	private void ChangeImage(ImageView img) {
		// Any tag other than "0" counts as checked, so this toggles between "0" and "1".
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
	 * Builds one map per checked row, with category "1" to "3" as initData reads it back, so a
	 * saved subscription returns to the same row. Only the domestic area is sent, and "area2" is
	 * always empty.
	 */
	public void bookProject() {
		List<Map> list = new ArrayList<Map>();
		if (img_check1.getTag().toString().equals("1")) {
			Map map = new HashMap();
			map.put("category", "1");
			map.put("type", tv_lx1.getText().toString());
			map.put("industry", tv_hy1.getText().toString());
			map.put("area", tv_dq1_gn.getText().toString());
			map.put("area2", "");
			// The two money fields are joined with "-", so "100" and "500" become "100-500", which
			// is the form initData splits. Two empty fields give "-".
			map.put(
					"money",
					et1_money1.getText().toString() + "-"
							+ et1_money2.getText().toString());
			list.add(map);
		}
		if (img_check2.getTag().toString().equals("1")) {
			Map map = new HashMap();
			map.put("category", "2");
			map.put("type", tv_lx2.getText().toString());
			map.put("industry", tv_hy2.getText().toString());
			map.put("area", tv_dq2_gn.getText().toString());
			map.put("area2", "");
			map.put(
					"money",
					et2_money1.getText().toString() + "-"
							+ et2_money2.getText().toString());
			list.add(map);
		}
		if (img_check3.getTag().toString().equals("1")) {
			Map map = new HashMap();
			map.put("category", "3");
			map.put("type", tv_lx3.getText().toString());
			map.put("industry", tv_hy3.getText().toString());
			map.put("area", tv_dq3_gn.getText().toString());
			map.put("area2", "");
			map.put(
					"money",
					et3_money1.getText().toString() + "-"
							+ et3_money2.getText().toString());
			list.add(map);
		}
		// The list is sent even when no row is checked.
		NetFactory.instance().commonHttpCilentForMap(handler, context,
				Config.URL_TAKE_PROJECT, list);
	}

	/**
	 * Shows a success message for what 0 and a timeout message for 101. The reply map is not read.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				AlertMsgL("订阅成功");
				break;
			case 101:
				AlertMsgL("超时");
				break;

			default:
				break;
			}
		};
	};
}

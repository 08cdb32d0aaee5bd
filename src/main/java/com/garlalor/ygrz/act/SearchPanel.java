/*
 * Gathers search conditions and opens the matching results screen. Each condition row starts a
 * picker with its own request code (1 category, 2 type, 3 industry, 4 area). onActivityResult
 * stores the returned "value" in the matching field and label. search then puts the four fields
 * and the money range into the results intent. Category must be chosen before type, because the
 * type picker is given the category number. Choosing a category or switching between project and
 * fund resets type.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.util.SysUtils;

/**
 * 搜索：选择找项目或找资金及条件（类别、类型、行业、地区、金额），打开搜索结果
 */
public class SearchPanel extends BaseAction implements View.OnClickListener {
	RadioButton rb_xm, rb_zj;
	TextView tv_lb, tv_lx, tv_hy, tv_dq;
	EditText et_money1, et_money2;
	// 条件，""为不限
	String category = "", type = "", industry = "", area = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.search_panel);
		LoadView();
	}

	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			((LinearLayout) findViewById(R.id.ll)).setPadding(0,
					SysUtils.getStatusHeight(this), 0, 0);
		rb_xm = (RadioButton) findViewById(R.id.rb_xm);
		rb_zj = (RadioButton) findViewById(R.id.rb_zj);
		tv_lb = (TextView) findViewById(R.id.tv_lb);
		tv_lx = (TextView) findViewById(R.id.tv_lx);
		tv_hy = (TextView) findViewById(R.id.tv_hy);
		tv_dq = (TextView) findViewById(R.id.tv_dq);
		et_money1 = (EditText) findViewById(R.id.et_money1);
		et_money2 = (EditText) findViewById(R.id.et_money2);
		rb_xm.setOnClickListener(this);
		rb_zj.setOnClickListener(this);
		findViewById(R.id.rl_lb).setOnClickListener(this);
		findViewById(R.id.rl_lx).setOnClickListener(this);
		findViewById(R.id.rl_hy).setOnClickListener(this);
		findViewById(R.id.rl_dq).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_xm:
		case R.id.rb_zj:
			// 项目与资金的类别名称不同，切换时类别和类型重选
			category = "";
			type = "";
			tv_lb.setText("不限");
			tv_lx.setText("不限");
			break;
		case R.id.rl_lb: {
			Intent intent = new Intent(context, DialogSelect.class);
			intent.putExtra("type", 1);
			// Tells the picker which side's category names to list: 1 when 找资金 is checked, else 0.
			intent.putExtra("type_1", rb_zj.isChecked() ? 1 : 0);
			startActivityForResult(intent, 1);
		}
			break;
		case R.id.rl_lx:
			// "" means no category yet, and the type picker needs its number.
			if (category.equals("")) {
				AlertMsgS("请先选择类别");
			} else {
				Intent intent = new Intent(context, SelectTypeActivity.class);
				// Once set, category is only ever "1", "2" or "3", so parseInt succeeds.
				intent.putExtra("type", Integer.parseInt(category));
				intent.putExtra("buxian", 1);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.rl_hy: {
			Intent intent = new Intent(context, SelectIndustry.class);
			intent.putExtra("buxian", 1);
			startActivityForResult(intent, 3);
		}
			break;
		case R.id.rl_dq: {
			Intent intent = new Intent(context, ChoiceAreaActivity.class);
			// leave 1 makes the area picker return at the province level; resultCode 1 is the only
			// code onActivityResult accepts.
			intent.putExtra("leave", 1);
			intent.putExtra("resultCode", 1);
			startActivityForResult(intent, 4);
		}
			break;
		case R.id.btn_search:
			search();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without a choice returns another code or no data, and the conditions
		// stay as they were.
		if (resultCode != 1 || data == null)
			return;
		String val = data.getStringExtra("value");
		// 选了“不限”即不按此条件筛选；行业的“不限”答回的是全部行业
		String show = (val == null || val.equals("") || val.contains("不限")
				|| requestCode == 3 && val.split(",").length == SelectIndustry.hylb.length) ? "不限" : val;
		// cond is "" whenever the label reads 不限, which drops that condition from the search;
		// otherwise it is the raw value.
		String cond = show.equals("不限") ? "" : val;
		if (requestCode == 1) {
			// Any value other than 债权 or 股权 maps to "3".
			category = val.equals("债权") ? "1" : val.equals("股权") ? "2" : "3";
			tv_lb.setText(val);
			// Types belong to a category, so a new category clears the old type.
			type = "";
			tv_lx.setText("不限");
		} else if (requestCode == 2) {
			type = cond;
			tv_lx.setText(show);
		} else if (requestCode == 3) {
			industry = cond;
			tv_hy.setText(show);
		} else if (requestCode == 4) {
			area = cond;
			tv_dq.setText(show);
		}
	}

	private void search() {
		String money1 = et_money1.getText().toString().trim();
		String money2 = et_money2.getText().toString().trim();
		Intent intent = new Intent(context,
				rb_zj.isChecked() ? SearchMoneyActivity.class : SearchProjActivity.class);
		// "0" asks the results screen for its first page.
		intent.putExtra("item", "0");
		intent.putExtra("uid", "");
		intent.putExtra("category", category);
		intent.putExtra("type", type);
		intent.putExtra("industry", industry);
		intent.putExtra("area", area);
		// 金额区间 "最低-最高"，与专递订阅相同；都未填为不限
		intent.putExtra("money", (money1 + money2).equals("") ? "" : money1 + "-" + money2);
		startActivity(intent);
	}
}

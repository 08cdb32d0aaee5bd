package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.model.UserBean;
import com.garlalor.ygrz.util.SysUtils;

/**
 * 我的 tab for the project side (user types 1 项目方 and 2 项目中介). The header shows who is
 * logged in and opens the profile; each row opens one of the project side's screens.
 */
public class MySelfPanel1 extends BaseAction implements View.OnClickListener {

	private TextView tv_name, tv_type, tv_phone;

	// rows[i] opens acts[i]; types[i] != 0 is passed as the int extra "type"
	protected int layout = R.layout.myself1;
	protected int[] rows = { R.id.rl_head, R.id.rl_publish, R.id.rl_draft, R.id.rl_my_publish, R.id.rl_recommend,
			R.id.rl_book, R.id.rl_take, R.id.rl_collect, R.id.rl_look, R.id.rl_files, R.id.rl_money_detial, R.id.rl_setting };
	protected Class[] acts = { ModifyUserInfo.class, PublishProjectActivity.class, DraftActMore.class, MyProjectActivity.class,
			MyRecommendProjectList.class, BookMoneyActivity.class, MoneyZDActivity.class, CollMoneyActivity.class,
			LookMoneyActivity.class, UpLoadFileActivity.class, MyMoneyDetialActivity.class, SettingActivity.class };
	protected int[] types = { 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		initSystemBar(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		for (int i = 0; i < rows.length; i++) {
			findViewById(rows[i]).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile may have changed, or the user logged out (MainActivity then swaps the tab).
		UserBean user = AppCfg._instance.getCurrentUser();
		if (user == null) {
			return;
		}
		String name = !user.getNickName().equals("") ? user.getNickName() : user.getName();
		tv_name.setText(name.equals("") ? user.getPhone() : name);
		String type = user.getType().equals("1") ? "项目方" : user.getType().equals("2") ? "项目中介" : "资金方";
		tv_type.setText(type + (user.getRz_status().equals("1") ? "（已认证）" : "（未认证）"));
		tv_phone.setText(user.getPhone());
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < rows.length; i++) {
			if (v.getId() == rows[i]) {
				Intent intent = new Intent(context, acts[i]);
				if (types[i] != 0) {
					intent.putExtra("type", types[i]);
				}
				startActivity(intent);
			}
		}
	}
}

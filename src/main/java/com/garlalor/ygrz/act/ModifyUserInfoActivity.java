/*
 * Shows the profile-edit layout and, on KitKat and later, pads its title bar below the status bar;
 * no other views are bound, so onClick has nothing to route. Login posts userName and PassWord
 * fields to the "LOGIN" address and hands the reply to handler.
 */
package com.garlalor.ygrz.act;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyUserInfoActivity extends BaseAction implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_person_infomation);
		initSystemBar(this);
		LoadView();
	}

	private void LoadView() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			LinearLayout cu_title = (LinearLayout) this.findViewById(R.id.ll);
			cu_title.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	public void Login() {

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userName", ""));
		list.add(new BasicNameValuePair("PassWord", ""));
		NetFactory.instance().commonHttpCilent(handler, context, "LOGIN",
				list);

	}

	/**
	 * what 0 carries the reply map, and what 101 shows a timeout alert.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				Map<?, ?> obj = (Map<?, ?>) (msg.obj);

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

/*
 * Changes the logged-in user's password. submit checks the three fields in order and stops at the
 * first failure. It then posts the change with the current user's uid and phone, and the handler
 * acts on the reply. On success with login type "1", the new password is written to AppCfg and
 * saved. The saved password stays the same as the one on the server.
 */
package com.garlalor.ygrz.act;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.model.UserBean;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码: old and new password through URL_REQUEST_RESETPWD with type "1" (ForgetPasswordActivity
 * uses type 3 to ask for a code and type 2 to reset with it; userid and oldpassword are this one's).
 */
public class UpdatePasswordActivity extends BaseAction implements View.OnClickListener {
	private ImageView img_back;
	private EditText et_old_pwd, et_pwd1, et_pwd2;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		initSystemBar(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		img_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			submit();
		}
	}

	private void submit() {
		String old = et_old_pwd.getText().toString();
		String pwd1 = et_pwd1.getText().toString();
		// Only the old password's emptiness is checked here; the server judges whether it is
		// right.
		if (old.equals("")) {
			AlertMsgS("请输入原密码");
		} else if (pwd1.length() < 6 || pwd1.length() > 16) {
			AlertMsgS("请输入6-16位新密码");
		} else if (!et_pwd2.getText().toString().equals(pwd1)) {
			AlertMsgS("两次密码不一致");
		} else {
			UserBean user = AppCfg._instance.getCurrentUser();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("type", "1"));
			list.add(new BasicNameValuePair("userid", user.getUid() + ""));
			list.add(new BasicNameValuePair("username", user.getPhone()));
			list.add(new BasicNameValuePair("oldpassword", old));
			list.add(new BasicNameValuePair("newpassword", pwd1));
			// Sent empty, since this type proves the user by the old password rather than a code.
			list.add(new BasicNameValuePair("validatecode", ""));
			NetFactory.instance().commonHttpCilent(handler, context, Config.URL_REQUEST_RESETPWD, list);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 is success; the screen closes after the toast.
			case 0:
				AlertMsgS("密码修改成功");
				// the next start logs in again with the stored password
				if (AppCfg._instance.LoginType.equals("1")) {
					AppCfg._instance.password = et_pwd1.getText().toString();
					AppCfg._instance.save();
				}
				finish();
				break;
			case 1:
				// what 1 carries a Map whose "status" of -200 means the old password was wrong;
				// any other status shows a general failure.
				String status = ((Map) msg.obj).get("status") + "";
				AlertMsgS(status.equals("-200") ? "原密码错误" : "修改失败");
				break;
			case 101:
				// A timeout gets the long toast and the screen stays open for a retry.
				AlertMsgL("超时");
				break;
			}
		}
	};
}

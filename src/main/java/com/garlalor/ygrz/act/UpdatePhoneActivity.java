/*
 * Lets the signed-in user replace their phone number in two server round trips: one request checks
 * the new number and has a code sent, and a second submits the number with that code. onClick
 * validates the number before either request, so both handlers only ever see numbers that passed
 * CheckTextFromat. Each request answers on its own Handler: what 0 is taken as success, 1 as a
 * refusal carrying a status map, and anything else as a timeout. The success handler updates and
 * saves the shared AppCfg session before closing the screen.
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
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.CheckTextFromat;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改手机号: the new number gets an SMS code (URL_ENROL_CHECKUSER, as in registering, which also
 * refuses a number already registered), then URL_CHANGE_PHONE. On success the cached user takes
 * the number and the result is 1 (ModifyUserInfo request 105 reads it from the cached user).
 */
public class UpdatePhoneActivity extends BaseAction implements View.OnClickListener {
	private ImageView img_back;
	private EditText phoneEdit, valicateCodeEdit;
	private Button getCodeBtn, submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_phone);
		initSystemBar(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		valicateCodeEdit = (EditText) findViewById(R.id.valicateCodeEdit);
		getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		img_back.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The number is read on every click; back is tested first so an invalid number never
		// blocks leaving the screen.
		String phone = phoneEdit.getText().toString();
		// The number check sits before the button checks, so both getting a code and submitting
		// need a valid number; only submitting also needs a code.
		if (v.getId() == R.id.img_back) {
			finish();
		} else if (!CheckTextFromat.checkPhoneNumber(phone)) {
			AlertMsgS("手机号码有误");
		} else if (v.getId() == R.id.getCodeBtn) {
			// Only the new number is sent here; the code field plays no part in this request.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("username", phone));
			NetFactory.instance().commonHttpCilent(handler, context, Config.URL_ENROL_CHECKUSER, list);
		} else if (valicateCodeEdit.getText().toString().equals("")) {
			AlertMsgS("请输入验证码");
		} else {
			// Reached only with a valid number and a non-empty code field; the code is not
			// trimmed, so a single space counts as entered.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("phone", phone));
			list.add(new BasicNameValuePair("codeidentity", valicateCodeEdit.getText().toString()));
			NetFactory.instance().commonHttpCilent(changeHandler, context, Config.URL_CHANGE_PHONE, list);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Disabling stops repeat code requests; nothing in this class enables the button
				// again.
				getCodeBtn.setEnabled(false);
				AlertMsgS("验证码已发送");
			} else if (msg.what == 1) {
				// Status 201 means the number is already registered; any other refusal status is
				// reported as a number that breaks the rules.
				AlertMsgS((((Map) msg.obj).get("status") + "").equals("201") ? "号码已注册" : "号码不符合规则");
			} else {
				AlertMsgL("超时");
			}
		}
	};

	Handler changeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The number is read again from the field, so it is whatever the field holds when
				// the reply arrives.
				String phone = phoneEdit.getText().toString();
				AppCfg._instance.getCurrentUser().setPhone(phone);
				// the phone is the login name of a password login
				if (AppCfg._instance.LoginType.equals("1")) {
					AppCfg._instance.userName = phone;
				}
				// save() writes both the preferences and the cached user, so the new number
				// survives a restart.
				AppCfg._instance.save();
				AlertMsgS("手机号修改成功");
				// Result 1 tells the caller the change went through; leaving by back or after a
				// failure keeps the default result.
				setResult(1);
				finish();
			} else if (msg.what == 1) {
				String status = ((Map) msg.obj).get("status") + "";
				// 201 means already registered, 302 or 303 a wrong code, and every other status a
				// generic failure.
				AlertMsgS(status.equals("201") ? "号码已注册" : status.equals("302") || status.equals("303") ? "验证码错误" : "修改失败");
			} else {
				AlertMsgL("超时");
			}
		}
	};
}

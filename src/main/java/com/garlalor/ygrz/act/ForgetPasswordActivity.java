/*
 * Resets a forgotten password by phone number with two requests to the same
 * Config.URL_REQUEST_RESETPWD endpoint. validate sends type "3" to request a code, and submit
 * sends type "2" with the code and the new password. NetFactory reports back through getCode or
 * submitHandler: msg.what 0 means success, 1 means failure with a Map carrying "status", and 101
 * means a timeout. A successful code request starts a background countdown that disables the code
 * button and relabels it through changeText; it shares the volatile fields second and isFinish
 * with the main thread, and finish() stops it.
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
import android.widget.TextView;

import com.garlalor.ygrz.R;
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
 * 忘记密码，重置密码的界面
 */
public class ForgetPasswordActivity extends BaseAction implements
		View.OnClickListener {
	private ImageView img_back;
	private TextView submitBtn;
	private Button getCodeBtn;
	private EditText phoneEdit, et_pwd1, et_pwd2, valicateCodeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_passwrod);
		initSystemBar(this);
		LoadView();
	}

	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) this.findViewById(R.id.img_back);
		phoneEdit = (EditText) this.findViewById(R.id.phoneEdit);
		valicateCodeEdit = (EditText) this.findViewById(R.id.valicateCodeEdit);
		getCodeBtn = (Button) this.findViewById(R.id.getCodeBtn);
		et_pwd1 = (EditText) this.findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) this.findViewById(R.id.et_pwd2);
		submitBtn = (TextView) this.findViewById(R.id.submitBtn);

		img_back.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

	}

	Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The cast runs for every what, but the map is read only in case 1.
			Map map = (Map) msg.obj;
			switch (msg.what) {
			case 0:// 重置密码成功
				AlertMsgS("密码重置成功，请登录");
				finish();
				break;
			case 1:// 重置密码失败
				String status = map.get("status").toString();
				// Only status 302 and 303 get their own messages; any other value falls to the
				// generic failure text.
				if (status.equals("302")) {
					AlertMsgS("验证码失效");
				} else if (status.equals("303")) {
					AlertMsgS("验证码错误");
				} else {
					AlertMsgS("执行失败");
				}
				break;
			case 101:
				AlertMsgL("操作超时");
				break;
			}
		}
	};
	Handler getCode = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CountDown();
				break;
			case 1:
				Map map = (Map) msg.obj;
				// String concatenation turns a missing status into "null", which falls to the
				// generic message instead of throwing.
				String status = map.get("status") + "";
				if (status.equals("204")) {
					AlertMsgS("手机号未注册");
				} else {
					AlertMsgS("获取验证码失败");
				}
				break;
			case 101:
				AlertMsgL("超时");
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.submitBtn:
			submit();
			break;
		case R.id.getCodeBtn:
			validate();
			break;
		}
	}

	private void submit() {
		String phone = phoneEdit.getText().toString();
		String pwd1 = et_pwd1.getText().toString();
		String pwd2 = et_pwd2.getText().toString();
		String vcode = valicateCodeEdit.getText().toString();
		// Checks run in order and stop at the first failure, moving focus to that field; the
		// request is sent only when every check passes.
		if (phone.equals("")) {
			AlertMsgS("请输入手机号");
			phoneEdit.requestFocus();
			phoneEdit.findFocus();
			return;
		} else if (!CheckTextFromat.checkPhoneNumber(phone)) {
			AlertMsgS("手机号码有误");
			phoneEdit.requestFocus();
			phoneEdit.findFocus();
			return;
		} else if (vcode.equals("")) {
			AlertMsgS("请输入验证码");
			valicateCodeEdit.requestFocus();
			valicateCodeEdit.findFocus();
		} else if (pwd1.equals("")) {
			AlertMsgS("请输入密码");
			et_pwd1.requestFocus();
			et_pwd1.findFocus();
		} else if (pwd1.length() < 6 || pwd1.length() > 16) {
			AlertMsgS("请输入6-16位密码");
			et_pwd1.requestFocus();
			et_pwd1.findFocus();
		} else if (!pwd2.equals(pwd1)) {
			AlertMsgS("两次密码不一致");
			et_pwd2.requestFocus();
			et_pwd2.findFocus();
		} else {
			// userid and oldpassword are sent empty, and the phone number goes as username.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("type", "2"));
			list.add(new BasicNameValuePair("userid", ""));
			list.add(new BasicNameValuePair("username", phone));
			list.add(new BasicNameValuePair("oldpassword", ""));
			list.add(new BasicNameValuePair("newpassword", pwd1));
			list.add(new BasicNameValuePair("validatecode", vcode));
			NetFactory.instance().commonHttpCilent(submitHandler, context,
					Config.URL_REQUEST_RESETPWD, list);
		}
	}

	private void validate() {
		String phone = phoneEdit.getText().toString();
		String pwd1 = et_pwd1.getText().toString();
		String pwd2 = et_pwd2.getText().toString();
		if (phone.equals("")) {
			AlertMsgS("请输入手机号");
			phoneEdit.requestFocus();
			phoneEdit.findFocus();
			return;
		} else if (!CheckTextFromat.checkPhoneNumber(phone)) {
			AlertMsgS("手机号码有误");
			phoneEdit.requestFocus();
			phoneEdit.findFocus();
			return;
		} else {
			valicateCodeEdit.requestFocus();
			valicateCodeEdit.findFocus();
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("type", "3"));
		list.add(new BasicNameValuePair("userid", ""));
		list.add(new BasicNameValuePair("username", phone));
		list.add(new BasicNameValuePair("oldpassword", ""));
		list.add(new BasicNameValuePair("newpassword", ""));
		list.add(new BasicNameValuePair("validatecode", ""));
		NetFactory.instance().commonHttpCilent(getCode, context,
				Config.URL_REQUEST_RESETPWD, list);
	}

	private Thread countDown;

	private void CountDown() {
		// The button is disabled at once and stays so until the countdown's what 2 message
		// re-enables it.
		getCodeBtn.setEnabled(false);
		getCodeBtn.setTextColor(getResources().getColor(R.color.gray));
		// On the first call countDown is still null, so isAlive throws and the catch moves on;
		// later calls interrupt a running countdown, whose thread then returns.
		try {
			if (countDown.isAlive()) {
				countDown.interrupt();
			}
		} catch (Exception e) {

		}
		// Reset before the new thread starts, so the countdown begins at 60 with its loop
		// condition open.
		second = 60;
		isFinish = false;
		countDown = new Thread(new Runnable() {
			public void run() {
				int x = 0;
				while (!isFinish) {
					try {
						Thread.sleep(100);
						x++;
					} catch (InterruptedException e) {
						// A newer countdown has replaced this one.
						return;
					}
					// Ten 100 ms sleeps make about one second per step; after 60 steps second
					// reaches 0, isFinish ends this loop, and what 2 restores the button.
					if (x % 10 == 0) {
						// The label reads second only when the main thread handles the message,
						// and by then this thread may already have lowered it.
						changeText.sendEmptyMessage(1);
						second = second - 1;
						if (second == 0) {
							isFinish = true;
							changeText.sendEmptyMessage(2);
						}
					}
				}
			}
		});
		countDown.start();
	}

	/**
	 * Both fields are volatile, so writes from the countdown thread and from finish() reach the
	 * other thread without locking.
	 */
	private volatile boolean isFinish = false;
	private volatile int second = 60;
	Handler changeText = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getCodeBtn.setText(second + "秒后再次获取");
				break;
			case 2:
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText("获取验证码");
				getCodeBtn.setTextColor(getResources().getColor(R.color.black));
				break;
			}
		};
	};

	@Override
	public void finish() {
		// Setting isFinish lets the countdown loop exit after its current sleep instead of running
		// on once the screen closes.
		isFinish = true;
		super.finish();
	}
}

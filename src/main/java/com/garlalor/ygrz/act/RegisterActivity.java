/*
 * Registers a new account in two network steps. The get-code button checks the phone number and
 * passwords, then asks the server for a verification code. The submit button re-checks the fields
 * plus the user type and the code, then posts the registration. Each request goes to NetFactory
 * with a Handler that reacts on the UI thread to the message code it receives. A successful code
 * request starts a 60-second background countdown that disables the button and updates its text
 * through the changeText handler. The user type is picked in DialogSelectOne, returned as a result
 * code, shown as a label and turned back into a number on submit.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class RegisterActivity extends BaseAction implements View.OnClickListener {

	ImageView img_back;
	EditText phoneEdit;
	EditText et_pwd1;
	EditText et_pwd2;
	EditText valicateCodeEdit;
	Button getCodeBtn;
	Button manualBtn;
	CheckBox manualCheckBox;
	Button submitBtn;
	RelativeLayout rl_user_type;//用户类型

	// 用户类型 显示
	TextView tv_user_type;

	/**
	 * Starts true, so submitting is allowed until the box is unticked; the listener below then
	 * keeps it equal to the box's state.
	 */
	boolean agreement = true; // 是否同意协议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initSystemBar(this);// 修改状态栏
		LoadView();
	}


	private void LoadView() {
		// On KitKat and later the root layout is padded by the status bar height so the content
		// starts below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			// 获取状态栏高度
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		valicateCodeEdit = (EditText) findViewById(R.id.valicateCodeEdit);
		getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
		manualBtn = (Button) findViewById(R.id.manualBtn);
		manualCheckBox = (CheckBox) findViewById(R.id.manualCheckBox);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		rl_user_type = (RelativeLayout) findViewById(R.id.rl_user_type);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);

		img_back.setOnClickListener(this);
		rl_user_type.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		manualBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		manualCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				agreement = check;
			}

		});
	}

	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		} else if (v.getId() == R.id.rl_user_type) {
			// Request code 101 pairs with onActivityResult, which only reacts to request 101.
			Intent intent = new Intent(context, DialogSelectOne.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, 101);
		} else if (v.getId() == R.id.getCodeBtn) {
			validate();
		} else if (v.getId() == R.id.manualBtn) {
			Intent intent = new Intent(context, WebBrowserActivity.class);
			intent.putExtra("param_title", "用户协议");
			intent.putExtra("param_url", getString(R.string.agreement));
			startActivity(intent);
		} else if (v.getId() == R.id.submitBtn) {
			if (!agreement) {
				AlertMsgL("请阅读《用户协议》 并在同意协议后进行注册");
				return;
			} else {
				register();
			}
		}

	}

	/**
	 * 接收用户类型选择结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only positive result codes count, so a cancelled dialog (RESULT_CANCELED is 0) leaves
		// the label as it was; any code other than 1 or 2, for example 3, shows 资金方.
		if (requestCode == 101 && resultCode > 0) {
			if (resultCode == 1) {// 项目方
				tv_user_type.setText("项目方");
			} else if (resultCode == 2) {// 项目中介
				tv_user_type.setText("项目中介");
			} else {// 资金方
				tv_user_type.setText("资金方");
			}
		}
	}

	/**
	 * what 0 closes the screen after a success toast; what 1 carries a reply map whose status
	 * picks the message, and statuses other than 201 and 300 show nothing; what 101 shows a
	 * timeout.
	 */
	Handler registerMethod = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					AlertMsgL("注册成功，请登录");
					finish();
					break;
				case 1:
					Map reply = (Map) msg.obj;
					String status = reply.get("status").toString();

					if (status.equals("201")) {
						AlertMsgS("手机号码已经被注册");
					} else if (status.equals("300")) {
						AlertMsgS("验证码错误");
					}
					break;
				case 101:
					AlertMsgL("超时");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Only what 0 starts the countdown, so the button stays usable when the server answers 201 or
	 * 400.
	 */
	Handler getCode = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					CountDown();
					break;
				case 1:
					Map reply = (Map) msg.obj;
					String status = reply.get("status").toString();

					if (status.equals("201")) {
						AlertMsgS("号码已注册");
					} else if (status.equals("400")) {
						AlertMsgS("号码不符合规则");
					}
					break;
				case 101:
					AlertMsgL("超时");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Shared between the UI thread and the countdown thread; volatile makes writes from CountDown
	 * and finish visible to the running loop.
	 */
	private Thread countDown;
	private volatile boolean isFinish = false;
	private volatile int second = 60;
	/**
	 * what 1 shows the seconds left; what 2 restores the button once the count reaches zero.
	 */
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
		}
	};

	// 注册提交
	private void register() {
		String userType = tv_user_type.getText().toString();
		String phone = phoneEdit.getText().toString();
		String pwd1 = et_pwd1.getText().toString();
		String pwd2 = et_pwd2.getText().toString();
		String valicate = valicateCodeEdit.getText().toString();

		// Checks run in this order and stop at the first failure, moving focus to that field; the
		// phone and password rules are the same as in validate.
		if (userType.equals("")) {
			AlertMsgS("请选择用户类型");
			return;
		} else if (valicate.equals("")) {
			AlertMsgS("请输入验证码");
			valicateCodeEdit.requestFocus();
			valicateCodeEdit.findFocus();
			return;
		} else if (phone.equals("")) {
			AlertMsgS("请输入手机号");
			phoneEdit.requestFocus();
			phoneEdit.findFocus();
			return;
		} else if (!CheckTextFromat.checkPhoneNumber(phone)) {
			AlertMsgS("手机号码有误");
			phoneEdit.requestFocus();
			phoneEdit.findFocus();
			return;
		} else if (pwd1.equals("")) {
			AlertMsgS("请输入密码");
			et_pwd1.requestFocus();
			et_pwd1.findFocus();
			return;
		} else if (pwd1.length() < 6 || pwd1.length() > 16) {
			AlertMsgS("请输入6-16位密码");
			et_pwd1.requestFocus();
			et_pwd1.findFocus();
			return;
		} else if (!pwd2.equals(pwd1)) {
			AlertMsgS("两次密码不一致");
			et_pwd2.requestFocus();
			et_pwd2.findFocus();
			return;
		}

		// Turns the label back into the 1/2/3 number the dialog returned; any other label would be
		// sent unchanged.
		if (userType.equals("项目方")) {
			userType = "1";
		} else if (userType.equals("项目中介")) {
			userType = "2";
		} else if (userType.equals("资金方")) {
			userType = "3";
		}

		List<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("type", userType));
		nvps.add(new BasicNameValuePair("username", phone));
		nvps.add(new BasicNameValuePair("codeidentity", valicate));
		nvps.add(new BasicNameValuePair("password", pwd1));
		NetFactory.instance().commonHttpCilent(registerMethod, context,
				Config.URL_USER_REGISTER, nvps);
	}

	/**
	 * 发送验证验 验证码 , 倒计时
	 */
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
		} else if (pwd1.equals("")) {
			AlertMsgS("请输入密码");
			et_pwd1.requestFocus();
			et_pwd1.findFocus();
			return;
		} else if (pwd1.length() < 6 || pwd1.length() > 16) {
			AlertMsgS("请输入6-16位密码");
			et_pwd1.requestFocus();
			et_pwd1.findFocus();
			return;
		} else if (!pwd2.equals(pwd1)) {
			AlertMsgS("两次密码不一致");
			et_pwd2.requestFocus();
			et_pwd2.findFocus();
			return;
		} else {
			valicateCodeEdit.requestFocus();
			valicateCodeEdit.findFocus();
		}
		// Only the phone number is sent here; the passwords are checked but not transmitted until
		// register.
		List<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("username", phone));
		NetFactory.instance().commonHttpCilent(getCode, context,
				Config.URL_ENROL_CHECKUSER, nvps);
	}

	private void CountDown() {
		getCodeBtn.setEnabled(false);
		getCodeBtn.setTextColor(getResources().getColor(R.color.gray));

		// On the first call countDown is still null, so isAlive throws and the empty catch passes
		// over it; on later calls a running countdown is interrupted and returns at its sleep.
		try {
			if (countDown.isAlive()) {
				countDown.interrupt();
			}
		} catch (Exception e) {
		}
		// Reset after the old thread is stopped, so the new loop starts from a full 60 and is not
		// ended by a leftover isFinish.
		second = 60;
		isFinish = false;
		countDown = new Thread(new Runnable() {
			@Override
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
					// Ten 100 ms sleeps make one tick of about a second: the label is refreshed,
					// second drops by one, and after 60 ticks it reaches zero, ends the loop and
					// sends the message that re-enables the button.
					if (x % 10 == 0) {
						changeText.sendEmptyMessage(1);
						second--;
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

	@Override
	public void finish() {
		// Ends the countdown loop within one 100 ms sleep, so the thread stops posting to a closed
		// screen.
		isFinish = true;
		super.finish();
	}
}

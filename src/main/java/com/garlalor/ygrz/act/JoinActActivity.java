/*
 * Collects a registration for an activity: name, optional company, phone and number of people.
 * These are posted, together with the intent's String "id", to Config.URL_JOIN_ACTIVE. Replies
 * arrive on handler, which closes the page on what 0 and leaves it open on 1 or 101.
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
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.CheckTextFromat;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JoinActActivity extends BaseAction implements View.OnClickListener {

	private ImageView img_back;
	private Button btn_submit;

	/**
	 * The four inputs are read only in submit, as raw text without trimming, so a field holding
	 * only spaces passes the empty checks.
	 */
	private EditText et_name, et_company, et_phone, et_numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_act);
		initSystemBar(this);
		LoadView();
	}

	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}

		img_back = (ImageView) findViewById(R.id.img_back);
		et_name = (EditText) findViewById(R.id.et_name);
		et_company = (EditText) findViewById(R.id.et_company);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_numbers = (EditText) findViewById(R.id.et_numbers);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		img_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String name = et_name.getText().toString();
		String company = et_company.getText().toString();
		String phone = et_phone.getText().toString();
		String number = et_numbers.getText().toString();
		// Checks run in order and only the first failure is shown: empty name, empty phone, empty
		// count, then phone format. Company may be empty, and the count is not checked as a
		// number.
		if (name.equals("")) {
			AlertMsgL("请输入姓名");
		} else if (phone.equals("")) {
			AlertMsgL("请输入联系方式");
		} else if (number.equals("")) {
			AlertMsgL("请输入报名人数");
		} else if (!CheckTextFromat.checkPhoneNumber(phone)) {
			AlertMsgL("请正确输入联系方式");
		} else {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// ActDetialActivity passes the activity id as a String.
			list.add(new BasicNameValuePair("id", getIntent().getStringExtra("id")));
			list.add(new BasicNameValuePair("name", name));
			list.add(new BasicNameValuePair("company", company));
			list.add(new BasicNameValuePair("phone", phone));
			list.add(new BasicNameValuePair("number", number));
			NetFactory.instance().commonHttpCilent(handler, context,
					Config.URL_JOIN_ACTIVE, list);
		}
	}

	/**
	 * A what of 0 means success, 1 failure and 101 a timeout; any other code is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlertMsgL("报名成功");
				finish();
				break;
			case 1:
				AlertMsgL("报名失败");
				break;
			case 101:
				AlertMsgL("超时");
				break;
			}
		};
	};

}

/*
 * Feedback screen that inflates its layout and pads it below the status bar, and its onClick does
 * nothing. Login posts empty userName and PassWord fields under the "LOGIN" key through
 * NetFactory. handler receives the reply on the main thread: what 0 carries a Map, and 101 shows
 * an alert.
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

/**
 * 意见反馈页面
 */
public class FeedBackActivity extends BaseAction implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initSystemBar(this);
		LoadView();
	}
	private void LoadView(){
		// From KitKat on, the root is padded down by the status bar height so the content starts
		// below it.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
		    ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void Login() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userName", ""));
		list.add(new BasicNameValuePair("PassWord", ""));
		NetFactory.instance().commonHttpCilent(handler, context, "LOGIN", list);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The reply map is cast here, but nothing is read from it.
				Map map = (Map) msg.obj;

				break;
			case 101:
				AlertMsgL("超时");
				break;
			}
		}
	};

}

/*
 * Shows one activity's details and leads to its sign-up. onCreate inflates the layout and LoadView
 * binds the views and reads the id. onResume then calls LoadData, which sends that id to the
 * server with the detial handler as the callback, so the request runs on every return to the
 * screen and not only once. The handler fills the text views from the "result" JSON and sets the
 * join button from the status. onClick either finishes the screen or starts the sign-up with the
 * same id.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity of a club, from URL_GET_ACTIVE_DETAIL with the "id" extra (a String). While the
 * activity takes sign-ups (status "0" pre-registration or "1" starting) 我要报名 opens
 * JoinActActivity with the same id; an ended activity keeps the button off.
 */
public class ActDetialActivity extends BaseAction implements View.OnClickListener
{
	private ImageView img_back;
	private TextView tv_act_title, tv_club_name, tv_status, tv_starttime, tv_address, tv_number, tv_content;
	private Button btn_join;
	/**
	 * Read once in LoadView; getStringExtra gives null when the extra is missing.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detial);
		initSystemBar(this);
		// LoadView must run here, before the first LoadData in onResume, because it is what sets
		// id.
		LoadView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// reloaded on return from the sign-up, so the count includes it
		LoadData();
	}

	private void LoadView()
	{
		// initSystemBar lets the window draw under the status bar from API 19 on, so the root view
		// is pushed down by the bar's height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_act_title = (TextView) findViewById(R.id.tv_act_title);
		tv_club_name = (TextView) findViewById(R.id.tv_club_name);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_join = (Button) findViewById(R.id.btn_join);
		img_back.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		id = getIntent().getStringExtra("id");
	}

	private void LoadData()
	{
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id));
		NetFactory.instance().commonHttpCilent(detial, context, Config.URL_GET_ACTIVE_DETAIL, list);
	}

	/**
	 * Created during construction on the main thread, so replies are handled there. what 0 carries
	 * a Map whose "result" is the JSON text, 101 is a timeout, and any other value is shown as a
	 * missing activity.
	 */
	Handler detial = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					Map map = (Map) msg.obj;
					try
					{
						// A missing result becomes the string "null", which is not a JSON object,
						// so it ends in the catch.
						JSONObject jo = new JSONObject("" + map.get("result"));
						tv_act_title.setText(jo.optString("title"));
						tv_club_name.setText(jo.optString("club_name"));
						// optString gives "" for a missing status, which falls to 已结束 and disables
						// the button.
						String status = jo.optString("status");
						if (status.equals("0")) {
							tv_status.setText("预报名中");
						} else if (status.equals("1")) {
							tv_status.setText("报名中");
						} else {
							tv_status.setText("已结束");
						}
						tv_starttime.setText("开始时间：" + jo.optString("starttime"));
						tv_address.setText("地点：" + jo.optString("address"));
						// An absent count shows as 已报名：0人.
						tv_number.setText("已报名：" + jo.optString("number", "0") + "人");
						tv_content.setText(jo.optString("content"));
						// This repeats the 0/1 test; for example, status "2" gives a disabled
						// button reading 报名已结束.
						boolean open = status.equals("0") || status.equals("1");
						btn_join.setEnabled(open);
						btn_join.setText(open ? "我要报名" : "报名已结束");
					}
					catch (JSONException e)
					{
						// Only a result that is not a JSON object gets here, and the views keep
						// their previous text.
						AlertMsgS("活动信息有误");
					}
					break;
				case 101:
					AlertMsgS("网络超时");
					break;
				default:
					AlertMsgS("活动不存在");
					break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_join:
				// context is this activity, set in BaseAction.
				Intent intent = new Intent(context, JoinActActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				break;
		}
	}
}

/*
 * Lists notices or news with pull-to-refresh paging. onCreate sets the title from the "type" extra
 * and wires the refresh listener, which sets the shared item cursor before each LoadData. It then
 * binds a SimpleAdapter to the list of row maps and loads the first page. LoadData sends type and
 * item. The handler ends the refresh, clears the list only when item is "0", appends the rows and
 * turns pull-up on or off by page size. The adapter holds the same list object, so changes appear
 * after notifyDataSetChanged.
 */
package com.garlalor.ygrz.act;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notices ("type" "2", 系统公告) or news ("type" "1", 平台动态) from URL_GET_NOTICE_LIST, paged like
 * the other lists: "item" is "0" for the first page, else the last row's id; 15 rows a page.
 */
public class AppNoticeListActivity extends BaseAction implements View.OnClickListener {
	private PullToRefreshListView refreshListView;
	private SimpleAdapter adapter;
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private String item = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_notice_list);
		initSystemBar(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		((ImageView) findViewById(R.id.img_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("2".equals(getIntent().getStringExtra("type")) ? "系统公告" : "平台动态");
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_notice);
		// Starts with pull-down only; the handler turns pull-up on once a full page arrives.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				item = "0";
				LoadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last row's id becomes the cursor, so the server returns the rows after it.
				item = list.get(list.size() - 1).get("id");
				LoadData();
			}
		});
		// The title, time and content keys fill the three text views; "id" is kept only for
		// paging.
		adapter = new SimpleAdapter(context, list, R.layout.app_notice_item, new String[] { "title", "time", "content" },
				new int[] { R.id.tv_notice_title, R.id.tv_notice_time, R.id.tv_notice_content });
		refreshListView.getRefreshableView().setAdapter(adapter);
		LoadData();
	}

	private void LoadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", getIntent().getStringExtra("type")));
		params.add(new BasicNameValuePair("item", item));
		NetFactory.instance().commonHttpCilent(handler, context, Config.URL_GET_NOTICE_LIST, params);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The indicator is stopped for every reply, errors included.
			refreshListView.onRefreshComplete();
			if (msg.what == 101) {
				AlertMsgL("超时");
			} else if (msg.what == 0) {
				// A pull-down replaces the rows; any other cursor appends to them.
				if (item.equals("0")) {
					list.clear();
				}
				try {
					JSONObject jo = new JSONObject("" + ((Map) msg.obj).get("result"));
					JSONArray ja = jo.optJSONArray("item");
					// A reply with no "item" array adds nothing.
					for (int i = 0; ja != null && i < ja.length(); i++) {
						JSONObject jo1 = ja.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", jo1.optString("id"));
						map.put("title", jo1.optString("title"));
						map.put("time", jo1.optString("time"));
						map.put("content", jo1.optString("content"));
						list.add(map);
					}
					// For example, 15 rows give BOTH and 14 give pull-down only. If the last page
					// holds exactly 15 rows, pull-up stays on, and the next pull returns no rows
					// and turns it off.
					refreshListView.setMode(ja == null || ja.length() < 15 ? PullToRefreshBase.Mode.PULL_FROM_START
							: PullToRefreshBase.Mode.BOTH);
				} catch (Exception e) {
				}
				// Runs after a parse error too, so rows added before the error are shown.
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back image uses this listener, so any click here finishes the screen.
		finish();
	}
}

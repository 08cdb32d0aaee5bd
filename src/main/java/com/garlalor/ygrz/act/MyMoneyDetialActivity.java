/*
 * Shows money-change rows (id, money, time, change, desc) in a pull-to-refresh list that is filled
 * page by page. LoadData posts the cursor field item to the account-log URL, and the reply arrives
 * in handler, which parses rows into list, the same list the adapter draws. Pulling down resets
 * item to "0" to reload the first page; pulling up sets it to the last row's id so the next page
 * is appended. The size of each page decides whether pull-up stays enabled.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.MyMoneyDetialAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyDetialActivity extends BaseAction implements
		View.OnClickListener {
	private ImageView img_back;
	private MyMoneyDetialAdapter adapter;
	private ListView lv_money_detial;
	private PullToRefreshListView refreshListView;
	/**
	 * Holds one map per row and is shared with the adapter, so it is changed in place and then
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<Map> list = new ArrayList<Map>();
	/**
	 * Paging cursor sent as the item parameter: "0" asks for the first page and also tells the
	 * handler to clear list before adding rows.
	 */
	private String item="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_money_detial);
		initSystemBar(this);
		LoadView();
		LoadData();
	}

	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_money_detial);
		// Starts with pull-down only; the handler turns pull-up on once a full page arrives.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						item="0";
						LoadData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try{
							// The last row's id is the cursor for the next page. On an empty list
							// get(-1) throws, no request is sent, and the catch stops the spinner.
							item = list.get(list.size()-1).get("id").toString();
							LoadData();
						}catch(Exception ex){
							refreshListView.onRefreshComplete();
						}
					}

				});
		lv_money_detial = refreshListView.getRefreshableView();

		adapter = new MyMoneyDetialAdapter(context, list);
		lv_money_detial.setAdapter(adapter);

		img_back.setOnClickListener(this);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		    // Ends the refresh spinner first, so it stops for every message, including what 101
		    // and a reply that fails to parse.
		    refreshListView.onRefreshComplete();
			switch (msg.what) {
			case 101:
				AlertMsgL("超时");
				break;
			case 0:
				// A first-page reply replaces the rows and any other cursor appends to them. If
				// pageitem then turns out to be 0, the list stays empty.
				if(item.equals("0")){
					list.clear();
					adapter.notifyDataSetChanged();
				}
				Map map = (Map) msg.obj;
				String res = "" + map.get("result");
				try {
					JSONObject jo = new JSONObject(res);
					int pageitem = jo.getInt("pageitem");
					if (pageitem>0) {
						// This local holds the JSON array text and hides the cursor field inside
						// this block.
						String item = jo.getString("item");
						JSONArray ja = new JSONArray(item);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							Map map1 = new HashMap();
							map1.put("id", jo1.optString("id"));
							map1.put("money", jo1.optString("money"));
							map1.put("time", jo1.optString("time"));
							map1.put("change", jo1.optString("change"));
							map1.put("desc ", jo1.optString("desc"));
							list.add(map1);
						}
						// 15 rows count as a full page. A page of 15 switches to BOTH so pull-up
						// can fetch more, while a page of 9 marks the last page and leaves
						// pull-down only.
						if(ja.length()<15){
					        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
						    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
				break;
			}
		}

	};

	private void LoadData() {
		// This local list holds the request parameters and hides the row field of the same name.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("item", item));
		NetFactory.instance().commonHttpCilent(handler, context, Config.URL_GET_USER_ACCOUNT_LOG, list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
}

/*
 * Shows a pageable list of fund search results, filtered by criteria passed in the launching
 * Intent. LoadData sends the filters plus a paging start to the server. The search handler parses
 * the JSON reply into row maps appended to list, which backs the adapter. Pulling down resets item
 * to "0" and reloads from the start, while pulling up sets item to the last row's id to fetch the
 * next page. A full page of 15 rows turns pull-up on and a shorter one turns it off; tapping a row
 * opens its detail screen by id.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.NewMoneyAdapter;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果
 */
public class SearchMoneyActivity extends BaseAction implements View.OnClickListener {

	ListView lv_search_list;
	ImageView img_back;

	NewMoneyAdapter adapter;

	private PullToRefreshListView refreshListView;

	ArrayList<Map> list = new ArrayList<>();
	// 分页起点："0" 为首页，否则为已加载的最后一条 id
	String item = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.search_list);
		// The first page's start comes from the launching Intent and replaces the "0" default.
		item = getIntent().getStringExtra("item");
		LoadView();
		LoadData();
	}

	private void LoadView() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			// 获取状态栏高度
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}

		img_back = (ImageView) findViewById(R.id.img_back);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_search_list);
		// Pull-up stays off until a full page arrives; the search handler switches the mode.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						item = "0";
						LoadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// The next page starts after the id of the last loaded row; on an
							// empty list nothing is loaded and the spinner is stopped.
							item = list.get(list.size() - 1).get("id")
									.toString();
							LoadData();
						} catch (Exception e) {
							refreshListView.onRefreshComplete();
						}
					}
				});
		lv_search_list = refreshListView.getRefreshableView();
		adapter = new NewMoneyAdapter(context, list);
		lv_search_list.setAdapter(adapter);

		lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Positions are shifted by one because the refreshable list puts a header row
				// before the data, so the first data row arrives as position 1.
				Map map = list.get(arg2 - 1);
				String id = "" + map.get("id");

				Intent intent = new Intent(SearchMoneyActivity.this,
						MoneyDetialZQ.class);
				// Row ids are stored as strings and converted here, so the detail screen receives
				// an int extra.
				intent.putExtra("id", Integer.parseInt(id));
				startActivity(intent);
			}
		});
		img_back.setOnClickListener(this);

	}

	/**
	 * 加载数据
	 */
	private void LoadData() {
		// Filters are read again from the Intent on every load, so each page uses the same
		// criteria and only item changes between calls.
		String uid = getIntent().getStringExtra("uid");
		String category = getIntent().getStringExtra("category");
		String type = getIntent().getStringExtra("type");
		String industry = getIntent().getStringExtra("industry");
		String area = getIntent().getStringExtra("area");
		String money = getIntent().getStringExtra("money");

		List<NameValuePair> nvps = new ArrayList<>();

		nvps.add(new BasicNameValuePair("item", item));
		nvps.add(new BasicNameValuePair("uid", uid));
		nvps.add(new BasicNameValuePair("category", category));
		nvps.add(new BasicNameValuePair("type", type));
		nvps.add(new BasicNameValuePair("industry", industry));
		nvps.add(new BasicNameValuePair("area", area));
		nvps.add(new BasicNameValuePair("money", money));
		NetFactory.instance().commonHttpCilent(search, context,
				Config.URL_SEARCH_FUND_LIST, nvps);
	}

	Handler search = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply, including failures, stops the refresh spinner; only what 0 is then
			// processed.
			refreshListView.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// A first-page load drops the old rows; later pages are appended to them.
				if (item.equals("0")) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				Map map = (Map) msg.obj;
				String result = "" + map.get("result");
				try {
					JSONObject jo = new JSONObject(result);
					// A missing or zero pageitem adds no rows.
					int count = jo.optInt("pageitem");
					if (count > 0) {
						SimpleDateFormat sdf1 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						String itemStr = jo.getString("item");
						JSONArray ja = new JSONArray(itemStr);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							// Each row gets a new map; its id is what pull-up paging and row
							// clicks later read.
							Map row = new HashMap<>();
							row.put("id", jo1.optString("id"));
							row.put("category", jo1.optString("category"));
							String date = jo1.optString("date");
							try {
								// A full timestamp is cut to its day, so a "yyyy-MM-dd HH:mm:ss"
								// value keeps only its "yyyy-MM-dd" part; a value that does not
								// parse is kept as received.
								date = sdf.format(sdf1.parse(date));
							} catch (ParseException e) {
							}
							row.put("date", date);
							row.put("photo", jo1.optString("photo"));
							row.put("name", jo1.optString("name"));

							list.add(row);
						}
						// Page size is 15: a reply of 15 rows enables pull-up for another page,
						// while 9 rows means the end was reached and only pull-down remains.
						if (ja.length() < 15) {
							refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						adapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		}
	}
}

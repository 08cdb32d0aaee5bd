/*
 * Shows a pull-to-refresh list of projects the user has viewed, loaded page by page from the
 * server, and opens a detail screen chosen by category when a row is tapped. onCreate builds the
 * views, then requests the first page. LoadData sends the current cursor, and the viewProjList
 * handler parses the reply into the shared list that backs the adapter. The item field is that
 * cursor: "0" means a fresh load that clears the list, and any other value appends rows after the
 * row with that log id.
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
import android.widget.TextView;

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
 * 我查看的项目Activity
 *
 */
public class LookProjectActivity extends BaseAction implements
		View.OnClickListener {
	ImageView img_back;
	TextView tv_title;
	ListView lv_search_list;
	NewMoneyAdapter projAdapter;
	private PullToRefreshListView refreshListView;
	/**
	 * Rows backing the adapter, each a map of string values keyed logid, id, category, date,
	 * photo, name and cid; the adapter holds this same instance, so it is changed in place.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	String item = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);

		initSystemBar(this);
		LoadView();
		// LoadView must run first because the reply handler uses refreshListView and projAdapter.
		LoadData();
	}

	/**
	 * 加载查看过的项目数据
	 */
	private void LoadData() {
		// This local list holds only the request parameter and hides the row list field inside
		// this method.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("item", item));
		NetFactory.instance().commonHttpCilent(viewProjList, this.context,
				Config.URL_MY_VIEW_PROJECT_LIST, list);
	}

	/**
	 * 加载控件
	 */
	private void LoadView() {
		// 适配沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			((LinearLayout) findViewById(R.id.ll)).setPadding(0,
					SysUtils.getStatusHeight(this), 0, 0);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我查看的项目");
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_search_list);
		// Pull-up paging starts off; the handler turns it on once a full page arrives.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor makes the handler clear the old rows before adding the
				// first page.
				item = "0";
				LoadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				try {
					// The view-log id of the last row shown is sent as the cursor for the next page.
					item = list.get(list.size() - 1).get("logid").toString();
					LoadData();
				} catch (Exception e) {
					// With an empty list, get(-1) throws, so the spinner is stopped here and no
					// request is sent.
					refreshListView.onRefreshComplete();
				}

			}
		});

		lv_search_list = refreshListView.getRefreshableView();

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		projAdapter = new NewMoneyAdapter(context, list);
		lv_search_list.setAdapter(projAdapter);

		lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// 列表带有下拉刷新头部，位置需减一
				Map map = list.get(arg2 - 1);
				String id = map.get("id") + "";
				// Categories "1" to "4" each open a different detail screen; any other value does
				// nothing.
				if (map.get("category").toString().equals("1")) {
					Intent intent = new Intent(context,
							ProjectDetialZQ.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);

				} else if (map.get("category").toString().equals("2")) {
					Intent intent = new Intent(context,
							ProjectDetialGQ.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				} else if (map.get("category").toString().equals("3")) {
					Intent intent = new Intent(context,
							ProjectDetialZCZR.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				} else if (map.get("category").toString().equals("4")) {
					Intent intent = new Intent(context,
							ProjectDetialLGZR.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				// The back image closes this screen.
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 我查看的项目列表Handler
	 */
	Handler viewProjList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is stopped on every reply, whatever its what code.
			refreshListView.onRefreshComplete();
			switch (msg.what) {
				case 0:
					// Clearing only on cursor "0" makes pull-down replace the rows and pull-up
					// append to them.
					if (item.equals("0"))
						list.clear();
					String result = ((Map) msg.obj).get("result").toString();
					try {
						JSONObject jo = new JSONObject(result);
						int pageitem = jo.optInt("pageitem");
						// A missing or zero pageitem adds no rows and leaves the paging mode
						// unchanged.
						if (pageitem > 0) {
							SimpleDateFormat sdf1 = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							JSONArray ja_proj = jo.optJSONArray("item");
							for (int i = 0; i < ja_proj.length(); i++) {
								JSONObject jo1 = ja_proj.getJSONObject(i);
								Map row = new HashMap();
								row.put("logid", jo1.optString("logid"));
								row.put("id", jo1.optString("id"));
								row.put("category", jo1.optString("category"));

								String date = jo1.optString("date");
								try {
									// Reformatting drops the time part, so a full date-time string
									// keeps only its year-month-day; text that fails to parse is
									// stored unchanged.
									date = sdf.format(sdf1.parse(date));
								} catch (ParseException e) {

								}
								row.put("date", date);

								row.put("photo", jo1.optString("photo"));
								row.put("name", jo1.optString("name"));
								row.put("cid", jo1.optString("cid"));
								list.add(row);
							}
							// 不足一页时关闭上拉加载
							if (ja_proj.length() < 15) {
								refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}

					} catch (JSONException e) {

					}

					// Notifying even after a JSON error keeps the view in step with a list that
					// may have just been cleared.
					projAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	};
}

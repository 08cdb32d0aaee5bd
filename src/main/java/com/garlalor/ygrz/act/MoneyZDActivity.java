/*
 * Shows a pull-to-refresh list of fund entries fetched page by page from the server, and opens a
 * detail screen for the tapped row. LoadData posts the cursor in item to the list URL. The search
 * handler parses the JSON reply into row maps in list, which the adapter renders. A cursor of "0"
 * makes the handler replace the rows. Any other cursor, the last row's id, makes it append them.
 * The number of rows in each reply decides whether pull-up stays enabled.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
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

public class MoneyZDActivity extends BaseAction implements View.OnClickListener {

	ImageView img_back;

	ListView lv_search_list;
	TextView tv_title;
	/**
	 * Rows rendered by the adapter, which is built on this same list. Each map holds string values
	 * under id, category, date, photo and name.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	NewMoneyAdapter adapter;
	/**
	 * Paging cursor sent as the item parameter: "0" asks for the first page, otherwise it holds
	 * the id of the last row already shown.
	 */
	String item="0";
	private PullToRefreshListView refreshListView;

	/**
	 * Receives the list reply. The spinner is stopped first, whatever the message code, and only
	 * code 0 is parsed.
	 */
	Handler search = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			refreshListView.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// A first-page reply replaces the rows instead of appending to them.
				if(item.equals("0")){
					list.clear();
					adapter.notifyDataSetChanged();
				}
				Map map = (Map) msg.obj;

				String result = "" + map.get("result");
				try {
					JSONObject jo = new JSONObject(result);
					int count=jo.optInt("pageitem");
					// A reply whose pageitem is zero or below adds no rows.
					if(count>0){
						String date = null;
						String itemStr = null;
						SimpleDateFormat fromdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat todf = new SimpleDateFormat("yyyy-MM-dd");
						itemStr=jo.getString("item");
						JSONArray ja = new JSONArray(itemStr);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							Map row = new HashMap<String, String>();
							row.put("id", jo1.optString("id"));
							row.put("category", jo1.optString("category"));
							date = jo1.optString("date");
							try {
								// Cuts a timestamp with time of day down to its date part; a value
								// that does not parse is kept as sent.
								date = todf.format(fromdf.parse(date));
							} catch (ParseException e) {
								
							}
							row.put("date", date);
							row.put("photo", jo1.optString("photo"));
							row.put("name", jo1.optString("name"));
							list.add(row);
						}
						// A page shorter than 15 rows is taken as the last, so only pull-down
						// stays. For example, 9 rows disables pull-up, while 15 rows enables both
						// directions.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.search_list);
		LoadView();
		LoadData();
	}

	private void LoadView() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			((LinearLayout) findViewById(R.id.ll)).setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_search_list);
		refreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				item = "0";
				LoadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// The cursor becomes the last row's id. On an empty list, get throws, no
					// request is sent, and the spinner is stopped.
					item = list.get(list.size() - 1).get("id").toString();
					LoadData();
				} catch (Exception e) {
					refreshListView.onRefreshComplete();
				}
			}
		});
		lv_search_list = refreshListView.getRefreshableView();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("资金专递");
		adapter = new NewMoneyAdapter(context, list);
		lv_search_list.setAdapter(adapter);
		lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "unused", "rawtypes" })
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions from the refreshable list run one ahead of list indices, so one is
				// subtracted. The id is passed to the detail screen as an int, so it must be
				// numeric.
				Map map = list.get(arg2-1);

				String id = "" + map.get("id");
				Intent intent = new Intent(MoneyZDActivity.this, MoneyDetialZQ.class);
				intent.putExtra("id",Integer.parseInt(id));
				startActivity(intent);
			}
		});
		img_back.setOnClickListener(this);
		
	}

	/**
	 * The local list shadows the row field and holds only the request parameters; the reply is
	 * delivered to search.
	 */
	private void LoadData() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("item", item));
		NetFactory.instance().commonHttpCilent(search, context,
				Config.URL_SEARCH_TAKEFUND_LIST, list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}

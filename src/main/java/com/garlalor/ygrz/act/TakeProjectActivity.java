/*
 * Shows a pull-to-refresh list of project entries that the server returns in pages, and opens a
 * detail screen for the tapped entry. The item field is the paging cursor sent with each request.
 * "0" asks for the first page and makes the response handler replace the list. A pull-up sets item
 * to the id of the last row, so the next page is appended. The search handler parses each response
 * into row maps, then uses the page size to decide whether pull-up stays enabled.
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
 * 项目专递
 */
public class TakeProjectActivity extends BaseAction implements View.OnClickListener{
	ListView lv_search_list;
	TextView tv_title;
	NewMoneyAdapter adapter;
	ArrayList<Map> list=new ArrayList<Map>();
	ImageView img_back;
	/**
	 * Wraps the real ListView, which lv_search_list holds as its refreshable view.
	 */
	private PullToRefreshListView refreshListView;    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.search_list);
		LoadView();
		LoadData();
	}
	private void LoadView(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("项目专递");
		img_back=(ImageView)findViewById(R.id.img_back);
		refreshListView=(PullToRefreshListView)findViewById(R.id.lv_search_list);
		// Only pull-down is allowed until a response returns a full page.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor makes the handler clear the list before it adds rows.
				item="0";
				LoadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// On an empty list, get(-1) throws. No request is sent, so the spinner is
				// stopped here.
				try {
					item=list.get(list.size()-1).get("id").toString();
					LoadData();
				} catch (Exception e) {
					refreshListView.onRefreshComplete();
				}
			}
		});
		lv_search_list=refreshListView.getRefreshableView(); 
		adapter=new NewMoneyAdapter(context, list);
		lv_search_list.setAdapter(adapter);
		lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Positions are shifted by one because the pull-to-refresh list puts its header
				// row ahead of the data, so position 1 is list index 0.
				Map m= list.get(arg2-1);
				String id=m.get("id")+"";
				// Categories 1 to 4 each open their own detail screen and pass id as an int, so id
				// must parse as an integer. Any other category opens nothing.
				if (m.get("category").toString().equals("1")) {
					Intent intent = new Intent(
							TakeProjectActivity.this.context,ProjectDetialZQ.class);
					intent.putExtra("id",Integer.parseInt(id));
					startActivity(intent);
				} else if (m.get("category").toString().equals("2")) {
					Intent intent = new Intent(
							TakeProjectActivity.this.context,ProjectDetialGQ.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				} else if (m.get("category").toString().equals("3")) {
					Intent intent = new Intent(
							TakeProjectActivity.this.context,ProjectDetialZCZR.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				} else if (m.get("category").toString().equals("4")) {
					Intent intent = new Intent(
							TakeProjectActivity.this.context,ProjectDetialLGZR.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				}
			}
		});
		
		img_back.setOnClickListener(this);
	}
	/**
	 * Paging cursor: either "0" or the id of the last row loaded.
	 */
	String item="0";
	private void LoadData(){
		List<NameValuePair> nvp=new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("item", item));
		// The server's response is delivered to the search handler below.
		NetFactory.instance().commonHttpCilent(search, context, Config.URL_SEARCH_TAKEPROJECT_LIST, nvp);
	}
	Handler search = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// This runs for every message code, so the refresh spinner stops whatever the outcome.
			refreshListView.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// A first-page response replaces the list, and later pages are appended.
				if (item.equals("0")) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				Map map = (Map) msg.obj;
				String result = "" + map.get("result");
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					// The count of rows the server reports.
					int count = jo.optInt("pageitem");
					// If pageitem is missing or 0, nothing is added. On a later page the pull mode
					// is left as it was.
					if (count > 0 ) {
						SimpleDateFormat fromdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat todf = new SimpleDateFormat("yyyy-MM-dd");
						String itemStr=jo.getString("item");
						JSONArray ja=new JSONArray(itemStr);
						for(int i=0;i<ja.length();i++){
							JSONObject jo1=ja.getJSONObject(i);
							Map tmp = new HashMap();
							tmp.put("id", jo1.optString("id"));
							tmp.put("category", jo1.optString("category"));
							String date = jo1.optString("date");
							try {
								// Keeps only the day part of a yyyy-MM-dd HH:mm:ss timestamp. A
								// value that fails to parse is stored as received.
								date = todf.format(fromdf.parse(date));
							} catch (ParseException e) {
							}
							tmp.put("date", date);
							tmp.put("photo", jo1.optString("photo"));
							tmp.put("name", jo1.optString("name"));
							list.add(tmp);
						}
						// A page of 14 rows leaves only pull-down enabled, while 15 or more also
						// enables pull-up to fetch the next page.
						if (ja.length()<15)//如果请求返回的数据量小于15，则不再允许上拉加载
							refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						else
							refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {}
			default:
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
		}
	}
}

/*
 * Shows a pull-to-refresh list of projects that match search filters passed in the launching
 * intent, and opens a detail screen chosen by each row's category. LoadData posts the filters plus
 * a paging cursor, `item`, to the search endpoint. The `search` handler parses the reply into row
 * maps in `list`, which the shared adapter renders. Pull-down resets the cursor to "0" so the next
 * reply replaces the rows, while pull-up sets it to the last row's id so the reply is appended.
 * The handler also turns pull-up on or off depending on whether the last batch was a full page.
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

public class SearchProjActivity extends BaseAction implements View.OnClickListener{
	
	TextView tv_title;
	ImageView img_back;
	ListView lv_search_list;
	
	/**
	 * Row maps with keys id, category, date, photo and name, filled by the search handler and
	 * drawn by the adapter; the last row's id also serves as the cursor for the next page.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	NewMoneyAdapter adapter;
	/**
	 * Paging cursor sent as the "item" parameter: "0" asks for the first page, and any other value
	 * is the id of the last row already shown.
	 */
	String item="0";//0表示加载第一页
	private PullToRefreshListView refreshListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.search_list);
		// The launching intent's "item" extra replaces the default before the first request is
		// made.
		item = getIntent().getStringExtra("item");
		LoadView();
		LoadData();
	}
	
	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			((LinearLayout) findViewById(R.id.ll)).setPadding(0,
					SysUtils.getStatusHeight(this), 0, 0);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("项目");
		img_back = (ImageView)findViewById(R.id.img_back);
		
		refreshListView = (PullToRefreshListView)findViewById(R.id.lv_search_list);
        // Starts with pull-down only; the handler enables pull-up once a full page has arrived.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				item = "0";
				LoadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Uses the id of the last loaded row as the cursor; with no rows, get(-1)
					// throws, the exception is swallowed, and no request is made.
					item = list.get(list.size()-1).get("id").toString();
					LoadData();
				} catch (Exception e) {
				}
			}
		});
        lv_search_list = refreshListView.getRefreshableView();
		
		adapter = new NewMoneyAdapter(context, list);
		lv_search_list.setAdapter(adapter);
		
		lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Adapter positions run one ahead of list indices here, so position 1 maps to
				// list.get(0).
				Map map = list.get(arg2-1);
				String id = ""+map.get("id");
				// Categories "1" to "4" each open their own detail screen with the id passed as an
				// int; any other category ignores the tap.
				if(map.get("category").toString().equals("1")){
					Intent intent = new Intent(context, ProjectDetialZQ.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				}else if(map.get("category").toString().equals("2")){
					Intent intent = new Intent(context, ProjectDetialGQ.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				}else if(map.get("category").toString().equals("3")){
					Intent intent = new Intent(context, ProjectDetialZCZR.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				}else if(map.get("category").toString().equals("4")){
					Intent intent = new Intent(context, ProjectDetialLGZR.class);
					intent.putExtra("id", Integer.parseInt(id));
					startActivity(intent);
				}
			}
		});
		img_back.setOnClickListener(this);
	}
	
	private void LoadData(){
		// Every filter is read again from the launching intent on each call, so paging keeps the
		// same search and only `item` changes.
		String uid =getIntent().getStringExtra("uid");
		String category = getIntent().getStringExtra("category");
		String type = getIntent().getStringExtra("type");
		String industry = getIntent().getStringExtra("industry");
		String area = getIntent().getStringExtra("area");
		String money = getIntent().getStringExtra("money");
		// This local list of request parameters shadows the row-list field of the same name.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("item", item));
		list.add(new BasicNameValuePair("uid", uid));
		list.add(new BasicNameValuePair("category", category));
		list.add(new BasicNameValuePair("type", type));
		list.add(new BasicNameValuePair("industry", industry));
		list.add(new BasicNameValuePair("area", area));
		list.add(new BasicNameValuePair("money", money));
		// The search_project parameter is sent only when the intent carries it.
		if(getIntent().hasExtra("search_project"))list.add(new BasicNameValuePair("search_project", getIntent().getStringExtra("search_project")));
		// The reply arrives later through the search handler.
		NetFactory.instance().commonHttpCilent(search, context, Config.URL_SEARCH_PROJECT_LIST, list);
	}
	
	Handler search = new Handler(){
		public void handleMessage(Message msg) {
			// Stops the refresh indicator for every reply, failures included.
			refreshListView.onRefreshComplete();
			switch (msg.what) {
			// Only what 0 is handled; any other code leaves the rows as they are.
			case 0:
				// A first-page reply replaces the rows, so they are cleared before the new batch
				// is added; later pages are appended.
				if(item.equals("0")){list.clear();adapter.notifyDataSetChanged();}
				Map map = (Map)msg.obj;
				String result = ""+map.get("result");
				try {
					JSONObject jo = new JSONObject(result);
					// A missing or zero pageitem skips parsing, so an empty result leaves the list
					// unchanged (already cleared if this was page one) and keeps the current pull
					// mode.
					int count = jo.optInt("pageitem");
					if(count > 0){
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// This local shadows the cursor field and holds the JSON text of the row
						// array.
						String item = jo.getString("item");
						JSONArray ja = new JSONArray(item);
						for(int i=0;i<ja.length();i++ ){
							JSONObject jo1 = ja.getJSONObject(i);
							Map row = new HashMap<String, Object>();
							row.put("id", jo1.optString("id"));
							row.put("category", jo1.optString("category"));
							String date = jo1.optString("date");
							try{
								// Trims a timestamp to its date, e.g. "yyyy-MM-dd 14:30:00" keeps
								// only the yyyy-MM-dd part; text that doesn't parse is kept as
								// received.
								date = sdf.format(sdf1.parse(date));
							}catch(ParseException e){}
							row.put("date", date);
							row.put("photo", jo1.optString("photo"));
							row.put("name", jo1.optString("name"));
							list.add(row);
						}
					
						// A batch of fewer than 15 rows (a full page) is taken as the last page, so
						// pull-up is turned off. A full page allows pull-up to fetch more.
						if(ja.length()<15)refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						else refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// The back icon closes the screen.
		if(v.getId() == R.id.img_back)finish();
	}
}

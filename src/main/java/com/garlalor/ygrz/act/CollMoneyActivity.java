/*
 * Loads a list of collected fund entries from the server into a swipe-menu list. Tapping a row
 * opens a detail screen, and pressing a row's swiped-out delete button deletes that entry.
 * onCreate builds the views and adapter first, then sends the list request; the search handler
 * parses the reply into maps, appends them to list and tells the adapter to redraw. DelCollection
 * stores the row position in del_index and sends the delete request; on a reply with code 0,
 * delHandler removes that same position from list. The two handlers therefore share list and
 * del_index.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.NewMoneyAdapter;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.widget.swipemenulistview.SwipeMenu;
import com.garlalor.ygrz.widget.swipemenulistview.SwipeMenuCreator;
import com.garlalor.ygrz.widget.swipemenulistview.SwipeMenuItem;
import com.garlalor.ygrz.widget.swipemenulistview.SwipeMenuListView;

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
 * 我收藏的资金列表
 * 
 */
public class CollMoneyActivity extends BaseAction implements View.OnClickListener {
	private PullToRefreshListView refreshListView;
	ImageView img_back;
	TextView tv_title;
	SwipeMenuListView lv_search_list;
	NewMoneyAdapter adapter;
	/**
	 * Rows shown on screen; each map holds string values under id, category, date, photo and name,
	 * filled by the search handler and shrunk by delHandler.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	/**
	 * Position of the row whose delete request was last sent; set by DelCollection and read by
	 * delHandler when a success reply comes back.
	 */
	int del_index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.search_list);
		// LoadView must run first because it creates adapter, which the search handler notifies
		// once rows arrive.
		LoadView();
		LoadData();
	}

	private void LoadView() {
		// From KitKat on, the top container is pushed down by the status bar height so the title
		// is not drawn under the bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_search_list);
		// The layout holds both a pull-to-refresh list and a swipe list; only the swipe list is
		// shown and used here.
		refreshListView.setVisibility(View.GONE);
		img_back = (ImageView) findViewById(R.id.img_back);
		lv_search_list = (SwipeMenuListView) findViewById(R.id.lv_search_list1);
		lv_search_list.setVisibility(View.VISIBLE);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_search_list.setMenuCreator(creator);
		lv_search_list
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The menu built above has a single item, so index 0 is the only case.
						switch (index) {
						case 0:
							// delete
							DelCollection(position);
							break;
						}
					}
				});
		
		
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我收藏的资金");
		adapter = new NewMoneyAdapter(context, list);
		lv_search_list.setAdapter(adapter);
		lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map map = list.get(position);
				// Concatenating with "" turns the stored value into a string whatever its type;
				// parseInt then produces the int the detail screen receives as "id".
				String id1 = "" + map.get("id");
				Intent intent = new Intent(CollMoneyActivity.this, MoneyDetialZQ.class);
				
				intent.putExtra("id", Integer.parseInt(id1));
				startActivity(intent);
			}
		});
		img_back.setOnClickListener(this);
	}
	
	protected void DelCollection(int position) {
		// Remembered so delHandler can remove the matching row once the server replies.
		this.del_index = position;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", list.get(position).get("id").toString()));
		// The fixed "type" value 2 is sent alongside the entry id.
		params.add(new BasicNameValuePair("type", "2"));
		NetFactory.instance().commonHttpCilent(delHandler, context, Config.URL_DELETE_COLLECT, params);
	}
	
	Handler delHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only code 0 removes the row; any other code leaves the list untouched and shows
				// nothing.
				list.remove(del_index);
				adapter.notifyDataSetChanged();
				AlertMsgS("删除成功");
				break;

			default:
				break;
			}
			
		};
	};
	
	/**
	 * 将dp转换成px
	 *
	 * @param dp
	 * @return int
	 */
	private int dp2px(int dp) {
		// Example: 90 dp on a screen with density 2.0 gives 180 px; the cast truncates any
		// fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());  
	}
	
	
	private void LoadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("item", 0+""));
		NetFactory.instance().commonHttpCilent(search, context, Config.URL_GET_COLLECTFUND_LIST,	params);
		
	}
	
	Handler search = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				// The reply map's "result" value is read as a JSON object string.
				String result = ""+map.get("result");				
				try {
					JSONObject jo = new JSONObject(result);
					int count = jo.optInt("pageitem");
					// A missing pageitem reads as 0 through optInt, so it leaves the list empty
					// just like a real 0.
					if (count > 0) {
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String itemStr = jo.getString("item");
						JSONArray ja = new JSONArray(itemStr);
						// Rows are appended to whatever list already holds rather than replacing
						// it.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							Map row = new HashMap();
							row.put("id", jo1.optString("id"));// id
							row.put("category", jo1.optString("category"));// 资金类别
							String date = jo1.optString("date");// 发布时间
							try {
								// A date in yyyy-MM-dd HH:mm:ss form is cut to its yyyy-MM-dd
								// part; a value that fails to parse is kept exactly as received.
								date = sdf.format(sdf1.parse(date));
							} catch (ParseException e) {
							}
							row.put("date", date);
							row.put("photo", jo1.optString("photo"));// 头像
							row.put("name", jo1.optString("name"));// 姓名
							list.add(row);
						}
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
				}
				break;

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

		default:
			break;
		}
	}

}

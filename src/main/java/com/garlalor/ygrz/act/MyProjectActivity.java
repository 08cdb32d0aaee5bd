/*
 * Lists projects from a search request filtered by the current user's uid, and lets the user open
 * a project for editing or switch its state. LoadData sends the cursor item with blank filters,
 * and the reply goes to search, which rebuilds or extends list. The adapter is handed exec. In
 * exec, what 1000 stores a project id and its flipped state and shows a confirm dialog through
 * changeState, and on yes sendStateChange posts the change with the reply going back to exec.
 * Returning from the edit screen and a what of 0 both reload from page one.
 */
package com.garlalor.ygrz.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.garlalor.ygrz.adapter.MyPublishProjectAdapter;
import com.garlalor.ygrz.app.AppCfg;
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

public class MyProjectActivity extends BaseAction implements View.OnClickListener {
	/**
	 * Row maps shared with the adapter; search clears and fills this list in place.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	ImageView img_back;
	TextView tv_title;
	ListView lv_search_list;
	/**
	 * Paging cursor: "0" for the first page, otherwise the id of the last loaded row.
	 */
	String item = "0";
	MyPublishProjectAdapter adapter;
	private PullToRefreshListView refreshListView;
	/**
	 * Gets messages from the adapter (handed to it in LoadView) and the replies to the status
	 * request in sendStateChange. A what of 1 reports an error, 0 reloads from the first page, and
	 * 1000 asks to toggle a project's state.
	 */
	Handler exec =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				AlertMsgL("出现了异常，请稍后再试");
				break;
			case 0: //刷新列表
				item = "0";
				LoadData();
				break;
			case 1000: //修改项目状态
				// For what 1000, arg1 is the project id and arg2 its current state. Both are kept
				// in fields so sendStateChange can send them once the dialog is confirmed.
				projId = msg.arg1;
				projState = msg.arg2;
				// Flips the state: 0 becomes 1, while 1 or any other value becomes 0, so a row
				// reported as 2 is offered a change to 0.
				projState = projState==0?1:0;				
				changeState();
				break;
			}
		}
		
	};
	/**
	 * Written only by what 1000 in exec. Read by changeState and sendStateChange, so a later toggle
	 * overwrites an unconfirmed one.
	 */
	private int projId = 0;
	private int projState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.search_list);
		LoadView();
		LoadData();
	}

	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("已发布项目");
		img_back = (ImageView) findViewById(R.id.img_back);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_search_list);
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
						try{
							// The last row's id is the next-page cursor. With an empty list
							// get(-1) throws, and the catch only stops the spinner.
							item = list.get(list.size()-1).get("id").toString();
							LoadData();
						}catch(Exception ex){
							refreshListView.onRefreshComplete();
						}
					}

				});
		lv_search_list = refreshListView.getRefreshableView();
		adapter = new MyPublishProjectAdapter(context, list,exec);
		lv_search_list.setAdapter(adapter);
		lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The refreshable ListView counts its header as position 0, so the tapped row's
				// index in list is one less.
				Map map = list.get(arg2-1);
				String id = ""+map.get("id"); 
				Intent intent = new Intent(context,ModifyProjectActivity.class);
				// The id is passed as an int, so a row whose id text is not a number makes
				// parseInt throw.
				intent.putExtra("id", Integer.parseInt(id));
				startActivityForResult(intent, 1);

			}
		});
		img_back.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the edit screen, whatever the request or result code, reloads from page
		// one so the edits show up.
		item="0";
		LoadData();
	}
    
	
	/**
	 * projState already holds the target value here; 1 picks the second label and any other value
	 * the first.
	 */
	public void changeState(){
		String state = "进行中";
		if(projState==1){
			state = "已结束";
		}
		AlertDialog.Builder builder;
		ProjectStateConfirmListener listener = new ProjectStateConfirmListener();
		builder = new AlertDialog.Builder(this);
		builder.setMessage("项目状态切换为"+state+"？")
				.setTitle("提示");
		builder.setPositiveButton("是", listener);
		builder.setNegativeButton("否", listener);
		// The dialog is not cancelable, so it closes only through one of its two buttons, and the
		// shared listener ignores the negative one.
		builder.setCancelable(false);
		builder.show();
	}
	
	class ProjectStateConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Only the positive button sends the request; projId and projState keep their values
			// until the next what 1000.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// 确定更改项目状态
			    sendStateChange();
			}
		}
	}

	private void sendStateChange() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
	    list.add(new BasicNameValuePair("id", projId+""));
	    list.add(new BasicNameValuePair("type", "1"));
	    list.add(new BasicNameValuePair("status", projState+""));
 		// Sends type 1 with the id and the target status. The reply goes to exec, so a what of 0
 		// reloads the list from page one.
 		NetFactory.instance().commonHttpCilent(exec, context, Config.URL_UPDATE_PROJECT_STATUS, list);
	}
	
	private void LoadData() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("item", item));
		// 当前用户的uid
		list.add(new BasicNameValuePair("uid",AppCfg._instance.getCurrentUser().getUid() + ""));
		list.add(new BasicNameValuePair("category", ""));
		list.add(new BasicNameValuePair("type", ""));
		list.add(new BasicNameValuePair("industry", ""));
		list.add(new BasicNameValuePair("area", ""));
		list.add(new BasicNameValuePair("money", ""));
		NetFactory.instance().commonHttpCilent(search, context, Config.URL_SEARCH_PROJECT_LIST, list);
	}

	Handler search = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		    // Stops the spinner for every reply before any parsing.
		    refreshListView.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// A first-page reply replaces the rows and a later page appends to them.
				if(item.equals("0")){
					list.clear();
					adapter.notifyDataSetChanged();
				}
				
				Map map = (Map) msg.obj;
				String result = "" + map.get("result");
				try {
					JSONObject jo = new JSONObject(result);
					// optInt gives 0 when pageitem is missing, so such a reply adds nothing.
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
							Map<String, String> row = new HashMap<String, String>();
							row.put("id", jo1.optString("id"));
							row.put("category", jo1.optString("category"));
							String date = jo1.optString("date");
							try {
								// Parses a full timestamp and keeps only its year-month-day part;
								// if parsing fails the raw text is kept.
								date = sdf.format(sdf1.parse(date));
							} catch (ParseException ex) {

							}
							row.put("date", date);
							row.put("photo", jo1.optString("photo"));
							row.put("name", jo1.optString("name"));
							row.put("audit_status", jo1.optString("audit_status"));
							row.put("status",jo1.optString("status"));
								list.add(row);
						}
						// Fewer than 15 rows marks the last page and leaves pull-down only; 15 or
						// more rows also turn on pull-up.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
}

/*
 * Lists the funds the current user has published, in a pull-to-refresh list paged by the last
 * row's id. Tapping a row opens the edit screen, and the user can switch a fund between running
 * and ended. LoadData posts the cursor and user id to the fund search URL, and search parses the
 * reply into row maps in list. The adapter is given exec, which takes code 1000 carrying a fund id
 * and its current state. exec stores the flipped state in moneyId and moneyState and asks for
 * confirmation; a yes sends the update.
 */
package com.garlalor.ygrz.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.garlalor.ygrz.adapter.MyPublishMoneyAdapter;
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

public class MyMoneyActivity extends BaseAction implements View.OnClickListener {

	ImageView img_back;

	ListView lv_search_list;
	/**
	 * Rows rendered by the adapter; each map holds id, category, date, photo, name, audit_status
	 * and status as strings.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	MyPublishMoneyAdapter adapter;
	/**
	 * Paging cursor: "0" requests the first page, otherwise it holds the last shown row's id.
	 */
	String item="0";
	private PullToRefreshListView refreshListView;

	/**
	 * Handles both the toggle request and the reply to the status update sent by sendStateChange.
	 */
	Handler exec = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Code 0 restarts from the first page so the list shows fresh data, including a
				// changed state.
				item = "0";
				LoadData();
				break;
			case 1:
				AlertMsgL("出现了异常，请稍后再试");
				break;
			case 1000:
				// arg1 carries the fund id and arg2 its current state.
				moneyId=msg.arg1;
				moneyState=msg.arg2;
				// A current state of 0 becomes 1, and any other value becomes 0. For example, arg2
				// of 0 gives 1, so the dialog offers 已结束.
				moneyState=(moneyState==0?1:0);
				changeState();
				break;
			}
			
		}
	};
	
	/**
	 * Fund and target state taken from the latest code-1000 message; sendStateChange reads them
	 * once the user confirms.
	 */
	private int moneyId=0;
	private int moneyState=0;
	
	Handler search = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The spinner is stopped for every reply code; only code 0 is parsed.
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
					if(count>0){
						String date = null;
						String itemStr = null;
						SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						itemStr=jo.getString("item");
						JSONArray ja = new JSONArray(itemStr);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							Map row = new HashMap<String, String>();
							row.put("id", jo1.optString("id"));
							row.put("category", jo1.optString("category"));
							date = jo1.optString("date");
							try {
								// Keeps only the date part of a timestamp with time of day; a
								// value that does not parse is stored as sent.
								date = dateFormat.format(timeFormat.parse(date));
							} catch (ParseException e) {
								
							}
							row.put("date", date);
							row.put("photo", jo1.optString("photo"));
							row.put("name", jo1.optString("name"));
							row.put("audit_status", jo1.optString("audit_status"));
							row.put("status", jo1.optString("status"));//资金的时间状态0。进行中，1，已结束
							
							list.add(row);
						}
						// Fewer than 15 rows marks the last page and leaves only pull-down. For
						// example, 9 rows disables pull-up, while 15 rows enables both directions.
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
					// The cursor becomes the last row's id. On an empty list, get throws,
					// nothing is loaded and the spinner is stopped.
					item = list.get(list.size() - 1).get("id").toString();
					LoadData();
				} catch (Exception e) {
					refreshListView.onRefreshComplete();
				}
			}
		});
		lv_search_list = refreshListView.getRefreshableView();
		adapter = new MyPublishMoneyAdapter(context, list,exec);
		lv_search_list.setAdapter(adapter);
		lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "unused", "rawtypes" })
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions from the refreshable list run one ahead of list indices, hence the
				// minus one.
				Map map = list.get(arg2-1);

				String id = "" + map.get("id");
				Intent intent = new Intent(MyMoneyActivity.this, ModifyMoneyActivity.class);
				intent.putExtra("id",Integer.parseInt(id));
				// Opened for a result, so closing the edit screen leads to the reload in
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		img_back.setOnClickListener(this);
	}

	/**
	 * Sends the fund id, type "2" and the target state stored by the latest code-1000 message. The
	 * reply goes back to exec.
	 */
	private void sendStateChange(){
		List<NameValuePair>params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", moneyId+""));
		params.add(new BasicNameValuePair("type", "2"));
		params.add(new BasicNameValuePair("status", moneyState+""));
		NetFactory.instance().commonHttpCilent(exec,context,Config.URL_UPDATE_PROJECT_STATUS, params);
	}
	
	/**
	 * Asks for confirmation, naming the target state: 1 reads 已结束, anything else 进行中.
	 * setCancelable(false) keeps the back key from dismissing the dialog, so the user must pick a
	 * button.
	 */
	public void changeState(){
		String state="进行中";
		if(moneyState==1){
			state="已结束";
		}
		StateConfirmListener listener=new StateConfirmListener();
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage("资金状态切换为"+state+"？").setTitle("提示");
		builder.setPositiveButton("是",listener);
		builder.setNegativeButton("否", listener);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Only the positive button sends the update.
	 */
	class StateConfirmListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// "否" closes the dialog and sends nothing.
			case DialogInterface.BUTTON_POSITIVE:
				sendStateChange();
				break;
			}
		}
		
	}
	
	
	/**
	 * Sends the cursor and the current user's uid, with empty category, type, industry, area and
	 * money filters. The reply is parsed by search.
	 */
	private void LoadData() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("item",item ));
		list.add(new BasicNameValuePair("uid", "" + AppCfg._instance
				.getCurrentUser().getUid()));
		list.add(new BasicNameValuePair("category", ""));
		list.add(new BasicNameValuePair("type", ""));
		list.add(new BasicNameValuePair("industry", ""));
		list.add(new BasicNameValuePair("area", ""));
		list.add(new BasicNameValuePair("money", ""));
		NetFactory.instance().commonHttpCilent(search, context,
				Config.URL_SEARCH_FUND_LIST, list);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the first page after the edit screen closes, whatever the request or result code.
		item = "0";
		LoadData();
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

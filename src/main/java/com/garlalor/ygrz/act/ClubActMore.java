/*
 * Loads activities page by page into a pull-to-refresh list. onCreate sets up the views in
 * LoadView, then LoadData sends the "id" extra and the item cursor. The actMore handler parses the
 * reply into row maps in list, which ClubAdapter displays. The pull listeners set item before
 * calling LoadData, and the handler reads item to decide whether to clear the list, so item must
 * not change between a request and its reply. A row click opens the detail screen with that row's
 * id.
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
import com.garlalor.ygrz.adapter.ClubAdapter;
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

/**
 * Paged list of one club's activities, or of every club's when the "id" extra is "0". Pull down
 * reloads from the start; pull up appends the page after the last loaded activity. A row opens
 * ActDetialActivity.
 */
public class ClubActMore extends BaseAction implements View.OnClickListener
{
	private ImageView img_back;
	private PullToRefreshListView refreshListView;
	private ListView lv_club_act_more;
	ClubAdapter actMoreAdapter;
	/**
	 * Row keys are id, name (the title), date (the status text) and club_name; ClubAdapter reads
	 * these maps.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	/**
	 * Paging cursor: "0" for the first page, else the id of the last activity in the list.
	 */
	String item = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.initSystemBar(this);
		setContentView(R.layout.club_act_more);
		LoadView();
		LoadData();
	}

	private void LoadData()
	{
		String id = getIntent().getStringExtra("id");
		// This local shadows the field list and holds only the request parameters.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id));
		list.add(new BasicNameValuePair("item", item));
		NetFactory.instance().commonHttpCilent(actMore, context, Config.URL_GET_ACTIVE_LIST, list);
	}

	Handler actMore = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			// Stops the indicator for every reply, including values of what that are not handled
			// below.
			refreshListView.onRefreshComplete();
			switch(msg.what)
			{
				case 0:
					// Clearing before the parse means a failed first page leaves the list empty.
					if (item.equals("0")) {list.clear();}
					Map map = (Map)msg.obj;
					String res = ""+map.get("result");
					try
					{
						JSONObject jo = new JSONObject(res);
						// getInt throws if pageitem is missing, which skips the rows and leaves
						// the pull mode unchanged.
						int pageitem = jo.getInt("pageitem");
						// A count of 0 or less means there are no more rows, so pull-up is turned
						// off.
						if(pageitem > 0)
						{
							// getString gives the array's JSON text, which is then parsed back
							// into an array.
							JSONArray ja = new JSONArray(jo.getString("item"));
							for(int i = 0; i < ja.length(); i++)
							{
								JSONObject jo1 = ja.getJSONObject(i);
								Map row = new HashMap();
								// the same state words as the club page and the home tab
								String status = jo1.optString("status");
								if (status.equals("0")) {
									status = "预报名中";
								} else if (status.equals("1")) {
									// An open activity shows its start time followed by 开始 in
									// place of a state word.
									status = jo1.optString("starttime") + " 开始";
								} else {
									status = "已结束";
								}
								row.put("id", jo1.optString("id"));
								row.put("name", jo1.optString("title"));
								row.put("date", status);
								row.put("club_name", jo1.optString("club_name"));
								list.add(row);
							}
							// fewer than 15 rows: the last page, so pull-up is turned off
							if (ja.length() < 15) {
								refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}
						else
						{
							refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
					catch (JSONException e)
					{
					}
					// Runs after a parse error too, so rows added before it are shown.
					actMoreAdapter.notifyDataSetChanged();
					break;
				// Any other value of what only stops the indicator, with no message.
				case 101:
					AlertMsgS("网络超时");
					break;
			}
		}

	};

	private void LoadView()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_club_act_more);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				item = "0";
				LoadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				// An empty list has no last id to page from, so the indicator is just stopped.
				if (list.size() > 0)
				{
					item = list.get(list.size() - 1).get("id").toString();
					LoadData();
				}
				else
				{
					refreshListView.onRefreshComplete();
				}
			}
		});
		// The adapter and the click listener go on the inner ListView, not on the pull wrapper.
		lv_club_act_more = refreshListView.getRefreshableView();
		actMoreAdapter = new ClubAdapter(context, list);
		lv_club_act_more.setAdapter(actMoreAdapter);

		img_back.setOnClickListener(this);

		lv_club_act_more.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// position 0 is the pull-to-refresh header
				Map map = list.get(position - 1);
				Intent intent = new Intent(context, ActDetialActivity.class);
				intent.putExtra("id", "" + map.get("id"));
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.img_back:
				// This is the only view given this listener.
				finish();
				break;
		}
	}

}

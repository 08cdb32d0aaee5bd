/*
 * Shows a club's articles as a paged list with pull-to-refresh. onCreate builds the views and then
 * requests the first page. Each request carries the intent's "id" extra and the cursor held in
 * item, and the artMore handler turns the JSON reply into rows in list. Pulling down resets the
 * cursor to "0", so the next reply replaces the rows. Pulling up sets the cursor to the last row's
 * id, so the next reply is appended. Tapping a row opens WebBrowserActivity with that row's url
 * and title.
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
import com.garlalor.ygrz.adapter.ClubArtMoreAdapter;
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

public class ClubArtMore extends BaseAction implements View.OnClickListener
{
	private ImageView img_back;
	private PullToRefreshListView refreshListView;
	private ListView lv_club_art_more;
	/**
	 * Renders the list field; the handler changes list and then notifies this adapter.
	 */
	ClubArtMoreAdapter artMoreAdapter;
	ArrayList<Map> list = new ArrayList<Map>();
	/**
	 * Paging cursor. "0" asks for the first page and makes the handler clear old rows. Any other
	 * value is the id of the last loaded row, set by the pull-up listener.
	 */
	String item = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.initSystemBar(this);
		setContentView(R.layout.club_art_more);
		LoadView();
		LoadData();
	}

	/**
	 * Sends the club id and the current cursor. The reply arrives on artMore.
	 */
	private void LoadData()
	{
		String id = getIntent().getStringExtra("id");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id));
		list.add(new BasicNameValuePair("item", item));
		NetFactory.instance().commonHttpCilent(artMore, context, Config.URL_GET_ARTICLE_LIST, list);
	}

	Handler artMore = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			// Ends the refresh animation for every message, including ones the switch ignores, so
			// the spinner never stays up after a reply.
			refreshListView.onRefreshComplete();
			switch(msg.what)
			{
				// Only what == 0 is handled; other codes only stop the refresh indicator.
				case 0:
					// Clearing before parsing makes a pull-down replace the list. With a non-"0"
					// cursor, new rows are appended after the existing ones.
					if (item.equals("0")) {list.clear();}
					Map map = (Map)msg.obj;
					// Prefixing "" turns a missing result into the text "null". That fails JSON
					// parsing and drops into the catch below.
					String res = ""+map.get("result");
					try
					{
						JSONObject jo = new JSONObject(res);
						int pageitem = jo.getInt("pageitem");
						if(pageitem > 0)
						{
							// This local shadows the cursor field, which stays unchanged here.
							String item = jo.getString("item");
							JSONArray ja = new JSONArray(item);
							// Times in the full date-time pattern are cut down to their date part.
							// A time that fails to parse is stored exactly as received.
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							for(int i = 0; i < ja.length(); i++)
							{
								JSONObject jo1 = ja.getJSONObject(i);
								Map row = new HashMap();
								row.put("id", jo1.optString("id"));
								row.put("title", jo1.optString("title"));
								String date = jo1.optString("time");
								try
								{
									date = sdf.format(sdf1.parse(date));
								}
								catch (ParseException e)
								{
								}
								row.put("time", date);
								row.put("icon", jo1.optString("icon"));
								row.put("url", jo1.optString("url"));
								list.add(row);
							}
							// Fewer than 15 rows marks the last page, so pull-up is turned off. A
							// page of exactly 15 keeps pull-up on, and if the next reply has
							// pageitem 0 the else branch turns it off.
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
					// Runs even after a parse failure, because the list may already have been
					// cleared above.
					artMoreAdapter.notifyDataSetChanged();
					break;
			}
		}
		
	};

	private void LoadView()
	{
		// On KitKat and later, pads the root layout by the status-bar height so content starts
		// below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
			}
		img_back = (ImageView) findViewById(R.id.img_back);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_club_art_more);
		// Starts with pull-down only; the handler enables pull-up once a full page arrives.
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
				try
				{
					// On an empty list, index -1 throws, so the catch skips the request entirely.
					item = list.get(list.size() - 1).get("id").toString();
					LoadData();
				}
				catch (Exception e)
				{
				}
			}
		});
		lv_club_art_more = refreshListView.getRefreshableView();
		artMoreAdapter = new ClubArtMoreAdapter(context, list);
		lv_club_art_more.setAdapter(artMoreAdapter);

		img_back.setOnClickListener(this);

		lv_club_art_more.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Subtracts one to skip the header row that the pull-to-refresh list puts before
				// the data rows.
				Map map = list.get(position - 1);
				Intent intent = new Intent(context, WebBrowserActivity.class);
				intent.putExtra("param_url", ""+map.get("url"));
				intent.putExtra("param_title", ""+map.get("title"));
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
				finish();
				break;

			default:
				break;
		}
	}

}

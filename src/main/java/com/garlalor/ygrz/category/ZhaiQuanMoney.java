/*
 * Fragment that shows funds of category "1" in a single list. onCreateView binds the shared list
 * to an adapter and a row-click listener, then sends the request. When the handler gets the
 * response, it rebuilds the list from the "item" array, shortens each date to its day part and
 * refreshes the adapter. A row click opens the fund detail screen with that row's id.
 */
package com.garlalor.ygrz.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.act.MoneyDetialZQ;
import com.garlalor.ygrz.adapter.ClubAdapter;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;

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

public class ZhaiQuanMoney extends Fragment {

	private ListView lv_zqzj;

	/**
	 * One list is shared by the adapter, the click listener and the handler; it is changed in
	 * place, so the adapter always sees the current rows.
	 */
	private ArrayList<Map> list = new ArrayList<Map>();
	ClubAdapter adapter;

	Context context;

	/**
	 * The filters are fixed: category "1", item "0", and every other field empty. The local list
	 * here hides the field of the same name.
	 */
	private void LoadData()
	{
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("item", "0"));
		list.add(new BasicNameValuePair("uid", ""));
		list.add(new BasicNameValuePair("category", "1"));
		list.add(new BasicNameValuePair("search_project", ""));
		list.add(new BasicNameValuePair("type", ""));
		list.add(new BasicNameValuePair("industry", ""));
		list.add(new BasicNameValuePair("area", ""));
		list.add(new BasicNameValuePair("money", ""));
		NetFactory.instance().commonHttpCilent(handler, context,
				Config.URL_SEARCH_FUND_LIST, list);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.category_zqzj, null);

		context = getActivity();

		// LoadView must run first so that adapter exists before the handler calls
		// notifyDataSetChanged.
		LoadView(mLayout);
		LoadData();
		
		return mLayout;
	}

	private void LoadView(LinearLayout mLayout) {

		lv_zqzj = (ListView) mLayout.findViewById(R.id.lv_zqzj);

		adapter = new ClubAdapter(context, list);

		lv_zqzj.setAdapter(adapter);

		lv_zqzj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				final Map map = list.get(arg2);

				final String id = "" + map.get("id");

				Intent intent = new Intent(context, MoneyDetialZQ.class);
				// The id string must parse as an int, or parseInt throws NumberFormatException.
				intent.putExtra("id", Integer.parseInt(id));
				startActivity(intent);

			}
		});

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// The rows are cleared before parsing, so a failed parse or a pageitem of zero
				// leaves the list empty once it is refreshed.
				list.clear();

				final Map map = (Map) msg.obj;
				final String result = "" + map.get("result");
				try {
					JSONObject jo_result = new JSONObject(result);

					// A missing pageitem reads as 0 through optInt, so no rows are added.
					int pageitem = jo_result.optInt("pageitem");

					if (pageitem > 0) {

						JSONArray ja = jo_result.optJSONArray("item");

						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Map map1 = new HashMap();
							map1.put("id", jo.optString("id"));
							map1.put("name", jo.optString("name"));
							map1.put("category", jo.optString("category"));
							map1.put("photo", jo.optString("photo"));
							
							String date = jo.optString("date");
							
							// Parsing with the full date-time pattern and formatting with the day
							// pattern drops the time of day; a string that does not match keeps
							// its raw value.
							try {
								date = sdf.format(sdf1.parse(date));
							} catch (ParseException e) {
							}
							
							map1.put("date", date);
							list.add(map1);
						}
					}
				} catch (JSONException e) {
				}
				// The refresh sits outside the try, so the list view updates even after a JSON
				// error.
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

}

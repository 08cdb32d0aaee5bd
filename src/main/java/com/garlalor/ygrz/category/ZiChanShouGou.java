/*
 * Fetches a list of entries from the server and shows them in a ListView, and tapping a row opens
 * MoneyDetialZQ for that row's id. onCreateView inflates the layout, wires the list and adapter
 * through LoadView, then sends the request through LoadData. The network helper replies through
 * handler, which rebuilds the shared list and refreshes the adapter. The list field is shared by
 * the adapter, the handler and the click listener.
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

public class ZiChanShouGou extends Fragment {
	Context context;
	/**
	 * Backs the adapter; each map holds string values under id, name, category, photo and date.
	 */
	private ArrayList<Map> list = new ArrayList<Map>();
	ClubAdapter adapter;
	private ListView lv_zqzj;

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

	/**
	 * Only what 0 is handled, and msg.obj is expected to be a Map whose "result" value is JSON
	 * text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The list is cleared before parsing, so a malformed reply leaves an empty list
				// that is still shown.
				list.clear();
				Map map = (Map) msg.obj;
				String result = "" + map.get("result");
				JSONObject jo_result;
				try {
					jo_result = new JSONObject(result);
					int pageitem = jo_result.optInt("pageitem");
					// A missing pageitem reads as 0 through optInt, so no rows are added.
					if (pageitem > 0) {
						JSONArray ja = jo_result.optJSONArray("item");
						SimpleDateFormat sdf1 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Map map1 = new HashMap();
							map1.put("id", jo.optString("id"));
							map1.put("name", jo.optString("name"));
							map1.put("category", jo.optString("category"));
							map1.put("photo", jo.optString("photo"));
							// A value in yyyy-MM-dd HH:mm:ss form is cut to its yyyy-MM-dd part,
							// and a value that fails to parse is kept unchanged.
							String date = jo.optString("date");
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
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private void LoadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("item", "0"));
		params.add(new BasicNameValuePair("uid", ""));
		params.add(new BasicNameValuePair("category", "3"));
		params.add(new BasicNameValuePair("search_project", ""));
		params.add(new BasicNameValuePair("type", ""));
		params.add(new BasicNameValuePair("industry", ""));
		params.add(new BasicNameValuePair("area", ""));
		params.add(new BasicNameValuePair("money", ""));
		NetFactory.instance().commonHttpCilent(handler, context,
				Config.URL_SEARCH_FUND_LIST, params);
	}

	private void LoadView(LinearLayout mLayout) {
		lv_zqzj = (ListView) mLayout.findViewById(R.id.lv_zqzj);
		adapter = new ClubAdapter(context, list);
		lv_zqzj.setAdapter(adapter);
		lv_zqzj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes list directly, and parseInt throws
				// NumberFormatException if the id is not integer text, such as the empty string
				// optString returns for a missing id.
				Map map = list.get(arg2);
				String id = "" + map.get("id");
				Intent intent = new Intent(context, MoneyDetialZQ.class);
				intent.putExtra("id", Integer.parseInt(id));
				startActivity(intent);
			}
		});
	}
}

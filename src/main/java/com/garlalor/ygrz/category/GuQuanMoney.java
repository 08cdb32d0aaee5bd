/*
 * Shows a list of fund entries and opens a detail screen for the one tapped. onCreateView first
 * binds the ListView to a ClubAdapter over the shared list, then sends a search request for
 * category 2. The handler rebuilds that list from the JSON reply and refreshes the adapter. A row
 * tap reads the same list to get the id it passes on.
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

public class GuQuanMoney extends Fragment {
	private ArrayList<Map> list = new ArrayList<Map>();
	private ListView lv_zqzj;
	ClubAdapter adapter;
	Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.category_zqzj, null);
		context = getActivity();
		// LoadView must run before LoadData, because the handler calls
		// adapter.notifyDataSetChanged and the adapter is only created in LoadView.
		LoadView(mLayout);
		LoadData();
		return mLayout;
	}

	private void LoadData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("item", "0"));
		params.add(new BasicNameValuePair("uid", ""));
		params.add(new BasicNameValuePair("category", "2"));
		params.add(new BasicNameValuePair("search_project", ""));
		params.add(new BasicNameValuePair("type", ""));
		params.add(new BasicNameValuePair("industry", ""));
		params.add(new BasicNameValuePair("area", ""));
		params.add(new BasicNameValuePair("money", ""));
		// The reply comes back through handler, which acts only on messages whose what is 0.
		NetFactory.instance().commonHttpCilent(handler, context,
				Config.URL_SEARCH_FUND_LIST, params);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clearing first means a reply that fails to parse leaves an empty list rather
				// than stale rows.
				list.clear();
				Map map = (Map) msg.obj;
				String result = "" + map.get("result");
				JSONObject jo_result = null;
				try {
					jo_result = new JSONObject(result);
					int pageitem = jo_result.optInt("pageitem");
					// optInt returns 0 when pageitem is missing, so such a reply also leaves the
					// list empty.
					if (pageitem > 0) {
						JSONArray ja = jo_result.optJSONArray("item");
						String date;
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
							date = jo.optString("date");
							try {
								// Reformatting drops the time of day and keeps only year, month
								// and day; a date that does not match the full pattern is stored
								// as received.
								date = sdf.format(sdf1.parse(date));
							} catch (ParseException e) {
							}
							map1.put("date", date);
							list.add(map1);
						}
					}
				} catch (JSONException e) {
				}
				// This refresh also runs after a JSONException, showing whatever rows were added
				// before the failure.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	private void LoadView(LinearLayout mLayout) {
		lv_zqzj = (ListView) mLayout.findViewById(R.id.lv_zqzj);
		adapter=new ClubAdapter(context, list);
		lv_zqzj.setAdapter(adapter);
		lv_zqzj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Position indexes the list directly, because the adapter was built on this same
				// list object.
				Map map = list.get(position);
				String id = ""+map.get("id");

				Intent intent = new Intent(GuQuanMoney.this.context, MoneyDetialZQ.class);
				// parseInt throws NumberFormatException when the stored id is empty or not
				// numeric.
				intent.putExtra("id", Integer.parseInt(id));
				startActivity(intent);
			}
		});
	}

}

/*
 * Fragment that shows a list of fund entries. On creation it binds a ListView to an adapter over
 * the list field, then posts a search request with fixed parameters through NetFactory. The reply
 * arrives as message 0 on the handler. Its JSON items become maps with a shortened date, replacing
 * the list contents before the adapter is refreshed. Tapping a row opens MoneyDetialZQ with that
 * row's id as an int.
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

public class ZiJinWeiTuo extends Fragment {
	Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.category_zqzj, null);
		context=getActivity();
		// LoadView runs before LoadData so the adapter exists before the handler calls
		// notifyDataSetChanged on it.
		LoadView(mLayout);
		LoadData();
		return mLayout;
	}
	private void LoadData(){
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		// Every filter is fixed: item and search_project are 0, and the rest are empty strings.
		list.add(new BasicNameValuePair("item","0"));
		list.add(new BasicNameValuePair("uid",""));
		list.add(new BasicNameValuePair("category",""));
		list.add(new BasicNameValuePair("search_project","0"));
		list.add(new BasicNameValuePair("type",""));
		list.add(new BasicNameValuePair("industry",""));
		list.add(new BasicNameValuePair("area",""));
		list.add(new BasicNameValuePair("money",""));
		NetFactory.instance().commonHttpCilent(handler, context, Config.URL_SEARCH_FUND_LIST, list);
	}
	private ListView lv_zqzj;
	private void LoadView(LinearLayout mLayout){
		lv_zqzj=(ListView) mLayout.findViewById(R.id.lv_zqzj);
		adapter=new ClubAdapter(context,list);
		lv_zqzj.setAdapter(adapter);
		lv_zqzj.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map=list.get(arg2);
				String id=""+map.get("id");
				Intent intent=new Intent(context,MoneyDetialZQ.class);
				// The stored id must be numeric text, or Integer.parseInt throws.
				intent.putExtra("id",Integer.parseInt(id));
				startActivity(intent);
			}
			
		});
	}
	ClubAdapter adapter;
	/**
	 * Created with the fragment, so it is non-null when LoadView passes it to the adapter and the
	 * click listener.
	 */
	private ArrayList<Map> list=new ArrayList<Map>();
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cleared first, so a JSON error or a zero count leaves an empty list on screen.
				list.clear();
				Map map=(Map) msg.obj;
				String result=""+map.get("result");
				JSONObject jo_result;
				try {
					jo_result = new JSONObject(result);
					int pageitem=jo_result.optInt("pageitem");
					// optInt gives 0 when pageitem is missing, which skips parsing.
					if(pageitem>0){
						JSONArray ja=jo_result.optJSONArray("item");
						SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo=ja.getJSONObject(i);
							Map map1=new HashMap();
							map1.put("id",jo.optString("id"));
							map1.put("name",jo.optString("name"));
							map1.put("category",jo.optString("category"));
							map1.put("photo",jo.optString("photo"));
							String date=jo.optString("date");
							try {
								// Cuts a yyyy-MM-dd HH:mm:ss value to its yyyy-MM-dd part; text
								// that does not parse is kept as is.
								date=sdf.format(sdf1.parse(date));
							} catch (ParseException e) {
							}
							map1.put("date",date);
							list.add(map1);
						}
					}
				} catch (JSONException e) {
				}
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
}

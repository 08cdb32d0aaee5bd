/*
 * Fragment that requests the project-type list and, for each returned group, appends a panel to
 * ll_panel holding a title, a "more" link and a ListView tall enough to show every row. The rows
 * of each panel are kept in mapData under the group's type, so that row clicks can find them
 * later. A row click opens one of four detail screens chosen by the row's category, and "more"
 * opens the search screen. onCreateView finds ll_panel before sending the request, because the
 * handler adds panels to it.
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
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.act.ProjectDetialGQ;
import com.garlalor.ygrz.act.ProjectDetialLGZR;
import com.garlalor.ygrz.act.ProjectDetialZCZR;
import com.garlalor.ygrz.act.ProjectDetialZQ;
import com.garlalor.ygrz.act.SearchProjActivity;
import com.garlalor.ygrz.adapter.ClubAdapter;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiTuoProject1 extends Fragment {

	/**
	 * Set to the host activity in onCreateView; the request, the adapters and the inflater in the
	 * handler all use it.
	 */
	Context context;
	
	LinearLayout ll_panel;
	
	/**
	 * Maps each group's type to the row list behind its ListView; it is cleared and refilled on
	 * each response.
	 */
	HashMap<String,ArrayList<Map>> mapData = new HashMap<String,ArrayList<Map>>();

	/**
	 * Sends an empty category and search_project "0" to the type-list URL, passing the handler
	 * that the response is delivered to.
	 */
	private void LoadData()
	{
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("category", ""));
		list.add(new BasicNameValuePair("search_project", "0"));
		NetFactory.instance().commonHttpCilent(handler, context,
				Config.URL_SEARCH_PROJECTTYPE_LIST, list);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.category_wtxm, null);

		context = getActivity();

		// LoadView must come first so that ll_panel is set before any response reaches the
		// handler.
		LoadView(mLayout);
		LoadData();

		return mLayout;
	}

	/**
	 * Opens the search screen with fixed filters (item "0", search_project "0", the rest empty);
	 * only type and category vary.
	 */
	private void moreProject(String type,String category) {
		Intent intent = new Intent(this.getActivity(), SearchProjActivity.class);
		intent.putExtra("item", "0");
		intent.putExtra("uid", "");
		intent.putExtra("category", category);
		intent.putExtra("search_project", "0");
		intent.putExtra("type", type);
		intent.putExtra("industry", "");
		intent.putExtra("area", "");
		intent.putExtra("money", "");
		startActivity(intent);
	}

	private void LoadView(LinearLayout mLayout) {

		ll_panel = (LinearLayout)mLayout.findViewById(R.id.ll_panel);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final Map map = (Map) msg.obj;
				final String result = map.get("result").toString();
				try {
					
					// Only the map is reset here; panels already added to ll_panel stay, so each
					// response appends its panels after them.
					mapData.clear();
					
					JSONArray ja = new JSONArray(result);
					
					// Reads indices 0 to 7; if the array is shorter, getJSONObject throws, the
					// catch below ends parsing, and the panels added so far remain.
					for (int i = 0; i < 8; i++) {
						JSONObject jo = ja.getJSONObject(i);
						String data = jo.getString("data");
						// Each group's "data" field is a string that itself holds a JSON array of
						// projects, so it is parsed a second time.
						final JSONArray wt_ja = new JSONArray(data);
						
						final ArrayList<Map> list = new ArrayList<>();
						
						// The adapter is bound while the list is still empty; setListViewHeight
						// calls notifyDataSetChanged once the rows are in.
						ClubAdapter adapter = new ClubAdapter(context, list);
						View contentView = LayoutInflater.from(context).inflate(R.layout.category_wtxm_item, null);
						TextView tv_type = (TextView)contentView.findViewById(R.id.tv_type);
						TextView tv_more1 = (TextView)contentView.findViewById(R.id.tv_more1);
						ListView lv_1 = (ListView)contentView.findViewById(R.id.lv_1);
						
						lv_1.setAdapter(adapter);
						
						for (int j = 0; j < wt_ja.length(); j++) {
							JSONObject jo1 = wt_ja.getJSONObject(j);
							Map map1 = new HashMap();
							// id and category are required (getString throws if either is
							// missing), while the other fields fall back to an empty string.
							map1.put("id", jo1.getString("id"));
							map1.put("category", jo1.getString("category"));
							map1.put("date", jo1.optString("date"));
							map1.put("photo", jo1.optString("photo"));
							map1.put("name", jo1.optString("name"));
							list.add(map1);
						}
						// The list sits in a stacked panel, so its height is fixed to fit every
						// row instead of scrolling.
						setListViewHeight(adapter, lv_1, list);
						
						final String type = jo.getString("type");
						
						tv_more1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {

								try {
									// The category passed on is taken from the group's first row;
									// if the data array is empty this throws and nothing opens.
									moreProject(type,"" + wt_ja.getJSONObject(0).get("category"));
								} catch (JSONException e) {
								}
								
							}
						});
						
						lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								
								
								// arg2 is the clicked row's position, which indexes the list
								// stored under this type.
								click_item(type, arg2);
							}
						});
						
						mapData.put(type, list);
						
						tv_type.setText(jo.getString("type"));
						
						// Panels are appended in the order the JSON lists them.
						ll_panel.addView(contentView);
					}
				} catch (JSONException e) {
				}
				break;
			}
		}
	};
	
	/**
	 * Finds the row list stored under type and takes the clicked row at index.
	 */
	private void click_item(String type,int index) {

		ArrayList<Map> list = mapData.get(type);

		final Map map = list.get(index);

		final String id = "" + map.get("id");
		
		// Categories "1" to "4" each open their own detail screen, and any other value opens
		// nothing. The id must parse as an int, or parseInt throws.
		if (map.get("category").toString().equals("1")) {
			Intent intent = new Intent(getActivity(), ProjectDetialZQ.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		} else if (map.get("category").toString().equals("2")) {
			Intent intent = new Intent(getActivity(), ProjectDetialGQ.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		} else if (map.get("category").toString().equals("3")) {
			Intent intent = new Intent(getActivity(), ProjectDetialZCZR.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		} else if (map.get("category").toString().equals("4")) {
			Intent intent = new Intent(getActivity(), ProjectDetialLGZR.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		}

	}
	
	/**
	 * 动态设置ListView的高度
	 * 
	 * @param lv_list
	 */
	protected void setListViewHeight(ClubAdapter adapter,ListView lv_list,ArrayList<Map> list) {

		// Each row is measured with a zero spec (unspecified mode) and the heights are summed.
		// Example: 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, lv_list);
			v.measure(0, 0);
			totalHeight += v.getMeasuredHeight();
		}

		ViewGroup.LayoutParams param = lv_list.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height设置ListView完全显示需要的高度值
		param.height = totalHeight + lv_list.getDividerHeight()
				* (adapter.getCount() - 1);
		((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
		lv_list.setLayoutParams(param);

		// This makes the ListView show the rows that were added after setAdapter.
		adapter.notifyDataSetChanged();
	}

}

/*
 * Shows a screen of project lists, one section per project type, each filled from a single network
 * request and opened into a detail screen on tap. onCreateView builds the views through LoadView
 * and then fires the request through LoadData. The reply comes back to handler, which refills the
 * shared row lists through putInData and then sizes and reveals each section through
 * setListViewHeight. Each ClubAdapter is built over one of the list fields, so the handler changes
 * what it shows by editing those lists in place. click_item turns a tapped row's category into the
 * detail screen to open.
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
import android.widget.RelativeLayout;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.act.ProjectDetialGQ;
import com.garlalor.ygrz.act.ProjectDetialLGZR;
import com.garlalor.ygrz.act.ProjectDetialZCZR;
import com.garlalor.ygrz.act.ProjectDetialZQ;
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

//委托项目
public class WeiTuoProject  extends Fragment
 {

	/**
	 * Set in onCreateView before LoadView runs, because the adapters and the network call both
	 * receive it.
	 */
	Context context;
	
	/**
	 * Fields sharing a number (lv_n, rl_n, adapter_n, list_n) make up one section: a header
	 * layout, a list and an adapter over the matching row list.
	 */
	private ListView lv_1;
	private RelativeLayout rl1;
	private ClubAdapter adapter1;
	private ListView lv_2;
	private RelativeLayout rl2;
	private ClubAdapter adapter2;
	private ListView lv_3;
	private RelativeLayout rl3;
	private ClubAdapter adapter3;
	private ListView lv_4;
	private RelativeLayout rl4;
	private ClubAdapter adapter4;
	private ListView lv_5;
	private RelativeLayout rl5;
	private ClubAdapter adapter5;
	private ListView lv_6;
	private RelativeLayout rl6;
	private ClubAdapter adapter6;
	private ListView lv_7;
	private RelativeLayout rl7;
	private ClubAdapter adapter7;
	private ListView lv_8;
	private RelativeLayout rl8;
	private ClubAdapter adapter8;
	
	/**
	 * Each list is handed to its adapter in LoadView and then cleared and refilled by the handler,
	 * so these references must stay the same objects for the adapters to see new rows.
	 */
	private ArrayList<Map> list1 = new ArrayList<Map>();
	private ArrayList<Map> list2 = new ArrayList<Map>();
	private ArrayList<Map> list3 = new ArrayList<Map>();
	private ArrayList<Map> list4 = new ArrayList<Map>();
	private ArrayList<Map> list5 = new ArrayList<Map>();
	private ArrayList<Map> list6 = new ArrayList<Map>();
	private ArrayList<Map> list7 = new ArrayList<Map>();
	private ArrayList<Map> list8 = new ArrayList<Map>();
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout mLayout =  (LinearLayout)inflater.inflate(R.layout.category_zqxm, null);
		context = this.getActivity();
		// LoadView must run before LoadData so the lists, adapters and views exist before the
		// handler writes to them.
		LoadView(mLayout);
		LoadData();
		return mLayout;
	}
	
	/**
	 * Requests the project list with an empty category and search_project set to 0; the reply goes
	 * to handler rather than being returned here.
	 */
	private void LoadData() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("category", ""));
		list.add(new BasicNameValuePair("search_project", "0"));
		NetFactory.instance().commonHttpCilent(handler, context,
		Config.URL_SEARCH_PROJECTTYPE_LIST, list);
	}
	

	
	/**
	 * Runs on the thread that created the fragment. Only what == 0 is handled, with msg.obj a Map
	 * whose "result" entry holds the JSON array text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Map map = (Map) msg.obj;
				String result = map.get("result").toString();
				try {
					// Clearing first makes a repeated reply replace the rows instead of adding to
					// them.
					list1.clear();
					list2.clear();
					list3.clear();
					list4.clear();
					list5.clear();
					list6.clear();
					list7.clear();
					list8.clear();
					JSONArray ja = new JSONArray(result);
					// Indices 0 to 5 each pick one type label and its target list; 6 and 7 fall
					// through to default and add nothing.
					for (int i = 0; i < 8; i++) {
						switch (i) 
						{
						case 0:
							putInData(ja, "VC(初创期）", list1);
							break;
						case 1:
							putInData(ja, "PE(成长期）", list2);
							break;
						case 2:
							putInData(ja, "新三板", list3);
							break;
						case 3:
							putInData(ja, "股票", list4);
							break;
						case 4:
							putInData(ja, "转让控股权/并购", list5);
							break;
						case 5:
							putInData(ja, "其他", list6);
							break;
						default:
							break;
						}
					}
					// Sizing runs only after every list is filled, because each call measures rows
					// from its adapter's current contents.
					setListViewHeight(1);
					setListViewHeight(2);
					setListViewHeight(3);
					setListViewHeight(4);
					setListViewHeight(5);
					setListViewHeight(6);
					// This break leaves the outer switch. A JSONException skips it and the sizing
					// calls, and the views are not updated.
					break;
				} catch (JSONException e) {
				}
			}
			}
		}

		
	};
	/**
	 * Scans ja for the first object whose "type" equals flag and appends one row per entry in its
	 * "data" array. With no match, nothing is added. Any JSONException, including a missing "type"
	 * or "data", is swallowed and ends the scan.
	 */
	private void putInData(JSONArray ja, String flag, ArrayList<Map> list) {
		try {
			for (int j = 0; j < ja.length(); j++) {
				JSONObject jo = ja.getJSONObject(j);
				String type = jo.getString("type");
				if (type.equals(flag)) {
					String data = jo.getString("data");
					// "data" is read as a string and parsed again, so it may hold either a nested
					// array or the array as encoded text.
					JSONArray gpja = new JSONArray(data);
					for (int k = 0; k < gpja.length(); k++) {
						JSONObject gpjo = gpja.getJSONObject(k);

						// Each item must carry id and category. A missing one throws, which ends
						// this section and keeps only the items already added.
						Map row = new HashMap();
						row.put("id", gpjo.getString("id"));
						row.put("category", gpjo.getString("category"));
						// optString gives an empty string when date, photo or name is absent, so
						// those keys are always present in a row.
						row.put("date", gpjo.optString("date"));
						row.put("photo", gpjo.optString("photo"));
						row.put("name", gpjo.optString("name"));
						list.add(row);
					}
					// Returning after the first match means later objects with the same type are
					// ignored.
					return;
				}
			}
		} catch (JSONException e) {
		}
	}
	/**
	 * Finds each section's list and header, attaches a ClubAdapter over the matching list field,
	 * wires tap handling, and hides every section until data arrives.
	 */
	private void LoadView(LinearLayout mLayout)
	{
		lv_1 = (ListView) mLayout.findViewById(R.id.lv_1);
		adapter1 = new ClubAdapter(context, list1);
		lv_1.setAdapter(adapter1);
		
		lv_2 = (ListView) mLayout.findViewById(R.id.lv_2);
		adapter2 = new ClubAdapter(context, list2);
		lv_2.setAdapter(adapter2);
		
		lv_3 = (ListView) mLayout.findViewById(R.id.lv_3);
		adapter3 = new ClubAdapter(context, list3);
		lv_3.setAdapter(adapter3);
		
		lv_4 = (ListView) mLayout.findViewById(R.id.lv_4);
		adapter4 = new ClubAdapter(context, list4);
		lv_4.setAdapter(adapter4);
		
		lv_5 = (ListView) mLayout.findViewById(R.id.lv_5);
		adapter5 = new ClubAdapter(context, list5);
		lv_5.setAdapter(adapter5);
		
		lv_6 = (ListView) mLayout.findViewById(R.id.lv_6);
		adapter6 = new ClubAdapter(context, list6);
		lv_6.setAdapter(adapter6);
		
		lv_7 = (ListView) mLayout.findViewById(R.id.lv_7);
		adapter7 = new ClubAdapter(context, list7);
		lv_7.setAdapter(adapter7);
		
		lv_8 = (ListView) mLayout.findViewById(R.id.lv_8);
		adapter8 = new ClubAdapter(context, list8);
		lv_8.setAdapter(adapter8);
		
		// The tap position indexes the same list that backs the adapter, so the row tapped is the
		// map passed on.
		lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
		    	  Map map = list1.get(arg2);
		    	  click_item(map);
		      } 
		    });
		lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
		    	  Map map = list2.get(arg2);
		    	  click_item(map);
		      } 
		    });
		lv_3.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
		    	  Map map = list3.get(arg2);
		    	  click_item(map);
		      } 
		    });
		lv_4.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
		    	  Map map = list4.get(arg2);
		    	  click_item(map);
		      } 
		    });
		lv_5.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
		    	  Map map = list5.get(arg2);
		    	  click_item(map);
		      } 
		    });
		lv_6.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
		    	  Map map = list6.get(arg2);
		    	  click_item(map);
		      } 
		    });
		lv_7.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
		    	  Map map = list7.get(arg2);
		    	  click_item(map);
		      } 
		    });
		lv_8.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
		    	  Map map = list8.get(arg2);
		    	  click_item(map);
		      } 	 
		    });
		rl1 = (RelativeLayout) mLayout.findViewById(R.id.rl1);
		rl2 = (RelativeLayout) mLayout.findViewById(R.id.rl2);
		rl3 = (RelativeLayout) mLayout.findViewById(R.id.rl3);
		rl4 = (RelativeLayout) mLayout.findViewById(R.id.rl4);
		rl5 = (RelativeLayout) mLayout.findViewById(R.id.rl5);
		rl6 = (RelativeLayout) mLayout.findViewById(R.id.rl6);
		rl7 = (RelativeLayout) mLayout.findViewById(R.id.rl7);
		rl8 = (RelativeLayout) mLayout.findViewById(R.id.rl8);
		
		// Every section starts hidden; setListViewHeight is the only code here that shows one
		// again.
		lv_1.setVisibility(View.GONE);
		lv_2.setVisibility(View.GONE);
		lv_3.setVisibility(View.GONE);
		lv_4.setVisibility(View.GONE);
		lv_5.setVisibility(View.GONE);
		lv_6.setVisibility(View.GONE);
		lv_7.setVisibility(View.GONE);
		lv_8.setVisibility(View.GONE);
		
		rl1.setVisibility(View.GONE);
		rl2.setVisibility(View.GONE);
		rl3.setVisibility(View.GONE);
		rl4.setVisibility(View.GONE);
		rl5.setVisibility(View.GONE);
		rl6.setVisibility(View.GONE);
		rl7.setVisibility(View.GONE);
		rl8.setVisibility(View.GONE);
	}
	/**
	 * Opens a detail screen chosen by the row's category: "1" to "4" each map to one screen, and
	 * any other value does nothing. The row id is passed as an int extra named "id".
	 */
	private void click_item(Map map)
	{
 		// Concatenation turns the stored id into a string; Integer.parseInt then throws
 		// NumberFormatException if it is not a whole number.
 		String id = map.get("id") + "";
		if (map.get("category").toString().equals("1")) 
		{
			Intent intent = new Intent(this.getActivity(), ProjectDetialZQ.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		} 
		else if (map.get("category").toString().equals("2")) 
		{
			Intent intent = new Intent(this.getActivity(), ProjectDetialGQ.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		} 
		else if (map.get("category").toString().equals("3")) 
		{
			Intent intent = new Intent(this.getActivity(), ProjectDetialZCZR.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		} 
		else if (map.get("category").toString().equals("4")) 
		{
			Intent intent = new Intent(this.getActivity(), ProjectDetialLGZR.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		} 
	}
	/**
	 * For section x (1 to 8), shows the header and list and sets the list's height to fit all
	 * rows, or hides both when the list is empty. Any other x does nothing.
	 */
	protected void setListViewHeight(int x) {

		if (x == 1) {
			if (list1.size() > 0)
			{
				rl1.setVisibility(View.VISIBLE);
				lv_1.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				// Each row view is built fresh from the adapter and measured on its own, so the
				// sum reflects the current data.
				for (int i = 0; i < adapter1.getCount(); i++) {
					View listItem = adapter1.getView(i, null, lv_1);
					// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural
					// height without a width limit.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}

				// The cast on the next line needs the list's parent to supply margin-capable
				// layout params, or it throws ClassCastException.
				ViewGroup.LayoutParams param = lv_1.getLayoutParams();
				// Dividers fall between rows only, hence count - 1: three rows of 100 px with a 2
				// px divider give 300 + 2 * 2 = 304 px.
				param.height = totalHeight
						+ (lv_1.getDividerHeight() * (adapter1.getCount() - 1));
 				((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_1.setLayoutParams(param);
				// Notifying after the resize makes the list redraw its rows at the new height.
				adapter1.notifyDataSetChanged();
			}
			else
			{
				// An empty section keeps its header hidden too, so no title appears without rows.
				rl1.setVisibility(View.GONE);
				lv_1.setVisibility(View.GONE);
			}
		}
		else if (x == 2) {
			if (list2.size() > 0)
			{
				rl2.setVisibility(View.VISIBLE);
				lv_2.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter2.getCount(); i++) 
				{
					View listItem = adapter2.getView(i, null, lv_2);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
	
				ViewGroup.LayoutParams param = lv_2.getLayoutParams();
				param.height = totalHeight+ (lv_2.getDividerHeight() * (adapter2.getCount() - 1));
				((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_2.setLayoutParams(param);
				adapter2.notifyDataSetChanged();
			}
			else
			{
				rl2.setVisibility(View.GONE);
				lv_2.setVisibility(View.GONE);
			}
		}
		else if (x == 3) {
			if (list3.size() > 0)
			{
				rl3.setVisibility(View.VISIBLE);
				lv_3.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter3.getCount(); i++) 
				{
					View listItem = adapter3.getView(i, null, lv_3);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
	
				ViewGroup.LayoutParams param = lv_3.getLayoutParams();
				param.height = totalHeight+ (lv_3.getDividerHeight() * (adapter3.getCount() - 1));
				((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_3.setLayoutParams(param);
				adapter3.notifyDataSetChanged();
			}
			else
			{
				rl3.setVisibility(View.GONE);
				lv_3.setVisibility(View.GONE);
			}
		}
		else if (x == 4) {
			if (list4.size() > 0)
			{
				rl4.setVisibility(View.VISIBLE);
				lv_4.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter4.getCount(); i++) 
				{
					View listItem = adapter4.getView(i, null, lv_4);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
	
				ViewGroup.LayoutParams param = lv_4.getLayoutParams();
				param.height = totalHeight + (lv_4.getDividerHeight() * (adapter4.getCount() - 1));
				((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_4.setLayoutParams(param);
				adapter4.notifyDataSetChanged();
			}
			else
			{
				rl4.setVisibility(View.GONE);
				lv_4.setVisibility(View.GONE);
			}
		}
		else if (x == 5) {
			if (list5.size() > 0)
			{
				rl5.setVisibility(View.VISIBLE);
				lv_5.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter5.getCount(); i++)
				{
					View listItem = adapter5.getView(i, null, lv_5);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
	
				ViewGroup.LayoutParams param = lv_5.getLayoutParams();
				param.height = totalHeight+ (lv_5.getDividerHeight() * (adapter5.getCount() - 1));
				((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_5.setLayoutParams(param);
				adapter5.notifyDataSetChanged();
			}
			else
			{
				rl5.setVisibility(View.GONE);
				lv_5.setVisibility(View.GONE);
			}
		}
		else if (x == 6) {
			if (list6.size() > 0)
			{
				rl6.setVisibility(View.VISIBLE);
				lv_6.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter6.getCount(); i++) 
				{
					View listItem = adapter6.getView(i, null, lv_6);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
	
				ViewGroup.LayoutParams param = lv_6.getLayoutParams();
				param.height = totalHeight + (lv_6.getDividerHeight() * (adapter6.getCount() - 1));
				((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_6.setLayoutParams(param);
				adapter6.notifyDataSetChanged();
			}
			else
			{
				rl6.setVisibility(View.GONE);
				lv_6.setVisibility(View.GONE);
			}
		}
		else if (x == 7) {
			if (list7.size() > 0)
			{
				rl7.setVisibility(View.VISIBLE);
				lv_7.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter7.getCount(); i++) 
				{
					View listItem = adapter7.getView(i, null, lv_7);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
	
				ViewGroup.LayoutParams param = lv_7.getLayoutParams();
				param.height = totalHeight + (lv_7.getDividerHeight() * (adapter7.getCount() - 1));
				((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_7.setLayoutParams(param);
				adapter7.notifyDataSetChanged();
			}
			else
			{
				rl7.setVisibility(View.GONE);
				lv_7.setVisibility(View.GONE);
			}
		}
		else if (x == 8) {
			// Same steps as section 1, applied to list8, lv_8, rl8 and adapter8.
			if (list8.size() > 0)
			{
				rl8.setVisibility(View.VISIBLE);
				lv_8.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter8.getCount(); i++) 
				{
					View listItem = adapter8.getView(i, null, lv_8);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
	
				ViewGroup.LayoutParams param = lv_8.getLayoutParams();
				param.height = totalHeight + (lv_8.getDividerHeight() * (adapter8.getCount() - 1));
				((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_8.setLayoutParams(param);
				adapter8.notifyDataSetChanged();
			}
			else
			{
				// Hides section 8 the same way when list8 is empty.
				rl8.setVisibility(View.GONE);
				lv_8.setVisibility(View.GONE);
			}
		}
		
	}
	 

	
}

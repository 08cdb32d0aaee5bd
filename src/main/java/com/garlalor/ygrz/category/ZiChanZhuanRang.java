/*
 * Shows one project category, the one sent to the server as "3", as up to eight titled sections,
 * each a fully expanded ListView. onCreateView binds eight lists to eight ClubAdapters and hides
 * every section. It then posts a search request that names this fragment's Handler. When a reply
 * with what 0 arrives, the handler parses the JSON, fills the first four lists by matching type
 * labels, then sizes and reveals each non-empty section. Tapping a row opens a detail screen
 * picked by the row's category, and tapping a "more" link opens SearchProjActivity filtered by
 * that section's type.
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

public class ZiChanZhuanRang extends Fragment implements View.OnClickListener{
	Context context;
	private ListView lv_1,lv_2,lv_3,lv_4,lv_5,lv_6,lv_7,lv_8;
	/**
	 * Row data for the eight section slots; LoadView hands each list to an adapter. Only putInData
	 * ever adds to them, and the handler calls it just for list1 to list4, so list5 to list8 stay
	 * empty.
	 */
	private ArrayList<Map> list1=new ArrayList<Map>();
	private ArrayList<Map> list2=new ArrayList<Map>();
	private ArrayList<Map> list3=new ArrayList<Map>();
	private ArrayList<Map> list4=new ArrayList<Map>();
	private ArrayList<Map> list5=new ArrayList<Map>();
	private ArrayList<Map> list6=new ArrayList<Map>();
	private ArrayList<Map> list7=new ArrayList<Map>();
	private ArrayList<Map> list8=new ArrayList<Map>();
	private ClubAdapter adapter1,adapter2,adapter3,adapter4,adapter5,adapter6,adapter7,adapter8;
	private TextView tv_more1,tv_more2,tv_more3,tv_more4,tv_more5,tv_more6,tv_more7,tv_more8;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;
	/**
	 * Each rl is shown or hidden together with the ListView of the same number, in LoadView and
	 * setListViewHeight.
	 */
	private RelativeLayout rl1,rl2,rl3,rl4,rl5,rl6,rl7,rl8;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context must be set before LoadView, because the adapters are built with it. LoadView
		// must run before LoadData, so the handler finds views and adapters in place when the
		// reply arrives.
		LinearLayout mLayout = (LinearLayout)inflater.inflate(R.layout.category_zqxm, null);
		context =getActivity();
		LoadView(mLayout); 
		LoadData();
		return mLayout;
	}

	private void LoadData() {
		// The search term is empty, so only the category narrows the request; the reply is
		// delivered to handler.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("category", "3"));
		list.add(new BasicNameValuePair("search_project", ""));
		NetFactory.instance().commonHttpCilent(handler, context, Config.URL_SEARCH_PROJECTTYPE_LIST, list);
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is acted on; any other message is ignored and leaves the sections as
			// they were.
			switch (msg.what) {
			case 0:
					Map map = (Map)msg.obj;
					// The message object must be a Map that holds a "result" entry; its string
					// form is parsed as the top-level JSON array of typed groups.
					String result=map.get("result").toString();
					try {
						// All eight lists are emptied first, so a second reply replaces rows
						// instead of appending to them.
						list1.clear();
						list2.clear();
						list3.clear();
						list4.clear();
						list5.clear();
						list6.clear();
						list7.clear();
						list8.clear();
						JSONArray ja=new JSONArray(result);
						// Eight passes run, but only indices 0 to 3 have cases, so only four type
						// labels are looked up and passes 4 to 7 do nothing.
						for (int i = 0; i < 8; i++) {
							switch (i) {
							case 0:
								putInData(ja, "房产物业", list1);
								break;
							case 1:
								putInData(ja, "票据贴现", list2);
								break;
							case 2:
								putInData(ja, "艺术品", list3);
								break;
							case 3:
								putInData(ja, "其他", list4);
								break;
							default:
								break;
							}
						}
						// Only sections 1 to 4 are resized and revealed or hidden here; sections 5
						// to 8 keep the GONE state set in LoadView.
						setListViewHeight(1);
						setListViewHeight(2);
						setListViewHeight(3);
						setListViewHeight(4);
					} catch (JSONException e) {
					}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Copies into list the items of the first group in ja whose "type" equals flag. Each item
	 * becomes a Map with id, category, date, photo and name. If no group matches, list is left
	 * unchanged.
	 */
	private void putInData(JSONArray ja,String flag,ArrayList<Map> list){
		try {
			for (int j = 0; j < ja.length(); j++) {
				JSONObject jo = ja.getJSONObject(j);
				String type=jo.getString("type");
				if(type.equals(flag)){
					String data=jo.getString("data");
					// The group's "data" is read as a string and parsed again into an array, so it
					// may arrive either as an embedded array or as JSON text.
					JSONArray gpja = new JSONArray(data);
					for (int k = 0; k < gpja.length(); k++) {
						JSONObject gpjo = gpja.getJSONObject(k);
						// Every item needs an id and a category. A missing one throws, which ends
						// this type at that item, and the items already added are kept.
						Map row = new HashMap();
						row.put("id", gpjo.getString("id"));
						row.put("category", gpjo.getString("category"));
						// date, photo and name are optional; optString stores "" for any that is
						// absent, so the adapter always finds all five keys.
						row.put("date", gpjo.optString("date"));
						row.put("photo", gpjo.optString("photo"));
						row.put("name", gpjo.optString("name"));
						list.add(row);
					}
					// The scan stops at the first matching group, so any later group with the same
					// type is ignored.
					break;
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Builds each ListView with its adapter and click handler, looks up the section containers,
	 * titles and "more" links, and hides every section until data arrives.
	 */
	private void LoadView(LinearLayout mLayout) {
		lv_1=(ListView)mLayout.findViewById(R.id.lv_1);
		adapter1=new ClubAdapter(context, list1);
		lv_1.setAdapter(adapter1);
		lv_2=(ListView)mLayout.findViewById(R.id.lv_2);
		adapter2=new ClubAdapter(context, list2);
		lv_2.setAdapter(adapter2);
		lv_3=(ListView)mLayout.findViewById(R.id.lv_3);
		adapter3=new ClubAdapter(context, list3);
		lv_3.setAdapter(adapter3);
		lv_4=(ListView)mLayout.findViewById(R.id.lv_4);
		adapter4=new ClubAdapter(context, list4);
		lv_4.setAdapter(adapter4);
		lv_5=(ListView)mLayout.findViewById(R.id.lv_5);
		adapter5=new ClubAdapter(context, list5);
		lv_5.setAdapter(adapter5);
		lv_6=(ListView)mLayout.findViewById(R.id.lv_6);
		adapter6=new ClubAdapter(context, list6);
		lv_6.setAdapter(adapter6);
		lv_7=(ListView)mLayout.findViewById(R.id.lv_7);
		adapter7=new ClubAdapter(context, list7);
		lv_7.setAdapter(adapter7);
		lv_8=(ListView)mLayout.findViewById(R.id.lv_8);
		adapter8=new ClubAdapter(context, list8);
		lv_8.setAdapter(adapter8);
		
		// Each click handler maps the tapped position back to the list that feeds that ListView,
		// so a row's position in the list must match its position in the adapter.
		lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map=list1.get(arg2);
				click_item(map);
			}
		});
		lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map=list2.get(arg2);
				click_item(map);
			}
		});
		lv_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map=list3.get(arg2);
				click_item(map);
			}
		});
		lv_4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map=list4.get(arg2);
				click_item(map);
			}
		}); 
		lv_5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map=list5.get(arg2);
				click_item(map);
			}
		});
		lv_6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map=list6.get(arg2);
				click_item(map);
			}
		});
		lv_7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map=list7.get(arg2);
				click_item(map); 
			}
		});
		lv_8.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map=list8.get(arg2);
				click_item(map);
			}
		});
		
		rl1=(RelativeLayout)mLayout.findViewById(R.id.rl1);
		rl2=(RelativeLayout)mLayout.findViewById(R.id.rl2);
		rl3=(RelativeLayout)mLayout.findViewById(R.id.rl3);
		rl4=(RelativeLayout)mLayout.findViewById(R.id.rl4);
		rl5=(RelativeLayout)mLayout.findViewById(R.id.rl5);
		rl6=(RelativeLayout)mLayout.findViewById(R.id.rl6);
		rl7=(RelativeLayout)mLayout.findViewById(R.id.rl7);
		rl8=(RelativeLayout)mLayout.findViewById(R.id.rl8);
		
		tv1=(TextView)mLayout.findViewById(R.id.tv1);
		tv2=(TextView)mLayout.findViewById(R.id.tv2);
		tv3=(TextView)mLayout.findViewById(R.id.tv3);
		tv4=(TextView)mLayout.findViewById(R.id.tv4);
		tv5=(TextView)mLayout.findViewById(R.id.tv5);
		tv6=(TextView)mLayout.findViewById(R.id.tv6);
		tv7=(TextView)mLayout.findViewById(R.id.tv7);
		tv8=(TextView)mLayout.findViewById(R.id.tv8);
		
		// The first four titles are the same labels used to match groups in the handler and sent
		// by onClick, so section n shows group n; the last four have no title.
		tv1.setText("房产物业");
		tv2.setText("票据贴现");
		tv3.setText("艺术品");
		tv4.setText("其他");
		tv5.setText("");
		tv6.setText("");
		tv7.setText("");
		tv8.setText("");
		
		tv_more1=(TextView)mLayout.findViewById(R.id.tv_more1);
		tv_more2=(TextView)mLayout.findViewById(R.id.tv_more2);
		tv_more3=(TextView)mLayout.findViewById(R.id.tv_more3);
		tv_more4=(TextView)mLayout.findViewById(R.id.tv_more4);
		tv_more5=(TextView)mLayout.findViewById(R.id.tv_more5);
		tv_more6=(TextView)mLayout.findViewById(R.id.tv_more6);
		tv_more7=(TextView)mLayout.findViewById(R.id.tv_more7);
		tv_more8=(TextView)mLayout.findViewById(R.id.tv_more8);
		
		// All eight links go to onClick, but only links 1 to 4 have a case there.
		tv_more1.setOnClickListener(this);
		tv_more2.setOnClickListener(this);
		tv_more3.setOnClickListener(this);
		tv_more4.setOnClickListener(this);
		tv_more5.setOnClickListener(this);
		tv_more6.setOnClickListener(this);
		tv_more7.setOnClickListener(this);
		tv_more8.setOnClickListener(this);
		
		// Every section starts hidden; setListViewHeight later shows only the sections that
		// received rows.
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
	 * Opens the detail activity for a row. The category picks one of four screens, and any other
	 * category value does nothing.
	 */
	private void click_item(Map map) {
		// Rows from putInData always hold id as a string, so the concatenation only turns it into
		// text. parseInt needs a decimal integer: "42" gives 42, while anything else throws
		// NumberFormatException.
		String id=""+map.get("id");
		
		// category is always present, because putInData requires it with getString before adding a
		// row.
		if (map.get("category").toString().equals("1")) {
			Intent intent1 = new Intent(getActivity(), ProjectDetialZQ.class);
			intent1.putExtra("id", Integer.parseInt(id));
			startActivity(intent1);
		}else if (map.get("category").toString().equals("2")) {
			Intent intent1 = new Intent(getActivity(), ProjectDetialGQ.class);
			intent1.putExtra("id", Integer.parseInt(id));
			startActivity(intent1);
		}else if (map.get("category").toString().equals("3")) {
			Intent intent1 = new Intent(getActivity(), ProjectDetialZCZR.class);
			intent1.putExtra("id", Integer.parseInt(id));
			startActivity(intent1);
		}else if (map.get("category").toString().equals("4")) {
			Intent intent1 = new Intent(getActivity(), ProjectDetialLGZR.class);
			intent1.putExtra("id", Integer.parseInt(id));
			startActivity(intent1);
		}
		
	}

	/**
	 * Expands section x, from 1 to 8, so its ListView is as tall as all its rows and never scrolls
	 * by itself, or hides the section when its list is empty. Any other x does nothing.
	 */
	protected void setListViewHeight(int x) {
		if(x==1){
			if(list1.size()>0){
				rl1.setVisibility(View.VISIBLE);
				lv_1.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter1.getCount(); i++) {
					View listItem = adapter1.getView(i, null, lv_1);
					// Both measure specs are 0, which is UNSPECIFIED mode, so each row reports its
					// natural height without limits from the parent.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv_1.getLayoutParams();
				// There are n-1 dividers between n rows. For example, 3 rows of 120 px with a 2 px
				// divider give 360 + 2*2 = 364 px.
				params.height = totalHeight
				+ (lv_1.getDividerHeight() * (adapter1.getCount() - 1));
				// The cast needs the ListView's parent to give it MarginLayoutParams, or it throws
				// ClassCastException; the 10 margins are in pixels.
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
				marginParams.setMargins(10, 10, 10, 10);
				lv_1.setLayoutParams(params);
	            // Called after the new height is set, so the list redraws its rows at the expanded
	            // size.
	            adapter1.notifyDataSetChanged();
			}else{
				rl1.setVisibility(View.GONE);
				lv_1.setVisibility(View.GONE);
			}
		}else if(x==2){
			if(list2.size()>0){
				rl2.setVisibility(View.VISIBLE);
				lv_2.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter2.getCount(); i++) {
					View listItem = adapter2.getView(i, null, lv_2);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv_2.getLayoutParams();
				params.height = totalHeight
				+ (lv_2.getDividerHeight() * (adapter2.getCount() - 1));
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
				marginParams.setMargins(10, 10, 10, 10);
				lv_2.setLayoutParams(params);
	            adapter2.notifyDataSetChanged();
			}else{
				rl2.setVisibility(View.GONE);
				lv_2.setVisibility(View.GONE);
			}
		}else if(x==3){
			if(list3.size()>0){
				rl3.setVisibility(View.VISIBLE);
				lv_3.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter3.getCount(); i++) {
					View listItem = adapter3.getView(i, null, lv_3);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv_3.getLayoutParams();
				params.height = totalHeight
				+ (lv_3.getDividerHeight() * (adapter3.getCount() - 1));
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
				marginParams.setMargins(10, 10, 10, 10);
				lv_3.setLayoutParams(params);
	            adapter3.notifyDataSetChanged();
			}else{
				rl3.setVisibility(View.GONE);
				lv_3.setVisibility(View.GONE);
			}
		}else if(x==4){
			if(list4.size()>0){
				rl4.setVisibility(View.VISIBLE);
				lv_4.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter4.getCount(); i++) {
					View listItem = adapter4.getView(i, null, lv_4);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv_4.getLayoutParams();
				params.height = totalHeight
				+ (lv_4.getDividerHeight() * (adapter4.getCount() - 1));
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
				marginParams.setMargins(10, 10, 10, 10);
				lv_4.setLayoutParams(params);
	            adapter4.notifyDataSetChanged();
			}else{
				rl4.setVisibility(View.GONE);
				lv_4.setVisibility(View.GONE);
			}
		}else if(x==5){
			if(list5.size()>0){
				rl5.setVisibility(View.VISIBLE);
				lv_5.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter5.getCount(); i++) {
					View listItem = adapter5.getView(i, null, lv_5);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv_5.getLayoutParams();
				params.height = totalHeight
				+ (lv_5.getDividerHeight() * (adapter5.getCount() - 1));
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
				marginParams.setMargins(10, 10, 10, 10);
				lv_5.setLayoutParams(params);
	            adapter5.notifyDataSetChanged();
			}else{
				rl5.setVisibility(View.GONE);
				lv_5.setVisibility(View.GONE);
			}
		}else if(x==6){
			if(list6.size()>0){
				rl6.setVisibility(View.VISIBLE);
				lv_6.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter6.getCount(); i++) {
					View listItem = adapter6.getView(i, null, lv_6);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv_6.getLayoutParams();
				params.height = totalHeight
				+ (lv_6.getDividerHeight() * (adapter6.getCount() - 1));
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
				marginParams.setMargins(10, 10, 10, 10);
				lv_6.setLayoutParams(params);
	            adapter6.notifyDataSetChanged();
			}else{
				rl6.setVisibility(View.GONE);
				lv_6.setVisibility(View.GONE);
			}
		}else if(x==7){
			if(list7.size()>0){
				rl7.setVisibility(View.VISIBLE);
				lv_7.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter7.getCount(); i++) {
					View listItem = adapter7.getView(i, null, lv_7);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv_7.getLayoutParams();
				params.height = totalHeight
				+ (lv_7.getDividerHeight() * (adapter7.getCount() - 1));
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
				marginParams.setMargins(10, 10, 10, 10);
				lv_7.setLayoutParams(params);
	            adapter7.notifyDataSetChanged();
			}else{
				rl7.setVisibility(View.GONE);
				lv_7.setVisibility(View.GONE);
			}
		}else if(x==8){
			if(list8.size()>0){
				rl8.setVisibility(View.VISIBLE);
				lv_8.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter8.getCount(); i++) {
					View listItem = adapter8.getView(i, null, lv_8);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = lv_8.getLayoutParams();
				params.height = totalHeight
				+ (lv_8.getDividerHeight() * (adapter8.getCount() - 1));
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
				marginParams.setMargins(10, 10, 10, 10);
				lv_8.setLayoutParams(params);
	            adapter8.notifyDataSetChanged();
			}else{
				rl8.setVisibility(View.GONE);
				lv_8.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each "more" link sends the type label of its section; the ids of links 5 to 8 fall
		// through to default and do nothing.
		switch (v.getId()) {
		case R.id.tv_more1:
			moreProject("房产物业");
			break;
		case R.id.tv_more2:
			moreProject("票据贴现");
			break;
		case R.id.tv_more3:
			moreProject("艺术品");
			break;
		case R.id.tv_more4:
			moreProject("其他");
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the project search with the category fixed at "3" and the given type label. item is
	 * "0", and uid, industry, area and money are all sent as empty strings.
	 */
	private void moreProject(String type){
		Intent intent = new Intent(getActivity(), SearchProjActivity.class);
		intent.putExtra("item", "0");
		intent.putExtra("uid", "");
		intent.putExtra("category", "3");
		intent.putExtra("type", type);
		intent.putExtra("industry", "");
		intent.putExtra("area", "");
		intent.putExtra("money", "");
		startActivity(intent);
	}
}

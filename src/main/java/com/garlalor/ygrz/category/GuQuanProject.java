/*
 * Shows one category's projects, grouped by type into collapsible sections. onCreateView builds
 * eight list sections, each bound to an adapter over one of the shared lists, and hides them all.
 * It then sends a search request whose reply comes back to the handler as message 0. The handler
 * clears all eight lists and refills the first six from the JSON reply by matching each group's
 * "type" string. It then resizes each of those six sections, showing only the ones that have rows.
 * Tapping a row opens a detail screen chosen by the row's category, and tapping a "more" label
 * opens the search screen filtered by that section's type.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class GuQuanProject extends Fragment implements OnClickListener{
	Context context;
	/**
	 * Fields ending in n (lv_n, adapterN, rlN, tvN, tv_moreN, listN) together make up section n.
	 */
	private ListView lv_1,lv_2,lv_3,lv_4,lv_5,lv_6,lv_7,lv_8;
	private ClubAdapter adapter1,adapter2,adapter3,adapter4,adapter5,adapter6,adapter7,adapter8;
	private RelativeLayout rl1,rl2,rl3,rl4,rl5,rl6,rl7,rl8;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;
	private TextView tv_more1,tv_more2,tv_more3,tv_more4,tv_more5,tv_more6,tv_more7,tv_more8;
	
	/**
	 * Each list is handed to its adapter in LoadView, and the handler changes it in place. The
	 * same list object must stay in the field, or the adapter would keep showing the old one.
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
		LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.category_zqxm, null);
		// context is taken before LoadView because each ClubAdapter is built with it.
		context = getActivity();

		// LoadView runs before LoadData so the adapters, lists and section views already exist
		// when a reply reaches the handler.
		LoadView(mLayout);
		LoadData();

		return mLayout;
	}
	
	/**
	 * Sends category "2" with an empty search text. The handler is passed along so the reply is
	 * delivered to handleMessage below.
	 */
	private void LoadData(){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("category", "2"));
		list.add(new BasicNameValuePair("search_project", ""));

		NetFactory.instance().commonHttpCilent(this.handler, context,
				Config.URL_SEARCH_PROJECTTYPE_LIST, list);
	}
	
	/**
	 * A Handler built with no Looper binds to the looper of the thread that creates this fragment,
	 * so handleMessage runs on that thread and can touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				@SuppressWarnings("rawtypes")
				Map map = (Map) msg.obj;
				// The message object must be a Map holding a "result" entry with JSON array text.
				// A reply without that entry throws here, before any list is cleared.
				String result = map.get("result").toString();
				try {
					// Every list is cleared before refilling so a second reply replaces rows
					// instead of appending duplicates.
					list1.clear();
					list2.clear();
					list3.clear();
					list4.clear();
					list5.clear();
					list6.clear();
					list7.clear();
					list8.clear();
					// If result is not a JSON array, control jumps to the empty catch with every
					// list already cleared and no section resized.
					JSONArray ja = new JSONArray(result);
					// Indices 6 and 7 match no case, so only lists 1 to 6 are filled. Each flag
					// must equal the server's "type" value exactly. The same strings label the
					// sections in LoadView and are sent by onClick.
					for(int i=0;i<8;i++){
						switch(i){
							case 0:putInData(ja,"VC(初创期)",list1);break;
							case 1:putInData(ja,"PE(成长期)",list2);break;
							case 2:putInData(ja,"新三板",list3);break;
							case 3:putInData(ja,"股票",list4);break;
							case 4:putInData(ja,"转让控股权/并购",list5);break;
							case 5:putInData(ja,"其他",list6);break;
						}
					}
					// Sizing runs only after every list is filled, and each call shows or hides
					// its own section based on the new size.
					setListViewHeight(1);
					setListViewHeight(2);
					setListViewHeight(3);
					setListViewHeight(4);
					setListViewHeight(5);
					setListViewHeight(6);
				}
				catch (JSONException e) {
				}				
			}
			}
		}
	};

	/**
	 * Scans ja for the first object whose "type" equals flag. It reads that object's "data" with
	 * getString and parses it again as a JSON array, and it turns each element into a row map.
	 * "id" and "category" are required. "date", "photo" and "name" fall back to "" through
	 * optString. For example, flag "股票" with an element whose data is [{"id":5,"category":2}] adds
	 * one row {id:"5", category:"2", date:"", photo:"", name:""}.
	 */
	private void putInData(JSONArray ja,String flag,ArrayList<Map> list){
		try {
			for(int j=0;j<ja.length();j++){
				JSONObject jo = ja.getJSONObject(j);
				// An element without "type" throws, and the outer catch then ends the whole scan
				// for this flag.
				String type = jo.getString("type");
				if(type.equals(flag)){
					String data = jo.getString("data");
					JSONArray gpja = new JSONArray(data);
					for(int k=0;k<gpja.length();k++){
						JSONObject gpjo = gpja.getJSONObject(k);
						Map<String, String> row = new HashMap<String, String>();
						row.put("id", gpjo.getString("id"));
						row.put("category", gpjo.getString("category"));
						row.put("date", gpjo.optString("date"));
						row.put("photo", gpjo.optString("photo"));
						row.put("name", gpjo.optString("name"));
						// A row missing its id or category throws before being added. The
						// exception stops this flag's loop, but rows added before it stay in the
						// list.
						list.add(row);
					}
					// Only the first object with a matching type is used. Later objects with the
					// same type are ignored.
					break;
				}
			}
		}
		catch (JSONException e) {
		}		
	}
	
	private void LoadView(LinearLayout mLayout){
		lv_1 = (ListView) mLayout.findViewById(R.id.lv_1);
		// The adapter wraps the live list field that the handler fills later. notifyDataSetChanged
		// in setListViewHeight makes it pick up the new rows.
		adapter1 = new ClubAdapter(context,list1);
		lv_1.setAdapter(adapter1);
		
		lv_2 = (ListView) mLayout.findViewById(R.id.lv_2);
		adapter2 = new ClubAdapter(context,list2);
		lv_2.setAdapter(adapter2);
		
		lv_3 = (ListView) mLayout.findViewById(R.id.lv_3);
		adapter3 = new ClubAdapter(context,list3);
		lv_3.setAdapter(adapter3);

		lv_4 = (ListView) mLayout.findViewById(R.id.lv_4);
		adapter4 = new ClubAdapter(context,list4);
		lv_4.setAdapter(adapter4);
		
		lv_5 = (ListView) mLayout.findViewById(R.id.lv_5);
		adapter5 = new ClubAdapter(context,list5);
		lv_5.setAdapter(adapter5);
		
		lv_6 = (ListView) mLayout.findViewById(R.id.lv_6);
		adapter6 = new ClubAdapter(context,list6);
		lv_6.setAdapter(adapter6);
		
		lv_7 = (ListView) mLayout.findViewById(R.id.lv_7);
		adapter7 = new ClubAdapter(context,list7);
		lv_7.setAdapter(adapter7);
		
		lv_8 = (ListView) mLayout.findViewById(R.id.lv_8);
		adapter8 = new ClubAdapter(context,list8);
		lv_8.setAdapter(adapter8);
		
		lv_1.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position indexes the section's list directly. That works because no
				// header views are added to these lists.
				Map map = list1.get(arg2);
				click_item(map);
			}
		});

		lv_2.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map = list2.get(arg2);
				click_item(map);
			}
		});

		lv_3.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map = list3.get(arg2);
				click_item(map);
			}
		});

		lv_4.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map = list4.get(arg2);
				click_item(map);
			}
		});

		lv_5.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map = list5.get(arg2);
				click_item(map);
			}
		});

		lv_6.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map = list6.get(arg2);
				click_item(map);
			}
		});

		lv_7.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map = list7.get(arg2);
				click_item(map);
			}
		});

		lv_8.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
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
		
		tv1 = (TextView) mLayout.findViewById(R.id.tv1);
		tv2 = (TextView) mLayout.findViewById(R.id.tv2);
		tv3 = (TextView) mLayout.findViewById(R.id.tv3);
		tv4 = (TextView) mLayout.findViewById(R.id.tv4);
		tv5 = (TextView) mLayout.findViewById(R.id.tv5);
		tv6 = (TextView) mLayout.findViewById(R.id.tv6);
		tv7 = (TextView) mLayout.findViewById(R.id.tv7);
		tv8 = (TextView) mLayout.findViewById(R.id.tv8);
		
		// These labels are the same type strings the handler matches and onClick sends to the
		// search screen.
		tv1.setText("VC(初创期)");
		tv2.setText("PE(成长期)");
		tv3.setText("新三板");
		tv4.setText("股票");
		tv5.setText("转让控股权/并购");
		tv6.setText("其他");
		// Sections 7 and 8 get empty labels, and the handler never sizes them, so they stay
		// hidden.
		tv7.setText("");
		tv8.setText("");
		
		tv_more1 = (TextView) mLayout.findViewById(R.id.tv_more1);
		tv_more2 = (TextView) mLayout.findViewById(R.id.tv_more2);
		tv_more3 = (TextView) mLayout.findViewById(R.id.tv_more3);
		tv_more4 = (TextView) mLayout.findViewById(R.id.tv_more4);
		tv_more5 = (TextView) mLayout.findViewById(R.id.tv_more5);
		tv_more6 = (TextView) mLayout.findViewById(R.id.tv_more6);
		tv_more7 = (TextView) mLayout.findViewById(R.id.tv_more7);
		tv_more8 = (TextView) mLayout.findViewById(R.id.tv_more8);
		
		tv_more1.setOnClickListener(this);
		tv_more2.setOnClickListener(this);
		tv_more3.setOnClickListener(this);
		tv_more4.setOnClickListener(this);
		tv_more5.setOnClickListener(this);
		tv_more6.setOnClickListener(this);
		tv_more7.setOnClickListener(this);
		tv_more8.setOnClickListener(this);
		
		// Every list and header starts hidden. Only setListViewHeight shows a section, once its
		// list has rows.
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
	 * Opens the detail screen that matches the row's category ("1" to "4"). Any other category
	 * does nothing. The id string is parsed to an int extra, so a non-numeric id throws
	 * NumberFormatException. For example, {id:"12", category:"3"} starts ProjectDetialZCZR with id
	 * 12.
	 */
	@SuppressWarnings("rawtypes")
	private void click_item(Map map){
		// Appending "" turns the stored value into a String, and a null id becomes "null".
		String id = map.get("id") + "";
		if(map.get("category").toString().equals("1")){
			Intent intent = new Intent(getActivity(),ProjectDetialZQ.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		}else if(map.get("category").toString().equals("2")){
			Intent intent = new Intent(getActivity(),ProjectDetialGQ.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		}else if(map.get("category").toString().equals("3")){
			Intent intent = new Intent(getActivity(),ProjectDetialZCZR.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		}else if(map.get("category").toString().equals("4")){
			Intent intent = new Intent(getActivity(),ProjectDetialLGZR.class);
			intent.putExtra("id", Integer.parseInt(id));
			startActivity(intent);
		}
	}
	
	// Shows the section and stretches its list to the full height of all rows, or hides it when empty.
	protected void setListViewHeight(int x) {
		// Each row is built through the adapter and measured with a zero (unspecified) spec, and
		// the row heights are summed.
		if(x == 1){
			if(list1.size()>0){
				rl1.setVisibility(View.VISIBLE);
				lv_1.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter1.getCount(); i++) {
					View v = adapter1.getView(i, null, lv_1);
					v.measure(0, 0);
					totalHeight += v.getMeasuredHeight();
				}
				ViewGroup.LayoutParams param = lv_1.getLayoutParams();
				// The height adds one divider per gap between rows. For example, three rows of 120
				// px with a 2 px divider give 360 + 2 × 2 = 364.
				param.height = totalHeight + (lv_1.getDividerHeight() * (adapter1
						.getCount() - 1));
				((MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				// The cast on the line above needs the list's params to be MarginLayoutParams,
				// which depends on its parent in the layout. The 10 margins are in pixels.
				lv_1.setLayoutParams(param);
				// Tells the list its backing data changed, so it redraws the rows the handler
				// added.
				adapter1.notifyDataSetChanged();
			}else{
				rl1.setVisibility(View.GONE);
				lv_1.setVisibility(View.GONE);
			}
		}else if(x == 2){
			// Branches 2 to 8 repeat branch 1, each with its own list, adapter, header and list
			// view.
			if(list2.size()>0){
				rl2.setVisibility(View.VISIBLE);
				lv_2.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter2.getCount(); i++) {
					View v = adapter2.getView(i, null, lv_2);
					v.measure(0, 0);
					totalHeight += v.getMeasuredHeight();
				}
				ViewGroup.LayoutParams param = lv_2.getLayoutParams();
				param.height = totalHeight + (lv_2.getDividerHeight() * (adapter2
						.getCount() - 1));
				((MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_2.setLayoutParams(param);
				adapter2.notifyDataSetChanged();
			}else{
				rl2.setVisibility(View.GONE);
				lv_2.setVisibility(View.GONE);
			}
		}else if(x == 3){
			if(list3.size()>0){
				rl3.setVisibility(View.VISIBLE);
				lv_3.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter3.getCount(); i++) {
					View v = adapter3.getView(i, null, lv_3);
					v.measure(0, 0);
					totalHeight += v.getMeasuredHeight();
				}
				ViewGroup.LayoutParams param = lv_3.getLayoutParams();
				param.height = totalHeight + (lv_3.getDividerHeight() * (adapter3
						.getCount() - 1));
				((MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_3.setLayoutParams(param);
				adapter3.notifyDataSetChanged();
			}else{
				rl3.setVisibility(View.GONE);
				lv_3.setVisibility(View.GONE);
			}
		}else if(x == 4){
			if(list4.size()>0){
				rl4.setVisibility(View.VISIBLE);
				lv_4.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter4.getCount(); i++) {
					View v = adapter4.getView(i, null, lv_4);
					v.measure(0, 0);
					totalHeight += v.getMeasuredHeight();
				}
				ViewGroup.LayoutParams param = lv_4.getLayoutParams();
				param.height = totalHeight + (lv_4.getDividerHeight() * (adapter4
						.getCount() - 1));
				((MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_4.setLayoutParams(param);
				adapter4.notifyDataSetChanged();
			}else{
				rl4.setVisibility(View.GONE);
				lv_4.setVisibility(View.GONE);
			}
		}else if(x == 5){
			if(list5.size()>0){
				rl5.setVisibility(View.VISIBLE);
				lv_5.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter5.getCount(); i++) {
					View v = adapter5.getView(i, null, lv_5);
					v.measure(0, 0);
					totalHeight += v.getMeasuredHeight();
				}
				ViewGroup.LayoutParams param = lv_5.getLayoutParams();
				param.height = totalHeight + (lv_5.getDividerHeight() * (adapter5
						.getCount() - 1));
				((MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_5.setLayoutParams(param);
				adapter5.notifyDataSetChanged();
			}else{
				rl5.setVisibility(View.GONE);
				lv_5.setVisibility(View.GONE);
			}
		}else if(x == 6){
			if(list6.size()>0){
				rl6.setVisibility(View.VISIBLE);
				lv_6.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter6.getCount(); i++) {
					View v = adapter6.getView(i, null, lv_6);
					v.measure(0, 0);
					totalHeight += v.getMeasuredHeight();
				}
				ViewGroup.LayoutParams param = lv_6.getLayoutParams();
				param.height = totalHeight + (lv_6.getDividerHeight() * (adapter6
						.getCount() - 1));
				((MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_6.setLayoutParams(param);
				adapter6.notifyDataSetChanged();
			}else{
				rl6.setVisibility(View.GONE);
				lv_6.setVisibility(View.GONE);
			}
		}else if(x == 7){
			if(list7.size()>0){
				rl7.setVisibility(View.VISIBLE);
				lv_7.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter7.getCount(); i++) {
					View v = adapter7.getView(i, null, lv_7);
					v.measure(0, 0);
					totalHeight += v.getMeasuredHeight();
				}
				ViewGroup.LayoutParams param = lv_7.getLayoutParams();
				param.height = totalHeight + (lv_7.getDividerHeight() * (adapter7
						.getCount() - 1));
				((MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_7.setLayoutParams(param);
				adapter7.notifyDataSetChanged();
			}else{
				rl7.setVisibility(View.GONE);
				lv_7.setVisibility(View.GONE);
			}
		}else if(x == 8){
			if(list8.size()>0){
				rl8.setVisibility(View.VISIBLE);
				lv_8.setVisibility(View.VISIBLE);
				int totalHeight = 0;
				for (int i = 0; i < adapter8.getCount(); i++) {
					View v = adapter8.getView(i, null, lv_8);
					v.measure(0, 0);
					totalHeight += v.getMeasuredHeight();
				}
				ViewGroup.LayoutParams param = lv_8.getLayoutParams();
				param.height = totalHeight + (lv_8.getDividerHeight() * (adapter8
						.getCount() - 1));
				((MarginLayoutParams) param).setMargins(10, 10, 10, 10);
				lv_8.setLayoutParams(param);
				adapter8.notifyDataSetChanged();
			}else{
				rl8.setVisibility(View.GONE);
				lv_8.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// tv_more7 and tv_more8 also send clicks here, but they match no case, so tapping them
		// does nothing.
		switch(v.getId()){
			case R.id.tv_more1:moreProject("VC(初创期)");break;
			case R.id.tv_more2:moreProject("PE(成长期)");break;
			case R.id.tv_more3:moreProject("新三板");break;
			case R.id.tv_more4:moreProject("股票");break;
			case R.id.tv_more5:moreProject("转让控股权/并购");break;
			case R.id.tv_more6:moreProject("其他");break;
		}
	}
	
	/**
	 * Uses the same category value "2" that LoadData sends, plus the section's type string. The
	 * uid, industry, area and money filters are passed empty, and item is "0".
	 */
	private void moreProject(String type){
		Intent intent = new Intent(getActivity(),SearchProjActivity.class);
		intent.putExtra("item", "0");
		intent.putExtra("uid", "");
		intent.putExtra("category", "2");
		intent.putExtra("type", type);
		intent.putExtra("industry", "");
		intent.putExtra("area", "");
		intent.putExtra("money", "");
		startActivity(intent);
	}
}

/*
 * A fragment that fetches one list of projects grouped by type and shows each of eight fixed types
 * as its own section, made of a title, a "more" link and a fully expanded list. onCreateView looks
 * up and wires the views, leaving every section hidden, then sends the request. The reply reaches
 * the handler, which refills the eight lists and calls setListViewHeight for each, so that only
 * sections with rows appear. Tapping a row opens a detail screen chosen by the row's category, and
 * tapping a "more" link opens the search screen filtered to that type. The same eight title
 * strings appear in LoadView, the handler and onClick, and they must match the type values in the
 * reply.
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

public class ZhaiQuanProject extends Fragment implements View.OnClickListener{
	private RelativeLayout rl1,rl2,rl3,rl4,rl5,rl6,rl7,rl8;
	private ListView lv_1,lv_2,lv_3,lv_4,lv_5,lv_6,lv_7,lv_8;
	private TextView tv_more1,tv_more2,tv_more3,tv_more4,tv_more5,tv_more6,tv_more7,tv_more8;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;
	/**
	 * Filled only by putInData. The click listeners read rows from these lists by position, and
	 * setListViewHeight uses their size to decide whether a section shows.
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
	/**
	 * Set from getActivity() in onCreateView before LoadView and LoadData use it, so neither may
	 * run earlier.
	 */
	Context context;

	/**
	 * The framework re-creates fragments through a public no-argument constructor, so this one
	 * must stay.
	 */
	public ZhaiQuanProject() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mLayout = (LinearLayout) inflater.inflate(R.layout.category_zqxm, null);
		context=getActivity();
		// LoadView must run before LoadData, because the handler uses the views and adapters that
		// LoadView assigns.
		LoadView(mLayout);
		LoadData();
		return mLayout;
	}

	private void LoadData(){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The same category value "1" is passed on by moreProject. An empty search_project sends
		// no search text.
		list.add(new BasicNameValuePair("category", "1"));
		list.add(new BasicNameValuePair("search_project", ""));
		NetFactory.instance().commonHttpCilent(handler, context, Config.URL_SEARCH_PROJECTTYPE_LIST, list);
	}
	
	/**
	 * Built when the fragment is constructed, so it runs its messages on the looper of that
	 * thread. Only what 0 is handled and other message codes are ignored. msg.obj must be a map
	 * whose "result" holds a JSON array of objects with type and data.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Map map = (Map) msg.obj;
				String result = map.get("result").toString();
				try{
					// All eight lists are emptied first, so a type missing from a new reply ends
					// up with no rows. If result is not a JSON array, the exception is caught
					// after this clearing, and no section is re-shown or re-measured.
					list1.clear();
					list2.clear();
					list3.clear();
					list4.clear();
					list5.clear();
					list6.clear();
					list7.clear();
					list8.clear();
					JSONArray ja=new JSONArray(result);
					// The loop and switch run each of the eight types once, in order, and amount
					// to eight plain calls in a row.
					for(int i=0;i<8;i++){
						switch(i){
						case 0:
							putInData(ja, "房地产抵押融资", list1);
							break;
						case 1:
							putInData(ja, "金融股权质押融资", list2);
							break;
						case 2:
							putInData(ja, "股票质押融资", list3);
							break;
						case 3:
							putInData(ja, "应收款质押融资(保理)", list4);
							break;
						case 4:
							putInData(ja, "政府平台融资(PPP)", list5);
							break;
						case 5:
							putInData(ja, "融资租赁", list6);
							break;
						case 6:
							putInData(ja, "短期过桥", list7);
							break;
						case 7:
							putInData(ja, "其他", list8);
							break;
						}
					}
					// Called only after every list is filled. Each call sets both the visibility
					// and the height of one section.
					setListViewHeight(1);
					setListViewHeight(2);
					setListViewHeight(3);
					setListViewHeight(4);
					setListViewHeight(5);
					setListViewHeight(6);
					setListViewHeight(7);
					setListViewHeight(8);
				}catch (JSONException e){
				}
				break;
			}
		}
	};
	
	/**
	 * Copies the rows of the first array element whose type equals flag into list, keeping id,
	 * category, date, photo and name. Later elements with the same type are ignored, and if none
	 * matches, list is left as it was. For example, with elements of type A then B and flag B, the
	 * loop skips A, parses B's data and returns.
	 */
	private void putInData(JSONArray ja,String flag,ArrayList<Map> list){
		try {
			for(int j=0;j<ja.length();j++){
				JSONObject jo=ja.getJSONObject(j);
				String type=jo.getString("type");
				if(type.equals(flag)){
					String data=jo.getString("data");
					// data is read with getString and parsed again, so it may arrive either as
					// JSON text or as a nested array, since getString turns a non-string value
					// into its JSON text.
					JSONArray gpja=new JSONArray(data);
					for(int k=0;k<gpja.length();k++){
						JSONObject gpjo=gpja.getJSONObject(k);
						Map row=new HashMap();
						row.put("id", gpjo.getString("id"));
						row.put("category", gpjo.getString("category"));
						// optString gives an empty string for an absent key, so only id and
						// category are required in each row.
						row.put("date", gpjo.optString("date"));
						row.put("photo", gpjo.optString("photo"));
						row.put("name", gpjo.optString("name"));
						// If an object lacks its id or category, a JSONException ends the whole
						// call. Rows already added stay, and the rest of that type is dropped
						// without notice.
						list.add(row);
					}
					return;
				}
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Looks up the eight sections, binds each list to its adapter and click listener, sets the
	 * titles and the more-link listeners, then hides every header and list so that nothing shows
	 * until a reply arrives.
	 */
	private void LoadView(LinearLayout mLayout){
		lv_1=(ListView) mLayout.findViewById(R.id.lv_1);
		adapter1 = new ClubAdapter(context, list1);
		lv_1.setAdapter(adapter1);
		
		lv_2=(ListView) mLayout.findViewById(R.id.lv_2);
		adapter2 = new ClubAdapter(context, list2);
		lv_2.setAdapter(adapter2);
		
		lv_3=(ListView) mLayout.findViewById(R.id.lv_3);
		adapter3 = new ClubAdapter(context, list3);
		lv_3.setAdapter(adapter3);
		
		lv_4=(ListView) mLayout.findViewById(R.id.lv_4);
		adapter4 = new ClubAdapter(context, list4);
		lv_4.setAdapter(adapter4);
		
		lv_5=(ListView) mLayout.findViewById(R.id.lv_5);
		adapter5 = new ClubAdapter(context, list5);
		lv_5.setAdapter(adapter5);
		
		lv_6=(ListView) mLayout.findViewById(R.id.lv_6);
		adapter6 = new ClubAdapter(context, list6);
		lv_6.setAdapter(adapter6);
		
		lv_7=(ListView) mLayout.findViewById(R.id.lv_7);
		adapter7 = new ClubAdapter(context, list7);
		lv_7.setAdapter(adapter7);
		
		lv_8=(ListView) mLayout.findViewById(R.id.lv_8);
		adapter8 = new ClubAdapter(context, list8);
		lv_8.setAdapter(adapter8);
		
		lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position and is used directly as the index into list1.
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
		
		rl1=(RelativeLayout) mLayout.findViewById(R.id.rl1);
		rl2=(RelativeLayout) mLayout.findViewById(R.id.rl2);
		rl3=(RelativeLayout) mLayout.findViewById(R.id.rl3);
		rl4=(RelativeLayout) mLayout.findViewById(R.id.rl4);
		rl5=(RelativeLayout) mLayout.findViewById(R.id.rl5);
		rl6=(RelativeLayout) mLayout.findViewById(R.id.rl6);
		rl7=(RelativeLayout) mLayout.findViewById(R.id.rl7);
		rl8=(RelativeLayout) mLayout.findViewById(R.id.rl8);
		
		tv1=(TextView) mLayout.findViewById(R.id.tv1);
		tv2=(TextView) mLayout.findViewById(R.id.tv2);
		tv3=(TextView) mLayout.findViewById(R.id.tv3);
		tv4=(TextView) mLayout.findViewById(R.id.tv4);
		tv5=(TextView) mLayout.findViewById(R.id.tv5);
		tv6=(TextView) mLayout.findViewById(R.id.tv6);
		tv7=(TextView) mLayout.findViewById(R.id.tv7);
		tv8=(TextView) mLayout.findViewById(R.id.tv8);
		// These titles must match the flags in the handler and the types in onClick, or a section
		// would show one type and search another.
		tv1.setText("房地产抵押融资");
		tv2.setText("金融股权质押融资");
		tv3.setText("股票质押融资");
		tv4.setText("应收款质押融资(保理)");
		tv5.setText("政府平台融资(PPP)");
		tv6.setText("融资租赁");
		tv7.setText("短期过桥");
		tv8.setText("其他");
		
		tv_more1=(TextView) mLayout.findViewById(R.id.tv_more1);
		tv_more2=(TextView) mLayout.findViewById(R.id.tv_more2);
		tv_more3=(TextView) mLayout.findViewById(R.id.tv_more3);
		tv_more4=(TextView) mLayout.findViewById(R.id.tv_more4);
		tv_more5=(TextView) mLayout.findViewById(R.id.tv_more5);
		tv_more6=(TextView) mLayout.findViewById(R.id.tv_more6);
		tv_more7=(TextView) mLayout.findViewById(R.id.tv_more7);
		tv_more8=(TextView) mLayout.findViewById(R.id.tv_more8);
		
		// The fragment itself handles all eight more links, and onClick tells them apart by view
		// id.
		tv_more1.setOnClickListener(this);
		tv_more2.setOnClickListener(this);
		tv_more3.setOnClickListener(this);
		tv_more4.setOnClickListener(this);
		tv_more5.setOnClickListener(this);
		tv_more6.setOnClickListener(this);
		tv_more7.setOnClickListener(this);
		tv_more8.setOnClickListener(this);
		
		// Every section starts hidden. setListViewHeight shows a section only once its list has
		// rows.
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
	 * Opens a detail screen keyed by category. Values 1, 2 and 3 each have their own activity, and
	 * any other value does nothing. The id is sent as an int, so a non-numeric id throws
	 * NumberFormatException. For example, category "2" with id "15" starts ProjectDetialGQ with
	 * extra id 15.
	 */
	private void click_item(Map map){
		String id=""+map.get("id");
		if(map.get("category").toString().equals("1")){
			Intent intent = new Intent(getActivity(), ProjectDetialZQ.class);
			intent.putExtra("id",Integer.parseInt(id));
			startActivity(intent);
		}else if(map.get("category").toString().equals("2")){
			Intent intent = new Intent(getActivity(), ProjectDetialGQ.class);
			intent.putExtra("id",Integer.parseInt(id));
			startActivity(intent);
		}else if(map.get("category").toString().equals("3")){
			Intent intent = new Intent(getActivity(), ProjectDetialZCZR.class);
			intent.putExtra("id",Integer.parseInt(id));
			startActivity(intent);
		}
	}
	
    /**
     * For section x from 1 to 8, shows the header and list when its data list has rows, and
     * otherwise hides both and returns. Any other x does nothing. For a shown list, it sets the
     * height to the sum of each row's measured height plus the dividers between rows, so the list
     * is tall enough for every row. For example, three rows of 60 px with a 2 px divider give 180
     * + 2 * 2 = 184 px.
     */
    protected void setListViewHeight(int x) {
    	if(x==1){
			if(list1.size()>0){
				rl1.setVisibility(View.VISIBLE);
				lv_1.setVisibility(View.VISIBLE);
			}else{
				rl1.setVisibility(View.GONE);
				lv_1.setVisibility(View.GONE);
				// An empty list returns before measuring, so the height is never built from zero
				// rows.
				return;
			}
			int totalHeight = 0;
	        for (int i = 0; i < adapter1.getCount(); i++) {
	            View v = adapter1.getView(i, null, lv_1);
	            // measure(0, 0) passes a MeasureSpec of 0, which is UNSPECIFIED, so each row
	            // reports its natural height rather than one bounded by the list.
	            v.measure(0, 0);
	            totalHeight += v.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams param = lv_1.getLayoutParams();
	        // The height is in pixels, and n rows get n - 1 dividers. The next line's cast needs
	        // the layout params to be MarginLayoutParams, or it throws ClassCastException, and it
	        // sets 10-pixel margins on every side.
	        param.height = totalHeight + (lv_1.getDividerHeight() * (adapter1.getCount() - 1));
	        ((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
	        lv_1.setLayoutParams(param);
	        // Notifies after the new height is set, so the list redraws its refilled rows at the
	        // new size.
	        adapter1.notifyDataSetChanged(); 
    	}else if(x==2){
			// Branches 2 to 8 repeat the same steps with their own header, list and adapter.
			if(list2.size()>0){
				rl2.setVisibility(View.VISIBLE);
				lv_2.setVisibility(View.VISIBLE);
			}else{
				rl2.setVisibility(View.GONE);
				lv_2.setVisibility(View.GONE);
				return;
			}
			int totalHeight = 0;
	        for (int i = 0; i < adapter2.getCount(); i++) {
	            View v = adapter2.getView(i, null, lv_2);
	            v.measure(0, 0);
	            totalHeight += v.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams param = lv_2.getLayoutParams();
	        param.height = totalHeight + (lv_2.getDividerHeight() * (adapter2.getCount() - 1));
	        ((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
	        lv_2.setLayoutParams(param);
	        adapter2.notifyDataSetChanged(); 
    	}else if(x==3){
			if(list3.size()>0){
				rl3.setVisibility(View.VISIBLE);
				lv_3.setVisibility(View.VISIBLE);
			}else{
				rl3.setVisibility(View.GONE);
				lv_3.setVisibility(View.GONE);
				return;
			}
			int totalHeight = 0;
	        for (int i = 0; i < adapter3.getCount(); i++) {
	            View v = adapter3.getView(i, null, lv_3);
	            v.measure(0, 0);
	            totalHeight += v.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams param = lv_3.getLayoutParams();
	        param.height = totalHeight + (lv_3.getDividerHeight() * (adapter3.getCount() - 1));
	        ((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
	        lv_3.setLayoutParams(param);
	        adapter3.notifyDataSetChanged(); 
    	}else if(x==4){
			if(list4.size()>0){
				rl4.setVisibility(View.VISIBLE);
				lv_4.setVisibility(View.VISIBLE);
			}else{
				rl4.setVisibility(View.GONE);
				lv_4.setVisibility(View.GONE);
				return;
			}
			int totalHeight = 0;
	        for (int i = 0; i < adapter4.getCount(); i++) {
	            View v = adapter4.getView(i, null, lv_4);
	            v.measure(0, 0);
	            totalHeight += v.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams param = lv_4.getLayoutParams();
	        param.height = totalHeight + (lv_4.getDividerHeight() * (adapter4.getCount() - 1));
	        ((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
	        lv_4.setLayoutParams(param);
	        adapter4.notifyDataSetChanged(); 
    	}else if(x==5){
			if(list5.size()>0){
				rl5.setVisibility(View.VISIBLE);
				lv_5.setVisibility(View.VISIBLE);
			}else{
				rl5.setVisibility(View.GONE);
				lv_5.setVisibility(View.GONE);
				return;
			}
			int totalHeight = 0;
	        for (int i = 0; i < adapter5.getCount(); i++) {
	            View v = adapter5.getView(i, null, lv_5);
	            v.measure(0, 0);
	            totalHeight += v.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams param = lv_5.getLayoutParams();
	        param.height = totalHeight + (lv_5.getDividerHeight() * (adapter5.getCount() - 1));
	        ((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
	        lv_5.setLayoutParams(param);
	        adapter5.notifyDataSetChanged(); 
    	}else if(x==6){
			if(list6.size()>0){
				rl6.setVisibility(View.VISIBLE);
				lv_6.setVisibility(View.VISIBLE);
			}else{
				rl6.setVisibility(View.GONE);
				lv_6.setVisibility(View.GONE);
				return;
			}
			int totalHeight = 0;
	        for (int i = 0; i < adapter6.getCount(); i++) {
	            View v = adapter6.getView(i, null, lv_6);
	            v.measure(0, 0);
	            totalHeight += v.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams param = lv_6.getLayoutParams();
	        param.height = totalHeight + (lv_6.getDividerHeight() * (adapter6.getCount() - 1));
	        ((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
	        lv_6.setLayoutParams(param);
	        adapter6.notifyDataSetChanged(); 
    	}else if(x==7){
			if(list7.size()>0){
				rl7.setVisibility(View.VISIBLE);
				lv_7.setVisibility(View.VISIBLE);
			}else{
				rl7.setVisibility(View.GONE);
				lv_7.setVisibility(View.GONE);
				return;
			}
			int totalHeight = 0;
	        for (int i = 0; i < adapter7.getCount(); i++) {
	            View v = adapter7.getView(i, null, lv_7);
	            v.measure(0, 0);
	            totalHeight += v.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams param = lv_7.getLayoutParams();
	        param.height = totalHeight + (lv_7.getDividerHeight() * (adapter7.getCount() - 1));
	        ((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
	        lv_7.setLayoutParams(param);
	        adapter7.notifyDataSetChanged(); 
    	}else if(x==8){
			if(list8.size()>0){
				rl8.setVisibility(View.VISIBLE);
				lv_8.setVisibility(View.VISIBLE);
			}else{
				rl8.setVisibility(View.GONE);
				lv_8.setVisibility(View.GONE);
				return;
			}
			int totalHeight = 0;
	        for (int i = 0; i < adapter8.getCount(); i++) {
	            View v = adapter8.getView(i, null, lv_8);
	            v.measure(0, 0);
	            totalHeight += v.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams param = lv_8.getLayoutParams();
	        param.height = totalHeight + (lv_8.getDividerHeight() * (adapter8.getCount() - 1));
	        ((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
	        lv_8.setLayoutParams(param);
	        adapter8.notifyDataSetChanged(); 
    	}
    }

	/**
	 * Maps each more link's view id to its type title, the same eight strings used as flags in the
	 * handler, so the search screen receives the type value the reply uses.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_more1:
			moreProject("房地产抵押融资");
			break;
		case R.id.tv_more2:
			moreProject("金融股权质押融资");
			break;
		case R.id.tv_more3:
			moreProject("股票质押融资");
			break;
		case R.id.tv_more4:
			moreProject("应收款质押融资(保理)");
			break;
		case R.id.tv_more5:
			moreProject("政府平台融资(PPP)");
			break;
		case R.id.tv_more6:
			moreProject("融资租赁");
			break;
		case R.id.tv_more7:
			moreProject("短期过桥");
			break;
		case R.id.tv_more8:
			moreProject("其他");
			break;
		}
		
	}
	
	/**
	 * Starts the search screen with category "1", as LoadData sends, together with the given type
	 * and item "0". uid, industry, area and money are sent empty.
	 */
	private void moreProject(String type){
		Intent intent = new Intent(getActivity(), SearchProjActivity.class);
		intent.putExtra("item", "0");
		intent.putExtra("uid", "");
		intent.putExtra("category", "1");
		intent.putExtra("type", type);
		intent.putExtra("industry", "");
		intent.putExtra("area", "");
		intent.putExtra("money", "");
		startActivity(intent);
	}

}

/*
 * Lists the user's collected projects in a pull-to-refresh list paged by the last row's id. It
 * opens a detail screen chosen by each row's category and deletes a collection entry on long
 * press. LoadData posts the cursor to the collection list URL, and collectprojList turns the JSON
 * reply into row maps in list, which projAdapter renders. DelCollection records the row index in
 * del_index before sending the delete request. delHandler later removes that same index when the
 * reply arrives, so the row order must stay unchanged in between.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.NewMoneyAdapter;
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

public class MyCollectProjectList extends BaseAction implements View.OnClickListener {

	ImageView img_back;
	ListView lv_collectproj;
	/**
	 * Rows rendered by projAdapter, which is built on this same list. Each map holds string values
	 * under id, category, date, photo, name and cid.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	NewMoneyAdapter projAdapter;

	/**
	 * Paging cursor sent as the item parameter: "0" asks for the first page, otherwise it holds
	 * the id of the last row shown.
	 */
	String item="0";
	private PullToRefreshListView refreshListView;

	Handler collectprojList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is stopped for every reply code; only code 0 is parsed.
			refreshListView.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// A first-page reply clears the rows. The adapter is notified once after parsing,
				// so the cleared list is shown even when the reply has no rows or fails to parse.
				if(item.equals("0")){
					list.clear();
				}
				Map map = (Map) msg.obj;
				String result = map.get("result").toString();
				try {

					JSONObject jo = new JSONObject(result);
					int pageitem=jo.optInt("pageitem");
					if(pageitem>0){

						SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						// Reads item directly as a JSON array rather than as a string to be parsed
						// again.
						JSONArray ja_proj = jo.optJSONArray("item");
						for (int i = 0; i < ja_proj.length(); i++) {
							JSONObject jo1 = ja_proj.getJSONObject(i);
							Map row = new HashMap<String, String>();
							row.put("id", jo1.optString("id"));
							row.put("category", jo1.optString("category"));
							String date = jo1.optString("date");
							try {
								// Keeps only the date part of a timestamp with time of day; a
								// value that does not parse is stored as sent.
								date = dateFormat.format(timeFormat.parse(date));
							} catch (ParseException e) {
								
							}
							row.put("date", date);
							row.put("photo", jo1.optString("photo"));
							row.put("name", jo1.optString("name"));
							row.put("cid", jo1.optString("cid"));
							list.add(row);
						}
						// Fewer than 15 rows marks the last page and leaves only pull-down. For
						// example, 9 rows disables pull-up, while 15 rows enables both directions.
						if(ja_proj.length()<15){
							refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						
					}						

				} catch (JSONException e) {
				}
				projAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * Index in list of the row whose delete request is in flight; written by DelCollection and
	 * read by delHandler.
	 */
	int del_index=0;
	/**
	 * On code 0, removes the row at del_index and tells the user the delete succeeded. Other codes
	 * leave the list unchanged.
	 */
	Handler delHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.remove(del_index);
				projAdapter.notifyDataSetChanged();
				AlertMsgS("删除成功");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_project_list);
		initSystemBar(this);
		LoadView();
		LoadData();
	}

	private void LoadData() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("item", item));
		NetFactory.instance().commonHttpCilent(collectprojList, context,
				Config.URL_GET_COLLECTPROJECT_LIST, list);
	}

	private void LoadView() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			((LinearLayout) findViewById(R.id.ll)).setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_collectproj);
		refreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				item = "0";
				LoadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// The cursor becomes the last row's id. On an empty list, get throws,
					// nothing is loaded and the spinner is stopped.
					item = list.get(list.size() - 1).get("id").toString();
					LoadData();
				} catch (Exception e) {
					refreshListView.onRefreshComplete();
				}
			}
		});
		lv_collectproj = refreshListView.getRefreshableView();
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		projAdapter = new NewMoneyAdapter(context, list);
		lv_collectproj.setAdapter(projAdapter);
		lv_collectproj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "rawtypes", "unused" })
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions from the refreshable list run one ahead of list indices, hence the
				// minus one.
				Map map = list.get(arg2-1);

				String id = "" + map.get("id");
				// Categories "1" to "4" each open a different detail screen with the row's numeric
				// id; any other category ignores the tap.
				if(map.get("category").toString().equals("1")){
					Intent intent=new Intent(context,ProjectDetialZQ.class);
					intent.putExtra("id",Integer.parseInt(id));
					startActivity(intent);
				}else if(map.get("category").toString().equals("2")){
					Intent intent=new Intent(context,ProjectDetialGQ.class);
					intent.putExtra("id",Integer.parseInt(id));
					startActivity(intent);
				}else if(map.get("category").toString().equals("3")){
					Intent intent=new Intent(context,ProjectDetialZCZR.class);
					intent.putExtra("id",Integer.parseInt(id));
					startActivity(intent);
				}else if(map.get("category").toString().equals("4")){
					Intent intent=new Intent(context,ProjectDetialLGZR.class);
					intent.putExtra("id",Integer.parseInt(id));
					startActivity(intent);
				}
			}
		});
		lv_collectproj.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Uses the same one-row offset as clicks. Returning true consumes the press, so the
				// row's click does not also open the detail.
				DelCollection(arg2-1);
				return true;
			}
		});
	}

	/**
	 * Sends the delete for the row at position, using its id and type "1". The row stays in list
	 * until delHandler receives code 0.
	 */
	protected void DelCollection(int position) {
		del_index=position;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", list.get(position).get("id").toString()));
		params.add(new BasicNameValuePair("type", "1"));
		NetFactory.instance().commonHttpCilent(delHandler, context, Config.URL_DELETE_COLLECT, params);
	}

	/**
	 * Converts dp to pixels with the screen's display metrics; for example, 10 dp at density 2.0
	 * gives 20 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}

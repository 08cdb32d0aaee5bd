package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.model.AddressModel;
import com.garlalor.ygrz.net.NetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a province, then a city, then an area from one list. The result is returned with the
 * "resultCode" extra (default 1), carrying the area "id" and a space-joined "name" (also as "value").
 * "leave" 1 stops at the province; "resultCode" 2 (国外) lists the countries instead.
 */
public class ChoiceAreaActivity extends BaseAction implements View.OnClickListener {
	private ImageView img_back;
	private ListView listView;

	private MyAdapter myAdapter;

	private List<AddressModel> addressList = new ArrayList<AddressModel>();

	/**
	 * The level of the list shown: 0 provinces, 1 cities, 2 areas. A tap asks for the next level;
	 * until that list arrives or fails, taps are ignored, so each tap is read at its row's level.
	 */
	private int shownLevel = 0;
	/** The level asked for; it is ahead of shownLevel while a list loads. */
	private int loading = 0;
	/**
	 * One handler serves all three levels. The list is cleared before parsing, so a JSON error
	 * leaves only the items parsed so far.
	 */
	Handler proHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				addressList.clear();
				shownLevel = loading;
				try {
					Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
					String jsonStr = resultMap.get("result").toString();
					JSONArray ja = new JSONArray(jsonStr);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						AddressModel model = new AddressModel();
						model.setId(jo.getInt("id"));
						model.setName(jo.getString("name"));
						addressList.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				myAdapter.notifyDataSetChanged();
				break;
			default:
				// Any non-zero result shows the province failure text, even at the city or area
				// level. The list shown stays, and so does its level.
				loading = shownLevel;
				Toast.makeText(context, "获取省份信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_city);
		initSystemBar(this);
		initComponent();
		initData();
	}

	/**
	 * 组件初始化
	 */
	private void initComponent() {
		listView = (ListView) this.findViewById(R.id.lv_city);

		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NetFactory.instance().commonHttpCilent(proHandler, context, getIntent().getIntExtra("resultCode", 1) == 2
				? Config.URL_GET_ABROAD_COUNTTYS : Config.URL_PROVINCE_INFO, params);
	}

	/**
	 * 
	 * @param level
	 *            =1为市 level = 2为区域
	 */
	private void loadCityOrArea(int level, int id) {
		// Any level other than 1 loads areas.
		if (level == 1) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("provinceid", id + ""));
			NetFactory.instance().commonHttpCilent(proHandler, context,
					Config.URL_CITY_INFO, params);
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cityid", id + ""));
			NetFactory.instance().commonHttpCilent(proHandler, context,
					Config.URL_AREA_INFO, params);
		}
	}

	/**
	 * 点击事件监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// Going back returns result 0 without data.
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * ListView适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_select_city_item, parent, false);
				holder = new ViewHolder();
				holder.addressName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AddressModel model = addressList.get(position);
			holder.addressName.setText(model.getName());
			// The listener is rebound on every call because recycled rows show a different model.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loading != shownLevel) {
						return;
					}
					if (shownLevel == 0) {
						Message msg = change.obtainMessage();
						msg.obj = model;
						msg.what = 0;
						change.sendMessage(msg);
					} else if (shownLevel == 1) {
						Message msg = change.obtainMessage();
						msg.obj = model;
						msg.what = 1;
						change.sendMessage(msg);
					} else {
						Message msg = change.obtainMessage();
						msg.obj = model;
						msg.what = 2;
						change.sendMessage(msg);
					}
					loading = shownLevel + 1;
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView addressName;
		}
	}

	/**
	 * Slot 0 holds the province, 1 the city and 2 the area.
	 */
	String[] ids = new String[3];
	String[] names = new String[3];
	Handler change = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AddressModel sheng = (AddressModel) msg.obj;
				ids[0] = sheng.getId() + "";
				names[0] = sheng.getName();
				if (getIntent().getIntExtra("leave", 0) == 1 || getIntent().getIntExtra("resultCode", 1) == 2) {
					back(ids[0], names[0]);
					break;
				}
				loadCityOrArea(1, sheng.getId());
				break;
			case 1:
				AddressModel shi = (AddressModel) msg.obj;
				ids[1] = shi.getId() + "";
				names[1] = shi.getName();
				loadCityOrArea(2, shi.getId());
				break;
			case 2:
				AddressModel qu = (AddressModel) msg.obj;
				ids[2] = qu.getId() + "";
				names[2] = qu.getName();
				String name = "";
				// When the city id equals the province id, the city is left out. For example, ids
				// "5","5","9" give "names[0] names[2]".
				if (ids[0].equals(ids[1])) {
					name = names[0] + " " + names[2];
				} else {
					name = names[0] + " " + names[1] + " " + names[2];
				}
				back(ids[2], name);
				break;
			}
		}
	};

	private void back(String id, String name) {
		Intent i = new Intent();
		i.putExtra("id", id);
		i.putExtra("name", name);
		i.putExtra("value", name);
		setResult(getIntent().getIntExtra("resultCode", 1), i);
		finish();
	}
}

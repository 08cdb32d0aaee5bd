/*
 * Binds account log rows of four texts. Unlike the other adapters here it keeps no ViewHolder, so
 * every bind looks the four views up again, and it inflates against the parent so the row gets its
 * layout params without being attached.
 */
package com.garlalor.ygrz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalor.ygrz.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of the account log (MyMoneyDetialActivity): what happened, when, the change and the
 * balance after it. The activity stores the description under "desc " (with the space).
 */
public class MyMoneyDetialAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map> list;

	public MyMoneyDetialAdapter(Context context, ArrayList<Map> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.my_money_detial_item, parent, false);
		}
		// Values are joined to strings, so a missing key shows the word null; the description key
		// keeps its trailing space to match the activity's map.
		Map map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_desc)).setText("" + map.get("desc "));
		((TextView) convertView.findViewById(R.id.tv_time)).setText("" + map.get("time"));
		((TextView) convertView.findViewById(R.id.tv_change)).setText("" + map.get("change"));
		((TextView) convertView.findViewById(R.id.tv_money)).setText("余额 " + map.get("money"));
		return convertView;
	}
}

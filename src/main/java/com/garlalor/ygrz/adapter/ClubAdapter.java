/*
 * Binds each map of the list to a three-text row, recycling rows through a ViewHolder stored in
 * the view tag. The list is held by reference, so changes to it show only after the caller
 * refreshes the adapter. Its static text helper is shared by other adapters in this package to
 * turn missing values into empty text.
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
 * 简单列表：活动、文章及分类里的项目和资金。行显示 "name"、"date"，活动另显示 "club_name"
 */
public class ClubAdapter extends BaseAdapter {
	Context context;
	ArrayList<Map> list;

	public ClubAdapter(Context context, ArrayList<Map> list) {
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
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.club_list_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_club_name = (TextView) convertView.findViewById(R.id.tv_club_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		// All three texts are set on every bind, so a recycled row keeps nothing from its earlier
		// item; a row without club_name shows empty text.
		holder.tv_name.setText(text(map.get("name")));
		holder.tv_club_name.setText(text(map.get("club_name")));
		holder.tv_date.setText(text(map.get("date")));
		return convertView;
	}

	/**
	 * Null becomes empty text rather than the word null that string concatenation would give.
	 */
	static String text(Object o) {
		return o == null ? "" : o.toString();
	}

	class ViewHolder {
		TextView tv_name, tv_club_name, tv_date;
	}
}

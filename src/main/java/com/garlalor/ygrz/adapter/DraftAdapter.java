/*
 * Binds draft rows of two texts, the name and the type shown as sent. Rows are recycled through a
 * ViewHolder stored in the view tag, and missing values become empty text through
 * ClubAdapter.text.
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
 * 草稿列表：标题 "name"、类别 "type"
 */
public class DraftAdapter extends BaseAdapter {
	Context context;
	ArrayList<Map> list;

	public DraftAdapter(Context context, ArrayList<Map> list) {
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
		// New rows inflate the layout once; reused rows take their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.draft_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		// Both texts are set on every bind, so a recycled row carries nothing over from its
		// earlier item.
		holder.tv_name.setText(ClubAdapter.text(map.get("name")));
		holder.tv_type.setText(ClubAdapter.text(map.get("type")));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_type;
	}
}

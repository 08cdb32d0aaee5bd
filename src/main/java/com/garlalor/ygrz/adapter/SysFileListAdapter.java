/*
 * Binds directory entries to rows of a kind label and a name, recycled through a ViewHolder stored
 * in the view tag.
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
 * Rows of SystemFileList: "type" is "0" for a folder and "1" for a file, "fileName" is shown.
 */
public class SysFileListAdapter extends BaseAdapter {
	Context context;
	ArrayList<Map> list;

	public SysFileListAdapter(Context context, ArrayList<Map> list) {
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.sys_file_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map map = list.get(position);
		// equals is called on the literal, so a missing type shows 文件; only the string "0" gives
		// 目录, not an integer 0.
		holder.tv_type.setText("0".equals(map.get("type")) ? "目录" : "文件");
		// A missing name shows the word null because it is joined to a string.
		holder.tv_name.setText(map.get("fileName") + "");
		return view;
	}

	class ViewHolder {
		TextView tv_type;
		TextView tv_name;
	}
}

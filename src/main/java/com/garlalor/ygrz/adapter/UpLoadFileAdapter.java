/*
 * Binds selectable file rows: the text shows the file name and the image a checked or empty box.
 * Selection lives only in the maps, and every bind redraws the box from check, so a row changes by
 * updating its map and refreshing the adapter.
 */
package com.garlalor.ygrz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlalor.ygrz.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of UpLoadFileActivity: "filename" is shown, "check" "1" shows the check mark.
 */
public class UpLoadFileAdapter extends BaseAdapter {
	Context context;
	ArrayList<Map> list;

	public UpLoadFileAdapter(Context context, ArrayList<Map> list) {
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
			// parent is null when the screen measures rows itself, so no layout params from it
			view = LayoutInflater.from(context).inflate(R.layout.upload_files_item, null, false);
			holder = new ViewHolder();
			holder.tv_filename = (TextView) view.findViewById(R.id.tv_filename);
			holder.img_check = (ImageView) view.findViewById(R.id.img_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map map = list.get(position);
		holder.tv_filename.setText(map.get("filename") + "");
		// Only the string "1" checks the box; null, "0" or an integer 1 show the empty border.
		holder.img_check.setImageResource("1".equals(map.get("check")) ? R.drawable.check : R.drawable.check_border);
		return view;
	}

	class ViewHolder {
		TextView tv_filename;
		ImageView img_check;
	}
}

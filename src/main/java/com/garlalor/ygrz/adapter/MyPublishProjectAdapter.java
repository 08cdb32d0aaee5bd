/*
 * Binds the user's published items: name, category word with date, and a status text that also
 * acts as a button. The row never changes status itself; a tap posts a message to the exec handler
 * owned by the screen, which decides and updates the list. Subclasses override only categoryName,
 * so the row layout and status handling are shared.
 */
package com.garlalor.ygrz.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalor.ygrz.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of MyProjectActivity (keys id, category, date, photo, name, audit_status, status). Tapping
 * the status control sends exec what=1000 with arg1 = the id and arg2 = the current status
 * (0 进行中, 1 已结束); the screen asks and toggles it.
 */
public class MyPublishProjectAdapter extends BaseAdapter {
	Context context;
	ArrayList<Map> list;
	/**
	 * Handler supplied by the screen; every status tap sends it what 1000.
	 */
	Handler exec;

	public MyPublishProjectAdapter(Context context, ArrayList<Map> list, Handler exec) {
		this.context = context;
		this.list = list;
		this.exec = exec;
	}

	/** 项目类别 */
	String categoryName(String category) {
		// Known codes map to names; any other value, including empty or the word null, falls to
		// the last name, so "4" gives 委托项目.
		if (category.equals("1")) {
			return "债权";
		} else if (category.equals("2")) {
			return "股权";
		} else if (category.equals("3")) {
			return "资产转让";
		}
		return "委托项目";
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
			view = LayoutInflater.from(context).inflate(R.layout.my_publish_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_info = (TextView) view.findViewById(R.id.tv_info);
			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map map = list.get(position);
		// Both are final so the click listener created below captures this row's values.
		final int id = toInt(map.get("id"));
		final int status = toInt(map.get("status"));
		holder.tv_name.setText(map.get("name") + "");
		// A missing category becomes the string null and so shows the default name.
		holder.tv_info.setText(categoryName(map.get("category") + "") + "  " + map.get("date"));
		holder.tv_status.setText(status == 1 ? "已结束" : "进行中");
		// Each bind replaces the listener, so a recycled row never reports the item it showed
		// before.
		holder.tv_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: id "42" with status "1" sends what 1000, arg1 42, arg2 1.
				exec.obtainMessage(1000, id, status).sendToTarget();
			}
		});
		return view;
	}

	/**
	 * Missing or non-numeric values become 0, so a missing status shows as 进行中 and a missing id is
	 * sent as 0.
	 */
	private static int toInt(Object o) {
		try {
			return Integer.parseInt(o + "");
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_info;
		TextView tv_status;
	}
}

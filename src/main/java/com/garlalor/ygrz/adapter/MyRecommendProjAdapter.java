/*
 * Binds rows of recommendations the user sent: the target title, date, content and a joined line
 * of attachment names. Rows are recycled through a ViewHolder in the view tag, and the attachment
 * line is hidden for items with no files. The files value is cast to a List of maps, so it has to
 * arrive in that shape.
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
import java.util.List;
import java.util.Map;

/**
 * 我自荐的项目列表：资金标题、日期、自荐内容、附件名
 */
public class MyRecommendProjAdapter extends BaseAdapter {
	Context context;
	ArrayList<Map> list;

	public MyRecommendProjAdapter(Context context, ArrayList<Map> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_recommend_proj_item, null);
			holder.tv_fund_title = (TextView) convertView.findViewById(R.id.tv_fund_title);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_files = (TextView) convertView.findViewById(R.id.tv_files);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		// Missing fields show the word null, since they are joined to strings.
		holder.tv_fund_title.setText("自荐给：" + map.get("fund_title"));
		holder.tv_date.setText(map.get("date") + "");
		holder.tv_content.setText(map.get("content") + "");
		// 附件名用逗号连接；没有附件时不显示
		String names = "";
		// An absent files key gives null and an empty list gives no names; either way the
		// attachment line is hidden.
		List<Map> files = (List<Map>) map.get("files");
		if (files != null) {
			for (Map f : files) {
				// Example: files named a.pdf and b.doc give a.pdf，b.doc, since the separator goes
				// before every name but the first.
				names += (names.equals("") ? "" : "，") + f.get("name");
			}
		}
		holder.tv_files.setText(names.equals("") ? "" : "附件：" + names);
		// Visibility is set both ways on each bind because a recycled row may have been hidden by
		// an item without files.
		holder.tv_files.setVisibility(names.equals("") ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView tv_fund_title;
		TextView tv_date;
		TextView tv_content;
		TextView tv_files;
	}
}

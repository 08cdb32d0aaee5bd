/*
 * Binds rows of an icon and two texts, loading icons asynchronously through one ImageLoaders owned
 * by the adapter. Each bind tags the ImageView with its icon URL and resets it to the default
 * picture; the loader callback applies a bitmap only when its URL still matches the tag. This
 * keeps a recycled row from showing a picture requested for the item it held before.
 */
package com.garlalor.ygrz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.util.ImageLoaders;

import java.util.ArrayList;
import java.util.Map;

/**
 * 俱乐部文章列表：图标 "icon"、标题 "title"、日期 "time"
 */
public class ClubArtMoreAdapter extends BaseAdapter {
	Context context;
	ArrayList<Map> list;
	/**
	 * One loader per adapter, created with the callback that applies finished bitmaps.
	 */
	private ImageLoaders imageLoaders;

	public ClubArtMoreAdapter(Context context, ArrayList<Map> list) {
		this.context = context;
		this.list = list;
		imageLoaders = new ImageLoaders(context, new ImageLoaders.ImageLoaderListener() {
			@Override
			public void onImageLoad(View v, Bitmap bmp, String url) {
				// Example: a row bound to URL a is rebound to URL b before a arrives; the tag is
				// now b, so the late bitmap for a is dropped.
				if (bmp != null && url.equals(v.getTag())) {
					((ImageView) v).setImageBitmap(bmp);
				}
			}
		});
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
					R.layout.club_art_more_item, null);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		holder.tv_title.setText(ClubAdapter.text(map.get("title")));
		holder.tv_time.setText(ClubAdapter.text(map.get("time")));
		// A missing icon gives empty text, which skips the load below.
		String icon = ClubAdapter.text(map.get("icon"));
		holder.img_icon.setTag(icon);
		// Reset before loading so a reused row shows neither the previous item's picture while
		// waiting nor when this item has no icon.
		holder.img_icon.setImageResource(R.drawable.default_pic);
		if (!icon.equals("")) {
			imageLoaders.loadImage(holder.img_icon, icon);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_icon;
		TextView tv_title, tv_time;
	}
}

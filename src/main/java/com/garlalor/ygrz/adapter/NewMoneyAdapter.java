/*
 * Binds rows of picture, name, category word and date, loading pictures through one ImageLoaders
 * owned by the adapter. Each bind tags the ImageView with its photo URL and shows the default
 * picture first; the loader callback sets a bitmap only while the tag still holds the same URL.
 * The category word comes from the categories array, which subclasses replace to reword the same
 * codes.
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
 * 资金（及项目）列表：图片 "photo"、名称 "name"、类别 "category"（"1".."4"）、日期 "date"。
 * Search and the my-lists show projects with it too, so the category words fit both.
 */
public class NewMoneyAdapter extends BaseAdapter {
	Context context;
	ArrayList<Map> list;
	/**
	 * Index is the code minus one; NewProjectAdapter swaps in its own array in its constructor.
	 */
	String[] categories = { "债权", "股权", "资产", "委托" };
	private ImageLoaders imageLoaders;

	public NewMoneyAdapter(Context context, ArrayList<Map> list) {
		this.context = context;
		this.list = list;
		imageLoaders = new ImageLoaders(context, new ImageLoaders.ImageLoaderListener() {
			@Override
			public void onImageLoad(View v, Bitmap bmp, String url) {
				// a reused row may show another item by now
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
					R.layout.new_list_item, null);
			holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_category = (TextView) convertView.findViewById(R.id.tv_category);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = list.get(position);
		holder.tv_name.setText(ClubAdapter.text(map.get("name")));
		// Example: category "2" shows the second word, while "7" or an empty value is shown
		// unchanged.
		holder.tv_category.setText(category(ClubAdapter.text(map.get("category"))));
		holder.tv_date.setText(ClubAdapter.text(map.get("date")));
		String photo = ClubAdapter.text(map.get("photo"));
		holder.img_photo.setTag(photo);
		// Default first, so a reused row or an item without a photo shows the placeholder.
		holder.img_photo.setImageResource(R.drawable.default_pic);
		if (!photo.equals("")) {
			imageLoaders.loadImage(holder.img_photo, photo);
		}
		return convertView;
	}

	/**
	 * "1".."4" give their word; anything else is shown as sent.
	 */
	String category(String c) {
		try {
			// A parse failure and an index out of range both land in the catch; "0" gives index -1
			// and is shown as "0".
			return categories[Integer.parseInt(c) - 1];
		} catch (Exception e) {
			return c;
		}
	}

	class ViewHolder {
		ImageView img_photo;
		TextView tv_name, tv_category, tv_date;
	}
}

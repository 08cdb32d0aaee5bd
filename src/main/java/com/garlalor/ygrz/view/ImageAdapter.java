package com.garlalor.ygrz.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garlalor.ygrz.act.WelcomePanel;
import com.garlalor.ygrz.model.Ad;
import com.garlalor.ygrz.util.ImageLoaders;

import java.util.List;

/**
 * The ads of the home gallery, repeated without end (WelcomePanel takes positions modulo the ad
 * count). Each image shows the panel's "background_non_load" picture until it is loaded; loaded
 * images are kept in the panel's imagesCache under their path.
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter
{
	List<Ad> ads;
	private WelcomePanel activity;
	private ImageLoaders imageLoaders;

	public ImageAdapter(List<Ad> ads, WelcomePanel activity)
	{
		this.ads = ads;
		this.activity = activity;
		imageLoaders = new ImageLoaders(activity, new ImageLoaders.ImageLoaderListener()
		{
			@Override
			public void onImageLoad(View v, Bitmap bmp, String url)
			{
				if (bmp == null)
				{
					return;
				}
				ImageAdapter.this.activity.imagesCache.put(url, bmp);
				// a recycled view may show another ad by now
				if (url.equals(v.getTag()))
				{
					((ImageView) v).setImageBitmap(bmp);
				}
			}
		});
	}

	@Override
	public int getCount()
	{
		return ads.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position)
	{
		return ads.get(position % ads.size());
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String path = ads.get(position % ads.size()).getPath();
		imageView.setTag(path);
		Bitmap bmp = activity.imagesCache.get(path);
		if (bmp != null)
		{
			imageView.setImageBitmap(bmp);
		}
		else
		{
			imageView.setImageBitmap(activity.imagesCache.get("background_non_load"));
			imageLoaders.loadImage(imageView, path);
		}
		return imageView;
	}
}

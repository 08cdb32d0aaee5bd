/*
 * Club detail screen. A request by club id fills the title, description and banner, plus two
 * non-scrolling lists of articles and activities. Each list is sized to its full content height.
 * The first request sends id as the empty string, and each detail reply replaces id with the
 * club's id. The header "more" link fetches a club list and shows it in a popup; picking a club
 * sets id and reloads the detail. The other links open the article list, activity list or
 * description screen for the current id.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.ClubAdapter;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.ImageLoaders;
import com.garlalor.ygrz.util.SysUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubPanelActivity extends BaseAction implements View.OnClickListener
{
	private ImageView img_top1;
	private TextView tv_title, tv_club_desc;
	private RelativeLayout rl_club_more;
	private TextView tv_title_more, tv_club_act_more, tv_about_art_more;
	private ClubAdapter actAdapter, artAdapter;
	private ListView lv_club_act, lv_about_art;
	ArrayList<Map> act_list = new ArrayList<Map>();
	ArrayList<Map> art_list = new ArrayList<Map>();
	/**
	 * Bitmaps that finish loading are handed to imageLoaderListener, which puts them on the target
	 * view.
	 */
	private ImageLoaders imageLoaders = new ImageLoaders(context,
			new imageLoaderListener());
	/**
	 * Club rows for the popup, filled by getClubList and read by MyAdapter.
	 */
	ArrayList<Map> list = new ArrayList<Map>();
	ListView lv_club_more;
	MyAdapter adapter;
	RelativeLayout rl_top;
	/**
	 * Current club id. It is empty until the first detail reply, then set by each reply and by a
	 * popup pick, and passed on to the "more" screens.
	 */
	String id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.club_panel);
		LoadView();
		LoadData();
	}

	private void LoadData()
	{
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id));
		NetFactory.instance().commonHttpCilent(detial, context,
				Config.URL_GET_CLUB_DETAIL, list);
	}

	Handler detial = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 0:
				// Both lists are cleared before parsing, so a failed parse leaves them empty; the
				// catch then redraws them.
				art_list.clear();
				act_list.clear();
				Map map = (Map) msg.obj;
				String str = "" + map.get("result");
				try
				{
					JSONObject jo = new JSONObject(str);
					// getString throws when a key is missing. That aborts the rest of the parse,
					// but fields set before the failing key keep their new values.
					tv_title.setText(jo.getString("club_name"));
					id = jo.getString("id");
					tv_club_desc.setText(jo.getString("club_desc"));
					String articles = jo.getString("articles");
					String club_banner = jo.getString("club_banner");
					imageLoaders.loadImage(img_top1, club_banner);
					JSONArray ja_art = new JSONArray(articles);
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (int i = 0; i < ja_art.length(); i++)
					{
						JSONObject jo1 = ja_art.getJSONObject(i);
						Map row = new HashMap();
						// Article id, title and url use getString, so one row missing any of them
						// aborts the whole parse; time uses optString and never throws.
						row.put("id", jo1.getString("id"));
						// Both lists store rows under the same id, name and date keys so one
						// ClubAdapter class can render either list.
						row.put("name", jo1.getString("title"));
						String date = jo1.optString("time");
						try
						{
							date = sdf.format(sdf1.parse(date));
						}
						catch (ParseException e)
						{
						}
						row.put("date", date);
						row.put("url", jo1.getString("url"));
						art_list.add(row);
					}
					String actives = jo.getString("actives");
					JSONArray ja_act = new JSONArray(actives);
					for (int i = 0; i < ja_act.length(); i++)
					{
						JSONObject jo1 = ja_act.getJSONObject(i);
						Map row = new HashMap();
						String status = jo1.optString("status");
						// get throws on a missing starttime, aborting the parse, even for rows
						// whose status never shows it.
						String starttime = "" + jo1.get("starttime");
						// Status "0" shows one fixed label, and "1" shows the start time followed
						// by a fixed suffix. Any other value, including a missing status, shows a
						// third fixed label.
						if (status.equals("0"))
						{
							status = "预报名中";
						}
						else if (status.equals("1"))
						{
							status = starttime + " 开始";
						}
						else
						{
							status = "已结束";
						}
						row.put("id", jo1.optString("id"));
						row.put("date", status);
						row.put("name", jo1.optString("title"));
						row.put("club_name", jo1.optString("club_name"));
						act_list.add(row);
					}
					// size both lists to their full content height
					int totalHeight = 0;
					if (true)
					{
						// Passing null as convertView inflates a fresh row, and measure(0, 0) uses
						// unspecified specs, so each row reports its natural height.
						for (int i = 0; i < actAdapter.getCount(); i++)
						{
							View v = actAdapter.getView(i, null, lv_club_act);
							v.measure(0, 0);
							totalHeight += v.getMeasuredHeight();
						}
						ViewGroup.LayoutParams param = lv_club_act.getLayoutParams();
						// Height is the sum of the rows plus one divider between each pair. For
						// example, 3 rows of 60px with 2px dividers give 180 + 2*2 = 184; no rows give 0.
						param.height = totalHeight+ (lv_club_act.getDividerHeight() * Math.max(0, actAdapter.getCount() - 1));
						((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
						// Fixes the list at its full content height with 10px margins on every
						// side, so all rows are shown without scrolling inside the list.
						lv_club_act.setLayoutParams(param);
						actAdapter.notifyDataSetChanged();
					}
					// Reset before repeating the same height calculation for the article list.
					totalHeight = 0;
					for (int i = 0; i < artAdapter.getCount(); i++)
					{
						View v = artAdapter.getView(i, null, lv_about_art);
						v.measure(0, 0);
						totalHeight += v.getMeasuredHeight();
					}
					ViewGroup.LayoutParams param = lv_about_art.getLayoutParams();
					param.height = totalHeight
							+ (lv_about_art.getDividerHeight() * Math.max(0, artAdapter
									.getCount() - 1));
					((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
					lv_about_art.setLayoutParams(param);
					artAdapter.notifyDataSetChanged();
				}
				catch (JSONException e)
				{
					// On a parse failure the lists redraw empty, but their heights are not
					// recomputed and keep the last sized value.
					actAdapter.notifyDataSetChanged();
					artAdapter.notifyDataSetChanged();
				}
				break;
			}
		}

	};

	private void LoadView()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
			}
		rl_club_more = (RelativeLayout) findViewById(R.id.rl_club_more);

		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_more = (TextView) findViewById(R.id.tv_title_more);
		img_top1 = (ImageView) findViewById(R.id.img_top1);
		tv_club_desc = (TextView) findViewById(R.id.tv_club_desc);
		tv_club_act_more = (TextView) findViewById(R.id.tv_club_act_more);
		lv_club_act = (ListView) findViewById(R.id.lv_club_act);
		tv_about_art_more = (TextView) findViewById(R.id.tv_about_art_more);
		lv_about_art = (ListView) findViewById(R.id.lv_about_art);

		actAdapter = new ClubAdapter(context, act_list);
		lv_club_act.setAdapter(actAdapter);

		lv_club_act.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The click position indexes act_list directly.
				Map map = act_list.get(position);
				Intent intent = new Intent(context, ActDetialActivity.class);
				intent.putExtra("id", "" + map.get("id"));
				startActivity(intent);
			}
		});
		artAdapter = new ClubAdapter(context, art_list);
		lv_about_art.setAdapter(artAdapter);
		lv_about_art.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Map map = art_list.get(position);
				Intent intent = new Intent(context, WebBrowserActivity.class);
				intent.putExtra("param_url", "" + map.get("url"));
				intent.putExtra("param_title", "" + map.get("name"));
				startActivity(intent);
			}
		});
		tv_club_act_more.setOnClickListener(this);
		tv_about_art_more.setOnClickListener(this);
		tv_title_more.setOnClickListener(this);
		rl_club_more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_title_more:
			// Only sends the request; the popup opens when getClubList handles the reply.
			getMoreClub();
			break;
		case R.id.rl_club_more:
			getClubDesc();
			break;
		case R.id.tv_club_act_more:
			// Passes the current id, which is still empty if no detail reply has arrived.
			Intent intent = new Intent(context, ClubActMore.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.tv_about_art_more:
			Intent intent1 = new Intent(context, ClubArtMore.class);
			intent1.putExtra("id", id);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * 圈子详细页的描述文字显示
	 */
	private void getClubDesc()
	{
		Intent intent = new Intent(context, ClubDescActivity.class);
		// Passes the description as currently shown, so it is empty before the first detail reply.
		intent.putExtra("desc", tv_club_desc.getText().toString());
		startActivity(intent);
	}

	/**
	 * 圈子列表
	 */
	private void getMoreClub()
	{
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id));
		NetFactory.instance().commonHttpCilent(getClubList, context,
				Config.URL_GET_CLUB_LIST, list);
	}

	@SuppressWarnings("deprecation")
	private void showPopupWindow(View view)
	{
		// Each call inflates a new popup with a fresh list view and adapter over the shared list
		// field.
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_window, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		lv_club_more = (ListView) contentView.findViewById(R.id.lv_club_more);
		adapter = new MyAdapter();

		lv_club_more.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lv_club_more.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long arg3)
			{
				// Picking a club switches id to that club, reloads the detail, then closes the
				// popup.
				Map map = list.get(position);
				id = "" + map.get("id");
				LoadData();
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.def));
		// The popup drops down below the view passed in; getClubList passes rl_top.
		popupWindow.showAsDropDown(view);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Popup adapter over the club list field, reusing row views through a view holder.
	 */
	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every item id is 0; the popup click handler uses position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Map map = list.get(position);
			HolderView holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null)
			{
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pop_window_item, null);
				holder.tv_club_name = (TextView) convertView
						.findViewById(R.id.tv_club_name);

				convertView.setTag(holder);
			}
			else
			{
				holder = (HolderView) convertView.getTag();
			}
			holder.tv_club_name.setText("" + map.get("name"));
			return convertView;
		}

		class HolderView
		{
			TextView tv_club_name;
		}

	}

	Handler getClubList = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				Map map = (Map) msg.obj;
				String jsonStr = "" + map.get("result");
				try
				{
					JSONObject jo = new JSONObject(jsonStr);
					int pageitem = jo.getInt("pageitem");
					// With pageitem 0 the previous club list is kept rather than cleared.
					if (pageitem > 0)
					{
						list.clear();
						String itemStr = jo.optString("item");
						JSONArray ja = new JSONArray(itemStr);
						for (int i = 0; i < ja.length(); i++)
						{
							JSONObject jo1 = ja.getJSONObject(i);
							Map row = new HashMap();
							row.put("id", jo1.optString("id"));
							row.put("name", jo1.optString("club_name"));
							list.add(row);
						}
					}
				}
				catch (JSONException e)
				{
				}
				// The popup opens after every what-0 reply, even when parsing failed, showing
				// whatever list holds.
				showPopupWindow(rl_top);
				break;
			}
		}

	};

	/**
	 * Casts the target to ImageView, so only image views may be passed to loadImage.
	 */
	public class imageLoaderListener implements ImageLoaders.ImageLoaderListener
	{
		@Override
		public void onImageLoad(View v, Bitmap bmp, String url)
		{
			ImageView iv = (ImageView) v;
			iv.setImageBitmap(bmp);
		}
	}

}

/*
 * Lets the user tick any number of industries from a fixed list and returns them as a
 * comma-separated string. Taps toggle names in `listRes`, and the adapter draws a check beside
 * every item found there. An optional "不限" entry, added when the "buxian" extra is positive, ticks
 * or clears every entry at once and is stripped from the front of the result. OK returns result
 * code 1 with the string in the "value" extra, and back returns RESULT_CANCELED. With type 1, the
 * first tap that leaves something ticked confirms at once through the handler.
 */
package com.garlalor.ygrz.act;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;

public class SelectIndustry extends BaseAction implements View.OnClickListener {
	Context context;
	ImageView img_back;
	ListView lv_select_industry;
	Button btn_ok;
	MyAdapter adapter;
	/**
	 * Entries shown, in display order: the optional "不限" first, then every name in hylb.
	 */
	ArrayList<String> listItem = new ArrayList<String>();
	/**
	 * Ticked names in the order they were ticked, except that ticking "不限" fills it with every
	 * entry in list order.
	 */
	ArrayList<String> listRes = new ArrayList<String>();
	static String[] hylb = {"市政公用","房地产","教育培训","石油燃气","煤炭业","化工化纤","化肥农药"," 建材",
			"有色金属","建筑工程","钢铁","造纸印刷","电气设备"," 机械设备","贸易服务","运输物流",
			"汽配"," 汽车"," 家电"," 日用品","纺织服装","旅游酒店","餐饮娱乐","文化传媒",
			"零售连锁","食品饮料","酿酒造酒","农业","医药生物","银行","信托","券商",
			"公募基金及子公司","保险","其他金融机构","IT互联网","通信","电子","综合类","国防军工",
			"航空航天","节能环保","新能源","新材料","其他"};
	/**
	 * Read from the intent's type extra, 0 if absent; value 1 turns on confirm-on-tap.
	 */
	int type=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_industry);
		initSystemBar(this);
		context = this;
		listRes.clear();
		type = getIntent().getIntExtra("type", 0);
		// LoadView must run first, because LoadData notifies the adapter that LoadView creates.
		LoadView();
		LoadData();
	}
	
	private void LoadData() {
		int buxian=getIntent().getIntExtra("buxian", 0);
		// Puts "不限" at index 0, so it becomes the first name in a select-all result.
		if(buxian>0)listItem.add("不限");
		for(int i=0;i<hylb.length;i++){
			listItem.add(hylb[i]);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			((LinearLayout) findViewById(R.id.ll)).setPadding(0,
					SysUtils.getStatusHeight(this), 0, 0);
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		adapter = new MyAdapter(context, listItem);
		lv_select_industry = (ListView)findViewById(R.id.lv_select_industry);
		lv_select_industry.setAdapter(adapter);
		lv_select_industry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				boolean flag = false;
				// An ordinary item toggles: it is removed if already ticked, otherwise appended.
				if(!listItem.get(arg2).equals("不限")){
					for(int i=0;i<listRes.size();i++){
						if(listRes.get(i).equals(listItem.get(arg2))){
							flag = true;
							listRes.remove(i);
							break;
						}
					}
					if(!flag)listRes.add(listItem.get(arg2));
				}else{
					// If "不限" is not ticked, ticking it fills listRes with every entry, itself
					// included; if it is ticked, every entry is cleared.
					if(!listRes.contains("不限")){
						listRes.clear();
						for(int i=0;i<listItem.size();i++){
							listRes.add(listItem.get(i));
						}
					}else{
						listRes.clear();
					}
				}
				adapter.notifyDataSetChanged();
				// In type 1, any non-empty selection confirms; posting the message defers the
				// confirm until this click handler has returned.
				if(type == 1 && listRes.size()>0)handler.sendEmptyMessage(1);
			}
		});
	}
	
	class MyAdapter extends BaseAdapter{
		Context context;
		ArrayList<String> list;
		
		public MyAdapter(Context context,ArrayList<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			String str = list.get(position);
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.select_industry_item, null, false);
				holder.tv_industry_name = (TextView) view.findViewById(R.id.tv_industry_name);
				holder.img_check = (ImageView) view.findViewById(R.id.img_check);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_industry_name.setText(str);
			// Resets the icon first, because a recycled view may still show a check from another
			// row.
			holder.img_check.setImageDrawable(getResources().getDrawable(R.drawable.check_border));
			for(int i=0;i<listRes.size();i++){
				if(listRes.get(i).equals(str)){
					holder.img_check.setImageDrawable(getResources().getDrawable(R.drawable.check));
					break;
				}
			}
			return view;
		}
		
	}
	
	class ViewHolder{
		TextView tv_industry_name;
		ImageView img_check;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.img_back){
			setResult(RESULT_CANCELED);
			finish();
		}
		if(v.getId() == R.id.btn_ok){
			Intent data = new Intent();
			String str="";
			// Joins in selection order, e.g. ["银行","保险"] gives "银行,保险"; an empty selection gives
			// "".
			for(int i=0;i<listRes.size();i++){
				if(i == 0){
					str = listRes.get(i);
				}else{
					str = str + ","+listRes.get(i);
				}
			}
			// Drops the leading "不限" and its comma (three characters), so a select-all result
			// lists only the real names.
			if(str.startsWith("不限,")){
				str = str.substring(3);
			}
			
			data.putExtra("value", str);
			setResult(1, data);
			finish();
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Reuses the OK path, so an automatic confirm returns exactly what tapping OK
				// would.
				onClick(btn_ok);
				break;
			}
		};
	};
}

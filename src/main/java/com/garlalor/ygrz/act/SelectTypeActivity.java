/*
 * Lets the user tick any number of project types and returns them as a comma-separated string. The
 * type extra picks the list: 1, 2 or 3 load lb_zq, lb_gq or lb_zc, and any other value loads none
 * of them, leaving at most the optional "不限" entry. Taps toggle names in listRes, and the adapter
 * checks every item found there. OK returns result code 1 with the joined string in "value", and
 * back returns RESULT_CANCELED.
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

public class SelectTypeActivity extends BaseAction implements View.OnClickListener {
	Context context;
	ImageView img_back;
	TextView tv_title;
	ListView lv_select_industry;
	Button btn_ok;
	MyAdapter adapter;
	ArrayList<String> listItem = new ArrayList<String>();
	/**
	 * Ticked names in the order they were tapped.
	 */
	ArrayList<String> listRes = new ArrayList<String>();
	
	String[] lb_zq = {"房地产抵押融资","金融股权质押融资","股票质押融资","应收款质押融资(保理)","政府平台融资(PPP)","融资租赁","短期过桥","其他"};
	String[] lb_gq = {"VC(初创期)","PE(成长期)","新三板","股票","转让控股权/并购","其他"};
	String[] lb_zc = {"房产物业","票据贴现","艺术品","其他"};
	/**
	 * Picks which array LoadData shows; read from the intent's type extra, 0 if absent.
	 */
	int type=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the industry picker's layout and item rows.
		setContentView(R.layout.select_industry);
		initSystemBar(this);
		context = this;
		listRes.clear();
		type = getIntent().getIntExtra("type", 0);
		// LoadView must come first, since LoadData notifies the adapter that LoadView creates.
		LoadView();
		LoadData();
	}
	
	private void LoadData() {
		int buxian=getIntent().getIntExtra("buxian", 0);
		// "不限" is listed first but toggles like any other entry here; it does not tick everything.
		if(buxian>0)listItem.add("不限");
		if(type == 1){
			for(int i=0;i<lb_zq.length;i++){
				listItem.add(lb_zq[i]);
			}
		}else if(type == 2){
			for(int i=0;i<lb_gq.length;i++){
				listItem.add(lb_gq[i]);
			}
		}else if(type == 3){
			for(int i=0;i<lb_zc.length;i++){
				listItem.add(lb_zc[i]);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			((LinearLayout) findViewById(R.id.ll)).setPadding(0,
					SysUtils.getStatusHeight(this), 0, 0);
		img_back = (ImageView)findViewById(R.id.img_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("选择类型");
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
				// Removes the tapped name if already ticked, otherwise appends it, so a second tap
				// unticks it.
				for(int i=0;i<listRes.size();i++){
					if(listRes.get(i).equals(listItem.get(arg2))){
						flag = true;
						listRes.remove(i);
						break;
					}
				}
				if(!flag)listRes.add(listItem.get(arg2));
				adapter.notifyDataSetChanged();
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
			// Resets the icon for recycled rows, since a reused view may show a check left from
			// another row.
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
			// Joins in tap order, e.g. ticking "股票" then "新三板" returns "股票,新三板"; nothing ticked
			// returns "", and a ticked "不限" is kept as an ordinary name.
			for(int i=0;i<listRes.size();i++){
				if(i == 0){
					str = listRes.get(i);
				}else{
					str = str + ","+listRes.get(i);
				}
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
				// Message 1 runs the same path as tapping OK.
				onClick(btn_ok);
				break;
			}
		};
	};
}

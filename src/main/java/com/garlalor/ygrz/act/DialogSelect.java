/*
 * Shows a pop-up list of fixed choices and returns the picked string to the caller. The intent's
 * "type" int chooses which array fills listItem and which title shows; "type_1" splits type 1, and
 * type 0 closes the screen. LoadView must run before LoadData, since LoadData fills the adapter's
 * list, sizes the ListView to fit every row and then redraws it. A tapped row ends the activity
 * with result code 1 and the text under "value". Cancel or an unhandled touch closes it without a
 * chosen value.
 */
package com.garlalor.ygrz.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalor.ygrz.R;

import java.util.ArrayList;

public class DialogSelect extends BaseAction implements View.OnClickListener {
	Button btn_cancel;
	TextView tv_sel_title;
	ListView lv_sel_item;
	/**
	 * Set to this in onCreate before LoadView, because MyAdapter inflates its rows with it.
	 */
	Context context;

	ArrayList<String> listItem = new ArrayList<String>();

	/**
	 * lb serves type 1 when type_1 is 1, lb2 serves every other type_1 value, and the two differ
	 * only in their last entry.
	 */
	String[] lb = new String[] { "债权", "股权", "资产收购" };
	String[] lb2 = new String[] { "债权", "股权", "资产转让" };

	String[] lb_zq = new String[] { "房地产抵押融资", "金融股权质押融资", "股票质押融资", "应收款质押融资(保理)", "政府平台融资(PPP)", "融资租赁", "短期过桥", "其他" };
	String[] lb_gq = new String[] { "VC(初创期)", "PE(成长期)", "新三板", "股票", "转让控股权/并购", "其他" };
	String[] lb_zc = new String[] { "房产物业", "票据贴现", "艺术品", "其他" };
	String[] tzqj = new String[] { "99万以下", "100万-499万", "500万-999万", "1000万-4999万", "5000万-9999万", "1亿-4.99亿",
			"5亿-9.99亿", "10亿以上" };
	String[] lx = new String[] { "银行", "信托", "券商", "基金子公司", "保险公司", "四大资产管理", "上市公司", "私募基金", "投资公司", "投资管理", "实体企业",
			"其他" };
	String[] gqxz = new String[] { "新股增发", "老股转让" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);
		context = this;
		LoadView();
		LoadData();

	}

	private void LoadData() {
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			finish();
		} else if (type == 1) {// 项目/资金类别
			int type_1 = getIntent().getIntExtra("type_1", 0);
			if (type_1 == 1) {// 资金类别
				tv_sel_title.setText("资金类别");
				for (int i = 0; i < lb.length; i++) {
					listItem.add(lb[i]);
				}
			} else {
				tv_sel_title.setText("项目类别");
				for (int i = 0; i < lb.length; i++) {
					listItem.add(lb2[i]);
				}
			}
		} else if (type == 2) {// 投资类型
			tv_sel_title.setText("投资类型");
			for (int i = 0; i < lb_zq.length; i++) {
				listItem.add(lb_zq[i]);
			}
		} else if (type == 3) {// 投资类型
			tv_sel_title.setText("投资类型");
			for (int i = 0; i < lb_gq.length; i++) {
				listItem.add(lb_gq[i]);
			}
		} else if (type == 4) {// 投资类型
			tv_sel_title.setText("投资类型");
			for (int i = 0; i < lb_zc.length; i++) {
				listItem.add(lb_zc[i]);
			}
		} else if (type == 5) {// 投资区间
			tv_sel_title.setText("投资区间");
			for (int i = 0; i < tzqj.length; i++) {
				listItem.add(tzqj[i]);
			}
		} else if (type == 6) {// 资金类型
			tv_sel_title.setText("资金类型");
			for (int i = 0; i < lx.length; i++) {
				listItem.add(lx[i]);
			}
		} else if (type == 7) {// 股权性质
			tv_sel_title.setText("股权性质");
			for (int i = 0; i < gqxz.length; i++) {
				listItem.add(gqxz[i]);
			}
		}

		// The list is sized to its content: each row is measured unconstrained, then the dividers
		// between rows and 30 px are added; e.g. three rows of 40 px with 1 px dividers give 120 +
		// 2 + 30 = 152 px.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, lv_sel_item);
			v.measure(0, 0);// 计算高度
			totalHeight += v.getMeasuredHeight();
		}
		ViewGroup.LayoutParams param = lv_sel_item.getLayoutParams();
		param.height = totalHeight + (lv_sel_item.getDividerHeight() * (adapter.getCount() - 1)) + 30;
		((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
		lv_sel_item.setLayoutParams(param);

		adapter.notifyDataSetChanged();
	}

	private void LoadView() {
		tv_sel_title = (TextView) findViewById(R.id.tv_sel_title);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		adapter = new MyAdapter(context, listItem);
		lv_sel_item = (ListView) findViewById(R.id.lv_sel_item);
		lv_sel_item.setAdapter(adapter);
		lv_sel_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("value", listItem.get(position));
				// The caller receives result code 1 with the chosen text under "value".
				setResult(1, data);
				finish();
			}
		});
	}

	MyAdapter adapter;

	class MyAdapter extends BaseAdapter {
		Context context;
		ArrayList<String> list;

		/**
		 * Keeps the list reference rather than a copy, so items later added to listItem appear
		 * after notifyDataSetChanged.
		 */
		public MyAdapter(Context context, ArrayList<String> list) {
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
			// Every row reports id 0; rows are identified only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String str = list.get(position);
			// A recycled row view reuses its stored ViewHolder, so the TextView lookup happens
			// once per inflated view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_select_item, parent, false);
				holder.item_value = (TextView) convertView.findViewById(R.id.item_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_value.setText(str);
			return convertView;
		}

	}

	class ViewHolder {
		TextView item_value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes, such as one outside the list, closes the dialog
		// without setting a result.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			// Cancel sets RESULT_CANCELED explicitly before closing, so the caller can tell it
			// apart from a pick with code 1.
			setResult(RESULT_CANCELED);
			finish();
		}

	}
}

/*
 * Lets the user tick entries from a server file list and returns the ticked ones to the caller.
 * LoadData requests the first page. The filelist handler then rebuilds list with every row
 * unticked and sizes the ListView to fit all rows. A row tap flips that row's check flag between
 * "0" and "1". The upload button packs the ticked rows into a JSON array in the values extra, sets
 * result code 1 and closes the screen.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.UpLoadFileAdapter;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多文件上传
 */
public class UpLoadFileActivity extends BaseAction implements View.OnClickListener{
	Button btn_upload;
	ImageView img_back;
	ListView lv_files;
	UpLoadFileAdapter fileAdapter;
	/**
	 * Rows are maps with id, filename and check, where check is "0" for unticked and "1" for
	 * ticked.
	 */
	ArrayList<Map> list=new ArrayList<Map>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.upload_files);
		LoadView();
		LoadData();
	}
	private void LoadData(){
		List<NameValuePair> nvp=new ArrayList<NameValuePair>();
		// Always asks for the first page, with item set to "0".
		nvp.add(new BasicNameValuePair("item", "0"));
		NetFactory.instance().commonHttpCilent(filelist, context, Config.URL_GET_UPLOADFILE_LIST, nvp);
	}
	Handler filelist=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				String result = map.get("result").toString();
				try {
					// The list is cleared before parsing, so each response replaces the rows. A
					// response that fails to parse leaves the list empty.
					list.clear();
					JSONObject jo = new JSONObject(result);
					int item = jo.optInt("pageitem");
					if (item > 0) {
						JSONArray ja = jo.optJSONArray("item");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							HashMap mp = new HashMap();
							mp.put("id", jo1.optString("id"));
							mp.put("filename", jo1.optString("filename"));
							mp.put("check", "0");
							list.add(mp);
						}
					}
					// 按条目实际高度撑开列表
					int totalHeight = 0;
					// Each row view from the adapter is measured without constraints and the
					// heights are summed. The list height is that sum, plus one divider between
					// each pair of rows, plus 30. For example, three 100 px rows with a 2 px
					// divider give 300 + 4 + 30 = 334.
					for (int i = 0; i < fileAdapter.getCount(); i++) {
						View listItem = fileAdapter.getView(i, null, lv_files);
						
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}
					// The params are cast to MarginLayoutParams to set the 10 px margins, so the
					// parent of lv_files must supply that type.
					android.view.ViewGroup.LayoutParams params = lv_files
							.getLayoutParams();
					params.height = totalHeight
							+ (lv_files.getDividerHeight() * (fileAdapter
									.getCount() - 1))+30;
					((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
					lv_files.setLayoutParams(params);
					fileAdapter.notifyDataSetChanged();
				} catch (JSONException e) {}
			default:
				break;
			}
		}
	};
	private void LoadView(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back=(ImageView)findViewById(R.id.img_back);
		btn_upload=(Button)findViewById(R.id.btn_upload);
		lv_files=(ListView)findViewById(R.id.lv_files);
		fileAdapter=new UpLoadFileAdapter(context, list);
		lv_files.setAdapter(fileAdapter);
		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) { 
				// The loop only locates index arg2 and flips that row's check value. Tapping the
				// same row twice returns it to "0".
				for(int i=0;i<list.size();i++){
					if(i==arg2){
						if(list.get(i).get("check").toString().equals("0")){
							list.get(i).remove("check");
							list.get(i).put("check", "1");
						}else{
							list.get(i).remove("check");
							list.get(i).put("check", "0");
						}
						break;
					}
				}
				fileAdapter.notifyDataSetChanged();
			}
		});
		
		img_back.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_upload:
			upLoadfile();
			break;
		}
	}
	/**
	 * Collects the ticked rows in list order as objects with id and filename. With nothing ticked,
	 * the caller still gets result code 1 with "[]".
	 */
	private void upLoadfile(){
		JSONArray ja= new JSONArray();
		for(int i=0;i<list.size();i++){
			Map map=list.get(i);
			if(map.get("check").toString().equals("1")){
				JSONObject jo=new JSONObject();
				try {
					jo.put("id", map.get("id").toString());
					jo.put("filename", map.get("filename").toString());
					ja.put(jo);
				} catch (JSONException e) {}
			}
		}
		String values=ja.toString();
		Intent intent = new Intent();
		intent.putExtra("values", values);
		setResult(1, intent);
		finish();
	}
	
}

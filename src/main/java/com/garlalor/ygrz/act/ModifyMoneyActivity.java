/*
 * Edits an existing fund listing. onCreate builds the form, and LoadData requests the listing
 * named by the "id" intent extra; the detial handler then fills the fields and the attachment list
 * from the JSON reply. Picker activities started with request codes 1–4, 6, 13 and 7 return their
 * values through onActivityResult into the form's views. listFile is the shared attachment list:
 * the adapter renders it, resetHeight resizes the ListView after each change, and ids tracks which
 * server attachments remain. submit validates the form and sends the fields plus any newly picked
 * local files through UploadUtil, whose callbacks relay the reply to handlerUpLoadPic.
 */
package com.garlalor.ygrz.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.JsonUtil;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMoneyActivity extends BaseAction implements
		View.OnClickListener, UploadUtil.OnUploadProcessListener {

	public static final int TO_SELECT_PHOTO = 3;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完毕
	/**
	 * UPLOAD_INIT_PROCESS and UPLOAD_IN_PROCESS are posted by the upload callbacks but match no
	 * case in handlerUpLoadPic.
	 */
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	
	private ImageView img_back;// 返回按钮
	private TextView tv_no;// 编号
	private TextView tv_save;// 保存按钮
	private EditText et_title; // 标题
	private TextView tv_lb; // 资金类别
	private TextView tv_lx; // 投资类型
	private TextView tv_hy; // 投资行业
	private TextView tv_dq; // 投资地区
	private EditText et_money1; // 单笔投资金额
	private EditText et_money2; // 单笔投资金额
	private EditText et_money3; // 总投资金额
	private TextView tv_wt; // 是否委托
	private EditText et_money_desc; // 投资描述
	private Button btn_submit; // 发布按钮
	private TextView tv_upload;
	private RelativeLayout rl_lb; // 资金类别的布局
	private RelativeLayout rl_lx; // 投资类型的布局
	private RelativeLayout rl_hy; // 所属行业的布局
	private RelativeLayout rl_dq; // 所属地区的布局
	private RelativeLayout rl_wt;// 是否委托的布局
	private String picPath = null;
	private ListView lv_file_list;
	private MyAdapter adapter;
	/**
	 * Each entry has the keys id, name and path. An empty id marks a file picked on this device
	 * and not yet uploaded, while server files keep the id from the detail reply.
	 */
	private ArrayList<Map> listFile = new ArrayList<Map>();
	private ProgressDialog progressDialog;
	/**
	 * Receives the detail reply: what 0 carries a Map whose "result" holds the listing JSON, and
	 * any other what closes the activity.
	 */
	Handler detial = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				String jsonStr = ""+map.get("result");
				JSONObject jo;
				try {
					jo = new JSONObject(jsonStr);
				
				int category = jo.getInt("category");
				// Category 1, 2 and 3 become the three labels that submit and click_lx compare
				// against, so the strings must match theirs exactly; any other number leaves tv_lb
				// unchanged.
				switch(category){
				case 1:
					tv_lb.setText("债权");
					break;
				case 2:
					tv_lb.setText("股权");
					break;
				case 3:
					tv_lb.setText("资产收购");
					break;
				}
				et_title.setText(jo.getString("title"));
				tv_lx.setText(jo.getString("type"));
				tv_dq.setText(jo.getString("area"));
				tv_hy.setText(jo.getString("industry"));
				String singlemoney = jo.getString("singlemoney");
				try{
					// indexOf > 0 needs a dash after the first character. So "100-500" puts 100 in
					// et_money1 and 500 in et_money2, while "300" or "-5" goes whole into both
					// boxes.
					if(singlemoney.indexOf("-")>0){
						String [] money = singlemoney.split("-");
						et_money1.setText(money[0]);
						et_money2.setText(money[1]);
					}else{
						et_money1.setText(singlemoney);
						et_money2.setText(singlemoney);
					}
				}catch(Exception ex){
					
				}
				et_money3.setText(jo.getString("totalmoney"));
				et_money_desc.setText(jo.getString("content"));
				// search_project "1" shows 否 and any other value shows 是; submit reverses this,
				// sending 0 for 是 and 1 otherwise.
				tv_wt.setText(jo.getString("search_project").equals("1") ? "否":"是");
				JSONArray	files = jo.getJSONArray("files");
				for(int i=0;i<files.length();i++){
					JSONObject jo1 = files.getJSONObject(i);
					Map tmp = new HashMap();
					// Each server file id is appended with a trailing comma, so ids 12 and 2 give
					// "12,2,", the form that userOperation's removal relies on.
					ids = ids + jo1.getString("id")+ ",";
					tmp.put("id", jo1.getString("id"));
					tmp.put("name", jo1.getString("name"));
					tmp.put("path",jo1.getString("path"));
					listFile.add(tmp);
				}
				// The loaded files appear only through this call, because resetHeight also calls
				// notifyDataSetChanged.
				resetHeight();
				} catch (JSONException e) {
				
				}
				
				
				break;
			default:
				finish();
				break;
			}
		}
	};
	Handler publish_fund = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlertMsgL("资金编辑完成");
				finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initSystemBar(this);
		setContentView(R.layout.publish_money);
		LoadView();
		LoadData();
	}

	/**
	 * Comma-terminated list of server attachment ids still kept. It starts empty, grows only in
	 * detial and shrinks only in userOperation.
	 */
	String ids = "";
	/**
	 * Sends the listing id from the intent, or 0 when the extra is missing, to the detail URL. The
	 * reply lands on detial, which writes to LoadView's views and adapter, so onCreate must call
	 * LoadView first.
	 */
	private void LoadData(){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		int id= getIntent().getIntExtra("id", 0);
		list.add(new BasicNameValuePair("id", id+""));
		NetFactory.instance().commonHttpCilent(detial, context,
				Config.URL_GET_FUND_DETAIL, list);
	}
	private void LoadView() {

		// From KitKat on, the root layout ll gets top padding equal to the status bar height
		// reported by SysUtils.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_title = (EditText) findViewById(R.id.et_title);
		tv_lb = (TextView) findViewById(R.id.tv_lb);
		tv_lx = (TextView) findViewById(R.id.tv_lx);
		tv_hy = (TextView) findViewById(R.id.tv_hy);
		tv_dq = (TextView) findViewById(R.id.tv_dq);
		et_money1 = (EditText) findViewById(R.id.et_money1);
		et_money2 = (EditText) findViewById(R.id.et_money2);
		et_money3 = (EditText) findViewById(R.id.et_money3);
		tv_wt = (TextView) findViewById(R.id.tv_wt);
		et_money_desc = (EditText) findViewById(R.id.et_money_desc);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_upload = (TextView) this.findViewById(R.id.tv_upload);
		rl_lb = (RelativeLayout) this.findViewById(R.id.rl_lb);
		rl_lx = (RelativeLayout) this.findViewById(R.id.rl_lx);
		rl_hy = (RelativeLayout) this.findViewById(R.id.rl_hy);
		rl_dq = (RelativeLayout) this.findViewById(R.id.rl_dq);
		rl_wt = (RelativeLayout) this.findViewById(R.id.rl_wt);

		tv_save.setOnClickListener(this);
		rl_lb.setOnClickListener(this);
		rl_lx.setOnClickListener(this);
		rl_hy.setOnClickListener(this);
		rl_dq.setOnClickListener(this);
		rl_wt.setOnClickListener(this);
		tv_upload.setOnClickListener(this);
		img_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		lv_file_list = (ListView) findViewById(R.id.lv_file_list);
		// The adapter holds listFile itself, not a copy, so adds and removals show up after
		// notifyDataSetChanged.
		adapter = new MyAdapter(context, listFile);
		lv_file_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Request codes set here are matched in onActivityResult: 6 fills tv_hy from
		// SelectIndustry, 13 fills tv_dq from ChoiceAreaActivity, and 7 adds a file from
		// SystemFileList.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		case R.id.rl_wt:
			chooseWt();
			break;
		case R.id.tv_save:
			savePoint();
			break;
		case R.id.rl_lb:
			click_lb();
			break;
		case R.id.rl_lx:
			click_lx();
			break;
		case R.id.rl_hy:
			Intent intent_hy = new Intent(context, SelectIndustry.class);
			intent_hy.putExtra("buxian", 1);
			startActivityForResult(intent_hy, 6);
			break;
		case R.id.rl_dq:
			Intent intent_dq = new Intent(context, ChoiceAreaActivity.class);
			intent_dq.putExtra("resultCode", 1);
			intent_dq.putExtra("leave", 1);
			startActivityForResult(intent_dq, 13);
			break;
		case R.id.tv_upload:
			Intent intent = new Intent(context, SystemFileList.class);
			startActivityForResult(intent, 7);
			break;
		}
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through 是 or 否, and each button writes its
	 * own text into tv_wt.
	 */
	public void chooseWt() {
		WtDialogClickListener listener = new WtDialogClickListener();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否委托本站找项目").setTitle("提示");
		builder.setPositiveButton("是", listener);
		builder.setNegativeButton("否", listener);
		builder.setCancelable(false);
		builder.show();
	}

	class WtDialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
				tv_wt.setText("是");
			} else if (which == android.content.DialogInterface.BUTTON_NEGATIVE) {
				tv_wt.setText("否");
			}
		}
	};

	/**
	 * Any category text other than the first two labels becomes 3, including the placeholder.
	 */
	private void submit() {
		String no = tv_no.getText().toString();
		String title = et_title.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			lb = "1";
		} else if(lb.equals("股权")){
			lb = "2";
		}else{
			lb = "3";
		}
		String lx = tv_lx.getText().toString();
		String hy = tv_hy.getText().toString();
		String dq = tv_dq.getText().toString();
		String money1 = et_money1.getText().toString();
		String money2 = et_money2.getText().toString();
		String money3 = et_money3.getText().toString();
		String wt = tv_wt.getText().toString();
		String desc = et_money_desc.getText().toString();
		if (wt.equals("是")) {
			wt = "0";
		} else {
			wt = "1";
		}
		// The checks run in this order and only the first failure is shown. tv_hy and the
		// description are not checked, and tv_dq is rejected only while it shows the placeholder.
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx.equals("") || lx.equals("请选择")) {
			AlertMsgL("请选择投资类型");
		} else if (dq.equals("请选择")) {
			AlertMsgL("请选择投资地区");
		} else if (money1.equals("") || money2.equals("")) {
			AlertMsgL("请输入投资区间");
		} else if (money3.equals("")) {
			AlertMsgL("请输入投资总额");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", getIntent().getIntExtra("id", 0)+"");
			map.put("category", lb);
			map.put("type", lx);
			map.put("area", dq);
			map.put("industry", hy);
			// The two bounds are rejoined with a dash, the form detial splits, so 100 and 500 are
			// sent as "100-500".
			map.put("singlemoney", money1 + "-" + money2);
			map.put("totalmoney", money3);
			map.put("content", desc);
			map.put("search_project", wt);
			map.put("title", title);
			
			// ids keeps its trailing comma so a later submit or removal still works
			String fileIds = ids;
			if(fileIds.length()>0){
				// Drops the single trailing comma, so "12,2," is sent as "12,2" and an empty ids
				// sends an empty fileid.
				fileIds = fileIds.substring(0, fileIds.length()-1);
			}
			map.put("fileid",fileIds);
			
			// Only entries without a server id are uploaded, keyed by list position plus one. With
			// one server file first and two new files the keys are file2 and file3, and TreeMap
			// orders keys as strings, so file10 sorts before file2.
			Map files = new TreeMap();//上传文件
			for(int i=0;i<listFile.size();i++){
				String id = listFile.get(i).get("id")+"";
				if(id.equals("") || id.equals("null")){
					File file = new File(listFile.get(i).get("path")+"");
					files.put("file"+(i+1),file);
				}
			}
			
			UploadUtil uploadUtil = UploadUtil.getInstance();
			// The listener is registered before uploadFiles so that onUploadDone reaches this
			// activity and dismisses the dialog shown next.
			uploadUtil.setOnUploadProcessListener(this); 
			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();
			UploadUtil.getInstance().uploadFiles(files, Config.URL_UPDATE_FUND, map);
			
		}
	}

	/**
	 * The draft stores only the text fields, under key1–key10 of one more "publishMoney" draft,
	 * as PublishMoney saves its own. The file list and ids are not saved. commit writes
	 * synchronously.
	 */
	private void savePoint() {
		SharedPreferences preference = context.getSharedPreferences(
				"publishMoney", Context.MODE_PRIVATE);
		DraftActMore.DraftEditor editor = new DraftActMore.DraftEditor(preference);
		editor.putString("key1", et_title.getText().toString());
		// key2 stores the category label text, not the 1–3 code that submit sends.
		editor.putString("key2", tv_lb.getText().toString());
		editor.putString("key3", tv_lx.getText().toString());
		editor.putString("key4", tv_hy.getText().toString());
		editor.putString("key5", tv_dq.getText().toString());
		editor.putString("key6", et_money1.getText().toString());
		editor.putString("key7", et_money2.getText().toString());
		editor.putString("key8", et_money3.getText().toString());
		editor.putString("key9", tv_wt.getText().toString());
		editor.putString("key10", et_money_desc.getText().toString());
		editor.commit();
		AlertMsgL("保存草稿完成");
	}

	/**
	 * A category must be chosen first, and its label picks DialogSelect type 2, 3 or 4. The same
	 * number serves as the request code that onActivityResult accepts for tv_lx; an unknown label
	 * keeps the default 2.
	 */
	private void click_lx() {
		String lb = tv_lb.getText().toString();
		if (lb.equals("") || lb.equals("请选择")) {
			AlertMsgS("请先选择资金类别");
		} else {
			int type = 2;
			if (lb.equals("债权")) {
				type = 2;
			} else if (lb.equals("股权")) {
				type = 3;
			} else if (lb.equals("资产收购")) {
				type = 4;
			}
			Intent intent = new Intent(context, DialogSelect.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
		}
	}

	/**
	 * Request 1 returns the chosen category label to tv_lb through onActivityResult.
	 */
	private void click_lb() {
		Intent intent = new Intent(context, DialogSelect.class);
		intent.putExtra("type", 1);
		intent.putExtra("type_1", 1);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Only resultCode 1 is handled, so a cancelled picker leaves the form unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_lb.setText(val);
			// A new category clears the type back to the placeholder, because the type lists
			// differ by category and submit rejects the placeholder.
			tv_lx.setText("请选择");
		} else if ((requestCode == 2 || requestCode == 3 || requestCode == 4)
				&& resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_lx.setText(val);
		} else if (requestCode == 6 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_hy.setText(val);
		} else if (requestCode == 13 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_dq.setText(val);
		} else if (requestCode == 5 && resultCode == 1) {
		} else if (requestCode == 7 && resultCode == 1) {
			String filePath = data.getStringExtra("filePath");//选择了一个文件
			// The display name is the text after the last slash, so "/sdcard/a/b.pdf" gives
			// "b.pdf"; with no slash, lastIndexOf gives -1 and the whole path is used.
			String name = filePath.substring(filePath.lastIndexOf("/") + 1);
			Map map = new HashMap();
			// The empty id makes submit upload this file and keeps userOperation from touching
			// ids.
			map.put("id", "");
			map.put("name", name);
			map.put("path", filePath);
			listFile.add(map);
			resetHeight();
		}
	}

	/**
	 * 强制设置listview高度
	 */
	private void resetHeight() {
		// Measures every row through the adapter with an unspecified size and sizes the ListView
		// to show all rows at once. For example, three 60 px rows with a 2 px divider give 180 + 4
		// + 30 = 214.
		int totalHeight=0;
		for (int i = 0; i < adapter.getCount(); i++) {  
	         View listItem = adapter.getView(i, null, lv_file_list);  
	         listItem.measure(0, 0);  
	         totalHeight += listItem.getMeasuredHeight();  
	     }  
		ViewGroup.LayoutParams param = lv_file_list.getLayoutParams();
		param.height = totalHeight + (lv_file_list.getDividerHeight()*(adapter.getCount() -1))+30;
		((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
		lv_file_list.setLayoutParams(param);
		// Every add or remove of listFile goes through here, so this call is what makes the list
		// redraw.
		adapter.notifyDataSetChanged();
	}
	/*
	 * 上传文件返回
	 */
	Handler handlerUpLoadPic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler. Status "100" ends the activity, any
			// other status keeps the form open for another submit, and a null map shows nothing.
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				System.out.println("到这里了,图片选取完毕开始上传");
				break;
			case UPLOAD_FILE_DONE:
				String reply = (String) (msg.obj);
				Map<?, ?> map = JsonUtil.getMapByJsonStr(reply);
				if (map != null) {
					if (map.get("status").toString().equals("100")) {
						AlertMsgL("资金发布成功");
						finish();
					} else {
						AlertMsgL("资金发布失败");
					}
				}
				break;
			}
		}
	};

	/**
	 * Dismisses the progress dialog shown by submit and forwards the reply text as
	 * UPLOAD_FILE_DONE, so parsing and finishing happen in handlerUpLoadPic.
	 */
	@Override
	public void onUploadDone(final int responseCode, final String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handlerUpLoadPic.sendMessage(msg);
	}

	/**
	 * The uploaded size is posted, but no handler case reads it, so the screen does not change.
	 */
	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handlerUpLoadPic.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handlerUpLoadPic.sendMessage(msg);
	}

	/**
	 * Renders one row per listFile entry, showing its name and a minus icon that calls
	 * userOperation. Rows are reused through ViewHolder tags, and the click listener is set again
	 * on every getView, so a reused row acts on its current index.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		ArrayList<Map> list;
		
		public MyAdapter(Context context, ArrayList<Map> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int index, View view, ViewGroup parent) {
			final Map map = this.list.get(index);
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(this.context).inflate(
						R.layout.file_list_item, null, false);
				holder.tv_xmfj = (TextView) view.findViewById(R.id.tv_xmfj);
				holder.img_cz = (ImageView) view.findViewById(R.id.img_cz);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_xmfj.setText(map.get("name")+"");
			holder.img_cz.setImageDrawable(getResources().getDrawable(R.drawable.minus));
			holder.img_cz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userOperation(index);
				}
			});
			return view;
		}
	}

	class ViewHolder {
		TextView tv_xmfj;
		ImageView img_cz;
	}
	/**
	 * An entry with an empty path opens the file picker instead of deleting; otherwise the entry
	 * is removed, and for server files its id leaves ids so the next submit no longer lists it.
	 */
	protected void userOperation(final int index) {
		String path = ""+listFile.get(index).get("path");
		if(path.equals("")){//文件还没选取,进入文件选择窗口
			Intent intent = new Intent(context, SystemFileList.class);
			startActivityForResult(intent, 7);
		}else{//删除文件
			String id = ""+listFile.get(index).get("id");
			if(!id.equals("") && !id.equals("null")){
				// Only server files change ids. The whole entry "id," is removed, so removing 2
				// from "12,2," leaves "12,".
				ids = ("," + ids).replace("," + id + ",", ",").substring(1);
			}
			// Removal shifts later entries down one place, and resetHeight's notifyDataSetChanged
			// rebinds each row's listener to its new index.
			listFile.remove(index);
			resetHeight();
		}
	}
}

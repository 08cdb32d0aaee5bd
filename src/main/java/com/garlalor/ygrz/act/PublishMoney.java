/*
 * Collects a funding offer (title, category, type, industry, area, amount range, total, entrust
 * choice, description and attached files) and posts it as one multipart upload. Each selection row
 * opens a picker activity with its own request code, and onActivityResult copies the returned
 * "value" into the matching text view. Drafts are appended as JSON objects to a JSON array string
 * stored under "obj" in the "publishMoney" preferences, and are reloaded when the screen is
 * started with type 1 and an id. Attachments live in listFile, which the adapter, submit and
 * resetHeight all share. Upload callbacks are turned into Messages for handlerUpLoadPic, which
 * reads the server's status.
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
import com.garlalor.ygrz.util.JsonUtil;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishMoney extends BaseAction implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

	private TextView tv_no;// 任务编号
	private TextView tv_save;// 保存草稿
	private EditText et_title;// 标题
	private TextView tv_lb;// 资金类别
	private TextView tv_lx;// 资金类型
	private TextView tv_hy;// 投资行业
	private TextView tv_dq;// 投资地区

	private TextView tv_upload;// 上传项目附件
	private EditText et_money1;// 投资区间A
	private EditText et_money2;// 投资区间B
	private EditText et_money3;// 投资总额
	private TextView tv_wt;// 委托招项目
	private EditText et_money_desc;// 项目描述
	private Button btn_submit;// 提交
	private ImageView img_back;
	private ListView lv_file_list;
	private MyAdapter adapter;
	/**
	 * Clickable rows for category, type, industry, area and entrust choice; each opens a picker or
	 * dialog from onClick.
	 */
	private RelativeLayout rl_lb, rl_lx, rl_hy, rl_dq, rl_wt;

	/**
	 * Shown when submit starts the upload and dismissed in onUploadDone.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.publish_money);
		// LoadView must run first, because LoadData writes draft values into the views that
		// LoadView looks up.
		LoadView();
		LoadData();
	}

	/**
	 * Only acts when the intent carries type 1; it then fills the form from the saved draft whose
	 * key0 equals the "id" extra. With no stored drafts the array is empty and nothing changes,
	 * and if several drafts share the id, the last one in the array wins.
	 */
	private void LoadData() {
		if (getIntent().getIntExtra("type", 0) == 1) {// 保存草稿
			SharedPreferences preference = context.getSharedPreferences("publishMoney", Context.MODE_PRIVATE);
			String objStr = preference.getString("obj", "");
			JSONArray ja = null;
			try {
				if (objStr.equals("")) {
					ja = new JSONArray();
				} else {
					ja = new JSONArray(objStr);
				}
			} catch (JSONException e) {
			}
			try {
				if (ja != null && ja.length() > 0) {
					String id = getIntent().getStringExtra("id");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// key0 goes through toString, so a number or a string stored there is
						// compared the same way against the id extra.
						if (jo.get("key0").toString().equals(id)) {
							et_title.setText(jo.getString("key1"));
							tv_lb.setText(jo.getString("key2"));
							tv_lx.setText(jo.getString("key3"));
							tv_hy.setText(jo.getString("key4"));
							tv_dq.setText(jo.getString("key5"));
							et_money1.setText(jo.getString("key6"));
							et_money2.setText(jo.getString("key7"));
							et_money3.setText(jo.getString("key8"));
							tv_wt.setText(jo.getString("key9"));
							et_money_desc.setText(jo.getString("key10"));
						}
					}
				}
			} catch (JSONException e) {
			}

		}
	}

	private void LoadView() {
		// On KitKat and later the root layout is padded at the top by the status-bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_title = (EditText) findViewById(R.id.et_title);
		tv_lb = (TextView) findViewById(R.id.tv_lb);
		tv_lx = (TextView) findViewById(R.id.tv_lx);
		tv_hy = (TextView) findViewById(R.id.tv_hy);
		tv_dq = (TextView) findViewById(R.id.tv_dq);

		tv_upload = (TextView) findViewById(R.id.tv_upload);
		et_money1 = (EditText) findViewById(R.id.et_money1);
		et_money2 = (EditText) findViewById(R.id.et_money2);
		et_money3 = (EditText) findViewById(R.id.et_money3);
		tv_wt = (TextView) findViewById(R.id.tv_wt);
		et_money_desc = (EditText) findViewById(R.id.et_money_desc);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		img_back = (ImageView) findViewById(R.id.img_back);
		rl_lb = (RelativeLayout) findViewById(R.id.rl_lb);
		rl_lx = (RelativeLayout) findViewById(R.id.rl_lx);
		rl_hy = (RelativeLayout) findViewById(R.id.rl_hy);
		rl_dq = (RelativeLayout) findViewById(R.id.rl_dq);
		rl_wt = (RelativeLayout) findViewById(R.id.rl_wt);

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
		// The adapter holds the same list object as listFile, so adding or removing attachments
		// and then calling resetHeight is enough to redraw the rows.
		adapter = new MyAdapter(context, listFile);
		lv_file_list.setAdapter(adapter);
		resetHeight();
	}

	@Override
	public void onClick(View v) {
		// Request codes used here and in click_lb/click_lx: 1 category, 2 to 4 type, 6 industry,
		// 13 area, 7 attachment; onActivityResult tells them apart by these codes.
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
			Intent intent = new Intent(context, ChoiceAreaActivity.class);
			intent.putExtra("resultCode", 1);
			intent.putExtra("leave", 1);
			startActivityForResult(intent, 13);
			break;
		case R.id.tv_upload:
			Intent intent1 = new Intent(context, SystemFileList.class);
			startActivityForResult(intent1, 7);
			break;

		default:
			break;
		}
	}

	/**
	 * 委托找项目选择
	 */
	public void chooseWt() {
		// One listener serves both buttons and tells them apart by the button constant it
		// receives.
		EntrustChoiceListener listener = new EntrustChoiceListener();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否委托本站找项目").setTitle("提示");

		builder.setPositiveButton("是", listener);
		builder.setNegativeButton("否", listener);
		// The dialog cannot be dismissed by back or an outside tap, so the user must answer yes or
		// no.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 提交
	 */
	private void submit() {
		tv_no.getText().toString();
		String title = et_title.getText().toString();// 标题
		String lb = tv_lb.getText().toString();// 资金类别
		// The shown category text becomes the server code: 债权 gives "1", 股权 gives "2", and any
		// other text, including an unselected 请选择, gives "3".
		if (lb.equals("债权")) {
			lb = "1";
		} else if (lb.equals("股权")) {
			lb = "2";
		} else {
			lb = "3";
		}
		String lx = tv_lx.getText().toString();// 资金类型
		String hy = tv_hy.getText().toString();// 投资行业
		String dq = tv_dq.getText().toString();// 投资地区
		String money1 = et_money1.getText().toString();// 投资区间A
		String money2 = et_money2.getText().toString();// 投资区间B
		String money3 = et_money3.getText().toString();// 投资总额
		String wt = tv_wt.getText().toString();// 是否委托找项目
		String desc = et_money_desc.getText().toString();// 项目描述
		// Only the text 是 sends "0"; anything else, including an unset row, sends "1".
		if (wt.equals("是")) {
			wt = "0";
		} else {
			wt = "1";
		}
		// The checks run in order and only the first failing one is shown; the industry check is
		// skipped for category "3", whose industry row is hidden.
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx.equals("") || lx.equals("请选择")) {// 投资类型
			AlertMsgL("请选择投资类型");
		} else if (hy.equals("请选择") && !lb.equals("3")) {
			AlertMsgL("请选择投资行业");
		} else if (dq.equals("请选择")) {
			AlertMsgL("请选择投资地区");
		} else if (money1.equals("") || money2.equals("")) {
			AlertMsgL("请输入投资区间");
		} else if (money3.equals("")) {
			AlertMsgL("请输入投资总额");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("category", lb);
			map.put("type", lx);
			map.put("area", dq);
			// The industry row is hidden for 资产收购 (category "3"), so no industry is sent for it.
			map.put("industry", lb.equals("3") ? "" : hy);
			// The range is joined with a hyphen, so money1 "100" and money2 "500" are sent as
			// "100-500".
			map.put("singlemoney", money1 + "-" + money2);
			map.put("totalmoney", money3);
			map.put("content", desc);
			map.put("search_project", wt);
			map.put("title", title);
			map.put("fileid", ids);
			Map<String, File> files = new HashMap<String, File>();
			// Files are keyed file1, file2 and so on in list order, so two attachments are sent as
			// file1 and file2.
			for (int i = 0; i < listFile.size(); i++) {
				File file = new File(listFile.get(i).get("path") + "");
				files.put("file" + (i + 1), file);
			}
			UploadUtil upUtil = UploadUtil.getInstance();
			// The listener is set before the upload starts so that progress and completion
			// callbacks reach this activity.
			upUtil.setOnUploadProcessListener(this);
			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();
			UploadUtil.getInstance().uploadFiles(files, Config.URL_SEND_FUND, map);
		}
	}

	/**
	 * 保存草稿
	 */
	private void savePoint() {
		// Each save appends a new draft and never replaces an older one, so saving the same form
		// twice leaves two entries.
		SharedPreferences preference = context.getSharedPreferences("publishMoney", Context.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		// The draft id is a random number from 0 to 10239, so two drafts can end up with the same
		// id.
		map.put("key0", new Random().nextInt(10240) + "");
		map.put("key1", et_title.getText().toString());
		// Drafts keep the displayed texts (for example 债权, not "1"), which LoadData writes
		// straight back into the views.
		map.put("key2", tv_lb.getText().toString());
		map.put("key3", tv_lx.getText().toString());
		map.put("key4", tv_hy.getText().toString());
		map.put("key5", tv_dq.getText().toString());
		map.put("key6", et_money1.getText().toString());
		map.put("key7", et_money2.getText().toString());
		map.put("key8", et_money3.getText().toString());
		map.put("key9", tv_wt.getText().toString());
		map.put("key10", et_money_desc.getText().toString());
		String str = JsonUtil.returnJsonForMap_zh(map);
		String objStr = preference.getString("obj", "");
		JSONArray ja = null;
		try {
			if (objStr.equals("")) {
				ja = new JSONArray();
			} else {
				ja = new JSONArray(objStr);
			}
			JSONObject jo = new JSONObject(str);
			ja.put(jo);
		} catch (JSONException e) {
		}
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("obj", ja.toString());
		editor.commit();
		AlertMsgL("已保存草稿");
	}

	// 资金类型选择，请求码取决于资金类别
	private void click_lx() {
		String lb = tv_lb.getText().toString();
		if (lb.equals("") || lb.equals("请选择")) {
			AlertMsgS("请先选择资金类别");
		} else {
			// The category picks both the request code and the extra: 债权 gives code 2 and extra 1,
			// 股权 code 3 and extra 2, 资产收购 code 4 and extra 3; any other text keeps code 2.
			int type = 2;// 融资类型
			if (lb.equals("债权")) {
				type = 2;
			} else if (lb.equals("股权")) {
				type = 3;
			} else if (lb.equals("资产收购")) {
				type = 4;
			}
			Intent intent = new Intent(context, SelectTypeActivity.class);
			intent.putExtra("type", type - 1);
			startActivityForResult(intent, type);
		}
	}

	// 资金类别选择
	private void click_lb() {
		Intent intent = new Intent(context, DialogSelect.class);
		intent.putExtra("type", 1);
		intent.putExtra("type_1", 1);
		startActivityForResult(intent, 1);
	}

	/**
	 * Only results with resultCode 1 are used; any other result leaves the form unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {// 投资类别
			String val = data.getStringExtra("value");
			// A category containing 资产 hides the industry row, and the type is reset to 请选择
			// because the list of types depends on the category.
			if (val.contains("资产")) {
				rl_hy.setVisibility(View.GONE);
			} else {
				rl_hy.setVisibility(View.VISIBLE);
			}
			tv_lb.setText(val);
			tv_lx.setText("请选择");
		} else if ((requestCode == 2 || requestCode == 3 || requestCode == 4) && resultCode == 1) {// 投资类型
			String val = data.getStringExtra("value");
			tv_lx.setText(val);

		} else if (requestCode == 6 && resultCode == 1) {// 投资行业
			String val = data.getStringExtra("value");
			tv_hy.setText(val);
		} else if (requestCode == 13 && resultCode == 1) {// 投资地区
			String val = data.getStringExtra("value");
			tv_dq.setText(val);
		} else if (requestCode == 5 && resultCode == 1) {
		} else if (requestCode == 7 && resultCode == 1) {// 选取附件
			String filePath = data.getStringExtra("filePath");
			// The display name is the text after the last slash, so "/sdcard/docs/plan.pdf" shows
			// as "plan.pdf" while the full path is kept for submit.
			String name = filePath.substring(filePath.lastIndexOf("/") + 1);
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			map.put("path", filePath);
			listFile.add(map);
			resetHeight();
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is closed and the reply is passed as msg.obj to handlerUpLoadPic, whose
		// handleMessage does the parsing and the alerts.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handlerUpLoadPic.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// Progress and initial size travel in arg1 of a message to handlerUpLoadPic.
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

	Handler publish_fund = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlertMsgL("资金发布成功");
				finish();
				break;
			default:
				break;
			}
		}
	};

	// 删除资金文件记录
	protected void userOperation(int index) {
		// An entry whose path is empty opens the file picker again; any other entry is removed and
		// the list height is recalculated.
		if (("" + listFile.get(index).get("path")).equals("")) {
			Intent intent1 = new Intent(context, SystemFileList.class);
			startActivityForResult(intent1, 7);
		} else {
			listFile.remove(index);
			resetHeight();
		}
	}

	/**
	 * Shows each attachment's name with a minus icon; tapping the icon passes that row's position
	 * to userOperation.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		ArrayList<Map> list;

		public MyAdapter(Context context, ArrayList<Map> list) {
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

		/**
		 * A recycled row view reuses its ViewHolder, and the position is captured in a final local
		 * so each click listener refers to its own row.
		 */
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			final int index = position;
			Map map = list.get(position);
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.file_list_item, null, false);
				holder.tv_xmfj = (TextView) view.findViewById(R.id.tv_xmfj);
				holder.img_cz = (ImageView) view.findViewById(R.id.img_cz);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_xmfj.setText(map.get("name") + "");
			holder.img_cz.setImageDrawable(getResources().getDrawable(R.drawable.minus));
			holder.img_cz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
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
	 * These are message "what" codes shared by the upload callbacks and handlerUpLoadPic.
	 */
	private static final int UPLOAD_FILE_DONE = 2; // 上传文件响应
	protected static final int TO_UPLOAD_FILE = 1; // 上传文件
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	public static final int TO_SELECT_PHOTO = 3; // 选择图片
	private String picPath = null;
	private ArrayList<Map> listFile = new ArrayList<Map>();
	/**
	 * Sent to the server as "fileid" together with the attachments.
	 */
	String ids = "";
	/**
	 * A Handler made with the no-argument constructor is bound to the looper of the thread that
	 * built the activity, so handleMessage runs there.
	 */
	Handler handlerUpLoadPic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE: // 上传结束
				String reply = ((String) msg.obj);
				// A status of "100" counts as success and closes the screen; any other status
				// shows a failure alert, and an unparseable reply shows nothing.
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
			case TO_UPLOAD_FILE:
				System.out.println("到这里了,图片选取完毕开始上传");
				break;
			}
		}
	};

	/**
	 * Writes the dialog answer into tv_wt as 是 or 否, which submit later turns into "0" or "1".
	 */
	class EntrustChoiceListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {// 确定
				tv_wt.setText("是");
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {// 取消
				tv_wt.setText("否");
			}
		}
	}

	/**
	 * Gives the list a fixed height that fits all its rows, measuring each row freshly with
	 * unspecified size and adding up the heights.
	 */
	private void resetHeight() {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View temp = adapter.getView(i, null, lv_file_list);
			temp.measure(0, 0);
			totalHeight += temp.getMeasuredHeight();
		}

		ViewGroup.LayoutParams param = lv_file_list.getLayoutParams();
		// Dividers are counted only between rows, plus 30 px of padding: three rows of 60 px with
		// a 1 px divider give 180 + 2 + 30 = 212.
		param.height = totalHeight + (lv_file_list.getDividerHeight() * (adapter.getCount() - 1)) + 30;
		// The cast requires the list's layout params to support margins; all four margins are then
		// set to 10.
		ViewGroup.MarginLayoutParams mParam = (ViewGroup.MarginLayoutParams) param;
		mParam.setMargins(10, 10, 10, 10);
		lv_file_list.setLayoutParams(param);
		adapter.notifyDataSetChanged();
	}

}

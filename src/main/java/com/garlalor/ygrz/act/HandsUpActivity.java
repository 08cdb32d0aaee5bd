/*
 * Lets the user recommend a project by entering text and attaching one or more files picked
 * through SystemFileList. listFile backs the list view and ends with a placeholder row whose path
 * is empty. Tapping the placeholder opens the picker, tapping any other row removes that file, and
 * each change rebuilds the placeholder and resizes the list through resetHeight. On submit, the
 * text, the intent's int "id" and every non-placeholder file go to UploadUtil. Its callbacks are
 * forwarded to handlerUpLoadPic, which shows the result.
 */
package com.garlalor.ygrz.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目自荐页面
 */
public class HandsUpActivity extends BaseAction implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {

	ImageView img_back;
	Button btn_submit;

	// 文件列表
	ListView lv_file_list;

	// 自荐内容
	EditText et_res;

	MyAdapter adapter;
	/**
	 * Each entry maps "name" to the row label and "path" to the file path. The last entry is the
	 * add placeholder with path "", so the real file count is size() - 1.
	 */
	ArrayList<Map> listFile = new ArrayList<Map>();

	// ----------自荐文件列表-----------//
	Handler handler_filelist = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				// Prefixing "" turns a missing result into the text "null" instead of throwing;
				// JSONObject then rejects it and the catch swallows the exception.
				String result = "" + map.get("result");

				try {
					JSONObject obj = new JSONObject(result);
					int pageitem = obj.optInt("pageitem");

				} catch (JSONException e) {
				}
				break;
			case 101:
				break;
			}

		};
	};

	// ----------自荐成功-----------//
	Handler handler_sub = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				String result = "" + map.get("result");
				// Any what other than 0 is reported as an earlier recommendation, and both
				// branches close the page.
				AlertMsgL("自荐成功");
				finish();
				break;
			default:
				AlertMsgL("已经自荐过了！");
				finish();
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handsup_proj);
		initSystemBar(this);
		LoadView();
		// Must follow LoadView, because resetHeight adds the first placeholder row through the
		// adapter created there.
		resetHeight();
	}

	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		progressDialog = new ProgressDialog(this);
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_res = (EditText) findViewById(R.id.et_res);
		lv_file_list = (ListView) findViewById(R.id.lv_file_list);
		adapter = new MyAdapter(context, listFile);
		lv_file_list.setAdapter(adapter);
		img_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void resetHeight() {
		// A fresh placeholder is appended on every call, so callers remove the previous one first
		// to keep a single placeholder at the end.
		Map map = new HashMap();
		map.put("name", "请上传项目详细文件");
		map.put("path", "");
		listFile.add(map);

		// Measuring each row with a 0 (unspecified) spec, then adding the dividers and 30 px,
		// gives the full content height. For example, three 60 px rows with 1 px dividers give 180
		// + 2 + 30 = 212.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, lv_file_list);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// The cast used to set margins needs the parent layout to supply MarginLayoutParams, or it
		// throws ClassCastException.
		ViewGroup.LayoutParams params = lv_file_list.getLayoutParams();
		params.height = totalHeight
				+ (lv_file_list.getDividerHeight() * (adapter.getCount() - 1))
				+ 30;
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);

		lv_file_list.setLayoutParams(params);
		adapter.notifyDataSetChanged();
	}

	// 文件列表的增加与减少
	protected void userOperation(int index) {
		String path = listFile.get(index).get("path") + "";
		// An empty path marks the placeholder row, so tapping it opens the file picker with
		// request code 1, which onActivityResult matches.
		if (path.equals("")) {
			Intent it = new Intent(context, SystemFileList.class);
			startActivityForResult(it, 1);
		} else {
			// Removing the chosen file first leaves the placeholder at the end. It is then dropped
			// too, so resetHeight can add it back as the single last row.
			listFile.remove(index);
			listFile.remove(listFile.size() - 1);
			resetHeight();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Only resultCode 1 carries a picked file; any other result leaves the list unchanged.
			if (resultCode == 1) {
				String filePath = data.getStringExtra("filePath");
				// Keeps only the text after the last slash as the label, so "/sdcard/doc/plan.pdf"
				// becomes "plan.pdf". With no slash, lastIndexOf gives -1 and the whole path
				// stays.
				filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
				Map map = new HashMap();
				String name = filePath;
				map.put("name", name);
				map.put("path", data.getStringExtra("filePath"));
				// The placeholder is replaced by the new file, and resetHeight appends a new
				// placeholder after it.
				listFile.remove(listFile.size() - 1);
				listFile.add(map);
				resetHeight();
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		ArrayList<Map> list;
		Context context;

		public MyAdapter(Context c, ArrayList<Map> l) {
			context = c;
			list = l;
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
		public View getView(final int position, View view, ViewGroup arg2) {
			// Reuses a recycled row through its ViewHolder tag, so the icon and the listener are
			// reset on every bind.
			ViewHolder holder;
			final Map map = list.get(position);
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.file_list_item, null, false);
				holder.tv_xmfj = (TextView) view.findViewById(R.id.tv_xmfj);
				holder.img_cz = (ImageView) view.findViewById(R.id.img_cz);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_xmfj.setText("" + map.get("name"));

			// The minus icon is set first so that a recycled row which was the placeholder does
			// not keep the plus.
			holder.img_cz
					.setImageDrawable(getResources().getDrawable(R.drawable.minus));

			// 最后一项是添加按钮
			if (position == list.size() - 1) {
				holder.img_cz.setImageDrawable(getResources().getDrawable(
						R.drawable.plus));
			}
			final int index = position;
			// The listener captures this row's position, and userOperation decides between add and
			// remove from that row's path.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	private void upload() {

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("item", "0"));
		NetFactory.instance().commonHttpCilent(handler_filelist, context,
				Config.URL_GET_UPLOADFILE_LIST, list);
	}

	/**
	 * 提交自荐项目
	 * */
	private void submit() {
		String res = et_res.getText().toString();
		if (res.equals("")) {
			AlertMsgL("请填写自荐内容");
		} else {
			// A value of zero means only the placeholder is present, so no file has been attached.
			if (listFile.size() - 1 == 0) {
				AlertMsgL("请添加自荐项目附件");
			} else {
				// The int extra defaults to 0 when the caller sends no id.
				int id = getIntent().getIntExtra("id", 0);
				Map fileMap = new HashMap();
				// Stops before the placeholder and numbers files from 1, so two files give the
				// keys file1 and file2.
				for (int i = 0; i < listFile.size() - 1; i++) {
					File file = new File("" + listFile.get(i).get("path"));
					fileMap.put("file" + (i + 1), file);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("fid", id + "");
				map.put("content", res);
				map.put("fileid", "");
				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(this);
				progressDialog.setMessage("正在上传项目附件，请稍等...");
				// The dialog cannot be cancelled and is dismissed only in onUploadDone.
				progressDialog.setCancelable(false);
				progressDialog.show();
				UploadUtil.getInstance().uploadFiles(fileMap,
						Config.URL_ADD_RECOMMEND_PROJECT, map);
			}
		}
	}
	
	private ProgressDialog progressDialog;
	// 通用文件上传
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件响应
	public static final int TO_SELECT_PHOTO = 3;// 上传图片
	private static final int UPLOAD_INIT_PROCESS = 4;// 上传初始化
	private static final int UPLOAD_IN_PROCESS = 5;// 上传中
	/** 使用照相机拍照获取图片 */
	private static final int REQUEST_CODE_CAMERA = 2;
	/** 使用相册中的图片 */
	private static final int REQUEST_CODE_PHOTO = 1;
	/** 裁剪图片 */
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	/**
	 * Only UPLOAD_FILE_DONE is acted on; progress and init messages arrive here but fall through
	 * the switch.
	 */
	Handler handlerUpLoadPic = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 上传成功和失败处理
			case UPLOAD_FILE_DONE:
				String uploadResult = (String) msg.obj;
				Map map = JsonUtil.getMapByJsonStr(uploadResult);
				if (map != null) {
					// A status of "100" in the response JSON counts as success and closes the
					// page. If the response does not parse to a map, no message is shown.
					if (map.get("status").toString().equals("100")) {
						AlertMsgL("自荐项目成功了");
						finish();
					} else {			
						AlertMsgL("操作失败");
						
					}
				}
				break;
			}
		}
	};
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		// The result is posted to handlerUpLoadPic so the message box and finish run on that
		// handler's thread rather than inside the UploadUtil callback.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handlerUpLoadPic.sendMessage(msg);
	}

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
}

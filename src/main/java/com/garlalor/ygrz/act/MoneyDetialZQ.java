/*
 * Shows one funding listing, chosen by the "id" intent extra, and lets the viewer download its
 * attached files, collect it, view the owner's contact details or report it. onCreate binds the
 * views, and LoadData then posts the id; the reply goes to the detial handler, which fills the
 * views and the shared string fields that later click handlers read: state, userId,
 * search_project, is_pay, is_read, is_collect and the contact fields. Downloads run on a worker
 * thread, which passes the renamed file to handler; handler picks a MIME type from the file suffix
 * and launches a viewer. The popup menu's actions make network calls whose replies arrive at
 * userContact and collect. Until the detail reply arrives, the gating fields keep their defaults
 * ("0" and "否").
 */
package com.garlalor.ygrz.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.Toast;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.model.UserBean;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.ImageLoaders;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.util.TextHttpPost;
import com.garlalor.ygrz.widget.CircleImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyDetialZQ extends BaseAction implements View.OnClickListener {

	ImageView img_back, img_menu, imageView1;
	TextView tv_tzlx, tv_tzdq, tv_date, tv_tzqj, tv_tzze, tv_zjlb;
	TextView tv_zjjs, tv_tzhy, tv_user_name, tv_user_type;
	TextView tv_state, tv_name, tv_wt;
	CircleImage img_head;
	ListView lv_file_list;
	ProgressDialog pd;

	private ImageLoaders imageLoaders = new ImageLoaders(context,
			new imageLoaderListener());

	/**
	 * Owner of the listing, taken from the reply's user_id and compared with the current user's
	 * uid to decide owner-only behaviour.
	 */
	protected String userId = "0";
	protected String is_collect = "0";
	/**
	 * Holds the text shown in tv_wt ("是" or "否"), not the raw server value, so checks compare
	 * against those two words.
	 */
	protected String search_project = "否";
	/**
	 * "0" while the listing is in progress and "1" once it has ended; every download, collect,
	 * contact and report action refuses unless this is "0".
	 */
	protected String state = "0";
	protected String department;
	protected String position;
	protected String company_name="";
	protected String email="";
	protected String phone="";
	/**
	 * "1" lets non-owners download files; "2" switches the badge image in the detail handler.
	 */
	protected String is_pay="0";

	protected String is_read="0";

	/**
	 * Rows of {name, path} maps. The adapter holds this same list, so rows appended here appear
	 * after notifyDataSetChanged.
	 */
	ArrayList<Map> listFile = new ArrayList<Map>();

	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		// LoadView must run after setContentView and before LoadData, because the detial handler
		// writes into the views and the adapter that LoadView creates.
		setContentView(R.layout.money_detial_zq);
		LoadView();
		LoadData();

	}

	private void LoadView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout)findViewById(R.id.ll);
			// On KitKat and later the root is padded by the status bar height so content starts
			// below the bar.
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_head = (CircleImage) findViewById(R.id.img_head);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// Hidden until the detail reply reports is_pay or is_read as "1", or is_pay as "2".
		imageView1.setVisibility(View.INVISIBLE);
		img_back.setOnClickListener(this);
		img_menu.setOnClickListener(this);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_zjlb = (TextView) findViewById(R.id.tv_zjlb);
		tv_tzlx = (TextView) findViewById(R.id.tv_tzlx);
		tv_tzdq = (TextView) findViewById(R.id.tv_tzdq);
		tv_tzhy = (TextView) findViewById(R.id.tv_tzhy);
		tv_tzqj = (TextView) findViewById(R.id.tv_tzqj);
		tv_tzze = (TextView) findViewById(R.id.tv_tzze);
		tv_zjjs = (TextView) findViewById(R.id.tv_zjjs);
		tv_wt = (TextView) findViewById(R.id.tv_wt);

		lv_file_list = (ListView) findViewById(R.id.lv_file_list);
		adapter = new MyAdapter(context, listFile);
		lv_file_list.setAdapter(adapter);
		// Checks run in order: login, then listing still open, then owner (always allowed), then a
		// type "3" user is refused, then search_project "是" or is_pay "1" permits the download.
		lv_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(AppCfg._instance.getCurrentUser()==null){
					AlertMsgL("请登录后再查看该资金方的资料");
					return;
				}
				if(!state.equals("0")){
					AlertMsgL("该信息已结束");
					return;
				}
				// The uid is turned into a string so it can be compared with the string userId
				// from the reply.
				if(userId.equals(AppCfg._instance.getCurrentUser().getUid()+"")){
					Map map = listFile.get(position);
					downLoad(map);
				}else{
					if(AppCfg._instance.getCurrentUser().getType().equals("3")){
						AlertMsgL("资金方不能查看资金方的资料");
						return;
					}
					if(search_project.equals("是")){
						Map map = listFile.get(position);
						downLoad(map);
					}else{
						if(is_pay.equals("1")){
							Map map = listFile.get(position);
							downLoad(map);	
						}else{
							AlertMsgL("付费之后才能下载资料");
						}
					}
				}
				
			}
		});

		// When MainActivity.version_name is "2.0", a com.typ.ygrz.quit broadcast is sent and this
		// page finishes; onCreate still calls LoadData after this returns.
		if(MainActivity.version_name.equals("2.0")){
			Intent intent = new Intent();
			intent.setAction("com.typ.ygrz.quit");
			sendBroadcast(intent);
			finish();
		}
	
	}

	private void downLoad(Map map) {
		// An empty path shows a toast instead of starting a download.
		if(!map.get("path").toString().equals("")){
			pd = new ProgressDialog(context);
			pd.setMessage("加载中……");
			pd.show();
			new Thread() {
				@Override
				public void run() {
					try {
						// A null result means the download failed and is reported as
						// DOWNLOAD_ERROR. Any exception thrown here also dismisses the dialog and
						// reports DOWNLOAD_ERROR.
						File filedoc = TextHttpPost.receiveFile(
								map.get("path") + "", context);
						Message msg = Message.obtain();
						if (filedoc != null) {
							// 截取后缀名
							String suffixName = filedoc.getName().substring(
									filedoc.getName().lastIndexOf(".") + 1,
									filedoc.getName().length());
							// 设置文件名字
							File newFile = new File(filedoc.getParentFile(),
									fileNameOf(map.get("name") + "", filedoc.getName()));
							// The suffix sent to the handler comes from the downloaded name, not
							// from the display name it is renamed to.
							filedoc.renameTo(newFile);
							msg.what = DOWNLOAD_SUCCESS;
							msg.obj = newFile;
							Bundle bundle = new Bundle();
							bundle.putString("suffixName", suffixName);
							msg.setData(bundle);
							Log.i("suffixName----------", suffixName);
						} else {
							msg.what = DOWNLOAD_ERROR;
						}
						handler.sendMessage(msg);
						pd.dismiss();
					} catch (Exception e) {
						pd.dismiss();
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			Toast.makeText(context, "文件网络路径有误", Toast.LENGTH_LONG).show();
		}
	
	  }

	/**
	 * Keeps only the last path part of name, so "dir/sub/report.pdf" becomes "report.pdf". An
	 * empty result, "." or ".." returns fallback instead, which keeps the file inside the
	 * download's parent directory.
	 */
	private static String fileNameOf(String name, String fallback) {
		String base = new File(name).getName();
		if (base.length() == 0 || base.equals(".") || base.equals("..")) {
			return fallback;
		}
		return base;
	}

	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_ERROR = 2;
	/**
	 * Runs on the main thread, so it may start activities and show toasts for results posted by
	 * the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				File filedoc = (File) msg.obj;
				String suffixName = msg.getData().getString("suffixName");
				// Suffixes are matched exactly and case-sensitively, so "PDF" falls through to the
				// unrecognised-format toast.
				if (suffixName.equals("pdf")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/pdf");
					startActivity(intent);
				} else if (suffixName.equals("jpg")
						|| suffixName.equals("png")
						|| suffixName.equals("jpeg")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"image/*");
					startActivity(intent);
				} else if (suffixName.equals("xls")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/vnd.ms-excel");
					startActivity(intent);
				} else if (suffixName.equals("xlsx")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/vnd.ms-excel");
					startActivity(intent);
				} else if (suffixName.equals("ppt")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/vnd.ms-powerpoint");
					startActivity(intent);
				} else if (suffixName.equals("pptx")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/vnd.ms-powerpoint");
					startActivity(intent);
				} else if (suffixName.equals("txt")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"text/plain");
					startActivity(intent);
				} else if (suffixName.equals("doc")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/msword");
					startActivity(intent);
				} else if (suffixName.equals("docx")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/msword");
					startActivity(intent);
				} else if (suffixName.equals("mp4")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"video/*");
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "文件格式不能识别",
							Toast.LENGTH_LONG).show();
				}
				break;
			case DOWNLOAD_ERROR:
				Toast.makeText(context, "下载文件错误!", Toast.LENGTH_SHORT).show();
				break;
			// The remaining codes show fixed network, server and empty-result toasts. Any other
			// what value is ignored.
			case 101:
				Toast.makeText(context, "当前网络不可用！", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			case 501:
				Toast.makeText(context, "服务器异常！", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				Toast.makeText(context, "返回值为空！", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/**
	 * Receives the detail reply. what 0 carries a Map whose "result" entry holds the listing JSON;
	 * any other what closes the page.
	 */
	Handler detial = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 成功
				Map map = (Map) msg.obj;
				String jsonStr = "" + map.get("result");
				try {
					JSONObject jo = new JSONObject(jsonStr);// 获取详情

					int category = jo.getInt("category");
					int user_type = jo.getInt("user_type");
					// user_type 3 adds the category name in brackets. Values other than 1 to 3
					// leave the label unchanged.
					switch (user_type) {
					case 1:
						tv_user_type.setText("项目方");
						break;
					case 2:
						tv_user_type.setText("项目中介");
						break;
					case 3:
						tv_user_type.setText("资金方（" + getUserCategoryName(jo.getInt("user_category"))
								+ "）");
						break;
					default:
						break;
					}
					switch (category) {
					case 1:
						tv_zjlb.setText("债权");
						break;
					case 2:
						tv_zjlb.setText("股权");
						break;
					case 3:
						tv_zjlb.setText("资产收购");
						break;
					case 4:
						tv_zjlb.setText("委托资金");
						break;
					default:
						break;
					}
					tv_user_name.setText(jo.getString("user_name"));
					// Only status 0 or 1 updates state. Any other value leaves the previous state
					// and label in place.
					int status = jo.getInt("status");
					if (status == 0) {
						tv_state.setText("进行中");
						state="0";
					} else if (status == 1) {
						state="1";
						tv_state.setText("已结束");
					}
					String photo = jo.getString("user_photo");
					userId = jo.getString("user_id");
					is_collect = jo.getString("is_collect");
					imageLoaders.loadImage(img_head, photo);
					tv_tzlx.setText(jo.getString("type"));
					tv_tzdq.setText(jo.getString("area"));
					tv_tzhy.setText(jo.getString("industry"));
					tv_tzqj.setText(jo.getString("singlemoney") + "万");
					tv_tzze.setText(jo.getString("totalmoney") + "万");
					tv_zjjs.setText(jo.getString("content"));
					tv_date.setText(jo.getString("add_date"));
					tv_name.setText(jo.getString("title"));
					// A server value of "1" shows "否" and anything else shows "是". The next line
					// copies that text into search_project.
					tv_wt.setText(jo.getString("search_project").equals("1") ? "否"
							: "是");
					search_project = tv_wt.getText().toString();
					// Concatenating with "" turns a JSON null into the text "null". A missing key
					// throws JSONException, which the catch below absorbs, so later fields and the
					// file list are not set.
					company_name=""+jo.get("user_company");
					email=""+jo.get("user_email");
					phone=""+jo.get("user_phone");
					is_pay=""+jo.get("is_pay");
					is_read=""+jo.get("is_read");
					department=""+jo.get("department");
					position=""+jo.get("position");
					
					
					// Rows are appended to the existing list, so the adapter sees them without
					// needing a new list.
					JSONArray files = jo.getJSONArray("files");
					for (int i = 0; i < files.length(); i++) {
						JSONObject jo1 = files.getJSONObject(i);
						Map tmp = new HashMap();
						tmp.put("name", jo1.getString("name"));
						tmp.put("path", jo1.getString("path"));
						listFile.add(tmp);
					}
					if(is_pay.equals("1")||is_read.equals("1")){
						imageView1.setVisibility(View.VISIBLE);
					}
					// Checked after the paid/read test so that is_pay "2" also replaces the badge
					// image.
					if(is_pay.equals("2")){
						imageView1.setVisibility(View.VISIBLE);
						imageView1.setImageResource(R.drawable.yfyx);
					}
					
					if(AppCfg._instance.getCurrentUser()!=null){
						// The owner gets no popup menu, since its collect, contact and report
						// actions are for other users.
						if(userId.equals(AppCfg._instance.getCurrentUser().getUid()+"")){
							img_menu.setVisibility(View.GONE);
						}
					}
						
					// Runs after the rows are added, so the list height covers every file.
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

	// 查看联系方
	Handler userContact = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 means the contact view was granted, so the dialog shows the contact fields
			// already fetched with the details. Otherwise status "201" gives the low-balance
			// message and any other status gives a generic failure.
			Map map = (Map) msg.obj;
			switch (msg.what) {
			case 0:
				makeDialog();
				break;
			default:
				if((""+map.get("status")).equals("201")){
					AlertMsgL("您的余额不足无法查看该资金方的联系方式，请马上充值。");
				}else{
					AlertMsgL("获取用户信息失败");
				}
				break;
			}
		}
	};
	// 收藏
		Handler collect = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On success is_collect becomes "1", so the next popup shows the collected icon
				// and refuses a repeat. Status "201" on failure is reported as already collected.
				switch (msg.what) {
				case 0: // 成功
					Map obj = (Map) msg.obj;
					AlertMsgS("收藏成功");
					is_collect = "1";
					break;
				default:
					Map map = (Map) msg.obj;
					if(("" + map.get("status")).equals("201")){
						AlertMsgS("已收藏");
					}
					break;
				}
			}
		};

	private void LoadData() {
		// A missing extra sends id 0; the reply goes to detial.
		int id = getIntent().getIntExtra("id", 0);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id + ""));
	    NetFactory.instance().commonHttpCilent(detial, context,Config.URL_GET_FUND_DETAIL, list);
	}

	/**
	 * The table has twelve names, so codes 1 to 12 map to them. Codes of 0 or below are treated as
	 * 1, giving the first name; for example code 3 becomes index 2.
	 */
	private String getUserCategoryName(int userCategory) {
		String[] lx = new String[] { "银行", "信托", "券商", "基金子公司", "保险公司",
				"四大资产管理", "上市公司", "私募基金", "投资公司", "投资管理", "实体企业", "其他" };
		if (userCategory <= 0) {
			userCategory = 1;
		}
		userCategory = userCategory - 1;
		return lx[userCategory];
	}

	/**
	 * Builds each row fresh, measures it unconstrained and adds the divider heights plus 30.
	 * Example: three 40px rows with a 2px divider give 120 + 2*2 + 30 = 154.
	 */
	private void resetHeight() {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, lv_file_list);
			v.measure(0, 0);
			totalHeight += v.getMeasuredHeight();
		}
		ViewGroup.LayoutParams param = lv_file_list.getLayoutParams();
		param.height = totalHeight + lv_file_list.getDividerHeight()
				* (adapter.getCount() - 1) + 30;
		 ((ViewGroup.MarginLayoutParams)param).setMargins(10, 10, 10, 10);
		 lv_file_list.setLayoutParams(param);
		 adapter.notifyDataSetChanged();

	}

	public class imageLoaderListener implements ImageLoaders.ImageLoaderListener {

		@Override
		public void onImageLoad(View v, Bitmap bmp, String url) {
			ImageView iv = (ImageView) v;
			iv.setImageBitmap(bmp);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		} else if (v.getId() == R.id.img_menu) {
			showPopupWindow(img_menu);
		} 
	}

	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_window_money, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		LinearLayout ll_sc = (LinearLayout) contentView.findViewById(R.id.ll_sc);
		LinearLayout ll_ck = (LinearLayout) contentView.findViewById(R.id.ll_ck);
		LinearLayout ll_jb = (LinearLayout) contentView.findViewById(R.id.ll_jb);
		ImageView img_collect = (ImageView) contentView.findViewById(R.id.img_collect);
		// The icon reflects is_collect at the moment the popup opens.
		if (is_collect.equals("1")) {
			img_collect.setImageResource(R.drawable.menu_faverate);
		} else {
			img_collect.setImageResource(R.drawable.star);
		}
		TextView tv_sc = (TextView) contentView.findViewById(R.id.tv_sc);
		TextView tv_ck = (TextView) contentView.findViewById(R.id.tv_ck);
		TextView tv_jb = (TextView) contentView.findViewById(R.id.tv_jb);
		tv_sc.setText("收藏该资金");
		tv_ck.setText("查看联系方式");
		tv_jb.setText("举报该资金");
		// Collecting needs a logged-in user, an open listing, a user type other than "3" and
		// is_collect not "1".
		ll_sc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				UserBean user = AppCfg._instance.getCurrentUser();
				if (user != null) {
					if(!state.equals("0")){
						AlertMsgL("该信息已结束");
					}else{
					if (!user.getType().equals("3")) {
						if (is_collect.equals("1")) {
							AlertMsgL("该资金已经收藏过了");
						} else {
							AddCollect();
						}	
					} else {
						AlertMsgL("您当前为资金方，不能进行资金的收藏操作");
					}
					}
				} else {
					AlertMsgL("请登录后再进行收藏");
				}	
				
			}
		});
		ll_ck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
				// Only the open-listing check happens here; the login and user-type checks are in
				// GetUserContact.
				if(!state.equals("0")){
					AlertMsgL("该信息已结束");
				}else{
					GetUserContact();
				}
			}
		});
		ll_jb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
				UserBean user = AppCfg._instance.getCurrentUser();
				if (user != null) {
					if(!state.equals("0")){
						AlertMsgL("该信息已结束");
					}else{
						// Passes the same listing id with type "3" to the report screen.
						Intent intent = new Intent(context,ComplainProjectActivity.class);
						int id = getIntent().getIntExtra("id", 0);
						intent.putExtra("id", id);
						intent.putExtra("type", "3");
						startActivity(intent);	
					}
				}else{
					AlertMsgL("请登录后再进行举报操作");
				}
			}
		});

		// 设置好参数之后再show
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.def));
		popupWindow.showAsDropDown(view);
	}
	/**
	 * Sends the viewer's uid, the owner's userId, the listing id and type "2". The reply goes to
	 * userContact, which opens makeDialog on success.
	 */
	protected void GetUserContact() {

			UserBean user = AppCfg._instance.getCurrentUser();
			if (user != null) {
				if(user.getType().equals("3")){
					AlertMsgL("资金方不能查看资金方的资料");
					return;
				}
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("view_userid", user.getUid() + ""));
				list.add(new BasicNameValuePair("userid", userId));
				int id = getIntent().getIntExtra("id", 0);
				list.add(new BasicNameValuePair("id", id + ""));
				list.add(new BasicNameValuePair("type", "2"));
				NetFactory.instance().commonHttpCilent(userContact, context, Config.URL_VIEW_FUND_CONTACT, list);
			}else{
				AlertMsgL("请登录后再进行查看");
			}
		
	
	}
	protected void makeDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.handsup_project_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		// The dialog is shown before its window content is replaced, so the custom layout stays in
		// place of the default one that AlertDialog installs when it is shown.
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView tv_type = (TextView) layout.findViewById(R.id.tv_type);
		TextView tv_company_name = (TextView) layout
				.findViewById(R.id.tv_company_name);
		TextView tv_part = (TextView) layout.findViewById(R.id.tv_part);
		TextView tv_job = (TextView) layout.findViewById(R.id.tv_job);
		TextView tv_phone = (TextView) layout.findViewById(R.id.tv_phone);
		TextView tv_email = (TextView) layout.findViewById(R.id.tv_email);
		
		
		// With "否" the dialog shows the owner's fetched details. Otherwise it shows fixed values
		// from resources and a fixed address.
		if (search_project.equals("否")) {
			tv_type.setText(tv_user_type.getText());
			tv_company_name.setText(company_name);
			tv_part.setText(department);
			tv_job.setText(position);
			tv_phone.setText(phone);
			tv_email.setText(email);
			
		} else {
			tv_type.setText("资金方");
			tv_part.setText("项目部");
			tv_job.setText("项目经理");
			tv_company_name.setText(getResources().getString(R.string.user_company));
			tv_phone.setText(getResources().getString(R.string.user_phone));
			tv_email.setText("contact@mail.example");
		}
		 tv_phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv=(TextView) v;
					// ACTION_CALL dials the shown text directly rather than opening the dialer,
					// which needs the phone-call permission.
					Intent intent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:" +tv.getText().toString());
					intent.setData(data);
					startActivity(intent);
				}
			});
			
			 tv_email.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TextView tv=(TextView) v;
						// A mailto: URI with ACTION_SENDTO limits the chooser to email apps; the
						// subject and body start empty.
						Intent data = new Intent(Intent.ACTION_SENDTO);
						data.setData(Uri.parse("mailto:"+ tv.getText().toString()));
						data.putExtra(Intent.EXTRA_SUBJECT, "");
						data.putExtra(Intent.EXTRA_TEXT, "");
						startActivity(data);
						
					}
				});

		RelativeLayout zj = (RelativeLayout) layout.findViewById(R.id.rl_zjxm);
		
		// The row is hidden by default and shown only to a logged-in user whose type is not "3"
		// when search_project is "是". It opens HandsUpActivity with this listing id.
		zj.setVisibility(View.GONE);
		UserBean user = AppCfg._instance.getCurrentUser();
		if (user != null) {
			if (!user.getType().equals("3")) {
				if (search_project.equals("是")) {
					zj.setVisibility(View.VISIBLE);
				}
			}
		}

		zj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(context, HandsUpActivity.class);
				int id = getIntent().getIntExtra("id", 0);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		Context context;
		ArrayList<Map> list;

		/**
		 * Keeps a reference to the caller's list rather than a copy, so changes to listFile show
		 * up here.
		 */
		public MyAdapter(Context context, ArrayList<Map> list) {
			super();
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
			// Every row reports id 0; item clicks use the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView reuses its tagged holder, so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder = null;
			Map map = list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.file_list_item, null);
				holder.tv_xmfj = (TextView) convertView
						.findViewById(R.id.tv_xmfj);
				holder.img_cz = (ImageView) convertView.findViewById(R.id.img_cz);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_xmfj.setText(map.get("name") + "");
			// The action icon is hidden on every row; only the file name is shown.
			holder.img_cz.setVisibility(View.GONE);
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_xmfj;
		ImageView img_cz;
	}

	/**
	 * Sends the listing id with type "2". The reply goes to the collect handler, which updates
	 * is_collect on success.
	 */
	protected void AddCollect() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		int id = getIntent().getIntExtra("id", 0);
		list.add(new BasicNameValuePair("id", id + ""));
		list.add(new BasicNameValuePair("type", "2"));
		NetFactory.instance().commonHttpCilent(collect, context, Config.URL_ADD_COLLECT, list);
	}

}

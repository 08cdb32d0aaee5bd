/*
 * Shows one project's details, loaded from the server by the "id" intent extra. onCreate binds the
 * views in LoadView and then has LoadData post the id to the project-detail URL through
 * NetFactory, with the detial handler as the callback. That handler fills the text views and
 * stores the publisher id, contact details and the pay and read flags in fields. It also adds
 * attachment rows to listFile and then resizes the list. The menu popup, contact dialog, collect
 * request and attachment taps all read those fields, so they act on their defaults until the
 * detail response has arrived. Attachments download on a worker thread and come back through
 * handler, which opens each file in a viewer chosen by its extension.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the back and menu icons share one onClick that dispatches
 * on view id.
 */
public class ProjectDetialLGZR extends BaseAction implements OnClickListener {

	/**
	 * Publisher's id, taken from "user_id" in the detail response. It is compared with the current
	 * user's uid to hide the menu and to let owners open their own attachments, and it is sent as
	 * "userid" when asking for contact details. It stays "0" until the response arrives.
	 */
	protected String userId = "0";

	// 下载成功
	public static final int DOWNLOAD_SUCCESS = 1;
	// 下载失败
	public static final int DOWNLOAD_ERROR = 2;

	/**
	 * "1" means the current user has collected this project. It is set from the response and again
	 * after a successful collect request, and it picks the star icon in the popup.
	 */
	protected String is_collect = "0";
	/**
	 * Holds exactly the text shown in tv_wt: "否" (no) when the response's search_project is "1",
	 * otherwise "是" (yes). "是" lets any fund-side user open attachments and makes makeDialog show
	 * fixed contact values instead of the publisher's own.
	 */
	protected String search_project = "否";
	/**
	 * Publisher contact details shown by makeDialog. Each is built by concatenating with "", so
	 * any JSON value, numbers included, is stored as its text.
	 */
	protected String company_name = "";
	protected String email = "";
	protected String phone = "";
	/**
	 * is_pay or is_read equal to "1" shows the imageView1 badge, and is_pay "2" shows it with
	 * another drawable. Only is_pay "1" unlocks attachments for fund-side viewers when
	 * search_project is not "是".
	 */
	protected String is_pay = "0";
	protected String is_read = "0";

	/**
	 * Stay null until the detail response sets them, and are shown in the contact dialog.
	 */
	protected String department;
	protected String position;

	private ImageView img_back;
	private CircleImage img_head;
	private TextView tv_user_name;
	private TextView tv_user_type;
	private TextView tv_wt;
	private TextView tv_name;
	private TextView tv_qymc;
	private TextView tv_state;
	private TextView tv_date;
	private TextView tv_xmlb;
	private TextView tv_xmlx;
	private TextView tv_gqxz;
	private TextView tv_sshy;
	private TextView tv_szd;
	private TextView tv_rzje;
	private TextView tv_crbl;
	private TextView tv_ztgz;
	private TextView tv_gzbs;
	private TextView tv_sndlr;
	private TextView tv_jnlr;
	private TextView tv_mnlr;
	private TextView tv_xmjs;
	private ImageView img_menu;
	
	ListView lv_file_list;
	MyAdapter adapter;
	/**
	 * Rows of attachments, each a map with "name" and "path" keys. The adapter holds this same
	 * list, so rows appended by the detail handler appear once the adapter is notified in
	 * resetHeight.
	 */
	ArrayList<Map> listFile = new ArrayList<>();
	ImageView imageView1;
	/**
	 * Progress dialog for the current download. It is replaced by each new download and dismissed
	 * from the worker thread.
	 */
	ProgressDialog pd;

	/**
	 * Loads the header photo. The listener puts the resulting bitmap on the view that was passed
	 * to loadImage.
	 */
	private ImageLoaders imageLoaders = new ImageLoaders(context, new imageLoaderListener());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		this.setContentView(R.layout.projcet_detial_lgzr);
		// LoadView must run before LoadData, because the response handler writes into the views
		// that LoadView looks up.
		LoadView();
		LoadData();
	}

	/**
	 * what 0 carries a map whose "result" is the project JSON text, and every other code is
	 * ignored. A missing required key makes getInt or getString throw, and the empty catch skips
	 * the rest. Fields set before the failing key keep their new values, later ones keep their
	 * defaults, and resetHeight is not reached.
	 */
	Handler detial = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				String jsonStr = "" + map.get("result");
				try {
					JSONObject jo = new JSONObject(jsonStr);
					// 用户类型
					int user_type = jo.getInt("user_type");
					// Only types 1 and 2 have labels; any other value leaves the text from the
					// layout.
					switch (user_type) {
					case 1:
						tv_user_type.setText("项目方");
						break;
					case 2:
						tv_user_type.setText("项目中介");
						break;

					default:
						break;
					}
					tv_user_name.setText(jo.getString("user_name"));
					int category = jo.getInt("category");
					// Categories 1 to 3 have their own labels, and any other value, including 0,
					// shows the commissioned-project label.
					switch (category) {
					case 1:
						tv_xmlb.setText("债权");
						break;
					case 2:
						tv_xmlb.setText("股权");
						break;
					case 3:
						tv_xmlb.setText("资金转让");
						break;
					default:
						tv_xmlb.setText("委托项目");
						break;
					}

					userId = jo.getString("user_id");
					is_collect = jo.getString("is_collect");
					tv_date.setText(jo.optString("add_date"));
					tv_qymc.setText(jo.optString("company"));
					tv_xmlx.setText(jo.optString("type"));
					tv_name.setText(jo.optString("title"));
					// Only status 0 counts as in progress; any other number shows the project as
					// ended.
					int status = jo.getInt("status");
					if (status == 0) {
						tv_state.setText("进行中");
					} else {
						tv_state.setText("已结束");
					}
					tv_gqxz.setText(jo.optString("character"));
					tv_sshy.setText(jo.optString("industry"));
					tv_szd.setText(jo.optString("area"));
					// optInt returns 0 when the key is absent or not numeric, so a missing "money"
					// shows "0万元".
					tv_rzje.setText(jo.optInt("money") + "万元");
					tv_crbl.setText(jo.optInt("sale_rate") + "%");
					tv_ztgz.setText(jo.optInt("company_value") + "万元");
					// For example, value_multiple 8 is shown as "8倍  x 上年净利润".
					tv_gzbs.setText(jo.optInt("value_multiple") + "倍  x 上年净利润");
					tv_sndlr.setText(jo.optInt("gain1") + "万元");
					tv_jnlr.setText(jo.optInt("gain2") + "万元");
					tv_mnlr.setText(jo.optInt("gain3") + "万元");
					tv_xmjs.setText(jo.optString("content"));
					// Only the exact string "1" maps to "否"; anything else, including "0" or "",
					// shows "是".
					tv_wt.setText(jo.getString("search_project").equals("1") ? "否" : "是");

					// Read back from the view so that search_project always equals the displayed
					// text, which the access checks compare against.
					search_project = tv_wt.getText().toString();
					company_name = "" + jo.get("user_company");
					email = "" + jo.get("user_email");
					phone = "" + jo.get("user_phone");
					String photo = jo.getString("user_photo");
					imageLoaders.loadImage(img_head, photo);

					is_pay = "" + jo.get("is_pay");
					is_read = "" + jo.get("is_read");
					department = "" + jo.get("department");
					position = "" + jo.get("position");

					// 填充项目附件列表
					JSONArray files = jo.getJSONArray("files");
					for (int i = 0; i < files.length(); i++) {
						JSONObject jo1 = files.getJSONObject(i);
						Map row = new HashMap();
						row.put("name", jo1.getString("name"));
						row.put("path", jo1.getString("path"));
						listFile.add(row);
					}
					// 已付款或已查阅时显示标记
					if (is_pay.equals("1") || is_read.equals("1")) {
						imageView1.setVisibility(View.VISIBLE);
					}
					// is_pay 为 2 时显示 yfyx 标记
					if (is_pay.equals("2")) {
						imageView1.setVisibility(View.VISIBLE);
						// Replaces the layout's image, so is_pay "2" shows this drawable whatever
						// is_read holds.
						imageView1.setImageResource(R.drawable.yfyx);
					}
					// 当前用户为项目发布者
					if (AppCfg._instance.getCurrentUser() != null) {
						// The uid is turned into a string so that it can be compared with the
						// userId text from the response.
						if (userId.equals(AppCfg._instance.getCurrentUser().getUid() + "")) {
							// 菜单按钮设置为不可见
							img_menu.setVisibility(View.GONE);
						}
					}
					// 设置列表的高度
					resetHeight();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * what 0 means the contact request succeeded and opens the contact dialog. Otherwise status
	 * "201" is the insufficient-balance case, whose message depends on whether the viewer is a
	 * type "3" user. Any other status reports that user information could not be fetched.
	 */
	Handler userContact = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Map map = (Map) msg.obj;
			switch (msg.what) {
			case 0:
				makeDialog();
				break;
			default:
				// The status is compared as text, so both a numeric 201 and the string "201"
				// match.
				if (("" + map.get("status")).equals("201")) {
					UserBean user = AppCfg._instance.getCurrentUser();
					if (user != null) {
						if (user.getType().equals("3")) {
							AlertMsgL("该项目方余额不足，已将您的意向发送给他。");
						} else {
							AlertMsgL("用户余额不足");
						}
					}
				} else {
					AlertMsgL("获取用户信息失败");
				}

				break;
			}
		};
	};

	/**
	 * Success sets is_collect so the next popup shows the collected icon. Status "201" reports
	 * that the project is already collected, and other failures show nothing.
	 */
	Handler collect = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map obj = (Map) msg.obj;
				AlertMsgS("收藏成功");
				is_collect = "1";
				break;
			default:
				Map map = (Map) msg.obj;
				if (("" + map.get("status")).equals("201")) {
					AlertMsgS("已收藏");
				}
				break;
			}
		};
	};

	/**
	 * Inflates a menu with three rows: collect, view contact and report. Each row dismisses the
	 * popup before acting. The fourth constructor argument makes the window focusable.
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_money, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		LinearLayout ll_sc = (LinearLayout) contentView.findViewById(R.id.ll_sc);
		LinearLayout ll_ck = (LinearLayout) contentView.findViewById(R.id.ll_ck);
		LinearLayout ll_jb = (LinearLayout) contentView.findViewById(R.id.ll_jb);
		ImageView img_collect = (ImageView) contentView.findViewById(R.id.img_collect);

		// The icon reflects the current collect state each time the popup opens.
		if (is_collect.equals("1")) {
			img_collect.setImageResource(R.drawable.menu_faverate);
		} else {

			img_collect.setImageResource(R.drawable.star);
		}

		TextView tv_sc = (TextView) contentView.findViewById(R.id.tv_sc);
		TextView tv_ck = (TextView) contentView.findViewById(R.id.tv_ck);
		TextView tv_jb = (TextView) contentView.findViewById(R.id.tv_jb);

		tv_sc.setText("收藏该项目");
		tv_ck.setText("查看联系方式");
		tv_jb.setText("举报该项目");

		// Only logged-in type "3" users may collect; others get a message and no request is sent.
		ll_sc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				UserBean user = AppCfg._instance.getCurrentUser();
				if (user != null) {
					if (user.getType().equals("3")) {
						AddCollect();
					} else {
						AlertMsgL("只有资金方才能进行项目的收藏操作");
					}
				} else {
					AlertMsgL("请先登录后再进行收藏");
				}
			}
		});

		ll_ck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// GetUserContact does its own login and user-type checks.
				GetUserContact();
			}
		});
		// Reporting only needs a login. The project id and type "2" go to the report screen.
		ll_jb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				UserBean user = AppCfg._instance.getCurrentUser();
				if (user != null) {
					Intent intent = new Intent(context, ComplainProjectActivity.class);
					int id = getIntent().getIntExtra("id", 0);
					intent.putExtra("id", id);
					// 表示2,举报的为项目
					intent.putExtra("type", "2");
					startActivity(intent);
				} else {
					AlertMsgL("请先登录后再进行举报");
				}
			}
		});

		popupWindow.setTouchable(true);
		// Returning false lets every touch reach the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.def));
		// Anchors the popup just below the given view, which is the menu icon.
		popupWindow.showAsDropDown(view);
	}

	// 获取用户联系方式
	protected void GetUserContact() {
		// Only type "3" users may request contact details. The request carries the viewer's uid,
		// the publisher's userId, the project id and type "1", and its reply goes to userContact.
		// userId is still "0" if the detail response has not arrived yet.
		UserBean user = AppCfg._instance.getCurrentUser();
		if (user != null) {
			if (!user.getType().equals("3")) {
				AlertMsgL("项目方不能查看项目方的资料");
				return;
			}

			List<NameValuePair> list = new ArrayList<>();
			list.add(new BasicNameValuePair("view_userid", user.getUid() + ""));
			list.add(new BasicNameValuePair("userid", userId));
			list.add(new BasicNameValuePair("id", getIntent().getIntExtra("id", 0) + ""));
			list.add(new BasicNameValuePair("type", "1"));
			NetFactory.instance().commonHttpCilent(userContact, context, Config.URL_VIEW_FUND_CONTACT, list);
		} else {
			AlertMsgL("请先登录后再进行查看");
		}
	}

	protected void makeDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.handsup_project_dialog, null);

		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		// show() runs before setContentView so that the custom layout replaces the dialog's
		// default content rather than being overwritten when the dialog is created.
		dialog.show();
		dialog.getWindow().setContentView(layout);

		TextView tv_type = (TextView) layout.findViewById(R.id.tv_type);
		TextView tv_company_name = (TextView) layout.findViewById(R.id.tv_company_name);
		TextView tv_part = (TextView) layout.findViewById(R.id.tv_part);
		TextView tv_job = (TextView) layout.findViewById(R.id.tv_job);
		TextView tv_phone = (TextView) layout.findViewById(R.id.tv_phone);
		TextView tv_email = (TextView) layout.findViewById(R.id.tv_email);

		// With "否" the publisher's own details from the detail response are shown; otherwise fixed
		// resource strings and a literal address are shown.
		if (search_project.equals("否")) {
			tv_type.setText(tv_user_type.getText());
			tv_company_name.setText(company_name);
			tv_part.setText(department);
			tv_job.setText(position);
			tv_phone.setText(phone);
			tv_email.setText(email);
		} else {
			tv_type.setText("项目方");
			tv_part.setText("项目部");
			tv_job.setText("项目经理");
			tv_company_name.setText(getResources().getString(R.string.user_company));
			tv_phone.setText(getResources().getString(R.string.user_phone));
			tv_email.setText("project@company.example");
		}

		// 打电话
		tv_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// ACTION_CALL places the call directly instead of opening the dialer, so it relies
				// on the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + tv.getText().toString());
				intent.setData(data);
				startActivity(intent);
			}
		});

		// 发邮件
		tv_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// SENDTO with a mailto URI limits the choice to email apps; the subject and body
				// start empty.
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + tv.getText().toString()));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(data);
			}
		});
		// 立即合作
		RelativeLayout zj = (RelativeLayout) layout.findViewById(R.id.rl_zjxm);
		zj.setVisibility(View.GONE);
		zj.setOnClickListener(new OnClickListener() {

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

	// 添加收藏
	protected void AddCollect() {
		// Posts the project id with type "1" to the collect URL, and the reply goes to the collect
		// handler.
		List<NameValuePair> list = new ArrayList<>();
		int id = getIntent().getIntExtra("id", 0);
		list.add(new BasicNameValuePair("id", id + ""));
		list.add(new BasicNameValuePair("type", "1"));
		NetFactory.instance().commonHttpCilent(collect, context, Config.URL_ADD_COLLECT, list);
	}

	private void LoadData() {
		// 0 is the default when the "id" extra is absent.
		int id = getIntent().getIntExtra("id", 0);
		// finish() only schedules the activity to close, so return before the detail request.
		if (id == 0) {
			finish();
			return;
		}
		List<NameValuePair> list = new ArrayList<>();
		list.add(new BasicNameValuePair("id", id + ""));
		NetFactory.instance().commonHttpCilent(detial, context, Config.URL_GET_PROJECT_DETAIL, list);
	}

	public void LoadView() {
		// From KitKat on, the root layout is padded at the top by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		// 版本为2.0时发送退出广播并关闭页面
		if (MainActivity.version_name.equals("2.0")) {
			Intent intent = new Intent();
			intent.setAction("com.typ.ygrz.quit");
			sendBroadcast(intent);
			finish();
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_head = (CircleImage) findViewById(R.id.img_head);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// The badge starts INVISIBLE, which keeps its space in the layout, and the detail response
		// shows it only when the pay or read flags allow.
		imageView1.setVisibility(View.INVISIBLE);

		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_wt = (TextView) findViewById(R.id.tv_wt);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_qymc = (TextView) findViewById(R.id.tv_qymc);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_xmlb = (TextView) findViewById(R.id.tv_xmlb);
		tv_xmlx = (TextView) findViewById(R.id.tv_xmlx);
		tv_gqxz = (TextView) findViewById(R.id.tv_gqxz);
		tv_sshy = (TextView) findViewById(R.id.tv_sshy);
		tv_szd = (TextView) findViewById(R.id.tv_szd);
		tv_rzje = (TextView) findViewById(R.id.tv_rzje);
		tv_crbl = (TextView) findViewById(R.id.tv_crbl);
		tv_ztgz = (TextView) findViewById(R.id.tv_ztgz);
		tv_gzbs = (TextView) findViewById(R.id.tv_gzbs);
		tv_sndlr = (TextView) findViewById(R.id.tv_sndlr);
		tv_jnlr = (TextView) findViewById(R.id.tv_jnlr);
		tv_mnlr = (TextView) findViewById(R.id.tv_mnlr);
		tv_xmjs = (TextView) findViewById(R.id.tv_xmjs);
		img_menu = (ImageView) findViewById(R.id.img_menu);

		img_back.setOnClickListener(this);
		img_menu.setOnClickListener(this);

		lv_file_list = (ListView) findViewById(R.id.lv_file_list);
		 // The adapter shares listFile, so it needs no copy when rows are added.
		 adapter = new MyAdapter(context, listFile);
		lv_file_list.setAdapter(adapter);

		// 文件列表的点击事件
		lv_file_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 项目方可查看自己的附件
				if (AppCfg._instance.getCurrentUser() == null) {
					AlertMsgL("请登录后再查看该项目方的资料");
				} else {

					// The publisher can always open their own files. Other users must be logged in
					// and of type "3", and then need search_project "是" or is_pay "1". If neither
					// holds, the tap does nothing.
					if (userId.equals(AppCfg._instance.getCurrentUser().getUid() + "")) {
						Map map = listFile.get(position);
						downLoad(map);
					} else {

						// 用户的类型不为资金方时,不能查阅项目
						if (!AppCfg._instance.getCurrentUser().getType().equals("3")) {
							AlertMsgL("项目方不能查看项目方的资料");
						} else {
							// search_project 为“是”时可直接查看
							if (search_project.equals("是")) {
								Map map = listFile.get(position);
								downLoad(map);
							} else {
								// is_pay 为 1 时可查看
								if (is_pay.equals("1")) {
									Map map = listFile.get(position);
									downLoad(map);
								}
							}
						}
					}
				}
			}
		});

	}

	private void downLoad(final Map map) {
		// An empty path shows a toast and starts nothing. Otherwise a progress dialog appears and
		// TextHttpPost.receiveFile fetches the file on a new thread.
		if (!map.get("path").toString().equals("")) {
			pd = new ProgressDialog(context);
			pd.setMessage("加载中……");
			pd.show();
			// 后台线程下载文件
			new Thread() {
				public void run() {
					try {
						File filedoc = TextHttpPost.receiveFile(map.get("path") + "", context);
						Message msg = Message.obtain();
						if (filedoc != null) {
							// The suffix is everything after the last dot of the downloaded
							// file's name: "report.pdf" and "a.b.pdf" both give "pdf".
							String suffixName = filedoc.getName().substring(filedoc.getName().lastIndexOf(".") + 1, filedoc.getName().length());
							// The file is renamed to the attachment's display name inside the same
							// folder. getName() drops any directory parts of the name, and the
							// rename happens only if the target's canonical parent is that folder;
							// otherwise the downloaded file is kept as it is.
							File folder = filedoc.getAbsoluteFile().getParentFile();
							File newFile = new File(folder, new File(map.get("name") + "").getName());
							File canonicalParent = newFile.getCanonicalFile().getParentFile();
							if (canonicalParent != null && canonicalParent.equals(folder.getCanonicalFile())) {
								filedoc.renameTo(newFile);
							} else {
								newFile = filedoc;
							}
							// The suffix comes from the downloaded name, not the display name. A
							// downloaded "x.pdf" shown as "Plan.docx" still opens as PDF.
							msg.what = DOWNLOAD_SUCCESS;
							msg.obj = newFile;
							Bundle bundle = new Bundle();
							bundle.putString("suffixName", suffixName);
							msg.setData(bundle);
							Log.i("suffixName----------", suffixName);
						} else {
							msg.what = DOWNLOAD_ERROR;
						}
						// On success or on a null file, one message reaches handler. If an
						// exception is thrown, the catch below sends DOWNLOAD_ERROR.
						handler.sendMessage(msg);
						pd.dismiss();
					} catch (Exception e) {
						pd.dismiss();
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			Toast.makeText(context, "文件网络路径有误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the main thread. It turns a finished download into a viewer intent chosen by suffix,
	 * and codes 500, 101, 501 and 503 show network-related toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// msg.obj is the possibly renamed file, and the bundle carries the suffix computed
			// before renaming.
			case DOWNLOAD_SUCCESS:
				// 获取下载好的文件
				File filedoc = (File) msg.obj;
				String suffixName = msg.getData().getString("suffixName");
				// Matching is case-sensitive, so a "PDF" suffix falls through to the "unrecognised
				// format" toast. Pairs such as xls and xlsx, ppt and pptx, and doc and docx share
				// one MIME type.
				if (suffixName.equals("pdf")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					// FLAG_ACTIVITY_NEW_TASK starts the viewer app as its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/pdf");
					startActivity(intent);
				} else if (suffixName.equals("jpg") || suffixName.equals("png") || suffixName.equals("jpeg")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "image/*");
					startActivity(intent);
				} else if (suffixName.equals("xls")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/vnd.ms-excel");
					startActivity(intent);
				} else if (suffixName.equals("xlsx")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/vnd.ms-excel");
					startActivity(intent);
				} else if (suffixName.equals("ppt")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/vnd.ms-powerpoint");
					startActivity(intent);
				} else if (suffixName.equals("pptx")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/vnd.ms-powerpoint");
					startActivity(intent);
				} else if (suffixName.equals("txt")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "text/plain");
					startActivity(intent);
				} else if (suffixName.equals("doc")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/msword");
					startActivity(intent);
				} else if (suffixName.equals("docx")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/msword");
					startActivity(intent);
				} else if (suffixName.equals("mp4")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "video/*");
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "文件格式不能识别", Toast.LENGTH_LONG).show();
				}
				break;
			case DOWNLOAD_ERROR:
				Toast.makeText(context, "下载文件错误!", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Toast.makeText(context, "当前网络不可用！", Toast.LENGTH_SHORT).show();
				break;
			case 501:
				Toast.makeText(context, "服务器异常！", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				Toast.makeText(context, "返回值为空！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Back closes the screen, and the menu icon opens the popup anchored below itself.
		if (v.getId() == R.id.img_back) {
			finish();
		} else if (v.getId() == R.id.img_menu) {
			showPopupWindow(img_menu);
		}
	}

	/**
	 * Puts the loaded bitmap on the ImageView that requested it; the url is not used.
	 */
	public class imageLoaderListener implements ImageLoaders.ImageLoaderListener {
		@Override
		public void onImageLoad(View v, Bitmap bmp, String url) {
			ImageView iv = (ImageView) v;
			iv.setImageBitmap(bmp);
		}
	}
	
	// 设置listview控件的高度
	private void resetHeight() {
		// 获取item的总高度
		int totalHeight = 0;
		//获取listview的每一个item
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with getView, without a recycled view. measure(0, 0) uses
			// UNSPECIFIED in both directions, so every row reports its natural height.
			View v = adapter.getView(i,null,lv_file_list);
			v.measure(0, 0);
			totalHeight+=v.getMeasuredHeight();
		}
		// The list's fixed height is the rows plus the dividers between them plus 30. For example,
		// 3 rows of 60 px with a 2 px divider give 180 + 4 + 30 = 214, so all rows fit without the
		// list scrolling.
		ViewGroup.LayoutParams param = lv_file_list.getLayoutParams();
		//计算Listview的总高度
		param.height = totalHeight
				+(lv_file_list.getDividerHeight()*(adapter.getCount() - 1))+30;
				//设置边距
		((ViewGroup.MarginLayoutParams)param).setMargins(10, 10, 10, 10);
		lv_file_list.setLayoutParams(param);
		// Tells the list that rows were added to the shared listFile, so they are drawn.
		adapter. notifyDataSetChanged();
	}
	
	/**
	 * Shows each attachment's "name" and hides the row's img_cz icon. getItemId returns 0 for
	 * every row.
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
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map = list.get(position);
			ViewHolder holder;
			// A row view is inflated only when none is recycled, and its children are cached in a
			// ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate( R.layout.file_list_item, null, false);
				holder.tv_xmfj = (TextView) convertView.findViewById(R.id.tv_xmfj);
				holder.img_cz = (ImageView) convertView.findViewById(R.id.img_cz);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_xmfj.setText(map.get("name") + "");
			holder.img_cz.setVisibility(View.GONE);
			return convertView;
		}

	}
	/**
	 * Caches one row's text and icon views for reuse through the row's tag.
	 */
	class ViewHolder {
		TextView tv_xmfj;
		ImageView img_cz;
	}
	
}

/*
 * Shows the detail screen for one project. It reads the project id from the launching intent, asks
 * the server for the detail, and fills the header, financial figures and attachment list from the
 * JSON reply. The reply also sets shared string fields (state, userId, is_collect, search_project,
 * is_pay, contact data), and these later decide which menu actions and file downloads are allowed.
 * A drop-down menu lets the user collect the project, view contacts or report it. Each request
 * answers through its own Handler, and tapping an attachment downloads it on a worker thread and
 * opens it in a viewer chosen by file suffix.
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
import android.view.View.OnTouchListener;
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
import com.garlalor.ygrz.util.ImageLoaders.ImageLoaderListener;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.util.TextHttpPost;
import com.garlalor.ygrz.widget.CircleImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, but only for the back and menu icons; every other view
 * gets an anonymous listener.
 */
public class ProjectDetialGQ extends BaseAction implements OnClickListener {
	MyAdapter adapter;
	/**
	 * Publisher's user id, taken from the detail reply. Until the reply arrives it stays "0", and
	 * it is compared with the current user's uid to tell the owner from a visitor.
	 */
	protected String userId = "0";
	/**
	 * "1" means the current user has already collected this project. The menu picks its star icon
	 * from this, and a successful collect request sets it.
	 */
	protected String is_collect = "0";
	private ImageView img_back;
	private CircleImage img_head;
	ImageView imageView1;
	private TextView tv_user_name;
	private TextView tv_user_type;
	private TextView tv_name;
	private TextView tv_wt;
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
	/**
	 * Holds the displayed text rather than the raw server flag. The server's "1" becomes "否" and
	 * anything else becomes "是", so later checks compare against those two strings.
	 */
	protected String search_project = "否";
	/**
	 * "0" while the project is in progress and "1" once it has ended. Each menu action and
	 * attachment tap refuses to act unless this is "0".
	 */
	protected String state = "0";
	protected String company_name = "";
	protected String email = "";
	protected String phone = "";
	/**
	 * Raw server values copied as text. Through the "+ \"\"" concatenation, a JSON null becomes
	 * the string "null", not a Java null.
	 */
	protected String is_pay = "0";
	protected String is_read = "0";
	protected String department;
	protected String position;

	private ImageView img_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initSystemBar(this);
		setContentView(R.layout.projcet_detial_gq);
		// LoadView must run first, because the detail handler writes into the views, the
		// attachment list and the adapter that it creates.
		LoadView();
		LoadData();
	}

	/**
	 * Sends the detail request for the intent's "id" extra. The reply arrives later in the detial
	 * handler.
	 */
	private void LoadData() {
		int id = getIntent().getIntExtra("id", 0);
		// A missing extra reads as 0. In that case the screen closes without making any request.
		if (id == 0) {
			finish();
			return;
		}

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id + ""));
		NetFactory.instance().commonHttpCilent(detial, context,
				Config.URL_GET_PROJECT_DETAIL, list);
	}

	/**
	 * Parses the project detail reply. Only what == 0 is treated as a result, with the JSON text
	 * under the map key "result"; every other code is ignored and the screen stays empty.
	 */
	Handler detial = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map map = (Map) msg.obj;
				String jsonStr = map.get("result") + "";
				try {
					JSONObject jo = new JSONObject(jsonStr);
					int user_type = jo.getInt("user_type");
					// User types other than 1 and 2 leave the type label at its layout text, and
					// the same holds for categories other than 1 to 3 below.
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
						break;
					}
					userId = jo.getString("user_id");
					is_collect = jo.getString("is_collect");
					tv_date.setText(jo.optString("add_date"));
					tv_xmlx.setText(jo.optString("type"));
					tv_name.setText(jo.optString("title"));
					// Any status other than 0 counts as ended, so a status of 2 behaves like 1.
					int status = jo.getInt("status");
					if (status == 0) {
						state = "0";
						tv_state.setText("进行中");
					} else {
						state = "1";
						tv_state.setText("已结束");
					}
					tv_gqxz.setText(jo.optString("character"));
					tv_sshy.setText(jo.optString("industry"));
					tv_szd.setText(jo.optString("area"));
					// optInt returns 0 for a missing or non-numeric field, so a missing amount
					// shows as "0万元" rather than failing.
					tv_rzje.setText(jo.optInt("money") + "万元");
					tv_crbl.setText(jo.optInt("sale_rate") + "%");
					tv_ztgz.setText(jo.optInt("company_value") + "万元");
					tv_gzbs.setText(jo.optInt("value_multiple") + "倍  x 上年净利润");
					tv_sndlr.setText(jo.optInt("gain1") + "万元");
					tv_jnlr.setText(jo.optInt("gain2") + "万元");
					tv_mnlr.setText(jo.optInt("gain3") + "万元");
					tv_xmjs.setText(jo.optString("content"));

					// Inverted mapping: a flag of "1" is shown as "否" and every other value as
					// "是".
					tv_wt.setText(jo.getString("search_project").equals("1") ? "否"
							: "是");

					search_project = tv_wt.getText().toString();

					company_name = jo.get("user_company") + "";
					email = jo.get("user_email") + "";
					phone = jo.get("user_phone") + "";
					
					is_pay = jo.get("is_pay")+"";
					is_read = jo.get("is_read")+"";
					department =jo.get("department")+"";
					position = jo.get("position")+"";

					// getString and getJSONArray throw when their key is absent. The catch below
					// then skips every later step, including the attachment rows and resetHeight.
					String photo = jo.getString("user_photo");
					imageLoaders.loadImage(img_head, photo);
					JSONArray files = jo.getJSONArray("files");
					// Rows are appended to the list the adapter already holds, so resetHeight's
					// notifyDataSetChanged makes them appear.
					for (int i = 0; i < files.length(); i++) {
						JSONObject jo1 = files.getJSONObject(i);
						Map row = new HashMap();
						row.put("name", jo1.getString("name"));
						row.put("path", jo1.getString("path"));
						listFile.add(row);
					}
					
					// The badge starts INVISIBLE in LoadView. A pay or read flag of "1" shows it
					// with its layout image, and is_pay "2" also swaps the image.
					if(is_pay.equals("1")||is_read.equals("1")){
						imageView1.setVisibility(View.VISIBLE);
					}
					
					if(is_pay.equals("2")){
						imageView1.setVisibility(View.VISIBLE);
						imageView1.setImageResource(R.drawable.yfyx);
					}
					// Hides the menu when the viewer is the publisher. The check needs a logged-in
					// user, and both uids are compared as strings.
					if(AppCfg._instance.getCurrentUser() != null){
						if(userId.equals(AppCfg._instance.getCurrentUser().getUid()+"")){
							img_menu.setVisibility(View.GONE);
						}
					}
					
					// Must run after the rows are added, because it measures each row to size the
					// list.
					resetHeight();
				} catch (Exception e) {

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Sizes the ListView to show all rows at once instead of scrolling. It does this by inflating
	 * and measuring every row with unspecified constraints.
	 */
	private void resetHeight() {
		int totalHeight = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, lv_file_list);
			v.measure(0, 0);
			totalHeight += v.getMeasuredHeight();
		}

		ViewGroup.LayoutParams param = lv_file_list.getLayoutParams();
		// Example: 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 + 30 = 214 px. With zero
		// rows the divider term is negative, so the height is 30 minus one divider.
		param.height = totalHeight
				+ (lv_file_list.getDividerHeight() * (adapter.getCount() - 1))
				+ 30;
		// The cast requires the list's layout params to be margin params, which depends on the
		// parent layout in projcet_detial_gq.
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) param;
		mp.setMargins(10, 10, 10, 10);
		lv_file_list.setLayoutParams(param);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the menu popup under the given anchor. The true argument makes it focusable, so it
	 * takes key and touch input first.
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_window_money, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		LinearLayout ll_sc = (LinearLayout) contentView.findViewById(R.id.ll_sc);
		LinearLayout ll_ck = (LinearLayout) contentView.findViewById(R.id.ll_ck);
		LinearLayout ll_jb = (LinearLayout) contentView.findViewById(R.id.ll_jb);

		ImageView img_collect = (ImageView) contentView.findViewById(R.id.img_collect);
		
		// The icon reflects is_collect as it stands when the menu opens, so a collect that just
		// succeeded shows on the next opening.
		if(is_collect.equals("1")){
			img_collect.setImageResource(R.drawable.menu_faverate);
		}else{
			img_collect.setImageResource(R.drawable.star);
		}

		TextView tv_sc = (TextView) contentView.findViewById(R.id.tv_sc);
		TextView tv_ck = (TextView) contentView.findViewById(R.id.tv_ck);
		TextView tv_jb = (TextView) contentView.findViewById(R.id.tv_jb);

		tv_sc.setText("收藏该项目");
		tv_ck.setText("查看联系方式");
		tv_jb.setText("举报该项目");

		ll_sc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each item dismisses the popup before checking rules, so a rejected action still
				// closes the menu.
				popupWindow.dismiss();
				UserBean user = AppCfg._instance.getCurrentUser();
				if (user != null) {
					if (!state.equals("0")) {
						AlertMsgL("该信息已结束");
					} else {
						// Only users whose type is "3" may collect. Anyone else gets a prompt
						// instead of a request.
						if (user.getType().equals("3")) {
							AddCollect();
						} else {
							AlertMsgL("只有资金方才能进行项目的收藏操作");
						}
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
				// Only the ended state is checked here; GetUserContact does its own login and type
				// checks.
				if (!state.equals("0")) {
					AlertMsgL("该信息已结束");
				} else {
					GetUserContact();
				}
			}
		});

		ll_jb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				UserBean user = AppCfg._instance.getCurrentUser();
				if (user != null) {
					if (!state.equals("0")) {
						AlertMsgL("该信息已结束");
					} else {
						// Report screen for this project: type "2" and the same intent id are
						// passed on.
						Intent intent = new Intent(context,ComplainProjectActivity.class);
						int id = getIntent().getIntExtra("id", 0);
						intent.putExtra("type", "2");
						intent.putExtra("id", id);
						startActivity(intent);
					}
				} else {
					AlertMsgL("请先登录后再进行举报");
				}
			}
		});

		popupWindow.setTouchable(true);
		// Returning false lets every touch reach the popup's own views rather than being consumed.
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Setting a background drawable makes a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.def));

		// 设置好参数之后再show
		popupWindow.showAsDropDown(view);
	}
	
	/**
	 * Requests the publisher's contact. It sends the viewer's uid, the publisher's userId, the
	 * project id and type "1", and the reply goes to userContact.
	 */
	protected void GetUserContact() {
		UserBean user = AppCfg._instance.getCurrentUser();
		if(user != null){
			if (!user.getType().equals("3")) {
				AlertMsgL("项目方不能查看项目方的资料");
			} else {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("view_userid", user.getUid() + ""));
				list.add(new BasicNameValuePair("userid", userId));
				list.add(new BasicNameValuePair("id", getIntent().getIntExtra(
						"id", 0)
						+ ""));
				list.add(new BasicNameValuePair("type", "1"));
				NetFactory.instance().commonHttpCilent(userContact, context,
						Config.URL_VIEW_FUND_CONTACT, list);
			}
		}else{
			AlertMsgL("请先登录后再进行查看");
		}
	}
	
	/**
	 * The map is read before the switch, so every message sent here must carry a Map in obj, even
	 * for error codes.
	 */
	Handler userContact = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Map map = (Map) msg.obj;
			switch (msg.what) {
			case 0:
				// On success the dialog shows contact fields stored from the detail reply; the
				// body of this reply is not read.
				makeDialog();
				break;

			default:
				// Status "201" gives a balance prompt whose wording depends on user type. When no
				// one is logged in, no prompt is shown. Any other failure shows a generic failure
				// message.
				if((map.get("status")+"").equals("201")){
					UserBean user = AppCfg._instance.getCurrentUser();
					if(user != null){
						if(user.getType().equals("3")){
							AlertMsgL("该项目方余额不足，已将您的意向发送给他。");
						}else{
							AlertMsgL("用户余额不足");
						}
					}
				}else{
					AlertMsgL("获取用户信息失败");
				}
				break;
			}
		};
	};
	
	/**
	 * Builds the contact dialog. The dialog is shown before setContentView on its window, since an
	 * AlertDialog's window content is replaced only after show.
	 */
	protected void makeDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.handsup_project_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		dialog.show();
		dialog.getWindow().setContentView(layout);

		TextView tv_type = (TextView) layout.findViewById(R.id.tv_type);
		TextView tv_company_name = (TextView) layout
				.findViewById(R.id.tv_company_name);
		TextView tv_part = (TextView) layout.findViewById(R.id.tv_part);
		TextView tv_job = (TextView) layout.findViewById(R.id.tv_job);
		TextView tv_phone = (TextView) layout.findViewById(R.id.tv_phone);
		TextView tv_email = (TextView) layout.findViewById(R.id.tv_email);

		// "否" means the publisher's own details from the detail reply are shown. Otherwise fixed
		// contact text from resources and literals is shown.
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
			tv_email.setText("contact@mail.example");
		}

		tv_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// ACTION_CALL dials the number shown directly, using the tapped view's current
				// text.
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + tv.getText().toString());
				intent.setData(data);
				startActivity(intent);
			}
		});

		tv_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// mailto addresses the shown email text, with an empty subject and body.
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + tv.getText().toString()));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(data);
			}
		});

		// The row is hidden at once, so its listener only runs if something makes it visible
		// again.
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
	
	/**
	 * Sends only the project id and type "1"; the reply goes to the collect handler.
	 */
	protected void AddCollect() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		int id = getIntent().getIntExtra("id", 0);
		list.add(new BasicNameValuePair("id", id+""));
		list.add(new BasicNameValuePair("type", "1"));
		NetFactory.instance().commonHttpCilent(collect, context,
				Config.URL_ADD_COLLECT, list);
	}
	
	Handler collect = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map obj = (Map)msg.obj;
				AlertMsgS("收藏成功");
				// Marks the project collected so the menu shows the collected icon the next time
				// it opens.
				is_collect = "1";
				break;
			default:
				Map map = (Map) msg.obj;
				// Status "201" shows an "already collected" toast, and other failures show
				// nothing.
				if((map.get("status")+"").equals("201")){
					AlertMsgS("已收藏");
				}
				break;
			}
		};
	};

	public void LoadView() {
		// From KITKAT on, the root layout is padded by the status bar height so content sits below
		// a translucent status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		// finish() does not return from this method, so the remaining view setup below still runs
		// after the quit broadcast.
		if(MainActivity.version_name.equals("2.0")){
			Intent intent = new Intent();  
            intent.setAction("com.typ.ygrz.quit");  
            sendBroadcast(intent);  
            finish();
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_head = (CircleImage) findViewById(R.id.img_head);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setVisibility(View.INVISIBLE);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_wt = (TextView) findViewById(R.id.tv_wt);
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
		
		// The adapter shares listFile by reference, so rows the detail handler adds later show
		// after notifyDataSetChanged.
		lv_file_list = (ListView) findViewById(R.id.lv_file_list);
		adapter = new MyAdapter(context, listFile);
		lv_file_list.setAdapter(adapter);
		
		lv_file_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The checks run in this order: login, project still in progress, then owner or
				// visitor.
				if(AppCfg._instance.getCurrentUser() == null){
					AlertMsgL("请登录后再查看该项目方的资料");
					return;
				}
				
				if(!state.equals("0")){
					AlertMsgL("该信息已结束");
					return;
				}
				
				// The publisher can always open their own attachments.
				if (userId.equals(AppCfg._instance.getCurrentUser().getUid()+"")) {
					Map map = listFile.get(position);
					downLoad(map);
				}else{
					if (!AppCfg._instance.getCurrentUser().getType().equals("3")) {
						AlertMsgL("项目方不能查看项目方的资料");
					} else {
						// A visitor of type "3" downloads when search_project is "是", or else only
						// when is_pay is "1". In every other case the tap does nothing, with no
						// message.
						if(search_project.equals("是")){
							Map map = listFile.get(position);
							downLoad(map);
						}else{
							if(is_pay.equals("1")){
								Map map = listFile.get(position);
								downLoad(map);
							}
						}
					}
				}
			}
		});
	}
	
	ProgressDialog pd;
	/**
	 * The only what codes that downLoad sends to handler.
	 */
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_ERROR = 2;
	/**
	 * Downloads one attachment row on a worker thread. An empty "path" stops with a toast before
	 * any dialog or thread is created.
	 */
	private void downLoad(final Map map) {
		if (map.get("path").toString().equals("")) {
			Toast.makeText(context, "文件网络路径有误", Toast.LENGTH_LONG).show();
			return;
		}
		pd = new ProgressDialog(context);
		pd.setMessage("加载中……");
		pd.show();

		new Thread() {
			@Override
			public void run() {
				try {
					// The suffix comes from the downloaded file's name, not from the row's display
					// name used for the rename.
					File filedoc = TextHttpPost
							.receiveFile(map.get("path") + "", context);
					Message msg = Message.obtain();
					if (filedoc != null) {
						// Everything after the last dot is taken as the suffix, so
						// "report.v2.pdf" gives "pdf". A name with no dot gives the whole name,
						// because lastIndexOf returns -1.
						String suffixName = filedoc.getName()
								.substring(filedoc.getName().lastIndexOf(".") + 1,
										filedoc.getName().length());
						File folder = filedoc.getAbsoluteFile().getParentFile();
						File newFile = new File(folder, map.get("name") + "");
						// Renames only when the display name resolves directly inside the download
						// folder. A name such as "a/b.pdf" resolves under "folder/a", so the file
						// keeps its downloaded name. The renameTo result is not checked.
						if (isDirectChild(newFile, folder)) {
							filedoc.renameTo(newFile);
						} else {
							newFile = filedoc;
						}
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
					// The progress dialog is dismissed after the message is queued, on both the
					// success and the null-file paths.
					pd.dismiss();

				} catch (Exception e) {
					// Any exception, including one from receiveFile, becomes a DOWNLOAD_ERROR
					// message.
					pd.dismiss();
					handler.sendEmptyMessage(DOWNLOAD_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * True only when the canonical parent of file equals the canonical folder. This resolves "..",
	 * "." and symbolic links, and any IOException counts as not a child.
	 */
	private static boolean isDirectChild(File file, File folder) {
		if (folder == null) {
			return false;
		}
		try {
			return folder.getCanonicalFile().equals(
					file.getCanonicalFile().getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens the downloaded file with an external viewer chosen by suffix. Only downLoad sends to
	 * this handler, and only with DOWNLOAD_SUCCESS or DOWNLOAD_ERROR, so the 101, 500, 501 and 503
	 * branches are not reached from this class.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Suffix matching is case-sensitive, so "PDF" is not recognised.
			case DOWNLOAD_SUCCESS:
				File filedoc = (File) msg.obj;
				String suffixName = msg.getData().getString("suffixName");
				if (suffixName.equals("pdf")) {
					// Every branch builds the same VIEW intent with a file Uri and changes only
					// the MIME type.
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/pdf");
					startActivity(intent);
				} else if (suffixName.equals("jpg")
						|| suffixName.equals("png")
						|| suffixName.equals("jpeg")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "image/*");

					startActivity(intent);
				} else if (suffixName.equals("xls")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/vnd.ms-excel");
					startActivity(intent);
				} else if (suffixName.equals("xlsx")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/vnd.ms-excel");
					startActivity(intent);
				} else if (suffixName.equals("ppt")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/vnd.ms-powerpoint");
					startActivity(intent);
				} else if (suffixName.equals("pptx")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/vnd.ms-powerpoint");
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
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/msword");
					startActivity(intent);
				} else if (suffixName.equals("docx")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc),
							"application/msword");
					startActivity(intent);
				} else if (suffixName.equals("mp4")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "video/*");
					startActivity(intent);
				} else {
					// Unknown suffixes, including a name with no dot, end in a toast rather than
					// an intent.
					Toast.makeText(getApplicationContext(), "文件格式不能识别", Toast.LENGTH_LONG)
							.show();
				}
				break;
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
			case DOWNLOAD_ERROR:
				Toast.makeText(context, "下载文件错误!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		} else {
			if(v.getId() == R.id.img_menu){
				// The popup is anchored to the menu icon and drops below it.
				showPopupWindow(img_menu);
			}
		}
	}
	
	ListView lv_file_list;
	/**
	 * Attachment rows, each a map with "name" and "path" taken from the detail reply's files
	 * array.
	 */
	ArrayList<Map> listFile = new ArrayList<Map>();

	/**
	 * adapter
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * The adapter's own context field shadows the activity's inside this class.
		 */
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
			// Every row reports id 0, so item ids are not usable to tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			Map map = list.get(position);
			// Reuses a recycled row through its ViewHolder tag, and inflates a new row only when
			// none is passed in.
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
			holder.tv_xmfj.setText(map.get("name") + "");
			// The row's action icon is hidden for every attachment.
			holder.img_cz.setVisibility(View.GONE);
			return view;
		}
	}

	class ViewHolder {
		TextView tv_xmfj;
		ImageView img_cz;
	}

	/**
	 * Loads the publisher's photo into img_head. Results come back through imageLoaderListener.
	 */
	private ImageLoaders imageLoaders = new ImageLoaders(context,
			new imageLoaderListener());

	/**
	 * 图片异步回调
	 * 
	 */
	public class imageLoaderListener implements ImageLoaderListener {

		@Override
		public void onImageLoad(View v, Bitmap bmp, String url) {
			// The cast requires the loader to be called only with ImageViews, as
			// loadImage(img_head, ...) does here.
			ImageView iv = (ImageView) v;
			iv.setImageBitmap(bmp);
		}

	}
}

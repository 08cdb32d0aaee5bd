/*
 * Shows one project's detail screen: onCreate binds the views in LoadView, then LoadData posts the
 * intent's id, and the detial handler fills the views, the contact and payment flags and the
 * attachment list from the JSON reply. The menu popup offers collecting, viewing the owner's
 * contact and reporting, each gated on the current user's login and type, and the collect and
 * contact requests answer through their own handlers. Attachments are listed by MyAdapter over the
 * shared listFile; tapping one downloads it on a worker thread that posts to handler, which picks
 * a viewer by the file's suffix.
 */
package com.garlalor.ygrz.act;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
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
import org.json.JSONObject;

public class ProjectDetialZQ extends BaseAction implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout must be set before LoadView looks up views, and the views
		// and adapter must exist before LoadData's reply handler writes into them.
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.projcet_detial_zq);
		LoadView();
		LoadData();
	}

	// 顶部图片
	private CircleImage img_head;
	private TextView tv_user_name;
	private TextView tv_user_type;
	private TextView tv_wt;

	private TextView tv_name;
	private TextView tv_state;
	private TextView tv_date;
	private TextView tv_xmlb;
	private TextView tv_xmlx;
	private TextView tv_sshy;
	private TextView tv_szd;
	private TextView tv_rzje;
	private TextView tv_qx;
	private TextView tv_ll;
	private TextView tv_dzywmc;
	private TextView tv_dzywjz;
	private TextView tv_dzyl;
	private TextView tv_dbfs;
	private TextView tv_xmjs;
	private ImageView img_back;
	private ImageView img_menu;
	/**
	 * Holds the project owner's user id as a string; it stays "0" until the detail reply arrives,
	 * and it is compared with the current user's uid to spot the owner.
	 */
	protected String userId = "0";
	protected String is_collect = "0";
	/**
	 * Holds the displayed text of the entrustment flag rather than the server's raw value. The
	 * detail handler turns "1" into "否" and anything else into "是", and makeDialog and the
	 * attachment click test those two texts.
	 */
	protected String search_project = "否";
	protected String company_name = "";
	protected String email = "";
	protected String phone = "";
	protected String is_pay = "0";
	protected String is_read = "0";
	private TextView tv_zz1;
	private TextView tv_zz2;
	ImageView imageView1;
	protected String department;
	protected String position;
	private View view_hy1;
	private View view_hy2;
	private RelativeLayout rl_hy1;
	private RelativeLayout rl_hy2;
	ListView lv_file_list;
	/**
	 * This is the same list object that MyAdapter reads, so rows appended here appear once the
	 * adapter is notified.
	 */
	ArrayList<Map> listFile = new ArrayList<Map>();
	MyAdapter adapter;
	private void LoadData() {
		int id = getIntent().getIntExtra("id", 0);
		// finish() only schedules the close, so return before the request below.
		if (id == 0) {
			finish();
			return;
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id + ""));
		// Passes detial as the handler for the reply, so the screen is filled asynchronously after
		// this returns.
		NetFactory.instance().commonHttpCilent(detial, context,
				Config.URL_GET_PROJECT_DETAIL, list);
	}

	Handler detial = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Only what == 0 is treated as a usable reply. Any getInt or getString on a
				// missing key throws into the outer catch, which keeps whatever was set before the
				// failing line and skips everything after it, including the file list and
				// resetHeight.
				Map map = (Map) msg.obj;
				String jsonStr = "" + map.get("result");
				try {
					JSONObject jo = new JSONObject(jsonStr);
					int user_type = jo.getInt("user_type");
					// Types other than 1 and 2 leave the type label at its layout default.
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
					// A category outside 1 to 3 leaves the category label unchanged.
					switch (category) {
					case 1:
						tv_xmlb.setText("债权");
						break;
					case 2:
						tv_xmlb.setText("股权");
						break;
					case 3:
						tv_xmlb.setText("资产转让");
						break;
					default:
						break;
					}

					userId = jo.getString("user_id");
					is_collect = jo.getString("is_collect");
					tv_date.setText(jo.optString("add_date"));
					tv_xmlx.setText("" + jo.optString("type"));
					tv_name.setText(jo.optString("title"));
					int status = jo.getInt("status");
					// Only status 0 counts as ongoing; every other value, negative ones included,
					// shows the project as ended.
					if (status == 0) {
						tv_state.setText("进行中");
					} else {
						tv_state.setText("已结束");
					}
					tv_sshy.setText(jo.optString("industry"));
					// The two qualification rows and their separators are revealed only when the
					// industry text is exactly this value; otherwise they keep their layout
					// visibility.
					if (jo.optString("industry").equals("房地产")) {
						try {
							rl_hy1.setVisibility(View.VISIBLE);
							tv_zz1.setText(jo.optString("aptitude"));
							rl_hy2.setVisibility(View.VISIBLE);
							tv_zz2.setText(jo.optString("parentaptitude"));
							view_hy1.setVisibility(View.VISIBLE);
							view_hy2.setVisibility(View.VISIBLE);
						} catch (Exception e) {

						}
					}

					tv_szd.setText(jo.optString("area"));
					// optInt gives 0 for a missing or non-numeric value and truncates decimals. The
					// rate is shown as sent, so a rate of 5.8 is shown as "5.8% / 年".
					tv_rzje.setText(jo.optInt("money") + "万元");
					tv_qx.setText(jo.optInt("deadline") + "个月");
					tv_ll.setText(jo.optString("rate", "0") + "% / 年");
					tv_dzywmc.setText(jo.optString("good_name"));
					tv_dzywjz.setText(jo.optInt("good_money") + "万元");
					tv_dzyl.setText(jo.optInt("good_rate") + "%");
					tv_dbfs.setText(jo.optString("guarantee_type"));
					tv_xmjs.setText(jo.optString("content"));
					search_project = jo.getString("search_project");
					// Flips the raw flag into display text and then reads it back, so the field
					// ends up as "否" when the server sent "1" and "是" otherwise.
					tv_wt.setText(search_project.equals("1") ? "否" : "是");
					search_project = tv_wt.getText().toString();
					// Concatenating with "" turns a JSON null into the text "null" instead of
					// failing, but a missing key still throws from get().
					company_name = "" + jo.get("user_company");
					email = "" + jo.get("user_email");
					phone = "" + jo.get("user_phone");
					is_pay = "" + jo.get("is_pay");
					is_read = "" + jo.get("is_read");
					department = "" + jo.get("department");
					position = "" + jo.get("position");
					String photo = jo.getString("user_photo");
					imageLoaders.loadImage(img_head, photo);
					JSONArray files = jo.getJSONArray("files");
					// Each entry adds a name/path map. The list is never cleared here, so a second
					// successful reply would append a duplicate set of rows.
					for (int i = 0; i < files.length(); i++) {
						JSONObject jo1 = files.getJSONObject(i);
						Map tmp = new HashMap<String, String>();
						tmp.put("name", jo1.getString("name"));
						tmp.put("path", jo1
								.getString("path"));
						listFile.add(tmp);
					}
					// The marker shows when either flag is "1". When is_pay is "2", the next block
					// also swaps its image, so for that case the second check wins.
					if (is_pay.equals("1") || is_read.equals("1")) {
						imageView1.setVisibility(View.VISIBLE);
					}
					if (is_pay.equals("2")) {
						imageView1.setVisibility(View.VISIBLE);
						imageView1.setImageResource(R.drawable.yfyx);
					}
					// Hides the menu when the viewer owns the project, because collecting, viewing
					// contact and reporting all apply to other users' projects.
					if (AppCfg._instance.getCurrentUser() != null) {
						if (userId.equals(AppCfg._instance.getCurrentUser()
								.getUid() + ""))
							img_menu.setVisibility(View.GONE);
					}
					// Runs after listFile is filled so the list is sized to all its rows. It is
					// inside the try, so a failure there is swallowed like any parse error.
					resetHeight();
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
	};
	Handler userContact = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The map is read before the switch, so every message sent here must carry a Map in
			// obj.
			Map map = (Map) msg.obj;
			switch (msg.what) {
			// Success opens the contact dialog, which reads the contact fields stored by the
			// detail handler.
			case 0:
				makeDialog();
				break;

			default:
				// Status "201" is answered only when someone is logged in: type "3" users get one
				// message and others get another. Any other status shows the generic failure text.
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
		}
	};
	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_window_money, null);
		// The last argument makes the popup focusable, so it takes key events such as back while
		// it is shown.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		LinearLayout ll_sc = (LinearLayout) contentView.findViewById(R.id.ll_sc);
		LinearLayout ll_ck = (LinearLayout) contentView.findViewById(R.id.ll_ck);
		LinearLayout ll_jb = (LinearLayout) contentView.findViewById(R.id.ll_jb);
		ImageView img_collect = (ImageView) contentView.findViewById(R.id.img_collect);
		// The star reflects is_collect, which the collect handler sets to "1" after a successful
		// collect, so reopening the menu shows the updated state.
		if (is_collect.equals("1"))
			img_collect.setImageResource(R.drawable.menu_faverate);
		else
			img_collect.setImageResource(R.drawable.star);
		TextView tv_sc = (TextView) contentView.findViewById(R.id.tv_sc);
		TextView tv_ck = (TextView) contentView.findViewById(R.id.tv_ck);
		TextView tv_jb = (TextView) contentView.findViewById(R.id.tv_jb);
		tv_sc.setText("收藏该项目");
		tv_ck.setText("查看联系方式");
		tv_jb.setText("举报该项目");

		ll_sc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				UserBean user = AppCfg._instance.getCurrentUser();
				if (user != null) {
					// Only users of type "3" may collect; everyone else, and anyone not logged in,
					// gets a message instead of a request.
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
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// 获取用户联系资料
				GetUserContact();
			}
		});

		ll_jb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// Reporting needs only a login. It passes the same project id this screen was
				// opened with and a fixed type "2".
				UserBean user = AppCfg._instance.getCurrentUser();
				if (user != null) {
					Intent intent = new Intent(context,
							ComplainProjectActivity.class);
					int id = getIntent().getIntExtra("id", 0);
					intent.putExtra("id", id);
					intent.putExtra("type", "2");
					startActivity(intent);
				} else {
					AlertMsgL("请先登录后再进行举报");
				}
			}
		});

		// 设置好参数之后再show
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});

		// The background is set before showing. Together with the interceptor returning false,
		// this lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.def));
		// Anchors the popup below the menu icon that was tapped.
		popupWindow.showAsDropDown(view);
	}

	// 查看用户信息
	protected void GetUserContact() {
		// Only logged-in users of type "3" send the request. The owner id comes from the detail
		// reply, so before that reply arrives it is still "0".
		UserBean user = AppCfg._instance.getCurrentUser();
		if (user != null) {
			if (!user.getType().equals("3")) {
				AlertMsgL("项目方不能查看项目方的资料");
			} else {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("view_userid", user.getUid()
						+ ""));
				list.add(new BasicNameValuePair("userid", userId + ""));
				list.add(new BasicNameValuePair("id", getIntent()
						.getIntExtra("id", 0)
						+ ""));
				// The contact reply goes to userContact, which opens makeDialog on success.
				list.add(new BasicNameValuePair("type", "1"));
				NetFactory.instance().commonHttpCilent(userContact, context,
						Config.URL_VIEW_FUND_CONTACT, list);
			}
		} else {
			AlertMsgL("请先登录后再进行查看");
		}
	}

	protected void makeDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.handsup_project_dialog, null);

		// show() comes before setContentView on the window because an AlertDialog builds its own
		// content when shown, which would replace a layout set earlier.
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
		// With the flag text "否", the owner's own contact fields from the detail reply are shown;
		// otherwise fixed texts and resource strings are shown in their place.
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
			tv_company_name.setText(getResources().getString(
					R.string.user_company));
			tv_phone.setText(getResources().getString(R.string.user_phone));
			tv_email.setText("contact@mail.example");
		}

		tv_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView tv = (TextView) arg0;
				// ACTION_CALL dials the shown number directly rather than opening the dialer,
				// which needs the call-phone permission to be granted.
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + tv.getText().toString());
				intent.setData(data);
				startActivity(intent);
			}
		});

		tv_email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView tv = (TextView) arg0;
				// A mailto: address with SENDTO limits the chooser to mail apps; subject and body
				// are left empty.
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + tv.getText().toString()));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(data);
			}
		});
		RelativeLayout zj = (RelativeLayout) layout.findViewById(R.id.rl_zjxm);
		// The row is hidden as soon as it is found, so its click listener runs only if something
		// later makes it visible again.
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

	// 收藏项目
	protected void AddCollect() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		int id = getIntent().getIntExtra("id", 0);
		// Sends only the project id and type "1"; the reply goes to the collect handler.
		list.add(new BasicNameValuePair("id", id + ""));
		list.add(new BasicNameValuePair("type", "1"));
		NetFactory.instance().commonHttpCilent(collect, context,
				Config.URL_ADD_COLLECT, list);
	}

	Handler collect = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Map map;
			switch (msg.what) {
			case 0:
				map = (Map) msg.obj;
				// Marks the project as collected locally so the next popup shows the filled star.
				AlertMsgS("收藏成功");
				is_collect = "1";
				break;

			default:
				map = (Map) msg.obj;
				// Status "201" is reported as already collected; any other failure status produces
				// no message.
				if (("" + map.get("status")).equals("201")) {
					AlertMsgS("已收藏");
				}
				break;
			}
		}
	};

	public void LoadView() {
		// From KitKat on, the root layout is padded by the status bar height so content starts
		// below the bar set up by initSystemBar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		// finish() only schedules the close, so the view lookups below and LoadData in onCreate
		// still run after the broadcast is sent.
		if (MainActivity.version_name.equals("2.0")){
			Intent intent = new Intent();
			intent.setAction("com.typ.ygrz.quit");
			sendBroadcast(intent);
			finish();
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_head = (CircleImage) findViewById(R.id.img_head);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_wt = (TextView) findViewById(R.id.tv_wt);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_xmlb = (TextView) findViewById(R.id.tv_xmlb);
		tv_xmlx = (TextView) findViewById(R.id.tv_xmlx);
		tv_sshy = (TextView) findViewById(R.id.tv_sshy);
		tv_szd = (TextView) findViewById(R.id.tv_szd);
		tv_rzje = (TextView) findViewById(R.id.tv_rzje);
		tv_qx = (TextView) findViewById(R.id.tv_qx);
		tv_ll = (TextView) findViewById(R.id.tv_ll);
		tv_dzywmc = (TextView) findViewById(R.id.tv_dzywmc);
		tv_dzywjz = (TextView) findViewById(R.id.tv_dzywjz);
		tv_dzyl = (TextView) findViewById(R.id.tv_dzyl);
		tv_dbfs = (TextView) findViewById(R.id.tv_dbfs);
		tv_xmjs = (TextView) findViewById(R.id.tv_xmjs);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_back.setOnClickListener(this);
		img_menu.setOnClickListener(this);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// The paid/read marker starts hidden and is revealed only by the detail handler's flag
		// checks.
		imageView1.setVisibility(View.INVISIBLE);

		rl_hy1 = (RelativeLayout) findViewById(R.id.rl_hy1);
		rl_hy2 = (RelativeLayout) findViewById(R.id.rl_hy2);
		tv_zz1 = (TextView) findViewById(R.id.tv_zz1);
		tv_zz2 = (TextView) findViewById(R.id.tv_zz2);

		view_hy1 = findViewById(R.id.view_hy1);
		view_hy2 = findViewById(R.id.view_hy2);

		lv_file_list = (ListView) findViewById(R.id.lv_file_list);
		adapter = new MyAdapter(context, listFile);
		lv_file_list.setAdapter(adapter);
		lv_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Access rules, checked in order: no login gives a message; the owner always
				// downloads; a user not of type "3" gives a message; a type "3" user downloads
				// when the flag text is "是", or otherwise only when is_pay is "1", and in every
				// other case the tap does nothing.
				if (AppCfg._instance.getCurrentUser() == null) {
					AlertMsgL("请登录后再查看该项目方的资料");
				} else {
					if (userId.equals(AppCfg._instance.getCurrentUser()
							.getUid() + "")) {
						Map map = listFile.get(arg2);
						downLoad(map);
					} else {
						if (!AppCfg._instance.getCurrentUser().getType()
								.equals("3")) {
							AlertMsgL("项目方不能查看项目方的资料");
						} else {
							// 查看附件
							if (search_project.equals("是")) {
								Map map = listFile.get(arg2);
								downLoad(map);
							} else {
								if (is_pay.equals("1")) {
									Map map = listFile.get(arg2);
									downLoad(map);
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Lists attachment names over the list it is given. getItemId returns 0 for every row, so row
	 * ids can't tell items apart.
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			Map map = list.get(position);
			// A recycled row keeps its holder in the tag, so the two child lookups run only when a
			// row is inflated.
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
			// The action icon in each row is always hidden; only the name is shown.
			holder.img_cz.setVisibility(View.GONE);
			return view;
		}
	}

	class ViewHolder {
		TextView tv_xmfj;
		ImageView img_cz;
	}

	private void downLoad(final Map map) {
		// A path whose text is empty shows a toast and starts no download.
		if (!map.get("path").toString().equals("")) {
			pd = new ProgressDialog(context);
			pd.setMessage("加载中……");
			pd.show();

			new Thread() {
				public void run() {
					try {
						// The network call runs off the main thread. The result reaches the UI
						// only through handler, which runs on the thread that created it.
						File filedoc = TextHttpPost.receiveFile(
								map.get("path") + "", context);
						Message msg = Message.obtain();
						if (filedoc != null) {
							// The suffix is everything after the last dot of the downloaded
							// file's name, so "plan.v2.pdf" gives "pdf". A name with no dot gives
							// the whole name, because lastIndexOf returns -1 and adding 1 makes
							// the start 0.
							String suffixName = filedoc.getName().substring(
									filedoc.getName().lastIndexOf(".") + 1,
									filedoc.getName().length());
							// The downloaded file is renamed to the attachment's display name only
							// when that name resolves to a file in the same directory. For
							// example, "plan.pdf" is renamed, while "sub/plan.pdf" or
							// "../plan.pdf" resolve elsewhere and keep the downloaded file under
							// its own name.
							File dir = filedoc.getAbsoluteFile().getParentFile();
							File newFile = new File(dir, map.get("name") + "");
							File newParent = newFile.getCanonicalFile().getParentFile();
							if (dir != null && newParent != null
									&& newParent.equals(dir.getCanonicalFile())) {
								filedoc.renameTo(newFile);
							} else {
								newFile = filedoc;
							}
							msg.what = DOWNLOAD_SUCCESS;
							msg.obj = newFile;
							Bundle bundle = new Bundle();
							// The suffix comes from the downloaded file's name, not from the
							// display name, so the viewer is chosen by what the server's file is
							// called.
							bundle.putString("suffixName", suffixName);
							msg.setData(bundle);
							Log.i("suffixName----------", suffixName);
						} else {
							// A null file means failure and maps to DOWNLOAD_ERROR; an exception
							// in the thread sends DOWNLOAD_ERROR from the catch below.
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
		} else {
			Toast.makeText(context, "文件网络路径有误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Message codes that the download thread sends to handler; they must differ from the other
	 * codes that handler also accepts.
	 */
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_ERROR = 2;
	ProgressDialog pd;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				File filedoc = (File) msg.obj;
				String suffixName = msg.getData().getString("suffixName");
				// Suffix matching is case-sensitive and exact, so "PDF" or "Jpg" falls through to
				// the unrecognized-format toast.
				if (suffixName.equals("pdf")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Each viewer intent adds the new-task flag and the default category, and it
					// opens the file through a file: URI built from its path.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "application/pdf");
					startActivity(intent);
				} else if (suffixName.equals("jpg") || suffixName.equals("png")
						|| suffixName.equals("jpeg")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "image/*");
					startActivity(intent);
				} else if (suffixName.equals("xls")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "application/vnd.ms-excel");
					startActivity(intent);
				} else if (suffixName.equals("xlsx")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "application/vnd.ms-excel");
					startActivity(intent);
				} else if (suffixName.equals("ppt")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
					startActivity(intent);
				} else if (suffixName.equals("pptx")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
					startActivity(intent);
				} else if (suffixName.equals("txt") || suffixName.equals("xml")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "text/plain");
					startActivity(intent);
				} else if (suffixName.equals("doc")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "application/msword");
					startActivity(intent);
				} else if (suffixName.equals("docx")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "application/msword");
					startActivity(intent);
				} else if (suffixName.equals("mp4")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(filedoc);
					intent.setDataAndType(uri, "video/*");
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "文件格式不能识别", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case DOWNLOAD_ERROR:
				Toast.makeText(context, "下载文件错误!", Toast.LENGTH_SHORT).show();
				break;
			// These codes each map to a toast; of these codes, the download thread here sends only
			// DOWNLOAD_SUCCESS and DOWNLOAD_ERROR.
			case 500:
				Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			case 501:
				Toast.makeText(context, "服务器异常！", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				Toast.makeText(context, "返回值为空！", Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Toast.makeText(context, "当前网络不可用！", Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
		// The back icon closes the screen, and the menu icon opens the popup anchored under
		// itself.
		if (v.getId() == R.id.img_back)
			finish();
		else if (v.getId() == R.id.img_menu) {
			showPopupWindow(img_menu);
		}
	}
	private void resetHeight() {
		// A list placed inside a scrolling parent would otherwise show one row, so its height is
		// set to the sum of all rows. With three 60px rows and a 2px divider, the height is 180 +
		// 2×2 + 30 = 214px.
		int totalHeight = 0;
		for(int i = 0; i < adapter.getCount(); i++){
			View v = adapter.getView(i, null, lv_file_list);
			// measure(0, 0) means unspecified width and height, so each row reports its natural
			// size.
			v.measure(0, 0);
			totalHeight += v.getMeasuredHeight();
		}
		ViewGroup.LayoutParams param = lv_file_list.getLayoutParams();
		// With no rows, (count − 1) is −1, so the height is 30 minus one divider height.
		param.height = totalHeight + lv_file_list.getDividerHeight() * (adapter.getCount() - 1) + 30;
        ((MarginLayoutParams) param).setMargins(10, 10, 10, 10);
		lv_file_list.setLayoutParams(param);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * The listener puts each loaded bitmap on the view it was requested for, and it assumes that
	 * view is an ImageView.
	 */
	private ImageLoaders imageLoaders = new ImageLoaders(context, new imageLoaderListener());
	public class imageLoaderListener implements ImageLoaders.ImageLoaderListener {

		@Override
		public void onImageLoad(View v, Bitmap bmp, String url) {
			ImageView iv = (ImageView) v;
			iv.setImageBitmap(bmp);
		}

	}
}

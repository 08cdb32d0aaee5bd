/*
 * Shows the detail page of one asset-transfer project whose integer id arrives in the launching
 * intent under "id", and lets a logged-in visitor collect it, ask for the owner's contact details,
 * report it or open its attachments. onCreate binds the views and then posts the id to the detail
 * endpoint; the detial handler fills the views and stores the owner id, the collect, pay and read
 * flags and the contact strings in fields that later clicks read. Collect and contact requests go
 * through NetFactory with their own handlers, and a successful contact reply opens a dialog built
 * from those stored fields. Attachments are fetched on a worker thread, renamed to their listed
 * name and passed to the download handler, which picks a viewer intent from the file suffix.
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资产转让项目详情
 */
public class ProjectDetialZCZR extends BaseAction implements
		OnClickListener {
	
	/**
	 * Used as Message.what values between the download thread and the download handler;
	 * DOWNLOAD_SUCCESS messages carry the File in obj and the suffix in the data bundle.
	 */
	public static final int DOWNLOAD_ERROR = 2;
	public static final int DOWNLOAD_SUCCESS = 1;
	/**
	 * Holds the displayed text "是" or "否" copied from tv_wt once details load, not the raw server
	 * value; makeDialog and the attachment click compare against these two strings.
	 */
	protected String search_project = "否";
	private ImageView img_back;
	private CircleImage img_head;
	private ImageView img_menu;
	ListView lv_file_list;
	private TextView tv_user_name;
	private TextView tv_user_type;
	private TextView tv_wt;
	private TextView tv_name;
	private TextView tv_state;
	private TextView tv_date;
	private TextView tv_xmlb;
	private TextView tv_xmlx;
	private TextView tv_szd;
	private TextView tv_zrje;
	private TextView tv_zcjz;
	private TextView tv_xmjs;
	MyAdapter adapter;
	/**
	 * The same list instance is handed to MyAdapter, so rows appended by the detail handler appear
	 * after resetHeight calls notifyDataSetChanged.
	 */
	ArrayList<Map> listFile=new ArrayList<>();
	private ImageLoaders imageLoaders=new ImageLoaders(context,new imageLoaderListener());
	/**
	 * Owner's user id as a string; stays "0" until the detail reply arrives, and is compared with
	 * the current user's uid to detect that the viewer owns the project.
	 */
	protected String userId="0";//用户id
	/**
	 * "1" means already collected; the popup picks its star icon from this, and a successful
	 * collect request sets it to "1".
	 */
	protected String is_collect="0";//是否收藏
	protected String company_name="";
	protected String email="";
	protected String phone="";
	ImageView imageView1;
	/**
	 * Compared as strings: is_pay "1" or is_read "1" shows imageView1, is_pay "2" also swaps its
	 * icon, and only is_pay "1" unlocks attachment downloads for a funder.
	 */
	protected String is_pay="0";
	protected String is_read="0";
	protected String department;//部门
	protected String position;//职位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSystemBar(this);
		setContentView(R.layout.projcet_detial_zczr);
		// Views must be bound before the request goes out, because the detail handler writes
		// straight into these fields when the reply arrives.
		LoadView();
		LoadData();
	}

	private void LoadData() {
		// An absent extra also yields 0, so a launch without a project id closes the screen before
		// any request is sent.
		int id=getIntent().getIntExtra("id", 0);
		if (id==0) {
			finish();
			return;
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id",""+id));
		NetFactory.instance().commonHttpCilent(detial, context, Config.URL_GET_PROJECT_DETAIL,list);
	}
	
	/**
	 * 打开下拉PopupWindow
	 * @param view
	 */
	private void showPopupWindow(View view) {
			// The popup is built afresh on each menu tap, so its star icon always reflects the
			// current is_collect value.
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.pop_window_money, null);
			// The final true makes the popup focusable, so it takes touches and the back key while
			// shown.
			final PopupWindow popupWindow = new PopupWindow(contentView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			LinearLayout ll_sc=(LinearLayout) contentView.findViewById(R.id.ll_sc);
			LinearLayout ll_ck=(LinearLayout) contentView.findViewById(R.id.ll_ck);
			LinearLayout ll_jb=(LinearLayout) contentView.findViewById(R.id.ll_jb);
			ImageView img_collect=(ImageView) contentView.findViewById(R.id.img_collect);
			if (is_collect.equals("1")) {
				img_collect.setImageResource(R.drawable.menu_faverate);
			}else {
				img_collect.setImageResource(R.drawable.star);
			} 
			TextView tv_sc=(TextView) contentView.findViewById(R.id.tv_sc);
			TextView tv_ck=(TextView) contentView.findViewById(R.id.tv_ck);
			TextView tv_jb=(TextView) contentView.findViewById(R.id.tv_jb);
			tv_sc.setText("收藏该项目");
			tv_ck.setText("查看联系方式");
			tv_jb.setText("举报该项目");
			ll_sc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					UserBean user=AppCfg._instance.getCurrentUser();
					if (user!=null) {
						// Only users of type "3" may collect; any other logged-in type gets a
						// refusal message and no request is made.
						if (user.getType().equals("3")) {
							AddCollect();
						}else {
							AlertMsgL("只有资金方才能进行项目的收藏操作");
						}
					}else {
						AlertMsgL("请先登录后再进行收藏");
					}
				}

			});
			ll_ck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					GetUserContact();
				}
			});
			ll_jb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					UserBean user=AppCfg._instance.getCurrentUser();
					if (user!=null) {
						Intent intent =new Intent(context,ComplainProjectActivity.class);
						// Reads the same "id" extra that LoadData sent; type "2" tells the
						// complaint screen which kind of project is reported.
						int id=getIntent().getIntExtra("id", 0);
						intent.putExtra("id", id);//项目id
						intent.putExtra("type", "2");//举报的项目类型
						startActivity(intent);
					}else {
						AlertMsgL("请先登录后再进行举报");
					}
				}
			});
			popupWindow.setTouchable(true);
			// Returning false lets every touch pass on to the popup's normal handling instead of
			// being consumed here.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			// A background drawable is set so touches outside the popup can dismiss it on older
			// platform versions.
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.def));
			popupWindow.showAsDropDown(view);

		}
	
	/**
	 * 查看联系方式
	 */
	protected void GetUserContact(){
		UserBean user=AppCfg._instance.getCurrentUser();
		if (user!=null) {
			// Users not of type "3" are refused here, so only that type ever reaches the contact
			// request.
			if (!user.getType().equals("3")) {
				AlertMsgL("项目方不能查看项目方的资料");
			}else {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("view_userid",""+user.getUid()));
				// userId is the owner id stored by the detail handler; if details never loaded it
				// is still "0".
				list.add(new BasicNameValuePair("userid",""+userId));
				list.add(new BasicNameValuePair("id",""+getIntent().getIntExtra("id", 0)));
				list.add(new BasicNameValuePair("type","1"));



				NetFactory.instance().commonHttpCilent(userContact, context, 	Config.URL_VIEW_FUND_CONTACT,list);
			}
		}else {
			AlertMsgL("请先登录后再进行查看");
		}
	};
	
	/**
	 * what 0 carries a Map whose "result" entry is the project JSON; other codes are ignored here.
	 */
	Handler detial=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map map=(Map)msg.obj;
				String jsonStr=""+map.get("result");
				try {
					JSONObject jo=new JSONObject(jsonStr);
					// getInt and getString throw on a missing key, and the catch below swallows
					// it, so every view after the failing key keeps its layout default and the
					// attachment list stays empty.
					int user_type=jo.getInt("user_type");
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
					int category=jo.getInt("category");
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
					userId = jo.getString("user_id");//项目方用户id
					is_collect = jo.getString("is_collect");//是否已被收藏
					tv_date.setText(jo.optString("add_date"));
					tv_xmlx.setText(jo.optString("type"));
					tv_name.setText(jo.optString("title"));
					int status=jo.getInt("status");
					// Only status 0 reads as in progress; any other number shows as ended.
					if (status==0) {
						tv_state.setText("进行中");
					}else {
						tv_state.setText("已结束");
					}
					tv_szd.setText(jo.optString("area"));
					// optInt returns 0 for a missing or non-numeric value, so the text becomes
					// "0万元" rather than failing.
					tv_zrje.setText(jo.optInt("money")+"万元");
					tv_zcjz.setText(jo.optInt("good_money")+"万元");
					tv_xmjs.setText(jo.optString("content"));
					// A server value of "1" displays "否" and anything else displays "是"; the next
					// line keeps that display text as search_project.
					tv_wt.setText(jo.getString("search_project").equals("1")?"否":"是");
					search_project=tv_wt.getText().toString();
					company_name = ""+jo.get("user_company");
					email = ""+jo.get("user_email");
					 phone = ""+jo.get("user_phone");
					//判断是否已付款
					is_pay = ""+jo.get("is_pay");
					is_read = ""+jo.get("is_read");
					department = ""+jo.get("department"); //部门
					position = ""+jo.get("position"); //职位
					String photo=jo.getString("user_photo");//用户头像
					imageLoaders.loadImage(img_head, photo);
					// Each element must have "name" and "path"; a missing key aborts the loop and
					// the remaining rows through the shared catch.
					JSONArray files=jo.getJSONArray("files");//附件数组
					for(int i=0;i<files.length();i++){
						JSONObject jo1=files.getJSONObject(i);
						Map tmp=new HashMap();
						tmp.put("name", jo1.getString("name"));
						tmp.put("path", jo1.getString("path"));
						listFile.add(tmp);
					}
					if (is_pay.equals("1")||is_read.equals("1")) {//如果用户已支付过，则设imageView可见
						imageView1.setVisibility(View.VISIBLE);						
					}
					// Runs after the check above, so is_pay "2" both shows imageView1 and replaces
					// its icon with yfyx.
					if (is_pay.equals("2")) {//is_pay为2时换用yfyx图标
						imageView1.setVisibility(View.VISIBLE);			
						imageView1.setImageResource(R.drawable.yfyx);
					}
					// The owner cannot collect, report or request their own contact, so the menu
					// icon is hidden when the stored owner id matches the logged-in uid.
					if (AppCfg._instance.getCurrentUser()!=null) {//如果当前用户是项目方自己  取消下拉栏
						if (userId.equals(""+AppCfg._instance.getCurrentUser().getUid())) {
							img_menu.setVisibility(View.GONE);
						}
					}
					// Recomputes the list height from the rows just added and then refreshes the
					// adapter.
					resetHeight();
				} catch (Exception e) {
				}



				break;

			default:
				break;
			}
		};
	};

	Handler userContact=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The map is only read in the failure branch, where status "201" selects the balance
			// messages.
			Map map=(Map)msg.obj;
			switch (msg.what) {
			case 0:

				makeDialog();

				break;
			default:
				// With status "201" and nobody logged in, no message is shown at all.
				if ((""+map.get("status")).equals("201")) {
					UserBean user=AppCfg._instance.getCurrentUser();
					if (user!=null) {
						if (user.getType().equals("3")) {//如果是资金方登录
							AlertMsgL("该项目方余额不足，已将您的意向发送给他。");
						}else {
							AlertMsgL("用户余额不足");
						}
					}
				}else {
					AlertMsgL("获取用户信息失败");
				}
				break;
			}
		};
	};
	/**
	 * 显示联系方式对话框
	 */
	protected void makeDialog() {

		// The dialog is shown before its content view is set because an AlertDialog window only
		// takes a custom content view once it has been shown.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.handsup_project_dialog, null);//获取自定义布局  
		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView tv_type=(TextView) layout.findViewById(R.id.tv_type);
		TextView tv_company_name=(TextView)layout.findViewById(R.id.tv_company_name);
		TextView tv_part=(TextView) layout.findViewById(R.id.tv_part);
		TextView tv_job=(TextView) layout.findViewById(R.id.tv_job);
		TextView tv_phone=(TextView) layout.findViewById(R.id.tv_phone);
		TextView tv_email=(TextView) layout.findViewById(R.id.tv_email);
		// "否" shows the owner's own type, company, department, position, phone and email;
		// otherwise fixed placeholder contact values are shown.
		if (search_project.equals("否")) {
			tv_type.setText(tv_user_type.getText());
			tv_company_name.setText(company_name);
			tv_part.setText(department);
			tv_job.setText(position);
			tv_phone.setText(phone);
			tv_email.setText(email);
		}else {
			tv_type.setText("项目方");
			tv_part.setText("项目部");
			tv_job.setText("项目经理");
			tv_company_name.setText(getResources().getString(R.string.user_company));
			tv_phone.setText(getResources().getString(R.string.user_phone));
			tv_email.setText("contact@firm.example");
		}
		tv_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TextView tv = (TextView) arg0;
				// ACTION_CALL dials straight away rather than opening the dialer, and needs the
				// phone-call permission to start.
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
				// The mailto URI addresses the message to the text shown in the view, with empty
				// subject and body.
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + tv.getText().toString()));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(data);

			}
		});
		RelativeLayout zj=(RelativeLayout) layout.findViewById(R.id.rl_zjxm);
		// The row is hidden, so its click listener below only runs if something makes it visible
		// again.
		zj.setVisibility(View.GONE);
		zj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent=new Intent(context, HandsUpActivity.class);
				int id=getIntent().getIntExtra("id", 0);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}

	/**
	 * 收藏项目
	 */
	protected void AddCollect(){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Same project id as the detail request; type "1" is sent with every collect request.
		int id=getIntent().getIntExtra("id", 0);
		list.add(new BasicNameValuePair("id",""+id));
		list.add(new BasicNameValuePair("type","1"));

		NetFactory.instance().commonHttpCilent(collect, context, 	Config.URL_ADD_COLLECT,list);
	}
	Handler collect=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Map obj=(Map)msg.obj;
			AlertMsgS("收藏成功");
			// Marks the project collected locally so the next popup shows the collected icon
			// without reloading details.
			is_collect="1";
				break;

			default:
				Map map=(Map)msg.obj;
				// Status "201" is shown as already collected; other failures show nothing.
				if ((""+map.get("status")).equals("201")) {
					AlertMsgS("已收藏");
				}

				break;
			}
		};
	};
	/**
	 * 初始化视图
	 */
	public void LoadView(){
        // From KitKat on, the top padding equals the status bar height so content is not drawn
        // under a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
            ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
        }
        // When MainActivity.version_name is "2.0", a quit broadcast is sent and this activity is
        // finished.
        if (MainActivity.version_name.equals("2.0")) {
            Intent intent = new Intent();
            intent.setAction("com.typ.ygrz.quit");
            sendBroadcast(intent);
            finish();
        }
		img_back=(ImageView) findViewById(R.id.img_back);
		img_head=(CircleImage) findViewById(R.id.img_head);
		imageView1=(ImageView) findViewById(R.id.imageView1);
		imageView1.setVisibility(View.INVISIBLE);
		tv_user_name=(TextView) findViewById(R.id.tv_user_name);
		tv_user_type=(TextView) findViewById(R.id.tv_user_type);
		tv_wt=(TextView) findViewById(R.id.tv_wt);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_state=(TextView) findViewById(R.id.tv_state);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_xmlb=(TextView) findViewById(R.id.tv_xmlb);
		tv_xmlx=(TextView) findViewById(R.id.tv_xmlx);
		tv_szd=(TextView) findViewById(R.id.tv_szd);
		tv_zrje=(TextView) findViewById(R.id.tv_zrje);
		tv_zcjz=(TextView) findViewById(R.id.tv_zcjz);
		tv_xmjs=(TextView) findViewById(R.id.tv_xmjs);
		img_menu=(ImageView) findViewById(R.id.img_menu);
		img_back.setOnClickListener(this);
		img_menu.setOnClickListener(this);
		lv_file_list=(ListView) findViewById(R.id.lv_file_list);	
		// The adapter shares listFile, so it starts empty and is filled later by the detail
		// handler.
		adapter=new MyAdapter(context,listFile);
		lv_file_list.setAdapter(adapter);
		lv_file_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {
				// Download rules in order: must be logged in; the owner downloads freely; other
				// users must be type "3"; then "是" in search_project allows download, else only
				// is_pay "1" does, and any other is_pay value does nothing.
				if (AppCfg._instance.getCurrentUser()==null) {
					AlertMsgL("请登录后再查看该项目方的资料");
				}else {
			if (userId.equals(""+AppCfg._instance.getCurrentUser().getUid())) {//如果是自己
						Map map=listFile.get(arg2);
				downLoad(map);
			}else {
			if (!AppCfg._instance.getCurrentUser().getType().equals("3")) {
				AlertMsgL("项目方不能查看项目方的资料");
			}else {
				if (search_project.equals("是")) {
					Map map=listFile.get(arg2);
				downLoad(map);
				} else {
					if (is_pay.equals("1")) {//已付款
						Map map=listFile.get(arg2);
					
					downLoad(map);
					}
				}
			}
				}
		}
		}
		});
		
	}
	
	/**文件下载
	 * @param map
	 */
	private void downLoad(Map map){
		// An empty path shows a toast instead of starting the download thread.
		if (!map.get("path").toString().equals("")) {
			pd=new ProgressDialog(context);
			pd.setMessage("加载中……");
			pd.show();
			// The download runs off the main thread; results go back through handler so viewer
			// intents and toasts are started on the main thread.
			new Thread(){
				@Override
				public void run() {
					try {
						File filedoc =TextHttpPost.receiveFile(map.get("path")+"",context);
						Message msg=Message.obtain();
						if(filedoc!=null ){
							// The suffix is everything after the last dot of the downloaded
							// file's name, not the attachment name: "a.tar.gz" gives "gz", and
							// a name with no dot gives the whole name, since lastIndexOf returns -1.
							// The handler picks the viewer type from this value.
							String suffixName = filedoc.getName().substring(filedoc.getName().lastIndexOf(".")+1, filedoc.getName().length());
							// The file is renamed inside its download folder to the attachment's
							// listed name, keeping the downloaded name when the listed name has no
							// usable final part.
							File newFile = new File(filedoc.getParentFile(), localFileName(map.get("name")+"", filedoc.getName()));
							filedoc.renameTo(newFile);
							msg.what=DOWNLOAD_SUCCESS;
							msg.obj=newFile;
					    	Bundle bundle = new Bundle();
					    	bundle.putString("suffixName", suffixName);
					    	msg.setData(bundle);
                            Log.i("suffixName----------", suffixName);
						}else{
							msg.what=DOWNLOAD_ERROR;
						}
						handler.sendMessage(msg);
						pd.dismiss();
					} catch (Exception e) {
						pd.dismiss();
						// Any exception from the download or rename is reported as DOWNLOAD_ERROR.
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
						e.printStackTrace();
					}
				};
			}.start();
		}else {
			Toast.makeText(context, "文件网络路径有误", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 取附件名中的文件名部分，无有效文件名时使用默认名
	 */
	private static String localFileName(String name, String fallback) {
		// File.getName keeps only the last path element, so "docs/report.pdf" gives "report.pdf";
		// "", "." and ".." fall back to the downloaded name.
		String base = new File(name).getName();
		if (base.length() == 0 || base.equals(".") || base.equals("..")) {
			return fallback;
		}
		return base;
	}
	/**
	 * Created per download and dismissed from the worker thread on both success and error paths.
	 */
	ProgressDialog pd;
	/**
	 * Besides the two download codes, the other numeric codes listed only show a toast.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
	    	Intent intent=null;
	    	File filedoc=null;
	    	String suffixName="";
			switch (msg.what) {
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
			case DOWNLOAD_SUCCESS://下载成功
				filedoc=(File)msg.obj;
		    	suffixName = msg.getData().getString("suffixName");
				// Matching is case-sensitive, so "PDF" or "JPG" falls through to the
				// unrecognised-format toast.
				if(suffixName.equals("pdf")){
					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/pdf");
					startActivity(intent);
				}else if( suffixName.equals("jpg") ||  suffixName.equals("png") ||  suffixName.equals("jpeg") ){
					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "image/*");
					startActivity(intent);
				}else if(suffixName.equals("xls")){
					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/vnd.ms-excel");
					startActivity(intent);
				}else if(suffixName.equals("xlsx")){
					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/vnd.ms-excel");
					startActivity(intent);
				}else if(suffixName.equals("ppt")){

					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/vnd.ms-powerpoint");
					startActivity(intent);
				}else if(suffixName.equals("pptx")){

					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/vnd.ms-powerpoint");
					startActivity(intent);
				}else if(suffixName.equals("txt")){
					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "text/plain");
					startActivity(intent);
				}else if(suffixName.equals("doc")){
					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/msword");
					startActivity(intent);
				}else if(suffixName.equals("docx")){
					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "application/msword");
					startActivity(intent);
				}else if(suffixName.equals("mp4")){
					// Any suffix not listed, including a name with no dot, ends in the
					// unrecognised-format toast.
					intent = new Intent("android.intent.action.VIEW");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(filedoc), "video/*");
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), "文件格式不能识别", Toast.LENGTH_LONG).show();
				}
				break;
			case DOWNLOAD_ERROR:
				Toast.makeText(context, "下载文件错误!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// 返回键
		if (v.getId() == R.id.img_back) {
			finish();
		}else if(v.getId()==R.id.img_menu){//展开下拉栏
			showPopupWindow(img_menu);
		}

	}

	/**
	 * Shows one row per attachment with only its name; the action icon in each row is always
	 * hidden.
	 */
	class MyAdapter extends BaseAdapter{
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
			// Every row reports id 0; the item click uses the row position to look up listFile.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			Map map=list.get(position);
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// view is first inflated.
			if (view==null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.file_list_item, null, false);
				holder.tv_xmfj=(TextView) view.findViewById(R.id.tv_xmfj);
				holder.img_cz=(ImageView) view.findViewById(R.id.img_cz);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_xmfj.setText(""+map.get("name"));
			holder.img_cz.setVisibility(View.GONE);
			return view;
		}

	}

	class ViewHolder{
		TextView tv_xmfj;
		ImageView img_cz;
	}
	/**
	 * 动态设置listview的高度 
	 */
	private void resetHeight() 
	{ 
		// Heights are summed because the list is sized to show all rows at once instead of
		// scrolling.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) { 
			View v = adapter.getView(i , null , lv_file_list);
			// measure(0,0) passes UNSPECIFIED specs, so each row reports its natural height.
			v.measure(0,0);
			totalHeight +=  v.getMeasuredHeight();
		}
		LayoutParams param =lv_file_list.getLayoutParams(); 
		// Example: three rows of 60 px with a 1 px divider give 180 + 2 + 30 = 212 px; with no
		// rows the result is 30 minus one divider height.
		param.height =totalHeight+(lv_file_list.getDividerHeight() * (adapter.getCount() - 1))+30;
		((MarginLayoutParams) param).setMargins(10,10,10, 10);
		lv_file_list.setLayoutParams(param); 
		adapter.notifyDataSetChanged();


	}
	/**
	 * The loader calls back with the target view, which is assumed to be an ImageView, and the
	 * bitmap is set on it directly.
	 */
	public class imageLoaderListener implements ImageLoaderListener {

		@Override
		public void onImageLoad(View v, Bitmap bmp, String url) {

			ImageView iv = (ImageView) v;

			iv.setImageBitmap(bmp);

		}

	}


}

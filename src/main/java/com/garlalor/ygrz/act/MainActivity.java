/*
 * Runs the app's main screen: a tab host with five tabs and a custom bottom bar of five panels
 * that picks and highlights the tab. On create it loads config and saved settings, then sends a
 * login request (account or third-party), a version query and an update check, builds the tabs and
 * registers a quit receiver. Network replies come back through Handler fields, which store the
 * user in AppCfg and rebuild the tabs so the fourth tab matches login state and user type. The
 * static userStateChange flag lets onResume rebuild the tabs the same way.
 */
package com.garlalor.ygrz.act;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.category.CategoryManager;
import com.garlalor.ygrz.model.UserBean;
import com.garlalor.ygrz.net.NetFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all five bottom panels; the tab host's own indicators only
 * carry text, and tab changes are made from onClick.
 */
public class MainActivity extends TabActivity implements View.OnClickListener
{
	/**
	 * Public and static so any screen can ask for a tab rebuild; onResume and both login reply
	 * handlers set it back to false.
	 */
	public static boolean userStateChange = false;
	/**
	 * Set true only in fillTab when a logged-in user has type "0"; nothing in this class sets it
	 * back to false.
	 */
	public static boolean  IsNoType = false;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * These three statics stay as empty strings until the appVersion handler parses a successful
	 * version reply.
	 */
	public static String version_code = "";
	public static String version_name = "";
	public static String update_log = "";
	/**
	 * Assigned in fillTab, so it is null until LoadView has run; the reply handlers, onResume and
	 * onClick all rely on it being set.
	 */
	private TabHost tabHost;
	//首页 搜索 分类 我的 俱乐部 控件
	LinearLayout ll_panel1;
	LinearLayout ll_panel2;
	LinearLayout ll_panel3;
	LinearLayout ll_panel4;
	LinearLayout ll_panel5;
	TextView tv_panel1;
	TextView tv_panel2;
	TextView tv_panel3;
	TextView tv_panel4;
	TextView tv_panel5;
	ImageView img_panel1;
	ImageView img_panel2;
	ImageView img_panel3;
	ImageView img_panel4;
	ImageView img_panel5;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try 
		{
			// An IOException is swallowed here, and start-up goes on with whatever state Config
			// already has.
			Config.init(this);
		} catch (IOException e2)
		{
		}
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Loads the saved fields that login() reads (userName, password, LoginType, ThirdToken,
		// ThirdType), so this call must come before login().
		AppCfg._instance.getParameters(this.getApplicationContext());	
		BaseAction.initSystemBar(this);  
		// The reply Handlers were created on the main thread, so their messages can only run after
		// onCreate returns, by which time LoadView has set tabHost.
		login();	
		LoadView();
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.typ.ygrz.quit");
		// Any broadcast with this action finishes the activity; the receiver is unregistered in
		// onDestroy.
		this.registerReceiver(receiveBroadCast,filter);

		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setDialogListener(null);
		// Only two statuses get a response: 0 shows the update dialog with the returned info, and
		// 3 shows a connection-timeout toast. Every other status is ignored.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() 
		{
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) 
			{  
				switch (updateStatus) 
				{  
					case 0: //有更新
						UmengUpdateAgent.showUpdateDialog(MainActivity.this.getApplicationContext(), updateInfo);  
						break;
					case 3: //超时
						Toast.makeText(MainActivity.this.getApplicationContext(), "连接超时，请稍候重试", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
		getAppVersion();
	}
	//版本检查
	Handler appVersion = new Handler()  
	{  
		// Only what == 0 is handled. msg.obj must be a Map whose "result" holds the JSON text.
		public void handleMessage(Message msg) 
		{  
			switch (msg.what) 
			{  
				case 0: //成功
				{
					Map map = (Map)msg.obj;
					String result = map.get("result").toString();
					try 
					{
						// The three statics are written only after all three gets succeed, so a
						// reply that lacks any key throws JSONException and leaves all three
						// unchanged. The empty-string concatenation turns a numeric field into
						// text, for example 12 becomes "12".
						JSONObject jo = new JSONObject(result);
						String vcode =""+ jo.get("version_code");
						String vname =""+ jo.get("version_name");
						String vlog =""+ jo.get("update_log");
						MainActivity.version_code = vcode;
						MainActivity.version_name = vname;
						MainActivity.update_log = vlog;
					} 
					catch (JSONException e) 
					{

					}
				}
				break;
			}
		}
	};
	private void getAppVersion()
	{
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		BasicNameValuePair pair2 = new BasicNameValuePair("identify", "");
		list.add(pair2);
		// The reply is delivered to the appVersion handler above.
		NetFactory.instance().commonHttpCilent(appVersion, this.getApplicationContext(), Config.GET_APP_VERSION, list);
	}
	//这部分代码负责记录登录状态与登录

	//login返回处理回显
	Handler handler = new Handler()  
	{  
		// Handles the account-login reply. The result is URL-decoded before parsing, so an encoded
		// body such as "%7B...%7D" turns into "{...}".
		public void handleMessage(Message msg) 
		{  
			switch (msg.what) 
			{  
			
				case 0:
				{
					Map map = (Map)msg.obj;
					String s = map.get("result")+"";
					try 
					{
						String result = URLDecoder.decode(s,"utf-8");
						JSONObject jo = new JSONObject(result);
						UserBean user = new UserBean();
						user.init(jo);
						// If decoding or parsing throws, the current user is not replaced, and the
						// branch below decides login state from whatever user AppCfg already
						// holds.
						AppCfg._instance.setCurrentUser(user);
					} catch (Exception e) 
					{

					}
					// This handler rebuilds the tabs itself below, so the flag is cleared and the
					// next onResume does not rebuild them again.
					MainActivity.userStateChange = false;
					AppCfg._instance.save();
					UserBean user = AppCfg._instance.getCurrentUser();
					if(user == null)
					{
						login = false;
						// The two branches differ only in the login flag that fillTab reads. The
						// current index is saved before the tabs are cleared and set again after
						// the same five tabs are re-added in the same order, so the user stays on
						// the tab they were viewing.
						int index = tabHost.getCurrentTab();
						tabHost.setCurrentTab(0);
						tabHost.clearAllTabs();
						fillTab();
						tabHost.setCurrentTab(index);
					}
					else 
					{
						login = true;
						int index = tabHost.getCurrentTab();
						tabHost.setCurrentTab(0);
						tabHost.clearAllTabs();
						fillTab();
						tabHost.setCurrentTab(index);
					}
				}
				break;
			}
		}
	};
	//第3方登录
	Handler third_login = new Handler()  
	{  
		// Works like the account-login handler for the third-party reply, and also handles what ==
		// 101, which shows a login-timeout toast and leaves the tabs unchanged.
		public void handleMessage(Message msg) 
		{  
			switch (msg.what) 
			{  
				
				case 0: //成功
				{
					Map map = (Map)msg.obj;
					String s = map.get("result")+"";
					try 
					{
						String result = URLDecoder.decode(s,"utf-8");
						JSONObject jo = new JSONObject(result);
						UserBean user = new UserBean();
						user.init(jo);
						AppCfg._instance.setCurrentUser(user);
					} catch (Exception e) 
					{

					}
					MainActivity.userStateChange = false;
					AppCfg._instance.save();
					MainActivity.userStateChange = false;
					AppCfg._instance.save();
					// Any failure while parsing leaves the previous current user in place, and
					// that user decides which branch runs.
					UserBean user = AppCfg._instance.getCurrentUser();
					if(user == null)
					{
						login = false;
						int index = tabHost.getCurrentTab();
						tabHost.setCurrentTab(0);
						tabHost.clearAllTabs();
						fillTab();
						tabHost.setCurrentTab(index);
					}
					else 
					{
						login = true;
						int index = tabHost.getCurrentTab();
						tabHost.setCurrentTab(0);
						tabHost.clearAllTabs();
						fillTab();
						tabHost.setCurrentTab(index);
					}
				}
				break;
				case 101:
				{
					Toast.makeText(getApplicationContext(), "登录超时", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	//登录请求
	private void login()
	{
		// LoginType "1" sends an account login only when both the saved name and password are
		// non-empty. LoginType "2" sends the saved third-party token as uid, along with its type.
		// Any other value sends no request, and the tabs keep their logged-out form.
		String userName = AppCfg._instance.userName;
		String pwd = AppCfg._instance.password;
		if(AppCfg._instance.LoginType.equals("1"))
		{
			if(!userName.equals("") && !pwd.equals(""))
			{
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				BasicNameValuePair pair1 = new BasicNameValuePair("username", userName);
				list.add(pair1);
				BasicNameValuePair pair2 = new BasicNameValuePair("password", pwd);
				list.add(pair2);
				BasicNameValuePair pair3 = new BasicNameValuePair("identify", "");
				list.add(pair3);
				NetFactory.instance().commonHttpCilent(handler
						, this.getApplicationContext(), Config.URL_LOGIN_USER, list);
			}
		}
		else if(AppCfg._instance.LoginType.equals("2"))
		{
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair pair1 = new BasicNameValuePair("uid", AppCfg._instance.ThirdToken);
			list.add(pair1);
			BasicNameValuePair pair2 = new BasicNameValuePair("type", AppCfg._instance.ThirdType);
			list.add(pair2);
			BasicNameValuePair pair3 = new BasicNameValuePair("nickname", "");
			list.add(pair3);
			BasicNameValuePair pair4 = new BasicNameValuePair("photo", "");
			list.add(pair4);
		
			NetFactory.instance().commonHttpCilent(third_login
					, this.getApplicationContext(), Config.URL_THIRD_REQUEST_TOKEN, list);
		}
		
	}
	/**
	 * Stays false until a login reply or onResume sets it; fillTab reads it to choose the fourth
	 * tab.
	 */
	boolean login = false;
	private void LoadView()
	{
		// Must run after setContentView, because these lookups read the main layout.
		ll_panel1 = (LinearLayout)findViewById(R.id.ll_panel1);
		ll_panel2 = (LinearLayout)findViewById(R.id.ll_panel2);
		ll_panel3 = (LinearLayout)findViewById(R.id.ll_panel3);
		ll_panel4 = (LinearLayout)findViewById(R.id.ll_panel4);
		ll_panel5 = (LinearLayout)findViewById(R.id.ll_panel5);
		tv_panel1 = (TextView)findViewById(R.id.tv_panel1);
		tv_panel2 = (TextView)findViewById(R.id.tv_panel2);
		tv_panel3 = (TextView)findViewById(R.id.tv_panel3);
		tv_panel4 = (TextView)findViewById(R.id.tv_panel4);
		tv_panel5 = (TextView)findViewById(R.id.tv_panel5);
		img_panel1 = (ImageView)findViewById(R.id.img_panel1);
		img_panel2 = (ImageView)findViewById(R.id.img_panel2);
		img_panel3 = (ImageView)findViewById(R.id.img_panel3);
		img_panel4 = (ImageView)findViewById(R.id.img_panel4);
		img_panel5 = (ImageView)findViewById(R.id.img_panel5);

		ll_panel1.setOnClickListener(this);
		ll_panel2.setOnClickListener(this);
		ll_panel3.setOnClickListener(this);
		ll_panel4.setOnClickListener(this);
		ll_panel5.setOnClickListener(this);
		//填充选项卡
		fillTab();
		//首先选中
		changeColor(R.id.ll_panel1);		

	}
	//填充主要选项卡
	private void fillTab() 
	{
		// The tabs are added in a fixed order under the tags 首页, 搜索, 分类, 我的, 俱乐部. onClick selects
		// tabs by these tags, and the rebuild code restores tabs by index, so both depend on this
		// order.
		tabHost = getTabHost();
		//选项卡一  首页
		Intent intent = new Intent().setClass(this,WelcomePanel.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("首页").setIndicator("首页")
				.setContent(intent);
		tabHost.addTab(spec);
		//选项卡二 搜索
		intent = new Intent().setClass(this,SearchPanel.class);
		spec = tabHost.newTabSpec("搜索").setIndicator("搜索")
				.setContent(intent);
		tabHost.addTab(spec);
		//选项卡三 分类
		intent = new Intent().setClass(this,CategoryManager.class);
		spec = tabHost.newTabSpec("分类").setIndicator("分类")
				.setContent(intent);
		tabHost.addTab(spec);
		//选项卡四 我的
		//根据是否登录及用户类型
		if(login)
		{
			// Type "1" or "2" gets MySelfPanel1 and "3" gets MySelfPanel2. Type "0" gets
			// MySelfPanel and also opens ModifyUserInfo, which happens again on every rebuild
			// while the type stays "0". Any other type adds no 我的 tab, which leaves four tabs.
			String type = AppCfg._instance.getCurrentUser().getType();
			if(type.equals("1") || type.equals("2"))
			{
				intent = new Intent().setClass(this,MySelfPanel1.class);
				spec = tabHost.newTabSpec("我的").setIndicator("我的")
						.setContent(intent);
				tabHost.addTab(spec);
			}
			else if(type.equals("3"))
			{
				intent = new Intent().setClass(this,MySelfPanel2.class);
				spec = tabHost.newTabSpec("我的").setIndicator("我的")
						.setContent(intent);
				tabHost.addTab(spec);
			}
			else if(type.equals("0")) { 
				MainActivity.IsNoType =true;
				intent = new Intent().setClass(this,MySelfPanel.class);
				spec = tabHost.newTabSpec("我的").setIndicator("我的")
						.setContent(intent);
				tabHost.addTab(spec);
				Intent it = new Intent(getApplicationContext(),
						ModifyUserInfo.class);
				startActivity(it);
			}
		}
		else 
		{
			intent = new Intent().setClass(this,MySelfPanel.class);
			spec = tabHost.newTabSpec("我的").setIndicator("我的")
					.setContent(intent);
			tabHost.addTab(spec);
		}
		//选项卡五 俱乐部
		intent = new Intent().setClass(this,ClubPanelActivity.class);
		spec = tabHost.newTabSpec("俱乐部").setIndicator("俱乐部")
				.setContent(intent);
		tabHost.addTab(spec);
	}
	//监听 从其他页面返回的userStateChange


	@Override
	protected void onResume() 
	{
		// onResume also runs just after onCreate; the rebuild only happens when some screen has
		// set the flag. The flag is cleared first, so one request causes one rebuild.
		super.onResume();
		//刷新选项卡
		if(MainActivity.userStateChange== true)
		{
			MainActivity.userStateChange = false;
			UserBean user = AppCfg._instance.getCurrentUser();
			if(user == null)
			{
				login = false;
				int index = tabHost.getCurrentTab();
				tabHost.setCurrentTab(0);
				tabHost.clearAllTabs();
				fillTab();
				tabHost.setCurrentTab(index);
			}
			else 
			{
				login = true;
				int index = tabHost.getCurrentTab();
				tabHost.setCurrentTab(0);
				tabHost.clearAllTabs();
				fillTab();
				tabHost.setCurrentTab(index);
			}
		}
	}
	//改变选中和颜色
	private void changeColor(int v)
	{
		// The chosen panel gets orange text and an orange icon tint (255, 165, 0), and the other
		// four get gray (136 on each channel). An id that matches no case changes nothing.
		switch (v) 
		{
			case R.id.ll_panel1://橙色
				tv_panel1.setTextColor(getResources().getColor(R.color.orange));
				tv_panel2.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel3.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel4.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel5.setTextColor(getResources().getColor(R.color.gray_888));
				img_panel1.setColorFilter(Color.argb(255, 255, 165, 0));//橙色
				img_panel2.setColorFilter(Color.argb(255, 136, 136, 136));//灰色
				img_panel3.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel4.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel5.setColorFilter(Color.argb(255, 136, 136, 136));
				break;
			case R.id.ll_panel2:
				tv_panel1.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel2.setTextColor(getResources().getColor(R.color.orange));
				tv_panel3.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel4.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel5.setTextColor(getResources().getColor(R.color.gray_888));
				img_panel1.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel2.setColorFilter(Color.argb(255, 255, 165, 0));
				img_panel3.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel4.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel5.setColorFilter(Color.argb(255, 136, 136, 136));
				break;
			case R.id.ll_panel3:
				tv_panel1.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel2.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel3.setTextColor(getResources().getColor(R.color.orange));
				tv_panel4.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel5.setTextColor(getResources().getColor(R.color.gray_888));
				img_panel1.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel2.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel3.setColorFilter(Color.argb(255, 255, 165, 0));
				img_panel4.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel5.setColorFilter(Color.argb(255, 136, 136, 136));
				break;
			case R.id.ll_panel4:
				tv_panel1.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel2.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel3.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel4.setTextColor(getResources().getColor(R.color.orange));
				tv_panel5.setTextColor(getResources().getColor(R.color.gray_888));
				img_panel1.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel2.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel3.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel4.setColorFilter(Color.argb(255, 255, 165, 0));
				img_panel5.setColorFilter(Color.argb(255, 136, 136, 136));
				break;
			case R.id.ll_panel5:
				tv_panel1.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel2.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel3.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel4.setTextColor(getResources().getColor(R.color.gray_888));
				tv_panel5.setTextColor(getResources().getColor(R.color.orange));
				img_panel1.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel2.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel3.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel4.setColorFilter(Color.argb(255, 136, 136, 136));
				img_panel5.setColorFilter(Color.argb(255, 255, 165, 0));

				break;

		}
	}
	//3秒内再按一次back弹出退出确认
	private long firstime=0;
	@Override  
	public  boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		// Because firstime starts at 0, the first press is always more than 3000 ms after it, so
		// the first press only shows the hint toast and consumes the event.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{  
			// For example, a press at 10000 ms shows the hint and stores 10000. A press at 12000
			// gives a difference of 2000, which falls through to the dialog. A press at 14000
			// would give 4000 and show the hint again.
			long secondtime= System.currentTimeMillis();
			if(secondtime-firstime>3000)
			{
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();  
				firstime=System.currentTimeMillis();
				return true;
			}
		} 
		// This is reached only by a second back press within 3000 ms of the stored time. The
		// confirm dialog shows and consumes the event, so only its buttons decide what happens.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{

			//提示关闭
			new AlertDialog.Builder(this)  
					.setTitle("退出")  
					.setMessage("退出后无法接收到消息,确认要退出吗？")  
					.setPositiveButton("确认", 
							new DialogInterface.OnClickListener()
					{  
						public void onClick(DialogInterface dialog, int whichButton)
						{ 
							// Moves the whole task to the background instead of finishing, so this
							// activity and its tabs stay alive.
							MainActivity.this.moveTaskToBack(true);
						}  
					})  
					.setNegativeButton("取消", 
							new DialogInterface.OnClickListener()
					{  
						public void onClick(DialogInterface dialog, int whichButton){ 
							//取消 不作为
							dialog.dismiss();
						}
					})  
					.show();  
			return true;
		} 	 
		return super.onKeyDown(keyCode, event);  
	}
	@Override
	public void onClick(View v) 
	{
		// Each panel first recolors the bar and then selects its tab by the tag set in fillTab.
		if(v.getId() == R.id.ll_panel1)
		{
			changeColor(v.getId());
			tabHost.setCurrentTabByTag("首页");
		}
		else if(v.getId() == R.id.ll_panel2)
		{
			changeColor(v.getId());
			tabHost.setCurrentTabByTag("搜索");
		}
		else if(v.getId() == R.id.ll_panel3)
		{
			changeColor(v.getId());
			tabHost.setCurrentTabByTag("分类");
		}
		else if(v.getId() == R.id.ll_panel4)
		{
			changeColor(v.getId());
			tabHost.setCurrentTabByTag("我的");
			//已登录则重新获取用户信息
			UserBean user = AppCfg._instance.getCurrentUser();
			if(user != null)
			{ 
				LoadData();
			}
		}
		else if(v.getId() == R.id.ll_panel5)
		{
			changeColor(v.getId());
			tabHost.setCurrentTabByTag("俱乐部");
		}
	}
	/**
	 * Finishes the activity on any broadcast that matches the filter registered in onCreate.
	 */
	class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			refresh();
		}
	}
	private void refresh()
	{
		finish();
	}
	@Override
	protected void onDestroy()
	{
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}
	//获取用户登录后详细信息
	Handler userInfo = new Handler()  
	{  
		// Unlike the login replies, this reply is parsed without URL-decoding.
		public void handleMessage(Message msg) {  
			switch (msg.what) 
			{  
				case 0://成功
				{
					Map map = (Map)msg.obj;
					String result = map.get("result")+"";
					try 
					{
						JSONObject jo = new JSONObject(result);
						UserBean user = new UserBean(); 
						user.init(jo);
						//保留当前用户的token
						user.setToken(AppCfg._instance.getCurrentUser().getToken());
						AppCfg._instance.setCurrentUser(user);
					} catch (Exception e) 
					{

					}
				}
				break;
			}
		}
	};
	private void LoadData()
	{
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// String.valueOf turns the uid into request text whatever type getUid returns.
		String uid = String.valueOf(AppCfg._instance.getCurrentUser().getUid());
		BasicNameValuePair pair1 = new BasicNameValuePair("uid", uid);
		list.add(pair1);
		// The reply goes to the userInfo handler, which replaces the current user while keeping
		// its token.
		NetFactory.instance().commonHttpCilent(userInfo, this.getApplicationContext(), Config.URL_GET_USERINFO, list);
	}
}

/*
 * Builds the settings screen: it shows the app version, sends taps on the setting rows to the
 * password, notice-list, about and feedback screens, and handles logout. Logout, and a message
 * with what 0 posted to the handler, both clear the current user and the stored login fields in
 * AppCfg, save them and close the screen.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.util.SysUtils;

import java.util.Map;

public class SettingActivity extends BaseAction implements View.OnClickListener {
	/**
	 * Each row and button is looked up in LoadView and sends its taps to onClick, which switches
	 * on the view id.
	 */
	RelativeLayout rl_feedback,rl_update_pwd,rl_notice,rl_dt,rl_about;
	ImageView img_back;
	Button btn_logout;
	TextView tv_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initSystemBar(this);
		LoadView();
	}
	/**
	 * Reads versionName from this package's PackageInfo. Any exception returns an empty string, so
	 * the version label is left blank and the screen still opens.
	 */
	public String getVersion() {
		  try {
			  PackageManager manager = this.getPackageManager();
			  PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			  return info.versionName;

		  } catch (Exception e) {
			  return "";
		  }
	  }
	private void LoadView() {
		// From KitKat on, the root layout's top padding is set to the status bar height so the
		// content starts below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		tv_version=(TextView)findViewById(R.id.tv_version);
		rl_update_pwd=(RelativeLayout)findViewById(R.id.rl_update_pwd);
		rl_notice=(RelativeLayout)findViewById(R.id.rl_notice);
		rl_dt=(RelativeLayout)findViewById(R.id.rl_dt);
		rl_about=(RelativeLayout)findViewById(R.id.rl_about);
		rl_feedback=(RelativeLayout)findViewById(R.id.rl_feedback);
		img_back=(ImageView)findViewById(R.id.img_back);
		btn_logout=(Button)findViewById(R.id.btn_logout);
		rl_update_pwd.setOnClickListener(this);
		rl_notice.setOnClickListener(this);
		rl_dt.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		img_back.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		tv_version.setText(getVersion());
	}
	/**
	 * Message what 0 runs the same reset as logout, what 101 shows an alert, and any other code is
	 * ignored.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:  
				Map map = (Map) msg.obj;  
				AppCfg._instance.setCurrentUser(null);
				MainActivity.userStateChange = true;
				AppCfg._instance.LoginType = "0";
				AppCfg._instance.ThirdToken = "";
				AppCfg._instance.ThirdType = "0";
				AppCfg._instance.password = "";
				AppCfg._instance.save();
				finish();
				break; 
			case 101:
				AlertMsgL("超时");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.rl_update_pwd:
			intent = new Intent(context, UpdatePasswordActivity.class);
			startActivity(intent);
			break;
		// The two notice rows open the same list screen and differ only in the type extra: "2"
		// here and "1" for rl_dt below.
		case R.id.rl_notice:
			intent = new Intent(context, AppNoticeListActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.rl_dt:
			intent = new Intent(context, AppNoticeListActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.rl_about:
			intent = new Intent(context, WebBrowserActivity.class);
			// The page address comes from a string resource, so it can be changed without touching
			// this class.
			intent.putExtra("param_url", getResources().getString(R.string.about_app));
			intent.putExtra("param_title", "关于APP");
			startActivity(intent);
			break;
		case R.id.rl_feedback:
			// ComplainProjectActivity with type "1" is the 意见反馈 form
			intent = new Intent(context, ComplainProjectActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.btn_logout:
			logout();
			break;
		}
	}
	
	/**
	 * Clears the user, sets the login type and third-party type to "0", empties the token and
	 * password, and sets MainActivity.userStateChange. save() runs before finish() so the cleared
	 * state is stored before the screen closes.
	 */
	public void logout(){
		AppCfg._instance.setCurrentUser(null);
		MainActivity.userStateChange = true;
		AppCfg._instance.LoginType = "0";
		AppCfg._instance.ThirdToken = "";
		AppCfg._instance.ThirdType = "0";
		AppCfg._instance.password = "";
		AppCfg._instance.save();
		finish();
	}
	
}

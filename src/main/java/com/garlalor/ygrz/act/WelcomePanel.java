/*
 * Builds the app's home screen: an auto-advancing ad gallery with a row of position dots, three
 * lists (funds, projects, activities), "more" links to search screens, and a share menu. Two HTTP
 * requests go out at start-up. Their handlers parse the JSON replies, fill the shared lists and
 * the ad list, and only then build the gallery and resize each list to fit its rows. A Timer task
 * moves the gallery one item forward on each tick by posting to a main-thread handler. A helper
 * thread can release that task when it is blocked, and onDestroy stops both.
 */
package com.garlalor.ygrz.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.garlalor.ygrz.R;
import com.garlalor.ygrz.adapter.ClubAdapter;
import com.garlalor.ygrz.adapter.NewMoneyAdapter;
import com.garlalor.ygrz.adapter.NewProjectAdapter;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.model.Ad;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.view.GuideGallery;
import com.garlalor.ygrz.view.ImageAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomePanel extends BaseAction implements View.OnClickListener{
	/**
	 * Stays null until init runs after the ad reply arrives, so the timer task and the gallery
	 * handler must not assume it is set.
	 */
	public GuideGallery images_ga;
	/**
	 * Holds the decoded default picture under the key "background_non_load", put there by init
	 * before the gallery adapter is attached.
	 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	ListView lv_new_money;
	ListView lv_new_proj;
	ListView lv_new_act;
	TextView tv_more1 = null;
	TextView tv_more2 = null;
	TextView tv_more3 = null;
	ImageView img_more1 = null;
	ImageView img_more2 = null;
	ImageView img_more3 = null;
	ImageView img_back = null;
	ImageView img_share = null;
	// 自动滚动
	private int positon = 0;
	private Thread timeThread = null;
	/**
	 * Read and reset by the helper thread each pass; while it is false, the helper sets
	 * timeCondition on the timer task and wakes it.
	 */
	public boolean timeFlag = true;
	/**
	 * Volatile so the helper thread's loop sees the value written by onDestroy on the main thread.
	 */
	private volatile boolean isExit = false;
	/**
	 * Scheduled on autoGallery, and also the lock that the helper thread and the task itself
	 * synchronize on.
	 */
	public ImageTimerTask timeTaks = null;
	int gallerypisition = 0;
	/** 刷新界面，循环的线程 **/
	Timer autoGallery = new Timer();
	public static boolean IsInited=false;
	NewMoneyAdapter moneyAdapter;
	NewProjectAdapter projAdapter;
	ClubAdapter actAdapter;
	ArrayList<Map> moneyList = new ArrayList<Map>();
	ArrayList<Map> projList = new ArrayList<Map>();
	ArrayList<Map> actList = new ArrayList<Map>();
	/**
	 * Filled by the getAd handler and handed to init; the gallery click listener indexes into this
	 * same list.
	 */
	List<Ad> adList=new ArrayList<Ad>();
	
	/**
	 * Holds all share content, platform handlers and the post listener; onActivityResult looks SSO
	 * handlers up on it by request code.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Order matters: the layout must exist before LoadView's findViewById calls, and the
		// adapters LoadView creates must exist before LoadData's replies call showHomeDate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomepanel);
		initSystemBar(this);
	     AppCfg._instance.getCurrentUser();
		initShare();	
		LoadView();
		LoadData();
	}

	/**
	 * Uses one icon image, text, title and target URL for every platform, each set on its own
	 * content object. It registers the WeChat, WeChat-circle, QQ, QZone and Sina handlers so
	 * openShare can offer the five platforms listed in setPlatforms.
	 */
	private void initShare() {
		UMImage image = new UMImage(context, BitmapFactory.decodeResource(getResources(), R.drawable.icon));// 直接分享icon
		mController.setShareContent(getResources().getString(R.string.share));//全分享内容
		mController.setShareMedia(image);
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA);

		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appID, appSecret);
		wxHandler.addToSocialSDK();

		// Each setShareMedia call below passes a different platform content type, so every
		// platform keeps its own text, title, image and link.
		WeiXinShareContent weixinContent = new WeiXinShareContent();

		weixinContent.setShareContent(getResources().getString(R.string.share));
		weixinContent.setTitle(getResources().getString(R.string.share_title));
		weixinContent.setTargetUrl(getResources().getString(R.string.about_app1));
		weixinContent.setShareImage(image);
		mController.setShareMedia(weixinContent);

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(getResources().getString(R.string.share));
		circleMedia.setTitle(getResources().getString(R.string.share_title));
		circleMedia.setShareImage(image);
		circleMedia.setTargetUrl(getResources().getString(R.string.about_app1));

		mController.setShareMedia(circleMedia);

		// 设置QQ空间信息
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(getResources().getString(R.string.share));
		qzone.setTargetUrl(getResources().getString(R.string.about_app1));
		qzone.setTitle(getResources().getString(R.string.share_title));
		qzone.setShareImage(image);
		mController.setShareMedia(qzone);

		QQShareContent qq = new QQShareContent();
		qq.setShareContent(getResources().getString(R.string.share));
		qq.setTargetUrl(getResources().getString(R.string.about_app1));
		qq.setTitle(getResources().getString(R.string.share_title));
		qq.setShareImage(image);
		mController.setShareMedia(qq);

		// QQ and QZone SSO handlers are registered with the same id and key pair.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// Results of a share come back through snsPostListener, which only reacts to a 200 status.
		mController.registerListener(snsPostListener);
	}

	/**
	 * Both requests are asynchronous; their replies arrive on the getAd and homeData handlers in
	 * whatever order the network returns them.
	 */
	private void LoadData() {
		getAd();
		getHomeData();
	}
	
	private void getHomeData() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// No parameters are sent; the reply reaches homeData, whose case 0 expects a Map in
		// msg.obj with the body under "result".
		NetFactory.instance().commonHttpCilent(homeData, context,
				Config.URL_GET_APP_HOME, list);	
	}

	/**
	 * The lists sit inside a scrolling page, so each list is given a fixed height that fits all
	 * its rows. Argument 1 sizes the funds list, 2 the projects list and 3 the activities list;
	 * any other value does nothing.
	 */
	protected void showHomeDate(int j) {
		if (j == 1) {
			int totalHeight = 0;
			for (int i = 0; i < moneyAdapter.getCount(); i++) {
				View listItem = moneyAdapter.getView(i, null, lv_new_money);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams param = lv_new_money.getLayoutParams();
			// Height is the sum of the rows plus one divider between each pair, e.g. three rows of
			// 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
			param.height = totalHeight
					+ (lv_new_money.getDividerHeight() * (moneyAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
			lv_new_money.setLayoutParams(param);
			moneyAdapter.notifyDataSetChanged();
		}
		if (j == 2) {
			int totalHeight = 0;
			for (int i = 0; i < projAdapter.getCount(); i++) {
				View listItem = projAdapter.getView(i, null, lv_new_proj);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams param = lv_new_proj.getLayoutParams();
			param.height = totalHeight
					+ (lv_new_proj.getDividerHeight() * (projAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
			lv_new_proj.setLayoutParams(param);
			projAdapter.notifyDataSetChanged();
		}
		if (j == 3) {
			int totalHeight = 0;
			for (int i = 0; i < actAdapter.getCount(); i++) {
				View listItem = actAdapter.getView(i, null, lv_new_act);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams param = lv_new_act.getLayoutParams();
			param.height = totalHeight
					+ (lv_new_act.getDividerHeight() * (actAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10);
			lv_new_act.setLayoutParams(param);
			actAdapter.notifyDataSetChanged();
		}
	}
	
	private void getAd() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The reply reaches the getAd handler; the parameter value is sent as is.
		list.add(new BasicNameValuePair("resultversion", "4"));
		NetFactory.instance().commonHttpCilent(getAd, context,
				Config.URL_GET_ADS, list);
	}

	private void LoadView() {
		// From KitKat on, the top layout is padded by the status-bar height so its content starts
		// below the status bar.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		tv_more2 = (TextView) findViewById(R.id.tv_more2);
		tv_more1 = (TextView) findViewById(R.id.tv_more1);
		tv_more3 = (TextView) findViewById(R.id.tv_more3);
		tv_more2.setOnClickListener(this);
		tv_more1.setOnClickListener(this);
		tv_more3.setOnClickListener(this);
		img_more2 = (ImageView) findViewById(R.id.img_more2);
		img_more1 = (ImageView) findViewById(R.id.img_more1);
		img_more3 = (ImageView) findViewById(R.id.img_more3);
		img_more2.setOnClickListener(this);
		img_more1.setOnClickListener(this);
		img_more3.setOnClickListener(this);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(this);

		// 循环图片

		timeTaks = new ImageTimerTask();
		// First tick after 3000 ms, then one every 2000 ms, each running ImageTimerTask.run on the
		// Timer's own thread.
		autoGallery.scheduleAtFixedRate(timeTaks, 3000, 2000);

		// Every 1500 ms, if timeFlag is false, this sets timeCondition and wakes the task blocked
		// in wait(). It then resets timeFlag to true, so a false flag is acted on at most once per
		// pass. The loop runs while isExit is false; onDestroy ends it and cancels the Timer.
		timeThread = new Thread() {
			public void run() {
				while (!isExit) {
					try {
						sleep(1500);
					} catch (InterruptedException e) {

					}
					synchronized (timeTaks) {
						if (timeFlag == false) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					timeFlag = true;
				}
			};
		};
		timeThread.start();

		// 主界面

		lv_new_money = (ListView) findViewById(R.id.lv_new_money);
		lv_new_proj = (ListView) findViewById(R.id.lv_new_proj);
		lv_new_act = (ListView) findViewById(R.id.lv_new_act);

		moneyAdapter = new NewMoneyAdapter(context, moneyList);
		lv_new_money.setAdapter(moneyAdapter);
		lv_new_money
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The row position indexes moneyList directly, so the list and the adapter
						// must hold the same items in the same order; "id" must parse as an int or
						// parseInt throws.
						Map map = moneyList.get(arg2);
						String id = map.get("id") + "";
						Intent intent = new Intent(WelcomePanel.this,
								MoneyDetialZQ.class);
						intent.putExtra("id", Integer.parseInt(id));
						startActivity(intent);
					}
				});

		projAdapter = new NewProjectAdapter(context, projList);
		lv_new_proj.setAdapter(projAdapter);
		lv_new_proj
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Map map = projList.get(arg2);
						String id = map.get("id") + "";

						// Category "1" to "4" selects one of four detail screens; any other
						// category leaves the click without effect.
						if (map.get("category").toString().equals("1")) {
							Intent intent = new Intent(WelcomePanel.this,
									ProjectDetialZQ.class);
							intent.putExtra("id", Integer.parseInt(id));
							startActivity(intent);
						} else if (map.get("category").toString().equals("2")) {
							Intent intent = new Intent(WelcomePanel.this,
									ProjectDetialGQ.class);
							intent.putExtra("id", Integer.parseInt(id));
							startActivity(intent);
						} else if (map.get("category").toString().equals("3")) {
							Intent intent = new Intent(WelcomePanel.this,
									ProjectDetialZCZR.class);
							intent.putExtra("id", Integer.parseInt(id));
							startActivity(intent);
						} else if (map.get("category").toString().equals("4")) {
							Intent intent = new Intent(WelcomePanel.this,
									ProjectDetialLGZR.class);
							intent.putExtra("id", Integer.parseInt(id));
							startActivity(intent);
						}
					}
				});

		actAdapter = new ClubAdapter(context, actList);
		lv_new_act.setAdapter(actAdapter);
		lv_new_act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map map = actList.get(arg2);
				// Unlike the fund and project screens, the activity screen gets its id as a
				// String, not an int.
				Intent intent = new Intent(context, ActDetialActivity.class);
				intent.putExtra("id", map.get("id") + "");
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs once per ad reply with the parsed list. It attaches the gallery adapter and builds one
	 * dot per ad, with dot 0 marked current. The click listener keeps a reference to the same
	 * list.
	 */
	private void init(final List<Ad> ads) {
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_pic);
		imagesCache.put("background_non_load", image);
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setImageActivity(this);
		ImageAdapter imageAdapter = new ImageAdapter(ads, this);

		images_ga.setAdapter(imageAdapter);

		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		// Alpha 200 of 255 makes the dot strip slightly see-through.
		pointLinear.setBackgroundColor(Color.argb(200, 235, 235, 252));

		// Clearing first keeps a second ad reply from adding a second row of dots.
		pointLinear.removeAllViews();

		for (int i = 0; i < ads.size(); i++) {
			ImageView pointView = new ImageView(this);
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}

			pointLinear.addView(pointView);
		}

		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The modulo maps any gallery position onto the ad list, e.g. position 7 with 3
				// ads selects index 1. Type picks the target: "1" and "6" open a web page, "2" a
				// project, "3" a fund, "5" an activity, and "4" does nothing.
				String type = ads.get(arg2 % ads.size()).getAdtype();
				ads.get(arg2 % ads.size()).getPath();
				String url = ads.get(arg2 % ads.size()).getUrl();

				if (type.equals("1")) {// 网页

					Intent intent = new Intent(context,
							WebBrowserActivity.class);
					intent.putExtra("param_url", url);
					intent.putExtra("param_title", "");
					startActivity(intent);
				} else if (type.equals("2")) {

					Intent intent = new Intent(WelcomePanel.this,
							ProjectDetialZQ.class);
					// For types 2 and 3 the ad's url field carries a numeric id, so parseInt
					// throws if it is not a number.
					intent.putExtra("id", Integer.parseInt(url));
					startActivity(intent);
				} else if (type.equals("3")) {

					Intent intent = new Intent(WelcomePanel.this,
							MoneyDetialZQ.class);
					intent.putExtra("id", Integer.parseInt(url));
					startActivity(intent);
				} else if (type.equals("4")) {

				} else if (type.equals("5")) {// 活动

					Intent intent = new Intent(context, ActDetialActivity.class);
					intent.putExtra("id", url + "");
					startActivity(intent);
				} else if (type.equals("6")) {

					Intent intent = new Intent(context,
							WebBrowserActivity.class);
					intent.putExtra("param_url", url);
					intent.putExtra("param_title", "");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Moves the highlight from the dot at positon to the dot at cur. With positon 0 and cur 2, dot
	 * 0 gets the plain image, dot 2 the current one, and positon becomes 2. If either index has no
	 * child view, nothing changes.
	 */
	public void changePointView(int cur) {
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);

		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			positon = cur;
		}
	}

	@Override
	public void onClick(View v) {
		// The text and the arrow image of each "more" row share one action. Back closes this
		// screen, and share opens the share panel set up by initShare.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_more1:
		case R.id.img_more1:
			newProj();
			break;
		case R.id.tv_more2:
		case R.id.img_more2:
			newMoney();
			break;
		case R.id.tv_more3:
		case R.id.img_more3:
			newAct();
			break;
		case R.id.img_share:
			showShare();
			break;
		}
	}

	private void newMoney() {
		Intent intent = new Intent(WelcomePanel.this,
				SearchMoneyActivity.class);
		// Opens the search screen with item "0" and every filter empty; newProj sends the same
		// extras.
		intent.putExtra("item", "0");
		intent.putExtra("uid", "");
		intent.putExtra("category", "");
		intent.putExtra("type", "");
		intent.putExtra("industry", "");
		intent.putExtra("area", "");
		intent.putExtra("money", "");
		startActivity(intent);
	}

	private void newProj() {
		Intent intent = new Intent(WelcomePanel.this,
				SearchProjActivity.class);
		intent.putExtra("item", "0");
		intent.putExtra("uid", "");
		intent.putExtra("category", "");
		intent.putExtra("type", "");
		intent.putExtra("industry", "");
		intent.putExtra("area", "");
		intent.putExtra("money", "");
		startActivity(intent);
	}
	
	private void newAct() {
		// The id "0" is passed as a String.
		Intent intent = new Intent(context, ClubActMore.class);
		intent.putExtra("id", "0");
		startActivity(intent);
	}

	private void showShare() {
		// Shows the panel for the platforms set in initShare.
		mController.openShare(WelcomePanel.this, false);
	}

	/**
	 * Runs on the Timer thread. It can block until timeCondition is true, then computes the next
	 * gallery position and posts it to autoGalleryHandler, because views may only be touched on
	 * the main thread.
	 */
	public class ImageTimerTask extends TimerTask {

		/**
		 * Starts true, so the task does not block unless this flag is set false; the helper thread
		 * sets it back to true and wakes the task.
		 */
		public volatile boolean timeCondition = true;

		@Override
		public void run() {

			// Holding the task's own monitor is required for wait(); the helper thread locks the
			// same object before notifyAll.
			synchronized (this) {
				// 如果timeCondition为false，则等待对象
				while (!timeCondition) {
					try {
						// The loop re-checks the flag after each wake-up. An interrupt is cleared
						// by Thread.interrupted() and the loop waits again.
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}// while end.
			}// synchronized end.
			// Next position is the selected one plus one, e.g. selected 4 gives 5. A null
			// images_ga before init runs, or any other exception, is swallowed, so early ticks do
			// nothing.
			try {
				// 设置当前切换的项
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);

				msg.setData(date);
				msg.what = 1;
				// Message what 1 is the only code autoGalleryHandler acts on.
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Created on the main thread, so setSelection runs there; the position arrives in the Bundle
	 * under "pos".
	 */
	final Handler autoGalleryHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
			case 1:
				images_ga.setSelection(message.getData().getInt("pos"));
				break;
			}
		}
	};	

	/**
	 * Case 0 carries the reply Map; other codes are ignored. A JSON error leaves the gallery
	 * unbuilt.
	 */
	Handler getAd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
					
				Map map = (Map) msg.obj;
				String result = map.get("result") + "";

					try {
						// The reply is a JSON array of groups, and only groups whose "type" is "2"
						// supply gallery ads.
						JSONArray ja = new JSONArray(result);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							if(jo.optString("type").equals("2")){
								// Cleared at each matching group, so if several groups have type
								// "2" only the last one's ads remain.
								adList.clear();
								String adArray = jo.getString("ads");
								JSONArray ad_ja = new JSONArray(adArray);
								for (int j = 0; j < ad_ja.length(); j++) {
									JSONObject ad_jo = ad_ja.getJSONObject(j);
									Ad ad = new Ad();
									ad.setAdtype(ad_jo.getString("adtype"));
									ad.setPath(ad_jo.getString("path"));
									ad.setUrl(ad_jo.getString("url"));
									adList.add(ad);
								}						
							}				
						}
						// Called even when no group matched, in which case the gallery and dot
						// strip are built empty.
						init(adList);
					} catch (JSONException e) {
					}		
			}
				break;
			default:
				break;
			}
		};
	};	
	
	/**
	 * Case 0 carries the reply Map, read the same way as in getAd. The body must be a JSON object
	 * holding "actives", "projects" and "funds" arrays.
	 */
	Handler homeData = new Handler() {
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 0: {
				
			Map map = (Map) msg.obj;
			System.out.println(map.toString());
			String res = map.get("result") + "";
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// A missing array key gives an empty string from optString, which new
					// JSONArray rejects. The JSONException then skips the rest, including every
					// showHomeDate call.
					JSONObject home = new JSONObject(res);
					
					// Rows are appended, not replaced, so a second reply adds to whatever the
					// lists already hold.
					String activeStr = home.optString("actives");
					JSONArray ja_act = new JSONArray(activeStr);
					
					for (int i = 0; i < ja_act.length(); i++) {
						JSONObject jo = ja_act.getJSONObject(i);
						Map tmp = new HashMap();
						String status = jo.optString("status");
						String starttime = jo.get("starttime") + "";
						// Status "0" and "1" get their own labels, with "1" showing the start
						// time; any other value, including a missing one, is shown as ended.
						if (status.equals("0")) {
							status = "预报名中";
						} else if (status.equals("1")) {
							status = starttime + " 开始";
						} else {
							status = "已结束";
						}
						tmp.put("id", jo.optString("id"));
						tmp.put("date", status);
						tmp.put("name", jo.optString("title"));
						tmp.put("club_name", jo.optString("club_name"));
						actList.add(tmp);
					}
					
					String projectStr = home.optString("projects");
					JSONArray ja_proj = new JSONArray(projectStr);
					for (int i = 0; i < ja_proj.length(); i++) {
						JSONObject jo = ja_proj.getJSONObject(i);
						Map tmp = new HashMap();
						tmp.put("id", jo.optString("id"));
						tmp.put("category", jo.optString("category"));
						String date = jo.optString("date");
						// Cuts a "yyyy-MM-dd HH:mm:ss" value down to its date part. A value that
						// does not parse is kept unchanged.
						try {
							Date d = sdf1.parse(date);
							date = sdf.format(d);
						} catch (ParseException e) {}
						tmp.put("date", date);
						tmp.put("photo", jo.optString("photo"));
						tmp.put("name", jo.optString("name"));
						projList.add(tmp);
					}
					
					String funds = home.optString("funds");
					JSONArray ja_money = new JSONArray(funds);
					for (int i = 0; i < ja_money.length(); i++) {
						JSONObject jo = ja_money.getJSONObject(i);
						Map tmp = new HashMap();
						tmp.put("id", jo.optString("id"));
						tmp.put("category", jo.optString("category"));
						String date = jo.optString("date");
						try {
							Date d = sdf1.parse(date);
							date = sdf.format(d);
						} catch (ParseException e) {}						
						tmp.put("date", date);
						tmp.put("photo", jo.optString("photo"));
						tmp.put("name", jo.optString("name"));
						moneyList.add(tmp);
					}
					// Runs only after all three lists are filled, so each list's measured height
					// covers its new rows.
					showHomeDate(1);
					showHomeDate(2);
					showHomeDate(3);
					
				} catch (JSONException e) {
				}		
		}
			break;
		default:
			break;
		}
	};
};	
	
    
	@Override
	protected void onDestroy() {
		// Set before the interrupt so the woken helper thread sees the flag and leaves its loop.
		isExit = true;
		// Cuts short the helper's 1500 ms sleep so it exits without waiting out the pause.
		timeThread.interrupt();
		// Stops future ticks of ImageTimerTask.
		autoGallery.cancel();
		super.onDestroy();
	}

	// 记录第一次的按下时间
	private long firstime = 0;

	/**
	 * 首次按返回键提示，3秒内再按则弹出退出确认框
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press, or one more than 3000 ms after the last prompt, shows a hint and
		// records the time. For example, presses at 0 ms and 2000 ms: the second falls through to
		// the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			if (secondtime - firstime > 3000) {
				Toast.makeText(context, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				firstime = System.currentTimeMillis();
				return true;
			}
		}
		// Within the 3-second window, only a fresh press (repeat count 0) opens the confirm
		// dialog; a held key's repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(context).setTitle("退出").setMessage("退出后无法接收到消息,确认要退出吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	 @Override  

    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
         // The SSO login screens report back here, and the result must reach the social library to
         // finish authorization.
         super.onActivityResult(requestCode, resultCode, data); 
         // SSO授权回调
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ; 
        if(ssoHandler != null){        
           ssoHandler.authorizeCallBack(requestCode, resultCode, data); 
       } 
    } 	 
	 
	 /**
	  * Registered on mController in initShare, so it fires for every share sent from this screen.
	  */
	 SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
				// Only status 200 shows the success toast; other codes give no feedback.
				if (stCode == 200) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				} 
			}

	};	 
}

/*
 * Lets the signed-in user edit their profile and avatar. onCreate first fills the form from the
 * cached user returned by AppCfg._instance.getCurrentUser(), then asks the server for a fresh
 * copy; userInfo stores that copy back as the cached user and redraws the form. Taps on rows open
 * picker activities by request code (101 sex, 102 area, 103 auth, 104 type, 105 phone), and
 * onActivityResult writes their results into the labels and areaId. Saving checks the required
 * fields and posts them; on success it copies a few values into the cached user and finishes with
 * result 1. The avatar goes through camera or gallery, a crop, an upload and then a profile
 * reload.
 */
package com.garlalor.ygrz.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.model.UserBean;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.BitmapUtil;
import com.garlalor.ygrz.util.ImageLoaders;
import com.garlalor.ygrz.util.JsonUtil;
import com.garlalor.ygrz.util.SizeUtil;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.util.Tool;
import com.garlalor.ygrz.util.UploadUtil;
import com.garlalor.ygrz.widget.CircleImage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements the upload listener so UploadUtil reports progress and completion back to this
 * activity, which forwards each report to handlerUpLoadPic.
 */
public class ModifyUserInfo extends BaseAction implements
		View.OnClickListener, UploadUtil.OnUploadProcessListener {

	private ImageView img_back, img_tmp10;//返回按钮
	private TextView tv_phone, tv_type, tv_sex, tv_area, tv_renzheng;//个人认证
	private CircleImage userHead;
	private RelativeLayout rl_sex, rl_phone, rl_area, rl_type;
	private EditText et_name, et_nick_name, et_company, et_part, et_job,  et_email, et_qq, et_wechat, et_webo;
	private Button btn_save;
	/**
	 * Created once in LoadView and reused for every avatar upload: it is shown just before the
	 * upload starts and dismissed in onUploadDone.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Set when an avatar upload succeeds; the profile reload that follows then refreshes only the
	 * avatar. finish() then reports result 1.
	 */
	private boolean changePhoto = false;
	
	/**
	 * Sent as area_id on save. LoadView and the profile load that redraws the form overwrite it
	 * with the user's stored area, as they do the area label, and the area picker (request 102)
	 * replaces it again.
	 */
	private String areaId = "0";

	/**
	 * Request codes for the avatar flow. Camera and gallery results both lead to a crop, and a
	 * crop result leads to the upload.
	 */
	private final static int REQUEST_CODE_PHOTO = 1;
	private final static int REQUEST_CODE_CAMERA = 2;
	public final static int REQUEST_CODE_CROP_IMAGE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the form
		// keeps its layout while a lower field is being edited.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.edit_person_infomation);
		initSystemBar(this);
		// LoadView must run before LoadData because it binds the views that ShowUserInfos and the
		// userInfo handler write into.
		LoadView();
		LoadData();
	}

	private void LoadView() {
		// From KitKat on, the title bar is pushed down by the status bar height.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout cu_title = (LinearLayout) this.findViewById(R.id.ll);
			cu_title.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}

		progressDialog = new ProgressDialog(ModifyUserInfo.this);

		img_back = (ImageView) findViewById(R.id.img_back);
		img_tmp10 = (ImageView) findViewById(R.id.img_tmp10);
		userHead = (CircleImage)findViewById(R.id.userHead);
		tv_renzheng = (TextView) findViewById(R.id.tv_renzheng);
		et_name = (EditText) findViewById(R.id.et_name);
		et_nick_name = (EditText) findViewById(R.id.et_nick_name);
		rl_sex = (RelativeLayout)findViewById(R.id.rl_sex);
		rl_phone = (RelativeLayout)findViewById(R.id.rl_phone);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		rl_area = (RelativeLayout)findViewById(R.id.rl_area);
		tv_area = (TextView)findViewById(R.id.tv_area);
		et_company = (EditText) findViewById(R.id.et_company);
		et_part = (EditText) findViewById(R.id.et_part);
		et_job = (EditText) findViewById(R.id.et_job);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_email = (EditText) findViewById(R.id.et_email);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_wechat = (EditText) findViewById(R.id.et_wechat);
		et_webo = (EditText) findViewById(R.id.et_webo);
		btn_save = (Button) findViewById(R.id.btn_save);
		rl_type = (RelativeLayout)findViewById(R.id.rl_type);
		tv_type = (TextView)findViewById(R.id.tv_type);
		
		boolean IsNoType = MainActivity.IsNoType;
		// Nothing here checks for null: the code below dereferences the cached user directly, so
		// one must exist when this screen opens.
		UserBean user = AppCfg._instance.getCurrentUser();
		
		img_back.setOnClickListener(this);
		img_tmp10.setOnClickListener(this);
		userHead.setOnClickListener(this);
		tv_renzheng.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_area.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		//初始化
		areaId = user.getArea_id();
		// Filling the form from the cache right away keeps it from being blank while LoadData's
		// request is pending.
		ShowUserInfos(user);
	}

	/**
	 * Type "0" gives an empty label, which saveUserInfo later rejects; "1" and "2" get their own
	 * labels; any other code, "3" included, gets the third label. Sex "1" shows the first label
	 * and any other value shows the second. The area label joins province, city and area with
	 * single spaces.
	 */
	private void ShowUserInfos(UserBean user) {
		String type = "";
		if(user.getType().equals("0")){
			type = "";
		}else if(user.getType().equals("1")){
			type = "项目方";
		}else if(user.getType().equals("2")){
			type = "项目中介";
		}else{
			type = "资金方";
		}
		tv_type.setText(type);
		
		
		et_name.setText(user.getName());
		et_nick_name.setText(user.getNickName());
		tv_sex.setText(user.getSex().equals("1") ? "男" : "女");
		tv_area.setText(user.getProvince() + " " + user.getCity() + " " + user.getArea());
		et_company.setText(user.getCompany());
		et_part.setText(user.getDepartment());
		et_job.setText(user.getPosition());
		tv_phone.setText(user.getPhone());
		et_email.setText(user.getEmail());
		et_qq.setText(user.getQq());
		et_wechat.setText(user.getWeixin());
		et_webo.setText(user.getWeibo());
		// The load finishes through imageLoaderListener, which puts the bitmap on the view the
		// load was started for.
		imageLoaders.loadImage(userHead, user.getPhoto());
	}

	/**
	 * Requests the profile for the cached user's uid, and the reply goes to userInfo. This runs at
	 * start and again after a successful avatar upload.
	 */
	private void LoadData(){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("uid", AppCfg._instance.getCurrentUser().getUid() + ""));
		NetFactory.instance().commonHttpCilent(userInfo, context, Config.URL_GET_USERINFO, list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.tv_renzheng:
			// The check reads the cached user, not the form, so edits that have not been saved do
			// not count toward authentication.
			if(checkUserInfoNotNull()){
				Intent i =new Intent(context, AuthUserActivity.class);
				i.putExtra("type", 1);//设置传递参数
				startActivityForResult(i, 103);//使用startActivityForResult启动第二个Activity,参数 requestCode是请求码
			}else{
				AlertMsgL("请先完善个人资料，再认证。");
			}
			
			break;
		case R.id.userHead:
			updateHeadImage();
			break;
		case R.id.rl_type:
			UserBean u = AppCfg._instance.getCurrentUser();
			// Once the cached type is anything but "0", taps on this row do nothing.
			if(u.getType().equals("0")){//类型为0时才可以选择类型
				Intent typeIntent =new Intent(context, DialogSelectOne.class);
				typeIntent.putExtra("type", 2);//设置传递参数
				startActivityForResult(typeIntent, 104);//使用startActivityForResult启动第二个Activity,参数 requestCode是请求码
			}
			break;
		case R.id.rl_sex:
			Intent i =new Intent(context, DialogSelectOne.class);
			i.putExtra("type", 1);//设置传递参数
			startActivityForResult(i, 101);//使用startActivityForResult启动第二个Activity,参数 requestCode是请求码
			break;
		case R.id.rl_area:
			Intent areaIntent =new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(areaIntent, 102);//使用startActivityForResult启动第二个Activity,参数 requestCode是请求码
			break;
		case R.id.rl_phone:
		case R.id.tv_phone:
		case R.id.img_tmp10:
			// Result 105 does not carry the new phone; onActivityResult rereads it from the cached
			// user.
			Intent phoneIntent =new Intent(context, UpdatePhoneActivity.class);
			startActivityForResult(phoneIntent, 105);//使用startActivityForResult启动第二个Activity,参数 requestCode是请求码
			break;
		case R.id.btn_save:
			saveUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the cached user exists, its type is not "0" and every listed field is
	 * non-empty. Only name and nickname are trimmed before the test, so any other field made of
	 * spaces passes.
	 */
	private boolean checkUserInfoNotNull(){
		UserBean u = AppCfg._instance.getCurrentUser();
		if(u != null){
			if(!u.getType().equals("0")){//已选择用户类型
				if(!u.getName().trim().equals("") && !u.getNickName().trim().equals("") && !u.getSex().equals("") 
					&& !u.getCompany().equals("") && !u.getDepartment().equals("") 
					&& !u.getPosition().equals("") && !u.getPhone().equals("") && !u.getEmail().equals("")){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Turns the type label back into a code: the first two labels give "1" and "2", and any other
	 * non-empty label gives "3". Required fields are checked in form order on their trimmed text,
	 * and only the first empty one is reported. The values sent are the untrimmed text.
	 */
	private void saveUserInfo(){
		String typeStr = tv_type.getText().toString();
		if(typeStr.equals("")){
			AlertMsgL("请选择用户类型");
		}else{
			if(typeStr.equals("项目方")){
				typeStr = "1";
			}else if(typeStr.equals("项目中介")){
				typeStr = "2";
			}else{
				typeStr = "3";
			}
			
			String nameStr = et_name.getText().toString();
			String nickNameStr = et_nick_name.getText().toString();
			String companyStr = et_company.getText().toString();
			String partStr = et_part.getText().toString();
			String jobStr = et_job.getText().toString();
			String phoneStr = tv_phone.getText().toString();
			String emailStr = et_email.getText().toString();
			
			if (nameStr.trim().equals("")) {
				AlertMsgL("请输入姓名");
			} else if (nickNameStr.trim().equals("")) {
				AlertMsgL("请输入昵称");
			} else if (companyStr.trim().equals("")) {
				AlertMsgL("请输入公司名称");
			} else if (partStr.trim().equals("")) {
				AlertMsgL("请输入部门信息");
			} else if (jobStr.trim().equals("")) {
				AlertMsgL("请输入职位信息");
			} else if (phoneStr.trim().equals("")) {
				AlertMsgL("请输入手机号");
			} else if (emailStr.trim().equals("")) {
				AlertMsgL("请输入邮箱");
			} else {
				// identity, user_address and trade_status have no fields on this form, so they are
				// copied from the cached user. desc and website are always sent empty.
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type", typeStr));
				list.add(new BasicNameValuePair("name", et_name.getText().toString()));
				list.add(new BasicNameValuePair("nickname", et_nick_name.getText().toString()));
				// Any sex label other than the first is sent as "2".
				list.add(new BasicNameValuePair("sex", tv_sex.getText().toString().equals("男") ? "1" : "2"));
				list.add(new BasicNameValuePair("area_id", areaId));
				list.add(new BasicNameValuePair("company", et_company.getText().toString()));
				list.add(new BasicNameValuePair("department", et_part.getText().toString()));
				list.add(new BasicNameValuePair("position", et_job.getText().toString()));
				list.add(new BasicNameValuePair("phone", tv_phone.getText().toString()));
				list.add(new BasicNameValuePair("email", et_email.getText().toString()));
				list.add(new BasicNameValuePair("qq", et_qq.getText().toString()));
				list.add(new BasicNameValuePair("weixin", et_wechat.getText().toString()));
				list.add(new BasicNameValuePair("identity", AppCfg._instance.getCurrentUser().getIdentity()));
				list.add(new BasicNameValuePair("user_address", AppCfg._instance.getCurrentUser().getUser_address()));
				list.add(new BasicNameValuePair("trade_status", AppCfg._instance.getCurrentUser().getTrade_status()));
				list.add(new BasicNameValuePair("desc", ""));
				list.add(new BasicNameValuePair("website", ""));
				list.add(new BasicNameValuePair("weibo", et_webo.getText().toString()));
				
				// The reply goes to handler, where what 0 means success and 101 means a timeout.
				NetFactory.instance().commonHttpCilent(handler, context, Config.URL_UPDATE_PERSON_INFO, list);
			}
		}
		
	}

	/**
	 * Result 1 is reported whenever the avatar changed, even when the user leaves with the back
	 * arrow. A successful save sets result 1 itself before calling finish.
	 */
	@Override
	public void finish()
	{
		if(changePhoto)
		{
			setResult(1);
		}
		super.finish();
	}

	/**
	 * what 0 carries the profile JSON under "result". Any parse failure is swallowed, which leaves
	 * the cached user and the form as they were. A reload after an avatar upload shows only the
	 * new avatar, so the form keeps what the user has typed or picked.
	 */
	Handler userInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<?, ?> map = (Map<?, ?>)msg.obj;
				// String concatenation turns a missing result into the text "null", which then
				// fails to parse and is swallowed below.
				String result = "" + map.get("result");
				try {
					JSONObject jo = new JSONObject(result);//获取JSON的对象
					UserBean user = new UserBean();//new一个User对象
					user.init(jo);
					// The token is not taken from the profile reply; the previous cached user's
					// token is carried over so the new cached user keeps it for later requests
					// such as the avatar upload.
					user.setToken(AppCfg._instance.getCurrentUser().getToken());
					AppCfg._instance.setCurrentUser(user);
					if (changePhoto) {
						imageLoaders.loadImage(userHead, user.getPhoto());
					} else {
						areaId = user.getArea_id();
						ShowUserInfos(user);
					}
				} catch (Exception e) {
				}
				break;
			}
		};
	};

	/**
	 * The cached user is patched locally instead of reloaded. Type changes only if it was still
	 * "0", and name, nickname and company are copied from the form. Other saved fields such as
	 * sex, area or email keep their old cached values until the next profile load.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:

				AlertMsgS("用户信息保存成功");
				MainActivity.IsNoType = false;
				//未选择用户类型前值为0
				if(AppCfg._instance.getCurrentUser().getType().equals("0")){
					String tStr = tv_type.getText().toString();
					if(tStr.equals("项目方")){
						tStr = "1";
					}else if(tStr.equals("项目中介")){
						tStr = "2";
					}else{
						tStr = "3";
					}
					AppCfg._instance.getCurrentUser().setType(tStr);
				}
				
				AppCfg._instance.getCurrentUser().setName(et_name.getText().toString());
				AppCfg._instance.getCurrentUser().setNickName(et_nick_name.getText().toString());
				AppCfg._instance.getCurrentUser().setCompany(et_company.getText().toString());
				
				MainActivity.userStateChange = true;
				setResult(1);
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
	
	/**
	 * As a field initializer this is set when the object is constructed, before onCreate, so
	 * ShowUserInfos can use it.
	 */
	private ImageLoaders imageLoaders = new ImageLoaders(context,
			new imageLoaderListener());
	
	public class imageLoaderListener implements ImageLoaders.ImageLoaderListener {

		@Override
		public void onImageLoad(View v, Bitmap bmp, String url) {
			ImageView iv = (ImageView) v;
			iv.setImageBitmap(bmp);
		}

	}
	

	/**
	 * 选择头像来源：相机或相册
	 */
	private void updateHeadImage() {
		// Index 0 starts the camera flow and index 1 the gallery picker; both end in
		// startPhotoZoom.
		final String[] chooseItems = new String[] { "相机拍摄", "手机相册" };
		AlertDialog.Builder imageDialog = new AlertDialog.Builder(context);
		imageDialog.setTitle("修改头像"); // 设置图片对话框的标题
		imageDialog.setItems(chooseItems,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							cameraMethod();
							break;

						case 1:
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, REQUEST_CODE_PHOTO);
							break;
						}
					}
				});
		imageDialog.setNegativeButton("取消", null);
		imageDialog.show();
	}

	/**
	 * 调出相机的方法
	 */
	private void cameraMethod() {
		// 利用系统自带的相机应用:拍照代码
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 临时图片目录
		String strImgPath = Config.PATH_TEMP;
		// 保存下图片名字
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";
		// The temporary directory is created before the camera is asked to write into it.
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		// The file name is the current time to the second, so two shots taken in the same second
		// share a name.
		out = new File(strImgPath, fileName);
		// The camera result carries no path, so it is kept in imagePath for REQUEST_CODE_CAMERA.
		// It is built by plain concatenation, so it matches out only when Config.PATH_TEMP ends
		// with a separator.
		imagePath = strImgPath + fileName;// 该照片的绝对路径
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, REQUEST_CODE_CAMERA);
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data); 
		// Picker screens return their choice as a positive result code, so only this switch reads
		// them; the image flow is handled by the second switch.
		switch (requestCode) {
		case 101://性别选择
			// Result 1 gives the first sex label and any other positive code gives the second.
			if(resultCode>0){	
				if(resultCode == 1){
					tv_sex.setText("男");
				}else{
					tv_sex.setText("女");
				}
			}
			break;
			
		case 102://选择地址
			if(resultCode>0){	
				// The area picker returns the display name and the id as extras, so data must be
				// non-null whenever resultCode is positive.
				tv_area.setText(data.getStringExtra("name"));
				areaId = data.getStringExtra("id");
			}
			break;
			
		case 104://用户类型选择
			// Codes 1 and 2 give their own labels and any other positive code gives the third.
			if(resultCode>0){	
				if(resultCode == 1){//项目方
					tv_type.setText("项目方");
				}else if(resultCode == 2){//项目中介
					tv_type.setText("项目中介");
				}else{//资金方
					tv_type.setText("资金方");
				}
			}
			break;
		case 105://修改手机号
			if(resultCode>0){
				// The phone screen updates the cached user itself; only the label is refreshed
				// here.
				tv_phone.setText(AppCfg._instance.getCurrentUser().getPhone());
			}
			break;
		}
	
		// RESULT_OK is -1, which the positive checks above would miss, so image results are
		// tested against RESULT_CANCELED instead. Request codes 1 to 3 never collide with 101 to 105.
		if (resultCode != RESULT_CANCELED) {// 图片选取及拍照成功
			switch (requestCode) {
			// 图片选取成功
			case REQUEST_CODE_PHOTO:
				// Each pass of the loop reads the same DATA column of the first row, so imagePath
				// ends up as that value whatever the column count.
				if (data.getData() != null) {
					Uri uri = Uri.parse(data.getData().toString());
					ContentResolver cr = context.getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							imagePath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
						}
						cursor.close();
					} else {
						// When the query returns no cursor, the URI's own path is used as the file
						// path.
						imagePath = uri.getPath();
					}
					startPhotoZoom(imagePath);
				}
				break;
			// 拍照成功
			case REQUEST_CODE_CAMERA:
				try {
					// Tool.changeImageBitmap runs on the captured file before cropping; if it
					// throws, the crop is skipped.
					Tool.changeImageBitmap(imagePath);
					startPhotoZoom(imagePath);
				} catch (Exception e) {
					break;
				}
				break;
			// The crop returns a small bitmap under "data" because return-data is true. It is
			// written as JPEG at quality 90 to a file of imagePath's name in Config.PATH_TEMP, so a
			// picked gallery photo is left as it was, and shown. It is then uploaded with the
			// session token. Any Exception or Error ends the flow silently.
			case REQUEST_CODE_CROP_IMAGE:
				// 图片裁剪成功
				try {
					// 获取返回数据
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					// 获取图片的绝对路径
					File imgFile = new File(Config.PATH_TEMP, new File(imagePath).getName());
					FileOutputStream fos = new FileOutputStream(imgFile);
					// The stream is closed in finally, so the file handle is released even when
					// compress throws.
					try {
						bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					} finally {
						fos.close();
					}
					// The JPEG written above is passed to Tool.compressImage and then displayed
					// from disk, before the upload starts.
					Tool.compressImage(imgFile);// 压缩图片
					setPicToView(imgFile);
					// 上传
					Map<String, String> m = new HashMap<String, String>();
					m.put("token", AppCfg._instance.getCurrentUser()
							.getToken());
					UploadUtil uploadUtil = UploadUtil.getInstance();
					// Registering this activity routes the callbacks onUploadDone, onUploadProcess
					// and initUpload back here.
					uploadUtil.setOnUploadProcessListener(this);
					progressDialog.setMessage("正在上传头像...");
					progressDialog.show();
					// Hands the file to UploadUtil under the name "file" together with the token
					// map; completion arrives through onUploadDone.
					UploadUtil.getInstance().uploadFile(imgFile, "file",
							Config.URL_UPLOAD_AVATAR, m);

				} catch (Exception | Error e) {
					break;
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 显示裁剪之后的头像
	 * @param imgFile
	 */
	private void setPicToView(File imgFile) {
		try {

			// Decodes the file to fit the avatar view's current width and height; any failure
			// leaves the old avatar on screen.
			Bitmap headBitmap = BitmapUtil.decodeFileFitSize(context,
					imgFile.getPath(), userHead.getWidth(), userHead.getHeight());
			userHead.setImageBitmap(headBitmap);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param imagePath
	 */
	private void startPhotoZoom(String imagePath) {
		// Asks a crop activity for a 1:1 crop whose output is 60dp on each side, converted to
		// pixels by SizeUtil.dip2px, with the bitmap returned inside the result intent.
		Uri uri = Uri.fromFile(new File(imagePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", SizeUtil.dip2px(context, 60.0F));// 输出图片大小
		intent.putExtra("outputY", SizeUtil.dip2px(context, 60.0F));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Message codes posted to handlerUpLoadPic, each identifying one upload callback.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	public static final int TO_SELECT_PHOTO = 3;
	String filePath = "";
	/**
	 * Path of the image being edited, shared by the camera, gallery and crop steps of
	 * onActivityResult; the crop step uses only its file name.
	 */
	private String imagePath;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;

	@Override
	public void onUploadDone(int responseCode, String message) {

		progressDialog.dismiss();
		// Each callback wraps its value in a Message for handlerUpLoadPic: what names the callback
		// and arg1 carries the response code or size.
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

	/**
	 * Status "100" counts as success, sets changePhoto and triggers a profile reload. Any
	 * other status shows a failure alert. A reply that cannot be parsed, and the progress
	 * messages, are ignored.
	 */
	Handler handlerUpLoadPic = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				String reply = (String) msg.obj;
				Map<?, ?> map = JsonUtil.getMapByJsonStr(reply);
				if (map != null) {
					if (map.get("status").toString().equals("100")) {
						// changePhoto must be set before LoadData so that userInfo redraws only
						// the avatar and keeps the user's unsaved form input.
						changePhoto = true;
						LoadData();
						
					} else {
						AlertMsgL("头像上传失败");
					}
				}
				break;
			}
		}
	};

}

/*
 * Lets the current user apply for verification as one of three roles by picking a role, an
 * optional fund type and up to four photos, then uploading them. onCreate builds the views and
 * fills them from the user held by AppCfg._instance. setView resets a role's slot labels,
 * placeholders and paths, so setImage must run after it. Each photo slot is picked through
 * selectImg, which records the slot in currentPointImg before the camera or gallery answers in
 * onActivityResult; fillCurrentSlot then stores the path in filePath1..4. submit checks those
 * paths and uploads them through UploadUtil, whose callbacks post to handlerUpLoadPic, which
 * updates the stored user on success and closes the screen.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.AppCfg;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.model.UserBean;
import com.garlalor.ygrz.util.BitmapUtil;
import com.garlalor.ygrz.util.ImageLoaders;
import com.garlalor.ygrz.util.JsonUtil;
import com.garlalor.ygrz.util.SizeUtil;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.util.Tool;
import com.garlalor.ygrz.util.UploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AuthUserActivity extends BaseAction implements View.OnClickListener,UploadUtil.OnUploadProcessListener{

	RelativeLayout rl_rz;
	RelativeLayout rl_zjlx;
	RelativeLayout rl_panel1;
	RelativeLayout rl_panel2;
	RelativeLayout rl_panel3;
	RelativeLayout rl_panel4;
	TextView tv_name1,tv_name2,tv_name3,tv_name4;
	TextView tv_lx,tv_zjlx;
	ImageView img_pic1,img_pic2,img_pic3,img_pic4,img_back;
	private Button btn_submit;
	
	/**
	 * Request codes for the photo pickers; onActivityResult also receives 6 (fund type) and 101
	 * (role), which match none of these.
	 */
	private   static final int REQUEST_CODE_PHOTO = 1;// 相册
	private   static final int REQUEST_CODE_CAMERA = 2;// 手机拍照
	public   static final int REQUEST_CODE_CROP_IMAGE = 3;// 裁剪
	public static final int TO_SELECT_PHOTO = 3;
	
	/**
	 * Local paths of the photos in slots 1 to 4; an empty string marks an empty slot, which is
	 * what submit checks and what setView resets to.
	 */
	String filePath1="",filePath2="",filePath3="",filePath4="";
	
	/**
	 * Path of the photo being handled: set before the camera starts or after the gallery returns,
	 * then read by fillCurrentSlot.
	 */
	private String imagePath;	
	/**
	 * Slot (1 to 4) that the next returned photo goes into; selectImg sets it before any picker
	 * starts.
	 */
	private int currentPointImg=1;
	
	/**
	 * setImage builds a slot's path from this folder plus the last segment of the image URL.
	 */
	private static final String mSavePath = "/mnt/sdcard/ImageLoader/cache/images"; // 本地保存地址
	private ImageLoaders imageLoaders =new ImageLoaders(context,new imageLoaderListener()); // 图片加载工具类
	
	/**
	 * Fund types; a stored category n, counted from 1, shows as lx[n-1], and getIndex maps a label
	 * back to n.
	 */
	String[] lx={"银行","信托","券商","基金子公司","保险公司","四大资产管理","上市公司","私募基金","投资公司","投资管理","实体企业","其他"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_user);
		initSystemBar(this);
		LoadView();
		LoadData();
	}
	
	private void LoadData()
	{		
		UserBean user=AppCfg._instance.getCurrentUser();
		String type=user.getType();
		// Role "0" is shown as role 1 (项目方) instead of falling into setView's fund-provider
		// branch.
		if(type.equals("0"))
		{
			type="1";
		}
		setView(Integer.parseInt(type));
		// With rz_status "1" the role row stops responding, so the role can no longer be changed.
		if(user.getRz_status().equals("1"))
		{
			rl_rz.setOnClickListener(null);
		}
		int i=0;
		// Category "3" gives i = 2 and the label lx[2]; for category "0" i is set but the
		// placeholder is shown instead.
		if(user.getCategory().equals("0"))
		{
			 i=1;
		}
		else {
			i=Integer.parseInt(user.getCategory())-1;
		}

		// Category "0" (none chosen) shows the 请选择 placeholder that submit checks for.
		tv_zjlx.setText(user.getCategory().equals("0") ? "请选择" : lx[i]);
		
		
		// Must follow setView, which clears filePath1..4; setImage then refills the paths of
		// photos the user already has.
		setImage();
		
	}
	
	/**
	 * For each non-empty file URL on the user, starts a load into its slot and sets the slot's
	 * path to the local cache name, so submit treats those slots as filled.
	 */
	private void setImage()
	{
		UserBean user=AppCfg._instance.getCurrentUser();
		if(user.getFile1()!=null&&!user.getFile1().equals(""))
		{
			imageLoaders.loadImage(img_pic1, user.getFile1());
			filePath1=mSavePath+"/"+getImageName(user.getFile1());
		}
		
		if(user.getFile2()!=null&&!user.getFile2().equals(""))
		{
			imageLoaders.loadImage(img_pic2, user.getFile2());
			filePath2=mSavePath+"/"+getImageName(user.getFile2());
		}
		
		if(user.getFile3()!=null&&!user.getFile3().equals(""))
		{
			imageLoaders.loadImage(img_pic3, user.getFile3());
			filePath3=mSavePath+"/"+getImageName(user.getFile3());
		}
		
		if(user.getFile4()!=null&&!user.getFile4().equals(""))
		{
			imageLoaders.loadImage(img_pic4, user.getFile4());
			filePath4=mSavePath+"/"+getImageName(user.getFile4());
		}	
		
		
	}
	
	/**
	 * Receives bitmaps from ImageLoaders and shows each one in the view that was passed to
	 * loadImage.
	 */
	public class imageLoaderListener implements ImageLoaders.ImageLoaderListener{
		@Override
		public void onImageLoad(View v, Bitmap bmp, String url) {
		ImageView iv=(ImageView)v;
		iv.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Returns the text after the last '/': "a/b/c.jpg" gives "c.jpg"; with no '/', lastIndexOf
	 * returns -1 and the whole string comes back.
	 */
	private String getImageName(String url)
	{
		int index=url.lastIndexOf('/');
		return url.substring(index+1);
	}
	
	private void LoadView()
	{
		// From KitKat on, pads the root layout by the status bar height so the content starts
		// below it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			LinearLayout ll=(LinearLayout)findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);	
		}
		
		// Created before any click can reach submit, which shows it; onUploadDone dismisses it.
		progressDialog = new ProgressDialog(this);

		
		img_back=(ImageView)findViewById(R.id.img_back);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		rl_rz=(RelativeLayout)findViewById(R.id.rl_rz);
		rl_zjlx=(RelativeLayout)findViewById(R.id.rl_zjlx);
		rl_panel1=(RelativeLayout)findViewById(R.id.rl_panel1);
		rl_panel2=(RelativeLayout)findViewById(R.id.rl_panel2);
		rl_panel3=(RelativeLayout)findViewById(R.id.rl_panel3);
		rl_panel4=(RelativeLayout)findViewById(R.id.rl_panel4);
		img_pic1=(ImageView)findViewById(R.id.img_pic1);
		img_pic2=(ImageView)findViewById(R.id.img_pic2);
		img_pic3=(ImageView)findViewById(R.id.img_pic3);
		img_pic4=(ImageView)findViewById(R.id.img_pic4);
		
		tv_name1=(TextView)findViewById(R.id.tv_name1);
		tv_name2=(TextView)findViewById(R.id.tv_name2);
		tv_name3=(TextView)findViewById(R.id.tv_name3);
		tv_name4=(TextView)findViewById(R.id.tv_name4);
		tv_lx=(TextView)findViewById(R.id.tv_lx);
		tv_zjlx=(TextView)findViewById(R.id.tv_zjlx);
		img_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		rl_rz.setOnClickListener(this);
		rl_zjlx.setOnClickListener(this);
		
		img_pic1.setOnClickListener(this);
		img_pic2.setOnClickListener(this);
		img_pic3.setOnClickListener(this);
		img_pic4.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		// The role picker returns the chosen role as its result code, which onActivityResult
		// passes to setView.
		case R.id.rl_rz:
			Intent intent1=new Intent(context,DialogSelectOne.class);
			intent1.putExtra("type", 2);
			startActivityForResult(intent1, 101);
			break;
		// The fund-type picker returns result code 1 with the label in the "value" extra.
		case R.id.rl_zjlx:
			Intent intent2=new Intent(context,DialogSelect.class);
			intent2.putExtra("type", 6);
			startActivityForResult(intent2, 6);
			break;
		case R.id.img_pic1:
			selectImg(1);
			break;
		case R.id.img_pic2:
			selectImg(2);
			break;
		case R.id.img_pic3:
			selectImg(3);
			break;
		case R.id.img_pic4:
			selectImg(4);
			break;
		case R.id.btn_submit:
			
			submit();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Maps a fund-type label to its 1-based position as text, e.g. "券商" gives "3"; the placeholder
	 * or any unknown text gives an empty string.
	 */
	private String getIndex(String val)
	{
		String s="";
		
		 String[] lx={"银行","信托","券商","基金子公司","保险公司","四大资产管理","上市公司","私募基金","投资公司","投资管理","实体企业","其他"};
		 for(int i=0;i<lx.length;i++)
		 {
			 if(val.equals(lx[i]))
			 {
				 s=(i+1)+"";
				 break;
			 }
		 }	
		
		 return s;
		
	}
	
	/**
	 * Turns the role label into "1", "2" or "3" and checks that the role's slots are filled: three
	 * for 项目中介, four for the others, and 资金方 also needs a fund type. The role is read back from
	 * tv_lx, so it follows the latest setView.
	 */
	private void submit()
	{
		String lb=tv_lx.getText().toString();
		String lx=tv_zjlx.getText().toString();
		
		if(lb.equals("项目方"))
		{
			lb="1";
			if(filePath1.equals("")||filePath2.equals("")||filePath3.equals("")||filePath4.equals(""))
			{
				AlertMsgL("请选择需要上传的图片");
				return;
			}
		}
		else if(lb.equals("项目中介"))
		{
			lb="2";
			if(filePath1.equals("")||filePath2.equals("")||filePath3.equals(""))
			{
				AlertMsgL("请选择需要上传的图片");
				return;
			}	
		}
		else if(lb.equals("资金方"))
		{
			lb="3";
			
			if(lx.equals("请选择"))
			{
				AlertMsgL("请选择资金类型");
				return;
			}
			
			if(filePath1.equals("")||filePath2.equals("")||filePath3.equals("")||filePath4.equals(""))
			{
				AlertMsgL("请选择需要上传的图片");
				return;
			}			
		}
		
		
		// file1 to file3 are always added since validation requires them; file4 is added only when
		// set, which covers 项目中介. The TreeMap keeps the keys in the order file1..file4.
		File file;
		Map<String, Object> images=new TreeMap<String, Object>();
		for(int i=0;i<4;i++)
		{
			switch (i) {
			case 0:
				file=new File(filePath1);
				images.put("file1", file);
				break;
			case 1:
				file=new File(filePath2);
				images.put("file2", file);
				break;
			case 2:
				file=new File(filePath3);
				images.put("file3", file);
				break;
			case 3:
				if(!filePath4.equals("")){
					file=new File(filePath4);
					images.put("file4", file);
					}
				break;			
			default:
				break;
			}

		}
		
		Map<String, String> params= new HashMap<String, String>();		
		params.put("type", lb);
		// Sent for every role: the text in tv_zjlx is mapped, so the placeholder sends an empty
		// category.
		params.put("category", getIndex(lx));
		
		// Registers this activity for the upload callbacks before the upload starts.
		UploadUtil uploadUtil=UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		progressDialog.setMessage("正在上传认证资料...");
		progressDialog.show();		
		UploadUtil.getInstance().uploadFiles(images, Config.URL_USER_IDENTIFY, params);		
		
	}
	
	/**
	 * Records the slot first, because the photo arrives later in onActivityResult and is placed by
	 * currentPointImg; Cancel leaves the slot as it was.
	 */
	private void selectImg(int index)
	{
		currentPointImg=index;
		final String[] chooseItems = new String[] { "相机拍摄", "手机相册" };
		AlertDialog.Builder imageDialog = new AlertDialog.Builder(context);
		imageDialog.setTitle("修改头像");
		
		
		imageDialog.setItems(chooseItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// 手机拍摄。
				case 0:					
					cameraMethod();
					break;
				// 手机相册
				case 1:
					// Gallery pick; the chosen image's content URI comes back as data.getData().
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, REQUEST_CODE_PHOTO);
					break;

				default:
					break;
				}
			}
		});
		imageDialog.setNegativeButton("取消", null);
		imageDialog.show();
	}
	
	/**
	 * Asks the camera app to write a photo to a new timestamped .jpg under Config.PATH_TEMP,
	 * creating the folder if needed. imagePath is built by joining strings, so it names the same
	 * file as out only when Config.PATH_TEMP ends with a separator.
	 */
	private void cameraMethod() {
		
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String strImgPath = Config.PATH_TEMP;
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";

		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath,fileName);
		imagePath = strImgPath+fileName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, REQUEST_CODE_CAMERA); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request codes 6 and 101 are handled here first; they match no case in the switch below.
		if(requestCode == 6 && resultCode == 1)
		{
			String val=data.getStringExtra("value");
			tv_zjlx.setText(val);			
		}
		// Any positive result code from the role picker becomes the role; values other than 1 and
		// 2 give 资金方, and setView also clears every chosen photo.
		if(requestCode==101&&resultCode>0)
		{
	
			setView(resultCode);
		}
		if(resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case REQUEST_CODE_PHOTO:
				// Takes the file path from the MediaStore DATA column, or from the URI path when
				// the query returns no cursor.
				if(data.getData() != null){
					Uri uri = Uri.parse(data.getData().toString());				
					ContentResolver cr = context.getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);				
					if(cursor != null){
						cursor.moveToFirst();				
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						
						}
						cursor.close();
					}else{
						imagePath= uri.getPath();
					}
					// fillCurrentSlot compresses the slot's file in place, so it gets a copy in
					// Config.PATH_TEMP, one per slot, and the gallery photo is left as it was.
					try {
						// Slot 2 and a gallery file "IMG_1.jpg" give the copy "2_IMG_1.jpg".
						File copy = new File(Config.PATH_TEMP, currentPointImg + "_" + new File(imagePath).getName());
						FileInputStream in = new FileInputStream(imagePath);
						FileOutputStream out = new FileOutputStream(copy);
						try {
							byte[] buf = new byte[8192];
							for (int n; (n = in.read(buf)) > 0;) {
								out.write(buf, 0, n);
							}
						} finally {
							in.close();
							out.close();
						}
						imagePath = copy.getPath();
					} catch (Exception e) {
						// A failed copy leaves the slot as it was.
						break;
					}
					fillCurrentSlot();
				}
				break;
			case REQUEST_CODE_CAMERA:
				try {
					// The camera wrote its photo to imagePath; an exception here is swallowed, and
					// the slot is left as it was if it is thrown before fillCurrentSlot runs.
					Tool.changeImageBitmap(imagePath);
					fillCurrentSlot();
					
				} catch (Exception e) {
				}
				
				break;
			case REQUEST_CODE_CROP_IMAGE:
				try {
					// The crop result arrives as a bitmap in the "data" extra; it is written over
					// imagePath as JPEG at quality 90, then compressed and shown.
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					
					File imgFile = new File(imagePath);
					FileOutputStream fos = new FileOutputStream(imgFile);
					bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);				
					Tool.compressImage(imgFile);				
					setPicToView(imgFile);
					
				switch (currentPointImg) {
				case 1:
					filePath1=imagePath;
					break;
				case 2:
					filePath2=imagePath;
					break;
				case 3:
					filePath3=imagePath;
					break;
				case 4:
					filePath4=imagePath;
					break;				
				default:
					break;
				}				
				} catch (Exception e) {
					
				}catch (Error e) {
					
				}
				
				break;
			}
		
		}
		
	}
	
	/**
	 * Compresses the file at imagePath, shows it in the current slot and stores imagePath as that
	 * slot's path. A failure in compressImage is caught before the switch, so the slot's path
	 * stays unchanged.
	 */
	private void fillCurrentSlot()
	{
		try {
			File imgFile = new File(imagePath);			
			Tool.compressImage(imgFile);			
			setPicToView(imgFile);	
			
			switch (currentPointImg) {
			case 1:
				filePath1=imagePath;
				break;
			case 2:
				filePath2=imagePath;
				break;
			case 3:
				filePath3=imagePath;
				break;
			case 4:
				filePath4=imagePath;
				break;				
			default:
				break;
			}
		
			
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}catch (Error e) {
			
		}
	}
	
	/**
	 * Shows the labels and visible slots for role 1, role 2 or any other value (资金方). It resets
	 * all four images to the upload placeholder and empties all four paths, so switching role
	 * discards chosen photos.
	 */
	private void setView(int type)
	{		
		img_pic1.setImageResource(R.drawable.uploadpic);
		img_pic2.setImageResource(R.drawable.uploadpic);
		img_pic3.setImageResource(R.drawable.uploadpic);
		img_pic4.setImageResource(R.drawable.uploadpic);
		if(type==1)
		{
			
			 tv_lx.setText("项目方");
			 
			 rl_zjlx.setVisibility(View.GONE);
			 
			 
			 rl_panel4.setVisibility(View.VISIBLE);
			 
			 tv_name1.setText("营业执照正本或副本(无需盖章)");
			 tv_name2.setText("公司名片");
			 tv_name3.setText("个人照片");
			 tv_name4.setText("身份证正面");
			 
			 filePath1="";
			 filePath2="";
			 filePath3="";
			 filePath4="";
			 

		}
		else if(type==2)
		{
			
			tv_lx.setText("项目中介");
			 rl_zjlx.setVisibility(View.GONE);			
		
			 // INVISIBLE keeps slot 4's space in the layout; tv_name4 keeps its previous text.
			 rl_panel4.setVisibility(View.INVISIBLE);
			 
			 tv_name1.setText("公司名片");
			 tv_name2.setText("个人照片");
			 tv_name3.setText("身份证正面");
			 
			 filePath1="";
			 filePath2="";
			 filePath3="";
			 filePath4="";
					
		}
		else
		{
			
			tv_lx.setText("资金方");
			rl_zjlx.setVisibility(View.VISIBLE);
		
			rl_panel4.setVisibility(View.VISIBLE);
			
			tv_name1.setText("营业执照正本或副本(无需盖章)");
			tv_name2.setText("公司名片");
			tv_name3.setText("个人照片");
			tv_name4.setText("身份证正面");
			filePath1="";
			filePath2="";
			filePath3="";
			filePath4="";
		}
	}
	
	/**
	 * Decodes the file to fit img_pic1's current size, whatever the slot, and shows it in the slot
	 * named by currentPointImg. If decoding throws, the slot keeps its previous picture.
	 */
	private void setPicToView(File imgFile) {
		
	
		Bitmap img;
		try {
			img = BitmapUtil.decodeFileFitSize(context, imgFile.getPath(), img_pic1.getWidth(), img_pic1.getHeight());			
			
			switch (currentPointImg) {
			case 1:
				img_pic1.setImageBitmap(img);
				break;
			case 2:
				img_pic2.setImageBitmap(img);
				break;
			case 3:
				img_pic3.setImageBitmap(img);
				break;
			case 4:
				img_pic4.setImageBitmap(img);
				break;									
			default:
				break;
			}
			
			
		} catch (Exception e) {

		}
		
		
		
	}
	
	/**
	 * Asks the system crop activity for a square crop of 60 dp per side, converted to pixels,
	 * returned as a bitmap under REQUEST_CODE_CROP_IMAGE.
	 */
	private void startPhotoZoom(String imagePath) {
		Uri uri = Uri.fromFile(new File(imagePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX",SizeUtil.dip2px(context, 60.0F));
		intent.putExtra("outputY",SizeUtil.dip2px(context, 60.0F));	
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	
	private ProgressDialog progressDialog;

	

	 /**
	  * Runs on the looper of the thread that built the activity, so views and dialogs are touched
	  * there. Only UPLOAD_FILE_DONE is acted on; progress messages are ignored.
	  */
	 Handler handlerUpLoadPic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case UPLOAD_FILE_DONE:
				String reply=(String)msg.obj;
				Map<?, ?> map=JsonUtil.getMapByJsonStr(reply);
				if(map!=null)
				{
					// Status "100" counts as success: the stored user gets the role from tv_lx and
					// the local photo paths, MainActivity.userStateChange is set to true and the
					// screen closes. Other statuses show a failure message; a reply that doesn't
					// parse shows nothing.
					if(map.get("status").toString().equals("100"))
					{			
						AlertMsgL("认证申请提交成功，请等待审核");
						String lb=tv_lx.getText().toString();
						if(lb.equals("项目方"))
						{
							AppCfg._instance.getCurrentUser().setType("1");
						}
						else if(lb.equals("项目中介"))
						{
							AppCfg._instance.getCurrentUser().setType("2");
						}
						else
						{
							AppCfg._instance.getCurrentUser().setType("3");
						}						
						AppCfg._instance.getCurrentUser().setFile1(filePath1);
						AppCfg._instance.getCurrentUser().setFile2(filePath2);
						AppCfg._instance.getCurrentUser().setFile3(filePath3);
						AppCfg._instance.getCurrentUser().setFile4(filePath4);
						MainActivity.userStateChange=true;
						finish();
					}
					else
					{
						AlertMsgL("认证申请提交失败，请稍后再试");
					}
									
				}
				break;
			}
		}
	};

	/**
	 * Shows a timeout alert for what 101; what 0 has no effect.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<?, ?> map = (Map<?, ?>) msg.obj;				
				break;
			case 101:
				AlertMsgL( "超时");
				break;
			}
		}
	};


		/**
		 * Message codes posted to handlerUpLoadPic by the upload callbacks below.
		 */
		private static final int UPLOAD_INIT_PROCESS=4;
		private static final int UPLOAD_IN_PROCESS=5;
		protected static final int UPLOAD_FILE_DONE= 2; 
		protected static final int TO_UPLOAD_FILE=1;
		/**
		 * Dismisses the progress dialog and forwards the response code in arg1 and the server
		 * reply in obj as an UPLOAD_FILE_DONE message.
		 */
		@Override
		public void onUploadDone(int responseCode, String message) {
			progressDialog.dismiss();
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

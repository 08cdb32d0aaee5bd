/*
 * Shows a form for publishing a funding project in one of three categories (债权, 股权, 资产转让) and
 * switches its sections between several layouts as the category, project type, industry and equity
 * nature are picked. Each pick is made in a child screen started with startActivityForResult, and
 * onActivityResult writes the choice back and toggles the sections. The shared projType field, set
 * by those results or by a restored draft, decides which submit_* method builds the request.
 * Submitting validates the visible fields, sends a fixed set of parameters plus the attached files
 * through UploadUtil, and reports the server reply through handlerUpLoadPic. Drafts are kept as a
 * JSON array in the "publishProject" preferences; a launch with extra type 1 and an id restores
 * one of them.
 */
package com.garlalor.ygrz.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.util.JsonUtil;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every form row and its own upload listener, so the
 * UploadUtil callbacks at the end of the class arrive here.
 */
public class PublishProjectActivity extends BaseAction implements
		View.OnClickListener, UploadUtil.OnUploadProcessListener {
	/**
	 * Clickable rows; onClick opens a picker or a dialog for most of them, and the picked value is
	 * written into the matching TextView below.
	 */
	private RelativeLayout rl_fb, rl_lb, rl_zq_pt_lx, rl_hy1, rl_szd1, rl_wt1,
			rl_zf_hy, rl_zf_lx, rl_zf_szd, rl_zczr_lx, rl_zczr_szd, rl_wt_zr,
			rl_kfs_lx, rl_kfs_hy, rl_kfs_szd, rl_gq_lx,
			rl_gq_hy, rl_gq_szd, rl_gq_xz, rl_wt_gq;
	/**
	 * Labels that display picked values; the submit methods treat the text "请选择" as "nothing
	 * picked yet".
	 */
	private TextView tv_hy1, tv_szd1, tv_wt1, tv_lb,
			tv_zf_hy, tv_zf_szd,
			tv_zczr_szd, tv_kfs_hy, tv_kfs_szd,
			tv_gq_hy, tv_gq_szd, tv_gq_hy_tmp, tv_gq_szd_tmp, tv_gq_tmp, tv_wt_gq;
	private TextView tv_title, tv_upload, tv_gq_xz, tv_zf_lx, tv_zr_name,
			tv_no, tv_zczr_lx, tv_wt_zr, tv_lx1, tv_kfs_lx, tv_gq_lx;

	private EditText et_pt_zz, et_pt_mgszz, et_kfs_zz, et_kfs_mgszz, et_rz_pj,
			et_rz_zszf, et_kfs_name, et_zczr_name, et_zr_money, et_zr_value,
			et_dbfs1, et_proj_desc, et_proj_name;

	private EditText et_rz_name1, et_rzje1, et_qx1, et_lilv1, et_dyw_name1,
			et_dyw_value1, et_dzy_lilv1, et_zf_name, et_zr_name, et_gq_zrr,
			et_rzje_gq, et_gq_crbl, et_gq_ztgz, et_gzbs,
			et_dq_lr1, et_dq_lr2, et_dq_lr3;
	
	private ImageView img_back;
	private TextView tv_save;
	/**
	 * Set from the type picker result (requests 2, 3 and 4) or from key3 of a restored draft, and
	 * stored again as key3 by saveLocation_new; submit uses it to choose among the three 债权 submit
	 * methods.
	 */
	public String projType = "";
	/**
	 * Form sections shown or hidden as a group; ll_zq_pt3 is made visible whenever the debt
	 * category or a debt type is chosen, and hidden for 股权 and 资产转让.
	 */
	private LinearLayout ll_zczr2, ll_zczr3, ll_gq_bdqy, ll_gq_xz2, ll_zq_zf2,
			ll_zq_kfs2, ll_gq3, ll_xmxq, ll_zq_pt2, ll_zq_pt3,
			ll_pt_kfs1, ll_pt_kfs2, ll_kfs_zz1, ll_kfs_zz2;
	/**
	 * Divider views that are toggled together with ll_pt_kfs1/2 (request 5) and ll_kfs_zz1/2
	 * (request 10), so no gap is left when the rows are hidden.
	 */
	private View view_pt_kfs1, view_pt_kfs2, view_kfs_zz1, view_kfs_zz2;
	private ProgressDialog progressDialog;
	private Button btn_submit;

	/**
	 * Attached files, one map per file with "name" and "path"; MyAdapter shows this same list, and
	 * the submit methods turn it into file1..fileN upload parts.
	 */
	private ArrayList<Map> listFile = new ArrayList<Map>();
	
	public static final int TO_SELECT_PHOTO = 3;
	
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;//上传完成
	/**
	 * Sent by initUpload and onUploadProcess; the handler accepts them but takes no action.
	 */
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;

	private String picPath = null; // 选择图片路径
	/**
	 * Receives the messages the upload callbacks post, so the reply is handled on the thread that
	 * created the handler, the one that builds the activity.
	 */
	Handler handlerUpLoadPic = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				System.out.println("到这里了,图片选取完毕开始上传");
				break;
			case UPLOAD_IN_PROCESS:
				break;
			case UPLOAD_INIT_PROCESS:
				break;
			case UPLOAD_FILE_DONE:
				// The reply is the server's JSON text; a status of "100" counts as success and
				// closes the form, any other status shows a failure message, and a reply that does
				// not parse to a map shows nothing.
				String reply=(String)msg.obj;
				Map mp=JsonUtil.getMapByJsonStr(reply);
				if(mp!=null){
					if(mp.get("status").toString().equals("100")){
						AlertMsgL("项目发布成功");
						finish();
					}else{
						AlertMsgL("项目发布失败");
					}
				}
				break;
			}
		}
	};

	/**
	 * setContentView must come before LoadView, because LoadView looks up every view in that
	 * layout, and LoadView must come before LoadData_new, which writes a draft into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_project);
		initSystemBar(this);
		LoadView();
		LoadData_new();
	}

	/**
	 * Restores one saved draft when the screen is opened with extra type 1: it parses the "obj"
	 * array written by saveLocation_new and finds the entry whose key0 equals the extra "id". The
	 * meaning of key4 onward depends on the category and type, and it mirrors saveLocation_new
	 * exactly, so the two methods must change together.
	 */
	private void LoadData_new() {				

		int type=getIntent().getIntExtra("type", 0);
		if(type==1){

			// A missing preference comes back as "" and becomes an empty array, so the loop below
			// finds nothing to restore.
			String objStr=context.getSharedPreferences("publishProject", Context.MODE_PRIVATE).getString("obj", "");
			JSONArray ja=null;	
			try{
				if(objStr.equals("")){
					ja=new JSONArray(); 
				}else{
					ja=new JSONArray(objStr); 			
				}								
			}catch(JSONException e){
			}
			// If the stored text failed to parse, ja is still null here and the guard skips
			// restoring.
			try{

				if(ja!=null&&ja.length()>0){
					// key0 is stored as a string, so the id extra is compared as text; for
					// example, a draft saved with key0 "517" matches only when the extra is "517".
					String id=getIntent().getStringExtra("id");
					for(int j=0;j<ja.length();j++){		 
						JSONObject jo=ja.getJSONObject(j);					
						// An entry without key0 makes get throw, and the catch at the end of the
						// method ends the search there.
						if(jo.get("key0").toString().equals(id)){	
							et_proj_name.setText(jo.optString("key1"));
							tv_lb.setText(jo.optString("key2"));
							projType = jo.optString("key3");
							if(tv_lb.getText().equals("债权")){
								tv_title.setText("债权项目");
								String lx=jo.optString("key3");
								// Layout for real-estate loans: keys 4 to 8 hold the developer
								// name, industry, its qualification, the parent's qualification
								// and the location; keys 9 to 17 hold the shared loan fields, the
								// 委托 answer and the description.
								if(lx.equals("房地产抵押融资")){
									ll_zq_kfs2.setVisibility(View.VISIBLE);
									ll_zq_pt3.setVisibility(View.VISIBLE);
									ll_gq_xz2.setVisibility(View.GONE);
									ll_zczr2.setVisibility(View.GONE);
									ll_zq_pt2.setVisibility(View.GONE);
									ll_zq_zf2.setVisibility(View.GONE);
									ll_zczr3.setVisibility(View.GONE);
									ll_gq3.setVisibility(View.GONE);
									tv_kfs_lx.setText(lx);
									et_kfs_name.setText(jo.optString("key4"));
									tv_kfs_hy.setText(jo.optString("key5"));
									et_kfs_zz.setText(jo.optString("key6"));
									et_kfs_mgszz.setText(jo.optString("key7"));
									tv_kfs_szd.setText(jo.optString("key8"));
									et_rzje1.setText(jo.optString("key9"));
									et_qx1.setText(jo.optString("key10"));
									et_lilv1.setText(jo.optString("key11"));
									et_dyw_name1.setText(jo.optString("key12"));
									et_dyw_value1.setText(jo.optString("key13"));
									et_dzy_lilv1.setText(jo.optString("key14"));
									et_dbfs1.setText(jo.optString("key15"));
									tv_wt1.setText(jo.optString("key16"));
									et_proj_desc.setText(jo.optString("key17"));
								}else if(lx.equals("政府平台融资(PPP)")){									
									ll_gq_xz2.setVisibility(View.GONE);
									ll_zczr2.setVisibility(View.GONE);
									ll_zq_pt2.setVisibility(View.GONE);
									ll_zq_zf2.setVisibility(View.VISIBLE);									
									ll_zq_kfs2.setVisibility(View.GONE);
									ll_zq_pt3.setVisibility(View.VISIBLE);
									ll_zczr3.setVisibility(View.GONE);
									ll_gq3.setVisibility(View.GONE);
									tv_zf_lx.setText(lx);
									et_zf_name.setText(jo.optString("key4"));
									tv_zf_hy.setText(jo.optString("key5"));
									et_rz_pj.setText(jo.optString("key6"));
									et_rz_zszf.setText(jo.optString("key7"));
									tv_zf_szd.setText(jo.optString("key8"));
									et_rzje1.setText(jo.optString("key9"));
									et_qx1.setText(jo.optString("key10"));
									et_lilv1.setText(jo.optString("key11"));
									et_dyw_name1.setText(jo.optString("key12"));
									et_dyw_value1.setText(jo.optString("key13"));
									et_dzy_lilv1.setText(jo.optString("key14"));
									et_dbfs1.setText(jo.optString("key15"));
									tv_wt1.setText(jo.optString("key16"));
									et_proj_desc.setText(jo.optString("key17"));
								}else{								
									ll_gq_xz2.setVisibility(View.GONE);
									ll_gq3.setVisibility(View.GONE);
									ll_zczr2.setVisibility(View.GONE);
									ll_zq_pt2.setVisibility(View.VISIBLE);
									ll_zq_zf2.setVisibility(View.GONE);
									ll_zq_kfs2.setVisibility(View.GONE);
									ll_zq_pt3.setVisibility(View.VISIBLE);
									ll_zczr3.setVisibility(View.GONE);

									tv_lx1.setText(lx);
									et_rz_name1.setText(jo.optString("key4"));
									tv_hy1.setText(jo.optString("key5"));
									tv_szd1.setText(jo.optString("key6"));
									et_rzje1.setText(jo.optString("key7"));
									et_qx1.setText(jo.optString("key8"));
									et_lilv1.setText(jo.optString("key9"));
									et_dyw_name1.setText(jo.optString("key10"));
									et_dyw_value1.setText(jo.optString("key11"));
									et_dzy_lilv1.setText(jo.optString("key12"));
									et_dbfs1.setText(jo.optString("key13"));
									tv_wt1.setText(jo.optString("key14"));
									et_proj_desc.setText(jo.optString("key15"));
									et_pt_zz.setText(jo.optString("key16"));
									et_pt_mgszz.setText(jo.optString("key17"));
									// Applies the same rule as request 5, so the qualification
									// rows are shown only when the restored industry is 房地产.
									int kfs = tv_hy1.getText().toString().equals("房地产") ? View.VISIBLE : View.GONE;
									ll_pt_kfs1.setVisibility(kfs);
									ll_pt_kfs2.setVisibility(kfs);
									view_pt_kfs1.setVisibility(kfs);
									view_pt_kfs2.setVisibility(kfs);
								}
							}else if(tv_lb.getText().equals("股权")){
								tv_title.setText("股权项目");
								ll_gq_xz2.setVisibility(View.VISIBLE);
								ll_gq3.setVisibility(View.VISIBLE);
								ll_zq_kfs2.setVisibility(View.GONE);
								ll_zczr2.setVisibility(View.GONE);
								ll_zq_pt2.setVisibility(View.GONE);
								ll_zq_zf2.setVisibility(View.GONE);
								ll_zq_pt3.setVisibility(View.GONE);
								ll_zczr3.setVisibility(View.GONE);
								String xz = jo.optString("key4");
								tv_gq_xz.setText(xz);
								// For equity, key3 holds the project type, which goes to tv_gq_lx,
								// and key4 holds the equity nature.
								tv_gq_lx.setText(jo.optString("key3"));
								// The labels here match the ones request 13 sets, so a restored
								// 新股增发 draft reads the same as one filled in by hand.
								if (xz.equals("新股增发")) {
									ll_gq_bdqy.setVisibility(View.GONE);
									tv_zr_name.setText("融资方名称");
									tv_gq_hy_tmp.setText("融资方所属行业");
									tv_gq_szd_tmp.setText("融资方所在地");
									tv_gq_tmp.setText("融资金额");
									et_zr_name.setText(jo.optString("key5"));
									et_gq_zrr.setText(jo.optString("key6"));										
									tv_gq_hy.setText(jo.optString("key7"));
									tv_gq_szd.setText(jo.optString("key8"));
									et_rzje_gq.setText(jo.optString("key9"));
									et_gq_crbl.setText(jo.optString("key10"));
									et_gq_ztgz.setText(jo.optString("key11"));
									et_gzbs.setText(jo.optString("key12"));
									et_dq_lr1.setText(jo.optString("key13"));
									et_dq_lr2.setText(jo.optString("key14"));
									et_dq_lr3.setText(jo.optString("key15"));
									tv_wt_gq.setText(jo.optString("key16"));
									et_proj_desc.setText(jo.optString("key17"));
								} else {
									ll_gq_bdqy.setVisibility(View.VISIBLE);
									tv_zr_name.setText("转让人名称");
									tv_gq_hy_tmp.setText("标的企业所属行业");
									tv_gq_szd_tmp.setText("标的企业所在地");
									tv_gq_tmp.setText("转让金额");
									et_zr_name.setText(jo.optString("key5"));
									et_gq_zrr.setText(jo.optString("key6"));										
									tv_gq_hy.setText(jo.optString("key7"));
									tv_gq_szd.setText(jo.optString("key8"));
									et_rzje_gq.setText(jo.optString("key9"));
									et_gq_crbl.setText(jo.optString("key10"));
									et_gq_ztgz.setText(jo.optString("key11"));
									et_gzbs.setText(jo.optString("key12"));
									et_dq_lr1.setText(jo.optString("key13"));
									et_dq_lr2.setText(jo.optString("key14"));
									et_dq_lr3.setText(jo.optString("key15"));
									tv_wt_gq.setText(jo.optString("key16"));
									et_proj_desc.setText(jo.optString("key17"));
								}
							}else if(tv_lb.getText().equals("资产转让")){
								tv_title.setText("资产转让项目");
								ll_zczr2.setVisibility(View.VISIBLE);
								ll_zczr3.setVisibility(View.VISIBLE);
								ll_gq_xz2.setVisibility(View.GONE);
								ll_zq_pt2.setVisibility(View.GONE);
								ll_zq_zf2.setVisibility(View.GONE);
								ll_zq_pt3.setVisibility(View.GONE);
								ll_zq_kfs2.setVisibility(View.GONE);
								ll_gq3.setVisibility(View.GONE);
								// The asset-transfer draft uses only keys 3 to 9: type, transferor
								// name, location, amount, asset value, 委托 answer and description.
								tv_zczr_lx.setText(jo.optString("key3"));
								et_zczr_name.setText(jo.optString("key4"));
								tv_zczr_szd.setText(jo.optString("key5"));
								et_zr_money.setText(jo.optString("key6"));
								et_zr_value.setText(jo.optString("key7"));
								tv_wt_zr.setText(jo.optString("key8"));
								et_proj_desc.setText(jo.optString("key9"));
							}
							// Stops at the first matching entry, so if two drafts share a key0,
							// the earlier one in the array is the one restored.
							return;
						}
					}
				}
			}catch(JSONException e){
			}	
		}
	}
	/**
	 * Restores a draft stored as flat key1..key17 preference entries (the format saveLocation
	 * writes), using the same per-category layouts as LoadData_new.
	 */
	private void LoadData(){
		int type=getIntent().getIntExtra("type", 0);
		if(type==1){
			SharedPreferences preference = context.getSharedPreferences(
					"publishProject", Context.MODE_PRIVATE);
			et_proj_name.setText(preference.getString("key1", ""));
			tv_lb.setText(preference.getString("key2", ""));
			if(tv_lb.getText().equals("债权")){
				tv_title.setText("债权项目");
				String lx=preference.getString("key3", "");
				if(lx.equals("房地产抵押融资")){
					ll_zq_kfs2.setVisibility(View.VISIBLE);
					ll_zq_pt3.setVisibility(View.VISIBLE);
					ll_gq_xz2.setVisibility(View.GONE);
					ll_zczr2.setVisibility(View.GONE);
					ll_zq_pt2.setVisibility(View.GONE);
					ll_zq_zf2.setVisibility(View.GONE);
					ll_zczr3.setVisibility(View.GONE);
					ll_gq3.setVisibility(View.GONE);
					tv_kfs_lx.setText(lx);
					et_kfs_name.setText(preference.getString("key4", ""));
					tv_kfs_hy.setText(preference.getString("key5", ""));
					et_kfs_zz.setText(preference.getString("key6", ""));
					et_kfs_mgszz.setText(preference.getString("key7", ""));
					tv_kfs_szd.setText(preference.getString("key8", ""));
					et_rzje1.setText(preference.getString("key9", ""));
					et_qx1.setText(preference.getString("key10", ""));
					et_lilv1.setText(preference.getString("key11", ""));
					et_dyw_name1.setText(preference.getString("key12", ""));
					et_dyw_value1.setText(preference.getString("key13", ""));
					et_dzy_lilv1.setText(preference.getString("key14", ""));
					et_dbfs1.setText(preference.getString("key15", ""));
					tv_wt1.setText(preference.getString("key16", ""));
					et_proj_desc.setText(preference.getString("key17", ""));
				}else if(lx.equals("政府平台融资(PPP)")){									
					ll_gq_xz2.setVisibility(View.GONE);
					ll_zczr2.setVisibility(View.GONE);
					ll_zq_pt2.setVisibility(View.GONE);
					ll_zq_zf2.setVisibility(View.VISIBLE);									
					ll_zq_kfs2.setVisibility(View.GONE);
					ll_zq_pt3.setVisibility(View.VISIBLE);
					ll_zczr3.setVisibility(View.GONE);
					ll_gq3.setVisibility(View.GONE);
					tv_zf_lx.setText(lx);
					et_zf_name.setText(preference.getString("key4", ""));
					tv_zf_hy.setText(preference.getString("key5", ""));
					et_rz_pj.setText(preference.getString("key6", ""));
					et_rz_zszf.setText(preference.getString("key7", ""));
					tv_zf_szd.setText(preference.getString("key8", ""));
					et_rzje1.setText(preference.getString("key9", ""));
					et_qx1.setText(preference.getString("key10", ""));
					et_lilv1.setText(preference.getString("key11", ""));
					et_dyw_name1.setText(preference.getString("key12", ""));
					et_dyw_value1.setText(preference.getString("key13", ""));
					et_dzy_lilv1.setText(preference.getString("key14", ""));
					et_dbfs1.setText(preference.getString("key15", ""));
					tv_wt1.setText(preference.getString("key16", ""));
					et_proj_desc.setText(preference.getString("key17", ""));
				}else{								
					ll_gq_xz2.setVisibility(View.GONE);
					ll_gq3.setVisibility(View.GONE);
					ll_zczr2.setVisibility(View.GONE);
					ll_zq_pt2.setVisibility(View.VISIBLE);
					ll_zq_zf2.setVisibility(View.GONE);
					ll_zq_kfs2.setVisibility(View.GONE);
					ll_zq_pt3.setVisibility(View.VISIBLE);
					ll_zczr3.setVisibility(View.GONE);

					tv_lx1.setText(lx);
					et_rz_name1.setText(preference.getString("key4", ""));
					tv_hy1.setText(preference.getString("key5", ""));
					tv_szd1.setText(preference.getString("key6", ""));
					et_rzje1.setText(preference.getString("key7", ""));
					et_qx1.setText(preference.getString("key8", ""));
					et_lilv1.setText(preference.getString("key9", ""));
					et_dyw_name1.setText(preference.getString("key10", ""));
					et_dyw_value1.setText(preference.getString("key11", ""));
					et_dzy_lilv1.setText(preference.getString("key12", ""));
					et_dbfs1.setText(preference.getString("key13", ""));
					tv_wt1.setText(preference.getString("key14", ""));
					et_proj_desc.setText(preference.getString("key15", ""));
				}
			}else if(tv_lb.getText().equals("股权")){
				tv_title.setText("股权项目");
				ll_gq_xz2.setVisibility(View.VISIBLE);
				ll_gq3.setVisibility(View.VISIBLE);
				ll_zq_kfs2.setVisibility(View.GONE);
				ll_zczr2.setVisibility(View.GONE);
				ll_zq_pt2.setVisibility(View.GONE);
				ll_zq_zf2.setVisibility(View.GONE);
				ll_zq_pt3.setVisibility(View.GONE);
				ll_zczr3.setVisibility(View.GONE);
				String xz = preference.getString("key4", "");
				tv_gq_xz.setText(xz);
				if (xz.equals("新股增发")) {
					ll_gq_bdqy.setVisibility(View.GONE);
					tv_zr_name.setText("融资方名称");
					tv_gq_hy_tmp.setText("融资方所属行业");
					tv_gq_szd_tmp.setText("融资方所在地");
					tv_gq_tmp.setText("融资金额");
					et_zr_name.setText(preference.getString("key5", ""));
					et_gq_zrr.setText(preference.getString("key6", ""));										
					tv_gq_hy.setText(preference.getString("key7", ""));
					tv_gq_szd.setText(preference.getString("key8", ""));
					et_rzje_gq.setText(preference.getString("key9", ""));
					et_gq_crbl.setText(preference.getString("key10", ""));
					et_gq_ztgz.setText(preference.getString("key11", ""));
					et_gzbs.setText(preference.getString("key12", ""));
					et_dq_lr1.setText(preference.getString("key13", ""));
					et_dq_lr2.setText(preference.getString("key14", ""));
					et_dq_lr3.setText(preference.getString("key15", ""));
					tv_wt_gq.setText(preference.getString("key16", ""));
					et_proj_desc.setText(preference.getString("key17", ""));
				} else {
					ll_gq_bdqy.setVisibility(View.VISIBLE);
					tv_zr_name.setText("转让人名称");
					tv_gq_hy_tmp.setText("标的企业所属行业");
					tv_gq_szd_tmp.setText("标的企业所在地");
					tv_gq_tmp.setText("转让金额");
					et_zr_name.setText(preference.getString("key5", ""));
					et_gq_zrr.setText(preference.getString("key6", ""));										
					tv_gq_hy.setText(preference.getString("key7", ""));
					tv_gq_szd.setText(preference.getString("key8", ""));
					et_rzje_gq.setText(preference.getString("key9", ""));
					et_gq_crbl.setText(preference.getString("key10", ""));
					et_gq_ztgz.setText(preference.getString("key11", ""));
					et_gzbs.setText(preference.getString("key12", ""));
					et_dq_lr1.setText(preference.getString("key13", ""));
					et_dq_lr2.setText(preference.getString("key14", ""));
					et_dq_lr3.setText(preference.getString("key15", ""));
					tv_wt_gq.setText(preference.getString("key16", ""));
					et_proj_desc.setText(preference.getString("key17", ""));
				}
			}else if(tv_lb.getText().equals("资产转让")){
				tv_title.setText("资产转让项目");
				ll_zczr2.setVisibility(View.VISIBLE);
				ll_zczr3.setVisibility(View.VISIBLE);
				ll_gq_xz2.setVisibility(View.GONE);
				ll_zq_pt2.setVisibility(View.GONE);
				ll_zq_zf2.setVisibility(View.GONE);
				ll_zq_pt3.setVisibility(View.GONE);
				ll_zq_kfs2.setVisibility(View.GONE);
				ll_gq3.setVisibility(View.GONE);
				tv_zczr_lx.setText(preference.getString("key4", ""));
				tv_zczr_szd.setText(preference.getString("key5", ""));
				et_zr_money.setText(preference.getString("key6", ""));
				et_zr_value.setText(preference.getString("key7", ""));
				tv_wt_zr.setText(preference.getString("key8", ""));
				et_proj_desc.setText(preference.getString("key9", ""));
			}
		}
	}


	/**
	 * Looks up every view and attaches this activity as the listener for the rows, the buttons and
	 * the save label. It also creates the progress dialog and binds the attachment list to
	 * listFile.
	 */
	private void LoadView() {		
		
        // From KitKat on, the root layout is padded by the status-bar height so the form starts
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout ll=(LinearLayout)findViewById(R.id.ll);
            ll.setPadding(0,SysUtils.getStatusHeight(this), 0, 0);            
        }
		// A single dialog is created here and reused by every submit method; onUploadDone
		// dismisses it.
		progressDialog = new ProgressDialog(this);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_title.setText("发布项目");

		tv_no = (TextView) findViewById(R.id.tv_no);
		et_proj_name = (EditText) findViewById(R.id.et_proj_name);

		rl_lb = (RelativeLayout) findViewById(R.id.rl_lb);
		ll_zczr2 = (LinearLayout) findViewById(R.id.ll_zczr2);
		ll_zczr3 = (LinearLayout) findViewById(R.id.ll_zczr3);
		ll_zq_pt2 = (LinearLayout) findViewById(R.id.ll_zq_pt2);
		ll_zq_pt3 = (LinearLayout) findViewById(R.id.ll_zq_pt3);
		ll_gq_xz2 = (LinearLayout) findViewById(R.id.ll_gq_xz2);
		ll_zq_zf2 = (LinearLayout) findViewById(R.id.ll_zq_zf2);
		ll_zq_kfs2 = (LinearLayout) findViewById(R.id.ll_zq_kfs2);
		ll_xmxq = (LinearLayout) findViewById(R.id.ll_xmxq);
		rl_fb=(RelativeLayout)findViewById(R.id.rl_fb);
		tv_save.setOnClickListener(this);

		tv_lb = (TextView) findViewById(R.id.tv_lb);
		rl_zq_pt_lx =(RelativeLayout) findViewById(R.id.rl_zq_pt_lx);
		
		tv_lx1 = (TextView) findViewById(R.id.tv_lx1);
		et_rz_name1 = (EditText) findViewById(R.id.et_rz_name1);
		rl_hy1 = (RelativeLayout) findViewById(R.id.rl_hy1);
		tv_hy1 = (TextView) findViewById(R.id.tv_hy1);
		rl_szd1 = (RelativeLayout) findViewById(R.id.rl_szd1);
		tv_szd1 = (TextView) findViewById(R.id.tv_szd1);
		et_rzje1 = (EditText) findViewById(R.id.et_rzje1);
		et_qx1 = (EditText) findViewById(R.id.et_qx1);
		et_lilv1 = (EditText) findViewById(R.id.et_lilv1);
		et_dyw_name1 = (EditText) findViewById(R.id.et_dyw_name1);
		et_dyw_value1 = (EditText) findViewById(R.id.et_dyw_value1);
		et_dzy_lilv1 = (EditText) findViewById(R.id.et_dzy_lilv1);
		et_dbfs1 = (EditText) findViewById(R.id.et_dbfs1);
		rl_wt1 = (RelativeLayout) findViewById(R.id.rl_wt1);
		tv_wt1 = (TextView) findViewById(R.id.tv_wt1);
		et_proj_desc = (EditText) findViewById(R.id.et_proj_desc);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		rl_zf_hy = (RelativeLayout) findViewById(R.id.rl_zf_hy);
		rl_zf_lx = (RelativeLayout) findViewById(R.id.rl_zf_lx);
		rl_zf_szd = (RelativeLayout) findViewById(R.id.rl_zf_szd);
		tv_zf_hy = (TextView) findViewById(R.id.tv_zf_hy);
		tv_zf_szd = (TextView) findViewById(R.id.tv_zf_szd);

		et_rz_pj = (EditText) findViewById(R.id.et_rz_pj);
		et_zf_name = (EditText) findViewById(R.id.et_zf_name);
		et_rz_zszf = (EditText) findViewById(R.id.et_rz_zszf);

		tv_zf_lx = (TextView) findViewById(R.id.tv_zf_lx);

		rl_zf_hy.setOnClickListener(this);
		rl_zf_lx.setOnClickListener(this);
		rl_zf_szd.setOnClickListener(this);

		rl_zczr_lx = (RelativeLayout) findViewById(R.id.rl_zczr_lx);
		tv_zczr_lx = (TextView) findViewById(R.id.tv_zczr_lx);
		rl_zczr_szd = (RelativeLayout) findViewById(R.id.rl_zczr_szd);
		tv_zczr_szd = (TextView) findViewById(R.id.tv_zczr_szd);
		et_zczr_name = (EditText) findViewById(R.id.et_zczr_name);
		et_zr_money = (EditText) findViewById(R.id.et_zr_money);
		et_zr_value = (EditText) findViewById(R.id.et_zr_value);
		rl_wt_zr = (RelativeLayout) findViewById(R.id.rl_wt_zr);
		tv_wt_zr = (TextView) findViewById(R.id.tv_wt_zr);

		rl_zczr_lx.setOnClickListener(this);
		rl_zczr_szd.setOnClickListener(this);
		rl_wt_zr.setOnClickListener(this);

		rl_kfs_lx = (RelativeLayout) findViewById(R.id.rl_kfs_lx);
		tv_kfs_lx = (TextView) findViewById(R.id.tv_kfs_lx);
		et_kfs_name = (EditText) findViewById(R.id.et_kfs_name);
		rl_kfs_hy = (RelativeLayout) findViewById(R.id.rl_kfs_hy);
		tv_kfs_hy = (TextView) findViewById(R.id.tv_kfs_hy);
		et_kfs_zz = (EditText) findViewById(R.id.et_kfs_zz);
		et_kfs_mgszz = (EditText) findViewById(R.id.et_kfs_mgszz);
		rl_kfs_szd = (RelativeLayout) findViewById(R.id.rl_kfs_szd);
		tv_kfs_szd = (TextView) findViewById(R.id.tv_kfs_szd);


		rl_kfs_lx.setOnClickListener(this);
		rl_kfs_hy.setOnClickListener(this);
		rl_kfs_szd.setOnClickListener(this);

		rl_gq_lx = (RelativeLayout) findViewById(R.id.rl_gq_lx);
		rl_gq_hy = (RelativeLayout) findViewById(R.id.rl_gq_hy);
		rl_gq_szd = (RelativeLayout) findViewById(R.id.rl_gq_szd);
		tv_gq_lx = (TextView) findViewById(R.id.tv_gq_lx);
		rl_gq_xz = (RelativeLayout) findViewById(R.id.rl_gq_xz);
		tv_gq_xz = (TextView) findViewById(R.id.tv_gq_xz);
		tv_zr_name = (TextView) findViewById(R.id.tv_zr_name);
		et_zr_name = (EditText) findViewById(R.id.et_zr_name);

		ll_gq_bdqy = (LinearLayout) findViewById(R.id.ll_gq_bdqy);
		et_gq_zrr = (EditText) findViewById(R.id.et_gq_zrr);
		tv_gq_hy_tmp = (TextView) findViewById(R.id.tv_gq_hy_tmp);
		tv_gq_szd_tmp = (TextView) findViewById(R.id.tv_gq_szd_tmp);
		tv_gq_hy = (TextView) findViewById(R.id.tv_gq_hy);
		tv_gq_szd = (TextView) findViewById(R.id.tv_gq_szd);
		ll_gq3 = (LinearLayout) findViewById(R.id.ll_gq3);
		tv_gq_tmp = (TextView) findViewById(R.id.tv_gq_tmp);
		et_rzje_gq = (EditText) findViewById(R.id.et_rzje_gq);
	
		et_gq_crbl = (EditText) findViewById(R.id.et_gq_crbl);
		et_gq_ztgz = (EditText) findViewById(R.id.et_gq_ztgz);
		et_gzbs = (EditText) findViewById(R.id.et_gzbs);
		et_dq_lr1 = (EditText) findViewById(R.id.et_dq_lr1);
		et_dq_lr2 = (EditText) findViewById(R.id.et_dq_lr2);
		et_dq_lr3 = (EditText) findViewById(R.id.et_dq_lr3);
		rl_wt_gq = (RelativeLayout) findViewById(R.id.rl_wt_gq);
		tv_wt_gq = (TextView) findViewById(R.id.tv_wt_gq);

		ll_gq3.setOnClickListener(this);
		rl_gq_lx.setOnClickListener(this);
		rl_gq_xz.setOnClickListener(this);
		rl_wt_gq.setOnClickListener(this);
		rl_gq_hy.setOnClickListener(this);
		rl_gq_szd.setOnClickListener(this);

		img_back.setOnClickListener(this);

		rl_lb.setOnClickListener(this);
	
		rl_zq_pt_lx.setOnClickListener(this);
		
	
		rl_hy1.setOnClickListener(this);
		rl_szd1.setOnClickListener(this);
		rl_wt1.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_upload.setOnClickListener(this);
		// The adapter holds the listFile instance itself, so adding or removing entries shows up
		// after notifyDataSetChanged, which resetHeight calls.
		lv_file_list = (ListView) findViewById(R.id.lv_file_list);
		adapter = new MyAdapter(context, listFile);
		lv_file_list.setAdapter(adapter);
		
		et_pt_zz=(EditText)findViewById(R.id.et_pt_zz);
		et_pt_mgszz=(EditText)findViewById(R.id.et_pt_mgszz);
		ll_pt_kfs1 = (LinearLayout) findViewById(R.id.ll_pt_kfs1);
		ll_pt_kfs2 = (LinearLayout) findViewById(R.id.ll_pt_kfs2);
		view_pt_kfs1 = findViewById(R.id.view_pt_kfs1);
		view_pt_kfs2 = findViewById(R.id.view_pt_kfs2);
		ll_kfs_zz1 = (LinearLayout) findViewById(R.id.ll_kfs_zz1);
		ll_kfs_zz2 = (LinearLayout) findViewById(R.id.ll_kfs_zz2);
		view_kfs_zz1 = findViewById(R.id.view_kfs_zz1);
		view_kfs_zz2 = findViewById(R.id.view_kfs_zz2);
		
		// This call has to come after the adapter and lv_file_list are assigned, because
		// resetHeight measures the rows through both.
		resetHeight();

	}

	@Override
	public void onClick(View v) {

		// Request codes used below: 1 for category; 2, 3 and 4 for project type; 5, 8, 10 and 14 for
		// industry; 6 for attaching a file; 7, 9, 11, 12 and 15 for location; 13 for equity
		// nature. onActivityResult must use the same numbers.
		switch (v.getId()) {
		case R.id.img_back:

			finish();
			break;

		case R.id.btn_submit:

			submit();

			break;
		// Industry for the general debt layout; the result (request 5) also decides whether the
		// qualification rows appear.
		case R.id.rl_hy1: {
			Intent intent = new Intent(context, SelectIndustry.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 5);
		}
			break;
		

		// Saves the current form as a new draft rather than submitting it.
		case R.id.tv_save:
			saveLocation_new();
			break;
		case R.id.rl_lb:
			click_lb();
			break;
		// Opens the file chooser; the chosen path comes back as request 6 and is added to
		// listFile.
		case R.id.tv_upload: {
			Intent intent = new Intent(context, SystemFileList.class);
			startActivityForResult(intent, 6);
		}
			break;
		case R.id.rl_zczr_lx:
			click_lx();
			break;
		case R.id.rl_zczr_szd: {
			Intent intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 12);
		}
			break;
	

		case R.id.rl_zq_pt_lx:
			click_lx();
			break;
		case R.id.rl_szd1: {
			Intent intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 7);
		}

			break;
	
		case R.id.rl_gq_lx:
			click_lx();
			break;
		case R.id.rl_gq_xz: {
			Intent intent = new Intent(context, DialogSelect.class);
			intent.putExtra("type", 7);
			startActivityForResult(intent, 13);
		}
			break;
		case R.id.rl_gq_hy: {
			Intent intent = new Intent(context, SelectIndustry.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 14);
		}
			break;
		case R.id.rl_gq_szd: {
			Intent intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 15);
		}
			break;
		
		case R.id.rl_zf_lx:
			click_lx();
			break;
		case R.id.rl_zf_hy: {
			Intent intent = new Intent(context, SelectIndustry.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 8);
		}
			break;
		case R.id.rl_zf_szd: {
			Intent intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 9);
		}

			break;
		case R.id.rl_kfs_lx:
			click_lx();
			break;
		case R.id.rl_kfs_hy: {
			Intent intent = new Intent(context, SelectIndustry.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 10);
		}
			break;
		case R.id.rl_kfs_szd: {
			Intent intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 11);
		}
			break;
		// The three 委托 rows open the same yes/no dialog, and the dialog's listener decides which
		// label to fill from the current category.
		case R.id.rl_wt1:
		
			chooseWt();
			break;
		case R.id.rl_wt_gq:
		
			chooseWt();
			break;
		case R.id.rl_wt_zr:
			
			chooseWt();
			break;
		}

	}

	/**
	 * Opens the project-type list for the chosen category, so a category must be picked first. The
	 * DialogSelect type and the request code are the same number: 债权 gives 2, 股权 gives 3 and 资产转让
	 * gives 4, so onActivityResult handles them in one branch. Any other category text keeps the
	 * default of 2.
	 */
	private void click_lx() {
		String lb = tv_lb.getText().toString();
		if (lb.equals("") || lb.equals("请选择")) {
			AlertMsgS("请先选择资金类别");
		} else {
			int type=2;
			if (lb.equals("债权")) {
				type=2;
			} else if (lb.equals("股权")) {
				type=3;
			} else if (lb.equals("资产转让")) {
				type=4;
			} 
			Intent intent = new Intent(context,

			DialogSelect.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
		}
	}

	/**
	 * Opens the category list as DialogSelect type 1 with the extra type_1 set to 2; the choice
	 * comes back under request code 1.
	 */
	private void click_lb() {
		Intent intent = new Intent(context,

		DialogSelect.class);
		intent.putExtra("type", 1);

		intent.putExtra("type_1", 2);

		startActivityForResult(intent, 1);
	}

	/**
	 * Caches a row's name label and remove icon in the row's tag, so a recycled row skips the
	 * findViewById calls.
	 */
	class ViewHolder {
		TextView tv_xmfj;
		ImageView img_cz;

	}

	private MyAdapter adapter;

	/**
	 * Lists the attached files by name, with a remove icon on each row that calls userOperation
	 * for that position.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<Map> list;
		Context context;

		public MyAdapter(Context context, ArrayList<Map> list) {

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

		/**
		 * Reuses the recycled row when one is passed in; otherwise it inflates file_list_item and
		 * stores a new holder as its tag.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Map map = list.get(position);
			ViewHolder holder = null;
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

			// Concatenating with "" turns a missing name into the text "null" instead of throwing.
			holder.tv_xmfj.setText("" + map.get("name"));
			holder.img_cz.setImageDrawable(getResources().getDrawable(
					R.drawable.minus));
			// The position is captured for the click handler; after a removal, resetHeight
			// refreshes the list so the rows are bound again with their new positions.
			final int index = position;
			holder.img_cz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					userOperation(index);

				}
			});

			return view;
		}
	}

	private ListView lv_file_list;

	/**
	 * Each picker reports a confirmed choice with result code 1, and any other result code leaves
	 * the form unchanged. When the result is 1, data is read without a null check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picking a category puts the type labels of all five layouts back to "请选择", because a
		// type chosen under the old category no longer fits the new one.
		if (requestCode == 1 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_lb.setText(val);
			
			tv_lx1.setText("请选择");
			tv_zf_lx.setText("请选择");
			tv_gq_lx.setText("请选择");
			tv_kfs_lx.setText("请选择");
			tv_zczr_lx.setText("请选择");
			
			// Until a type is chosen, the debt category shows the general debt layout together
			// with the shared loan fields.
			if (tv_lb.getText().equals("债权")) {
				tv_title.setText("债权项目");

				ll_zq_pt2.setVisibility(View.VISIBLE);
				ll_zq_pt3.setVisibility(View.VISIBLE);
				ll_gq_xz2.setVisibility(View.GONE);
				ll_zczr2.setVisibility(View.GONE);
				ll_zq_zf2.setVisibility(View.GONE);
				ll_zczr3.setVisibility(View.GONE);
				ll_gq3.setVisibility(View.GONE);
				ll_zq_kfs2.setVisibility(View.GONE);

			} else if (tv_lb.getText().equals("股权")) {
				tv_title.setText("股权项目");
				ll_gq_xz2.setVisibility(View.VISIBLE);
				ll_gq3.setVisibility(View.VISIBLE);
				ll_zq_kfs2.setVisibility(View.GONE);
				ll_zczr2.setVisibility(View.GONE);
				ll_zq_pt2.setVisibility(View.GONE);
				ll_zq_zf2.setVisibility(View.GONE);
				ll_zq_pt3.setVisibility(View.GONE);
				ll_zczr3.setVisibility(View.GONE);
			} else if (tv_lb.getText().equals("资产转让")) {
				tv_title.setText("资产转让项目");
				ll_zczr2.setVisibility(View.VISIBLE);
				ll_zczr3.setVisibility(View.VISIBLE);
				ll_gq_xz2.setVisibility(View.GONE);
				ll_zq_pt2.setVisibility(View.GONE);
				ll_zq_zf2.setVisibility(View.GONE);
				ll_zq_pt3.setVisibility(View.GONE);
				ll_zq_kfs2.setVisibility(View.GONE);
				ll_gq3.setVisibility(View.GONE);
				
			} 
			
		} else if (requestCode == 2||requestCode==3||requestCode==4) {
			if(resultCode == 1){
				String val = data.getStringExtra("value");
				this.projType = val;
				
				
				// These two type names switch to their own debt layouts whichever request code
				// returned them.
				if (val.equals("政府平台融资(PPP)")) {
					ll_gq_xz2.setVisibility(View.GONE);
					ll_zczr2.setVisibility(View.GONE);
					ll_zq_pt2.setVisibility(View.GONE);
					ll_zq_zf2.setVisibility(View.VISIBLE);
					ll_zq_kfs2.setVisibility(View.GONE);
					ll_zq_pt3.setVisibility(View.VISIBLE);
					ll_zczr3.setVisibility(View.GONE);
					tv_zf_lx.setText(val);
				} else if (val.equals("房地产抵押融资")) {
					ll_zq_kfs2.setVisibility(View.VISIBLE);
					ll_gq_xz2.setVisibility(View.GONE);
					ll_zczr2.setVisibility(View.GONE);
					ll_zq_pt2.setVisibility(View.GONE);
					ll_zq_zf2.setVisibility(View.GONE);
					ll_zq_pt3.setVisibility(View.VISIBLE);
					ll_zczr3.setVisibility(View.GONE);
					tv_kfs_lx.setText(val);
				} else {
				
					if (tv_lb.getText().equals("债权")) {
						ll_gq_xz2.setVisibility(View.GONE);
						ll_zczr2.setVisibility(View.GONE);
						ll_zq_pt2.setVisibility(View.VISIBLE);
						ll_zq_zf2.setVisibility(View.GONE);
						ll_zq_kfs2.setVisibility(View.GONE);
						tv_lx1.setText(val);
					} else if (tv_lb.getText().equals("股权")) {
						ll_gq_xz2.setVisibility(View.VISIBLE);
						ll_zczr2.setVisibility(View.GONE);
						ll_zq_pt2.setVisibility(View.GONE);
						ll_zq_kfs2.setVisibility(View.GONE);
						ll_zq_zf2.setVisibility(View.GONE);
						tv_gq_lx.setText(val);
					} else if (tv_lb.getText().equals("资产转让")) {
						ll_gq_xz2.setVisibility(View.GONE);
						ll_zczr2.setVisibility(View.VISIBLE);
						ll_zq_pt2.setVisibility(View.GONE);
						ll_zq_kfs2.setVisibility(View.GONE);
						ll_zq_zf2.setVisibility(View.GONE);
						ll_zq_kfs2.setVisibility(View.GONE);
						tv_zczr_lx.setText(val);
					} 
					// tv_lx1 receives the value in this branch whatever the category is.
					tv_lx1.setText(val);
				}
			}
			
		} else if (requestCode == 5 && resultCode == 1) {		
		
			String val = data.getStringExtra("value");
			if(val.equals("房地产")){
				ll_pt_kfs1.setVisibility(View.VISIBLE);
				ll_pt_kfs2.setVisibility(View.VISIBLE);
				view_pt_kfs1.setVisibility(View.VISIBLE);
				view_pt_kfs2.setVisibility(View.VISIBLE);				
			}
			else{
				ll_pt_kfs1.setVisibility(View.GONE);
				ll_pt_kfs2.setVisibility(View.GONE);
				view_pt_kfs1.setVisibility(View.GONE);
				view_pt_kfs2.setVisibility(View.GONE);	
			}
			tv_hy1.setText(val);
		}
	
		else if (requestCode == 6 && resultCode == 1) {
			String path = data.getStringExtra("filePath");
			String name = path.substring(path.lastIndexOf("/") + 1);
			Map map = new HashMap();
			map.put("name", name);
			map.put("path", path);
			listFile.add(map);
			// The list has to be measured again after the new row is added, or the extra row would
			// not fit in its fixed height.
			resetHeight();
		} else if (requestCode == 7 && resultCode == 1) {
			String val = data.getStringExtra("name");
			tv_szd1.setText(val);
		} 
		
		else if (requestCode == 8 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_zf_hy.setText(val);
		} else if (requestCode == 9 && resultCode == 1) {
			String val = data.getStringExtra("name");
			tv_zf_szd.setText(val);
		} else if (requestCode == 10 && resultCode == 1) {
			String val = data.getStringExtra("value");
			if(val.equals("房地产")){
				ll_kfs_zz1.setVisibility(View.VISIBLE);
				ll_kfs_zz2.setVisibility(View.VISIBLE);	
				view_kfs_zz1.setVisibility(View.VISIBLE);
				view_kfs_zz2.setVisibility(View.VISIBLE);		
			}else{
				ll_kfs_zz1.setVisibility(View.GONE);
				ll_kfs_zz2.setVisibility(View.GONE);	
				view_kfs_zz1.setVisibility(View.GONE);
				view_kfs_zz2.setVisibility(View.GONE);	
			}
			tv_kfs_hy.setText(val);
		} else if (requestCode == 11 && resultCode == 1) {
			String val = data.getStringExtra("name");
			tv_kfs_szd.setText(val);
		} 
		
		else if (requestCode == 12 && resultCode == 1) {
			String val = data.getStringExtra("name");
			tv_zczr_szd.setText(val);
		}
	
		
	else if (requestCode == 13 && resultCode == 1) {
		String val = data.getStringExtra("value");
		tv_gq_xz.setText(val);
		if(val.equals("新股增发")){
			ll_gq_bdqy.setVisibility(View.GONE);		
			tv_zr_name.setText("融资方名称");
			tv_gq_hy_tmp.setText("融资方所属行业");
			tv_gq_szd_tmp.setText("融资方所在地");
			tv_gq_tmp.setText("融资金额");	
		}
		else{
			ll_gq_bdqy.setVisibility(View.VISIBLE);		
			tv_zr_name.setText("转让人名称");
			tv_gq_hy_tmp.setText("标的企业所属行业");
			tv_gq_szd_tmp.setText("标的企业所在地");
			tv_gq_tmp.setText("转让金额");					
		}	
			
	} else if (requestCode == 14 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_gq_hy.setText(val);
		} else if (requestCode == 15 && resultCode == 1) {
			String val = data.getStringExtra("name");
			tv_gq_szd.setText(val);
		} 
		
	}

	// 提交数据
	private void submit() {
	
		
		// Maps the category label to the server code: 债权 gives "1", 股权 gives "2", and any other
		// text, including "请选择" or an empty label, gives "3" and goes to submit_zczr.
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权"))
			lb = "1";
		else if (lb.equals("股权"))
			lb = "2";
		else
			lb = "3";
	
		// projType starts as "" and not "请选择", so with no type ever chosen this check passes, and
		// a 债权 form goes on to submit_zq_pt, which then checks its own type label.
		if (projType.equals("请选择")) {
			AlertMsgL("请选择项目类别");
		} else if (lb.equals("1")) {
			if (projType.equals("房地产抵押融资")) {
				submit_zq_kfs();
			} else if (projType.equals("政府平台融资(PPP)")) {
				submit_zq_zf();
			} else {
				submit_zq_pt();
			}
		} else if (lb.equals("2")) {
			// The equity form is routed by the nature label rather than by projType.
			String xz = tv_gq_xz.getText().toString();
			if (xz.equals("请选择")) {
				AlertMsgL("请选择股权性质");
			} else if (xz.equals("新股增发")) {
				submit_xgzf();
			} else {
				submit_lgzr();
			}
		} else {
			submit_zczr();
		}

	}

	// 股权转让
	private void submit_lgzr() {
		
		tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权"))
			lb = "1";
		else if (lb.equals("股权"))
			lb = "2";
		else
			lb = "3";
	

		String lx1 = tv_gq_lx.getText().toString();
		String xz = tv_gq_xz.getText().toString();
		String rz_name1 = et_zr_name.getText().toString();
		String bdqy = et_gq_zrr.getText().toString();
		String hy1 = tv_gq_hy.getText().toString();
		String dq1 = tv_gq_szd.getText().toString();
		String rzje1 = et_rzje_gq.getText().toString();
		String crbl = et_gq_crbl.getText().toString();
		String gz = et_gq_ztgz.getText().toString();
		String bs = et_gzbs.getText().toString();
		String lr1 = et_dq_lr1.getText().toString();
		String lr2 = et_dq_lr2.getText().toString();
		String lr3 = et_dq_lr3.getText().toString();
		String wt1 = tv_wt_gq.getText().toString();
		String desc1 = et_proj_desc.getText().toString();
		
	
		// The 委托 answer is sent as "0" for 是, and as "1" for 否 or when the question was never
		// answered.
		if (wt1.equals("是"))
			wt1 = "0";
		else
			wt1 = "1";
		
	
		// The checks run in order and stop at the first failure with its message, so nothing is
		// sent until all of them pass.
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (xz.equals("") || xz.equals("请选择")) {
			AlertMsgL("请选择股权性质");
		} else if (rz_name1.equals("")) {
			AlertMsgL("请输入转让人名称");
		} else if (bdqy.equals("")) {
			AlertMsgL("请输入标的企业");
		} else if (hy1.equals("请选择")||hy1.equals("")) {
			AlertMsgL("请选择标的企业所属行业");
		} else if (dq1.equals("请选择")||dq1.equals("")) {
			AlertMsgL("请选择标的企业所在地");
		} else if (rzje1.equals("")) {
			AlertMsgL("请输入转让金额");
		} else {
		

			// Every submit method sends the same set of parameter names, and fields that do not
			// apply to the chosen form are sent as "".
			Map<String, String> map = new HashMap<String, String>();

		
			map.put("category", lb);
			map.put("type", lx1);
			map.put("area", dq1);
			map.put("industry", hy1);
			map.put("company", rz_name1);
			map.put("money", rzje1);
			map.put("deadline", "");
			map.put("rate", "");
			map.put("good_name", "");
			map.put("good_money", "");
			map.put("good_rate", "");
			map.put("guarantee_type", "");

			map.put("search_project", wt1);
			map.put("content", desc1);
			map.put("title", title);
			map.put("fileid", "");
			
		
			// Fields specific to equity: character is the nature label, and username is the target
			// company typed in et_gq_zrr.
			map.put("character",xz);
			map.put("username",bdqy);
			map.put("grade_level","");
			map.put("belong_gov","");
			map.put("aptitude","");
			map.put("parentaptitude","");
			map.put("sale_rate",crbl);
			map.put("company_value",gz);
			map.put("value_multiple",bs);
			map.put("gain1",lr1);
			map.put("gain2",lr2);
			map.put("gain3",lr3);

			// Files are keyed by their position in listFile, starting at 1: two attachments become
			// file1 and file2. With no attachments the map is empty.
			Map files = new HashMap();

		
			for (int i = 0; i < listFile.size(); i++) {
				File file = new File(listFile.get(i).get("path") + "");
				files.put("file" + (i + 1), file);
			}

			

			// The listener is registered before the upload starts so that its callbacks reach this
			// activity. The progress dialog stays up until onUploadDone dismisses it.
			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);

			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();

			UploadUtil.getInstance().uploadFiles(files, Config.URL_SEND_PROJECT,
					map);

		}
	}

	/**
	 * Gives the list a fixed height equal to the sum of its row heights, plus one divider between
	 * each pair of rows, plus 30. For example, two rows of 40 px with a 1 px divider give 40 + 40
	 * + 1 + 30 = 111. With no rows the height is 30 minus one divider height.
	 */
	private void resetHeight() {
		
		int totalHeight = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh through getView and measured with unspecified width and
			// height, which gives its natural height.
			View listItem = adapter.getView(i, null, lv_file_list);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = lv_file_list.getLayoutParams();
		params.height = totalHeight
				+ (lv_file_list.getDividerHeight() * (adapter.getCount() - 1))
				+ 30;

		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		lv_file_list.setLayoutParams(params);

		adapter.notifyDataSetChanged();

	}

	/**
	 * Writes 是 or 否 into the 委托 label of the current category: 资产转让 and 股权 have their own labels,
	 * and 债权 or a category not yet chosen uses tv_wt1.
	 */
	class WtDialogClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (tv_lb.getText().equals("资产转让")) {
					tv_wt_zr.setText("是");
				} else if (tv_lb.getText().equals("股权")) {
					tv_wt_gq.setText("是");
				} else {
					tv_wt1.setText("是");
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				if (tv_lb.getText().equals("资产转让")) {
					tv_wt_zr.setText("否");
				} else if (tv_lb.getText().equals("股权")) {
					tv_wt_gq.setText("否");
				} else {
					tv_wt1.setText("否");
				}
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through one of its two buttons, and each
	 * button writes a value.
	 */
	public void chooseWt() {
		WtDialogClickListener listener = new WtDialogClickListener();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否委托本站找资金").setTitle("提示");

		builder.setPositiveButton("是", listener);
		builder.setNegativeButton("否", listener);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Submits a new share issue. It follows submit_lgzr, but without the target-company check, and
	 * its messages name the financing party instead of the transferor.
	 */
	private void submit_xgzf() {
	
		tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权"))
			lb = "1";
		else if (lb.equals("股权"))
			lb = "2";
		else
			lb = "3";
	

		String lx1 = tv_gq_lx.getText().toString();
		String xz = tv_gq_xz.getText().toString();
		String rz_name1 = et_zr_name.getText().toString();
		et_gq_zrr.getText().toString();
		String hy1 = tv_gq_hy.getText().toString();
		String dq1 = tv_gq_szd.getText().toString();
		String rzje1 = et_rzje_gq.getText().toString();
		String crbl = et_gq_crbl.getText().toString();
		String gz = et_gq_ztgz.getText().toString();
		String bs = et_gzbs.getText().toString();
		String lr1 = et_dq_lr1.getText().toString();
		String lr2 = et_dq_lr2.getText().toString();
		String lr3 = et_dq_lr3.getText().toString();
		String wt1 = tv_wt_gq.getText().toString();
		String desc1 = et_proj_desc.getText().toString();
		
	
		if (wt1.equals("是"))
			wt1 = "0";
		else
			wt1 = "1";
		

		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (xz.equals("") || xz.equals("请选择")) {
			AlertMsgL("请选择股权性质");
		} else if (rz_name1.equals("")) {
			AlertMsgL("请输入融资方名称");
		} else if (hy1.equals("请选择")||hy1.equals("")) {
			AlertMsgL("请选择融资方所属行业");
		} else if (dq1.equals("请选择")||dq1.equals("")) {
			AlertMsgL("请选择融资方所在地");
		} else if (rzje1.equals("")) {
			AlertMsgL("请输入融资金额");
		} else {
			

			Map<String, String> map = new HashMap<String, String>();

			
			map.put("category", lb);
			map.put("type", lx1);
			map.put("area", dq1);
			map.put("industry", hy1);
			map.put("company", rz_name1);
			map.put("money", rzje1);
			map.put("deadline", "");
			map.put("rate", "");
			map.put("good_name", "");
			map.put("good_money", "");
			map.put("good_rate", "");
			map.put("guarantee_type", "");

			map.put("search_project", wt1);
			map.put("content", desc1);
			map.put("title", title);
			map.put("fileid", "");
			
			// The target-company row is hidden for 新股增发, so "username" repeats the company name.
			map.put("character",xz);
			map.put("username",rz_name1);
			map.put("grade_level","");
			map.put("belong_gov","");
			map.put("aptitude","");
			map.put("parentaptitude","");
			map.put("sale_rate",crbl);
			map.put("company_value",gz);
			map.put("value_multiple",bs);
			map.put("gain1",lr1);
			map.put("gain2",lr2);
			map.put("gain3",lr3);

			Map files = new HashMap();

		
			for (int i = 0; i < listFile.size(); i++) {
				File file = new File(listFile.get(i).get("path") + "");
				files.put("file" + (i + 1), file);
			}

			

			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);

			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();

			UploadUtil.getInstance().uploadFiles(files, Config.URL_SEND_PROJECT,
					map);

		}
	}

	/**
	 * Submits an asset transfer. Industry, rating and the loan-only fields are sent empty, and the
	 * asset value is sent as good_money.
	 */
	private void submit_zczr() {
		tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权"))
			lb = "1";
		else if (lb.equals("股权"))
			lb = "2";
		else
			lb = "3";
	

		
		String lx1 = tv_zczr_lx.getText().toString();
		String rz_name1 = et_zczr_name.getText().toString();
		String hy1 = "";
		String dq1 = tv_zczr_szd.getText().toString();
		String pj = ""; 
		String zszf = ""; 
		String rzje1 = et_zr_money.getText().toString();
	

		String zcjz = et_zr_value.getText().toString();
	
		String qx1 ="";
		String lilv1 = "";
		String dyw_name1 ="";
		String dzy_lilv1 = "";
		String dbfs1 = "";
		String wt1 = tv_wt_zr.getText().toString();
		String desc1 = et_proj_desc.getText().toString();

		if (wt1.equals("是"))
			wt1 = "0";
		else
			wt1 = "1";

		
		// The location is checked before the transferor name, so a form missing both reports the
		// location first.
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (dq1.equals("请选择")||dq1.equals("")) {
			AlertMsgL("请选择资产所在地");
		} else if (rz_name1.equals("")) {
			AlertMsgL("请输入资产转让人名称");
		}  else if (rzje1.equals("")) {
			AlertMsgL("请输入转让金额");
		} else if (zcjz.equals("")) {
			AlertMsgL("请输入资产价值");
		} else {
		

			Map<String, String> map = new HashMap<String, String>();

			
			map.put("category", lb);
			map.put("type", lx1);
			map.put("area", dq1);
			map.put("industry", hy1);
			map.put("company", rz_name1);
			map.put("money", rzje1);
			map.put("deadline", qx1);
			map.put("rate", lilv1);
			map.put("good_name", dyw_name1);
			map.put("good_money", zcjz);
			map.put("good_rate", dzy_lilv1);
			map.put("guarantee_type", dbfs1);

			map.put("search_project", wt1);
			map.put("content", desc1);
			map.put("title", title);
			map.put("fileid", "");
			
		
			map.put("character","");
			map.put("username","");
			map.put("grade_level",pj);
			map.put("belong_gov",zszf);
			map.put("aptitude","");
			map.put("parentaptitude","");
			map.put("sale_rate","");
			map.put("company_value","");
			map.put("value_multiple","");
			map.put("gain1","");
			map.put("gain2","");
			map.put("gain3","");

			Map files = new HashMap();

		
			for (int i = 0; i < listFile.size(); i++) {
				File file = new File(listFile.get(i).get("path") + "");
				files.put("file" + (i + 1), file);
			}

			

			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);

			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();

			UploadUtil.getInstance().uploadFiles(files, Config.URL_SEND_PROJECT,
					map);

		}
	}

	/**
	 * Submits a government-platform (PPP) loan. The rating and the government level are both
	 * required and are sent as grade_level and belong_gov, while the qualification fields are sent
	 * empty.
	 */
	private void submit_zq_zf() {
		
		tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权"))
			lb = "1";
		else if (lb.equals("股权"))
			lb = "2";
		else
			lb = "3";
		

		
		String lx1 = tv_zf_lx.getText().toString();
		String hy1 = tv_zf_hy.getText().toString();
		String dq1 = tv_zf_szd.getText().toString();
		String rz_name1 = et_zf_name.getText().toString();
		String pj = et_rz_pj.getText().toString();
		String zszf = et_rz_zszf.getText().toString();
		String rzje1 = et_rzje1.getText().toString();
		

		String qx1 = et_qx1.getText().toString();
		String lilv1 = et_lilv1.getText().toString();
		String dyw_name1 = et_dyw_name1.getText().toString();
		String dyw_value1 = et_dyw_value1.getText().toString();
		String dzy_lilv1 = et_dzy_lilv1.getText().toString();
		String dbfs1 = et_dbfs1.getText().toString();
		String wt1 = tv_wt1.getText().toString();
		String desc1 = et_proj_desc.getText().toString();

		if (wt1.equals("是"))
			wt1 = "0";
		else
			wt1 = "1";

	
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (hy1.equals("请选择")||hy1.equals("")) {
			AlertMsgL("请选择行业");
		} else if (pj.equals("")) {
			AlertMsgL("请输入融资方评级");
		} else if (zszf.equals("")) {
			AlertMsgL("请输入融资方直属哪级政府");
		} else if (dq1.equals("请选择")||dq1.equals("")) {
			AlertMsgL("请选择地区");
		} else if (rz_name1.equals("")) {
			AlertMsgL("请输入融资方名称");
		} else if (rzje1.equals("")) {
			AlertMsgL("请输入融资金额");
		} else if (qx1.equals("")) {
			AlertMsgL("请输入融资期限");
		} else if (lilv1.equals("")) {
			AlertMsgL("请输入投资利率");
		} else {
			
			Map<String, String> map = new HashMap<String, String>();

			
			map.put("category", lb);
			map.put("type", lx1);
			map.put("area", dq1);
			map.put("industry", hy1);
			map.put("company", rz_name1);
			map.put("money", rzje1);
			map.put("deadline", qx1);
			map.put("rate", lilv1);
			map.put("good_name", dyw_name1);
			map.put("good_money", dyw_value1);
			map.put("good_rate", dzy_lilv1);
			map.put("guarantee_type", dbfs1);

			map.put("search_project", wt1);
			map.put("content", desc1);
			map.put("title", title);
			map.put("fileid", "");
			
			map.put("character","");
			map.put("username","");
			map.put("grade_level",pj);
			map.put("belong_gov",zszf);
			map.put("aptitude","");
			map.put("parentaptitude","");
			map.put("sale_rate","");
			map.put("company_value","");
			map.put("value_multiple","");
			map.put("gain1","");
			map.put("gain2","");
			map.put("gain3","");

			Map files = new HashMap();

		
			for (int i = 0; i < listFile.size(); i++) {
				File file = new File(listFile.get(i).get("path") + "");
				files.put("file" + (i + 1), file);
			}

		
			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);

			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();

			UploadUtil.getInstance().uploadFiles(files, Config.URL_SEND_PROJECT,
					map);

		}
	}

	/**
	 * Submits a real-estate loan. The developer and parent qualifications are sent as aptitude and
	 * parentaptitude, and the rating fields are sent empty.
	 */
	private void submit_zq_kfs() {
		tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权"))
			lb = "1";
		else if (lb.equals("股权"))
			lb = "2";
		else
			lb = "3";

		String lx1 = tv_kfs_lx.getText().toString();
		String hy1 = tv_kfs_hy.getText().toString();
		String dq1 = tv_kfs_szd.getText().toString();
		String rz_name1 = et_kfs_name.getText().toString();
		String zz = et_kfs_zz.getText().toString();
		String mgszz = et_kfs_mgszz.getText().toString();
	

		String rzje1 = et_rzje1.getText().toString();			

		String qx1 = et_qx1.getText().toString();
		String lilv1 = et_lilv1.getText().toString();
		String dyw_name1 = et_dyw_name1.getText().toString();
		String dyw_value1 = et_dyw_value1.getText().toString();
		String dzy_lilv1 = et_dzy_lilv1.getText().toString();
		String dbfs1 = et_dbfs1.getText().toString();
		String wt1 = tv_wt1.getText().toString();
		String desc1 = et_proj_desc.getText().toString();

		if (wt1.equals("是"))
			wt1 = "0";
		else
			wt1 = "1";

	
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			// Here, as in submit_zq_pt, only the placeholder text counts as no industry or no
			// location being chosen.
			AlertMsgL("请选择项目类型");
		}  else if (hy1.equals("请选择")) {
			AlertMsgL("请选择行业");
		} else {
			// The qualification inputs are required only when the industry is 房地产, which is also
			// the only case in which their rows are shown (request 10).
			if (hy1.equals("房地产")) {
				if(zz.equals("")){
					AlertMsgL("请输入融资方开发资质");
					return;
				}
				if(mgszz.equals("")){
					AlertMsgL("请输入母公司开发资质");
					return;
				}
			}
			if(dq1.equals("请选择")){
				AlertMsgL("请选择地区");
			} else if (rz_name1.equals("")) {
				AlertMsgL("请输入融资方名称");
			} else if (rzje1.equals("")) {
				AlertMsgL("请输入融资金额");
			} else if (qx1.equals("")) {
				AlertMsgL("请输入融资期限");
			} else if (lilv1.equals("")) {
				AlertMsgL("请输入投资利率");
			} else {
				
				Map<String, String> map = new HashMap<String, String>();
				
				
				map.put("category", lb);
				map.put("type", lx1);
				map.put("area", dq1);
				map.put("industry", hy1);
				map.put("company", rz_name1);
				map.put("money", rzje1);
				map.put("deadline", qx1);
				map.put("rate", lilv1);
				map.put("good_name", dyw_name1);
				map.put("good_money", dyw_value1);
				map.put("good_rate", dzy_lilv1);
				map.put("guarantee_type", dbfs1);

				map.put("search_project", wt1);
				map.put("content", desc1);
				map.put("title", title);
				map.put("fileid", "");
				
				map.put("character","");
				map.put("username","");
				map.put("grade_level","");
				map.put("belong_gov","");
				map.put("aptitude",zz);
				map.put("parentaptitude",mgszz);
				map.put("sale_rate","");
				map.put("company_value","");
				map.put("value_multiple","");
				map.put("gain1","");
				map.put("gain2","");
				map.put("gain3","");

				Map files = new HashMap();

			
				for (int i = 0; i < listFile.size(); i++) {
					File file = new File(listFile.get(i).get("path") + "");
					files.put("file" + (i + 1), file);
				}

			
				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(this);

				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();

				UploadUtil.getInstance().uploadFiles(files, Config.URL_SEND_PROJECT, map);

			}
		}
	}

	/**
	 * Submits a general loan from the general debt layout. The qualification rules match
	 * submit_zq_kfs, but the fields come from the et_pt_* inputs that request 5 shows.
	 */
	private void submit_zq_pt() {
		
		tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权"))
			lb = "1";
		else if (lb.equals("股权"))
			lb = "2";
		else
			lb = "3";

		
		String lx1 = tv_lx1.getText().toString();
		String hy1 = tv_hy1.getText().toString();
		String zizhi = et_pt_zz.getText().toString();
		String mgszj = et_pt_mgszz.getText().toString();
		String dq1 = tv_szd1.getText().toString();
		String rz_name1 = et_rz_name1.getText().toString();
		String rzje1 = et_rzje1.getText().toString();
	

		String qx1 = et_qx1.getText().toString();
		String lilv1 = et_lilv1.getText().toString();
		String dyw_name1 = et_dyw_name1.getText().toString();
		String dyw_value1 = et_dyw_value1.getText().toString();
		String dzy_lilv1 = et_dzy_lilv1.getText().toString();
		String dbfs1 = et_dbfs1.getText().toString();
		String wt1 = tv_wt1.getText().toString();
		String desc1 = et_proj_desc.getText().toString();

		if (wt1.equals("是"))
			wt1 = "0";
		else
			wt1 = "1";

		
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		}  else if (hy1.equals("请选择")) {
			AlertMsgL("请选择行业");
		} else {
			// The return statements stop the method before any upload when a required
			// qualification is missing.
			if (hy1.equals("房地产")) {
				if(zizhi.equals("")){
					AlertMsgL("请输入融资方开发资质");
					return;
				}
				
				if(mgszj.equals("")){
					AlertMsgL("请输入母公司开发资质");
					return;
				}
			}
			if(dq1.equals("请选择")){
				AlertMsgL("请选择地区");
			} else if (rz_name1.equals("")) {
				AlertMsgL("请输入融资方名称");
			} else if (rzje1.equals("")) {
				AlertMsgL("请输入融资金额");
			} else if (qx1.equals("")) {
				AlertMsgL("请输入融资期限");
			} else if (lilv1.equals("")) {
				AlertMsgL("请输入投资利率");
			} else {
				
				Map<String, String> map = new HashMap<String, String>();
			
				map.put("category", lb);
				map.put("type", lx1);
				map.put("area", dq1);
				map.put("industry", hy1);
				map.put("company", rz_name1);
				map.put("money", rzje1);
				map.put("deadline", qx1);
				map.put("rate", lilv1);
				map.put("good_name", dyw_name1);
				map.put("good_money", dyw_value1);
				map.put("good_rate", dzy_lilv1);
				map.put("guarantee_type", dbfs1);

				map.put("search_project", wt1);
				map.put("content", desc1);
				map.put("title", title);
				map.put("fileid", "");			
				map.put("character","");
				map.put("username","");
				map.put("grade_level","");
				map.put("belong_gov","");
				map.put("aptitude",zizhi);
				map.put("parentaptitude",mgszj);
				map.put("sale_rate","");
				map.put("company_value","");
				map.put("value_multiple","");
				map.put("gain1","");
				map.put("gain2","");
				map.put("gain3","");

				Map files = new HashMap();

			
				for (int i = 0; i < listFile.size(); i++) {
					File file = new File(listFile.get(i).get("path") + "");
					files.put("file" + (i + 1), file);
				}

				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(this);

				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();

				UploadUtil.getInstance().uploadFiles(files, Config.URL_SEND_PROJECT, map);

			}
		}

	}

	/**
	 * The reply is handed to the handler, which reads only obj; responseCode travels in arg1 but
	 * is not read there.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj=message;// 返回的json数据
		handlerUpLoadPic.sendMessage(msg);
	}

	/**
	 * Forwards the progress in bytes to the handler, which ignores it.
	 */
	@Override
	public void onUploadProcess(int uploadSize) {

		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handlerUpLoadPic.sendMessage(msg);
	}

	/**
	 * Forwards the total file size to the handler, which ignores it.
	 */
	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handlerUpLoadPic.sendMessage(msg);

	}
//保存到本地
	private void saveLocation_new() {
		// Appends the current form as a new entry to the "obj" draft array. Each save adds an
		// entry, and nothing in this class removes drafts.
		SharedPreferences preference = context.getSharedPreferences(
					"publishProject", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		Map<String,String> map=new HashMap<String, String>();
		// key0 is a random number from 0 to 10239 that LoadData_new uses to find this draft. Two
		// drafts can get the same number, and then the one earlier in the array is restored.
		map.put("key0",new Random().nextInt(10240)+"");
		map.put("key1",et_proj_name.getText().toString());
		map.put("key2",tv_lb.getText().toString());
		map.put("key3",projType);		
		String lb = tv_lb.getText().toString();
		// The key layout per category and type must match the reading branches in LoadData_new, or
		// a restored draft puts values into the wrong fields.
		if (lb.equals("债权")) {
			if (projType.equals("房地产抵押融资")) {				
				map.put("key4",et_kfs_name.getText().toString());
				map.put("key5",tv_kfs_hy.getText().toString());
				map.put("key6",et_kfs_zz.getText().toString());
				map.put("key7",et_kfs_mgszz.getText().toString());
				map.put("key8",tv_kfs_szd.getText().toString());
				map.put("key9",et_rzje1.getText().toString());
				map.put("key10",et_qx1.getText().toString());
				map.put("key11",et_lilv1.getText().toString());
				map.put("key12",et_dyw_name1.getText().toString());
				map.put("key13",et_dyw_value1.getText().toString());
				map.put("key14",et_dzy_lilv1.getText().toString());
				map.put("key15",et_dbfs1.getText().toString());
				map.put("key16",tv_wt1.getText().toString());
				map.put("key17",et_proj_desc.getText().toString());
				
			} else if (projType.equals("政府平台融资(PPP)")) {
				
				map.put("key4",et_zf_name.getText().toString());
				map.put("key5",tv_zf_hy.getText().toString());
				map.put("key6",et_rz_pj.getText().toString());
				map.put("key7",et_rz_zszf.getText().toString());
				map.put("key8",tv_zf_szd.getText().toString());
				map.put("key9",et_rzje1.getText().toString());
				map.put("key10",et_qx1.getText().toString());
				map.put("key11",et_lilv1.getText().toString());
				map.put("key12",et_dyw_name1.getText().toString());
				map.put("key13",et_dyw_value1.getText().toString());
				map.put("key14",et_dzy_lilv1.getText().toString());
				map.put("key15",et_dbfs1.getText().toString());
				map.put("key16",tv_wt1.getText().toString());
				map.put("key17",et_proj_desc.getText().toString());
				
			} else {			
				
				// The general debt layout has no company-specific fields, so the loan fields shift
				// down two keys; the qualification fields (used for 房地产) follow in key16 and key17.
				map.put("key4",et_rz_name1.getText().toString());
				map.put("key5",tv_hy1.getText().toString());
				map.put("key6",tv_szd1.getText().toString());
				map.put("key7",et_rzje1.getText().toString());
				map.put("key8",et_qx1.getText().toString());
				map.put("key9",et_lilv1.getText().toString());
				map.put("key10",et_dyw_name1.getText().toString());
				map.put("key11",et_dyw_value1.getText().toString());
				map.put("key12",et_dzy_lilv1.getText().toString());
				map.put("key13",et_dbfs1.getText().toString());
				map.put("key14",tv_wt1.getText().toString());
				map.put("key15",et_proj_desc.getText().toString());						
				map.put("key16",et_pt_zz.getText().toString());
				map.put("key17",et_pt_mgszz.getText().toString());
			}
		} else if (lb.equals("股权")) {				
			String xz=tv_gq_xz.getText().toString();
			map.put("key4",xz);
			if(xz.equals("新股增发")){
				map.put("key5",et_zr_name.getText().toString());
				map.put("key6",et_gq_zrr.getText().toString());
				map.put("key7",tv_gq_hy.getText().toString());
				map.put("key8",tv_gq_szd.getText().toString());
				map.put("key9",et_rzje_gq.getText().toString());
				map.put("key10",et_gq_crbl.getText().toString());
				map.put("key11",et_gq_ztgz.getText().toString());
				map.put("key12",et_gzbs.getText().toString());
				map.put("key13",et_dq_lr1.getText().toString());
				map.put("key14",et_dq_lr2.getText().toString());
				map.put("key15",et_dq_lr3.getText().toString());
				map.put("key16",tv_wt_gq.getText().toString());
				map.put("key17",et_proj_desc.getText().toString());					
			}else{
				map.put("key5",et_zr_name.getText().toString());
				map.put("key6",et_gq_zrr.getText().toString());
				map.put("key7",tv_gq_hy.getText().toString());
				map.put("key8",tv_gq_szd.getText().toString());
				map.put("key9",et_rzje_gq.getText().toString());
				map.put("key10",et_gq_crbl.getText().toString());
				map.put("key11",et_gq_ztgz.getText().toString());
				map.put("key12",et_gzbs.getText().toString());
				map.put("key13",et_dq_lr1.getText().toString());
				map.put("key14",et_dq_lr2.getText().toString());
				map.put("key15",et_dq_lr3.getText().toString());
				map.put("key16",tv_wt_gq.getText().toString());
				map.put("key17",et_proj_desc.getText().toString());					
			}									
		} else {			
			
			map.put("key4",et_zczr_name.getText().toString());
			map.put("key5",tv_zczr_szd.getText().toString());
			map.put("key6",et_zr_money.getText().toString());
			map.put("key7",et_zr_value.getText().toString());
			map.put("key8",tv_wt_zr.getText().toString());		
			map.put("key9",et_proj_desc.getText().toString());			
			
		}
		// The map is converted to JSON text and parsed back into a JSONObject so that it can be
		// appended to the stored array.
		String json=JsonUtil.returnJsonForMap_zh(map);	
		//保存到本地
		String objStr=preference.getString("obj", "");
		JSONArray ja=null;	
		try{
			if(objStr.equals("")){
				ja=new JSONArray(); 
			}else{
				ja=new JSONArray(objStr); 			
			}						
			JSONObject jo=new JSONObject(json);		
			ja.put(jo);
			}catch(JSONException e){
			}
		// commit writes the preferences synchronously before the confirmation message is shown.
		editor.putString("obj", ja.toString());
		editor.commit();
		AlertMsgL("已保存草稿");
	
	}
//保存到本地
	private void saveLocation(){
		SharedPreferences preference = context.getSharedPreferences(
					"publishProject", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("key1",et_proj_name.getText().toString());
		editor.putString("key2",tv_lb.getText().toString());
		editor.putString("key3",projType);		
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			if (projType.equals("房地产抵押融资")) {				
				editor.putString("key4",et_kfs_name.getText().toString());
				editor.putString("key5",tv_kfs_hy.getText().toString());
				editor.putString("key6",et_kfs_zz.getText().toString());
				editor.putString("key7",et_kfs_mgszz.getText().toString());
				editor.putString("key8",tv_kfs_szd.getText().toString());
				editor.putString("key9",et_rzje1.getText().toString());
				editor.putString("key10",et_qx1.getText().toString());
				editor.putString("key11",et_lilv1.getText().toString());
				editor.putString("key12",et_dyw_name1.getText().toString());
				editor.putString("key13",et_dyw_value1.getText().toString());
				editor.putString("key14",et_dzy_lilv1.getText().toString());
				editor.putString("key15",et_dbfs1.getText().toString());
				editor.putString("key16",tv_wt1.getText().toString());
				editor.putString("key17",et_proj_desc.getText().toString());
				
			} else if (projType.equals("政府平台融资(PPP)")) {
				
				editor.putString("key4",et_zf_name.getText().toString());
				editor.putString("key5",tv_zf_hy.getText().toString());
				editor.putString("key6",et_rz_pj.getText().toString());
				editor.putString("key7",et_rz_zszf.getText().toString());
				editor.putString("key8",tv_zf_szd.getText().toString());
				editor.putString("key9",et_rzje1.getText().toString());
				editor.putString("key10",et_qx1.getText().toString());
				editor.putString("key11",et_lilv1.getText().toString());
				editor.putString("key12",et_dyw_name1.getText().toString());
				editor.putString("key13",et_dyw_value1.getText().toString());
				editor.putString("key14",et_dzy_lilv1.getText().toString());
				editor.putString("key15",et_dbfs1.getText().toString());
				editor.putString("key16",tv_wt1.getText().toString());
				editor.putString("key17",et_proj_desc.getText().toString());
				
			} else {			
				
				editor.putString("key4",et_rz_name1.getText().toString());
				editor.putString("key5",tv_hy1.getText().toString());
				editor.putString("key6",tv_szd1.getText().toString());
				editor.putString("key7",et_rzje1.getText().toString());
				editor.putString("key8",et_qx1.getText().toString());
				editor.putString("key9",et_lilv1.getText().toString());
				editor.putString("key10",et_dyw_name1.getText().toString());
				editor.putString("key11",et_dyw_value1.getText().toString());
				editor.putString("key12",et_dzy_lilv1.getText().toString());
				editor.putString("key13",et_dbfs1.getText().toString());
				editor.putString("key14",tv_wt1.getText().toString());
				editor.putString("key15",et_proj_desc.getText().toString());						
			}
		} else if (lb.equals("股权")) {				
			String xz=tv_gq_xz.getText().toString();
			editor.putString("key4",xz);
			if(xz.equals("新股增发")){
				editor.putString("key5",et_zr_name.getText().toString());
				editor.putString("key6",et_gq_zrr.getText().toString());
				editor.putString("key7",tv_gq_hy.getText().toString());
				editor.putString("key8",tv_gq_szd.getText().toString());
				editor.putString("key9",et_rzje_gq.getText().toString());
				editor.putString("key10",et_gq_crbl.getText().toString());
				editor.putString("key11",et_gq_ztgz.getText().toString());
				editor.putString("key12",et_gzbs.getText().toString());
				editor.putString("key13",et_dq_lr1.getText().toString());
				editor.putString("key14",et_dq_lr2.getText().toString());
				editor.putString("key15",et_dq_lr3.getText().toString());
				editor.putString("key16",tv_wt_gq.getText().toString());
				editor.putString("key17",et_proj_desc.getText().toString());					
			}else{
				editor.putString("key5",et_zr_name.getText().toString());
				editor.putString("key6",et_gq_zrr.getText().toString());
				editor.putString("key7",tv_gq_hy.getText().toString());
				editor.putString("key8",tv_gq_szd.getText().toString());
				editor.putString("key9",et_rzje_gq.getText().toString());
				editor.putString("key10",et_gq_crbl.getText().toString());
				editor.putString("key11",et_gq_ztgz.getText().toString());
				editor.putString("key12",et_gzbs.getText().toString());
				editor.putString("key13",et_dq_lr1.getText().toString());
				editor.putString("key14",et_dq_lr2.getText().toString());
				editor.putString("key15",et_dq_lr3.getText().toString());
				editor.putString("key16",tv_wt_gq.getText().toString());
				editor.putString("key17",et_proj_desc.getText().toString());					
			}									
		} else {			
			
			editor.putString("key4",et_zczr_name.getText().toString());
			editor.putString("key5",tv_zczr_szd.getText().toString());
			editor.putString("key6",et_zr_money.getText().toString());
			editor.putString("key7",et_zr_value.getText().toString());
			editor.putString("key8",tv_wt_zr.getText().toString());		
			editor.putString("key9",et_proj_desc.getText().toString());			
			
		}
		editor.commit();
		AlertMsgL("已保持草稿");
	}
	
	/**
	 * Runs when a row's minus icon is tapped. An entry whose path is empty opens the file chooser
	 * under request 6; otherwise the entry is removed from listFile and the list is resized to fit
	 * the remaining rows.
	 */
	protected void userOperation(int index) {
	
	
		if ((listFile.get(index).get("path") + "").equals("")) {
			// 选择文件
			Intent intent = new Intent(context, SystemFileList.class);
			startActivityForResult(intent, 6);
		} else {
			listFile.remove(index);
			resetHeight();
		}

	}

}

/*
 * Loads one existing project by the "id" intent extra, lets the user edit it in a form whose
 * visible sections follow its category and type, and sends the edited fields plus any newly picked
 * files to the update endpoint. Control runs onCreate → LoadView (bind widgets) → LoadData
 * (request detail) → the detial handler, which fills the fields and seeds projType, listFile and
 * ids. Picker rows start activities with distinct request codes, and onActivityResult writes each
 * choice back and toggles sections. submit routes by category label and projType to one of six
 * submit_* methods, each of which validates, builds the parameter map and hands it to UploadUtil.
 * UploadUtil callbacks come back through handlerUpLoadPic, which reports the outcome and closes
 * the screen. The save button instead stores a positional draft in SharedPreferences.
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
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.JsonUtil;
import com.garlalor.ygrz.util.SysUtils;
import com.garlalor.ygrz.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the upload listener so UploadUtil reports back to this activity, which forwards each
 * callback as a message to handlerUpLoadPic.
 */
public class ModifyProjectActivity extends BaseAction implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {

	private LinearLayout ll_xmxq;
	private TextView tv_save, tv_title, tv_no,tv_kfs_lx,tv_lx1,tv_hy1,tv_szd1,tv_lb,tv_zczr_lx,tv_zczr_szd,tv_zf_lx,tv_zf_hy,tv_zf_szd,
	tv_gq_xz,tv_gq_lx,tv_gq_hy,tv_gq_szd,tv_wt1,tv_wt_gq,tv_kfs_hy,tv_kfs_szd,tv_upload,tv_wt_zr,tv_zr_name, tv_gq_hy_tmp, tv_gq_szd_tmp, tv_gq_tmp;
	private LinearLayout ll_zq_pt2,ll_zq_pt3,ll_zczr2,ll_zczr3,ll_gq_xz2,ll_zq_zf2,ll_zq_kfs2, ll_gq3, ll_gq_bdqy;
	private EditText et_proj_name, et_rz_name1,et_rzje1,et_qx1,et_lilv1,et_dyw_name1,et_dyw_value1,et_dzy_lilv1,et_dbfs1,et_proj_desc, et_gq_crbl, et_gq_ztgz;
	private EditText et_rz_pj,et_zf_name,et_rz_zszf,et_zczr_name,et_zr_money,et_zr_value,et_gq_zrr, et_rzje_gq, et_gzbs, et_dq_lr1, et_dq_lr2, et_dq_lr3;
	private EditText et_kfs_name,et_kfs_zz,et_kfs_mgszz,et_pt_zz,et_pt_mgszz;
	private EditText et_zr_name;
	private ImageView img_back;
	private RelativeLayout rl_zq_pt_lx;
	private RelativeLayout rl_hy1, rl_szd1,rl_zf_lx,rl_zf_hy,rl_zf_szd,rl_zczr_lx,rl_zczr_szd,rl_wt1,rl_gq_lx,rl_gq_xz,rl_gq_hy,rl_gq_szd,rl_kfs_lx, rl_lb,
	rl_kfs_hy, rl_wt_zr, rl_wt_gq, rl_kfs_szd, rl_fb;
	private Button btn_submit;
	/**
	 * Message codes for handlerUpLoadPic.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Only UPLOAD_FILE_DONE changes the screen; the other codes are posted but produce no visible
	 * effect.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;// 上传文件完毕
	private static final int UPLOAD_INIT_PROCESS = 4;// 初始化进度条
	private static final int UPLOAD_IN_PROCESS = 5;// 上传进度
	/**
	 * Current project type text. The detial handler sets it from the loaded "type", and the type
	 * pickers (request codes 2 to 4) overwrite it. submit and saveLocation branch on it, so it
	 * must match the section that is on screen.
	 */
	public String projType = "";
	/**
	 * Created once in LoadView and reused by every submit. It is shown just before an upload
	 * starts and dismissed in onUploadDone.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Attachment rows shown in lv_file_list, each a map with "name" and "path". Rows loaded from
	 * the server also carry "id". Rows added by the file picker have no "id", so get("id") + ""
	 * gives "null", which is how the submit methods tell new files from files already stored.
	 */
	private ArrayList<Map> listFile = new ArrayList<Map>();
	private MyAdapter adapter;
	private ListView lv_file_list;
	private String picPath = null;
	
	private View view_kfs_zz1,view_kfs_zz2, view_pt_kfs1, view_pt_kfs2;
	private LinearLayout ll_kfs_zz1, ll_kfs_zz2;
	private LinearLayout ll_pt_kfs1,ll_pt_kfs2;
	/**
	 * Comma-separated server ids of the attachments being kept. Loading appends "id,", so ids 5
	 * and 12 give "5,12,". submit strips the trailing comma before sending it as "fileid", and
	 * userOperation removes an id when its row is deleted.
	 */
	String ids = "";
	
	/**
	 * LoadView must run before LoadData, because the reply handler writes into the bound views and
	 * calls resetHeight, which needs the adapter created in LoadView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.publish_project);
		this.initSystemBar(this);
		LoadView();
		LoadData();
	}
	
	/**
	 * An id of 0 means the extra is absent, so the screen closes at once. Otherwise one request is
	 * sent with that id and the rest happens when the reply reaches detial.
	 */
	private void LoadData() {
		int id = this.getIntent().getIntExtra("id", 0);
		if (id == 0)
		{
			this.finish();
			return;
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id + ""));
		// The detial handler below expects message what 0, with a map whose "result" entry holds
		// the project JSON text.
		NetFactory.instance().commonHttpCilent(detial, context, Config.URL_GET_PROJECT_DETAIL, list);
	}

	/**
	 * Fills the form from the detail JSON. category 1, 2 and 3 each pick their set of sections and
	 * fields, and the debt and equity branches split further by type or character. Any other
	 * category fills no section but still loads the file list.
	 */
	Handler detial = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				Map<String, Object> reply = (Map<String, Object>)msg.obj;
				// A missing "result" becomes the text "null". The JSONObject constructor rejects
				// that and control jumps to the empty catch, leaving the form as LoadView set it.
				String jsonStr = reply.get("result") + "";
				try {
					JSONObject jo = new JSONObject(jsonStr);
					int category = jo.getInt("category");
					String lx = jo.optString("type");
					// Seeding projType from the loaded type lets submit and saveLocation take the
					// same branch the type picker would have chosen.
					projType = lx;
					JSONArray files = null;
					// getString, getInt and getJSONArray throw when a key is absent. jo.get does
					// too. Either way the catch ends the fill, keeping whatever fields were
					// already set and skipping the file list.
					switch (category) {
					case 1://债权
						tv_lb.setText("债权");
						tv_title.setText("债权项目");
						// The 房地产抵押融资 type shows the developer section ll_zq_kfs2 together with
						// the shared loan-terms section ll_zq_pt3 and hides every other section.
						// This is the same layout onActivityResult builds for that type.
						if (lx.equals("房地产抵押融资")) {
							ll_zq_kfs2.setVisibility(View.VISIBLE);
							ll_zq_pt3.setVisibility(View.VISIBLE);
							
							ll_gq_xz2.setVisibility(View.GONE);
							ll_zczr2.setVisibility(View.GONE);
							ll_zq_pt2.setVisibility(View.GONE);
							ll_zq_zf2.setVisibility(View.GONE);
							ll_zczr3.setVisibility(View.GONE);
							ll_gq3.setVisibility(View.GONE);
							
							tv_kfs_lx.setText(lx);
							et_proj_name.setText(jo.getString("title"));
							et_kfs_name.setText(jo.get("company") + "");
							tv_kfs_hy.setText(jo.get("industry") + "");
							et_kfs_zz.setText(jo.get("aptitude") + "");
							et_kfs_mgszz.setText(jo.get("parentaptitude") + "");
							tv_kfs_szd.setText(jo.get("area") + "");
							et_rzje1.setText(jo.get("money") + "");
							et_qx1.setText(jo.get("deadline") + "");
							et_lilv1.setText(jo.get("rate") + "");
							et_dyw_name1.setText(jo.get("good_name") + "");
							et_dyw_value1.setText(jo.get("good_money") + "");
							et_dzy_lilv1.setText(jo.get("good_rate") + "");
							et_dbfs1.setText(jo.get("guarantee_type") + "");
							String tmp1 = jo.get("search_project") + "";
							// Stored "0" shows as 是 and any other value as 否. The submit methods
							// map 是 back to "0" and everything else to "1", so a loaded value
							// round-trips unchanged.
							tmp1 = tmp1.equals("0") ? "是" : "否"; 
							tv_wt1.setText(tmp1);
							et_proj_desc.setText(jo.get("content") + "");
							
							// The qualification rows and their dividers appear only when the
							// industry is 房地产. This mirrors the industry picker result for request
							// code 10, so a reloaded project looks the same as one just edited.
							String industry = jo.get("industry") + "";
							if (industry.equals("房地产"))
							{
								ll_kfs_zz1.setVisibility(View.VISIBLE);
								ll_kfs_zz2.setVisibility(View.VISIBLE);
								view_kfs_zz1.setVisibility(View.VISIBLE);
								view_kfs_zz2.setVisibility(View.VISIBLE);
								et_kfs_zz.setText(jo.get("aptitude") + "");
								et_kfs_mgszz.setText(jo.get("parentaptitude") + "");
							}
							else
							{
								ll_kfs_zz1.setVisibility(View.GONE);
								ll_kfs_zz2.setVisibility(View.GONE);
								view_kfs_zz1.setVisibility(View.GONE);
								view_kfs_zz2.setVisibility(View.GONE);
							}
						}else if(lx.equals("政府平台融资(PPP)")){
							ll_gq_xz2.setVisibility(View.GONE);
							
							ll_gq3.setVisibility(View.GONE);
							
							ll_zczr2.setVisibility(View.GONE);
							ll_zq_pt2.setVisibility(View.GONE);
							ll_zq_zf2.setVisibility(View.VISIBLE);
							ll_zq_kfs2.setVisibility(View.GONE);
							ll_zq_pt3.setVisibility(View.VISIBLE);
							ll_zczr3.setVisibility(View.GONE);
							tv_zf_lx.setText(lx);
							et_proj_name.setText(jo.getString("title"));
							et_zf_name.setText(jo.get("company") + "");
							tv_zf_hy.setText(jo.get("industry") + "");
							et_rz_pj.setText(jo.get("grade_level") + "");
							et_rz_zszf.setText(jo.get("belong_gov") + "");
							tv_zf_szd.setText(jo.get("area") + "");
							et_rzje1.setText(jo.get("money") + "");
							et_qx1.setText(jo.get("deadline") + "");
							et_lilv1.setText(jo.get("rate") + "");
							et_dyw_name1.setText(jo.get("good_name") + "");
							et_dyw_value1.setText(jo.get("good_money") + "");
							et_dzy_lilv1.setText(jo.get("good_rate") + "");
							et_dbfs1.setText(jo.get("guarantee_type") + "");
							String tmp1 = jo.get("search_project") + "";
							tmp1 = tmp1.equals("0") ? "是" : "否"; 
							tv_wt1.setText(tmp1);
							et_proj_desc.setText(jo.get("content") + "");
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
							et_proj_name.setText(jo.getString("title"));
							et_rz_name1.setText(jo.get("company") + "");
							tv_hy1.setText(jo.get("industry") + "");
							tv_szd1.setText(jo.get("area") + "");
							et_rzje1.setText(jo.get("money") + "");
							et_qx1.setText(jo.get("deadline") + "");
							et_lilv1.setText(jo.get("rate") + "");
							et_dyw_name1.setText(jo.get("good_name") + "");
							et_dyw_value1.setText(jo.get("good_money") + "");
							et_dzy_lilv1.setText(jo.get("good_rate") + "");
							et_dbfs1.setText(jo.get("guarantee_type") + "");
							String tmp1 = jo.get("search_project") + "";
							tmp1 = tmp1.equals("0") ? "是" : "否"; 
							tv_wt1.setText(tmp1);
							et_proj_desc.setText(jo.get("content") + "");
							
							String industry = jo.get("industry") + "";
							if (industry.equals("房地产"))
							{
								ll_pt_kfs1.setVisibility(View.VISIBLE);
								ll_pt_kfs2.setVisibility(View.VISIBLE);
								view_pt_kfs1.setVisibility(View.VISIBLE);
								view_pt_kfs2.setVisibility(View.VISIBLE);
								et_pt_zz.setText(jo.get("aptitude") + "");
								et_pt_mgszz.setText(jo.get("parentaptitude") + "");
							}
							else
							{
								ll_pt_kfs1.setVisibility(View.GONE);
								ll_pt_kfs2.setVisibility(View.GONE);
								view_pt_kfs1.setVisibility(View.GONE);
								view_pt_kfs2.setVisibility(View.GONE);
							}
						}
						break;
					// Equity always shows the character section and ll_gq3 and hides the debt and
					// asset sections. The field set is the same for both characters; only labels
					// and the target-company row differ.
					case 2://股权
						tv_lb.setText("股权");
						tv_title.setText("股权项目");
						ll_gq_xz2.setVisibility(View.VISIBLE);
						ll_gq3.setVisibility(View.VISIBLE);
						
						ll_zq_kfs2.setVisibility(View.GONE);
						ll_zczr2.setVisibility(View.GONE);
						ll_zq_pt2.setVisibility(View.GONE);
						ll_zq_zf2.setVisibility(View.GONE);
						ll_zq_pt3.setVisibility(View.GONE);
						ll_zczr3.setVisibility(View.GONE);
						String xz = jo.get("character") + "";
						tv_gq_xz.setText(xz);
						tv_gq_lx.setText(jo.get("type") + "");
						
						// 新股增发 relabels the name, industry, area and amount rows for a financing
						// party and hides the target-company row. Any other character uses the
						// transfer wording and shows that row. Request code 13 applies the same
						// relabelling.
						if (xz.equals("新股增发")) {
							ll_gq_bdqy.setVisibility(View.GONE);
							tv_zr_name.setText("融资方名称");
							tv_gq_hy_tmp.setText("融资方所属行业");
							tv_gq_szd_tmp.setText("融资方所在地");
							tv_gq_tmp.setText("融资金额");
							
							et_proj_name.setText(jo.getString("title"));
							et_zr_name.setText(jo.get("company") + "");
							et_gq_zrr.setText(jo.get("username") + "");
							tv_gq_hy.setText(jo.get("industry") + "");
							tv_gq_szd.setText(jo.get("area") + "");
							et_rzje_gq.setText(jo.get("money") + "");
							et_gq_crbl.setText(jo.get("sale_rate") + "");
							et_gq_ztgz.setText(jo.get("company_value") + "");
							et_gzbs.setText(jo.get("value_multiple") + "");
							et_dq_lr1.setText(jo.get("gain1") + "");
							et_dq_lr2.setText(jo.get("gain2") + "");
							et_dq_lr3.setText(jo.get("gain3") + "");
							String tmp1 = jo.get("search_project") + "";
							tmp1 = tmp1.equals("0") ? "是" : "否"; 
							tv_wt_gq.setText(tmp1);
							et_proj_desc.setText(jo.get("content") + "");
						}else{
							ll_gq_bdqy.setVisibility(View.VISIBLE);
							tv_zr_name.setText("转让人名称");
							tv_gq_hy_tmp.setText("标的企业所属行业");
							tv_gq_szd_tmp.setText("标的企业所在地");
							tv_gq_tmp.setText("转让金额");
							
							et_proj_name.setText(jo.getString("title"));
							et_zr_name.setText(jo.get("company") + "");
							et_gq_zrr.setText(jo.get("username") + "");
							tv_gq_hy.setText(jo.get("industry") + "");
							tv_gq_szd.setText(jo.get("area") + "");
							et_rzje_gq.setText(jo.get("money") + "");
							et_gq_crbl.setText(jo.get("sale_rate") + "");
							et_gq_ztgz.setText(jo.get("company_value") + "");
							et_gzbs.setText(jo.get("value_multiple") + "");
							et_dq_lr1.setText(jo.get("gain1") + "");
							et_dq_lr2.setText(jo.get("gain2") + "");
							et_dq_lr3.setText(jo.get("gain3") + "");
							String tmp1 = jo.get("search_project") + "";
							tmp1 = tmp1.equals("0") ? "是" : "否"; 
							tv_wt_gq.setText(tmp1);
							et_proj_desc.setText(jo.get("content") + "");
							
						}
						break;
					// Asset transfer uses its own two sections and fills only the asset fields.
					// The title label keeps whatever LoadView set.
					case 3://资产转让
						tv_lb.setText("资产转让");
						ll_zczr2.setVisibility(View.VISIBLE);
						ll_zczr3.setVisibility(View.VISIBLE);
						
						ll_gq_xz2.setVisibility(View.GONE);
						ll_zq_pt2.setVisibility(View.GONE);
						ll_zq_zf2.setVisibility(View.GONE);
						ll_zq_pt3.setVisibility(View.GONE);
						ll_zq_kfs2.setVisibility(View.GONE);
						ll_gq3.setVisibility(View.GONE);
						
						et_proj_name.setText(jo.getString("title"));
						tv_zczr_lx.setText(jo.get("type") + "");
						et_zczr_name.setText(jo.getString("company") + "");
						tv_zczr_szd.setText(jo.get("area") + "");
						et_zr_money.setText(jo.get("money") + "");
						et_zr_value.setText(jo.get("good_money") + "");
						String tmp1 = jo.get("search_project") + "";
						tmp1 = tmp1.equals("0") ? "是" : "否"; 
						tv_wt_zr.setText(tmp1);
						et_proj_desc.setText(jo.get("content") + "");
						break;
					}
					// Each server file becomes a row that keeps its "id", so submit will not
					// upload it again. Its id is appended to ids with a trailing comma; files 5
					// and 12 give "5,12,".
					files = jo.getJSONArray("files");
					for (int i = 0; i < files.length(); i++)
					{
						JSONObject jo1 = files.getJSONObject(i);
						Map row = new HashMap();
						ids += jo1.getString("id") + ",";
						row.put("id", jo1.getString("id"));
						row.put("name", jo1.getString("name"));
						row.put("path", jo1.getString("path"));
						listFile.add(row);
					}
					// Resizes the list to fit every row and refreshes the adapter so the loaded
					// files appear.
					resetHeight();
				}catch (Exception e)
				{
					
				}
				break;
			}
		}
	};
	
	//上传图片
	Handler handlerUpLoadPic = new Handler()
	{
		// Posting upload callbacks through this handler runs the dialog and finish() on the thread
		// that created the activity, whichever thread UploadUtil calls back on.
		public void handleMessage(android.os.Message msg) 
		{
			switch(msg.what)
			{
				// TO_UPLOAD_FILE only logs. The progress codes 4 and 5 have no case and are dropped.
				case TO_UPLOAD_FILE:
					System.out.println("到这里了,图片选取完毕开始上传");
					
					break;
				case UPLOAD_FILE_DONE:
					// 上传结束
					
					String reply = (String) msg.obj;
					// If the reply does not parse to a map, nothing is shown; the progress dialog
					// was already dismissed in onUploadDone. Only a status whose text is exactly
					// "100" is reported as success and closes the screen. Any other status keeps
					// the form open for another try.
					Map map = JsonUtil.getMapByJsonStr(reply);
					if(map != null)
					{
						if(map.get("status").toString().equals("100"))
						{
							AlertMsgL("项目修改成功");
							finish();
						}
						else
						{
							AlertMsgL("项目修改失败");
						}
					}
					
					break;
			}
		}
	};
	
	/**
	 * Binds every widget once and registers this activity as the click listener. All other methods
	 * assume these fields are non-null, so this must run before anything reads or writes the form.
	 */
	private void LoadView() {
		// From KitKat on, the root layout is padded down by the status bar height so the header is
		// not drawn under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		progressDialog = new ProgressDialog(this);
		img_back = (ImageView) this.findViewById(R.id.img_back);
		tv_save = (TextView) this.findViewById(R.id.tv_save);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_upload = (TextView) this.findViewById(R.id.tv_upload);
		// Placeholder title. The detial handler replaces it for categories 1 and 2, and the
		// category picker replaces it on each choice.
		tv_title.setText("发布项目");
		tv_no = (TextView) this.findViewById(R.id.tv_no);
		et_proj_name = (EditText) this.findViewById(R.id.et_proj_name);
		rl_lb = (RelativeLayout) this.findViewById(R.id.rl_lb);
		ll_zczr2 = (LinearLayout) this.findViewById(R.id.ll_zczr2);
		ll_zczr3 = (LinearLayout) this.findViewById(R.id.ll_zczr3);
		ll_zq_pt2 = (LinearLayout) this.findViewById(R.id.ll_zq_pt2);
		ll_zq_pt3 = (LinearLayout) this.findViewById(R.id.ll_zq_pt3);
		ll_gq_xz2 = (LinearLayout) this.findViewById(R.id.ll_gq_xz2);
		ll_zq_zf2 = (LinearLayout) this.findViewById(R.id.ll_zq_zf2);
		ll_zq_kfs2 = (LinearLayout) this.findViewById(R.id.ll_zq_kfs2);
		ll_xmxq = (LinearLayout) this.findViewById(R.id.ll_xmxq);
		rl_fb = (RelativeLayout) this.findViewById(R.id.rl_fb);
		
		tv_save.setOnClickListener(this);
		tv_lb = (TextView) this.findViewById(R.id.tv_lb);
		rl_zq_pt_lx = (RelativeLayout) this.findViewById(R.id.rl_zq_pt_lx);
		tv_lx1 = (TextView) this.findViewById(R.id.tv_lx1);
		et_rz_name1 = (EditText) this.findViewById(R.id.et_rz_name1);
		rl_hy1 = (RelativeLayout) this.findViewById(R.id.rl_hy1);
		tv_hy1 = (TextView) this.findViewById(R.id.tv_hy1);
		rl_szd1 = (RelativeLayout) this.findViewById(R.id.rl_szd1);
		tv_szd1 = (TextView) this.findViewById(R.id.tv_szd1);
		et_rzje1 = (EditText) this.findViewById(R.id.et_rzje1);
		et_qx1 = (EditText) this.findViewById(R.id.et_qx1);
		et_lilv1 = (EditText) this.findViewById(R.id.et_lilv1);
		et_dyw_name1 = (EditText) this.findViewById(R.id.et_dyw_name1);
		et_dyw_value1 = (EditText) this.findViewById(R.id.et_dyw_value1);
		et_dzy_lilv1 = (EditText) this.findViewById(R.id.et_dzy_lilv1);
		et_dbfs1 = (EditText) this.findViewById(R.id.et_dbfs1);
		rl_wt1 = (RelativeLayout) this.findViewById(R.id.rl_wt1);
		tv_wt1 = (TextView) this.findViewById(R.id.tv_wt1);
		et_proj_desc = (EditText) this.findViewById(R.id.et_proj_desc);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		
		rl_zf_hy = (RelativeLayout) this.findViewById(R.id.rl_zf_hy);
		rl_zf_lx = (RelativeLayout) this.findViewById(R.id.rl_zf_lx);
		rl_zf_szd = (RelativeLayout) this.findViewById(R.id.rl_zf_szd);
		tv_zf_hy = (TextView) this.findViewById(R.id.tv_zf_hy);
		tv_zf_szd = (TextView) this.findViewById(R.id.tv_zf_szd);
		et_rz_pj = (EditText) this.findViewById(R.id.et_rz_pj);
		et_zf_name = (EditText) this.findViewById(R.id.et_zf_name);
		et_rz_zszf = (EditText) this.findViewById(R.id.et_rz_zszf);
		tv_zf_lx = (TextView) this.findViewById(R.id.tv_zf_lx);
		
		rl_zf_hy.setOnClickListener(this);
		rl_zf_lx.setOnClickListener(this);
		rl_zf_szd.setOnClickListener(this);
		
		rl_zczr_lx = (RelativeLayout) this.findViewById(R.id.rl_zczr_lx);
		tv_zczr_lx = (TextView) this.findViewById(R.id.tv_zczr_lx);
		rl_zczr_szd = (RelativeLayout) this.findViewById(R.id.rl_zczr_szd);
		tv_zczr_szd = (TextView) this.findViewById(R.id.tv_zczr_szd);
		et_zczr_name = (EditText) this.findViewById(R.id.et_zczr_name);
		et_zr_money = (EditText) this.findViewById(R.id.et_zr_money);
		et_zr_value = (EditText) this.findViewById(R.id.et_zr_value);
		rl_wt_zr = (RelativeLayout) this.findViewById(R.id.rl_wt_zr);
		tv_wt_zr = (TextView) this.findViewById(R.id.tv_wt_zr);
		
		rl_zczr_lx.setOnClickListener(this);
		rl_zczr_szd.setOnClickListener(this);
		rl_wt_zr.setOnClickListener(this);
		
		rl_kfs_lx = (RelativeLayout) this.findViewById(R.id.rl_kfs_lx);
		tv_kfs_lx = (TextView) this.findViewById(R.id.tv_kfs_lx);
		et_kfs_name = (EditText) this.findViewById(R.id.et_kfs_name);
		
		rl_kfs_hy = (RelativeLayout) this.findViewById(R.id.rl_kfs_hy);
		tv_kfs_hy = (TextView) this.findViewById(R.id.tv_kfs_hy);
		et_kfs_zz = (EditText) this.findViewById(R.id.et_kfs_zz);
		et_kfs_mgszz = (EditText) this.findViewById(R.id.et_kfs_mgszz);
		rl_kfs_szd = (RelativeLayout) this.findViewById(R.id.rl_kfs_szd);
		tv_kfs_szd = (TextView) this.findViewById(R.id.tv_kfs_szd);
		
		rl_kfs_lx.setOnClickListener(this);
		rl_kfs_hy.setOnClickListener(this);
		rl_kfs_szd.setOnClickListener(this);
		
		tv_upload.setOnClickListener(this);
		
		rl_gq_lx = (RelativeLayout) this.findViewById(R.id.rl_gq_lx);
		rl_gq_hy = (RelativeLayout) this.findViewById(R.id.rl_gq_hy);
		rl_gq_szd = (RelativeLayout) this.findViewById(R.id.rl_gq_szd);
		tv_gq_lx = (TextView) this.findViewById(R.id.tv_gq_lx);
		rl_gq_xz = (RelativeLayout) this.findViewById(R.id.rl_gq_xz);
		tv_gq_xz = (TextView) this.findViewById(R.id.tv_gq_xz);
		tv_zr_name = (TextView) this.findViewById(R.id.tv_zr_name);
		
		et_zr_name = (EditText) this.findViewById(R.id.et_zr_name);
		ll_gq_bdqy = (LinearLayout) this.findViewById(R.id.ll_gq_bdqy);
		et_gq_zrr = (EditText) this.findViewById(R.id.et_gq_zrr);
		tv_gq_hy_tmp = (TextView) this.findViewById(R.id.tv_gq_hy_tmp);
		tv_gq_szd_tmp = (TextView) this.findViewById(R.id.tv_gq_szd_tmp);
		tv_gq_hy = (TextView) this.findViewById(R.id.tv_gq_hy);
		tv_gq_szd = (TextView) this.findViewById(R.id.tv_gq_szd);
		ll_gq3 = (LinearLayout) this.findViewById(R.id.ll_gq3);
		tv_gq_tmp = (TextView) this.findViewById(R.id.tv_gq_tmp);
		et_rzje_gq = (EditText) this.findViewById(R.id.et_rzje_gq);
		et_gq_crbl = (EditText) this.findViewById(R.id.et_gq_crbl);
		et_gq_ztgz = (EditText) this.findViewById(R.id.et_gq_ztgz);
		et_gzbs = (EditText) this.findViewById(R.id.et_gzbs);
		et_dq_lr1 = (EditText) this.findViewById(R.id.et_dq_lr1);
		et_dq_lr2 = (EditText) this.findViewById(R.id.et_dq_lr2);
		et_dq_lr3 = (EditText) this.findViewById(R.id.et_dq_lr3);
		rl_wt_gq = (RelativeLayout) this.findViewById(R.id.rl_wt_gq);
		tv_wt_gq = (TextView) this.findViewById(R.id.tv_wt_gq);
		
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
		lv_file_list = (ListView) this.findViewById(R.id.lv_file_list);
		// The adapter holds the listFile object itself, so rows added or removed elsewhere appear
		// once resetHeight calls notifyDataSetChanged.
		adapter = new MyAdapter(context, listFile);
		lv_file_list.setAdapter(adapter);
		
		et_pt_zz = (EditText) this.findViewById(R.id.et_pt_zz);
		et_pt_mgszz = (EditText) this.findViewById(R.id.et_pt_mgszz);
		
		ll_pt_kfs1 = (LinearLayout) this.findViewById(R.id.ll_pt_kfs1);
		ll_pt_kfs2 = (LinearLayout) this.findViewById(R.id.ll_pt_kfs2);
		view_pt_kfs1 = this.findViewById(R.id.view_pt_kfs1);
		view_pt_kfs2 = this.findViewById(R.id.view_pt_kfs2);
		
		ll_kfs_zz1 = (LinearLayout) this.findViewById(R.id.ll_kfs_zz1);
		ll_kfs_zz2 = (LinearLayout) this.findViewById(R.id.ll_kfs_zz2);
		view_kfs_zz1 = this.findViewById(R.id.view_kfs_zz1);
		view_kfs_zz2 = this.findViewById(R.id.view_kfs_zz2);
	}

	/**
	 * Each picker uses its own request code so onActivityResult can route the result. 5, 8, 10 and 14
	 * pick an industry; 7, 9, 11, 12 and 15 pick an area; 6 picks a file; 13 picks the equity
	 * character.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.btn_submit:
			this.submit();
			break;
		case R.id.rl_hy1:
			intent = new Intent(context, SelectIndustry.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 5);
			break;
		// Saves a draft of the current form and closes the screen without contacting the server.
		case R.id.tv_save:
			this.saveLocation();
			break;
		case R.id.rl_lb:
			click_lb();
			break;
		// The file browser's reply comes back under request code 6 with a "filePath" extra.
		case R.id.tv_upload:
			intent = new Intent(context, SystemFileList.class);
			startActivityForResult(intent, 6);
			break;
		// All four type rows go through click_lx, which picks request code 2, 3 or 4 from the
		// current category label.
		case R.id.rl_zczr_lx:
			click_lx();
			break;
		case R.id.rl_zczr_szd:
			intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 12);
			break;
		case R.id.rl_zq_pt_lx:
			click_lx();
			break;
		
		case R.id.rl_szd1:
			intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 7);
			break;
		case R.id.rl_gq_lx:
			click_lx();
			break;
			
		// Character picker. DialogSelect type 7 lists the equity characters, and the choice comes
		// back under request code 13.
		case R.id.rl_gq_xz:
			intent = new Intent(context, DialogSelect.class);
			intent.putExtra("type", 7);
			startActivityForResult(intent, 13);
			break;
		case R.id.rl_gq_hy:
			intent = new Intent(context, SelectIndustry.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 14);
			break;
		case R.id.rl_gq_szd:
			intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 15);
			break;
		case R.id.rl_zf_lx:
			click_lx();
			break;
		case R.id.rl_zf_hy:
			intent = new Intent(context, SelectIndustry.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 8);
			break;
		case R.id.rl_zf_szd:
			intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 9);
			break;
		case R.id.rl_kfs_lx:
			click_lx();
			break;
		case R.id.rl_kfs_hy:
			intent = new Intent(context, SelectIndustry.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 10);
			break;
		case R.id.rl_kfs_szd:
			intent = new Intent(context, ChoiceAreaActivity.class);
			startActivityForResult(intent, 11);
			break;
		// The three delegation rows share one dialog. Its listener decides which label to set from
		// the category label, not from the row that was tapped.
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
	 * Uses the same number as both the DialogSelect list type and the request code, so
	 * onActivityResult can treat 2, 3 and 4 alike. Example: 股权 → type 3 → request code 3. A label
	 * other than the three known ones, and other than blank or 请选择, falls back to 2.
	 */
	private void click_lx() {
		String lb = tv_lb.getText().toString();
		if (lb.equals("") || lb.equals("请选择")) {
			AlertMsgS("请先选择资金类别");
			return;
		}
		int type = 2;
		if (lb.equals("债权")) {
			type = 2;
		} else if (lb.equals("股权")) {
			type = 3;
		} else if (lb.equals("资产转让")) {
			type = 4;
		}
		Intent intent = new Intent(context, DialogSelect.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, type);
	}
	
	/**
	 * Category picker; its reply is handled under request code 1.
	 */
	private void click_lb() {
		Intent intent = new Intent(context, DialogSelect.class);
		intent.putExtra("type", 1);
		intent.putExtra("type_1", 2);
		startActivityForResult(intent, 1);
	}
	

	/**
	 * The dialog cannot be cancelled, so it closes only through 是 or 否, and each of those updates
	 * a delegation label.
	 */
	public void chooseWt()
	{
		WtDialogListener wtDialogListener = new WtDialogListener();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否委托本站找资金").setTitle("提示");
		builder.setPositiveButton("是", wtDialogListener);
		builder.setNegativeButton("否", wtDialogListener);
		builder.setCancelable(false);
		builder.show();	
	}
	
	/**
	 * Only resultCode 1 is acted on; the pickers return it on a choice. Area pickers return the
	 * choice under "name", while industry and list pickers use "value".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Changing the category resets every type label to 请选择, since each category offers a
		// different type list. It also shows that category's default sections.
		if (requestCode == 1 && resultCode == 1) {
			String val = data.getStringExtra("value");
			tv_lb.setText(val);
			tv_lx1.setText("请选择");
			
			tv_zf_lx.setText("请选择");
			
			tv_gq_lx.setText("请选择");
			
			tv_kfs_lx.setText("请选择");
			
			tv_zczr_lx.setText("请选择");
			
			if(tv_lb.getText().equals("债权"))
			{
				tv_title.setText("债权项目");
				ll_zq_pt2.setVisibility(View.VISIBLE);
				ll_zq_pt3.setVisibility(View.VISIBLE);
				
				ll_gq_xz2.setVisibility(View.GONE);
				ll_zczr2.setVisibility(View.GONE);
				ll_zq_zf2.setVisibility(View.GONE);
				ll_zczr3.setVisibility(View.GONE);
				ll_gq3.setVisibility(View.GONE);
				
				ll_zq_kfs2.setVisibility(View.GONE);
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
			}
		} else if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
			if (resultCode == 1) {
				String val = data.getStringExtra("value");
				projType = val;
				if(val.equals("政府平台融资(PPP)"))
				{
					ll_gq_xz2.setVisibility(View.GONE);
					ll_zczr2.setVisibility(View.GONE);
					ll_zq_pt2.setVisibility(View.GONE);
					ll_zq_zf2.setVisibility(View.VISIBLE);
					ll_zq_kfs2.setVisibility(View.GONE);
					ll_zq_pt3.setVisibility(View.VISIBLE);
					ll_zczr3.setVisibility(View.GONE);
					tv_zf_lx.setText(val);
				}else if(val.equals("房地产抵押融资")){
					ll_zq_kfs2.setVisibility(View.VISIBLE);
					ll_gq_xz2.setVisibility(View.GONE);
					ll_zczr2.setVisibility(View.GONE);
					ll_zq_pt2.setVisibility(View.GONE);
					ll_zq_zf2.setVisibility(View.GONE);
					ll_zq_pt3.setVisibility(View.VISIBLE);
					ll_zczr3.setVisibility(View.GONE);
					tv_kfs_lx.setText(val);
				}else{
					if(tv_lb.getText().equals("债权"))
					{
						ll_gq_xz2.setVisibility(View.GONE);
						ll_zczr2.setVisibility(View.GONE);
						ll_zq_pt2.setVisibility(View.VISIBLE);
						ll_zq_zf2.setVisibility(View.GONE);
						ll_zq_kfs2.setVisibility(View.GONE);
						tv_lx1.setText(val);
					}else if(tv_lb.getText().equals("股权")){
						ll_gq_xz2.setVisibility(View.VISIBLE);
						ll_zczr2.setVisibility(View.GONE);
						ll_zq_pt2.setVisibility(View.GONE);
						ll_zq_kfs2.setVisibility(View.GONE);
						ll_zq_zf2.setVisibility(View.GONE);
						tv_gq_lx.setText(val);
					}else if(tv_lb.getText().equals("资产转让")){
						ll_gq_xz2.setVisibility(View.GONE);
						ll_zczr2.setVisibility(View.VISIBLE);
						ll_zq_pt2.setVisibility(View.GONE);
						ll_zq_kfs2.setVisibility(View.GONE);
						ll_zq_zf2.setVisibility(View.GONE);
						ll_zq_kfs2.setVisibility(View.GONE);
						tv_zczr_lx.setText(val);
					}
					
					tv_lx1.setText(val);
				}
			}
		}else if(requestCode == 5 && resultCode == 1) {
			String val = data.getStringExtra("value");
			if(val.equals("房地产"))
			{
				ll_pt_kfs1.setVisibility(View.VISIBLE);
				ll_pt_kfs2.setVisibility(View.VISIBLE);
				view_pt_kfs1.setVisibility(View.VISIBLE);
				view_pt_kfs2.setVisibility(View.VISIBLE);
			}else{
				ll_pt_kfs1.setVisibility(View.GONE);
				ll_pt_kfs2.setVisibility(View.GONE);
				view_pt_kfs1.setVisibility(View.GONE);
				view_pt_kfs2.setVisibility(View.GONE);
			}
			tv_hy1.setText(val);
		}else if(requestCode == 6 && resultCode == 1){
			String filePath = data.getStringExtra("filePath");
			String name = filePath.substring(filePath.lastIndexOf("/") + 1);
			Map map = new HashMap();
			map.put("name",name);
			map.put("path",filePath);
			listFile.add(map);
			resetHeight();
		}else if(requestCode == 7 && resultCode == 1){
			String val = data.getStringExtra("name");
			tv_szd1.setText(val);
		}else if(requestCode == 8 && resultCode == 1){
			String val = data.getStringExtra("value");
			tv_zf_hy.setText(val);
		}else if(requestCode == 9 && resultCode == 1){
			String val = data.getStringExtra("name");
			tv_zf_szd.setText(val);
		}else if(requestCode == 10 && resultCode == 1){
			String val = data.getStringExtra("value");
			if(val.equals("房地产"))
			{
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
		}else if(requestCode == 11 && resultCode == 1){
			String val = data.getStringExtra("name");
			tv_kfs_szd.setText(val);
		}else if(requestCode == 12 && resultCode == 1){
			String val = data.getStringExtra("name");
			tv_zczr_szd.setText(val);
		}else if(requestCode == 13 && resultCode == 1){
			String val = data.getStringExtra("value");
			tv_gq_xz.setText(val);
			if(val.equals("新股增发"))
			{
				ll_gq_bdqy.setVisibility(View.GONE);
				tv_zr_name.setText("融资方名称");
				tv_gq_hy_tmp.setText("融资方所属行业");
				tv_gq_szd_tmp.setText("融资方所在地");
				tv_gq_tmp.setText("融资金额");
			}else{
				ll_gq_bdqy.setVisibility(View.VISIBLE);
				tv_zr_name.setText("转让人名称");
				tv_gq_hy_tmp.setText("标的企业所属行业");
				tv_gq_szd_tmp.setText("标的企业所在地");
				tv_gq_tmp.setText("转让金额");
			}
		}else if(requestCode == 14 && resultCode == 1){
			String val = data.getStringExtra("value");
			tv_gq_hy.setText(val);
		}else if(requestCode == 15 && resultCode == 1){
			String val = data.getStringExtra("name");
			tv_gq_szd.setText(val);
		}
		
	}

	/**
	 * Maps the category label to a code: 债权 → "1", 股权 → "2", and any other text → "3". A form with
	 * no category chosen therefore takes the asset-transfer path.
	 */
	private void submit() {
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			lb = "1";
		} else if (lb.equals("股权")) {
			lb = "2";
		} else {
			lb = "3";
		}
		// A projType of 请选择 blocks the submit. Any other value, including one left over from a
		// different category, passes on to routing.
		if(projType.equals("请选择"))
		{
			AlertMsgL("请选择项目类别");
		}else{
			// Drops the trailing comma so "fileid" is sent as "5,12" rather than "5,12,". The
			// field itself is changed, which is why userOperation restores the comma before
			// removing an id.
			if(ids.endsWith(",")){
				ids = ids.length()>0?ids.substring(0,ids.length()-1):"";
			}
			if(lb.equals("1"))
			{
				if (projType.equals("房地产抵押融资")) {
					submit_zq_kfs();
				} else if (projType.equals("政府平台融资(PPP)")) {
					submit_zq_zf();
				} else {
					submit_zq_pt();
				}
			}else if(lb.equals("2")){
				// Equity also needs a character, because the two equity submit methods check
				// different fields.
				String xz = tv_gq_xz.getText().toString();
				if(xz.equals("请选择"))
				{
					AlertMsgL("请选择股权性质");
				}else if (xz.equals("新股增发")) {
					submit_xgzf();
				} else {
					submit_lgzr();
				}
			}else{
				submit_zczr();
			}
		}
	}
	
	/**
	 * Submits an equity transfer of existing shares. Checks run in a fixed order and stop at the
	 * first gap, showing one message. On success it posts every key the update form carries, blank
	 * where unused: "company" is the transferor and "username" the target company.
	 */
	private void submit_lgzr() {
		String no = tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			lb = "1";
		} else if (lb.equals("股权")) {
			lb = "2";
		} else {
			lb = "3";
		}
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
		
		// Any label other than 是, including 请选择, is sent as "1".
		if (wt1.equals("是")) {
			wt1 = "0";
		} else {
			wt1 = "1";
		}
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (xz.equals("") || xz.equals("请选择")) {
			AlertMsgL("请选择股权性质");
		}else if (rz_name1.equals("")) {
			AlertMsgL("请输入转让人名称");
		} else if (bdqy.equals("")) {
			AlertMsgL("请输入标的企业");
		} else if (hy1.equals("请选择") || hy1.equals("")) {
			AlertMsgL("请选择标的企业所属行业");
		} else if (dq1.equals("请选择") || dq1.equals("")) {
			AlertMsgL("请选择标的企业所在地");
		} else if (rzje1.equals("")) {
			AlertMsgL("请输入转让金额");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			// LoadData has already closed the screen for id 0, so the id posted here is the loaded
			// project's id.
			int id = this.getIntent().getIntExtra("id", 0);
			map.put("id", id + "");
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
			map.put("fileid", ids);
			
			map.put("character", xz);
			map.put("username", bdqy);
			map.put("grade_level", "");
			map.put("belong_gov", "");
			
			map.put("aptitude", "");
			map.put("parentaptitude", "");
			map.put("sale_rate", crbl);
			map.put("company_value", gz);
			map.put("value_multiple", bs);
			map.put("gain1", lr1);
			map.put("gain2", lr2);
			map.put("gain3", lr3);
			
			// Only rows without a server id are uploaded. Keys use the row's position in listFile,
			// so numbering skips kept files: rows [server 5, new a, new b] give file2 and file3.
			// TreeMap orders keys as text, so "file10" comes before "file2".
			Map<String, File> files = new TreeMap<String, File>();
			for (int i = 0; i < listFile.size(); i++) {
				String id_ = listFile.get(i).get("id") + "";
				if (id_.equals("") || id_.equals("null")) {
					File file = new File(listFile.get(i).get("path")
							+ "");
					files.put("file" + (i + 1) + "", file);
				}
			}
			// The listener is set on the shared UploadUtil instance before the upload so its
			// callbacks reach this activity.
			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);
			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();
			UploadUtil.getInstance().uploadFiles(files,Config.URL_UPDATE_PROJECT,map);
		}
	}
	
	/**
	 * Submits a new-share issue. It mirrors submit_lgzr except that the target-company field is
	 * not required and "username" repeats the financing party name instead of the target company.
	 */
	private void submit_xgzf() {
		String no = tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			lb = "1";
		} else if (lb.equals("股权")) {
			lb = "2";
		} else {
			lb = "3";
		}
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
		
		if (wt1.equals("是")) {
			wt1 = "0";
		} else {
			wt1 = "1";
		}
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (xz.equals("") || xz.equals("请选择")) {
			AlertMsgL("请选择股权性质");
		}else if (rz_name1.equals("")) {
			AlertMsgL("请输入融资方名称");
		} else if (hy1.equals("请选择") || hy1.equals("")) {
			AlertMsgL("请选择融资方所属行业");
		} else if (dq1.equals("请选择") || dq1.equals("")) {
			AlertMsgL("请选择融资方所在地");
		} else if (rzje1.equals("")) {
			AlertMsgL("请输入融资金额");
		} else {
			int id = this.getIntent().getIntExtra("id", 0);
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id + "");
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
			map.put("fileid", ids);
			
			map.put("character", xz);
			map.put("username", rz_name1);
			map.put("grade_level", "");
			map.put("belong_gov", "");
			
			map.put("aptitude", "");
			map.put("parentaptitude", "");
			map.put("sale_rate", crbl);
			map.put("company_value", gz);
			map.put("value_multiple", bs);
			map.put("gain1", lr1);
			map.put("gain2", lr2);
			map.put("gain3", lr3);
			
			Map<String, File> files = new TreeMap<String, File>();
			for (int i = 0; i < listFile.size(); i++) {
				String id_ = listFile.get(i).get("id") + "";
				if (id_.equals("") || id_.equals("null")) {
					File file = new File(listFile.get(i).get("path")
							+ "");
					files.put("file" + (i + 1) + "", file);
				}
			}
			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);
			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();
			UploadUtil.getInstance().uploadFiles(files,Config.URL_UPDATE_PROJECT,map);
		}
	}
	
	/**
	 * Submits an asset transfer. Industry and the loan fields are sent blank, the asset value goes
	 * out as "good_money", and the checks require the title, type, area, transferor, amount and
	 * value.
	 */
	private void submit_zczr() {
		String no = tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			lb = "1";
		} else if (lb.equals("股权")) {
			lb = "2";
		} else {
			lb = "3";
		}
		String lx1 = tv_zczr_lx.getText().toString();
		String rz_name1 = et_zczr_name.getText().toString();
		String hy1 = "";
		String dq1 = tv_zczr_szd.getText().toString();
		String pj = "";
		String zszf = "";
		String rzje1 = et_zr_money.getText().toString();
		String zcjz = et_zr_value.getText().toString();
		String qx1 = "";
		String lilv1 = "";
		String dyw_name1 = "";
		String dzy_lilv1 = "";
		String dbfs1 = "";
		
		String wt1 = tv_wt_zr.getText().toString();
		String desc1 = et_proj_desc.getText().toString();
		
		if (wt1.equals("是")) {
			wt1 = "0";
		} else {
			wt1 = "1";
		}
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (dq1.equals("请选择") || dq1.equals("")) {
			AlertMsgL("请选择资产所在地");
		}else if (rz_name1.equals("")) {
			AlertMsgL("请输入资产转让人名称");
		} else if (rzje1.equals("")) {
			AlertMsgL("请输入转让金额");
		} else if (zcjz.equals("")) {
			AlertMsgL("请输入资产价值");
		} else {
			int id = this.getIntent().getIntExtra("id", 0);
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id + "");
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
			map.put("fileid", ids);
			
			map.put("character", "");
			map.put("username", "");
			map.put("grade_level", pj);
			map.put("belong_gov", zszf);
			
			map.put("aptitude", "");
			map.put("parentaptitude", "");
			map.put("sale_rate","");
			map.put("company_value", "");
			map.put("value_multiple", "");
			map.put("gain1", "");
			map.put("gain2", "");
			map.put("gain3", "");
			
			Map<String, File> files = new TreeMap<String, File>();
			for (int i = 0; i < listFile.size(); i++) {
				String id_ = listFile.get(i).get("id") + "";
				if (id_.equals("") || id_.equals("null")) {
					File file = new File(listFile.get(i).get("path")
							+ "");
					files.put("file" + (i + 1) + "", file);
				}
			}
			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);
			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();
			UploadUtil.getInstance().uploadFiles(files,Config.URL_UPDATE_PROJECT,map);
		}
	}

	/**
	 * Submits a PPP debt project. It is the only path that requires and sends the rating and
	 * government level (grade_level, belong_gov). Qualification and equity keys go out blank.
	 */
	private void submit_zq_zf() {
		String no = tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			lb = "1";
		} else if (lb.equals("股权")) {
			lb = "2";
		} else {
			lb = "3";
		}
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
		
		if (wt1.equals("是")) {
			wt1 = "0";
		} else {
			wt1 = "1";
		}
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (hy1.equals("请选择") || hy1.equals("")) {
			AlertMsgL("请选择行业");
		} else if (pj.equals("")) {
			AlertMsgL("请输入融资方评级");
		}else if (zszf.equals("")) {
			AlertMsgL("请输入融资方直属哪级政府");
		} else if (dq1.equals("请选择") || dq1.equals("")) {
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
			int id = this.getIntent().getIntExtra("id", 0);
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id + "");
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
			map.put("fileid", ids);
			
			map.put("character", "");
			map.put("username", "");
			map.put("grade_level", pj);
			map.put("belong_gov", zszf);
			
			map.put("aptitude", "");
			map.put("parentaptitude", "");
			map.put("sale_rate","");
			map.put("company_value", "");
			map.put("value_multiple", "");
			map.put("gain1", "");
			map.put("gain2", "");
			map.put("gain3", "");

			Map<String, File> files = new TreeMap<String, File>();
			for (int i = 0; i < listFile.size(); i++) {
				String id_ = listFile.get(i).get("id") + "";
				if (id_.equals("") || id_.equals("null")) {
					File file = new File(listFile.get(i).get("path")
							+ "");
					files.put("file" + (i + 1) + "", file);
				}
			}
			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);
			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();
			UploadUtil.getInstance().uploadFiles(files,Config.URL_UPDATE_PROJECT,map);
		}
	}

	/**
	 * Submits a real-estate mortgage debt project. The industry check rejects only 请选择, so a blank
	 * industry passes. Both qualification fields are required only when the industry is 房地产, and
	 * the early returns stop the submit before the remaining checks.
	 */
	private void submit_zq_kfs() {
		String no = tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			lb = "1";
		} else if (lb.equals("股权")) {
			lb = "2";
		} else {
			lb = "3";
		}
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
		
		if (wt1.equals("是")) {
			wt1 = "0";
		} else {
			wt1 = "1";
		}
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (hy1.equals("请选择")) {
			AlertMsgL("请选择行业");
		} else {
			if (hy1.equals("房地产")) {
				if(zz.equals("")){
					AlertMsgL("请输入融资方开发资质");
					return;
				}else if(mgszz.equals("")){
					AlertMsgL("请输入母公司开发资质");
					return;
				}
			}
			if (dq1.equals("请选择")) {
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
				int id = this.getIntent().getIntExtra("id", 0);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id + "");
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
				map.put("fileid", ids);
				
				map.put("character", "");
				map.put("username", "");
				map.put("grade_level", "");
				map.put("belong_gov", "");
				
				// The qualification fields are sent whatever the industry, so values loaded from
				// the server are kept even while their rows are hidden.
				map.put("aptitude", zz);
				map.put("parentaptitude", mgszz);
				map.put("sale_rate","");
				map.put("company_value", "");
				map.put("value_multiple", "");
				map.put("gain1", "");
				map.put("gain2", "");
				map.put("gain3", "");

				Map<String, File> files = new TreeMap<String, File>();
				for (int i = 0; i < listFile.size(); i++) {
					String id_ = listFile.get(i).get("id") + "";
					if (id_.equals("") || id_.equals("null")) {
						File file = new File(listFile.get(i).get("path")
								+ "");
						files.put("file" + (i + 1) + "", file);
					}
				}
				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(this);
				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();
				UploadUtil.getInstance().uploadFiles(files,Config.URL_UPDATE_PROJECT,map);
			}
		}
	}

	/**
	 * Submits an ordinary debt project from the pt section. Validation and parameters follow
	 * submit_zq_kfs, with the pt qualification fields as aptitude and parentaptitude.
	 */
	private void submit_zq_pt() {
		String no = tv_no.getText().toString();
		String title = et_proj_name.getText().toString();
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			lb = "1";
		} else if (lb.equals("股权")) {
			lb = "2";
		} else {
			lb = "3";
		}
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
		if (wt1.equals("是")) {
			wt1 = "0";
		} else {
			wt1 = "1";
		}
		if (title.equals("")) {
			AlertMsgL("请输入标题");
		} else if (lx1.equals("") || lx1.equals("请选择")) {
			AlertMsgL("请选择项目类型");
		} else if (hy1.equals("请选择")) {
			AlertMsgL("请选择行业");
		} else {
			if (hy1.equals("房地产")) {
				if(zizhi.equals("")){
					AlertMsgL("请输入融资方开发资质");
					return;
				}else if(mgszj.equals("")){
					AlertMsgL("请输入母公司开发资质");
					return;
				}
			}
			if (dq1.equals("请选择")) {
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
				int id = this.getIntent().getIntExtra("id", 0);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id + "");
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
				map.put("fileid", ids);
				
				map.put("character", "");
				map.put("username", "");
				map.put("grade_level", "");
				map.put("belong_gov", "");
				
				map.put("aptitude", zizhi);
				map.put("parentaptitude", mgszj);
				map.put("sale_rate","");
				map.put("company_value", "");
				map.put("value_multiple", "");
				map.put("gain1", "");
				map.put("gain2", "");
				map.put("gain3", "");

				Map<String, File> files = new TreeMap<String, File>();
				for (int i = 0; i < listFile.size(); i++) {
					String id_ = listFile.get(i).get("id") + "";
					if (id_.equals("") || id_.equals("null")) {
						File file = new File(listFile.get(i).get("path")
								+ "");
						files.put("file" + (i + 1) + "", file);
					}
				}
				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(this);
				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();
				UploadUtil.getInstance().uploadFiles(files,Config.URL_UPDATE_PROJECT,map);
			}
		}
	}

	/**
	 * Dismisses the dialog here, before posting. The response code travels in arg1, but the
	 * handler reads only the reply text in obj.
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

	/**
	 * Forwards the uploaded byte count in arg1.
	 */
	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handlerUpLoadPic.sendMessage(msg);
	}

	/**
	 * Forwards the total file size in arg1 before sending starts.
	 */
	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handlerUpLoadPic.sendMessage(msg);
	}
	
	
	/**
	 * Adds a draft to the "publishProject" drafts with the positional keys of
	 * PublishProjectActivity.saveLocation_new(). The meaning of key4 onward depends on category
	 * and type, so whoever reads it back must branch the same way.
	 * For ordinary debt key7 is the amount; for real-estate debt it is the parent company
	 * qualification.
	 */
	private void saveLocation() {
		// Each draft goes to the same "publishProject" preferences file that the publish screen
		// uses, so drafts from either screen share one store.
		SharedPreferences preference = context.getSharedPreferences("publishProject", MODE_PRIVATE);
		DraftActMore.DraftEditor editor = new DraftActMore.DraftEditor(preference);
		
		editor.putString("key1", et_proj_name.getText().toString());
		editor.putString("key2", tv_lb.getText().toString());
		editor.putString("key3", projType);
		String lb = tv_lb.getText().toString();
		if (lb.equals("债权")) {
			if (projType.equals("房地产抵押融资")) {
				editor.putString("key4", et_kfs_name.getText().toString());
				editor.putString("key5", tv_kfs_hy.getText().toString());
				editor.putString("key6", et_kfs_zz.getText().toString());
				editor.putString("key7", et_kfs_mgszz.getText().toString());
				editor.putString("key8", tv_kfs_szd.getText().toString());
				editor.putString("key9", et_rzje1.getText().toString());
				editor.putString("key10", et_qx1.getText().toString());
				editor.putString("key11", et_lilv1.getText().toString());
				editor.putString("key12", et_dyw_name1.getText().toString());
				editor.putString("key13", et_dyw_value1.getText().toString());
				editor.putString("key14", et_dzy_lilv1.getText().toString());
				editor.putString("key15", et_dbfs1.getText().toString());
				editor.putString("key16", tv_wt1.getText().toString());
				editor.putString("key17", et_proj_desc.getText().toString());
			} else if (projType.equals("政府平台融资(PPP)")) {
				editor.putString("key4", et_zf_name.getText().toString());
				editor.putString("key5", tv_zf_hy.getText().toString());
				editor.putString("key6", et_rz_pj.getText().toString());
				editor.putString("key7", et_rz_zszf.getText().toString());
				editor.putString("key8", tv_zf_szd.getText().toString());
				editor.putString("key9", et_rzje1.getText().toString());
				editor.putString("key10", et_qx1.getText().toString());
				editor.putString("key11", et_lilv1.getText().toString());
				editor.putString("key12", et_dyw_name1.getText().toString());
				editor.putString("key13", et_dyw_value1.getText().toString());
				editor.putString("key14", et_dzy_lilv1.getText().toString());
				editor.putString("key15", et_dbfs1.getText().toString());
				editor.putString("key16", tv_wt1.getText().toString());
				editor.putString("key17", et_proj_desc.getText().toString());
				
			} else {
				// Ordinary debt has no company fields, so the amount moves up to key7 and the
				// qualification fields (shown for 房地产) follow in key16 and key17.
				editor.putString("key4", et_rz_name1.getText().toString());
				editor.putString("key5", tv_hy1.getText().toString());
				editor.putString("key6", tv_szd1.getText().toString());
				editor.putString("key7", et_rzje1.getText().toString());
				editor.putString("key8", et_qx1.getText().toString());
				editor.putString("key9", et_lilv1.getText().toString());
				editor.putString("key10", et_dyw_name1.getText().toString());
				editor.putString("key11", et_dyw_value1.getText().toString());
				editor.putString("key12", et_dzy_lilv1.getText().toString());
				editor.putString("key13", et_dbfs1.getText().toString());
				editor.putString("key14", tv_wt1.getText().toString());
				editor.putString("key15", et_proj_desc.getText().toString());
				editor.putString("key16", et_pt_zz.getText().toString());
				editor.putString("key17", et_pt_mgszz.getText().toString());
			}
		} else if (lb.equals("股权")) {
			String xz = tv_gq_xz.getText().toString();
			editor.putString("key4", xz);
			if (xz.equals("新股增发")) {
				editor.putString("key5", et_zr_name.getText().toString());
				editor.putString("key6", et_gq_zrr.getText().toString());
				editor.putString("key7", tv_gq_hy.getText().toString());
				editor.putString("key8", tv_gq_szd.getText().toString());
				editor.putString("key9", et_rzje_gq.getText().toString());
				editor.putString("key10", et_gq_crbl.getText().toString());
				editor.putString("key11", et_gq_ztgz.getText().toString());
				editor.putString("key12", et_gzbs.getText().toString());
				editor.putString("key13", et_dq_lr1.getText().toString());
				editor.putString("key14", et_dq_lr2.getText().toString());
				editor.putString("key15", et_dq_lr3.getText().toString());
				editor.putString("key16", tv_wt_gq.getText().toString());
				editor.putString("key17", et_proj_desc.getText().toString());
			}else{
				editor.putString("key5", et_zr_name.getText().toString());
				editor.putString("key6", et_gq_zrr.getText().toString());
				editor.putString("key7", tv_gq_hy.getText().toString());
				editor.putString("key8", tv_gq_szd.getText().toString());
				editor.putString("key9", et_rzje_gq.getText().toString());
				editor.putString("key10", et_gq_crbl.getText().toString());
				editor.putString("key11", et_gq_ztgz.getText().toString());
				editor.putString("key12", et_gzbs.getText().toString());
				editor.putString("key13", et_dq_lr1.getText().toString());
				editor.putString("key14", et_dq_lr2.getText().toString());
				editor.putString("key15", et_dq_lr3.getText().toString());
				editor.putString("key16", tv_wt_gq.getText().toString());
				editor.putString("key17", et_proj_desc.getText().toString());
			}
		} else {
			editor.putString("key4", et_zczr_name.getText().toString());
			editor.putString("key5", tv_zczr_szd.getText().toString());
			editor.putString("key6", et_zr_money.getText().toString());
			editor.putString("key7", et_zr_value.getText().toString());
			editor.putString("key8", tv_wt_zr.getText().toString());
			editor.putString("key9", et_proj_desc.getText().toString());
		}
		
		// Nothing is written until commit, and the screen closes straight after saving.
		editor.commit();
		this.finish();
	}
	
	/**
	 * Called from a row's minus icon with that row's position. A row with an empty path opens the
	 * file picker instead of being removed. Loaded and picked rows always carry a path, so in
	 * practice the row is deleted.
	 */
	protected void userOperation(int index)
	{
		String path_tmp = listFile.get(index).get("path") + "";
		if(path_tmp.equals(""))
		{
			Intent intent = new Intent(context, SystemFileList.class);
			startActivityForResult(intent, 6);
		}else{
			 String id_ = listFile.get(index).get("id") + "";
			if (!id_.equals("") && !id_.equals("null"))
			{
				// Removes this row's id from ids. With "5,12,", removing 5 leaves "12,", and removing
				// 12 leaves "5,"; removing 2 from "12,2," leaves "12,". A failed submit has dropped
				// the trailing comma, so it is put back first.
				if (ids.length() > 0 && !ids.endsWith(",")) ids += ",";
				ids = ("," + ids).replace("," + id_ + ",", ",").substring(1);
			}
			// Removing shifts later rows up one. resetHeight rebinds every row so each icon's
			// captured index matches its new position.
			listFile.remove(index);
			resetHeight();
		}
	}

	/**
	 * Gives the list an explicit height equal to the sum of its rows, so every attachment shows
	 * without the list scrolling itself.
	 */
	private void resetHeight()
	{
		int totalHeight = 0;
	    for (int i = 0, len = adapter.getCount(); i < len; i++) 
	    { // listAdapter.getCount()返回数据项的数目
	        View listItem = adapter.getView(i, null, lv_file_list);
	        // measure(0, 0) passes an UNSPECIFIED spec for both sides, so each row reports its
	        // natural height.
	        listItem.measure(0, 0); // 计算子项View 的宽高
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	    }

	    android.view.ViewGroup.LayoutParams params = lv_file_list.getLayoutParams();
	    // Example: three 60px rows with a 1px divider give 180 + 2 + 30 = 212. With no rows the
	    // divider term is negative: 0 + (1 × −1) + 30 = 29.
	    params.height = totalHeight
	            + (lv_file_list.getDividerHeight() * (adapter.getCount() - 1))+30;// listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
	    // The cast assumes the list's layout params support margins; the 10px margins are applied
	    // on every call.
	    marginParams.setMargins(10,10,10,10);
	    lv_file_list.setLayoutParams(params);
	    adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adapter over the activity's listFile. Each row shows the file name and a minus icon that
	 * deletes the row through userOperation.
	 */
	class MyAdapter extends BaseAdapter
	{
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
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used anywhere in this screen, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map map = list.get(position);
			// The position is copied into a final local so the click listener can use it. The
			// listener is reset on every bind, so a recycled view always deletes the row it
			// currently shows.
			final int index = position;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.file_list_item, null, false);
				holder.tv_xmfj = (TextView) convertView.findViewById(R.id.tv_xmfj);
				holder.img_cz = (ImageView) convertView.findViewById(R.id.img_cz);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_xmfj.setText(map.get("name") + "");
			holder.img_cz.setImageDrawable(getResources().getDrawable(R.drawable.minus));
			holder.img_cz.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					userOperation(index);
				}
				
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's two child views in the row's tag so rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView tv_xmfj;
		ImageView img_cz;
	}
	
	/**
	 * Sets the delegation label of the section for the current category label. 资产转让 and 股权 have
	 * their own labels, and any other label, including debt, uses tv_wt1. The submit methods read
	 * that same label and send 是 as "0" and anything else as "1".
	 */
	class WtDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if(which == DialogInterface.BUTTON_POSITIVE)
			{
				if(tv_lb.getText().equals("资产转让"))
				{
					tv_wt_zr.setText("是"); 
				}else if(tv_lb.getText().equals("股权")){
					tv_wt_gq.setText("是"); 
				}else{
					tv_wt1.setText("是"); 
				}
			}else if(which == DialogInterface.BUTTON_NEGATIVE){
				if(tv_lb.getText().equals("资产转让"))
				{
					tv_wt_zr.setText("否");
				}else if(tv_lb.getText().equals("股权")){
					tv_wt_gq.setText("否");
				}else{
					tv_wt1.setText("否");
				}
			}
		}
	}
}

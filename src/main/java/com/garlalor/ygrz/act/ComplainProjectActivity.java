/*
 * Collects report reasons from four check boxes and a free-text box and sends them to the feedback
 * URL. The intent's "type" string picks the title (1, 2 or 3) and is sent back unchanged, and its
 * "id" int names the reported item. Pressing submit runs submit, which refuses an empty report,
 * then complain, which joins the checked reasons into one comma-separated string. The handler
 * shows the outcome and closes the screen only on success.
 */
package com.garlalor.ygrz.act;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.app.Config;
import com.garlalor.ygrz.net.NetFactory;
import com.garlalor.ygrz.util.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 项目举报
 *
 *
 */
public class ComplainProjectActivity extends BaseAction implements View.OnClickListener{
	CheckBox ck_1;
	CheckBox ck_2;
	CheckBox ck_3;
	CheckBox ck_4;
	EditText et_res;
	EditText et_large_res;
	TextView tv_title;
	ImageView img_back;
	Button btn_sub;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_project);
		initSystemBar(this);
		LoadView();
	}

	private void LoadView() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		ck_1 = (CheckBox) findViewById(R.id.cb_1);
		ck_2 = (CheckBox) findViewById(R.id.cb_2);
		ck_3 = (CheckBox) findViewById(R.id.cb_3);
		ck_4 = (CheckBox) findViewById(R.id.cb_4);
		et_res = (EditText) findViewById(R.id.et_res);
		et_large_res = (EditText) findViewById(R.id.et_large_res);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		img_back = (ImageView) findViewById(R.id.img_back);
		String type = getIntent().getStringExtra("type");
		// Any other type value leaves the title as the layout defines it.
		if (type.equals("1")) {
			tv_title.setText("意见反馈");
		} else if (type.equals("2")) {
			tv_title.setText("项目举报");
		} else if (type.equals("3")) {
			tv_title.setText("资金举报");
		}
		btn_sub.setOnClickListener(this);
		img_back.setOnClickListener(this);
		// Each of the four listeners swaps the box image between the selected and unselected
		// drawables to match its checked state; they differ only in the box they are attached to.
		ck_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton cbtn, boolean isChecked) {
				if(isChecked) {
					cbtn.setButtonDrawable(getResources().getDrawable(R.drawable.box_sel));
				} else {
					cbtn.setButtonDrawable(getResources().getDrawable(R.drawable.box_unsel));
				}
				
			}
		});
		
		ck_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton cbtn, boolean isChecked) {
				if(isChecked) {
					cbtn.setButtonDrawable(getResources().getDrawable(R.drawable.box_sel));
				} else {
					cbtn.setButtonDrawable(getResources().getDrawable(R.drawable.box_unsel));
				}
				
			}
		});
		
		ck_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton cbtn, boolean isChecked) {
				if(isChecked) {
					cbtn.setButtonDrawable(getResources().getDrawable(R.drawable.box_sel));
				} else {
					cbtn.setButtonDrawable(getResources().getDrawable(R.drawable.box_unsel));
				}
				
			}
		});
		
		ck_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton cbtn, boolean isChecked) {
				if(isChecked) {
					cbtn.setButtonDrawable(getResources().getDrawable(R.drawable.box_sel));
				} else {
					cbtn.setButtonDrawable(getResources().getDrawable(R.drawable.box_unsel));
				}
				
			}
		});
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_sub:
			submit();
			break;
		default:
			break;
		}
	}
	
	private void submit() {
		String res = et_large_res.getText().toString();
		// A report is refused only when no box is checked and the text is exactly empty; text made
		// only of spaces passes.
		if (!ck_1.isChecked()&&!ck_2.isChecked()&&!ck_3.isChecked()&&!ck_4.isChecked()&&res.equals("")) {
			AlertMsgL("请至少选择一项举报原因，或者填写举报内容");
		} else {
			complain();
		}
	}

	public void complain() {
		String res = et_large_res.getText().toString();
		// Reasons are appended in box order, each followed by a comma; e.g. boxes 1 and 3 checked
		// give "信息虚假或为二手,和其他信息重复," before the final comma is cut.
		String jbx = "";
		if (ck_1.isChecked()) {
			jbx+="信息虚假或为二手,";
		}
		if (ck_2.isChecked()) {
			jbx+="发布人身份虚假,";
		}
		if (ck_3.isChecked()) {
			jbx+="和其他信息重复,";
		}
		if (ck_4.isChecked()) {
			jbx+="其他,";
		}
		// 去掉末尾的逗号（可能一项都未勾选）
		if (jbx.length() > 0) {
			jbx = jbx.substring(0, jbx.length() - 1);
		}
		// Falls back to 0 when the caller supplied no id.
		int id = getIntent().getIntExtra("id", 0);//项目或者资金id
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", id+""));
		list.add(new BasicNameValuePair("item", jbx));
		// The same type string that chose the title is sent with the report.
		list.add(new BasicNameValuePair("type", getIntent().getStringExtra("type")));
		// Sent even when empty, as long as at least one box was checked.
		list.add(new BasicNameValuePair("suggest", res));
		NetFactory.instance().commonHttpCilent(handler, context, Config.URL_SEND_FEEDBACK,	list);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success shows a short message and closes the screen; the reply map itself is not
			// read.
			case 0:
				Map mapOK = (Map) msg.obj;
				AlertMsgS("举报成功");
				finish();
				break;

			// Codes 101 and 1 only show a message and leave the form filled in so the user can
			// send again; any other code is ignored.
			case 101:
				AlertMsgL("超时");
				break;
			case 1:
				AlertMsgS("发生错误请稍候再试");
				break;
			}
		};
	};
	
}

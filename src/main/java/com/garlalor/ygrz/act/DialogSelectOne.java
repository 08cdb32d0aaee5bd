/*
 * Shows a small dialog-style screen with two or three choice buttons labelled from the sex, lx or
 * dq array chosen by the "type" extra. It returns the tapped button to the caller as result code
 * 1, 2 or 3. LoadView must run before LoadData, because LoadData writes labels into the buttons
 * LoadView finds.
 */
package com.garlalor.ygrz.act;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.garlalor.ygrz.R;

public class DialogSelectOne extends BaseAction implements View.OnClickListener {
	Button btn_one, btn_two, btn_three;
	Context context;
	String[] sex = { "男", "女" };
	String[] lx = { "项目方", "项目中介", "资金方" };
	String[] dq = { "国内", "国外" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_one_or_two);
		context = this;
		LoadView();
		LoadData();
	}

	private void LoadData() {
		// Type 0, the default when the extra is absent, closes the screen at once; any value above
		// 3 leaves the layout's own button texts.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			// 异常
			finish();
		} else if (type == 1) {
			btn_one.setText(sex[0]);
			btn_two.setText(sex[1]);
			btn_three.setVisibility(View.GONE);
		} else if (type == 2) {
			btn_one.setText(lx[0]);
			btn_two.setText(lx[1]);
			btn_three.setText(lx[2]);
		} else if (type == 3) {
			btn_one.setText(dq[0]);
			btn_two.setText(dq[1]);
			btn_three.setVisibility(View.GONE);
		}

	}

	private void LoadView() {
		btn_one = (Button) this.findViewById(R.id.btn_one);
		btn_one.setOnClickListener(this);
		btn_two = (Button) this.findViewById(R.id.btn_two);
		btn_two.setOnClickListener(this);
		btn_three = (Button) this.findViewById(R.id.btn_three);
		btn_three.setOnClickListener(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no button consumed, such as taps beside them, so the
		// caller gets RESULT_CANCELED (0), which is distinct from codes 1 to 3.
		setResult(RESULT_CANCELED);
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_one) {
			setResult(1);
			finish();
		} else if (v.getId() == R.id.btn_two) {
			setResult(2);
			finish();
		} else if (v.getId() == R.id.btn_three) {
			setResult(3);
			finish();
		}

	}

}

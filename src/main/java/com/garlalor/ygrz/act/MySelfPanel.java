/*
 * Shows the personal panel, where tapping the header row opens the login screen.
 */
package com.garlalor.ygrz.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.util.SysUtils;

public class MySelfPanel extends BaseAction implements View.OnClickListener {

	private RelativeLayout rl_head;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself);
		initSystemBar(this);
		LoadView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void LoadView() {
		// From KitKat on, pads the root by the status bar height so the content starts below the
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		rl_head = (RelativeLayout) this.findViewById(R.id.rl_head);
		rl_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Every tap on the header opens LoginActivity, with no check of the current sign-in state.
		case R.id.rl_head:
				intent = new Intent(context,LoginActivity.class);
				startActivity(intent);
			break;
		}
	}


}

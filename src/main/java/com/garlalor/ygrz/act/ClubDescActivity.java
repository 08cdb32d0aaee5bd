/*
 * Shows the text passed in the "desc" extra, with a back button that closes the screen.
 */
package com.garlalor.ygrz.act;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.util.SysUtils;

public class ClubDescActivity extends BaseAction implements View.OnClickListener
{
	private TextView tv_club_desc;
	private ImageView img_back;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_desc);
		 initSystemBar(this);
		LoadView();
	}
	private void LoadView()
	{
		// Pads the root layout by the status-bar height on KitKat and later so the text starts
		// below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
			}
		tv_club_desc = (TextView) findViewById(R.id.tv_club_desc);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		// A missing extra gives null, which TextView.setText shows as empty text.
		String desc = getIntent().getStringExtra("desc");
		tv_club_desc.setText(desc);
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.img_back:
				finish();
				break;
		}
	}

}

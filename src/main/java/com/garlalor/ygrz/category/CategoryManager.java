/*
 * Hosts a two-page pager under two buttons that act as tabs. Each button click restyles both
 * buttons and switches the pager to page 0 or 1. The pages are CategoryManagerZJ and
 * CategoryManagerXM, built by the inner adapter. onCreate sets up the window and inflates the
 * layout. LoadView then wires the views and listeners and selects the first tab by calling onClick
 * directly.
 */
package com.garlalor.ygrz.category;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.act.BaseAction;
import com.garlalor.ygrz.util.SysUtils;

/**
 * The buttons use setBackground, which arrived in Jelly Bean (API 16), and this annotation
 * declares that level as the target.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CategoryManager extends FragmentActivity implements View.OnClickListener {
	Button btn_zj, btn_xm;
	private NoScrollViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, because requesting it
		// after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseAction.initSystemBar(this);
		setContentView(R.layout.category_manager);

		LoadView();
	}

	private void LoadView() {
		// From KitKat onward, the root row gets top padding equal to the height that
		// SysUtils.getStatusHeight returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linearLayout=(LinearLayout)findViewById(R.id.ll);
			int statusHeight = SysUtils.getStatusHeight(this);
			linearLayout.setPadding(0, statusHeight, 0, 0);
		}
		btn_zj = (Button) findViewById(R.id.btn_zj);
		btn_xm = (Button) findViewById(R.id.btn_xm);

		viewPager = (NoScrollViewPager) findViewById(R.id.pager_manager);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		btn_zj.setOnClickListener(this);
		btn_xm.setOnClickListener(this);

		// Calling onClick with the first button produces the initial styling and page 0, so
		// startup and taps share one path.
		onClick(btn_zj);
	}

	@Override
	public void onClick(View v) {
		// The chosen button gets a white fill with title_bg text, and the other gets a title_bg
		// fill with white text. Both keep a 5-pixel white border. New drawables are created on
		// every click, so the two buttons never share one instance.
		if (v.getId() == R.id.btn_zj) {
			GradientDrawable gd1 = new GradientDrawable();
			gd1.setShape(GradientDrawable.RECTANGLE);
			gd1.setStroke(5, Color.WHITE);
			gd1.setColor(Color.WHITE);
			btn_zj.setBackground(gd1);

			GradientDrawable gd2 = new GradientDrawable();
			gd2.setShape(GradientDrawable.RECTANGLE);
			gd2.setStroke(5, Color.WHITE);// 设置边框的粗度和颜色
			gd2.setColor(getResources().getColor(R.color.title_bg));
			btn_xm.setBackground(gd2);

			btn_zj.setTextColor(getResources().getColor(R.color.title_bg));
			btn_xm.setTextColor(Color.WHITE);

			viewPager.setCurrentItem(0);
		} else if (v.getId() == R.id.btn_xm) {
			GradientDrawable gd1 = new GradientDrawable();
			gd1.setShape(GradientDrawable.RECTANGLE);
			gd1.setStroke(5, Color.WHITE);
			gd1.setColor(getResources().getColor(R.color.title_bg));
			btn_zj.setBackground(gd1);

			GradientDrawable gd2 = new GradientDrawable();
			gd2.setShape(GradientDrawable.RECTANGLE);
			gd2.setStroke(5, Color.WHITE);// 设置边框的粗度和颜色
			gd2.setColor(Color.WHITE);
			btn_xm.setBackground(gd2);

			btn_xm.setTextColor(getResources().getColor(R.color.title_bg));
			btn_zj.setTextColor(Color.WHITE);

			viewPager.setCurrentItem(1);
		}
	}

	public class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Positions other than 0 and 1 would leave this null, and getCount limits the pager to
			// those two.
			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment = new CategoryManagerZJ();
				break;
			case 1:
				fragment = new CategoryManagerXM();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}

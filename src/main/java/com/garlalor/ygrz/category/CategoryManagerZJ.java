/*
 * Presents four sub-pages in a pager nested inside this fragment, with four radio buttons above it
 * acting as tabs. A button tap sets the pager's current item. The pager's page-selected listener
 * then checks the matching button and repaints the text colors so only that tab is red.
 * onCreateView derives the slot width from the screen before LoadView, because LoadView sizes the
 * cursor image with it. addListener has to follow LoadView since it attaches to the pager that
 * LoadView looks up. Page fragments come from the inner adapter through the child fragment
 * manager, which makes them owned by this fragment.
 */
package com.garlalor.ygrz.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.garlalor.ygrz.R;

public class CategoryManagerZJ extends Fragment implements View.OnClickListener {
	ViewPager pager;
	RadioButton rb_1, rb_2, rb_3, rb_4;
	/**
	 * This is the pixel width of one of the four tab slots, set in onCreateView. It is 0 before
	 * that call, and 270 on a 1080-pixel-wide display.
	 */
	private int imgWidth = 0;
	/**
	 * This is the offset of whichever tab was checked just before a page change, measured in
	 * imgWidth units of pixels.
	 */
	private float mCurrentCheckedRadioLeft;
	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout mLayout = (LinearLayout) inflater.inflate(
				R.layout.category_zj_panel, null);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Integer division truncates, so a 1079-pixel width gives 269 per slot and the four slots
		// cover 1076 pixels.
		imgWidth = screenWidth / 4;

		LoadView(mLayout);

		addListener();

		return mLayout;
	}

	private void LoadView(LinearLayout mLayout) {

		pager = (ViewPager) mLayout.findViewById(R.id.pager);

		// The nested pages are managed by this fragment's own child fragment manager rather than
		// the activity's.
		FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);

		rb_1 = (RadioButton) mLayout.findViewById(R.id.rb_1);
		rb_2 = (RadioButton) mLayout.findViewById(R.id.rb_2);
		rb_3 = (RadioButton) mLayout.findViewById(R.id.rb_3);
		rb_4 = (RadioButton) mLayout.findViewById(R.id.rb_4);

		imageView = (ImageView) mLayout.findViewById(R.id.img1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, 5);
		// Anchors the cursor to the bottom edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		imageView.setLayoutParams(params);
		imageView.setVisibility(View.GONE);

		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);
		rb_4.setOnClickListener(this);

		// The first tab starts red and the others gray, in line with page 0 being shown first.
		rb_1.setTextColor(getResources().getColorStateList(R.color.red));
		rb_2.setTextColor(getResources().getColorStateList(R.color.gray));
		rb_3.setTextColor(getResources().getColorStateList(R.color.gray));
		rb_4.setTextColor(getResources().getColorStateList(R.color.gray));
	}

	private void addListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				AnimationSet animationset = new AnimationSet(true);
				// This is captured before any setChecked call in the switch, so it reflects the
				// tab checked before this selection. Going from the second tab to the fourth with
				// imgWidth 270 yields 270 here and a translation target of 810.
				mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
				switch (position) {
				case 0:
					// Each case checks the button for the new page, so swipes keep the buttons in
					// step as well as taps. It then paints that button red and the remaining three
					// gray.
					rb_1.setChecked(true);
					TranslateAnimation translateanimation = new TranslateAnimation(
							mCurrentCheckedRadioLeft, 0, 0, 0);
					animationset.addAnimation(translateanimation);
					animationset.setFillBefore(false);
					animationset.setFillAfter(true);
					animationset.setDuration(500);
					rb_1.setTextColor(getResources().getColorStateList(R.color.red));
					rb_2.setTextColor(getResources().getColorStateList(R.color.gray));
					rb_3.setTextColor(getResources().getColorStateList(R.color.gray));
					rb_4.setTextColor(getResources().getColorStateList(R.color.gray));
					break;
				case 1:
					rb_2.setChecked(true);
					translateanimation = new TranslateAnimation(
							mCurrentCheckedRadioLeft, imgWidth, 0, 0);
					animationset.addAnimation(translateanimation);
					animationset.setFillBefore(false);
					animationset.setFillAfter(true);
					animationset.setDuration(500);
					rb_1.setTextColor(getResources().getColorStateList(R.color.gray));
					rb_2.setTextColor(getResources().getColorStateList(R.color.red));
					rb_3.setTextColor(getResources().getColorStateList(R.color.gray));
					rb_4.setTextColor(getResources().getColorStateList(R.color.gray));
					break;
				case 2:
					rb_3.setChecked(true);
					translateanimation = new TranslateAnimation(
							mCurrentCheckedRadioLeft, imgWidth * 2, 0, 0);
					animationset.addAnimation(translateanimation);
					animationset.setFillBefore(false);
					animationset.setFillAfter(true);
					animationset.setDuration(500);
					rb_1.setTextColor(getResources().getColorStateList(R.color.gray));
					rb_2.setTextColor(getResources().getColorStateList(R.color.gray));
					rb_3.setTextColor(getResources().getColorStateList(R.color.red));
					rb_4.setTextColor(getResources().getColorStateList(R.color.gray));
					break;
				case 3:
					rb_4.setChecked(true);
					translateanimation = new TranslateAnimation(
							mCurrentCheckedRadioLeft, imgWidth * 3, 0, 0);
					animationset.addAnimation(translateanimation);
					animationset.setFillBefore(false);
					animationset.setFillAfter(true);
					animationset.setDuration(500);
					rb_1.setTextColor(getResources().getColorStateList(R.color.gray));
					rb_2.setTextColor(getResources().getColorStateList(R.color.gray));
					rb_3.setTextColor(getResources().getColorStateList(R.color.gray));
					rb_4.setTextColor(getResources().getColorStateList(R.color.red));
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Returns the checked button's slot index times imgWidth, so rb_3 with imgWidth 270 gives 540.
	 * When none of the four is checked it falls through to 0, which is indistinguishable from
	 * rb_1.
	 */
	private float getCurrentCheckedRadioLeft() {
		float f = 0;
		if (rb_1.isChecked()) {
			f = 0;
		} else if (rb_2.isChecked()) {
			f = imgWidth;
		} else if (rb_3.isChecked()) {
			f = imgWidth * 2;
		} else if (rb_4.isChecked()) {
			f = imgWidth * 3;
		}
		return f;
	}

	@Override
	public void onClick(View v) {
		// A tap just selects the page. The pager then reports the selection to onPageSelected,
		// which does the checking and recoloring.
		switch (v.getId()) {
		case R.id.rb_1:
			pager.setCurrentItem(0);
			break;
		case R.id.rb_2:
			pager.setCurrentItem(1);
			break;
		case R.id.rb_3:
			pager.setCurrentItem(2);
			break;
		case R.id.rb_4:
			pager.setCurrentItem(3);
			break;
		}
	}

	public class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Positions beyond 0 to 3 would return null, and getCount restricts the pager to
			// exactly these four pages.
			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment = new ZhaiQuanMoney();
				break;
			case 1:
				fragment = new GuQuanMoney();
				break;
			case 2:
				fragment = new ZiChanShouGou();
				break;
			case 3:
				fragment = new ZiJinWeiTuo();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
}

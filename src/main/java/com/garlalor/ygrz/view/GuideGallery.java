package com.garlalor.ygrz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.garlalor.ygrz.act.WelcomePanel;

/**
 * The home tab's ad gallery. Selecting an item moves WelcomePanel's dots to it. A finger on the
 * gallery holds the automatic scrolling (WelcomePanel.timeTaks waits); lifting it sets
 * WelcomePanel.timeFlag to false, so the panel's timer thread wakes the task again.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery
{
	private WelcomePanel imageActivity;

	public GuideGallery(Context context)
	{
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setImageActivity(WelcomePanel activity)
	{
		imageActivity = activity;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				int count = ((ImageAdapter) getAdapter()).ads.size();
				if (count > 0)
				{
					imageActivity.changePointView(position % count);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (imageActivity != null && imageActivity.timeTaks != null)
		{
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN)
			{
				imageActivity.timeTaks.timeCondition = false;
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				imageActivity.timeFlag = false;
			}
		}
		return super.onTouchEvent(event);
	}
}

/*
 * ViewPager whose touch interception can be switched off, so that while disabled it stops claiming
 * touch events from its children.
 */
package cn.fensalin.hairstyle.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager{

	private boolean scrollDisable = false;
	
	public NoScrollViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return !scrollDisable && super.onInterceptTouchEvent(ev);
	}
	
	public void disableScroll(){
		scrollDisable = true;
	}
	
	public void enableScroll(){
		scrollDisable = false;
	}
	
}

/*
 * Lets a ViewPager ignore an exception thrown by multi-touch while it decides whether to
 * intercept.
 */
package com.lannovik.acsp.software.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片查看用的ViewPager：缩放图片时多指触摸会让ViewPager抛出IllegalArgumentException
 * (pointerIndex out of range)，这里吞掉异常，不拦截这次事件。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// False means the pager does not take this event, so it stays with the child view
			// under the fingers.
			return false;
		}
	}
}

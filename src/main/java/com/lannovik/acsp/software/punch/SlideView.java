/*
 * The layout lets its content be dragged sideways by up to distance pixels. onInterceptTouchEvent
 * takes over the gesture once the finger passes the touch slop, onTouchEvent follows the finger
 * with a clamped scroll, and the Scroller together with computeScroll animates the content back on
 * release. setDistance and setParent must be called first: while distance is 0 nothing moves and
 * no punch fires.
 */
package com.lannovik.acsp.software.punch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 滑动打卡控件：手指按住中间的打卡按钮左右拖动，内容跟着手指走（最多拖 distance 像素），
 * 松手后弹回原位。拖满 distance 时打卡：向右为签到，向左为签退（PunchFragment.PunchCard）。
 */
public class SlideView extends RelativeLayout {
	private PunchFragment parent;
	/** 拖满多少像素算一次打卡 */
	private int distance;
	private Scroller scroller;
	private int touchSlop;
	/**
	 * Set on ACTION_DOWN in both touch methods, because a child that takes the down event means
	 * onTouchEvent sees only the later MOVE events once the drag is intercepted.
	 */
	private int downX;

	public SlideView(Context context) {
		super(context);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setParent(PunchFragment parent) {
		this.parent = parent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过系统的滑动阈值就由自己处理拖动
			if (Math.abs((int) ev.getX() - downX) > touchSlop) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// dx is worked out before the switch, so on ACTION_DOWN it uses the previous downX, but
		// that case never reads it.
		int dx = limit((int) event.getX() - downX);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// A negative scroll shifts the content the same way as the finger. With distance 200,
			// a 250px drag right gives dx 200 and scrollX -200.
			scrollTo(-dx, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 弹回原位
			scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
			invalidate();
			// Only a finished UP counts, not CANCEL: in the example above, releasing at dx 200
			// calls PunchCard(true), while a drag left of 200 or more gives false.
			if (event.getAction() == MotionEvent.ACTION_UP && distance > 0
					&& Math.abs(dx) >= distance && parent != null) {
				parent.PunchCard(dx > 0);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * limit clamps dx to the range from -distance to distance, so with distance 0 every drag
	 * becomes 0.
	 */
	private int limit(int dx) {
		if (dx > distance) {
			return distance;
		}
		if (dx < -distance) {
			return -distance;
		}
		return dx;
	}

	@Override
	public void computeScroll() {
		// The Scroller reports an offset each frame until the 300 ms spring-back ends, and
		// postInvalidate asks for the next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}

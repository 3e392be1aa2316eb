package com.lannovik.acsp.software.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 嵌在列表项里的GridView：按全部内容的高度测量，自己不再滚动。
 * A touch on the grid's empty area (no cell under the finger) goes to the
 * OnTouchInvalidPositionListener, whose return value says whether the grid consumes it;
 * returning false lets the list item under the grid get the click.
 */
public class NoScrollGridView extends GridView {

	public interface OnTouchInvalidPositionListener {
		/**
		 * @param motionEvent the action of the touch (MotionEvent.getActionMasked())
		 * @return whether the grid consumes the touch
		 */
		boolean onTouchInvalidPosition(int motionEvent);
	}

	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchInvalidPosListener == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		int motionPosition = pointToPosition((int) event.getX(), (int) event.getY());
		if (motionPosition == INVALID_POSITION) {
			super.onTouchEvent(event);
			return mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
		}
		return super.onTouchEvent(event);
	}
}

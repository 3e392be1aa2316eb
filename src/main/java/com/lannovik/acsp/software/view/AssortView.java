/*
 * Draws a vertical strip of 27 index letters and maps the height of a touch to one of them. onDraw
 * splits the height into equal slots, and onTouchEvent uses the same split, so the letter drawn
 * under the finger is the letter reported. selectIndex links the two: a touch sets it and
 * invalidates, and the next draw shows that slot bold and black until the finger lifts and resets
 * it to -1.
 */
package com.lannovik.acsp.software.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母导航条：竖排画出 A-Z 和 #，手指按下或滑动时把所在的字母报给监听者，抬起时通知收起提示。
 * The letters match AppUtil.getFirstChar, which gives an upper-case letter or "#".
 */
public class AssortView extends View {

	/**
	 * 字母导航的回调
	 */
	public interface OnTouchAssortListener {
		/** 手指落在某个字母上（按下或滑到新的字母） */
		public void onTouchAssortListener(String str);

		/** 手指抬起或触摸被取消 */
		public void onTouchAssortUP();
	}

	private static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	private Paint paint = new Paint();
	/** 当前按住的字母序号，-1 表示没有按住 */
	private int selectIndex = -1;
	private OnTouchAssortListener onTouch;

	public AssortView(Context context) {
		super(context);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Each letter gets an equal slot. The text size is 80% of the slot height or of the width,
		// whichever is smaller, so each letter fits both ways.
		float interval = (float) height / ASSORT.length;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(interval * 0.8f, width * 0.8f));
		for (int i = 0; i < ASSORT.length; i++) {
			paint.setFakeBoldText(i == selectIndex);
			paint.setColor(i == selectIndex ? Color.BLACK : Color.DKGRAY);
			float x = width / 2f - paint.measureText(ASSORT[i]) / 2f;
			// Puts the baseline so the glyph is centred in its slot, because ascent is negative.
			// Slot i is centred at interval * i + interval / 2.
			float y = interval * i + interval / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(ASSORT[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same split as drawing. With height 540, y 105 gives 105 / 540 * 27 = 5.25, so
		// index 5 and "F". A drag above or below the view still sends moves, and those are clamped
		// to "A" or "#".
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		if (index < 0) {
			index = 0;
		} else if (index >= ASSORT.length) {
			index = ASSORT.length - 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// 按住时加一层浅灰背景，同一个字母只报一次
			setBackgroundColor(0x33000000);
			if (selectIndex != index) {
				selectIndex = index;
				if (onTouch != null) {
					onTouch.onTouchAssortListener(ASSORT[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			selectIndex = -1;
			if (onTouch != null) {
				onTouch.onTouchAssortUP();
			}
			invalidate();
			break;
		}
		// Always consumes the event, so the later moves and the up come to this view.
		return true;
	}
}

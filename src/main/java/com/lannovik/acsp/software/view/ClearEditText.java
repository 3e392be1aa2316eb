/*
 * Adds a clear button to a text field by showing or hiding its right compound drawable. Focus
 * changes and text changes both set its visibility through setClearIconVisible. An up touch inside
 * the icon's area empties the text, and onTextChanged then hides the icon.
 */
package com.lannovik.acsp.software.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：有焦点且有内容时右边显示删除图标，点图标清空内容。
 * The icon is the right compound drawable given in the layout, or the framework's delete icon.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;
	private boolean hasFoucs;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of the compound drawables is the right one.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		// setCompoundDrawables draws each drawable at its own bounds, so they are set here once to
		// the intrinsic size. Without this the icon would be drawn with no size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	/**
	 * 抬起的位置落在右边图标的宽度内，就当作点了删除
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The area is checked only while the icon is shown, since setClearIconVisible(false)
		// removes it from the compound drawables.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon's area runs from the start of the total right padding (icon plus drawable
			// padding) to the plain right padding. On a 300 px view with total right padding 60
			// and padding 10, an x between 240 and 290 clears the text.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The event is still passed on, so focus and cursor handling work after a clear.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Kept so that onTextChanged shows the icon only while the field has focus.
		hasFoucs = focused;
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Runs from the TextView constructor too, before init has found the icon.
		if (mClearDrawable != null && hasFoucs) {
			setClearIconVisible(text.length() > 0);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], right, ds[3]);
	}
}

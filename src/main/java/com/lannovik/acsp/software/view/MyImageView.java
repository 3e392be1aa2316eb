/*
 * Makes each grid image square by measuring both sides with the width's spec.
 */
package com.lannovik.acsp.software.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 九宫格里的图片：高度取宽度，每格都是正方形。
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		// Forces the height to the measured width, since the image's own aspect ratio could
		// otherwise give a different height.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}

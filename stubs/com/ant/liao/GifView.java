// Stand-in for the GifView library view: shows the first frame of the given image resource as a still picture.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Decodes the resource as a drawable; an animated GIF shows its first frame. */
	public void setGifImage(int resId) {
		setImageResource(resId);
	}
}

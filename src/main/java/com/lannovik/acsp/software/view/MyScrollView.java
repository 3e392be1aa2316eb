/*
 * A ScrollView that, before dispatching each key event, asks its parent not to intercept touch
 * events, then handles the key normally.
 */
package com.lannovik.acsp.software.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ScrollView;

public class MyScrollView  extends ScrollView{

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	        getParent().requestDisallowInterceptTouchEvent(true);
	        return super.dispatchKeyEvent(event);
	    }
}

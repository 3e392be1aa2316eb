/*
 * Draws a ring gauge sized to the view's smaller side: a full background circle, an arc for the
 * progress, and the percentage in the middle. progress is the only state shared between threads.
 * setProgress and getProgress take the same lock, and onDraw reads it once so the arc and the text
 * agree.
 */
package com.lannovik.acsp.software.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按进度画一段蓝色圆弧，中间写百分比。
 * setProgress may be called from a worker thread (DeviceConnActivity's timer), so it redraws
 * through postInvalidate.
 */
public class RoundProgressBar extends View {
	private Paint paint = new Paint();
	private RectF oval = new RectF();
	private int roundColor = 0xffdddddd;
	private int roundProgressColor = 0xff3399ff;
	private int textColor = 0xff3399ff;
	private final int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		if (size == 0) {
			return;
		}
		// The stroke is a twelfth of the size, and the radius leaves half a stroke inside the
		// bounds. Size 120 gives stroke 10 and radius 55, so the ring's outer edge meets the
		// view's edge.
		float roundWidth = size / 12f;
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		float radius = size / 2f - roundWidth / 2f;

		// 底环
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// 进度圆弧，从12点方向顺时针画
		int cur = getProgress();
		paint.setColor(roundProgressColor);
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// Starts at -90 degrees (12 o'clock). For example, progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * cur / max, false, paint);

		// 百分比
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(size / 5f);
		paint.setFakeBoldText(true);
		// With max fixed at 100, this equals the progress, for example "25%".
		String text = (int) (cur * 100f / max) + "%";
		float textWidth = paint.measureText(text);
		canvas.drawText(text, centreX - textWidth / 2f,
				centreY - (paint.descent() + paint.ascent()) / 2f, paint);
		// The paint is reused on every draw, so bold is turned off again.
		paint.setFakeBoldText(false);
	}

	private synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，超出 0..max 的值取边界
	 */
	public synchronized void setProgress(int progress) {
		// Out-of-range values are clamped: 130 draws a full ring and "100%", and -5 draws an empty
		// ring and "0%".
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}

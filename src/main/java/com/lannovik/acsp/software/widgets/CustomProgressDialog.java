/*
 * Builds a modal loading dialog in code. The constructor is private, so createDialog is the only
 * way to get one. It stacks an indeterminate spinner over a white message on a translucent black
 * panel.
 */
package com.lannovik.acsp.software.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannovik.acsp.software.R;

/**
 * 加载提示框: a spinning progress bar with a message, shown while a request runs.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建提示框
	 * 
	 * @param context
	 * @param message 提示文字, 如"正在加载..."
	 */
	public static CustomProgressDialog createDialog(Context context, String message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog);
		float density = context.getResources().getDisplayMetrics().density;
		// This converts 16 dp to pixels, for example 32 px at density 2.0. The message gets half
		// of it as its top gap.
		int padding = (int) (16 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC000000);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		text.setPadding(0, padding / 2, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		// Taps outside the panel never dismiss it. The back key keeps the Dialog default.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}
}

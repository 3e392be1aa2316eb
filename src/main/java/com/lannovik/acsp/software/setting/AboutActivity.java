/*
 * Builds the about page in code: a back button and a title go into titleBarPage, and the app name
 * and installed version are placed under the LinearLayout it returns. The back button ends the
 * activity through onClick.
 */
package com.lannovik.acsp.software.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.AppUtil;

/**
 * 关于: the app's name and installed version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_about_back;
	private TextView text_about_name;
	private TextView text_about_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btn_about_back = new Button(this);
		btn_about_back.setText("返回");
		TextView title = new TextView(this);
		title.setText("关于");
		// Passing this registers the activity as the click listener, so the back button reaches
		// onClick.
		LinearLayout root = titleBarPage(btn_about_back, title, null, this);

		text_about_name = new TextView(this);
		text_about_name.setText(getString(R.string.app_name));
		text_about_name.setTextSize(20);
		text_about_name.setGravity(Gravity.CENTER);
		// These padding values are raw pixels, so the gap above the name changes with the screen
		// density.
		text_about_name.setPadding(0, 60, 0, 10);
		text_about_version = new TextView(this);
		// The version text comes from AppUtil and is shown after a "v" prefix.
		text_about_version.setText("版本 v" + AppUtil.getAppVersionName(this));
		text_about_version.setGravity(Gravity.CENTER);
		root.addView(text_about_name);
		root.addView(text_about_version);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_about_back) {
			finish();
		}
	}
}

/*
 * Shows one message built in code from the intent extras: a title, an optional formatted time, and
 * the body in a ScrollView so long text can scroll. The on-screen back button and the hardware
 * back key both go through back(), which decides from state whether MainActivity has to be started
 * first.
 */
package com.lannovik.acsp.software.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息详情: shows the one message in the extras "title", "description" and "time" (0 = no time).
 * "state" 1 means the app was not running when the message was opened, so back opens MainActivity.
 */
public class MessageDetailsActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_messagedetails_back;
	private TextView text_messagedetails_title;
	private TextView text_messagedetails_time;
	private TextView text_messagedetails_content;
	/**
	 * The starting value 2 is always replaced in onCreate. If the extra is missing, getInt gives
	 * 0, which also counts as not equal to 1.
	 */
	private int state = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		state = bundle.getInt("state");
		String title = bundle.getString("title");
		String description = bundle.getString("description");
		// The time is read as epoch milliseconds, and getLong returns 0 when the extra is absent,
		// which hides the time row.
		long time = bundle.getLong("time");

		btn_messagedetails_back = new Button(this);
		btn_messagedetails_back.setText("返回");
		TextView bartitle = new TextView(this);
		bartitle.setText("消息详情");
		LinearLayout root = titleBarPage(btn_messagedetails_back, bartitle, null, this);

		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(20, 20, 20, 20);
		text_messagedetails_title = new TextView(this);
		text_messagedetails_title.setTextSize(18);
		text_messagedetails_title.setText(title);
		text_messagedetails_time = new TextView(this);
		// Any value of 0 or below hides the time view instead of formatting it as the epoch.
		if (time > 0) {
			// A new formatter each call uses the device's default time zone and locale.
			text_messagedetails_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
		} else {
			text_messagedetails_time.setVisibility(View.GONE);
		}
		text_messagedetails_content = new TextView(this);
		text_messagedetails_content.setPadding(0, 20, 0, 0);
		text_messagedetails_content.setText(description);
		body.addView(text_messagedetails_title);
		body.addView(text_messagedetails_time);
		body.addView(text_messagedetails_content);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(body);
		root.addView(scroll);
		setContentView(root);
	}

	private void back() {
		if (state == 1) {
			// The main screen is started before finish so that closing this message does not leave
			// the user with no activity to return to.
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_messagedetails_back) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so the default back handling never runs in addition
			// to back().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

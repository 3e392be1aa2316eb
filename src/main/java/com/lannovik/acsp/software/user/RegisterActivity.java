package com.lannovik.acsp.software.user;

import android.os.Bundle;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.setting.HelpWebViewActivity;
import com.lannovik.acsp.software.util.ASCPUtil;

/**
 * 注册页面: the help web view showing the registration page (ASCPUtil.getRegisterUrl).
 */
public class RegisterActivity extends HelpWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// HelpWebViewActivity reads the page from these extras; LoginActivity passes none.
		getIntent().putExtra("name", "注册");
		getIntent().putExtra("link", ASCPUtil.getRegisterUrl());
		getIntent().putExtra("state", 2);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.text_helpweb_title)).setText("注册");
	}
}

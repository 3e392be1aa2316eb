/*
 * Displays one help or product page in a WebView, taking the title text, URL and a state flag from
 * the launching intent's extras. Network images stay blocked until the page finishes so the text
 * renders first; the client then unblocks them and hides the loading GIF. Links followed inside
 * the page load in the same WebView, and a load error replaces the content with a blank page.
 */
package com.lannovik.acsp.software.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.AppUtil;

public class HelpWebViewActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_helpweb_back;
	private TextView text_helpweb_title;
	private WebView webview;
	private GifView img_helpweb_loading;
	private WebSettings websettings;

	private String name = "";
	private String link = "";
	private int state = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_webview);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Extras must be present; HelpActivity supplies name, link and state 1.
		name = b.getString("name");
		link = b.getString("link");
		state = b.getInt("state");
		btn_helpweb_back = (Button) findViewById(R.id.btn_helpweb_back);
		btn_helpweb_back.setOnClickListener(this);
		text_helpweb_title = (TextView) findViewById(R.id.text_helpweb_title);
		img_helpweb_loading = (GifView) findViewById(R.id.img_helpweb_loading);
		img_helpweb_loading.setGifImage(R.drawable.img_loading);
		// State 1 builds the title "用户操作-" plus name and passes it through AppUtil.Stringsub with
		// 12; any other value shows the fixed title "产品动态".
		if (state == 1) {
			text_helpweb_title.setText(AppUtil.Stringsub("用户操作-" + name, 12));
		} else {
			text_helpweb_title.setText("产品动态");
		}
		webview = (WebView) findViewById(R.id.webview_help);
		websettings = webview.getSettings();
		// 设置支持javascript脚本
		websettings.setJavaScriptEnabled(true);
		// 支持插件
		websettings.setPluginState(WebSettings.PluginState.ON);
		// 设置单列布局
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 设置网页是否加载图片
		websettings.setBlockNetworkImage(true);
		webview.loadUrl(link);
		// 为我们的WebView添加一个WebViewClient实例
		webview.setWebViewClient(new HelpWebViewClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_helpweb_back:
			finish();
			break;
		}
	}

	private class HelpWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			img_helpweb_loading.setVisibility(View.GONE);
			// Unblocks images only once the first page finishes; later pages start with images
			// already allowed.
			websettings.setBlockNetworkImage(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			websettings.setJavaScriptEnabled(true);
			// Re-applies JavaScript and a default WebChromeClient each time a page starts loading.
			webview.setWebChromeClient(new WebChromeClient());
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);

			// Replaces the WebView's error content with a blank page.
			webview.loadUrl("about:blank");

		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {

			super.onScaleChanged(view, oldScale, newScale);

		}
	}
}

/*
 * Shows a full-width share panel for a link passed in the intent extras (title, text,
 * permanentLink, logo) and sends it to a WeChat chat or to QQ. onCreate loads the extras and the
 * logo image, then registers with the Weibo, WeChat and QQ SDKs. A click on either share row
 * builds that SDK's request. Weibo responses arrive through onNewIntent or a recreated onCreate
 * and end in onResponse, which closes the screen, as does any touch that no view handles. The
 * static instance field points at the live activity until it is destroyed.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.qq.weixin.sdk.Util;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享
 */
public class ShareUser extends BaseActivity implements View.OnClickListener,
		IWeiboHandler.Response {

	private LinearLayout layout_share_weixin, layout_share_QQ;
	private Activity mactivity;
	/**
	 * Cleared in onDestroy only while it still refers to the instance being destroyed, so an older
	 * instance finishing late does not wipe a newer one.
	 */
	public static ShareUser instance = null;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	/**
	 * Static, so it is created once per process with the application context and reused by
	 * later instances.
	 */
	private static Tencent mTencent;
	private IWXAPI api;
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private ImageView img_share_logo;
	private String title = "", text = "", permanentLink = "", logo = "";
	private Bitmap bitmap = null;
	private Oauth2AccessToken mAccessToken;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_user);
		instance = this;
		mactivity = this;
		// Set after setContentView so the window spans the screen width and is only as tall as its
		// content.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// init() needs intent extras, because getExtras() is dereferenced without a null check.
		init();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		// Weibo registration is skipped when its app is not installed, while WeChat registration
		// below is unconditional.
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerApp();
		}
		api.registerApp("YOUR_WEIXIN_APP_ID");
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
		}
		// Only a recreated activity re-reads its launch intent for a Weibo response; later
		// responses come through onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		title = bundle.getString("title");
		text = bundle.getString("text");
		permanentLink = bundle.getString("permanentLink");
		logo = bundle.getString("logo");
		// 创建授权认证信息,微博分享
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html","email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		mAccessToken = AccessTokenKeeper.readAccessToken(this);

		layout_share_weixin = (LinearLayout) this
				.findViewById(R.id.layout_shareuser_weixin);
		layout_share_QQ = (LinearLayout) this
				.findViewById(R.id.layout_shareuser_QQ);

		img_share_logo = (ImageView) this.findViewById(R.id.img_shareuser_logo);

		layout_share_weixin.setOnClickListener(this);
		layout_share_QQ.setOnClickListener(this);

		// A blank logo leaves the image as the layout defines it, and shareWeixin later snapshots
		// whatever this view shows.
		if (!AppUtil.isTrimempty(logo)) {
			ImageLoader.getInstance(this).loadBitmaps(img_share_logo, null,
					logo, 2);
		}
	}

	/**
	 * Unlike onResponse, these callbacks only show a toast and leave the screen open.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			AppUtil.showToast(mactivity, "分享取消");
		}

		@Override
		public void onComplete(Object response) {
			AppUtil.showToast(mactivity, "分享成功");
		}

		@Override
		public void onError(UiError e) {
			AppUtil.showToast(mactivity, "onError: " + e.errorMessage);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_shareuser_QQ: {
			shareQQ();
			break;
		}
		case R.id.layout_shareuser_weixin: {
			if (api.isWXAppInstalled()) {
				shareWeixin();
			} else {
				AppUtil.showToast(mactivity, "请先安装微信");
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Any touch that no child view consumes, such as one away from the two share rows, closes the
	 * screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}

	// 微信
	private void shareWeixin() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = this.permanentLink;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = this.title;
		msg.description = AppUtil.Stringsub(text, 50);
		// The thumbnail is taken from the logo view's drawing cache; any exception is swallowed
		// and the bundled share_logo is used instead. Because bitmap is a field, a failure on a
		// later click reuses the bitmap from an earlier click rather than the fallback.
		try {
			img_share_logo.setDrawingCacheEnabled(true);
			bitmap = Bitmap.createBitmap(img_share_logo.getDrawingCache());
			img_share_logo.setDrawingCacheEnabled(false);
		} catch (Exception e) {
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.share_logo);
		}

		msg.thumbData = Util.bmpToByteArray(bitmap, true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current time in milliseconds, so
		// requests made in different milliseconds get different ids.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession targets a chat session, not the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to mSsoHandler only when it has been set.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0, 1 and 2 map to the success, cancel and failure toasts; any other code shows
		// nothing, and the screen closes in every case.
		switch (baseResp.errCode) {
		case 0:
			AppUtil.showToast(mactivity, "分享成功");
			break;
		case 1:
			AppUtil.showToast(mactivity, "取消分享");
			break;
		case 2:
			AppUtil.showToast(mactivity, "分享失败");
			break;
		default:
			break;
		}
		this.finish();
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void shareQQ() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// A blank title is replaced with "云点考勤" in the field itself, so later shares from this
		// screen keep it.
		if (AppUtil.isTrimempty(this.title)) {
			this.title = "云点考勤";
		}
		params.putString("title", title);
		params.putString("targetUrl", permanentLink);
		params.putString("summary", AppUtil.Stringsub(text, 50));
		if (AppUtil.isTrimempty(logo)) {
			// A blank logo is likewise replaced, in the field, by a fixed image path on the
			// service URL from ASCPUtil.
			logo = ASCPUtil.getAscpServiceUrl() + "/cloudPoint-restfull/images/login.png";
		}
		params.putString("imageUrl", logo);
		params.putString("appName", getResources().getString(
				R.string.app_name));
		// shareToQQ is posted to the main handler of the QQ SDK's ThreadManager and is skipped
		// when mTencent is null.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQQ(mactivity, params, qqShareListener);
				}
			}
		});
	}

}

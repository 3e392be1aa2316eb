/*
 * Shows a bottom-style share sheet that reads a title, text, link and logo URL from the launching
 * intent's extras and, on a tap of one of five rows, shares them to Weibo, a WeChat chat, the
 * WeChat timeline, QQ or Qzone. The Weibo path checks a stored OAuth token, runs SSO authorization
 * through SsoHandler and AuthListener when the token is not valid, then builds a text-plus-webpage
 * message in sendMessage. The Weibo result comes back through onNewIntent or a recreated onCreate
 * into onResponse, which toasts and closes the activity. The WeChat paths take their thumbnail
 * from the logo ImageView's drawing cache, falling back to a bundled drawable, and the QQ paths
 * post to the main handler with a shared qqShareListener.
 */
package com.lannovik.acsp.software.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.qq.weixin.sdk.Util;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享功能
 */
public class ShareTopRightDialog  extends BaseActivity implements View.OnClickListener,IWeiboHandler.Response{

	private LinearLayout layout_share_sina;
	private LinearLayout layout_share_weixin;
	private LinearLayout layout_share_QQ;
	private LinearLayout layout_share_QQZone;
	private LinearLayout layout_share_friends;
	
	private ImageView img_share_logo;
	
	/**
	 * Static reference to the live activity, set in onCreate and cleared in onDestroy only while
	 * it still points at that activity.
	 */
	public static ShareTopRightDialog instance = null;
	/**
	 * Same object as this, kept so inner listeners can pass it to AppUtil.showToast and the QQ
	 * share calls.
	 */
	private Activity mactivity;
	private String title = "";
	private String text = "";
	private String permanentLink = "";
	private String logo = "";
	/**
	 * Thumbnail shared by every share method; each one first tries to refill it from
	 * img_share_logo's drawing cache.
	 */
	private Bitmap bitmap = null;
	
	/** 微信分享  */
	private IWXAPI api;
	/**
	 * Lowest getWXAppSupportAPI() value at which onClick lets a timeline share go ahead; lower
	 * values only get a toast.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;  //微信朋友圈接口版本号
	/** 新浪微博分享  */
	private IWeiboShareAPI  mWeiboShareAPI = null;
	private WeiboAuth mWeiboAuth;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    /** QQ分享 */
    private static Tencent mTencent;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_top_right_dialog);
		instance = this;
		mactivity = this;
		// Stretches the window to the full screen width while its height follows the content.
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT); //设置宽度屏幕为设备的宽度
		init();
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");  //微博分享获取API
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",false); //微信分享获取API
		// The Weibo app is registered only when it is installed, while the WeChat API below is
		// registered every time.
		if(mWeiboShareAPI.isWeiboAppInstalled()){
			mWeiboShareAPI.registerApp();
		}
		api.registerApp("YOUR_WEIXIN_APP_ID");
		
		if (mTencent == null) {  //QQ分享
			// Built from the application context because the instance is static and outlives this
			// activity.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		}
		
		// After a recreation the Weibo reply may be in the launching intent, so it is handled
		// here; a reply sent to a running instance arrives through onNewIntent instead.
		if(savedInstanceState != null){
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the static reference, so only this instance's
		// own reference is cleared.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	private void init(){
		
		Intent intent = getIntent();
		// getExtras() is used without a null check, so the activity must be started with extras; a
		// missing key leaves its field null.
		Bundle bundle = intent.getExtras();
		title = bundle.getString("title");
		text = bundle.getString("text");
		permanentLink = bundle.getString("permanentLink");
		logo = bundle.getString("logo");
		// When AppUtil.isTrimempty reports the title empty, a fixed default title is used, so
		// every share has a title.
		if(AppUtil.isTrimempty(title))
			title = "示例应用";
		
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");  //新浪微博授权
        // Loads the saved token that shareSina checks; it is replaced in AuthListener.onComplete
        // after a new authorization.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
		
		layout_share_sina = (LinearLayout) findViewById(R.id.layout_share_sina);
		layout_share_weixin = (LinearLayout) findViewById(R.id.layout_share_weixin);
		layout_share_friends = (LinearLayout) findViewById(R.id.layout_share_friends);
		layout_share_QQ = (LinearLayout) findViewById(R.id.layout_share_QQ);
		layout_share_QQZone = (LinearLayout) findViewById(R.id.layout_share_QQZone);
		img_share_logo = (ImageView) findViewById(R.id.img_share_logo);
		
		layout_share_sina.setOnClickListener(this);
		layout_share_weixin.setOnClickListener(this);
		layout_share_friends.setOnClickListener(this);
		layout_share_QQ.setOnClickListener(this);
		layout_share_QQZone.setOnClickListener(this);
		
		if(!AppUtil.isTrimempty(logo)){
			// Loads the logo into img_share_logo only when a logo URL was given; the share methods
			// later copy whatever this view is showing as the thumbnail.
			ImageLoader.getInstance(this).loadBitmaps(img_share_logo, null, logo, 2);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.layout_share_sina: //新浪微博分享
			if(mWeiboShareAPI.isWeiboAppInstalled()){
				shareSina();
			}else{
				mWeiboShareAPI.registerApp();
			}
			break;
		case R.id.layout_share_QQ:
			shareQQ();
			break;
		case R.id.layout_share_QQZone:
			shareQQZone();
			break;
		case R.id.layout_share_weixin:
			if(api.isWXAppInstalled())
				shareWeixin(); //微信分享
			else
				AppUtil.showToast(mactivity, "请先安装微信");
			break;
		case R.id.layout_share_friends:
			if(api.isWXAppInstalled()){
				// Both a chat share and a timeline share need WeChat to be installed, but only the
				// timeline share also needs this minimum API level.
				if(api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION){
					shareFriends(); //微信朋友圈分享
				}else{
					AppUtil.showToast(mactivity, "此微信版本不支持朋友圈分享,请下载高版本微信");
				}
			}else{
				AppUtil.showToast(mactivity, "请先安装微信");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	
	
	/** 新浪微博分享*/
	private void shareSina(){
		// With a valid stored token the message is sent at once; otherwise authorization starts,
		// and a successful result calls this method again, which then takes this branch.
		if (mAccessToken.isSessionValid()) {  //如果已经授权，直接分享
			if(mWeiboShareAPI.isWeiboAppSupportAPI())
				sendMessage();
			else
				AppUtil.showToast(mactivity, "当前新浪微博客户端版本不支持分享功能");
        } else {
            // Kept in a field so onActivityResult can forward the SSO result to it; it stays null
            // until the first authorization.
            mSsoHandler = new SsoHandler(this, mWeiboAuth);
            mSsoHandler.authorize(new AuthListener());
        }
	}
	
	/** 微信分享*/
	private void shareWeixin(){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = permanentLink;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		// The description is the shared text cut down by AppUtil.Stringsub with a limit of 50.
		msg.description = AppUtil.Stringsub(text,50);

		try {
			// The cache bitmap is copied with createBitmap before the cache is turned off, because
			// turning it off discards that bitmap; a null cache makes createBitmap throw, and the
			// empty catch leaves the fallback below to supply an image.
			img_share_logo.setDrawingCacheEnabled(true);
			bitmap = Bitmap.createBitmap(img_share_logo.getDrawingCache());
			img_share_logo.setDrawingCacheEnabled(false);
		} catch (Exception e) {
		}
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_logo);
		}
		msg.thumbData =Util.bmpToByteArray(bitmap, true);
        
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives a transaction of the form "webpage" followed by the current milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession; //SendMessageToWX.Req.WXSceneSession是发送给微信朋友  SendMessageToWX.Req.WXSceneTimeline是发送给朋友圈
		api.sendReq(req);
	}
	
	/** 微信朋友圈分享*/
	private void shareFriends(){
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = permanentLink;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		// Builds the same message as shareWeixin; only the scene set below is different.
		msg.description = AppUtil.Stringsub(text,50);

		try {
			img_share_logo.setDrawingCacheEnabled(true);
			bitmap = Bitmap.createBitmap(img_share_logo.getDrawingCache());
			img_share_logo.setDrawingCacheEnabled(false);
		} catch (Exception e) {
		}
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_logo);
		}
		msg.thumbData =Util.bmpToByteArray(bitmap, true);
        
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline; //SendMessageToWX.Req.WXSceneSession是发送给微信朋友  SendMessageToWX.Req.WXSceneTimeline是发送给朋友圈
		api.sendReq(req);

	}
	
	   /**
     * 新浪微博 SSO 授权回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mSsoHandler is non-null only after shareSina has started an authorization, so other
        // activity results are passed to the superclass alone.
        if (mSsoHandler != null) {  //SSO 授权回调 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
	class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
        	// Parses the token from the authorization result; a valid one is saved for later
        	// launches and the share is retried at once.
        	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if(mAccessToken.isSessionValid()){
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(ShareTopRightDialog.this, mAccessToken);
                AppUtil.showToast(mactivity, "授权成功");
                shareSina();  //保存完token就直接分享
            }else{
                // On an invalid token the authorization code, if one was returned, is added to the
                // failure message.
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                AppUtil.showToast(mactivity, message);
            }
        }

        @Override
        public void onCancel() {
            AppUtil.showToast(mactivity, "取消授权");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            AppUtil.showToast(mactivity, "Auth exception : " + e.getMessage());
        }
    }
	
    //发送微博请求，同时分享文本和网页
	private void sendMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();
        
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());  
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博
        mWeiboShareAPI.sendRequest(request);
    }
	
    /** 获取分享的文本模板。  */
    private String getSharedText() {
        String demoUrl = "http://share.example/";
        String format = getString(R.string.weibosdk_demo_share_webpage_template);
        // Fills the string resource template with the title and a fixed URL, in that order.
        return String.format(format, title, demoUrl);
    }
	
    /** 创建文本消息对象。 */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }

    /** 创建多媒体（网页）消息对象。 */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a new GUID, so every shared webpage object has its own identifier.
        mediaObject.identify = Utility.generateGUID();  // 网页的唯一标识
        mediaObject.title = title; // 网页标题
        mediaObject.description = AppUtil.Stringsub(text,50); //网页描述
        try {
			img_share_logo.setDrawingCacheEnabled(true);
			bitmap = Bitmap.createBitmap(img_share_logo.getDrawingCache());
			img_share_logo.setDrawingCacheEnabled(false);
		} catch (Exception e) {
		}
        if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_logo);
		}
        mediaObject.setThumbImage(bitmap);  // 设置缩略图
        mediaObject.actionUrl = permanentLink; // 网页地址
        mediaObject.defaultText = title; // 默认文本
        return mediaObject;
    }
    
    
    /**
     * Builds a video object from the same title, text and link as the webpage object, with its
     * duration fixed at 10.
     */
    private VideoObject getVideoObj() {
    	VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();  // 唯一标识
        videoObject.title = title; // 标题
        videoObject.description = AppUtil.Stringsub(text,50); //描述
        try {
			img_share_logo.setDrawingCacheEnabled(true);
			bitmap = Bitmap.createBitmap(img_share_logo.getDrawingCache());
			img_share_logo.setDrawingCacheEnabled(false);
		} catch (Exception e) {
		}
        if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_logo);
		}
        videoObject.setThumbImage(bitmap);  // 设置缩略图
        videoObject.actionUrl = permanentLink; // 网页地址
        videoObject.dataUrl = permanentLink;
        videoObject.dataHdUrl = permanentLink;
        videoObject.duration = 10;
        videoObject.defaultText = title; // 默认文本
        return videoObject;
    }

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Any other error code shows no toast, but the activity still finishes.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			AppUtil.showToast(mactivity, "分享成功");
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			AppUtil.showToast(mactivity, "取消分享");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			AppUtil.showToast(mactivity, "分享失败");
			break;
		}
		finish();
	}
	
	/**
	 * 构建微信 sdk 所需的“唯一”标识
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		// With a null type the transaction is only the millisecond count; otherwise the type is
		// put in front of it.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
	}
	
	/** QQ好友分享 */
	private void shareQQ(){
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		// The default title is checked again here, even though init already does this.
		if(AppUtil.isTrimempty(title))
			title = "示例应用";
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, permanentLink);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, AppUtil.Stringsub(text,50));
		if (AppUtil.isTrimempty(logo)){
			// A missing logo is replaced with a fixed image under the service URL; the field
			// itself is changed, so later QQ shares reuse that URL.
			logo = ASCPUtil.getAscpServiceUrl()+"/cloudPoint-restfull/images/login.png";
		}
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, logo);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  getResources().getString(R.string.app_name));
		// The share call is posted to the main thread handler, and it is skipped if the shared
		// Tencent instance is null.
		ThreadManager.getMainHandler().post(new Runnable() {
			   @Override
			   public void run() {  
			        // 分享好友到qq好友
					if (null != mTencent){
					   mTencent.shareToQQ(mactivity, params, qqShareListener);
					}
			   }
			});
	}
	
	/** QQ空间分享 */
	private void shareQQZone() {
		Bundle params = new Bundle();
		if(AppUtil.isTrimempty(title))
			title = "示例应用";
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, AppUtil.Stringsub(text,50));
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,permanentLink);
		// The Qzone share takes its image URLs as a list, which here holds just the one logo URL.
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (AppUtil.isTrimempty(logo)){
			logo = ASCPUtil.getAscpServiceUrl()+"/cloudPoint-restfull/images/login.png";
		}
		imageUrls.add(logo);               
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,imageUrls);   
		 				
		ThreadManager.getMainHandler().post(new Runnable() {
			   @Override  
			   public void run() {  
			        // 分享好友到qq空间
					if (null != mTencent){
						mTencent.shareToQzone(mactivity, params, qqShareListener);
					}
			   }  
			});    
	}

	/**
	 * Used by both QQ share calls; unlike onResponse for Weibo, it only shows a toast and leaves
	 * the dialog open.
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
}

/*
 * Shows the signed-in user's profile, read from the "user" preferences file, and lets the user
 * edit fields, change the avatar, bind the phone, open related screens and log out. onCreate
 * builds the views in a fixed order. Each onResume then uploads any bitmap left in
 * Bimp.selectBitmap, and it sends an account update when the stored mobile, email, description or
 * user name differ from the copies cached in fields. Network work runs on worker threads or xUtils
 * HttpUtils and reports back through three Handlers, which rewrite the preferences and labels.
 * Pull-to-refresh and a successful avatar upload both reload the account through getAccounts. One
 * progress dialog field is shared by avatar upload, account reload and phone binding, and the
 * handler that ends each flow dismisses it.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.album.ImageCutActivity;
import com.lannovik.acsp.software.album.util.Bimp;
import com.lannovik.acsp.software.basedialog.BaseStyleDialog;
import com.lannovik.acsp.software.basedialog.CallBack;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.user.LoginActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.FileUtils;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;
import com.lannovik.acsp.software.worklog.WorklogActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileActivity extends BaseActivity implements OnClickListener,OnRefreshListener2<ScrollView>{
	private Button btn_profile_back;
	private ImageView avatar;
	private RelativeLayout rl_profile_mobile;
	private RelativeLayout rl_profile_email;
	private RelativeLayout rl_profile_description;
	private RelativeLayout rl_profile_alias;
	private RelativeLayout rl_profile_bindflag;
	private TextView tv_profile_name;
	private TextView tv_profile_department;
	private TextView tv_profile_role;
	private TextView tv_profile_alias;
	private TextView tv_profile_accounttype;
	private TextView tv_profile_bindflag;
	private TextView tv_profile_bindflagtitle;
	private TextView tv_profile_mobile;
	private TextView tv_profile_email;
	private TextView tv_profile_description;
	private ImageView img_profile_bindflagnext;
	private PullToRefreshScrollView mpull_profile;
	private RelativeLayout rl_profile_avatar;
	private FrameLayout fl_profile_headpic;
	private RelativeLayout rl_profile_changpwd;
	private RelativeLayout rl_profile_my_post;
	private RelativeLayout rl_profile_worklog;
	private RelativeLayout rl_profile_logout;
	/**
	 * parent is the root layout. view is the inflated avatar popup content, which openPopWindow
	 * also uses as the anchor for showAtLocation.
	 */
	private View parent,view;
	private PopupWindow popupWindow;
	/**
	 * spf and userspf both open the same "user" preferences file; oauthspf holds the bearer token
	 * that is sent on uploads.
	 */
	private SharedPreferences spf, oauthspf,userspf;
	/**
	 * These cached values are the baseline that onResume compares against the preferences to
	 * decide whether an account update must be sent. account_handler and update_account_handler
	 * move the baseline forward, and ReduceUser writes it back when an update fails.
	 */
	private String account;
	private String alias;
	private String orgName;
	private String mobile;
	private String email;
	private String description;
	private String type;
	private String accountType;
	private String bindflag;
	/**
	 * Read once in initAvatar and not refreshed from the server reply, so avatar URLs and update
	 * requests keep using the id loaded at creation.
	 */
	private String accountId = "";
	private String access_token = "";
	/**
	 * Request code for the camera capture; onActivityResult only reacts to this code.
	 */
	private static final int CROP = 1;//裁剪
	private static final int CROP_PICTURE = 2;//拍照获取图片
	private static final int ALBUM_PICTURE = 3;//从相册获取图片
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/**
	 * Server-side avatar path, passed to the head loader and to ShowHeadpicActivity alongside the
	 * download URL.
	 */
	private String imgPath = "";
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	/**
	 * Single progress dialog reused by uploadAvatar, bindPhone and the account reload. Every path
	 * that dismisses it also sets it to null so that a later dismiss is skipped.
	 */
	private Dialog dialog = null;
	/**
	 * Kept as a field so bind_handler can close the confirmation dialog after a successful bind.
	 */
	private BaseStyleDialog bsd_imei = null;
	/**
	 * Camera output location. It must survive recreation, because the camera app may return after
	 * this activity was destroyed.
	 */
	private Uri mImageUri;
	/**
	 * Stored by the bind confirmation so bind_handler can save the same identifier as usePhoneNo.
	 */
	private String imei = "";

	/**
	 * init runs before the saved Uri is restored, so a restored mImageUri replaces the fresh one
	 * that init creates. The camera result is then read from the file the camera actually wrote.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		parent = findViewById(R.id.rl_profile_main);
		mactivity = this;
		init();
		if (savedInstanceState != null && savedInstanceState.getParcelable("mImageUri") != null) {
			mImageUri = savedInstanceState.getParcelable("mImageUri");
		}
	}

	/**
	 * Persists the pending camera output Uri so onCreate can restore it after the process is
	 * recreated during capture.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageUri", mImageUri);
	}
	
	//初始化控件
	public void init(){
		// Order matters: initLayout finds rl_profile_bindflag, which initTextView then enables or
		// disables, and initTextView loads imgPath, which initAvatar passes to the head loader. A
		// fresh output Uri is made for each creation and may be replaced by the saved one in
		// onCreate.
		mImageUri = FileUtils.getNewImageUri();
		initLayout();
		initTextView();
		initAvatar();
		initMenu();
		btn_profile_back = (Button)findViewById(R.id.btn_profile_back);
		btn_profile_back.setOnClickListener(this);
	}

	/**
	 * Loads the account id and access token, then asks ImageHeadLoader to fill the avatar from the
	 * download URL keyed by accountId together with the cached imgPath. Tapping the image opens
	 * the full-size viewer.
	 */
	public void initAvatar(){
		avatar = (ImageView)findViewById(R.id.profile_avatar);
		//获取acoountId,accessToken
		spf = getSharedPreferences("user", Activity.MODE_PRIVATE);
		oauthspf = getSharedPreferences("oauth", Activity.MODE_PRIVATE);
		accountId = spf.getString("accountId", "");
		access_token = oauthspf.getString("access_token", "");

		ImageHeadLoader.getInstance(this).loadHeadPhotoBitmaps(avatar, ASCPUtil.getDownloadAvatarUrl()+"?accountId="+accountId, imgPath, 0);

		avatar.setOnClickListener(this);
	}
	
	/**
	 * Fills the labels from the "user" preferences and stores the same values in fields as the
	 * onResume baseline. Type codes 0 to 3 get their own role label, and any other non-blank type
	 * falls back to the staff label. A blank type, account type or bind flag leaves the label
	 * untouched.
	 */
	public void initTextView(){
		userspf = getSharedPreferences("user", Activity.MODE_PRIVATE);
		account = userspf.getString("accountName", "");
		alias = userspf.getString("userName", "");
		type = userspf.getString("type", "");
		accountType = userspf.getString("accountType", "");
		mobile = userspf.getString("mobile", "");
		email = userspf.getString("email", "");
		orgName = userspf.getString("orgName", "");
		description = userspf.getString("description", "");
		bindflag = userspf.getString("bindflag", "");
		imgPath = userspf.getString("imgPath", "");
		tv_profile_name = (TextView)findViewById(R.id.tv_profile_name);
		tv_profile_alias = (TextView)findViewById(R.id.tv_profile_alias);
		tv_profile_department = (TextView)findViewById(R.id.tv_profile_department);
		tv_profile_role = (TextView)findViewById(R.id.tv_profile_role);
		tv_profile_accounttype = (TextView)findViewById(R.id.tv_profile_accounttype);
		tv_profile_bindflag = (TextView)findViewById(R.id.tv_profile_bindflag);
		tv_profile_bindflagtitle = (TextView)findViewById(R.id.tv_profile_bindflagtitle);
		tv_profile_mobile = (TextView)findViewById(R.id.tv_profile_mobile);
		tv_profile_email = (TextView)findViewById(R.id.tv_profile_email);
		tv_profile_description = (TextView)findViewById(R.id.tv_profile_description);
		img_profile_bindflagnext = (ImageView)findViewById(R.id.img_profile_bindflagnext);
		tv_profile_name.setText(AppUtil.setValue(account));
		tv_profile_alias.setText(AppUtil.setValue(alias));
		tv_profile_mobile.setText(AppUtil.setValue(mobile));
		tv_profile_email.setText(AppUtil.setValue(email));
		tv_profile_description.setText(AppUtil.setValue(description));
		tv_profile_department.setText(AppUtil.setValue(orgName));
		if(!AppUtil.isTrimempty(type)){
			if(type.equals("0")){
				tv_profile_role.setText("超级管理员");
			} else if(type.equals("1")){
				tv_profile_role.setText("企业用户");
			} else if(type.equals("2")){
				tv_profile_role.setText("管理员");
			} else if(type.equals("3")){
				tv_profile_role.setText("经理");
			} else {
				tv_profile_role.setText("员工");
			}
		}
		if(!AppUtil.isTrimempty(accountType)){
			if(accountType.equals("0")){
				tv_profile_accounttype.setText("内勤");
			} else if(accountType.equals("1")){
				tv_profile_accounttype.setText("外勤");
			}
		}
		// The bind row is clickable only for flag "1" (pending). For "0" and "2" it is disabled
		// and its arrow hidden. setOnClickListener in initLayout marks the row clickable, so this
		// call must come after it to take effect.
		if(!AppUtil.isTrimempty(bindflag)){
			if(bindflag.equals("0")){
				tv_profile_bindflag.setText("未绑定");
				rl_profile_bindflag.setClickable(false);
				img_profile_bindflagnext.setVisibility(View.GONE);
			} else if(bindflag.equals("1")){
				tv_profile_bindflag.setText("待绑定");
				rl_profile_bindflag.setClickable(true);
				img_profile_bindflagnext.setVisibility(View.VISIBLE);
			} else if(bindflag.equals("2")){
				tv_profile_bindflag.setText("已绑定");
				rl_profile_bindflag.setClickable(false);
				img_profile_bindflagnext.setVisibility(View.GONE);
			}
		}
	}
	
	//初始化布局
	public void initLayout(){
		// Only pull-from-start is enabled, so onPullUpToRefresh is never triggered. The
		// last-updated label records the time the screen was built, not the time of the last
		// reload.
		mpull_profile = (PullToRefreshScrollView)findViewById(R.id.pull_profile);
		mpull_profile.setMode(Mode.PULL_FROM_START);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		mpull_profile.setOnRefreshListener(this);
		mpull_profile.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:"+date);
				
		rl_profile_avatar = (RelativeLayout)findViewById(R.id.rl_profile_avatar);
		fl_profile_headpic	= (FrameLayout)findViewById(R.id.fl_profile_headpic);
		rl_profile_changpwd = (RelativeLayout)findViewById(R.id.rl_profile_changpwd);
		rl_profile_my_post = (RelativeLayout)findViewById(R.id.rl_profile_my_post);
		rl_profile_worklog = (RelativeLayout)findViewById(R.id.rl_profile_worklog);
		rl_profile_logout = (RelativeLayout)findViewById(R.id.rl_profile_logout);
		rl_profile_mobile = (RelativeLayout)findViewById(R.id.rl_profile_mobile);
		rl_profile_email = (RelativeLayout)findViewById(R.id.rl_profile_email);
		rl_profile_description = (RelativeLayout)findViewById(R.id.rl_profile_description);
		rl_profile_alias = (RelativeLayout)findViewById(R.id.rl_profile_alias);
		rl_profile_bindflag = (RelativeLayout)findViewById(R.id.rl_profile_bindflag);
		rl_profile_avatar.setOnClickListener(this);
		rl_profile_changpwd.setOnClickListener(this);
		rl_profile_my_post.setOnClickListener(this);
		rl_profile_worklog.setOnClickListener(this);
		rl_profile_logout.setOnClickListener(this);
		rl_profile_mobile.setOnClickListener(this);
		rl_profile_email.setOnClickListener(this);
		rl_profile_description.setOnClickListener(this);
		rl_profile_alias.setOnClickListener(this);
		rl_profile_bindflag.setOnClickListener(this);
	}
	
	//编辑头像内容菜单
	public void initMenu() {
		// Builds the avatar chooser once and reuses it. A non-null background lets the focusable
		// popup close on outside touches. Every button, and the outer area, dismisses the popup
		// and clears the panel's animation.
		pop = new PopupWindow(this);
		view = getLayoutInflater().inflate(R.layout.item_popupwindows_photo, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup_photo);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.parent_photo);
		Button btn1 = (Button) view.findViewById(R.id.item_popupwindows_photo_photo);
		Button btn2 = (Button) view.findViewById(R.id.item_popupwindows_photo_camera);
		Button btn3 = (Button) view.findViewById(R.id.item_popupwindows_photo_cancel);
		rl_parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The album route starts TestPicActivity without a request code; any picked image
				// comes back through the Bimp statics that onResume checks.
				Intent intent = new Intent(ProfileActivity.this, TestPicActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();

			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Asks the camera to write the full image to mImageUri; onActivityResult then
				// reads that file under request code CROP.
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

				startActivityForResult(openCameraIntent, CROP);
				
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	//弹窗选择头像
	public void openPopWindow(View v) {  
	    // Ignores the tapped view and shows the popup along the bottom of the window.
	    pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);  
	}  
	
	/**
	 * On a CROP result with RESULT_OK (-1), the captured file path is queued in Bimp.drr and
	 * ImageCutActivity is opened. Cancelled captures and other request codes do nothing.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case CROP:

				if (resultCode == -1) {
					File mFile = new File(mImageUri.getPath());
					final String sourcePath = mFile.getAbsolutePath();
					Bimp.drr.add(sourcePath);
					startActivity(new Intent(this, ImageCutActivity.class));
				}

				break;

			default:
				break;
		}
    }
	
	
	/**
	 * Dispatches every registered row and button. ModifyProfileActivity gets a mode that selects
	 * the field: 0 mobile, 1 email, 2 description, 3 alias. Edits are not returned by result;
	 * onResume notices them through the preferences.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			//返回按钮
			case R.id.btn_profile_back:
				// Clears queued image paths so a stale capture is not reused next time an image
				// screen opens.
				if (Bimp.drr.size() > 0){
					Bimp.drr.clear();
				}
				finish();
				break;
			//设置头像
			case R.id.rl_profile_avatar:
				avatar(v);
				break;

			case R.id.profile_avatar:
				Intent intent = new Intent(this, ShowHeadpicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imgUrl", ASCPUtil.getDownloadAvatarUrl()+"?accountId="+accountId);
				bundle.putString("imgPath", imgPath);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			//修改昵称
			case R.id.rl_profile_alias:
				Intent intent0 = new Intent(this, ModifyProfileActivity.class);
				Bundle bundle0 = new Bundle();
				bundle0.putInt("mode", 3);
				intent0.putExtras(bundle0);
				startActivity(intent0);
				break;
			//修改手机号码
			case R.id.rl_profile_mobile:
				Intent intent1 = new Intent(this, ModifyProfileActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("mode", 0);
				intent1.putExtras(bundle1);
				startActivity(intent1);
				break;
			//修改邮箱
			case R.id.rl_profile_email:
				Intent intent2 = new Intent(this, ModifyProfileActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("mode", 1);
				intent2.putExtras(bundle2);
				startActivity(intent2);
				break;

			// Reachable only while the bind flag is "1", since initTextView and the handlers
			// disable the row otherwise. Binding needs a non-blank device identifier; otherwise
			// only a toast is shown.
			case R.id.rl_profile_bindflag:
				bsd_imei = new BaseStyleDialog(mactivity, R.style.dialog);
				bsd_imei.setString("绑定提示", "该账户需要绑定手机才能打卡,是否绑定手机到该账户", "绑定", "取消");
				bsd_imei.setCallBackOk(new CallBack() {

					@Override
					public void execute() {
						imei = AppUtil.getIMEIAddress(mactivity);
						if (!AppUtil.isTrimempty(imei)) {
							bindPhone(imei);
						} else {
							AppUtil.showToast(mactivity, "无法获取手机的唯一标识符,不能绑定手机");
						}
					}
				});
				bsd_imei.show();
				break;

			//修改密码
			case R.id.rl_profile_changpwd:
				Intent intent3 = new Intent(this, ChangePwdActivity.class);
				startActivity(intent3);
				break;
			//帖子
			case R.id.rl_profile_my_post:
				myPost();
				break;
			case R.id.rl_profile_worklog:
				Intent intent4 = new Intent(this, WorklogActivity.class);
				Bundle bundle4 = new Bundle();
				// The work log screen receives the account id under the key "author".
				bundle4.putString("author", accountId);
				intent4.putExtras(bundle4);
				startActivity(intent4);
				break;
			//修改签名
			case R.id.rl_profile_description:
				Intent intent5 = new Intent(this, ModifyProfileActivity.class);
				Bundle bundle5 = new Bundle();
				bundle5.putInt("mode", 2);
				intent5.putExtras(bundle5);
				startActivity(intent5);
				break;
			//登出
			case R.id.rl_profile_logout:
				logoutDialog();
				break;
		}
	}

	/**
	 * Waits 500 ms before starting the reload. account_handler calls onRefreshComplete, which ends
	 * the pull animation even when the reply is null.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run(){
				getAccounts();
			}
		}, 500);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		
	}
	
	//设置头像
	public void avatar(View v){
		openPopWindow(v);

	}

	
	//我的帖子
	public void myPost(){
		Intent intent = new Intent(this, MyPostActivity.class);
		startActivity(intent);
	}
	
	//退出登录对话框
	public void logoutDialog(){
		// Logout runs only when the user confirms. Cancelling just closes the dialog.
		BaseStyleDialog bsd = new BaseStyleDialog(this, R.style.dialog);
		bsd.setString("退出提示", "是否要退出登录,退出当前账户后不会删除任何历史数据,下次登录依然可以使用本账户", "退出", "取消");
		bsd.setCallBackOk(new CallBack() {
			
			@Override
			public void execute() {
				logout();
			}
		});
		bsd.show();
		
	}
	
	//退出登录
	public void logout(){
		// Clears the OAuth tokens and the stored accountId but leaves the other profile fields in
		// place. It also resets the cached current avatar and stops push work before returning to
		// the login screen.
		SharedPreferences spf = getSharedPreferences("oauth",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("access_token", "");
		editor.putString("token_type", "");
		editor.putInt("bearer", 0);
		editor.putString("refresh_token", "");
		editor.commit();
		SharedPreferences userspf = getSharedPreferences("user", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = userspf.edit();
		editor1.putString("accountId", "");
		editor1.commit();
		ResUtils.current_avatar = "";
		PushManager.stopWork(getApplicationContext());
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * First uploads a pending bitmap, then syncs edits. The PNG bytes are wrapped in a stream
	 * sized from the same array, for example 2048 bytes gives size 2048L. The bitmap is recycled
	 * and the statics reset whether or not the upload call threw, so the same image is not sent
	 * twice.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (Bimp.selectBitmap != null && !Bimp.selectBitmap.isRecycled()) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bimp.selectBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				long size = Long.parseLong(baos.toByteArray().length+"");

				uploadAvatar(isBm, size, Bimp.fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bimp.selectBitmap.recycle();
			Bimp.selectBitmap = null;
			Bimp.fileName = "";
			System.gc();
		}

		account = userspf.getString("accountName", "");
		tv_profile_name.setText(account);
		String mobileTemp = userspf.getString("mobile", "");
		String emailTemp = userspf.getString("email", "");
		String descriptionTemp = userspf.getString("description", "");
		String nameTemp = userspf.getString("userName", "");
		if(!mobileTemp.equalsIgnoreCase(mobile) || !emailTemp.equalsIgnoreCase(email) || !descriptionTemp.equalsIgnoreCase(description) || !nameTemp.equalsIgnoreCase(alias)){
			update_account(mobileTemp,emailTemp,descriptionTemp,nameTemp);
		}
		tv_profile_mobile.setText(AppUtil.setValue(mobileTemp));
		tv_profile_email.setText(AppUtil.setValue(emailTemp));
		tv_profile_description.setText(AppUtil.setValue(descriptionTemp));
		tv_profile_alias.setText(AppUtil.setValue(nameTemp));
	}

	/**
	 * 上传用户头像
	 * @param is
	 * @param size
	 * @param fileName
	 */
	public void uploadAvatar(InputStream is, long size, String fileName){
		// Sends the image as multipart body part "1" with a Bearer header. On success the progress
		// dialog stays open, and getAccounts reloads the account, whose handler dismisses it.
		// Every failure path dismisses it here and shows a toast.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在上传头像...");
		dialog.show();
		HttpUtils http = new HttpUtils();	
		RequestParams params = new RequestParams();
		final String url = ASCPUtil.getUploadAvatarUrl();
		String authheader = "Bearer "+oauthspf.getString("access_token", "");
		params.addHeader("Authorization", authheader);
		params.addBodyParameter("1", is, size, fileName);

		http.send(HttpRequest.HttpMethod.POST,url, params,
				new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException exception, String message) {
						if(dialog != null){
							dialog.dismiss();
							dialog = null;
						}
						AppUtil.showToast(ProfileActivity.this, "设置图像失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
						if(map != null){
							// A reply without a "code" entry throws here, because toString is
							// called directly on the map value.
							String code = map.get("code").toString();
							if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
								getAccounts();
								AppUtil.showToast(ProfileActivity.this, "设置头像成功");
							} else {
								if(dialog != null){
									dialog.dismiss();
									dialog = null;
								}
								AppUtil.showToast(ProfileActivity.this, "设置头像失败");
							}

						} else {
							if(dialog != null){
								dialog.dismiss();
								dialog = null;
							}
							AppUtil.showToast(ProfileActivity.this, "设置头像失败");
						}

					}
		});
	}

	//获取用户信息
	public void getAccounts(){
		// Fetches the account on a new thread and hands the raw reply, possibly null, to
		// account_handler on the thread that created the handler.
		new Thread(new Runnable() {
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(ASCPUtil.getAccountUrl());

				Message msg = new Message();
				msg.obj = result;
				account_handler.sendMessage(msg);
			}
		}).start();
	}
	
	//解析用户信息
	public Handler account_handler = new Handler(){
		// Always ends the pull refresh and dismisses the progress dialog first. A reply with the
		// OK code and an active account overwrites the preferences and labels. The FAIL code
		// triggers refreshtoken, and other codes or unparsable replies change nothing.
		public void handleMessage(Message msg) {
			mpull_profile.onRefreshComplete();
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			String result = (String)msg.obj;
			if(result!=null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						int deleteFlag = 0;
						int lockFlag = 0;
						// If either flag is missing or not numeric, the catch leaves it at 0, so
						// the account is treated as active.
						try{
							deleteFlag = Integer.parseInt(map_data.get("deleteFlag").toString());
							lockFlag = Integer.parseInt(map_data.get("lockFlag").toString());
						}catch(Exception e){
							
						}
						//判断用户是否账户存在或者被锁定
						if(deleteFlag == 0 && lockFlag == 0){
							// Most fields use toString and expect the key to be present. The ones
							// wrapped in AppUtil.toStr go through that helper instead. The whole
							// batch is committed at once.
							SharedPreferences.Editor editor1 = userspf.edit();
							editor1.putString("accountId", map_data.get("accountId").toString());
							editor1.putString("accountName", map_data.get("accountName").toString());
							editor1.putString("cardId", map_data.get("cardId").toString());
							editor1.putString("description", AppUtil.toStr(map_data.get("description")));
							editor1.putString("email", map_data.get("email").toString());
							editor1.putString("expires_in", map_data.get("expires_in").toString());
							editor1.putString("loginName", map_data.get("loginName").toString());
							editor1.putString("mobile", map_data.get("mobile").toString());
							editor1.putString("type", map_data.get("type").toString());
							editor1.putString("userName", map_data.get("userName").toString());
							editor1.putString("orgName", map_data.get("orgName").toString());
							editor1.putString("accountType", map_data.get("accountType").toString());
							editor1.putString("deleteflag", AppUtil.toStr(map_data.get("deleteFlag")));
							editor1.putString("bindflag",map_data.get("bindFlag").toString());
							editor1.putString("imgPath", map_data.get("imgPath").toString());
							editor1.putString("unitname", AppUtil.toStr(map_data.get("comOrgName")));
							editor1.putString("lockflag", AppUtil.toStr(map_data.get("lockFlag")));
							editor1.putString("usePhoneNo", AppUtil.toStr(map_data.get("usePhoneNo")));
							editor1.putString("comOrgId", AppUtil.toStr(map_data.get("comOrgId")));
							editor1.putString("comOrgName", AppUtil.toStr(map_data.get("comOrgName")));
							editor1.putString("roleId", AppUtil.toStr(map_data.get("roleId")));
							editor1.putString("roleName", AppUtil.toStr(map_data.get("roleName")));
							editor1.putString("comWorkId", AppUtil.toStr(map_data.get("comWorkId")));
							editor1.putString("comWorkName", AppUtil.toStr(map_data.get("comWorkName")));
							editor1.putString("locations", map_data.get("locations").toString());
							editor1.putString("locationNames", map_data.get("locationNames").toString());
							editor1.putString("devices", map_data.get("devices").toString());
							editor1.putString("deviceNames", map_data.get("deviceNames").toString());
							editor1.putString("fpCount", map_data.get("fpCount").toString());
							editor1.putString("messageTipFlag",map_data.get("messageTipFlag").toString());
							editor1.commit();
							tv_profile_name.setText(AppUtil.setValue(map_data.get("accountName").toString()));
							tv_profile_alias.setText(AppUtil.setValue(map_data.get("userName").toString()));
							tv_profile_mobile.setText(AppUtil.setValue(map_data.get("mobile").toString()));
							tv_profile_email.setText(AppUtil.setValue(map_data.get("email").toString()));
							tv_profile_description.setText(AppUtil.setValue(AppUtil.toStr(map_data.get("description"))));
							tv_profile_department.setText(AppUtil.setValue(map_data.get("orgName").toString()));
							String type = map_data.get("type").toString();
							String accountType = map_data.get("accountType").toString();
							String bindflag = map_data.get("bindFlag").toString();
							if(!AppUtil.isTrimempty(type)){
								if(type.equals("0")){
									tv_profile_role.setText("超级管理员");
								} else if(type.equals("1")){
									tv_profile_role.setText("企业用户");
								} else if(type.equals("2")){
									tv_profile_role.setText("管理员");
								} else if(type.equals("3")){
									tv_profile_role.setText("经理");
								} else {
									tv_profile_role.setText("员工");
								}
							}
							if(!AppUtil.isTrimempty(accountType)){
								if(accountType.equals("0")){
									tv_profile_accounttype.setText("内勤");
								} else if(accountType.equals("1")){
									tv_profile_accounttype.setText("外勤");
								}
							}
							if(!AppUtil.isTrimempty(bindflag)){
								if(bindflag.equals("0")){
									tv_profile_bindflag.setText("未绑定");
									rl_profile_bindflag.setClickable(false);
									img_profile_bindflagnext.setVisibility(View.GONE);
								} else if(bindflag.equals("1")){
									tv_profile_bindflag.setText("待绑定");
									rl_profile_bindflag.setClickable(true);
									img_profile_bindflagnext.setVisibility(View.VISIBLE);
								} else if(bindflag.equals("2")){
									tv_profile_bindflag.setText("已绑定");
									rl_profile_bindflag.setClickable(false);
									img_profile_bindflagnext.setVisibility(View.GONE);
								}
							}

							// Moving the baseline fields to the server values keeps the next
							// onResume from sending an update for data that just came from the
							// server.
							imgPath = map_data.get("imgPath").toString();
							mobile = map_data.get("mobile").toString();
							email = map_data.get("email").toString();
							description = AppUtil.toStr(map_data.get("description"));
							alias = map_data.get("userName").toString();
							ImageHeadLoader.getInstance(ProfileActivity.this).loadHeadPhotoBitmaps(avatar, ASCPUtil.getDownloadAvatarUrl()+"?accountId="+accountId, map_data.get("imgPath").toString(), 0);

						} else {
							// Deleted or locked accounts lose their stored accountId and go back
							// to login. The toast prefers the delete message when both flags are
							// set.
							if(deleteFlag == 1) {
								AppUtil.showToast(mactivity, "该用户不存在");
							} else if (lockFlag == 1){
								AppUtil.showToast(mactivity, "该用户被冻结");
							}
							SharedPreferences.Editor useredit = userspf.edit();
							useredit.putString("accountId", "");
							useredit.commit();
							Intent intent = new Intent(mactivity, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					} else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}
				}
			}
		};
	};

	/**
	 * Back also clears the queued image paths before finishing, as the back button does.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the back key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (Bimp.drr.size() > 0){
				Bimp.drr.clear();
			}
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts all four editable fields together with the cached accountId from a worker thread. The
	 * parameters are final because the Runnable captures them. The reply goes to
	 * update_account_handler.
	 */
	public void update_account(final String mobile,final String email,final String description,final String name){
		new Thread(new Runnable() {
			public void run() {
				HttpSend httpSend = HttpSend.getInstance(ProfileActivity.this);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("accountId", accountId));
				list.add(new BasicNameValuePair("mobile", mobile));
				list.add(new BasicNameValuePair("email", email));
				list.add(new BasicNameValuePair("description", description));
				list.add(new BasicNameValuePair("userName", name));
				String result = httpSend.sendPostData(ASCPUtil.getappAccountUpdateUrl(), list);

				Message msg = new Message();
				msg.obj = result;
				update_account_handler.sendMessage(msg);
			}
		}).start();
	}

	//请求后还原页面
	private void ReduceUser() {
		// Puts the last confirmed baseline back into both the labels and the preferences. Without
		// the preference rollback, the next onResume would see the failed edit again and resend
		// it.
		tv_profile_mobile.setText(mobile);
		tv_profile_email.setText(email);
		tv_profile_description.setText(description);
		tv_profile_alias.setText(alias);

		SharedPreferences.Editor editor1 = userspf.edit();
		editor1.putString("mobile", mobile);
		editor1.putString("email", email);
		editor1.putString("description", description);
		editor1.putString("userName", alias);
		editor1.commit();
	}

	//修改用户信息结果处理
	public Handler update_account_handler = new Handler(){
		// A null reply or a non-OK code rolls back through ReduceUser. On OK the baseline is taken
		// from the labels, which onResume already set to the submitted values. An unparsable reply
		// is ignored.
		private Map<String, Object> map;

		public void handleMessage(Message msg) {
			String result = (String)msg.obj;
			if(result==null){
				AppUtil.showToast(ProfileActivity.this, "修改用户信息失败");
				ReduceUser();
			} else {
				map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						AppUtil.showToast(ProfileActivity.this, "修改用户信息成功");
						mobile = tv_profile_mobile.getText().toString().trim();
						email = tv_profile_email.getText().toString().trim();
						description = tv_profile_description.getText().toString().trim();
						alias = tv_profile_alias.getText().toString().trim();

					} else {
						AppUtil.showToast(ProfileActivity.this, "修改用户信息失败 ");
						ReduceUser();
					}
				}
			}
		};
	};

	/**
	 * 绑定手机设备
	 * @param imei
	 */
	private void bindPhone(final String imei){
		// Shows the shared progress dialog, then posts the device identifier as mobileNo on a
		// worker thread; bind_handler receives the raw reply.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在绑定...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("mobileNo", imei));
				String result = httpSend.sendPostData(ASCPUtil.getuserPhoneNoUrl(), list);

				Message msg = new Message();
				msg.obj = result;
				bind_handler.sendMessage(msg);
			}
		}).start();
	}
	
	//解析绑定手机结果
	public Handler bind_handler = new Handler(){
		// On OK the flag becomes "2" in memory and in preferences, the identifier is saved as
		// usePhoneNo, and the row is locked. The FAIL code asks MainActivity.instance to refresh
		// the token. Other codes show the server's data text as the message.
		public void handleMessage(Message msg) {
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			String result = (String)msg.obj;
			if(result!=null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						bindflag = "2";
						SharedPreferences.Editor editor1 = userspf.edit();
						editor1.putString("bindflag",bindflag);
						editor1.putString("usePhoneNo",imei);
						editor1.commit();
						bsd_imei.dismiss();
						tv_profile_bindflag.setText("已绑定");
						rl_profile_bindflag.setClickable(false);
						img_profile_bindflagnext.setVisibility(View.GONE);
						AppUtil.showToast(mactivity, "恭喜你,绑定手机成功");
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						MainActivity.instance.refreshtoken();
					} else {
						AppUtil.showToast(mactivity, map.get("data").toString());
					}
				}
			} else {
				AppUtil.showToast(mactivity, "绑定手机失败");
			}
		};
	};



	/**
	 * 裁剪图片
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode){
		// Builds the system crop intent with a 1:1 aspect ratio and the requested output size in
		// pixels. It asks for JPEG and for the cropped bitmap to come back in the result's extras
		// rather than in a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
}

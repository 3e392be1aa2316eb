/*
 * Shows one employee account and offers actions on it. onCreate reads the launching intent's
 * extras and the "user" preferences, binds the views, then starts a background GET for the full
 * account record. account_handler runs on the main thread, copies the parsed JSON into the public
 * fields and calls showUser, which also runs on every onResume, so the views always reflect the
 * current field values. Clicks start other screens and pass these fields in bundles. Delete asks
 * for confirmation, posts the id on a worker thread, and del_handler closes the progress dialog
 * and reports the result.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户信息
 */
public class UserActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Assigned in onCreate and never cleared in this class, so it points at the most recently
	 * created instance.
	 */
	public static UserActivity instance = null ;
	private Button btn_user_back ; 
	private GifView gf ;
	private ImageView img_user_avatar ,img_user_share ,img_user_del ,img_user_edit ,img_user_fingerprint ;
	private TextView text_user_account ,text_user_username ,text_user_mobile ,text_user_email ,text_user_roletype;
	private TextView text_user_attentype ,text_user_bind ,text_user_organ ,text_user_holidayrules ,text_user_workclass ,text_user_punch ;
	private RelativeLayout rl_user_device,rl_user_password;
    /**
     * init fills the first few of these from the intent extras, account_handler overwrites them
     * from the server, and showUser and onClick read them. Until the server answers, attenType "1"
     * shows as 外勤 and blindType "0" shows as 未绑定.
     */
    public String accountId = "" ,userName = "" ,accountName = "" ,fpCount = "",mobile="",email = "" ;
    public String imgPath = "" ;
    public String roleId = "" ,roleName = "" ;
    public String attenType = "1" ,attenTypeName = "外勤" ;
    public String blindType = "0" ,blindTypeName = "未绑定" ;
    public String worktimeId = "" ,worktimeName = "";
    public String workclassId = "" ,workclassName = "";
    public String locationId = "" ,locationName = "";
    public String deviceId = "" ,deviceName = "";
    public String orgId = "" ,orgName = "";

	private String userId ;
	private HttpSend httpSend = null ;
	private Activity mactivity = null ;
	private Intent intent = null ;
	private Bundle bundle = null ;
	/**
	 * Progress dialog created by delAccount; del_handler dismisses it and sets it back to null.
	 */
	private Dialog dialog = null ;
	private SharedPreferences userspf = null ;
	/**
	 * Company name from preferences, used only in the share text.
	 */
	private String unitname = "" ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		mactivity = this ;
		instance = this ;
		// init must run first because getAccounts sends accountId taken from the extras, and
		// account_handler hides gf, which init binds.
		init();
		getAccounts();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On first start this runs before the GET returns, so only the extras are shown:
		// accountName, userName and the avatar, with blanks for mobile and email, 外勤 and 未绑定.
		showUser();
		
	}
	private void init(){
		// Mode 0 is MODE_PRIVATE.
		userspf = getSharedPreferences("user", 0) ;
		unitname = userspf.getString("unitname", "") ;
		userId = userspf.getString("accountId", "") ;
		
		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, and the getString calls below
		// would then throw, so callers must always supply a bundle.
		Bundle bundle = intent.getExtras();
		accountId = bundle.getString("accountId");
		userName = bundle.getString("userName");
		accountName = bundle.getString("accountName");
		fpCount = bundle.getString("fpCount");
		imgPath = bundle.getString("imgPath");
		
		btn_user_back = (Button)findViewById(R.id.btn_user_back);
		gf = (GifView)findViewById(R.id.img_user_loading);
		// The loading animation stays visible until account_handler hides it.
		gf.setGifImage(R.drawable.img_loading);
		
		img_user_share =(ImageView)findViewById(R.id.img_user_share);
		img_user_del =(ImageView)findViewById(R.id.img_user_del);
		img_user_edit =(ImageView)findViewById(R.id.img_user_edit);
		img_user_fingerprint = (ImageView)findViewById(R.id.img_user_fingerprint);
		img_user_avatar = (ImageView)findViewById(R.id.img_user_avatar);
		
		text_user_account = (TextView)findViewById(R.id.text_user_account);
		text_user_username = (TextView)findViewById(R.id.text_user_username);
		text_user_mobile = (TextView)findViewById(R.id.text_user_mobile);
		text_user_email = (TextView)findViewById(R.id.text_user_email);
		text_user_roletype = (TextView)findViewById(R.id.text_user_roletype);
		text_user_attentype = (TextView)findViewById(R.id.text_user_attentype);
		text_user_bind = (TextView)findViewById(R.id.text_user_bind);
		text_user_organ = (TextView)findViewById(R.id.text_user_organ);
		text_user_holidayrules = (TextView)findViewById(R.id.text_user_holidayrules);
		text_user_workclass = (TextView)findViewById(R.id.text_user_workclass);
		text_user_punch = (TextView)findViewById(R.id.text_user_punch);
		rl_user_device = (RelativeLayout)findViewById(R.id.rl_user_device) ;
		rl_user_password =  (RelativeLayout)findViewById(R.id.rl_user_password);
		
		btn_user_back.setOnClickListener(this);
		img_user_share.setOnClickListener(this);
		img_user_del.setOnClickListener(this);
		img_user_fingerprint.setOnClickListener(this);
		img_user_edit.setOnClickListener(this);
		rl_user_device.setOnClickListener(this);
		rl_user_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_back:
			finish() ;
			break;

			//分享用户
		case R.id.img_user_share:
			intent = new Intent(mactivity,ShareUser.class) ;
			bundle = new Bundle() ;
			bundle.putString("title", "云点考勤注册信息") ;
			// Builds the share text from the login name and the company name read in init.
			bundle.putString("text", "登录云点考勤的用户名:"+accountName+",企业名称:"+unitname+",密码请咨询。") ;
			bundle.putString("permanentLink","http://www.attendance.example/?page_id=282") ;
			bundle.putString("logo","") ;
			intent.putExtras(bundle);
			startActivity(intent) ;
			break;

			//删除用户
		case R.id.img_user_del:
			// Deletion happens only through the positive button; the null negative listener just
			// closes the dialog.
			new AlertDialog.Builder(mactivity)
			.setTitle("删除提示")
			.setMessage("确定要删除该员工吗?")
			.setNegativeButton("取消", null)
			.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					delAccount() ;
				}
			}).show() ;
			break;
			
			//编辑用户
		case R.id.img_user_edit:
		{
			// activity_type 1 plus the values loaded by account_handler, so the edit form starts
			// from the server's data rather than the sparse extras.
			intent = new Intent(mactivity,AddUserActivity.class) ;
			Bundle bundle = new Bundle() ;
			bundle.putInt("activity_type", 1);
			bundle.putString("accountId", accountId);
			bundle.putString("accountName", accountName);
			bundle.putString("userName", userName);
			bundle.putString("mobile", mobile);
			bundle.putString("email", email);
			bundle.putString("roleId", roleId);
			bundle.putString("roleName", roleName);
			bundle.putString("attenType", attenType);
			bundle.putString("attenTypeName", attenTypeName);
			bundle.putString("blindType", blindType);
			bundle.putString("blindTypeName", blindTypeName);
			
			bundle.putString("worktimeId", worktimeId);
			bundle.putString("worktimeName", worktimeName);
			bundle.putString("locationId", locationId);
			bundle.putString("locationName", locationName);
			bundle.putString("deviceId", deviceId);
			bundle.putString("deviceName", deviceName);
			bundle.putString("orgId", orgId);
			bundle.putString("orgName", orgName);
			intent.putExtras(bundle) ;
			startActivity(intent) ;
			break;
		}
			
			//指纹采集
		case R.id.img_user_fingerprint:
			// Fingerprint and device management open the same screen with the same four extras.
			intent = new Intent(mactivity,UserInfomationAndDeviceActivity.class) ;
			bundle = new Bundle() ;
			bundle.putString("accountId", accountId);
			bundle.putString("userName", userName);
			bundle.putString("accountName", accountName);
			bundle.putString("fpCount", fpCount);
			intent.putExtras(bundle) ;
			startActivity(intent) ;
			break;
			
		case R.id.rl_user_password:
			// The password reset screen receives only accountId.
			intent = new Intent(mactivity,ResetPwdActivity.class) ;
			bundle = new Bundle() ;
			bundle.putString("accountId", accountId);
			intent.putExtras(bundle) ;
			startActivity(intent) ;
			
			break;
		//设备管理
		case R.id.rl_user_device:
			intent = new Intent(mactivity,UserInfomationAndDeviceActivity.class) ;
			bundle = new Bundle() ;
			bundle.putString("accountId", accountId);
			bundle.putString("userName", userName);
			bundle.putString("accountName", accountName);
			bundle.putString("fpCount", fpCount);
			intent.putExtras(bundle) ;
			startActivity(intent) ;
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread with no Looper argument, so handleMessage runs on the main thread
	 * and may touch views.
	 */
	public Handler del_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg) ;
			// Dismissed before parsing so the spinner closes on every outcome, including a null
			// response.
			if (dialog != null) {
	        	dialog.dismiss() ;
	        	dialog = null ;
	        }
			String result = (String)msg.obj ;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					// The response must contain "code", or toString throws. OK shows a toast,
					// refreshes the employee list and closes this screen. FAIL calls refreshtoken
					// without a toast or retry. Any other code reports failure.
					String code = map.get("code").toString() ;
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,删除员工成功") ;
						//刷新用户列表
						UserManageActivity.instance.listview.onHeaderRefresh();
						finish();
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken() ;
					}else {
						AppUtil.showToast(mactivity, "删除员工失败") ;
					}
				}else {
					AppUtil.showToast(mactivity, "删除员工失败") ;
				}
			}else {
				AppUtil.showToast(mactivity, "删除用户失败") ;
			}
		}
	};

	private void delAccount(){
		// The dialog is shown on the main thread before the worker starts, so del_handler always
		// has a dialog to dismiss.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在删除...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread. Its result string travels back in
				// msg.obj because only the handler's thread may update views.
				httpSend = HttpSend.getInstance(mactivity) ;
				String url = ASCPUtil.getappAccountDeleteUrl() ;
				List<NameValuePair> list = new ArrayList<NameValuePair>() ;
				// The "ids" parameter carries just this one accountId.
				list.add(new BasicNameValuePair("ids", accountId));
				String result = httpSend.sendPostData(url, list) ;
				Message msg = new Message() ;
				msg.obj = result ;
				del_handler.sendMessage(msg) ;
			}
		}).start();
	}
	public void getAccounts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity) ;
				// Fetches the record for the accountId received in the extras.
				String result = httpSend.sendGetData(ASCPUtil.getAccountUrl()+"?accountId="+accountId) ;
				Message msg = new Message() ;
				msg.obj = result ;
				account_handler.sendMessage(msg) ;
			}
		}).start();
	}
	public Handler account_handler = new Handler(){
		public void handleMessage(Message msg){
			String result = (String)msg.obj;
			// The loading animation is hidden whatever the result, even when it is null.
			gf.setVisibility(View.GONE);
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString() ;
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						// "data" is a nested JSON value; its string form is parsed again as an
						// object.
						String data = map.get("data").toString() ;
						Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						// Every key below but the role and work time must be in data, or toString throws
						// before showUser runs. Server names differ from field names: accountType becomes
						// attenType, bindFlag becomes blindType, and locations becomes locationId.
						if(map_data != null){
							accountId = map_data.get("accountId").toString();
							userName = map_data.get("userName").toString();
							imgPath = map_data.get("imgPath").toString();
							accountName = map_data.get("accountName").toString();
							mobile = map_data.get("mobile").toString();
							email = map_data.get("email").toString();
							fpCount = map_data.get("fpCount").toString();
							
							roleId = AppUtil.toStr(map_data.get("roleId"));
							roleName = AppUtil.toStr(map_data.get("roleName")) ;
							attenType = map_data.get("accountType").toString() ;
							
							blindType = map_data.get("bindFlag").toString() ;
							worktimeId = AppUtil.toStr(map_data.get("comWorkId")) ;
							worktimeName = AppUtil.toStr(map_data.get("comWorkName")) ;
							
							
							workclassId = map_data.get("workClassId").toString() ;
							workclassName = map_data.get("workClassName").toString() ;
							
							orgId = map_data.get("orgId").toString() ;
							orgName = map_data.get("orgName").toString() ;
							
							locationName = map_data.get("locationNames").toString() ;
							locationId = map_data.get("locations").toString() ;
							
							deviceName = map_data.get("deviceNames").toString() ;
							deviceId = map_data.get("devices").toString() ;
							
							// Views refresh only after every field parses. Any other failure,
							// including an unexpected code, leaves the fields as they were and
							// shows no message.
							showUser();
						}
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken() ;
					}
				}
			}
		}
	};
	private void showUser(){
		// The avatar URL is keyed by accountId; imgPath and 0 are passed through to
		// ImageHeadLoader unchanged.
		ImageHeadLoader.getInstance(mactivity)
				.loadHeadPhotoBitmaps(
						img_user_avatar,
						ASCPUtil.getDownloadAvatarUrl() + "?accountId="
								+ accountId, imgPath,0);
		
		text_user_account.setText(AppUtil.setValue(accountName));
		text_user_username.setText(AppUtil.setValue(userName));
		text_user_mobile.setText(AppUtil.setValue(mobile));
		text_user_email.setText(AppUtil.setValue(email));
		text_user_organ.setText(AppUtil.setValue(orgName));
		text_user_holidayrules.setText(AppUtil.setValue(worktimeName));
		text_user_workclass.setText(AppUtil.setValue(workclassName));
		text_user_roletype.setText(AppUtil.setValue(roleName));
		// locationName is shown only when locationId is non-blank and is passed through
		// AppUtil.Stringsub with 13; otherwise the text is cleared.
		if(!AppUtil.isTrimempty(locationId)){
			text_user_punch.setText((AppUtil.Stringsub(locationName, 13)));
		}else{
			text_user_punch.setText("");
		}
		// Keeps attenTypeName in step with the code because the edit screen receives both. For
		// example, "0" sets 内勤. Any code other than "0" or "1" leaves both the label and the view
		// unchanged.
		if(!AppUtil.isTrimempty(attenType)){
			if(attenType.equals("0")){
				attenTypeName ="内勤";
				text_user_attentype.setText("内勤");
			}else if(attenType.equals("1")){
				attenTypeName ="外勤";
				text_user_attentype.setText("外勤");
			}
		}
		// Server bindFlag "2" ends up here as 已绑定. Codes outside 0–2 leave blindTypeName and the
		// view as they were.
		if(!AppUtil.isTrimempty(blindType)){
			if(blindType.equals("0")){
				blindTypeName = "未绑定";
				text_user_bind.setText("未绑定");
			}else if(blindType.equals("1")){
				blindTypeName = "待绑定";
				text_user_bind.setText("待绑定");
			}else if(blindType.equals("2")){
				blindTypeName = "已绑定";
				text_user_bind.setText("已绑定");
			}
		}
	}
	/**
	 * Copies the displayed account into the same "user" preferences that init reads. The keys are
	 * accountType and bindflag, with a lowercase f. commit writes synchronously.
	 */
	private void storageUser() {
		SharedPreferences.Editor editor = userspf.edit() ;
		editor.putString("accountId", accountId);
		editor.putString("accountName", accountName);
		editor.putString("email", email);
		editor.putString("mobile", mobile);
		editor.putString("userName", userName);
		editor.putString("orgName", orgName);
		editor.putString("accountType", attenType);
		editor.putString("bindflag",blindType);
		editor.putString("roleId", roleId);
		editor.putString("roleName", roleName);
		editor.putString("comWorkId", worktimeId);
		editor.putString("comWorkName", worktimeName);
		editor.commit();
	}
}

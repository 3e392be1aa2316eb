/*
 * Shows one account's profile, given by the "accountId" extra. init binds the views and reads the
 * signed-in user's id from the "user" preferences. getAccounts then fetches the profile on a
 * background thread and passes the raw response to account_handler on the UI thread. The handler
 * fills the text fields and keeps mobile and imgPath, which the click handlers use later for the
 * call dialog and the full-size avatar. The work-log row becomes visible in two cases: the profile
 * is the viewer's own, or the server reports containerGroup "1".
 */
package com.lannovik.acsp.software.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.setting.ShowHeadpicActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.worklog.WorklogActivity;

import java.util.Map;

public class UserPersonalActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_userpersonal_back;
	private FrameLayout fl_userpersonal_headpic;
	private ImageView img_userpersonal_avatar,img_userpersonal_phone;//头像，联系人电话
	private TextView text_userpersonal_name,text_userpersonal_accountname,text_userpersonal_department,
					 text_userpersonal_mobile,text_userpersonal_email,text_userpersonal_accounttype,
					 text_userpersonal_type,text_userpersonal_remark;
	private GifView gf;
	private RelativeLayout rl_userpersonal_worklog;
	
	/**
	 * accountId is the profile being viewed; user_type and user_id come from the signed-in user's
	 * preferences.
	 */
	private String accountId = "",user_type,user_id;//联系人id
	private int worktype = 1;
	/**
	 * Filled only after a successful fetch; until then the call dialog would offer an empty
	 * number.
	 */
	private String mobile="";//联系人电话号码
	private String imgPath = "";//头像路径
	
	private HttpSend httpSend= null;
	private Activity mactivity = null;
	private SharedPreferences userspf = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userpersonal);
		mactivity = this;
		init();
		getAccounts();
	}

	//初始化变量
	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The guard catches missing extras, in which case accountId keeps its initial value.
		try {
			accountId = bundle.getString("accountId");
		} catch (Exception e) {
		}
		userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
		user_type = userspf.getString("type", "");
		user_id = userspf.getString("accountId", "");
		btn_userpersonal_back = (Button) findViewById(R.id.btn_userpersonal_back);
		gf = (GifView) findViewById(R.id.img_userpersonal_loading);
		gf.setGifImage(R.drawable.img_loading);
		fl_userpersonal_headpic = (FrameLayout) findViewById(R.id.fl_userpersonal_headpic);
		img_userpersonal_avatar = (ImageView) findViewById(R.id.img_userpersonal_avatar);
		text_userpersonal_name = (TextView) findViewById(R.id.text_userpersonal_name);
		text_userpersonal_accountname = (TextView) findViewById(R.id.text_userpersonal_accountname);
		text_userpersonal_department = (TextView) findViewById(R.id.text_userpersonal_department);
		text_userpersonal_mobile = (TextView) findViewById(R.id.text_userpersonal_mobile);
		text_userpersonal_email = (TextView) findViewById(R.id.text_userpersonal_email);
		text_userpersonal_accounttype = (TextView) findViewById(R.id.text_userpersonal_accounttype);
		text_userpersonal_type = (TextView) findViewById(R.id.text_userpersonal_type);
		text_userpersonal_remark = (TextView) findViewById(R.id.text_userpersonal_remark);
		img_userpersonal_phone = (ImageView) findViewById(R.id.img_userpersonal_phone);
		rl_userpersonal_worklog = (RelativeLayout) findViewById(R.id.rl_userpersonal_worklog);
		
		btn_userpersonal_back.setOnClickListener(this);
		fl_userpersonal_headpic.setOnClickListener(this);
		img_userpersonal_phone.setOnClickListener(this);
		rl_userpersonal_worklog.setOnClickListener(this);
		//如果当前用户的accountId和参数传过来的一样，显示工作日志
		if(user_id.equals(accountId)){
			// The same row can also be revealed later by account_handler when containerGroup is
			// "1".
			rl_userpersonal_worklog.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮返回
		case R.id.btn_userpersonal_back:
			finish();
			break;
		//弹出大图显示头像
		case R.id.fl_userpersonal_headpic:
			Intent intent = new Intent(mactivity,ShowHeadpicActivity.class);
			Bundle bundle = new Bundle();
			// The large-image screen gets the download URL keyed by accountId, plus a local path
			// key.
			bundle.putString("imgUrl", ASCPUtil.getDownloadAvatarUrl()+"?accountId="+accountId);
			// When no imgPath has been received yet, accountId stands in as the path key.
			if(AppUtil.isTrimempty(imgPath)){
				bundle.putString("imgPath", accountId);
			}else{
				bundle.putString("imgPath", imgPath);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		//获取联系人号码后拨打
		case R.id.img_userpersonal_phone:
			popuDialog();
			break;
		//工作日志跳转至个人工作日志
		case R.id.rl_userpersonal_worklog:
			Intent intent1 = new Intent(mactivity,WorklogActivity.class);
			Bundle bundle1 = new Bundle();
			// The work-log screen is filtered by this profile's account as its author.
			bundle1.putString("author", accountId);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
	
	
	
	//联系人可以拨打电话的弹出框
	private void popuDialog(){
		// Item 0 dials and item 1 cancels; the order must match the which checks below.
		String[] arrayList = new String[]{"拨打  "+mobile,"取消"} ;
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setItems(arrayList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which==0)
				{
					// ACTION_CALL places the call straight away rather than opening the dialer,
					// which needs the call-phone permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
					startActivity(intent);
				}else{
					dialog.dismiss();
				}
			}
		});
		dialog.create().show();
	}
	
	/**
	   * 获取联系人信息
	   */
	public void getAccounts(){
		// The GET runs off the UI thread; its result string, possibly null, is handed to
		// account_handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(ASCPUtil.getAccountUrl()+"?accountId="+accountId);
				Message msg = new Message();
				msg.obj = result;
				account_handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	 
	/**
	 * Runs on the UI thread. For an OK code it fills the profile. For the fail code it calls
	 * refreshtoken. Any other code, a null result or an unparsable result leaves the fields
	 * unchanged.
	 */
	public Handler account_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			// The loading animation is hidden first, so it disappears whether or not the fetch
			// succeeded.
			gf.setVisibility(View.GONE);
			if(result!=null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						// Each field is read with toString, so the data object must contain every
						// one of these keys.
						text_userpersonal_name.setText(AppUtil.setValue(map_data.get("userName").toString()));
						text_userpersonal_email.setText(AppUtil.setValue(map_data.get("email").toString()));
						text_userpersonal_remark.setText(AppUtil.setValue(map_data.get("description").toString()));
						text_userpersonal_department.setText(AppUtil.setValue(map_data.get("orgName").toString()));
						text_userpersonal_accountname.setText(AppUtil.setValue(map_data.get("accountName").toString()));
						// These values are kept in fields so that the dial dialog and avatar click
						// can use them after this handler returns.
						mobile = map_data.get("mobile").toString();
						imgPath = map_data.get("imgPath").toString();
						// The phone icon, which opens the dial dialog, is shown only when a
						// non-blank number arrived.
						if(!AppUtil.isTrimempty(mobile)){
							text_userpersonal_mobile.setText(mobile);
							img_userpersonal_phone.setVisibility(View.VISIBLE);
						}else{
							img_userpersonal_phone.setVisibility(View.GONE);
						}
						String accountType = map_data.get("accountType").toString();
						String type = map_data.get("type").toString();
						if(!AppUtil.isTrimempty(type)){
							// Type codes "0" to "3" map to distinct role labels, and any other
							// non-blank code falls back to the staff label.
							if(type.equals("0")){
								text_userpersonal_type.setText("超级管理员");
							}else if(type.equals("1")){
								text_userpersonal_type.setText("企业用户");
							}else if(type.equals("2")){
								text_userpersonal_type.setText("管理员");
							}else if(type.equals("3")){
								text_userpersonal_type.setText("经理");
							}else {
								text_userpersonal_type.setText("员工");
							}
						}
						// Only account types "0" and "1" have labels; other values leave the
						// view's existing text.
						if(!AppUtil.isTrimempty(accountType)){
							if(accountType.equals("0")){
								text_userpersonal_accounttype.setText("内勤");
							}else if(accountType.equals("1")){
								text_userpersonal_accounttype.setText("外勤");
							}
						}
						// The avatar loads from the same URL the full-size view uses, with imgPath
						// passed alongside.
						ImageHeadLoader.getInstance(mactivity).loadHeadPhotoBitmaps(
								img_userpersonal_avatar,
								ASCPUtil.getDownloadAvatarUrl() + "?accountId="
										+ accountId, map_data.get("imgPath").toString(), 0);
						// containerGroup is read inside a try, so a missing key only prints a
						// stack trace and leaves the work-log row as it was.
						try {
							//获取后台返回的containerGroup是否为1，是就显示工作日志按钮
							if(map_data.get("containerGroup").toString().equals("1")){
								rl_userpersonal_worklog.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						//重新刷新令牌
						refreshtoken();
					}
				}
			}
		}
	};

}

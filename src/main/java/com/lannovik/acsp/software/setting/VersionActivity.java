/*
 * Shows an update prompt built from intent extras and starts AppUpgradeService with the download
 * URL when the user accepts. When the installed version code is below forcecode, the update is
 * mandatory. In that case the cancel button is hidden and accepting swaps the dialog for a
 * progress view with an animated image, where MyReceiver shows the percentages the service
 * broadcasts. Otherwise accepting starts the download and closes this screen, while cancelling
 * stores versionCode in the "version" preferences. The back key needs two presses within two
 * seconds and then exits through ActivityManager.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.ActivityManager;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.service.AppUpgradeService;
import com.lannovik.acsp.software.util.AppUtil;

/**
 * 版本更新
 *
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener{
	
	private Activity mactivity;
	
	private TextView text_version_message;
	private TextView text_version_content;
	private Button btn_version_ok;
	private Button btn_version_cancel;
	
	private LinearLayout layout_version_dialog;
	private LinearLayout layout_version_upgrade;
	private GifView gf1;
	private TextView text_version_upgrade;
	
	private Intent intent = null;
	private String versionName = "";
	private int versionCode = 0;
	private String downloadUrl = "";
	private String content = "";
	/**
	 * Minimum version code. It defaults to 0 when the extra is absent, which keeps the update
	 * optional for any installed version code of 0 or more.
	 */
	private int forcecode = 0;
	
	/**
	 * Created only on the mandatory path of onClick and null otherwise.
	 */
	private MyReceiver receiver;
	/**
	 * 升级状态(1:可取消升级 2:强制升级)
	 */
	private int upgrade_state = 1;
	
	 /**
	  * A back press less than waitTime ms after the press stored in touchTime exits. touchTime is
	  * the time of the last press that showed the hint.
	  */
	 long waitTime = 2000;
	 long touchTime = 0;
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_dialog);
		mactivity = this;
		init();
	}
	 
	 private void init(){
		intent = getIntent();
		versionName = intent.getStringExtra("versionName");
		versionCode = intent.getIntExtra("versionCode", 0);
		downloadUrl = intent.getStringExtra("downloadUrl");
		content = intent.getStringExtra("content");
		try{
			forcecode = intent.getIntExtra("forcecode", 0);
		}catch(Exception e){}
		
		text_version_message = (TextView) findViewById(R.id.text_version_message);
		text_version_content = (TextView) findViewById(R.id.text_version_content);
		btn_version_ok = (Button) findViewById(R.id.btn_version_ok);
		btn_version_cancel = (Button) findViewById(R.id.btn_version_cancel);
		
		layout_version_dialog = (LinearLayout) findViewById(R.id.layout_version_dialog);
		layout_version_upgrade = (LinearLayout) findViewById(R.id.layout_version_upgrade);
		gf1 = (GifView) findViewById(R.id.iv);
		text_version_upgrade = (TextView) findViewById(R.id.text_version_upgrade);
		
		btn_version_ok.setOnClickListener(this);
		btn_version_cancel.setOnClickListener(this);
		
		text_version_message.setText("服务器上有最新版本v"+versionName+",\n要进行版本更新吗？");
		text_version_content.setText("更新内容:\n"+content);
		
		// Example: installed code 5 with forcecode 7 gives state 2 and no cancel button, while
		// installed code 7 with forcecode 7 gives state 1.
		if(AppUtil.getAppVersionCode(this)<forcecode){
			upgrade_state = 2;
			btn_version_cancel.setVisibility(View.GONE);
		}else{
			upgrade_state = 1;
			btn_version_cancel.setVisibility(View.VISIBLE);
		}
	 }
	 
	 
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_version_ok:
			if(AppUtil.getAppVersionCode(this)<forcecode){//当前版本低于forcecode,下载完成前无法点击其他事件
				layout_version_dialog.setVisibility(View.GONE);
				layout_version_upgrade.setVisibility(View.VISIBLE);
				gf1.setGifImage(R.drawable.img_upgrade);
				// The service is looked up by its class name string. If it is already running only
				// a toast appears and no second download starts, but the progress view and
				// receiver are still set up.
				if(AppUtil.isRunningService(mactivity, "com.lannovik.acsp.software.service.AppUpgradeService"))
				{
					AppUtil.showToast(mactivity, "已经在进行app升级下载");
				}else
				{
					intent = new Intent(this,AppUpgradeService.class);
					Bundle bundle = new Bundle();
					bundle.putString("downloadUrl", downloadUrl);
					intent.putExtras(bundle);
					startService(intent);
				}
				// Listens for broadcasts whose action string is the service class name; each one
				// updates the percentage text.
				receiver = new MyReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.lannovik.acsp.software.service.AppUpgradeService");
				registerReceiver(receiver, filter);
			}else{//可选升级
				if(AppUtil.isRunningService(mactivity, "com.lannovik.acsp.software.service.AppUpgradeService"))
				{
					AppUtil.showToast(mactivity, "已经在进行app升级下载");
				}else{
					intent = new Intent(this,AppUpgradeService.class);
					Bundle bundle = new Bundle();
					bundle.putString("downloadUrl", downloadUrl);
					intent.putExtras(bundle);
					startService(intent);
				}
				// The optional path closes at once, and the download goes on in the service with
				// no progress view here.
				finish();
			}
			break;
		case R.id.btn_version_cancel:
			// Stores the offered version code under "versionlastcode". commit writes synchronously
			// before finish.
			SharedPreferences versionspf = mactivity.getSharedPreferences("version", MODE_PRIVATE);
			SharedPreferences.Editor edit = versionspf.edit();
			edit.putInt("versionlastcode", versionCode);
			edit.commit();
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = true;
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			 switch (keyCode) {
			 case KeyEvent.KEYCODE_BACK:
			  long currentTime = System.currentTimeMillis();
			  // Example with waitTime 2000: a press at t=10000 with touchTime 0 shows the hint and
			  // sets touchTime to 10000. A press at 11500 is 1500 ms later and exits, while one at
			  // 12500 would show the hint again.
			  if((currentTime-touchTime)>=waitTime){
			   AppUtil.showToast(mactivity, "再按一次退出");
			   touchTime = currentTime;
			  }else{
				  ActivityManager.getInstance().exit();
			  }
			  // Returning true consumes the back key, so back never simply closes this screen.
			  isback = true;
			  break;
			 default:
			  isback = super.onKeyDown(keyCode, event);
			  break;
			 }
		}else{
			isback = super.onKeyDown(keyCode, event);
		}
		return isback;
	 }
	 
	 
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Bundle.getInt yields 0 when "percent" is missing, so such a broadcast shows 0%.
			int percent = intent.getExtras().getInt("percent");
			text_version_upgrade.setText("已下载 "+percent+"%");
		}
		
	}
	 
	 protected void onDestroy(){
		 super.onDestroy();
		// The receiver is registered only on the mandatory path, and receiver!=null covers the
		// case where OK was never pressed.
		if(upgrade_state==2 && receiver!=null){
			 unregisterReceiver(receiver);
		 }
	 }
	 
}

/*
 * Registers a device from a name and a device number that can be typed or filled in by scanning a
 * code. The number field's right-hand icon acts as a button: the touch listener checks whether an
 * ACTION_UP falls inside it and, if so, starts MipcaActivityCapture for a result, which
 * onActivityResult writes back into the field. Taps elsewhere switch the field back to text input.
 * The confirm click validates both fields, addDevice posts them on a worker thread, and
 * handler_device closes the progress dialog on the main thread. On success it sets
 * SystemConstant.isDeviceRefresh and finishes; on the FAIL code it refreshes the token; otherwise
 * it shows the server message.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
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
 * 添加设备页面
 * 
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {
	// 调用扫描请求码
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Holds the scanner launch intent built in the touch listener.
	 */
	private Intent intent = null;

	// 声明控件
	private Button btn_adddevice_back, btn_adddevice_ok;
	private EditText edit_adddevice_name;// 设备名称
	private EditText edit_adddevice_dno;
	// 数据
	private String deviceName;
	private String deviceId;
	private String deviceType;
	private Dialog dialog = null;

	/**
	 * The number field's right-hand compound drawable, or icon_sweep when the layout has none.
	 */
	private Drawable msweepDrawable;
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	// 声明列表，存放数据
	private List<NameValuePair> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddevice);
		mactivity = this;
		init();
	}

	private void init() {
		// 初始化控件
		btn_adddevice_back = (Button) findViewById(R.id.btn_adddevice_back);
		edit_adddevice_name = (EditText) findViewById(R.id.edit_adddevice_name);
		edit_adddevice_dno = (EditText) findViewById(R.id.edit_adddevice_dno);
		btn_adddevice_ok = (Button) findViewById(R.id.btn_adddevice_ok);
		// 给EditText控件设置onTouchListener
		edit_adddevice_dno.setOnTouchListener(new onTouchListener());
		btn_adddevice_back.setOnClickListener(this);
		btn_adddevice_ok.setOnClickListener(this);
		// 初始化各个Drawable对象
		msweepDrawable = edit_adddevice_dno.getCompoundDrawables()[2];
		if (msweepDrawable == null) {
			msweepDrawable = getResources().getDrawable(R.drawable.icon_sweep);
		}
		// 设置Drawable对象的大小
		msweepDrawable.setBounds(0, 0, msweepDrawable.getIntrinsicWidth(),
				msweepDrawable.getIntrinsicHeight());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_adddevice_back:// 返回
			AddDeviceActivity.this.finish();
			break;
		case R.id.btn_adddevice_ok:
			deviceName = edit_adddevice_name.getText().toString().trim();
			deviceId = edit_adddevice_dno.getText().toString().trim();

			// The name is checked before the number, so with both empty only the name toast shows.
			if (!(AppUtil.isTrimempty(deviceName))) {// 判断设备名
				if (!(AppUtil.isTrimempty(deviceId))) {// 判断设备编码
					addDevice();
				} else {
					AppUtil.showToast(mactivity, "设备编号不为空!");
				}
			} else {
				AppUtil.showToast(mactivity, "设备名称不为空!");
			}
			break;
		}
	}

	// 获取扫描到的信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Only RESULT_OK is used; a cancelled scan or an empty "result" leaves the field as it
			// was.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				String result = bundle.getString("result");
				if (!AppUtil.isTrimempty(result)) {
					edit_adddevice_dno.setText(result);
				}
			}
			break;
		}
	}

	// onTouch方法
	class onTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch event first sets TYPE_NULL so the keyboard doesn't open; text input
			// comes back only when an ACTION_UP lands outside the icon.
			edit_adddevice_dno.setInputType(InputType.TYPE_NULL);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 判断是否存在扫描
				boolean isSweepArea = false;
				// The hit test runs only while the field actually shows a right drawable.
				if (edit_adddevice_dno.getCompoundDrawables()[2] != null) {
					// The icon zone lies between width minus total right padding and width minus
					// plain right padding; e.g. width 600, total right padding 80 and right
					// padding 10 give 520 < x < 590.
					isSweepArea = (event.getX() > (edit_adddevice_dno.getWidth()
							- edit_adddevice_dno.getTotalPaddingRight()) && (event
							.getX() < ((edit_adddevice_dno.getWidth() - edit_adddevice_dno
							.getPaddingRight()))));
					// Judge whether is sweep
					if (isSweepArea) {
						// 隐藏键盘
						InputMethodManager im4 = (InputMethodManager) getSystemService(mactivity.INPUT_METHOD_SERVICE);
						// Hides the keyboard before switching to the scanner screen.
						if (im4.isActive()) {
							im4.hideSoftInputFromWindow(mactivity
									.getCurrentFocus().getWindowToken(), 0);
						}
						// 打开扫描扫描二维码/条形码
						intent = new Intent(mactivity,
								MipcaActivityCapture.class);
						// CLEAR_TOP removes any activities above an existing scanner instance in
						// the task instead of stacking another one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
						// Returning false lets the EditText go on handling the event itself.
						return false;
					} else {
						// Outside the icon, text input is restored and the keyboard is requested.
						edit_adddevice_dno.setInputType(InputType.TYPE_CLASS_TEXT);
						// 打开键盘
						InputMethodManager im0 = (InputMethodManager) getSystemService(mactivity.INPUT_METHOD_SERVICE);
						if (!im0.isActive()) {
							im0.showSoftInput(edit_adddevice_dno, 0);
						}
					}

				}

			}

			return false;
		}

	}

	// 添加设备的方法
	public void addDevice() {

		// 设置进度条
		dialog = CustomProgressDialog.createDialog(mactivity, "正在加载...");
		dialog.show();
		// The POST runs off the main thread; its result, possibly null, goes back through
		// handler_device.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 添加新设备方法
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.addDeviceUrl();
				list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("deviceId", deviceId));
				list.add(new BasicNameValuePair("deviceName", deviceName));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				handler_device.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Built on the main thread with the activity, so its callbacks run there and may update the
	 * UI.
	 */
	Handler handler_device = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			// The dialog is closed before the reply is examined, so it closes on every outcome.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {

				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);// 转换为map类型
				if (map != null) {
					String code = map.get("code").toString();

					// Success raises the static refresh flag before finishing; it is set only on
					// this path.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,设备添加成功");
						SystemConstant.isDeviceRefresh = true;
						AddDeviceActivity.this.finish();

					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {

						// A FAIL code calls refreshtoken from BaseActivity without showing a toast
						// or retrying the add.
						refreshtoken();
					} else {
						String message = map.get("message").toString();
						AppUtil.showToast(mactivity, message);
					}
				}
			} else {
				// Only a null reply gets this toast; a reply that fails to parse just closes the
				// dialog.
				AppUtil.showToast(mactivity, "设备添加失败");
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Here the dialog is dismissed after super.onDestroy, whenever the handler hasn't already
		// done so.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}

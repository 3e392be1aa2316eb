/*
 * Presents a form for one camera (name, UID, password) that either adds a new camera or modifies
 * an existing one, depending on the integer state passed in the launching intent's extras. Tapping
 * the right-hand icon of the UID field opens MipcaActivityCapture, and its "result" string fills
 * the UID field. The OK button checks that all three fields are non-empty, shows a progress dialog
 * and posts the form from a background thread. The matching Handler then closes the dialog and
 * acts on the JSON "code" in the response. The dialog field is shared by the request methods, both
 * handlers and onDestroy.
 */
package com.lannovik.acsp.software.work;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.setting.MipcaActivityCapture;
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

public class AddCameraActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_addcamera_back;
	private Button btn_addcamera_ok;
	private TextView text_addcamera_title;
	private EditText edit_addcamera_name;
	private EditText edit_addcamera_uid;
	private EditText edit_addcamera_pwd;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private Drawable msweepDrawable;
	private Activity mactivity;
	private Intent intent = null;
	private Dialog dialog = null;
	/**
	 * Any value other than 1 or 2 keeps the layout's default title and button text, and makes OK
	 * do nothing after validation passes.
	 */
	private int state;// 1为添加 2为修改
	/**
	 * Filled from the intent extras, overwritten with the trimmed form text when OK is pressed,
	 * then read by the worker thread that builds the request.
	 */
	private String id = "";
	private String cameraName = "";
	private String cameraUID = "";
	private String cameraPwd = "";

	/**
	 * Both are assigned inside the worker thread on each request, not on the main thread.
	 */
	private HttpSend httpSend = null;
	private List<NameValuePair> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcamera);
		mactivity = this;
		init();

	}

	private void init() {
		// The extras bundle is used without a null check, so the launching intent must carry
		// extras, including "state".
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		id = bundle.getString("id");
		cameraName = bundle.getString("cameraName");
		cameraUID = bundle.getString("cameraUID");
		cameraPwd = bundle.getString("cameraPwd");
		state = bundle.getInt("state");

		btn_addcamera_back = (Button) findViewById(R.id.btn_addcamera_back);
		btn_addcamera_ok = (Button) findViewById(R.id.btn_addcamera_ok);
		text_addcamera_title = (TextView) findViewById(R.id.text_addcamera_title);
		edit_addcamera_name = (EditText) findViewById(R.id.edit_addcamera_name);
		edit_addcamera_uid = (EditText) findViewById(R.id.edit_addcamera_uid);
		edit_addcamera_uid.setOnTouchListener(new onTouchListener());
		edit_addcamera_pwd = (EditText) findViewById(R.id.edit_addcamera_pwd);

		btn_addcamera_back.setOnClickListener(this);
		btn_addcamera_ok.setOnClickListener(this);

		// getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
		// icon; if the layout sets none, the icon resource is loaded instead.
		msweepDrawable = edit_addcamera_uid.getCompoundDrawables()[2];
		// 获取在右侧Drawable的drawable类
		if (msweepDrawable == null) {
			msweepDrawable = getResources().getDrawable(R.drawable.icon_sweep);
		}
		// 定义 Drawable 的边界
		msweepDrawable.setBounds(0, 0, msweepDrawable.getIntrinsicWidth(),
				msweepDrawable.getIntrinsicHeight());

		if (state == 1) {
			btn_addcamera_ok.setText("添加");
			text_addcamera_title.setText("添加摄像机");
		} else if (state == 2) {
			btn_addcamera_ok.setText("修改");
			text_addcamera_title.setText("修改摄像机");
		}

		// In both modes the fields start from the extras, so add mode can also be pre-filled.
		edit_addcamera_name.setText(cameraName);
		edit_addcamera_uid.setText(cameraUID);
		edit_addcamera_pwd.setText(cameraPwd);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addcamera_back:
			finish();
			break;
		case R.id.btn_addcamera_ok:
			// The trimmed values are stored in fields because the background request reads them
			// from there instead of from the views.
			cameraName = edit_addcamera_name.getText().toString().trim();
			cameraUID = edit_addcamera_uid.getText().toString().trim();
			cameraPwd = edit_addcamera_pwd.getText().toString().trim();

			// Checks run in the order name, UID, password; the first empty one shows its toast and
			// no request is sent.
			if (!AppUtil.isTrimempty(cameraName)) {
				if (!AppUtil.isTrimempty(cameraUID)) {
					if (!AppUtil.isTrimempty(cameraPwd)) {
						if (state == 1)
							addCamera();
						else if (state == 2)
							updateCamera();

					} else {
						AppUtil.showToast(mactivity, "密码不为空!");
					}
				} else {
					AppUtil.showToast(mactivity, "摄像机UID不为空!");
				}
			} else {
				AppUtil.showToast(mactivity, "摄像机名称不为空!");
			}

			break;

		}

	}

	/**
	 * Lets the UID field act both as a text box and as a button that opens the capture screen,
	 * depending on where the tap lands.
	 */
	class onTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Input is switched off on every touch so a tap on the icon does not raise the
			// keyboard; it is switched back on only when an ACTION_UP lands outside the icon.
			edit_addcamera_uid.setInputType(InputType.TYPE_NULL);
			// 只有当按键是抬起时才做判断
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 判断抬起事件发生时，触点是否在sweepclick的作用范围内
				if (edit_addcamera_uid.getCompoundDrawables()[2] != null) {
					boolean isInnerWidth;

					// The hit zone lies between the end of the text area and the inner edge of the
					// right padding; e.g. width 400, total right padding 60, right padding 10
					// gives 340 < x < 390.
					isInnerWidth = (event.getX() > (edit_addcamera_uid
							.getWidth()
							- edit_addcamera_uid.getTotalPaddingRight()))
							&& (event.getX() < (edit_addcamera_uid.getWidth()
									- edit_addcamera_uid.getPaddingRight()));
					// 触点是否在sweepclick的作用范围内
					if (isInnerWidth) {
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						boolean isOpen = im.isActive();
						// The keyboard is hidden before leaving, using the window token of
						// whichever view currently has focus.
						if (isOpen) {
							im.hideSoftInputFromWindow(mactivity
									.getCurrentFocus().getWindowToken(), 0);
						}

						intent = new Intent(mactivity,
								MipcaActivityCapture.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						AddCameraActivity.this.startActivityForResult(intent,
								SCANNIN_GREQUEST_CODE);

					} else {
						edit_addcamera_uid.setInputType(InputType.TYPE_CLASS_TEXT);
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						boolean isOpen = im.isActive();
						if (!isOpen) {
							im.showSoftInput(edit_addcamera_uid, 0);
						}
					}
				}
			}
			// Returning false lets the EditText still handle the touch itself (focus, cursor).
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// A cancelled capture, or a blank result, leaves the UID field unchanged.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				String result = bundle.getString("result");
				if (!AppUtil.isTrimempty(result)) {
					edit_addcamera_uid.setText(result);
				}
			}
			break;
		default:
			break;
		}
	}

	// 添加摄像机
	Handler handler_add = new Handler() {

		// Created without a Looper while the activity is constructed, so it runs on the main
		// thread and can touch views; msg.obj is the raw response string, null when the post
		// failed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;

			// The dialog is closed first so that every outcome below ends with it gone.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				// If parsing yields null, nothing more is shown to the user.
				if (map != null) {
					String code = map.get("code").toString();

					// On success the shared SystemConstant.isDeviceRefresh flag is set and the
					// screen closes; RESPONSE_CODE_FAIL calls refreshtoken(); any other code shows
					// the server's "message" field.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,摄像机添加成功");
						SystemConstant.isDeviceRefresh = true;
						finish();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else {
						String message = map.get("message").toString();
						AppUtil.showToast(mactivity, message);
					}
				}
			} else {
				AppUtil.showToast(mactivity, "摄像机添加失败");
			}

		}

	};

	// 修改摄像机
	Handler handler_update = new Handler() {

		// Same handling as handler_add, with modify wording; it receives the response from
		// updateCamera's thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();

					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,摄像机修改成功");
						SystemConstant.isDeviceRefresh = true;
						finish();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else {
						String message = map.get("message").toString();
						AppUtil.showToast(mactivity, message);
					}
				}
			} else {
				AppUtil.showToast(mactivity, "摄像机修改失败");
			}

		}

	};

	// 添加摄像机
	public void addCamera() {
		// The dialog is stored in the field before the thread starts so that the handler can
		// dismiss it when the response arrives.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在添加...");
		dialog.show();
		// 在后台线程提交添加请求
		new Thread(new Runnable() {
			public void run() {
				// The blocking HTTP post runs off the main thread; the result returns to the main
				// thread only through handler_add.
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getaddCameraUrl();
				list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("cameraUser", cameraName));
				list.add(new BasicNameValuePair("cameraDID", cameraUID));
				list.add(new BasicNameValuePair("cameraPwd", cameraPwd));

				// Sends the form fields cameraUser, cameraDID and cameraPwd; a null result makes
				// the handler report failure.
				String result = httpSend.sendPostData(url, list);

				Message msg = new Message();
				msg.obj = result;
				handler_add.sendMessage(msg);
			}
		}).start();

	}

	// 修改摄像机
	public void updateCamera() {
		// Same flow as addCamera, but posts to the modify URL and replies through handler_update.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在修改...");
		dialog.show();
		// 在后台线程提交修改请求
		new Thread(new Runnable() {
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getmodifyCameraUrl();
				list = new ArrayList<NameValuePair>();
				// The id from the extras tells the server which camera record to change.
				list.add(new BasicNameValuePair("id", id));
				list.add(new BasicNameValuePair("cameraUser", cameraName));
				list.add(new BasicNameValuePair("cameraDID", cameraUID));
				list.add(new BasicNameValuePair("cameraPwd", cameraPwd));

				String result = httpSend.sendPostData(url, list);

				Message msg = new Message();
				msg.obj = result;
				handler_update.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Dismissing here keeps the dialog from outliving the window; a response that arrives later
	 * finds dialog null and skips the dismiss.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}

/*
 * Shows a form that either creates an employee account or edits an existing one. SetData picks the
 * mode by whether the launching Intent carries extras. onCreate calls init, which seeds
 * organisation, role and holiday-rule defaults from the "user" preferences, binds the views and
 * listeners, and then lets SetData overlay the passed-in record in edit mode. Selection rows open
 * picker screens with the current id and name, and onResume redraws those rows from the public
 * fields whenever the screen returns to the front. The tick button validates the form and hands
 * off to addUser or updateUser, which post on a worker thread and pass the raw response to a
 * Handler that parses it on the thread that created the activity.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class AddUserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Reused by every picker branch in onClick; SetData declares locals with the same names, so
	 * these fields are only assigned there.
	 */
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * Assigned on the worker threads in addUser and updateUser just before each send.
	 */
	private HttpSend httpSend = null;
	private Activity mactivity = null;

	/**
	 * Progress dialog for an in-flight request; both response handlers and onDestroy dismiss it
	 * and set it to null, so it is non-null only between a send and its reply or teardown.
	 */
	private Dialog dialog = null;

	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
	 * still points at this object.
	 */
	public static AddUserActivity instance = null;
	private Button btn_useradd_back;
	private TextView text_useradd_title;
	private ImageView img_useradd_ok;

	private EditText text_useradd_account;
	private EditText text_useradd_username;
	private EditText text_useradd_mobile;
	private EditText text_useradd_email;
	private EditText text_useradd_password;

	private RelativeLayout rl_useradd_password;
	private RelativeLayout rl_useradd_roletype;
	private RelativeLayout rl_useradd_attentype;
	private RelativeLayout rl_useradd_bind;
	private RelativeLayout rl_useradd_organ;
	private RelativeLayout rl_useradd_holidayrules;
	private RelativeLayout rl_useradd_workclass;
	private RelativeLayout rl_useradd_punch;
	private RelativeLayout rl_useradd_device;

	private TextView text_useradd_roletype;
	private TextView text_useradd_attentype;
	private TextView text_useradd_bind;
	private TextView text_useradd_organ;
	private TextView text_useradd_holidayrules;
	private TextView text_useradd_workclass;
	private TextView text_useradd_punch;
	private TextView text_useradd_device;

	// 角色Id,角色名称
	public String roleId = "";
	public String roleName = "";

	// 外勤,内勤
	public String attenType = "1";
	/**
	 * Add mode starts with attenType "1" and this name; edit mode replaces both with the values
	 * from the extras.
	 */
	public String attenTypeName = "外勤";

	// 绑定状态
	public String blindType = "0";
	/**
	 * Starts non-blank, so the bind check in onClick passes in add mode unless the value is
	 * changed to blank.
	 */
	public String blindTypeName = "未绑定";

	// 假日规则
	public String worktimeId = "";
	public String worktimeName = "";

	// 班次
	public String workclassId = "";
	public String workclassName = "";

	// 打卡地点
	public String locationId = "";
	public String locationName = "";

	// 打卡设备
	public String deviceId = "";
	public String deviceName = "";

	// 组织机构
	public String orgId = "";
	public String orgName = "";

	// 员工Id
	public String accountId = "";

	/**
	 * Set from the extras in edit mode and overwritten from the trimmed EditText contents on every
	 * tick click; the worker threads read these fields when building their parameters.
	 */
	private String account = "";
	private String userName = "";
	private String password = "";
	private String mobile = "";
	private String email = "";

	private SharedPreferences userspf = null;
	public int activity_type = 0; // 0添加，1修改
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_add);
		mactivity = this;
		// Published before init runs, so code outside this class can reach the public selection
		// fields through it.
		instance = this;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows whose id is blank keep whatever text they already show.
		if (!AppUtil.isTrimempty(roleId)) {
			text_useradd_roletype.setText(roleName);
		}
		if (!AppUtil.isTrimempty(attenType)) {
			text_useradd_attentype.setText(attenTypeName);
		}
		if (!AppUtil.isTrimempty(blindType)) {
			text_useradd_bind.setText(blindTypeName);
		}
		if (!AppUtil.isTrimempty(worktimeId)) {
			text_useradd_holidayrules.setText(worktimeName);
		}
		if (!AppUtil.isTrimempty(workclassId)) {
			text_useradd_workclass.setText(workclassName);
		}
		if (!AppUtil.isTrimempty(locationId)) {
			// Location and device are the only rows cleared when their id is blank, and their
			// names go through AppUtil.Stringsub with 13 before display.
			text_useradd_punch.setText(AppUtil.Stringsub(locationName, 13));
		} else {
			text_useradd_punch.setText("");
		}
		if (!AppUtil.isTrimempty(deviceId)) {
			text_useradd_device.setText(AppUtil.Stringsub(deviceName, 13));
		} else {
			text_useradd_device.setText("");
		}
		if (!AppUtil.isTrimempty(orgId)) {
			text_useradd_organ.setText(orgName);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog from staying attached to a window that is
		// going away if the activity closes mid-request.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Cleared only if it still names this object, so a newer AddUserActivity created before
		// this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init() {
		// Mode 0 is Context.MODE_PRIVATE. The org, role and holiday-rule values read here are the
		// add-mode starting values; SetData runs afterwards and overwrites them in edit mode.
		userspf = getSharedPreferences("user", 0);

		orgId = userspf.getString("comOrgId", "");
		orgName = userspf.getString("comOrgName", "");

		roleId = userspf.getString("roleId", "");
		roleName = userspf.getString("roleName", "");

		worktimeId = userspf.getString("comWorkId", "");
		worktimeName = userspf.getString("comWorkName", "");

		btn_useradd_back = (Button) findViewById(R.id.btn_useradd_back);
		text_useradd_title = (TextView) findViewById(R.id.text_useradd_title);
		img_useradd_ok = (ImageView) findViewById(R.id.img_useradd_ok);

		text_useradd_account = (EditText) findViewById(R.id.text_useradd_account);
		text_useradd_username = (EditText) findViewById(R.id.text_useradd_username);
		text_useradd_mobile = (EditText) findViewById(R.id.text_useradd_mobile);
		text_useradd_email = (EditText) findViewById(R.id.text_useradd_email);
		text_useradd_password = (EditText) findViewById(R.id.text_useradd_password);

		rl_useradd_password = (RelativeLayout) findViewById(R.id.rl_useradd_password);
		rl_useradd_roletype = (RelativeLayout) findViewById(R.id.rl_useradd_roletype);
		rl_useradd_attentype = (RelativeLayout) findViewById(R.id.rl_useradd_attentype);
		rl_useradd_bind = (RelativeLayout) findViewById(R.id.rl_useradd_bind);
		rl_useradd_organ = (RelativeLayout) findViewById(R.id.rl_useradd_organ);
		rl_useradd_holidayrules = (RelativeLayout) findViewById(R.id.rl_useradd_holidayrules);
		rl_useradd_workclass = (RelativeLayout) findViewById(R.id.rl_useradd_workclass);
		rl_useradd_punch = (RelativeLayout) findViewById(R.id.rl_useradd_punch);
		rl_useradd_device = (RelativeLayout) findViewById(R.id.rl_useradd_device);

		text_useradd_roletype = (TextView) findViewById(R.id.text_useradd_roletype);
		text_useradd_attentype = (TextView) findViewById(R.id.text_useradd_attentype);
		text_useradd_bind = (TextView) findViewById(R.id.text_useradd_bind);
		text_useradd_organ = (TextView) findViewById(R.id.text_useradd_organ);
		text_useradd_holidayrules = (TextView) findViewById(R.id.text_useradd_holidayrules);
		text_useradd_workclass = (TextView) findViewById(R.id.text_useradd_workclass);
		text_useradd_punch = (TextView) findViewById(R.id.text_useradd_punch);
		text_useradd_device = (TextView) findViewById(R.id.text_useradd_device);

		// 设置事件监听
		btn_useradd_back.setOnClickListener(this);
		img_useradd_ok.setOnClickListener(this);
		rl_useradd_roletype.setOnClickListener(this);
		rl_useradd_attentype.setOnClickListener(this);
		rl_useradd_bind.setOnClickListener(this);
		rl_useradd_organ.setOnClickListener(this);
		rl_useradd_holidayrules.setOnClickListener(this);
		rl_useradd_workclass.setOnClickListener(this);
		rl_useradd_punch.setOnClickListener(this);
		rl_useradd_device.setOnClickListener(this);
		// Must run after every findViewById above, because it writes into the title, account and
		// other text views.
		SetData();
	}

	public void SetData() {
		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		// No extras means add mode: the account field stays editable and the password row is
		// shown.
		if (bundle == null) {
			activity_type = 0;
			text_useradd_account.setEnabled(true);
			text_useradd_title.setText("添加员工");
			rl_useradd_password.setVisibility(View.VISIBLE);
		} else {
			// Any extras at all switch to edit mode. The password row is hidden, the account name
			// is locked, and the record fields are replaced from the extras. workclassId and
			// workclassName are not read here, so they stay blank until a class is picked.
			activity_type = 1;
			rl_useradd_password.setVisibility(View.GONE);
			text_useradd_account.setEnabled(false);
			text_useradd_title.setText("修改员工资料");
			// Bundle.getString returns null for a missing key, so any of these fields can become
			// null; only the four EditText values below are passed through AppUtil.setValue.
			accountId = bundle.getString("accountId");
			account = bundle.getString("accountName");
			userName = bundle.getString("userName");
			mobile = bundle.getString("mobile");
			email = bundle.getString("email");
			roleId = bundle.getString("roleId");
			roleName = bundle.getString("roleName");
			attenType = bundle.getString("attenType");
			attenTypeName = bundle.getString("attenTypeName");
			blindType = bundle.getString("blindType");
			blindTypeName = bundle.getString("blindTypeName");
			worktimeId = bundle.getString("worktimeId");
			worktimeName = bundle.getString("worktimeName");
			locationId = bundle.getString("locationId");
			locationName = bundle.getString("locationName");
			deviceId = bundle.getString("deviceId");
			deviceName = bundle.getString("deviceName");
			orgId = bundle.getString("orgId");
			orgName = bundle.getString("orgName");

			text_useradd_account.setText(AppUtil.setValue(account));
			text_useradd_username.setText(AppUtil.setValue(userName));
			text_useradd_mobile.setText(AppUtil.setValue(mobile));
			text_useradd_email.setText(AppUtil.setValue(email));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_useradd_back:
			finish();
			break;
		case R.id.img_useradd_ok:
			// Captures the current field text into the member fields that the worker threads will
			// read.
			account = text_useradd_account.getText().toString().trim();
			userName = text_useradd_username.getText().toString().trim();
			password = text_useradd_password.getText().toString().trim();
			mobile = text_useradd_mobile.getText().toString().trim();
			email = text_useradd_email.getText().toString().trim();
			// The checks run in a fixed order, and only the first failure is shown. For example,
			// account "zhang" with an empty name shows the name message and sends nothing. The
			// mobile and email values must pass AppUtil.isMobileAndisTrimempty and
			// AppUtil.isEmailAndisTrimempty. The password is required only in add mode, the only
			// mode where its row is visible.
			if (!AppUtil.isTrimempty(account)) {
				if (!AppUtil.isTrimempty(userName)) {
					if (!AppUtil.isTrimempty(roleId)) {
						if (!AppUtil.isTrimempty(attenType)) {
							if (!AppUtil.isTrimempty(blindType)) {
								if (!AppUtil.isTrimempty(orgId)) {
									if (!AppUtil.isTrimempty(worktimeId)) {
										if (AppUtil.isMobileAndisTrimempty(mobile)) {
											if (AppUtil.isEmailAndisTrimempty(email)) {
												if (activity_type == 0) {
													if (!AppUtil.isTrimempty(password)) {
														addUser();
													} else {
														AppUtil.showToast(mactivity, "密码不能为空");
													}
												} else {
													updateUser();
												}
											} else {
												AppUtil.showToast(mactivity, "邮箱格式不正确");
											}
										} else {
											AppUtil.showToast(mactivity, "手机号码格式不正确");
										}
									} else {
										AppUtil.showToast(mactivity, "假日规则不能为空");
									}
								} else {
									AppUtil.showToast(mactivity, "组织机构不能为空");
								}
							} else {
								AppUtil.showToast(mactivity, "绑定手机不能为空");
							}
						} else {
							AppUtil.showToast(mactivity, "考勤类型不能为空");
						}
					} else {
						AppUtil.showToast(mactivity, "角色不能为空");
					}
				} else {
					AppUtil.showToast(mactivity, "姓名不能为空");
				}
			} else {
				AppUtil.showToast(mactivity, "账户不能为空");
			}
			break;
		case R.id.rl_useradd_roletype:
			// Each picker is started with the current id and name in its extras.
			intent = new Intent(mactivity, UserRoleActivity.class);
			bundle = new Bundle();
			bundle.putString("roleId", roleId);
			bundle.putString("roleName", roleName);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_useradd_attentype:
			intent = new Intent(mactivity, UserAttenActivity.class);
			bundle = new Bundle();
			bundle.putString("attenType", attenType);
			bundle.putString("attenTypeName", attenTypeName);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_useradd_bind:
			intent = new Intent(mactivity, UserBindActivity.class);
			bundle = new Bundle();
			bundle.putString("blindType", blindType);
			bundle.putString("blindTypeName", blindTypeName);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_useradd_organ:
			intent = new Intent(mactivity, UserOrganActivity.class);
			bundle = new Bundle();
			bundle.putString("orgId", orgId);
			bundle.putString("orgName", orgName);
			// The organisation picker is the only one that also receives state 1.
			bundle.putInt("state", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_useradd_holidayrules:
			intent = new Intent(mactivity, UserWorkTimeActivity.class);
			bundle = new Bundle();
			bundle.putString("worktimeId", worktimeId);
			bundle.putString("worktimeName", worktimeName);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_useradd_workclass:
			intent = new Intent(mactivity, UserWorkClassActivity.class);
			bundle = new Bundle();
			bundle.putString("workclassId", workclassId);
			bundle.putString("workclassName", workclassName);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_useradd_punch:
			intent = new Intent(mactivity, UserLocationActivity.class);
			bundle = new Bundle();
			bundle.putString("locationId", locationId);
			bundle.putString("locationName", locationName);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_useradd_device:
			intent = new Intent(mactivity, UserPunchDeviceActivity.class);
			bundle = new Bundle();
			bundle.putString("deviceId", deviceId);
			bundle.putString("deviceName", deviceName);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加员工
	 * 
	 * */
	private void addUser() {
		// The dialog is created and shown on the UI thread before the worker starts; add_handler
		// dismisses it.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在添加...");
		dialog.show();
		// Network work runs off the main thread, and the result string, which may be null, is
		// passed back through add_handler as the message object.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getappAccountAddUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("accountName", account));
				params.add(new BasicNameValuePair("userName", userName));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("mobile", mobile));
				params.add(new BasicNameValuePair("email", email));
				// cardId and description are always sent empty. Unlike updateUser, the work class,
				// device and location ids are sent even when blank.
				params.add(new BasicNameValuePair("cardId", ""));
				params.add(new BasicNameValuePair("description", ""));
				params.add(new BasicNameValuePair("roleId", roleId));
				params.add(new BasicNameValuePair("orgId", orgId));
				params.add(new BasicNameValuePair("comWorkId", worktimeId));
				params.add(new BasicNameValuePair("workClassId", workclassId));
				params.add(new BasicNameValuePair("accountType", attenType));
				params.add(new BasicNameValuePair("bindFlag", blindType));
				params.add(new BasicNameValuePair("devices", deviceId));
				params.add(new BasicNameValuePair("locations", locationId));
				String result = httpSend.sendPostData(url, params);
				Message msg = new Message();
				msg.obj = result;
				add_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created as a field with the no-argument Handler constructor, so it binds to the Looper of
	 * the thread that constructs the activity, and handleMessage runs there.
	 */
	Handler add_handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				// A null result and a null parse result both end in the same generic failure
				// toast; otherwise the "code" entry is compared with SystemConstant values.
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,添加员工成功");
						// On success the list in UserManageActivity is refreshed through its
						// static instance before this screen closes.
						UserManageActivity.instance.listview.onHeaderRefresh();
						finish();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// For RESPONSE_CODE_FAIL no toast is shown; refreshtoken is called
						// instead.
						refreshtoken();
					} else {
						// Any other code shows the server's "message" entry as the toast text.
						String message = map.get("message").toString();
						AppUtil.showToast(mactivity, message);
					}
				} else {
					AppUtil.showToast(mactivity, "员工添加失败");
				}
			} else {
				AppUtil.showToast(mactivity, "员工添加失败");
			}
		}
	};

	/**
	 * 修改员工资料
	 * */
	private void updateUser() {
		dialog = CustomProgressDialog.createDialog(mactivity, "正在修改...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getappAccountUpdateUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The record is identified by accountId from the extras; the account name and
				// password are not sent.
				params.add(new BasicNameValuePair("accountId", accountId));
				params.add(new BasicNameValuePair("userName", userName));
				params.add(new BasicNameValuePair("mobile", mobile));
				params.add(new BasicNameValuePair("email", email));
				params.add(new BasicNameValuePair("roleId", roleId));
				params.add(new BasicNameValuePair("orgId", orgId));
				params.add(new BasicNameValuePair("comWorkId", worktimeId));
				params.add(new BasicNameValuePair("accountType", attenType));
				params.add(new BasicNameValuePair("bindFlag", blindType));
				// Blank device, location and work class ids are left out of the request rather than sent
				// empty.
				if (!AppUtil.isTrimempty(deviceId)) {
					params.add(new BasicNameValuePair("devices", deviceId));
				}
				if (!AppUtil.isTrimempty(locationId)) {
					params.add(new BasicNameValuePair("locations", locationId));
				}
				if (!AppUtil.isTrimempty(workclassId)) {
					params.add(new BasicNameValuePair("workClassId", workclassId));
				}
				String result = httpSend.sendPostData(url, params);
				Message msg = new Message();
				msg.obj = result;
				update_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Mirrors add_handler, except that on success it writes the edited values back into
	 * UserActivity.instance instead of refreshing a list.
	 */
	Handler update_handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,修改员工资料成功");
						// finish only schedules the close, so the assignments below still run
						// during this call.
						finish();
						UserActivity.instance.accountId = accountId;
						UserActivity.instance.userName = userName;
						UserActivity.instance.accountName = account;
						UserActivity.instance.mobile = mobile;
						UserActivity.instance.email = email;
						UserActivity.instance.roleId = roleId;
						UserActivity.instance.roleName = roleName;
						UserActivity.instance.attenType = attenType;
						UserActivity.instance.attenTypeName = attenTypeName;
						UserActivity.instance.blindType = blindType;
						UserActivity.instance.blindTypeName = blindTypeName;
						UserActivity.instance.worktimeId = worktimeId;
						UserActivity.instance.worktimeName = worktimeName;
						// The work class is copied only when non-blank, because edit mode starts
						// it blank; without this check, a class left untouched would overwrite
						// UserActivity's value with an empty one.
						if (!AppUtil.isTrimempty(workclassId)) {
							UserActivity.instance.workclassId = workclassId;
							UserActivity.instance.workclassName = workclassName;
						}
						// Location and device are copied even when blank, so clearing them on this
						// screen also clears them in UserActivity.
						UserActivity.instance.locationId = locationId;
						UserActivity.instance.locationName = locationName;
						UserActivity.instance.deviceId = deviceId;
						UserActivity.instance.deviceName = deviceName;
						UserActivity.instance.orgId = orgId;
						UserActivity.instance.orgName = orgName;
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else {
						String message = map.get("message").toString();
						AppUtil.showToast(mactivity, message);
					}
				} else {
					AppUtil.showToast(mactivity, "修改员工资料失败");
				}
			} else {
				AppUtil.showToast(mactivity, "修改员工资料失败");
			}
		}
	};
}

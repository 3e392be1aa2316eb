/*
 * Runs a three-step login on background threads. First the organisation name from the form is
 * posted to get its identifier. Then an OAuth login is made with the account joined to that
 * identifier, and finally the account profile is fetched. Each thread passes its raw response
 * string to its own Handler, created on the main thread, which parses it with JsonAnalyze and
 * either starts the next step or dismisses the shared progress dialog and shows a toast. Tokens go
 * to the "oauth" preferences, profile fields to "user", and checkbox and network choices to
 * "remember"; init() reads these and can jump straight to MainActivity.
 */
package com.lannovik.acsp.software.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.ActivityManager;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.service.AppVersionService;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText login_account;
	private EditText login_pwd;
	private EditText login_organ;
	private Button btn_login;
	private CheckBox checkbox_account;
	private CheckBox checkbox_auto;
	private TextView text_register;
	private TextView text_findpwd;
	private LinearLayout ll_net_choose;
	private RadioGroup radio_group;
	private RadioButton radio_innernet;
	private RadioButton radio_outernet;

	private SharedPreferences spf;
	private SharedPreferences userspf;

	private final int INNERNET = 0;
	private final int OUTERNET = 1;
	/**
	 * Fixed to OUTERNET, so init() always takes its else branch: the network-choice row is hidden
	 * and networkchoose becomes 2, whatever is stored under "remember_net".
	 */
	private final int CURRENT_NET = OUTERNET;

	private String useraccount = "";
	private String accountId = "";
	private String pwd = "";
	private String unitname = "";
	/**
	 * Filled by organhandler from the organisation lookup's "data" field and used by Loadlogin to
	 * build the login account; it is also stored in the "user" preferences after the profile
	 * loads.
	 */
	private String unitEname = "";
	private String loginName = "";
	/**
	 * A value of 1 selects the first server set and any other value selects the second; the radio
	 * group stores it as INNERNET + 1 or OUTERNET + 1, so 1 or 2.
	 */
	private int networkchoose = 1;
	private boolean rember_account = true;
	private boolean rember_auto = true;
	private Intent intent = null;
	/**
	 * One progress dialog spans the whole three-step chain. LoadOragn creates it, and whichever
	 * handler ends the chain dismisses it and sets it to null, so later dismiss checks skip it.
	 */
	private Dialog dialog;

	public HttpSend httpSend = null;
	public Map<String, Object> map = null;
	private SharedPreferences remberspf = null;
	private Activity mactivity = null;

	/**
	 * Handles step one on the main thread. A null result, an empty parse or a non-OK code all
	 * dismiss the dialog and report that the organisation does not exist. On success the dialog
	 * stays open while Loadlogin runs.
	 */
	public Handler organhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			System.out.println("result=" + result);
			if (result == null) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				AppUtil.showToast(mactivity, "组织机构不存在");
			} else {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null && map.size() > 0) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						unitEname = map.get("data").toString();
						Loadlogin();
					} else {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						AppUtil.showToast(mactivity, "组织机构不存在");
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					AppUtil.showToast(mactivity, "组织机构不存在");
				}
			}
		}
	};

	/**
	 * Handles step two. On an OK code the "data" field is parsed again as its own JSON object to
	 * read the token fields; every other outcome dismisses the dialog and shows the
	 * wrong-credentials toast.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result == null) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				AppUtil.showToast(mactivity, "用户名或密码不正确");
			} else {
				map = JsonAnalyze.getInstance().getbyJsonObject(result);

				if (map != null && map.size() > 0) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);

						String access_token = map_data.get("access_token").toString();
						String token_type = map_data.get("token_type").toString();
						int expires_in = Integer.parseInt(map_data.get("expires_in").toString());
						String refresh_token = map_data.get("refresh_token").toString();

						// commit() writes synchronously, so the tokens are stored before
						// LoadAccount's thread starts.
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("access_token", access_token);
						editor.putString("token_type", token_type);
						// The token lifetime is stored as an int under the key "bearer", not
						// "expires_in".
						editor.putInt("bearer", expires_in);
						editor.putString("refresh_token", refresh_token);
						editor.commit();

						LoadAccount();
					} else {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						AppUtil.showToast(mactivity, "用户名或密码不正确");
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					AppUtil.showToast(mactivity, "用户名或密码不正确");
				}
			}
		}
	};
	/**
	 * Handles step three. It dismisses the dialog before looking at the result, so every outcome,
	 * including success, ends the progress display.
	 */
	public Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result == null) {
				AppUtil.showToast(mactivity, "用户名或密码不正确");
			} else {
				map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null && map.size() > 0) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						// Both flags default to 0. If either is missing or not numeric, the
						// exception is swallowed and whatever was parsed so far stands, so the
						// account is treated as active.
						int deleteFlag = 0;
						int lockFlag = 0;
						try {
							deleteFlag = Integer.parseInt(map_data.get("deleteFlag").toString());
							lockFlag = Integer.parseInt(map_data.get("lockFlag").toString());
						} catch (Exception e) {
						}
						if (deleteFlag == 0 && lockFlag == 0) {

							SharedPreferences.Editor editor1 = userspf.edit();
							editor1.putString("accountId", map_data.get("accountId").toString());
							editor1.putString("accountName", map_data.get("accountName").toString());
							editor1.putString("cardId", map_data.get("cardId").toString());
							// Fields read with putIfPresent are optional, while fields read
							// directly with get().toString() are expected in every profile
							// response.
							putIfPresent(editor1, "description", map_data, "description");
							editor1.putString("email", map_data.get("email").toString());
							editor1.putString("expires_in", map_data.get("expires_in").toString());
							editor1.putString("loginName", map_data.get("loginName").toString());
							editor1.putString("mobile", map_data.get("mobile").toString());
							editor1.putString("type", map_data.get("type").toString());
							editor1.putString("userName", map_data.get("userName").toString());
							// This stores the name typed in the form, but the later putIfPresent
							// for "comOrgName" overwrites the same key when the server sends that
							// field, because the last put to a key before commit wins.
							editor1.putString("unitname", unitname);
							editor1.putString("unitEname", unitEname);
							editor1.putString("orgName", map_data.get("orgName").toString());
							editor1.putString("accountType", map_data.get("accountType").toString());
							putIfPresent(editor1, "deleteflag", map_data, "deleteFlag");
							editor1.putString("bindflag", map_data.get("bindFlag").toString());
							editor1.putString("imgPath", map_data.get("imgPath").toString());
							try {
								putIfPresent(editor1, "lockflag", map_data, "lockFlag");
								putIfPresent(editor1, "unitname", map_data, "comOrgName");
								putIfPresent(editor1, "usePhoneNo", map_data, "usePhoneNo");
								putIfPresent(editor1, "comOrgName", map_data, "comOrgName");
								putIfPresent(editor1, "roleId", map_data, "roleId");
								putIfPresent(editor1, "roleName", map_data, "roleName");
								putIfPresent(editor1, "comWorkId", map_data, "comWorkId");
								putIfPresent(editor1, "comWorkName", map_data, "comWorkName");
								putIfPresent(editor1, "comOrgId", map_data, "comOrgId");
							} catch (Exception e) {
								e.printStackTrace();
							}
							editor1.commit();
							// The login screen finishes after MainActivity starts, so Back from
							// the main screen does not return here.
							intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
							LoginActivity.this.finish();
						} else {
							// Delete takes priority over lock. For example, deleteFlag 1 with
							// lockFlag 1 shows only the not-found toast. A flag value other than 0
							// or 1, such as 2, fails the active check but shows no toast.
							if (deleteFlag == 1) {
								AppUtil.showToast(mactivity, "该用户不存在");
							} else if (lockFlag == 1) {
								AppUtil.showToast(mactivity, "该用户被冻结");
							}
						}
					} else {
						// For a non-OK code the server's own "message" text is shown as the toast.
						String message = map.get("message").toString();
						AppUtil.showToast(mactivity, message);
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mactivity = this;
		// init() loads the stored account name and unit name that the following test-account check
		// compares against.
		init();
		if (!(useraccount.equals("test") && unitname.equals("示例单位"))) {// 测试账号，不进行版本更新
			checkVersion();// 版本检查
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		useraccount = userspf.getString("accountName", "");
		unitname = userspf.getString("unitname", "");
		login_organ.setText(unitname);
		if (SystemConstant.isShowAccount) {
			login_account.setText(useraccount);
		}
	}

	public void init() {
		SystemConstant.isShowAccount = false;
		// The three preference files are opened before anything else in init() reads from them.
		spf = this.getSharedPreferences("oauth", MODE_PRIVATE);
		userspf = this.getSharedPreferences("user", MODE_PRIVATE);
		remberspf = this.getSharedPreferences("remember", MODE_PRIVATE);
		rember_account = remberspf.getBoolean("remember_account", true);
		rember_auto = remberspf.getBoolean("remember_auto", true);
		useraccount = userspf.getString("accountName", "");
		accountId = userspf.getString("accountId", "");
		loginName = userspf.getString("loginName", "");
		unitname = userspf.getString("unitname", "");
		login_account = (EditText) findViewById(R.id.login_account);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_organ = (EditText) findViewById(R.id.login_organ);
		btn_login = (Button) findViewById(R.id.btn_login);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		radio_innernet = (RadioButton) findViewById(R.id.radio_innernet);
		radio_outernet = (RadioButton) findViewById(R.id.radio_outernet);
		checkbox_account = (CheckBox) findViewById(R.id.checkbox_account);
		checkbox_auto = (CheckBox) findViewById(R.id.checkbox_auto);
		text_register = (TextView) findViewById(R.id.text_register);
		text_findpwd = (TextView) findViewById(R.id.text_findpwd);
		btn_login.setOnClickListener(this);
		text_register.setOnClickListener(this);
		text_findpwd.setOnClickListener(this);
		ll_net_choose = (LinearLayout) findViewById(R.id.ll_net_choose);

		// Only the inner-network build reads the remembered choice, defaulting to 1. The outer
		// build forces 2 and hides the chooser.
		if (CURRENT_NET == INNERNET) {
			networkchoose = remberspf.getInt("remember_net", 1);
		} else {
			networkchoose = 2;
			ll_net_choose.setVisibility(View.GONE);
		}
		if (networkchoose == 1) {
			ASCPUtil.IPNET = "http://192.168.12.151:8080";
			ASCPUtil.IPNET_COMM = "http://192.168.12.151:8080/web";
			ASCPUtil.OAUTHURL = "http://192.168.12.151:8080/acsp-restfull/platform";
			radio_innernet.setChecked(true);
		} else {
			ASCPUtil.IPNET = "http://attendance.example";
			ASCPUtil.IPNET_COMM = "http://attendance.example/web";
			ASCPUtil.OAUTHURL = "http://attendance.example/acsp-restfull/platform";
			radio_outernet.setChecked(true);
		}
		login_organ.setText(unitname);
		// With "remember_account" on, the last stored account name prefills the account box and
		// the checkbox is drawn in the highlight colour.
		if (rember_account) {
			checkbox_account.setChecked(true);
			checkbox_account.setTextColor(getResources().getColor(R.color.lightblue));
			login_account.setText(useraccount);
		} else {
			checkbox_account.setChecked(false);
			checkbox_account.setTextColor(getResources().getColor(R.color.grayblack));
		}
		if (rember_auto) {
			checkbox_auto.setChecked(true);
			checkbox_auto.setTextColor(getResources().getColor(R.color.lightblue));
		} else {
			checkbox_auto.setChecked(false);
			checkbox_auto.setTextColor(getResources().getColor(R.color.grayblack));
		}
		// Auto-login needs a non-blank stored accountId and "remember_auto" both set. It
		// re-applies the server URLs and opens MainActivity without any network request. finish()
		// does not return early, so the listeners below are still attached.
		if (!AppUtil.isTrimempty(accountId) && rember_auto) {
			if (networkchoose == 1) {
				ASCPUtil.IPNET = "http://192.168.12.151:8080";
				ASCPUtil.IPNET_COMM = "http://192.168.12.151:8080/web";
				ASCPUtil.OAUTHURL = "http://192.168.12.151:8080/acsp-restfull/platform";
				radio_innernet.setChecked(true);
			} else {
				ASCPUtil.IPNET = "http://attendance.example";
				ASCPUtil.IPNET_COMM = "http://attendance.example/web";
				ASCPUtil.OAUTHURL = "http://attendance.example/acsp-restfull/platform";
				radio_outernet.setChecked(true);
			}
			intent = new Intent(LoginActivity.this, MainActivity.class);

			startActivity(intent);
			LoginActivity.this.finish();
		}
		// Each checkbox change is saved at once, so the next launch's init() sees it even if no
		// login happens.
		checkbox_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkbox_account.setTextColor(getResources().getColor(R.color.lightblue));
				} else {
					checkbox_account.setTextColor(getResources().getColor(R.color.grayblack));
				}
				SharedPreferences.Editor editor = remberspf.edit();
				editor.putBoolean("remember_account", isChecked);
				editor.commit();
			}
		});
		checkbox_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkbox_auto.setTextColor(getResources().getColor(R.color.lightblue));
				} else {
					checkbox_auto.setTextColor(getResources().getColor(R.color.grayblack));
				}
				SharedPreferences.Editor editor = remberspf.edit();
				editor.putBoolean("remember_auto", isChecked);
				editor.commit();
			}
		});
		// Switching network rewrites the static server URLs for all later requests and saves 1 or
		// 2 under "remember_net".
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radio_innernet.getId() == checkedId) {
					ASCPUtil.IPNET = "http://192.168.12.151:8080";
					ASCPUtil.IPNET_COMM = "http://192.168.12.151:8080/web";
					ASCPUtil.OAUTHURL = "http://192.168.12.151:8080/acsp-restfull/platform";
					SharedPreferences.Editor editor = remberspf.edit();
					editor.putInt("remember_net", INNERNET + 1);
					editor.commit();
				} else if (radio_outernet.getId() == checkedId) {
					ASCPUtil.IPNET = "http://attendance.example";
					ASCPUtil.IPNET_COMM = "http://attendance.example/web";
					ASCPUtil.OAUTHURL = "http://attendance.example/acsp-restfull/platform";
					SharedPreferences.Editor editor = remberspf.edit();
					editor.putInt("remember_net", OUTERNET + 1);
					editor.commit();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			useraccount = login_account.getText().toString().trim();
			pwd = login_pwd.getText().toString().trim();
			unitname = login_organ.getText().toString().trim();
			if (!AppUtil.isTrimempty(useraccount)) {
				if (!AppUtil.isTrimempty(pwd)) {
					if (!AppUtil.isTrimempty(unitname)) {
						if (AppUtil.isNetworkAvailable(this)) {
							LoadOragn();
						} else {
							AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态!");
						}
					} else {
						AppUtil.showToast(mactivity, "机构不能为空!");
					}
				} else {
					AppUtil.showToast(mactivity, "密码不能为空!");
				}
			} else {
				AppUtil.showToast(mactivity, "账户不能为空!");
			}
			break;
		case R.id.text_register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.text_findpwd:
			Intent intent1 = new Intent(LoginActivity.this, FindPwdActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the chain by showing the dialog, then posts the URL-encoded organisation name off the
	 * main thread. If encoding throws, an empty string is posted instead.
	 */
	public void LoadOragn() {
		dialog = CustomProgressDialog.createDialog(this, "正在登录...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String unitname = "";
				try {
					unitname = URLEncoder.encode(LoginActivity.this.unitname, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String result = httpSend.sendPostData(ASCPUtil.getOrganEnameUrl(), unitname);// 根据机构名获取机构英文名
				Message msg = new Message();
				msg.obj = result;
				// The response, possibly null, travels in Message.obj, and organhandler treats
				// null as a failed lookup.
				organhandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Step two reuses the dialog shown by LoadOragn rather than creating its own. The account is
	 * the typed name joined to the resolved identifier, for example "user1" and "demo" give
	 * "user1@demo".
	 */
	public void Loadlogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String account = useraccount + "@" + unitEname;
				String result = httpSend.getOAuthLogin(ASCPUtil.getOAuthServiceUrl(), account, pwd);// OAuth登录
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Step three sends a GET to the account URL after the tokens have been committed by handler.
	 */
	public void LoadAccount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(LoginActivity.this);
				String result = httpSend.sendGetData(ASCPUtil.getAccountUrl());// 获取账户信息
				Message msg = new Message();
				msg.obj = result;
				myhandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * The version check runs as a separate service, so the login screen does not wait for it.
	 */
	private void checkVersion() {
		Intent intent = new Intent(this, AppVersionService.class);
		startService(intent);
	}

	/**
	 * A null field is skipped rather than stored. Because the editor is not cleared, any value
	 * saved under that key by an earlier login stays in place.
	 */
	private void putIfPresent(SharedPreferences.Editor editor, String key, Map<String, Object> data, String field) {
		Object value = data.get(field);
		if (value != null) {
			editor.putString(key, value.toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				ActivityManager.getInstance().exit();
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Runs the Wi-Fi setup of an attendance device. It starts an XlwDevice smart-config broadcast
 * using the SSID and password from the launching intent, and a 100-second countdown drawn on a
 * progress ring. When the device answers through onSmartFound or onReceive, its serial is parsed
 * and a background HTTP POST registers it with the server. The server's reply drives the final
 * screen. The fields flag, time, timer and isAddFlag are shared by the listener callbacks, the
 * three Handlers and the button clicks, and they decide whether a second discovery is ignored,
 * when the search gives up, and what the OK button does.
 */
package com.lannovik.acsp.software.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.RoundProgressBar;
import com.renrolor.util.XlwDevice;
import com.renrolor.util.XlwDevice.XlwDeviceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The lint warning is silenced because the three Handlers are anonymous inner classes that hold a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class DeviceConnActivity extends BaseActivity implements OnClickListener {

	private Button btn_deviceconn_back;
	private TextView text_deviceconn_message;
	private TextView text_deviceconn_desc;
	private Button btn_deviceconn_ok;
	private RoundProgressBar roundprogressbar;
	private LinearLayout ll_deviceconn_contnet;
	private TextView text_deviceconn_content1;
	private TextView text_deviceconn_content2;
	private LinearLayout ll_deviceconn_mac;
	private TextView text_deviceconn_sn;
	private TextView text_deviceconn_mac;
	private TextView text_deviceconn_ip;
	private LinearLayout ll_deviceconn_message;
	/**
	 * Set in onCreate before init runs, so that the background thread in addDevice can obtain
	 * HttpSend with an activity context.
	 */
	private Activity mactivity;
	private HttpSend httpSend = null;
	private String ssid = "";
	private String password = "";
	private String deviceName = "";
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listmap_wifidevice = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listmap_devicelist = new ArrayList<Map<String, Object>>();
	/**
	 * deviceId, devicemac and deviceip are filled when the device is discovered, and are written
	 * into the SN, MAC and IP labels once the add request returns.
	 */
	private String deviceId = "";
	private String devicemac = "";
	private String deviceip = "";
	/**
	 * Becomes true only after the server confirms the add. From then on the OK button closes the
	 * screen instead of restarting the search.
	 */
	private boolean isAddFlag = false;
	private SharedPreferences userspf = null;
	private String accountId = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_connection);
		mactivity = this;
		init();
	}

	/**
	 * The intent must carry extras holding ssid, password and deviceName, because getExtras is
	 * dereferenced directly.
	 */
	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		ssid = bundle.getString("ssid");
		password = bundle.getString("password");
		deviceName = bundle.getString("deviceName");
		userspf = getSharedPreferences("user", MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");

		btn_deviceconn_back = (Button) findViewById(R.id.btn_deviceconn_back);
		ll_deviceconn_message = (LinearLayout) findViewById(R.id.ll_deviceconn_message);
		text_deviceconn_message = (TextView) findViewById(R.id.text_deviceconn_message);
		text_deviceconn_desc = (TextView) findViewById(R.id.text_deviceconn_desc);
		btn_deviceconn_ok = (Button) findViewById(R.id.btn_deviceconn_ok);
		roundprogressbar = (RoundProgressBar) findViewById(R.id.roundprogressbar);
		ll_deviceconn_contnet = (LinearLayout) findViewById(R.id.ll_deviceconn_contnet);
		text_deviceconn_content1 = (TextView) findViewById(R.id.text_deviceconn_content1);
		text_deviceconn_content2 = (TextView) findViewById(R.id.text_deviceconn_content2);
		ll_deviceconn_mac = (LinearLayout) findViewById(R.id.ll_deviceconn_mac);
		text_deviceconn_sn = (TextView) findViewById(R.id.text_deviceconn_sn);
		text_deviceconn_mac = (TextView) findViewById(R.id.text_deviceconn_mac);
		text_deviceconn_ip = (TextView) findViewById(R.id.text_deviceconn_ip);
		btn_deviceconn_back.setOnClickListener(this);
		btn_deviceconn_ok.setOnClickListener(this);
		// 启动配置
		XlwDevice.getInstance().SmartConfigStart(ssid, password, 120000);
		// The countdown is 100 one-second ticks, so the screen gives up after about 100 s, while
		// the smart-config call was given 120000 ms.
		codecountdown();
		// 监听回调的内容
		XlwDevice.getInstance().SetXlwDeviceListener(
				new XlwDeviceListener() {

					// Stops the broadcast as soon as the device reports itself. The flag check
					// lets only the first report of each attempt trigger addDevice, so repeated
					// callbacks do not register the device twice.
					@Override
					public boolean onSmartFound(String strPeerMac,
							String strPeerIp, String strVer,
							String strCapability, String strExt) {
						XlwDevice.getInstance().SmartConfigStop();
						if (flag) {
							flag = false;
							deviceId = getDeviceSN(strExt);
							deviceip = strPeerIp;
							devicemac = strPeerMac;
							addDevice(deviceId, devicemac);
						}
						return true;
					}

					// Search results are ignored; discovery relies on onSmartFound alone.
					@Override
					public boolean onSearchFound(String strPeerMac,
							String strPeerIp, String strVer,
							String strCapability, String strExt) {
						return true;
					}

					@Override
					public void onStatusChange(String strPeerMac, int nStatus) {
					}

					// Decodes the first nLen bytes with the platform default charset and posts
					// them as what 101, so the parsing and UI update happen on the main thread
					// inside MsgHandler.
					@Override
					public void onReceive(String strPeerMac, byte[] szData,
							int nLen) {
						String rsp = new String(szData, 0, nLen);
						Message msg = new Message();
						msg.obj = rsp;
						msg.what = 101;
						MsgHandler.sendMessage(msg);
					}

					// Known library error codes pass through unchanged as the message code, and
					// any other value collapses to 100. For example, nErr -7 becomes what 100 and
					// shows the generic connection-error text. Code 100 cannot collide with 101,
					// which is reserved for received data.
					@Override
					public void onSendError(String strPeerMac, int nSN, int nErr) {
						Message msg = new Message();
						if (nErr == -1) {
							msg.what = -1;
						} else if (nErr == -10) {
							msg.what = -10;
						} else if (nErr == -2) {
							msg.what = -2;
						} else if (nErr == -11) {
							msg.what = -11;
						} else if (nErr == -3) {
							msg.what = -3;
						} else if (nErr == -4) {
							msg.what = -4;
						} else {
							msg.what = 100;
						}
						MsgHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Every error code releases the library, swaps the progress content for the message panel with
	 * a reconnect button, and stops the countdown. Code 101 instead parses the serial from the
	 * received text and registers it, using the MAC stored by onSmartFound; that MAC is still ""
	 * if onSmartFound has not run.
	 */
	public Handler MsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -1) {
				XlwDevice.getInstance().LibraryRelease();
				text_deviceconn_message.setText("服务繁忙...");
				ll_deviceconn_contnet.setVisibility(View.GONE);
				ll_deviceconn_message.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setText("重新连接");
				timeCancle();
			} else if (msg.what == -10) {
				XlwDevice.getInstance().LibraryRelease();
				text_deviceconn_message.setText("连接超时...");
				ll_deviceconn_contnet.setVisibility(View.GONE);
				ll_deviceconn_message.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setText("重新连接");
				timeCancle();
			} else if (msg.what == -2) {
				XlwDevice.getInstance().LibraryRelease();
				text_deviceconn_message.setText("mac地址无效...");
				ll_deviceconn_contnet.setVisibility(View.GONE);
				ll_deviceconn_message.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setText("重新连接");
				timeCancle();
			} else if (msg.what == -11) {
				XlwDevice.getInstance().LibraryRelease();
				text_deviceconn_message.setText("设备离线...");
				ll_deviceconn_contnet.setVisibility(View.GONE);
				ll_deviceconn_message.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setText("重新连接");
				timeCancle();
			} else if (msg.what == -3) {
				XlwDevice.getInstance().LibraryRelease();
				text_deviceconn_message.setText("ip地址无效...");
				ll_deviceconn_contnet.setVisibility(View.GONE);
				ll_deviceconn_message.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setText("重新连接");
				timeCancle();
			} else if (msg.what == -4) {
				XlwDevice.getInstance().LibraryRelease();
				text_deviceconn_message.setText("设备不在网络中...");
				ll_deviceconn_contnet.setVisibility(View.GONE);
				ll_deviceconn_message.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setText("重新连接");
				timeCancle();
			} else if (msg.what == 100) {
				XlwDevice.getInstance().LibraryRelease();
				text_deviceconn_message.setText("连接错误...");
				ll_deviceconn_contnet.setVisibility(View.GONE);
				ll_deviceconn_message.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setVisibility(View.VISIBLE);
				btn_deviceconn_ok.setText("重新连接");
				timeCancle();
			} else if (msg.what == 101) {
				// 回调onReceive
				XlwDevice.getInstance().LibraryRelease();
				String rsp = (String) msg.obj;
				deviceId = getDeviceSN(rsp);
				text_deviceconn_message.setText("正在添加设备...");
				addDevice(deviceId, devicemac);
			}
		}
	};

	/**
	 * Back stops the broadcast and clears the listener before finishing, so callbacks that arrive
	 * late do not post to a closed screen. OK either closes the screen after a successful add, or
	 * re-arms a fresh search.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_deviceconn_back:
			XlwDevice.getInstance().SmartConfigStop();
			XlwDevice.getInstance().SetXlwDeviceListener(null);
			timer.cancel();
			finish();
			break;
		case R.id.btn_deviceconn_ok:
			if (isAddFlag) {
				finish();
			} else {
				XlwDevice.getInstance().SmartConfigStart(ssid, password, 120000);
				// Re-arms the guard so that the next onSmartFound of this attempt calls addDevice
				// again.
				flag = true;
				// The counter must be reset before the new timer starts. After a timeout time is
				// 0, so without the reset the first tick would give -1. The handler only acts on
				// 0, so the search would then never time out.
				time = 100;
				codecountdown();
				roundprogressbar.setVisibility(View.VISIBLE);
				text_deviceconn_message.setText("正在搜索设备...");
				ll_deviceconn_contnet.setVisibility(View.GONE);
				btn_deviceconn_ok.setVisibility(View.GONE);
				ll_deviceconn_message.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the POST off the main thread. The raw response, possibly null, is handed to
	 * adddevice_handler, which does all the UI work. The parameters are the parsed serial, the
	 * deviceName from the intent, and the MAC.
	 */
	public void addDevice(final String deviceId, final String mac) {
		System.out.println("deviceId=" + deviceId);
		System.out.println("mac=" + mac);
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String addDeviceUrl = ASCPUtil.addDeviceUrl();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("deviceId", deviceId));
				params.add(new BasicNameValuePair("deviceName", deviceName));
				params.add(new BasicNameValuePair("macAddress", mac));
				String addDeviceResult = httpSend.sendPostData(addDeviceUrl,
						params);
				Message msg = new Message();
				msg.obj = addDeviceResult;
				adddevice_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The JSON reply is expected to contain a code entry. OK marks success, FAIL triggers
	 * refreshtoken and a token-expired message, and any other code shows the server's message
	 * entry. An unparsable or null reply gets a generic failure text. Every branch cancels the
	 * countdown.
	 */
	Handler adddevice_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String addDeviceResult = (String) msg.obj;
			ll_deviceconn_message.setVisibility(View.GONE);
			btn_deviceconn_ok.setVisibility(View.VISIBLE);
			if (addDeviceResult != null) {
				Map<String, Object> getmap = JsonAnalyze.getInstance()
						.getbyJsonObject(addDeviceResult);
				if (getmap != null) {
					String code = getmap.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						text_deviceconn_message.setText("添加设备完成");
						btn_deviceconn_ok.setText("确定");
						// Sets the shared static flag and latches isAddFlag, so the OK button now
						// finishes the screen.
						SystemConstant.isDeviceRefresh = true;
						isAddFlag = true;
						ll_deviceconn_contnet.setVisibility(View.VISIBLE);
						ll_deviceconn_mac.setVisibility(View.VISIBLE);
						text_deviceconn_content1.setText("添加成功");
						text_deviceconn_content2.setText("成功添加1个考勤机");
						timeCancle();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
						btn_deviceconn_ok.setText("重新添加");
						text_deviceconn_message.setText("添加设备失败");
						ll_deviceconn_contnet.setVisibility(View.VISIBLE);
						ll_deviceconn_mac.setVisibility(View.GONE);
						text_deviceconn_content1.setText("添加失败");
						text_deviceconn_content2.setText("token协议失效,"
								+ "请将考勤机重新设置进入smartconfig模式重新添加");
						timeCancle();
					} else {
						btn_deviceconn_ok.setText("重新添加");
						text_deviceconn_message.setText("添加设备失败");
						ll_deviceconn_contnet.setVisibility(View.VISIBLE);
						ll_deviceconn_mac.setVisibility(View.GONE);
						text_deviceconn_content1.setText("添加失败");
						text_deviceconn_content2.setText(getmap.get("message").toString()+",请将考勤机重新设置进入smartconfig模式重新添加");
						timeCancle();
					}
				} else {
					btn_deviceconn_ok.setText("重新添加");
					text_deviceconn_message.setText("添加设备失败");
					ll_deviceconn_contnet.setVisibility(View.VISIBLE);
					ll_deviceconn_mac.setVisibility(View.GONE);
					text_deviceconn_content1.setText("添加失败");
					text_deviceconn_content2.setText("添加考勤机失败,请将考勤机重新设置进入smartconfig模式重新添加");
					timeCancle();
				}
			} else {
				btn_deviceconn_ok.setText("重新添加");
				text_deviceconn_message.setText("添加设备失败");
				ll_deviceconn_contnet.setVisibility(View.VISIBLE);
				ll_deviceconn_mac.setVisibility(View.GONE);
				text_deviceconn_content1.setText("添加失败");
				text_deviceconn_content2.setText("添加考勤机失败,请将考勤机重新设置进入smartconfig模式重新添加");
				timeCancle();
			}
			// The identity labels are written in every branch, but their row is only made visible
			// on success.
			text_deviceconn_sn.setText("SN:" + deviceId);
			text_deviceconn_mac.setText("MAC:" + devicemac);
			text_deviceconn_ip.setText("IP:" + deviceip);
		}
	};

	/**
	 * Ticks remaining; the progress ring shows 100 - time, so it fills from 0 to 100.
	 */
	private int time = 100;
	private Timer timer = null;

	/**
	 * Uses a daemon Timer whose first tick comes 1 s after scheduling and then every 1 s. Each
	 * tick decrements time, updates the ring and posts time as the message code, and the timer
	 * cancels itself at 0. For example, tick 1 gives time 99 and progress 1, and tick 100 gives
	 * time 0 and posts what 0. Each call replaces the timer field, so timeCancle only stops the
	 * latest timer.
	 */
	private void codecountdown() {
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				time--;
				Message message = new Message();
				message.what = time;
				roundprogressbar.setProgress(100 - time);
				timeHandler.sendMessage(message);
				if (time <= 0)
					timer.cancel();
			}

		};
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Only code 0 acts. It then only acts if the OK button is still hidden, which means no error
	 * or add result has been shown yet and the search is really still running. In that case it
	 * stops the broadcast and shows the not-found result with a re-search button.
	 */
	Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (btn_deviceconn_ok.getVisibility() == View.GONE) {
					XlwDevice.getInstance().SmartConfigStop();
					roundprogressbar.setVisibility(View.GONE);
					roundprogressbar.setProgress(0);
					btn_deviceconn_ok.setVisibility(View.VISIBLE);
					btn_deviceconn_ok.setText("重新搜索");
					text_deviceconn_message.setText("搜索完成");
					ll_deviceconn_message.setVisibility(View.GONE);
					ll_deviceconn_contnet.setVisibility(View.VISIBLE);
					ll_deviceconn_mac.setVisibility(View.GONE);
					text_deviceconn_content1.setText("搜索完成");
					text_deviceconn_content2.setText("未搜索到考勤机,请检查wifi密码配置是否正确、网络是否正常,"
							+ "并重新将考勤机设置进入smartconfig模式进行搜索");
					ll_deviceconn_message.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True while an attempt is waiting for its first onSmartFound. It is cleared there and
	 * re-armed by the retry in onClick.
	 */
	private boolean flag = true;

	/**
	 * Keeps the trimmed last piece of the text split on "=". For example, "sn=ABC123 " gives
	 * "ABC123". Empty or blank input returns "".
	 */
	private String getDeviceSN(String rsp) {
		String deviceId = "";
		if (!AppUtil.isTrimempty(rsp)) {
			String strs[] = AppUtil.strsplit(rsp,"=");
			if(strs!=null && strs.length>0){
				deviceId = strs[strs.length-1].trim();
			}
		}
		return deviceId;
	}

	/**
	 * Relies on codecountdown having created timer, which init always does before any callback can
	 * arrive. Resetting the progress to 0 keeps a later search from starting with a partly filled
	 * ring.
	 */
	private void timeCancle() {
		timer.cancel();
		roundprogressbar.setVisibility(View.GONE);
		roundprogressbar.setProgress(0);
	}

}

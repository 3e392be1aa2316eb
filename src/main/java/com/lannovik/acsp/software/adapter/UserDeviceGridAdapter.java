/*
 * Shows one user's devices in a grid and lets the user send that user to a device or start
 * fingerprint enrollment on it. Each cell reads name, deviceid, deviceStatus and binder from its
 * row map, and a tap opens a confirmation dialog whose OK callback picks an action from the same
 * two flags. The three request methods share one shape: they post accountId and deviceId on a new
 * thread and hand the reply to a Handler. That Handler ends the activity's header refresh, then
 * reloads the list or renews the token depending on the response code.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.basedialog.BaseStyleDialog;
import com.lannovik.acsp.software.basedialog.CallBack;
import com.lannovik.acsp.software.setting.UserInfomationAndDeviceActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserDeviceGridAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the cell bound
	 * most recently.
	 */
	public ViewHolder holder;
	private UserInfomationAndDeviceActivity mActivity;
	
	public UserDeviceGridAdapter(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		// The context must be a UserInfomationAndDeviceActivity or this cast throws; the requests
		// below read its m_accountId and listview and call onHeaderRefresh and refreshtoken on it.
		mActivity = (UserInfomationAndDeviceActivity)context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a fresh cell is inflated and has its child views looked up; a recycled cell carries
		// its holder as the view tag, which avoids repeating the findViewById calls.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.user_device_gridview_item, null);
			holder = new ViewHolder();
			holder.ll_device_main = (LinearLayout)convertView.findViewById(R.id.ll_device_main);
			holder.tv_device_name = (TextView)convertView.findViewById(R.id.tv_device_name);
			holder.tv_device_id = (TextView)convertView.findViewById(R.id.tv_device_id);
			holder.tv_device_status = (TextView)convertView.findViewById(R.id.tv_device_status);
			holder.iv_device = (ImageView)convertView.findViewById(R.id.iv_device);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Every row map must hold non-null name, deviceid, deviceStatus and binder values, since
		// toString is called on each.
		holder.tv_device_name.setText(list.get(position).get("name").toString());
		holder.tv_device_id.setText(list.get(position).get("deviceid").toString());
		String deviceStatus = list.get(position).get("deviceStatus").toString();
		String binder = list.get(position).get("binder").toString();
		// Status "0", compared ignoring case, marks the device offline. Any other status shows
		// machine_2, and binder "1" then picks the issued label over the not-issued one. Example:
		// deviceStatus "1" with binder "0" gives machine_2 and the not-issued text.
		if (deviceStatus.equalsIgnoreCase("0")) {
			holder.tv_device_status.setText("设备离线");
			holder.iv_device.setImageResource(R.drawable.machine_1);
		}else{
			holder.iv_device.setImageResource(R.drawable.machine_2);
			if (binder != null && binder.equalsIgnoreCase("1")) {
				holder.tv_device_status.setText("已下发用户");
			}else{
				holder.tv_device_status.setText("未下发用户");
			}
		}
		
		// The listener captures this row's deviceStatus, binder and position when the cell is
		// bound, so a tap acts on the values shown when the cell was last drawn.
		holder.ll_device_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseStyleDialog bsd = new BaseStyleDialog(mActivity,R.style.dialog);
				// For an offline device the OK callback runs nothing. An online device with binder
				// "1" offers fingerprint enrollment, and every other online device offers sending
				// the user.
				if (deviceStatus.equalsIgnoreCase("0")) {
					bsd.setString("提醒", "设备离线", "是", "否");
					bsd.setCallBackOk(new CallBack() {
						public void execute(){
						}
					});
				}else{
					if (binder != null && binder.equalsIgnoreCase("1")) {
						bsd.setString("提醒", "是否要录入指纹", "是", "否");
						bsd.setCallBackOk(new CallBack() {
							public void execute(){
								regUserFinger(position);
							}
						});
					}else{
						bsd.setString("提醒", "是否要下发用户", "是", "否");
						bsd.setCallBackOk(new CallBack() {
							public void execute(){
								sendUser(position);
							}
						});
					}
				}
				bsd.show();
			}
		});
		return convertView;
	}
	
	/**
	 * 绑定用户到设备上
	 * @param position
	 */
	public void sendUser(final int position) {
		// The POST runs on a new thread, not on the caller's thread; the row's deviceid is read
		// when that thread runs.
		new Thread(
				new Runnable() {
					public void run() {
						HttpSend httpSend = HttpSend.getInstance(mActivity);
						List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
						listNVP.add(new BasicNameValuePair("accountId",mActivity.m_accountId));
						listNVP.add(new BasicNameValuePair("deviceId",list.get(position).get("deviceid").toString()));
						 
						String result = httpSend.sendPostData(ASCPUtil.synViewUserUrl(), listNVP);
						Message msg = new Message();
						msg.obj = result;
						sendUserHandler.sendMessage(msg);
					}
				}).start();
	} 
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the adapter, so
	 * handleMessage runs there and not on the worker thread. A null result shows a toast. A code
	 * of RESPONSE_CODE_OK reloads the list through onHeaderRefresh, and RESPONSE_CODE_FAIL calls
	 * refreshtoken. Any other code, or a reply that parses to null, does nothing further. The
	 * parsed map must contain code.
	 */
	Handler sendUserHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mActivity.listview.onHeaderRefreshComplete();
			String result = (String)msg.obj;
			if (result != null) {
				JsonAnalyze jsona = JsonAnalyze.getInstance();
				Map<String,Object> maps = jsona.getbyJsonObject(result);
				if (maps != null) {
					String str = maps.get("code").toString();
					if (str.equals(SystemConstant.RESPONSE_CODE_OK)) {
						mActivity.onHeaderRefresh();
					}else if (str.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						 mActivity.refreshtoken();
					}
				}
			}else{
				AppUtil.showToast(mActivity, "无数据");
			}		
		}
	};
	
	/**
	 * 录入用户指纹
	 * @param position
	 */
	public void regUserFinger(final int position) {
		// Same request as sendUser, posted to regUserFingerUrl, with the reply going to the
		// regUserFinger handler.
		new Thread(
				new Runnable() {
					public void run() {
						HttpSend httpSend = HttpSend.getInstance(mActivity);
						List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
						listNVP.add(new BasicNameValuePair("accountId",mActivity.m_accountId));
						listNVP.add(new BasicNameValuePair("deviceId",list.get(position).get("deviceid").toString()));
						 
						String result = httpSend.sendPostData(ASCPUtil.regUserFingerUrl(), listNVP);
						Message msg = new Message();
						msg.obj = result;
						regUserFinger.sendMessage(msg);
					}
				}).start();
	}
	
	/**
	 * Handles the reply the same way sendUserHandler does.
	 */
	Handler regUserFinger = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mActivity.listview.onHeaderRefreshComplete();
			String result = (String)msg.obj;
			if (result != null) {
				JsonAnalyze jsona = JsonAnalyze.getInstance();
				Map<String,Object> maps = jsona.getbyJsonObject(result);
				if (maps != null) {
					String str = maps.get("code").toString();
					if (str.equals(SystemConstant.RESPONSE_CODE_OK)) {
						mActivity.onHeaderRefresh();
					}else if (str.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						 mActivity.refreshtoken();
					}
				}
			}else{
				AppUtil.showToast(mActivity, "无数据");
			}		
		}
	};
	
	/**
	 * 同步用户指纹
	 * @param position
	 */
	public void synUserFinger(final int position) {
		// Same request again, against synUserFingerUrl, with the reply going to the synUserFinger
		// handler.
		new Thread(
				new Runnable() {
					public void run() {
						HttpSend httpSend = HttpSend.getInstance(mActivity);
						List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
						listNVP.add(new BasicNameValuePair("accountId",mActivity.m_accountId));
						listNVP.add(new BasicNameValuePair("deviceId",list.get(position).get("deviceid").toString()));
						 
						String result = httpSend.sendPostData(ASCPUtil.synUserFingerUrl(), listNVP);
						Message msg = new Message();
						msg.obj = result;
						synUserFinger.sendMessage(msg);
					}
				}).start();
	}
	
	Handler synUserFinger = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mActivity.listview.onHeaderRefreshComplete();
			String result = (String)msg.obj;
			if (result != null) {
				JsonAnalyze jsona = JsonAnalyze.getInstance();
				Map<String,Object> maps = jsona.getbyJsonObject(result);
				if (maps != null) {
					String str = maps.get("code").toString();
					if (str.equals(SystemConstant.RESPONSE_CODE_OK)) {
						mActivity.onHeaderRefresh();
					}else if (str.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						 mActivity.refreshtoken();
					}
				}
			}else{
				AppUtil.showToast(mActivity, "无数据");
			}		
		}
	};
	
	public final class ViewHolder {
		private LinearLayout ll_device_main;
    	private TextView tv_device_name;
		private TextView tv_device_id;
		private TextView tv_device_status;
		private ImageView iv_device;
    }
}

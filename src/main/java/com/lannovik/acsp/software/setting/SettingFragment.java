/*
 * Shows the settings list and refreshes the signed-in account from the server when the user pulls
 * the list header. onHeaderRefresh waits 500 ms, then getAccounts fetches the account on a worker
 * thread and passes the raw reply to account_handler on the main thread. For an active account the
 * handler copies the reply's fields into the private "user" preferences and rebuilds the list
 * adapter. For a deleted or locked account it clears accountId and opens the login screen. The
 * adapter is also rebuilt on every resume.
 */
package com.lannovik.acsp.software.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.SettingAdapter;
import com.lannovik.acsp.software.user.LoginActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.Map;

/**
 * 设置
 */
public class SettingFragment extends Fragment implements
		ListViewHeaderRefresh.OnHeaderRefreshListener {

	private ListViewHeaderRefresh listview;

	private HttpSend httpSend = null;
	private SettingAdapter adapter = null;

	private SharedPreferences userspf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.main_frag_setting, null);
		init(view);
		return view;
	}

	private void init(View view) {
		FragmentActivity activity = getActivity();
		// These "user" preferences are filled by account_handler, which also blanks their
		// accountId when the account is deleted or locked.
		userspf = activity.getSharedPreferences("user", FragmentActivity.MODE_PRIVATE);
		listview = (ListViewHeaderRefresh) view.findViewById(R.id.listview_setting);
		listview.setonHeaderRefreshListener(this);
		adapter = new SettingAdapter(getActivity());
		listview.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh SettingAdapter is set each time the fragment resumes, as after a successful
		// refresh, instead of notifying the existing one.
		adapter = new SettingAdapter(getActivity());
		listview.setAdapter(adapter);
	}

	public Handler account_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			System.out.println("res=" + result);
			// Called before the result is inspected, so the header's refresh state ends even when
			// the reply is null or does not parse.
			listview.onHeaderRefreshComplete();
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(
						result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance()
								.getbyJsonObject(data);
						// Both flags start at 0 and a parse failure is swallowed, so whatever was
						// parsed before the failure stands. For example, deleteFlag "1" with
						// lockFlag absent gives deleteFlag 1, lockFlag 0 and the logout branch.
						// With deleteFlag absent, both stay 0 and the account is treated as
						// active.
						int deleteFlag = 0, lockFlag = 0;
						try {
							deleteFlag = Integer.parseInt(map_data.get("deleteFlag")
									.toString());
							lockFlag = Integer.parseInt(map_data.get("lockFlag")
									.toString());
						} catch (Exception e) {
						}
						if (deleteFlag == 0 && lockFlag == 0) {
							SharedPreferences.Editor editor = userspf.edit();
							// Keys read with toString() must exist in data: a missing one throws
							// before commit(), so none of these values is saved; the other keys go
							// through AppUtil.toStr.
							editor.putString("accountId", map_data.get("accountId")
									.toString());
							editor.putString("accountName",
									map_data.get("accountName").toString());
							editor.putString("cardId", map_data.get("cardId")
									.toString());
							editor.putString("description", AppUtil.toStr(map_data.get("description")));
							editor.putString("email", map_data.get("email").toString());
							editor.putString("expires_in",
									map_data.get("expires_in").toString());
							editor.putString("loginName", map_data.get("loginName")
									.toString());
							editor.putString("mobile", map_data.get("mobile")
									.toString());
							editor.putString("type", map_data.get("type").toString());
							editor.putString("userName", map_data.get("userName")
									.toString());
							editor.putString("orgName", map_data.get("orgName")
									.toString());
							editor.putString("accountType",
									map_data.get("accountType").toString());
							// Stored under the lower-case names deleteflag and lockflag, which
							// differ from the JSON keys; unitname and comOrgName below both take
							// the reply's comOrgName.
							editor.putString("deleteflag", AppUtil.toStr(map_data.get("deleteFlag")));
							editor.putString("bindflag", map_data.get("bindFlag")
									.toString());
							editor.putString("imgPath", map_data.get("imgPath")
									.toString());
							editor.putString("unitname", AppUtil.toStr(map_data.get("comOrgName")));
							editor.putString("lockflag", AppUtil.toStr(map_data.get("lockFlag")));
							editor.putString("usePhoneNo",
									AppUtil.toStr(map_data.get("usePhoneNo")));
							editor.putString("comOrgId", AppUtil.toStr(map_data.get("comOrgId")));
							editor.putString("comOrgName", AppUtil.toStr(map_data.get("comOrgName")));
							editor.putString("roleId", AppUtil.toStr(map_data.get("roleId")));
							editor.putString("roleName", AppUtil.toStr(map_data.get("roleName")));
							editor.putString("comWorkId", AppUtil.toStr(map_data.get("comWorkId")));
							editor.putString("comWorkName", AppUtil.toStr(map_data.get("comWorkName")));
							editor.putString("locations", map_data.get("locations")
									.toString());
							editor.putString("locationNames",
									map_data.get("locationNames").toString());
							editor.putString("devices", map_data.get("devices")
									.toString());
							editor.putString("deviceNames", map_data.get("deviceNames")
									.toString());
							editor.putString("fpCount", map_data.get("fpCount")
									.toString());
							editor.putString("messageTipFlag",
									map_data.get("messageTipFlag").toString());
							// commit() writes synchronously, so the preferences hold the new
							// values before the adapter below is rebuilt.
							editor.commit();
							adapter = new SettingAdapter(getActivity());
							listview.setAdapter(adapter);
						} else {
							// deleteFlag is checked first, so an account with both flags set only
							// shows "该用户不存在". A flag value other than 0 or 1, such as 2, shows no
							// toast but still logs out.
							if (deleteFlag == 1) {
								AppUtil.showToast(getActivity(), "该用户不存在");
							} else if (lockFlag == 1) {
								AppUtil.showToast(getActivity(), "该用户被冻结");
							}
							SharedPreferences.Editor useredit = userspf.edit();
							// Only accountId is blanked; the other stored profile values stay in
							// place.
							useredit.putString("accountId", "");
							useredit.commit();
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
							getActivity().finish();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// Relies on the static MainActivity.instance being non-null when a fail
						// code arrives.
						MainActivity.instance.refreshtoken();
					}
				}

			}
		}
	};

	@Override
	public void onHeaderRefresh() {
		// Posted through the list view, so getAccounts starts on the main thread 500 ms after the
		// pull; the network call itself runs on the thread that getAccounts creates.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				getAccounts();
			}
		}, 500);
	}

	public void getAccounts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(getActivity());
				String result = httpSend.sendGetData(ASCPUtil.getAccountUrl());
				Message msg = new Message();
				msg.obj = result;
				account_handler.sendMessage(msg);
			}
		}).start();
	}

}

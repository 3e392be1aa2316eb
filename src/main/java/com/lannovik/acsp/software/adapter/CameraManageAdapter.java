/*
 * A list adapter for camera records that shows each camera's user and DID. Each row has an edit
 * button and a delete button. Edit opens AddCameraActivity in mode 2, filled in with the row's
 * fields. Delete asks for confirmation, then POSTs the row's id on a background thread. The result
 * comes back through delUserHandler, which removes the row and refreshes the list when the server
 * returns the OK code.
 */
package com.lannovik.acsp.software.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;
import com.lannovik.acsp.software.work.AddCameraActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CameraManageAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView call, so it only holds the holder of the row bound most
	 * recently.
	 */
	public ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;
	private Dialog dialog = null;
	
	/**
	 * Keeps a reference to the caller's list, so removing a row after a delete also changes the
	 * list the caller passed in.
	 */
	public CameraManageAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.camera_manage_item, null);
			holder = new ViewHolder();
			holder.text_cameramanage_item_name = (TextView) convertView
					.findViewById(R.id.text_cameramanage_item_name);
			holder.text_cameramanage_item_uid = (TextView) convertView
					.findViewById(R.id.text_cameramanage_item_uid);
			holder.btn_cameramanage_item_update = (Button) convertView.findViewById(R.id.btn_cameramanage_item_update);
			holder.btn_cameramanage_item_del = (Button) convertView.findViewById(R.id.btn_cameramanage_item_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each row map must hold non-null "cameraUser" and "cameraDID" entries; the edit button
		// also needs "id" and "cameraPwd".
		holder.text_cameramanage_item_name.setText(list.get(position).get("cameraUser").toString());
		holder.text_cameramanage_item_uid.setText(list.get(position).get("cameraDID").toString());
	      
		// Listeners are set again on every bind so that a recycled row acts on its current
		// position.
		holder.btn_cameramanage_item_update.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(context,AddCameraActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id",list.get(position).get("id").toString());
				bundle.putString("cameraName",list.get(position).get("cameraUser").toString());
				bundle.putString("cameraUID",list.get(position).get("cameraDID").toString());
				bundle.putString("cameraPwd",list.get(position).get("cameraPwd").toString());
				// State 2 tells AddCameraActivity to open in edit mode, using the id and the
				// current name, UID and password passed in the bundle.
				bundle.putInt("state", 2);
				intent.putExtras(bundle);
				context.startActivity(intent);
				// Clears the shared camera refresh flag right after the edit screen is started.
				SystemConstant.isCameraRefresh=false;
			}
		});
		
		holder.btn_cameramanage_item_del.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				AlertDialog.Builder reset_dialog = new AlertDialog.Builder(context);
				reset_dialog.setTitle("提示信息");
				reset_dialog.setMessage("你确定要删除该摄像机吗?");
				reset_dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {			
						delCamera(position);				
					}
				});
				// A null listener on the negative button just closes the confirmation dialog.
				reset_dialog.setNegativeButton("取消", null);
				reset_dialog.create().show();
			}
		});

		return convertView;
	}

	/**
	 * Shows a progress dialog, then sends the delete request on a new thread; delUserHandler
	 * dismisses the dialog.
	 */
	private void delCamera(final int position) {
		dialog = CustomProgressDialog.createDialog(context, "正在删除设备...");
		dialog.show();
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				String url = ASCPUtil.getdelCameraUrl();
				HttpSend httpSend = HttpSend.getInstance(context);
				List<NameValuePair> list1 = new ArrayList<NameValuePair>();
				list1.add(new BasicNameValuePair("id", list.get(position).get("id").toString()));				
				String result = httpSend.sendPostData(url, list1);
								
				Message msg=new Message();
				msg.obj=result;
				// The row's position travels in msg.what so that the handler removes the same
				// index the user confirmed.
				msg.what=position;
				delUserHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the looper of the thread that created the adapter and dismisses the progress dialog
	 * before it handles the result.
	 */
	Handler delUserHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			String result=(String)msg.obj;
			int pos=msg.what;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity) context, "恭喜你,删除摄像机成功");
						// Deletes by position. If rows shifted between the click and this
						// response, a different row is removed.
						list.remove(pos);
						notifyDataSetChanged();
					} else {
						// When the code is not OK, the server's "message" entry is shown instead
						// of a fixed failure text.
						AppUtil.showToast((Activity) context, map.get("message").toString());
					}
				} else {
					AppUtil.showToast((Activity) context, "删除摄像机失败");
				}
			} else {
				AppUtil.showToast((Activity) context, "删除摄像机失败");
			}
		};
	};
	
	
	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {		
		public TextView text_cameramanage_item_name;
		public TextView text_cameramanage_item_uid;
		public Button btn_cameramanage_item_update;
		public Button btn_cameramanage_item_del;
	}
}

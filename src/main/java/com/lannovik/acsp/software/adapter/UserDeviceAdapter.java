/*
 * Renders one row per device linked to an account and runs per-device server actions from that
 * row. Rows show the device's name, id and online state, and the buttons are enabled according to
 * that state and the "binder" flag. Each action shows the shared progress dialog and then starts a
 * worker thread that POSTs accountId and deviceId. The worker hands the response string to a
 * Handler, which dismisses the dialog, parses the JSON and shows a toast. The delete and sync
 * handlers also change the row data and trigger a list refresh.
 */
package com.lannovik.acsp.software.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.setting.UserInfomationAndDeviceActivity;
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

public class UserDeviceAdapter extends BaseAdapter{
	private Context context; 
	/**
	 * Each row map must hold non-null "name", "deviceid", "deviceStatus" and "binder" values,
	 * because getView and the workers call toString on them. The delete handler removes entries
	 * from it by index.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row bound most
	 * recently.
	 */
	public UserDeviceAdapter.ViewHolder holder; 
	private String accountId;
	/**
	 * Applies to every row alike: "0" shows the input button, and any other value shows the
	 * re-record button instead.
	 */
	private String fpCount;
	private HttpSend httpSend=null;
	/**
	 * One progress dialog shared by all actions. An action method assigns and shows it before
	 * starting its thread, and whichever handler runs next dismisses it and sets it back to null.
	 */
	private Dialog dialog=null;
	
	
	public UserDeviceAdapter(Context context,List<Map<String, Object>> list,String accountId,String fpCount) {
		super();
		this.context=context;
		this.list=list;
		this.accountId=accountId;
		this.fpCount=fpCount;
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
		// The row id is just the index, so ids shift when a row above is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated and its child lookups are cached in a holder stored as the tag; a
		// recycled view gets its holder back from the tag. Because recycled rows keep their old
		// state, both status branches below must set the visibility, colour, background and
		// enabled state of every widget.
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.user_device_item, null);
			holder =new UserDeviceAdapter.ViewHolder();
			holder.img_user_deviceitem_machine=(ImageView) convertView.findViewById(R.id.img_user_deviceitem_machine);
			holder.img_user_deviceitem_del=(ImageView) convertView.findViewById(R.id.img_user_deviceitem_del);
			holder.text_user_deviceitem_deviceStatus=(TextView) convertView.findViewById(R.id.text_user_deviceitem_deviceStatus);
			holder.text_user_deviceitem_deviceName=(TextView) convertView.findViewById(R.id.text_user_deviceitem_deviceName);
			holder.text_user_deviceitem_deviceId=(TextView) convertView.findViewById(R.id.text_user_deviceitem_deviceId);
			holder.btn_user_deviceitem_input=(Button) convertView.findViewById(R.id.btn_user_deviceitem_input);
			holder.btn_user_deviceitem_rerecord=(Button) convertView.findViewById(R.id.btn_user_deviceitem_rerecord);
			holder.btn_user_deviceitem_sync=(Button) convertView.findViewById(R.id.btn_user_deviceitem_sync);
			holder.btn_user_deviceitem_issued=(Button) convertView.findViewById(R.id.btn_user_deviceitem_issued);
			convertView.setTag(holder);
		} else{
			holder = (UserDeviceAdapter.ViewHolder) convertView.getTag();
		}
		holder.text_user_deviceitem_deviceName.setText(list.get(position).get("name").toString());
		holder.text_user_deviceitem_deviceId.setText(list.get(position).get("deviceid").toString());
		String deviceStatus=list.get(position).get("deviceStatus").toString();
		String binder=list.get(position).get("binder").toString();
		// Only the exact text "0" in any case takes the offline branch. Every other status value,
		// such as "1", is drawn as online.
		if (deviceStatus.equalsIgnoreCase("0")) {
			holder.text_user_deviceitem_deviceStatus.setText("离线");
			holder.text_user_deviceitem_deviceStatus.setTextColor(context.getResources().getColor(R.color.grayblack));
			holder.img_user_deviceitem_machine.setImageResource(R.drawable.machine_1);
			// The delete icon is hidden while offline, so a device can only be removed from a row
			// where it shows as online.
			holder.img_user_deviceitem_del.setVisibility(View.GONE);
			if (fpCount.equalsIgnoreCase("0")) {
				holder.btn_user_deviceitem_input.setVisibility(View.VISIBLE);
				holder.btn_user_deviceitem_rerecord.setVisibility(View.GONE);
			}else{
				holder.btn_user_deviceitem_input.setVisibility(View.GONE);
				holder.btn_user_deviceitem_rerecord.setVisibility(View.VISIBLE);
			}
			holder.btn_user_deviceitem_input.setTextColor(context.getResources().getColor(R.color.grayblack));
			holder.btn_user_deviceitem_rerecord.setTextColor(context.getResources().getColor(R.color.grayblack));
			holder.btn_user_deviceitem_sync.setTextColor(context.getResources().getColor(R.color.grayblack));
			holder.btn_user_deviceitem_issued.setTextColor(context.getResources().getColor(R.color.grayblack));
			holder.btn_user_deviceitem_input.setBackgroundResource(R.drawable.btn_black_disable);
			holder.btn_user_deviceitem_rerecord.setBackgroundResource(R.drawable.btn_black_disable);
			holder.btn_user_deviceitem_sync.setBackgroundResource(R.drawable.btn_black_disable);
			holder.btn_user_deviceitem_issued.setBackgroundResource(R.drawable.btn_black_disable);
			// Offline rows have all four action buttons disabled, whatever the binder flag says.
			holder.btn_user_deviceitem_input.setEnabled(false);
			holder.btn_user_deviceitem_rerecord.setEnabled(false);
			holder.btn_user_deviceitem_sync.setEnabled(false);
			holder.btn_user_deviceitem_issued.setEnabled(false);
        }else{
	    	holder.text_user_deviceitem_deviceStatus.setText("在线");
	    	holder.text_user_deviceitem_deviceStatus.setTextColor(context.getResources().getColor(R.color.tabblue));
			holder.img_user_deviceitem_machine.setImageResource(R.drawable.machine_2);
			holder.img_user_deviceitem_del.setVisibility(View.VISIBLE);
			if (fpCount.equalsIgnoreCase("0")) {
				holder.btn_user_deviceitem_input.setVisibility(View.VISIBLE);
				holder.btn_user_deviceitem_rerecord.setVisibility(View.GONE);
			}else{
				holder.btn_user_deviceitem_input.setVisibility(View.GONE);
				holder.btn_user_deviceitem_rerecord.setVisibility(View.VISIBLE);
			}
			// With binder "1" all four buttons are enabled. Otherwise only the issued button,
			// which runs sendUser, stays enabled. After a successful sync, sendUserHandler sets
			// binder to "1", and the next bind enables the rest.
			if (binder!=null&&binder.equalsIgnoreCase("1")) {
				holder.btn_user_deviceitem_input.setTextColor(context.getResources().getColor(R.color.black));
				holder.btn_user_deviceitem_rerecord.setTextColor(context.getResources().getColor(R.color.black));
				holder.btn_user_deviceitem_sync.setTextColor(context.getResources().getColor(R.color.black));
				holder.btn_user_deviceitem_issued.setTextColor(context.getResources().getColor(R.color.black));
				holder.btn_user_deviceitem_input.setBackgroundResource(R.drawable.btn_black);
				holder.btn_user_deviceitem_rerecord.setBackgroundResource(R.drawable.btn_black);
				holder.btn_user_deviceitem_sync.setBackgroundResource(R.drawable.btn_black);
				holder.btn_user_deviceitem_issued.setBackgroundResource(R.drawable.btn_black);
				holder.btn_user_deviceitem_input.setEnabled(true);
				holder.btn_user_deviceitem_rerecord.setEnabled(true);
				holder.btn_user_deviceitem_sync.setEnabled(true);
				holder.btn_user_deviceitem_issued.setEnabled(true);
			}else{
				holder.btn_user_deviceitem_input.setTextColor(context.getResources().getColor(R.color.grayblack));
				holder.btn_user_deviceitem_rerecord.setTextColor(context.getResources().getColor(R.color.grayblack));
				holder.btn_user_deviceitem_sync.setTextColor(context.getResources().getColor(R.color.grayblack));
				holder.btn_user_deviceitem_issued.setTextColor(context.getResources().getColor(R.color.black));
				holder.btn_user_deviceitem_input.setBackgroundResource(R.drawable.btn_black_disable);
				holder.btn_user_deviceitem_rerecord.setBackgroundResource(R.drawable.btn_black_disable);
				holder.btn_user_deviceitem_sync.setBackgroundResource(R.drawable.btn_black_disable);
				holder.btn_user_deviceitem_issued.setBackgroundResource(R.drawable.btn_black);
				holder.btn_user_deviceitem_input.setEnabled(false);
				holder.btn_user_deviceitem_rerecord.setEnabled(false);
				holder.btn_user_deviceitem_sync.setEnabled(false);
				holder.btn_user_deviceitem_issued.setEnabled(true);
			}
        }
		// Listeners are set again on every bind, so a recycled row's buttons act on the position
		// it now shows, not the one it showed before.
		holder.img_user_deviceitem_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Asks for confirmation first. Only the positive button calls delDevice, and the
				// negative button has no listener, so it just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context); 
				builder.setTitle("确定要移除该设备吗?"); 
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						delDevice(position);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show(); 
				
			}
		});
		holder.btn_user_deviceitem_input.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				regUserFinger(position);
			}
		});
		holder.btn_user_deviceitem_rerecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				reRecordFinger(position);
			}
		});
		holder.btn_user_deviceitem_sync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				synUserFinger(position);
			}
		});
		holder.btn_user_deviceitem_issued.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendUser(position);
			}
		});

		return convertView;
	}
	
	/**
	 * A Handler built with no arguments uses the Looper of the thread that constructs the adapter,
	 * so the UI changes below run there. msg.what carries the row position given to delDevice.
	 */
	Handler delUserHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the result is checked, so it closes on every outcome,
			// failures included.
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			String result = (String) msg.obj;
			int pos=msg.what;
			// A null response or a body that does not parse gives a generic failure toast. The OK
			// code gives a success toast, the FAIL code shows nothing, and any other code shows
			// the server's "message" field.
			if (result!=null) {
				Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map!=null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity)context, "恭喜你,移除设备成功");
						// Removes the row by the index captured at click time. For example,
						// removing row 2 of 5 leaves 4 rows, and old rows 3 and 4 become 2 and 3.
						// The list is then redrawn, and the activity's header refresh runs through
						// its static instance.
						list.remove(pos);
						UserDeviceAdapter.this.notifyDataSetChanged();
						UserInfomationAndDeviceActivity.instance.listview.onHeaderRefresh();
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// failure code: no message is shown
					}else {
						AppUtil.showToast((Activity)context, map.get("message").toString());
					}
				}else {
					AppUtil.showToast((Activity)context, "移除设备失败");
				}
			}else {
				AppUtil.showToast((Activity)context, "移除设备失败");
			}
			
		}
		
	};
	Handler sendUserHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			String result = (String) msg.obj;
			int pos=msg.what;
			if (result!=null) {
				Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map!=null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity)context, "恭喜你,同步信息成功");
						// Only the entry where i equals pos is changed, so this acts like a direct
						// index while pos is below list.size(). The write goes to the activity's
						// listmap_device, and the activity's adapter_list is notified, not this
						// adapter's own fields.
						for (int i = 0; i < list.size(); i++) {
							if (i==pos) {
								UserInfomationAndDeviceActivity.instance.listmap_device.get(i).put("binder", "1");
							}
						}
						UserInfomationAndDeviceActivity.instance.adapter_list.notifyDataSetChanged();
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// failure code: no message is shown
					}else {
						AppUtil.showToast((Activity)context, map.get("message").toString());
					}
				}else {
					AppUtil.showToast((Activity)context, "同步信息失败");
				}
			}else {
				AppUtil.showToast((Activity)context, "同步信息失败");
			}
			
		}
		
	};
	
	/**
	 * Shares its name with the regUserFinger method; Java tells them apart by use. On success it
	 * only shows a toast and leaves the row data as it is.
	 */
	Handler regUserFinger =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			String result = (String) msg.obj;
			if (result!=null) {
				Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
				
				if (map!=null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity)context, "恭喜你，指令下发成功,请准备录入指纹");
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// failure code: no message is shown
					}else {
						AppUtil.showToast((Activity)context, map.get("message").toString());
					}
				}else {
					AppUtil.showToast((Activity)context, "录入指纹指令下发失败");
				}
			}else {
				AppUtil.showToast((Activity)context, "录入指纹指令下发失败");
			}
			
		}
		
	};
	/**
	 * Same response handling as regUserFinger, with the re-record messages; it ignores msg.what.
	 */
	Handler reRecordFinger =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			String result = (String) msg.obj;
			if (result!=null) {
				Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
				
				if (map!=null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity)context, "恭喜你，指令下发成功,请准备重新录入指纹");
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// failure code: no message is shown
					}else {
						AppUtil.showToast((Activity)context, map.get("message").toString());
					}
				}else {
					AppUtil.showToast((Activity)context, "重新录入指纹指令下发失败");
				}
			}else {
				AppUtil.showToast((Activity)context, "重新录入指纹指令下发失败");
			}

		}
		
	};
	
	/**
	 * Handles the fingerprint sync result; success only shows a toast, and no row data changes.
	 */
	Handler synUserFinger =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}		
			String result = (String) msg.obj;
			if (result!=null) {
				Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map!=null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity)context, "恭喜你,同步指纹成功");
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// failure code: no message is shown
					}else {
						AppUtil.showToast((Activity)context, map.get("message").toString());
					}
				}else {
					AppUtil.showToast((Activity)context, "同步指纹失败");
				}
			}else {
				AppUtil.showToast((Activity)context, "同步指纹失败");
			}

		}
		
	};
	
	/**
	 * Reached only from the delete confirmation. The dialog is created and shown on the calling
	 * thread before the worker starts, so the handler always finds it set.
	 */
	private void delDevice(final int position) {
		dialog = CustomProgressDialog.createDialog(context, "正在移除设备...");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This local variable hides the httpSend field, which stays null.
				HttpSend httpSend=HttpSend.getInstance(context);
				List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
				listNVP.add(new BasicNameValuePair("accountId",accountId));
				// The device id is read from the shared list on the worker thread, by the position
				// captured when the row was bound.
				listNVP.add(new BasicNameValuePair("deviceId",list.get(position).get("deviceid").toString()));
				// The result may be null, and the handler reports null as a failure.
				String result=httpSend.sendPostData(ASCPUtil.getdeleteViewUserUrl(), listNVP);
				Message msg=new Message();
				msg.obj=result;
				// The position travels in what so the handler knows which row to remove.
				msg.what=position;
				delUserHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Called from the issued button. Its handler marks the row's binder as "1" on success, which
	 * enables the other buttons.
	 */
	public void sendUser(final int position){
		dialog = CustomProgressDialog.createDialog(context, "正在同步信息...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpSend httpSend=HttpSend.getInstance(context);
				List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
				listNVP.add(new BasicNameValuePair("accountId",accountId));
				listNVP.add(new BasicNameValuePair("deviceId",list.get(position).get("deviceid").toString()));
				String result=httpSend.sendPostData(ASCPUtil.synViewUserUrl(), listNVP);
				Message msg=new Message();
				msg.obj=result;
				msg.what=position;
				sendUserHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Unlike delDevice and sendUser, no position is put into what, because the handler does not
	 * touch any row.
	 */
	public void regUserFinger(final int position){
		dialog = CustomProgressDialog.createDialog(context, "正在下发指令...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpSend httpSend=HttpSend.getInstance(context);
				List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
				listNVP.add(new BasicNameValuePair("accountId",accountId));
				listNVP.add(new BasicNameValuePair("deviceId",list.get(position).get("deviceid").toString()));
				String result=httpSend.sendPostData(ASCPUtil.regUserFingerUrl(), listNVP);
				Message msg=new Message();
				msg.obj=result;
				// The message goes to the Handler field of the same name, not back to this method.
				regUserFinger.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Same flow as regUserFinger, but it posts to the re-register endpoint and reports through the
	 * reRecordFinger handler.
	 */
	public void reRecordFinger(final int position){
		dialog = CustomProgressDialog.createDialog(context, "正在下发指令...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpSend httpSend=HttpSend.getInstance(context);
				List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
				listNVP.add(new BasicNameValuePair("accountId",accountId));
				listNVP.add(new BasicNameValuePair("deviceId",list.get(position).get("deviceid").toString()));
				String result=httpSend.sendPostData(ASCPUtil.reRegUserFingerUrl(), listNVP);
				Message msg=new Message();
				msg.obj=result;
				reRecordFinger.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Same flow again, posting to the fingerprint sync endpoint; the result goes to the
	 * synUserFinger handler.
	 */
	public void synUserFinger(final int position){
		dialog = CustomProgressDialog.createDialog(context, "正在同步指纹...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpSend httpSend=HttpSend.getInstance(context);
				List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
				listNVP.add(new BasicNameValuePair("accountId",accountId));
				listNVP.add(new BasicNameValuePair("deviceId",list.get(position).get("deviceid").toString()));
				String result=httpSend.sendPostData(ASCPUtil.synUserFingerUrl(), listNVP);
				Message msg=new Message();
				msg.obj=result;
				synUserFinger.sendMessage(msg);
			}
		}).start();
	}
	
	
	/**
	 * Caches the row's child views so they are looked up only once per inflated view. It is a
	 * nested class, so the adapter reads its private fields directly.
	 */
	public final class ViewHolder { 
		private ImageView img_user_deviceitem_machine;
		private ImageView img_user_deviceitem_del;
		private TextView text_user_deviceitem_deviceStatus;
		private TextView text_user_deviceitem_deviceName;
		private TextView text_user_deviceitem_deviceId;
		private Button btn_user_deviceitem_input;
		private Button btn_user_deviceitem_rerecord;
		private Button btn_user_deviceitem_sync;
		private Button btn_user_deviceitem_issued;
		

	}

}

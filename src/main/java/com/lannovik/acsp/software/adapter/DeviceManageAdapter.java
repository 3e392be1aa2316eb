/*
 * Backs a list of devices in which each row shows a device's name, number and online state and
 * offers delete, time-sync and reset actions. Status "1" enables the sync and reset buttons, and
 * any other status greys them out. Each action shows a progress dialog, posts a form on a
 * background thread through HttpSend, and passes the reply string to a Handler that dismisses the
 * dialog and reports by toast. A successful delete also removes the row. All three actions share
 * one `dialog` field, and sync and reset both send the accountId read once in the constructor.
 */
package com.lannovik.acsp.software.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

public class DeviceManageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, so a delete that succeeds removes the map from the caller's own list.
	 * Each map needs non-null "name", "deviceid", "deviceStatus" and "id" values, because they are
	 * read with toString().
	 */
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on every getView call, so it holds the holder of whichever row was bound last.
	 */
	public ViewHolder holder;

	/**
	 * Shared by delete, sync and reset: each action overwrites it, and the matching handler
	 * dismisses it and sets it back to null.
	 */
	private Dialog dialog = null;

	private SharedPreferences userspf = null;
	/**
	 * Falls back to "" when the "user" preferences hold no accountId; sync and reset send it as a
	 * form field.
	 */
	private String accountId = "";

	public DeviceManageAdapter(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;

		userspf = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView text_devicemanage_item_name;
		public TextView text_devicemanage_item_no;
		public TextView text_devicemanage_item_devicestatus;
		public ImageView img_devicemanage_item_machine;
		public ImageView img_devicemanage_item_del;
		public Button btn_devicemanage_item_syntime;
		public Button btn_devicemanage_item_reset;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is just the index, so it shifts when a delete removes an earlier row.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row must be inflated; otherwise the recycled row's tag
		// already holds its holder.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.device_manage_item, null);

			 holder = new ViewHolder();

			 holder.text_devicemanage_item_name = (TextView)
			 convertView.findViewById(R.id.text_devicemanage_item_name);
			 holder.text_devicemanage_item_no = (TextView)
			 convertView.findViewById(R.id.text_devicemanage_item_no);

			holder.text_devicemanage_item_devicestatus = (TextView) convertView
					.findViewById(R.id.text_devicemanage_item_devicestatus);

			holder.img_devicemanage_item_machine = (ImageView) convertView
					.findViewById(R.id.img_devicemanage_item_machine);
			holder.img_devicemanage_item_del = (ImageView) convertView
					.findViewById(R.id.img_devicemanage_item_del);

			holder.btn_devicemanage_item_syntime = (Button) convertView
					.findViewById(R.id.btn_devicemanage_item_syntime);
			holder.btn_devicemanage_item_reset = (Button) convertView
					.findViewById(R.id.btn_devicemanage_item_reset);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}

        holder.text_devicemanage_item_name.setText(list.get(position).get("name").toString());
        holder.text_devicemanage_item_no.setText(list.get(position).get("deviceid").toString());

		// Only the exact string "1" counts as online; "0", "2" or any other value takes the
		// offline branch. Both branches set the same text, colours, backgrounds, enabled flags and
		// image, so a recycled row never keeps the previous device's state.
		if (list.get(position).get("deviceStatus").toString().equals("1")) {
			holder.text_devicemanage_item_devicestatus.setText("在线");
			holder.btn_devicemanage_item_syntime
					.setTextColor(context.getResources()
							.getColor(R.color.black));
			holder.btn_devicemanage_item_reset.setTextColor(context
					.getResources().getColor(R.color.black));
			holder.btn_devicemanage_item_syntime
					.setBackgroundResource(R.drawable.btn_black);
			holder.btn_devicemanage_item_reset
					.setBackgroundResource(R.drawable.btn_black);
			holder.btn_devicemanage_item_syntime.setEnabled(true);
			holder.btn_devicemanage_item_reset.setEnabled(true);

			holder.text_devicemanage_item_devicestatus.setTextColor(context.getResources().getColor(R.color.tabblue));
			holder.img_devicemanage_item_machine.setImageResource(R.drawable.machine_2);
		} else {
			holder.text_devicemanage_item_devicestatus.setText("离线");
			holder.btn_devicemanage_item_syntime.setTextColor(context
					.getResources().getColor(R.color.grayblack));
			holder.btn_devicemanage_item_reset.setTextColor(context
					.getResources().getColor(R.color.grayblack));
			holder.btn_devicemanage_item_syntime
					.setBackgroundResource(R.drawable.btn_black_disable);
			holder.btn_devicemanage_item_reset
					.setBackgroundResource(R.drawable.btn_black_disable);
			holder.btn_devicemanage_item_syntime.setEnabled(false);
			holder.btn_devicemanage_item_reset.setEnabled(false);

			holder.text_devicemanage_item_devicestatus.setTextColor(context.getResources().getColor(R.color.grayblack));
			holder.img_devicemanage_item_machine.setImageResource(R.drawable.machine_1);
		}

		// Listeners are attached again on every bind so that each one captures this row's current
		// position.
		holder.img_devicemanage_item_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder del_ImgIcon_Dialog = new AlertDialog.Builder(context);
                del_ImgIcon_Dialog.setTitle("确定要删除该设备吗?");
                del_ImgIcon_Dialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // The device is deleted only after the user confirms in the
                                // dialog; the negative button just closes it.
                                delDevice(position);
                            }
                        });
                del_ImgIcon_Dialog.setNegativeButton("取消", null);
                del_ImgIcon_Dialog.create().show();
            }
        });

		holder.btn_devicemanage_item_syntime
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike delete and reset, time sync is sent straight away with no
						// confirmation.
						synTime(position);
					}
				});

		holder.btn_devicemanage_item_reset
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder reset_dialog = new AlertDialog.Builder(
								context);
						reset_dialog.setTitle("提示信息");
						reset_dialog.setMessage("你确定要重启考勤机系统吗?");
						reset_dialog.setPositiveButton("重启",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										reset(position);
									}
								});
						reset_dialog.setNegativeButton("取消", null);
						reset_dialog.create().show();

					}
				});

		return convertView;
	}

	// 删除设备
	private void delDevice(final int position) {
		// The dialog is shown on the calling thread before the worker starts, and the handler
		// dismisses it when the reply arrives.
		dialog = CustomProgressDialog.createDialog(context, "正在删除设备...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				HttpSend httpSend = HttpSend.getInstance(context);
				List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
				// Delete identifies the device by its "id" value in an "ids" field, whereas sync
				// and reset send "deviceid" as "deviceId".
				listNVP.add(new BasicNameValuePair("ids", list.get(position).get("id").toString()));
				String result = httpSend
						.sendPostData(ASCPUtil.getremoveDeviceUrl(), listNVP);
				Message msg = new Message();
				msg.obj = result;
				// Carries the position so the handler removes the same row that was requested.
				msg.what = position;
				// Hands the reply to the handler so the dialog, toast and list change run on the
				// handler's thread, not on this worker.
				delUserHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created as a field with the no-argument Handler constructor, so it runs on the Looper of the
	 * thread that constructed the adapter.
	 */
	Handler delUserHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The dialog is dismissed first, whatever the reply, so it never stays on screen after
			// a failure.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			String result = (String) msg.obj;
			int pos = msg.what;
			if (null != result) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (null != map) {
					String code = map.get("code").toString();
					// Three outcomes: the OK code removes the row and refreshes; the FAIL code
					// shows nothing; any other code shows a generic failure toast.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity) context, "恭喜你,删除设备成功");
						// Later rows shift down by one. For example, deleting position 2 of 5
						// leaves 4 rows, with the old row 3 now at position 2.
						list.remove(pos);
						notifyDataSetChanged();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
					} else {
						AppUtil.showToast((Activity) context, "删除设备失败");
					}
				} else {
					AppUtil.showToast((Activity) context, "删除设备失败");
				}
			} else {
				AppUtil.showToast((Activity) context, "删除设备失败");
			}
		}
	};

	// 同步时间
	public void synTime(final int position) {
		dialog = CustomProgressDialog.createDialog(context, "正在下发同步指令...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				HttpSend httpSend = HttpSend.getInstance(context);
				List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
				// The account id and device number go out together; the reply does not need the
				// position, so msg.what is left unset.
				listNVP.add(new BasicNameValuePair("accountId", accountId));
				listNVP.add(new BasicNameValuePair("deviceId", list.get(position).get("deviceid").toString()));
				String result = httpSend.sendPostData(ASCPUtil.getsynTimeUrl(), listNVP);
				Message msg = new Message();
				msg.obj = result;
				synTime.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Handles the sync reply: dismisses the shared dialog, then toasts success, stays silent on
	 * FAIL, or shows the server's "message".
	 */
	Handler synTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			String result = (String) msg.obj;
			if (null != result) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (null != map) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity) context, "恭喜你，系统同步时间指令下发成功");
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
					} else {
						// For codes other than OK and FAIL, the server's own "message" text is
						// shown instead of a fixed string.
						AppUtil.showToast((Activity) context, map.get("message").toString());
					}
				} else {
					AppUtil.showToast((Activity) context, "系统同步时间指令下发失败");
				}
			} else {
				AppUtil.showToast((Activity) context, "系统同步时间指令下发失败");
			}
		}
	};

	// 重启
	public void reset(final int position) {
		// Same flow as synTime, but it posts to the reset URL and replies to the reset handler.
		dialog = CustomProgressDialog.createDialog(context, "正在下发重启指令...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				HttpSend httpSend = HttpSend.getInstance(context);
				List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
				listNVP.add(new BasicNameValuePair("accountId", accountId));
				listNVP.add(new BasicNameValuePair("deviceId", list.get(position).get("deviceid").toString()));
				String result = httpSend
						.sendPostData(ASCPUtil.getresetUrl(), listNVP);
				Message msg = new Message();
				msg.obj = result;
				reset.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Mirrors the sync handler; a null or unparseable reply shows the fixed reset-failure toast.
	 */
	Handler reset = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			String result = (String) msg.obj;
			if (null != result) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (null != map) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast((Activity) context, "恭喜你，系统重启指令下发成功");
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
					} else {
						AppUtil.showToast((Activity) context, map.get("message").toString());
					}
				} else {
					AppUtil.showToast((Activity) context, "系统重启指令下发失败");
				}
			} else {
				AppUtil.showToast((Activity) context, "系统重启指令下发失败");
			}
		}
	};

}

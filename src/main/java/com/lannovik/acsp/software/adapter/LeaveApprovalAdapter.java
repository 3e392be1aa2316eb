/*
 * Binds a list of leave or overtime request maps into approval rows, each with a refuse and an
 * agree button. The constructor's choosetab value (1 for leave, 2 for overtime) selects the host
 * activity, the server endpoints, the row labels and the local record suffix. A button tap stores
 * the row index in pos and starts a background HTTP call. The result returns through a Handler,
 * which dismisses the shared progress dialog, writes a local approval record via dbApproval,
 * removes the row at pos and refreshes the host activity. dbApproval must run before
 * list.remove(pos) because it reads the row at pos.
 */
package com.lannovik.acsp.software.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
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
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.punch.LeaveRecordsApprovalActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeApprovalActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LeaveApprovalAdapter extends BaseAdapter {
	/**
	 * 1 selects leave requests and 2 selects overtime; any other value leaves both activity fields
	 * null, the URLs empty and every tab-specific branch skipped.
	 */
	private int choosetab = 1;
	private Context context;
	/**
	 * Each row is keyed by server field names, and values are read with toString, so every key
	 * this class uses must be present and non-null.
	 */
	private List<Map<String, Object>> list;
	public LeaveApprovalAdapter.ViewHolder holder;
	/**
	 * Shared by both request flows; each handler dismisses it and sets it to null, so a later
	 * dismiss is skipped.
	 */
	private Dialog dialog = null;
	/**
	 * Index of the row whose button was tapped last; the handlers and dbApproval use it after the
	 * response arrives to find and remove that row.
	 */
	private int pos = 0;
	/**
	 * Scratch key reused by dbApproval, first for the record to delete and then for the record to
	 * insert.
	 */
	private String src = "";
	private SharedPreferences userspf = null;
	/**
	 * Read once from the "user" preferences in the constructor; it is an empty string if nothing
	 * is stored.
	 */
	private String accountId = "";
	private RemindDBHelper db;

	/**
	 * Set only when choosetab is 1; the handlers use it for toasts, the empty-list message and the
	 * header refresh.
	 */
	LeaveRecordsApprovalActivity activity_leave;
	
	/**
	 * Set only when choosetab is 2, for the same handler uses as the leave activity.
	 */
	OvertimeApprovalActivity activity_over;
	HashMap<Integer, Button> map_btn_refuse;
	HashMap<Integer, Button> map_btn_agree;

	/**
	 * The context must be the activity that matches choosetab, or the cast throws
	 * ClassCastException.
	 */
	public LeaveApprovalAdapter(Context context,
			List<Map<String, Object>> list, int choosetab) {
		super();
		this.context = context;
		this.list = list;
		this.choosetab = choosetab;
		
		if (choosetab == 1) {
			activity_leave = (LeaveRecordsApprovalActivity) context;
		} else if (choosetab == 2) {
			activity_over = (OvertimeApprovalActivity) context;
		}
		
		map_btn_refuse = new HashMap<Integer, Button>();
		map_btn_agree = new HashMap<Integer, Button>();
		
		// The helper and account id are created once here so dbApproval can write records without
		// reloading preferences.
		db = new RemindDBHelper(this.context);
		userspf = this.context.getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it shifts when an earlier row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated and its children looked up once; a recycled view reuses the
		// holder stored as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.leaverecords_approval_item, null);
			holder = new ViewHolder();
			holder.text_leave_name = (TextView) convertView
					.findViewById(R.id.text_leave_name);
			holder.text_leave_type = (TextView) convertView
					.findViewById(R.id.text_leave_type);
			holder.text_leave_approval = (TextView) convertView
					.findViewById(R.id.text_leave_approval);
			holder.text_leave_time_start = (TextView) convertView
					.findViewById(R.id.text_leave_time_start);
			holder.text_leave_time_end = (TextView) convertView
					.findViewById(R.id.text_leave_time_end);
			holder.text_leave_content = (TextView) convertView
					.findViewById(R.id.text_leave_content);
			holder.text_leave_approval_person = (TextView) convertView
					.findViewById(R.id.text_leave_approval_person);
			holder.text_leave_notify = (TextView) convertView
					.findViewById(R.id.text_leave_notify);
			holder.text_leaveitem_title = (TextView) convertView.findViewById(R.id.text_leaveitem_title);
			
			holder.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
			holder.btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
			
			convertView.setTag(holder);
		} else {
			holder = (LeaveApprovalAdapter.ViewHolder) convertView.getTag();
		}

		// Each field is read with toString, so a missing key throws NullPointerException while
		// binding.
		holder.text_leave_name.setText(list.get(position).get("accountUserName").toString());
		holder.text_leave_time_start.setText(list.get(position).get("begintimeStr").toString());
		holder.text_leave_time_end.setText(list.get(position).get("endtimeStr").toString());
		holder.text_leave_content.setText(list.get(position).get("reason").toString());
		holder.text_leave_approval_person.setText(list.get(position).get("approvalName").toString());
		holder.text_leave_notify.setText(list.get(position).get("notifierName").toString());
		String approval = "";
		// Status codes 0 through 4 map to labels for pending, in approval, agreed, refused and
		// cancelled. Any other code shows an empty label; for example, "2" shows the agreed label.
		String status = list.get(position).get("status").toString();
		if (status.equalsIgnoreCase("0")) {
			approval = "待审批";
		} else if (status.equalsIgnoreCase("1")) {
			approval = "审批中";
		} else if (status.equalsIgnoreCase("2")) {
			approval = "已同意";
		} else if (status.equalsIgnoreCase("3")) {
			approval = "已拒绝";
		} else if (status.equalsIgnoreCase("4")) {
			approval = "已取消";
		}
		holder.text_leave_approval.setText(approval);
		
		// Leave rows show the request type and a leave-reason title; overtime rows hide the type
		// view and use an overtime-reason title.
		if (choosetab == 1) {
			holder.text_leave_type.setVisibility(View.VISIBLE);
			holder.text_leaveitem_title.setText("请假事由:");
			holder.text_leave_type.setText(list.get(position).get("requesttypeName").toString());
		} else if (choosetab == 2) {
			holder.text_leave_type.setVisibility(View.GONE);
			holder.text_leaveitem_title.setText("加班事由:");
		}
		
		// Listeners are reattached on every bind so that a recycled view acts on its current
		// position.
		holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is saved before the request starts because the handler needs it later
				// to remove the row.
				pos = position;
				final String id = list.get(position).get("id").toString();
				
				refuse(id);
			}
		});
		
		holder.btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos = position;
				final String id = list.get(position).get("id").toString();
				
				agree(id);
			}
		});

		return convertView;
	}
	/**
	 * Edit box of the most recently built refuse dialog; the positive button reads its text.
	 */
	EditText et;

	/**
	 * Asks for a reason and sends the refusal only when the reason is non-empty; otherwise a toast
	 * asks for one and nothing is sent.
	 */
	private void refuse(final String id) {
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_with_edit, null);
		et = (EditText) layout.findViewById(R.id.edit_text);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("驳回原因");
		alert.setView(layout);

		alert.setPositiveButton("驳回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String str = et.getText().toString();

				if (str.equalsIgnoreCase("")) {
					AppUtil.showToast((Activity) context, "请填写驳回原因！");
				} else {
					refuse_getSendBackLeaveRequest(id, str);
				}
			}
		});
		alert.show();
	}

	/**
	 * Runs the network call on a new thread. Leave and overtime use different refuse endpoints;
	 * both post the id as "ids" and the text as "reason". The result string, possibly null,
	 * reaches the handler through a Message.
	 */
	private void refuse_getSendBackLeaveRequest(final String id, final String str) {
		dialog = CustomProgressDialog.createDialog(context, "正在审批...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			private HttpSend httpSend;
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(context);
				
				String url = "";
				if (choosetab == 1) {
					url = ASCPUtil.getSendBackLeaveRequest();
				} else if (choosetab == 2) {
					url = ASCPUtil.getsendBackAddTimeUrl();
				}
				
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("ids", id));
				list.add(new BasicNameValuePair("reason", str));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				handlerSendBackLeaveRequest.sendMessage(msg);// 把请求返回来的接口发送到handler中
			}
		}).start();
	}

	/**
	 * Built without a looper argument, so it binds to the thread that constructs the adapter and
	 * runs its work there. A null result or null map only closes the dialog, and the fail code
	 * changes nothing.
	 */
	Handler handlerSendBackLeaveRequest = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			String result = (String) msg.obj;
			if (result != null) {
				JsonAnalyze jsonAnalyze = JsonAnalyze.getInstance();
				Map<String, Object> map = jsonAnalyze.getbyJsonObject(result);
				if (map != null) {
					// A parsed map without a "code" entry throws NullPointerException here.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						if (choosetab == 1) {
							AppUtil.showToast(activity_leave, "请假单已驳回");
							
							// Recorded before list.remove because dbApproval reads the row at pos;
							// 3 marks a refusal.
							dbApproval(3);
							
							list.remove(pos);
							LeaveApprovalAdapter.this.notifyDataSetChanged();
							
							// Removing the last row clears the static leave flag in MainActivity
							// and shows the empty message; otherwise the flag is set and the
							// message hidden.
							if (list != null && list.size() > 0) {
								MainActivity.bIsleaveVisible = true;
								activity_leave.text_message.setVisibility(View.GONE);
							} else {
								MainActivity.bIsleaveVisible = false;
								activity_leave.text_message.setVisibility(View.VISIBLE);
							}
							// The host list then reloads from the server through its header
							// refresh.
							activity_leave.listview.onHeaderRefresh();
						} else if (choosetab == 2) {
							AppUtil.showToast(activity_over, "加班单已驳回");
							
							dbApproval(3);
							
							list.remove(pos);
							LeaveApprovalAdapter.this.notifyDataSetChanged();
							
							if (list != null && list.size() > 0) {
								// Overtime uses its own static flag in MainActivity, set by the
								// same rule as the leave flag.
								MainActivity.bIsAddtimeVisible = true;
								activity_over.text_message.setVisibility(View.GONE);
							} else {
								MainActivity.bIsAddtimeVisible = false;
								activity_over.text_message.setVisibility(View.VISIBLE);
							}
							activity_over.listview.onHeaderRefresh();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {

					}
				}
			}
		};
	};

	/**
	 * Approval has no confirmation dialog; the request goes out on the first tap.
	 */
	private void agree(final String id) {
		ApproveLeaveRequest(id);
	}

	/**
	 * Unlike refusal, approval is a GET request with the id appended as the "ids" query parameter
	 * and no reason sent.
	 */
	private void ApproveLeaveRequest (final String id) {
		dialog = CustomProgressDialog.createDialog(context, "正在审批...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			private HttpSend httpSend;
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(context);
				
				String url = "";
				if (choosetab == 1) {
					url = ASCPUtil.getApproveLeaveRequest() + "?ids=" + id;
				} else if (choosetab == 2) {
					url = ASCPUtil.getapproveAddTimeUrl() + "?ids=" + id;
				}
				
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handlerApproveLeaveRequest.sendMessage(msg);// 把请求返回来的接口发送到handler中
			}
		}).start();
	}

	/**
	 * Follows the refusal handler step by step, but shows approval toasts and records type 2.
	 */
	Handler handlerApproveLeaveRequest = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			if (result != null) {
				JsonAnalyze jsonAnalyze = JsonAnalyze.getInstance();
				Map<String, Object> map = jsonAnalyze.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						if (choosetab == 1) {
							AppUtil.showToast(activity_leave, "请假单已批准");
							
							// 2 marks an approval; the record must be written while the row is
							// still at pos.
							dbApproval(2);
							
							list.remove(pos);
							LeaveApprovalAdapter.this.notifyDataSetChanged();
							
							if (list != null && list.size() > 0) {
								MainActivity.bIsleaveVisible = true;
								activity_leave.text_message.setVisibility(View.GONE);
							} else {
								MainActivity.bIsleaveVisible = false;
								activity_leave.text_message.setVisibility(View.VISIBLE);
							}
							activity_leave.listview.onHeaderRefresh();
						} else if (choosetab == 2) {
							AppUtil.showToast(activity_over, "加班单已批准");
							
							dbApproval(2);
							
							list.remove(pos);
							LeaveApprovalAdapter.this.notifyDataSetChanged();
							
							if (list != null && list.size() > 0) {
								MainActivity.bIsAddtimeVisible = true;
								activity_over.text_message.setVisibility(View.GONE);
							} else {
								MainActivity.bIsAddtimeVisible = false;
								activity_over.text_message.setVisibility(View.VISIBLE);
							}
							activity_over.listview.onHeaderRefresh();
						}

					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {

					}
				}
			}
		}
	};
	
	/**
	 * @param type 2=同意，3=拒绝
	 */
	private void dbApproval(int type) {
		// Deletes the pending record keyed "<id>-L" and inserts one keyed "<id>-L-<type>". For
		// example, id 57 approved deletes "57-L" and inserts "57-L-2".
		if (choosetab == 1) {
			src = list.get(pos).get("id").toString()+"-L";
			db.delete(accountId, src, SystemConstant.TYPE_APPROVAL);
			src = list.get(pos).get("id").toString()+"-L-"+type;
			Calendar cal = Calendar.getInstance();
			// Fourteen digits in year, month, day, hour, minute, second order; MONTH gets +1
			// because Calendar months start at 0.
			String msgTime = String.format("%04d", cal.get(Calendar.YEAR)) +
					String.format("%02d", cal.get(Calendar.MONTH)+1) +
					String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) +
					String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) +
					String.format("%02d", cal.get(Calendar.MINUTE)) +
					String.format("%02d", cal.get(Calendar.SECOND)) ;
			String flag = "";
			JSONObject json = new JSONObject();
			// JSON errors are swallowed, so any fields put before a failure stay and the flag is
			// still stored; subType 1 marks leave.
			try {
				json.put("action", "5");
				json.put("subType", "1");
				json.put("uid", accountId);
				json.put("userName", list.get(pos).get("accountUserName").toString());
				json.put("msgTime", msgTime);
				json.put("content", list.get(pos).get("reason").toString());
			  } catch (Exception e) {

			  }
			flag = json.toString();
			// The flag column holds the JSON text, count starts at "0", and both owner and
			// myaccountId are the current account.
			ContentValues values = new ContentValues();
	        values.put("src", src);
	        values.put("type", SystemConstant.TYPE_APPROVAL);
	        values.put("flag", flag);
	        values.put("owner", accountId);
	        values.put("msgTime", msgTime);
	        values.put("action", "5");
	        values.put("count", "0");
	        values.put("myaccountId", accountId);
			db.insert(values);

		} else if (choosetab == 2) {
			// Overtime uses the "-A" suffix and subType 2, and otherwise takes the same
			// delete-then-insert steps as leave.
			src = list.get(pos).get("id").toString()+"-A";
			db.delete(accountId, src, SystemConstant.TYPE_APPROVAL);
			src = list.get(pos).get("id").toString()+"-A-"+type;
			Calendar cal = Calendar.getInstance();
			String msgTime = String.format("%04d", cal.get(Calendar.YEAR)) +
					String.format("%02d", cal.get(Calendar.MONTH)+1) +
					String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) +
					String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) +
					String.format("%02d", cal.get(Calendar.MINUTE)) +
					String.format("%02d", cal.get(Calendar.SECOND)) ;
			String flag = "";
			JSONObject json = new JSONObject();
			try {
				json.put("action", "5");
				json.put("subType", "2");
				json.put("uid", accountId);
				json.put("userName", list.get(pos).get("accountUserName").toString());
				json.put("msgTime", msgTime);
				json.put("content", list.get(pos).get("reason").toString());
			  } catch (Exception e) {

			  }
			flag = json.toString();
			ContentValues values = new ContentValues();
	        values.put("src", src);
	        values.put("type", SystemConstant.TYPE_APPROVAL);
	        values.put("flag", flag);
	        values.put("owner", accountId);
	        values.put("msgTime", msgTime);
	        values.put("action", "5");
	        values.put("count", "0");
	        values.put("myaccountId", accountId);
			db.insert(values);
		}
	}
	
	/**
	 * Caches one row's child views; getView stores it as the view's tag so that a recycled row
	 * skips the findViewById lookups.
	 */
	public final class ViewHolder {
		private TextView text_leave_name;
		private TextView text_leave_type;
		private TextView text_leave_approval;
		private TextView text_leave_time_start;
		private TextView text_leave_time_end;
		private TextView text_leave_content;
		private TextView text_leave_approval_person;
		private TextView text_leave_notify;
		private TextView text_leaveitem_title;
		
		private Button btn_refuse;
		private Button btn_agree;
	}
	
}

/*
 * A list adapter that shows one row per person's attendance totals: the name, counts of late
 * arrivals, early leaves, absences, leave requests and missed punch-ins and punch-outs, and total
 * and work days. Rows can carry a letter header and an attention icon for following or unfollowing
 * that person. Clicking the icon records the row in shared fields. Following then goes straight to
 * a background POST. Unfollowing first asks for confirmation. The POST result comes back through a
 * Handler, which updates the icon and either patches the "watch" flag in
 * AttendanceActivity.instance's full and search lists or makes that activity reload.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.punch.AttendanceActivity;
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

public class AttendanceAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row bound most
	 * recently.
	 */
	public ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;
	private HttpSend httpSend = null;
	/**
	 * The click handler sets iswatch and pos, and the worker thread and handler_attention read
	 * them later, so they always describe the latest click.
	 */
	private boolean iswatch = false;
	private int pos = 0;
	private int state;
	private int type;
	private int chooseTab;
	private Dialog dialog = null;
	/**
	 * The attention icon that was clicked; the handler swaps its image once the request succeeds.
	 */
	private ImageView img_view;

	private String accountId = "";
	private SharedPreferences userspf;

	/**
	 * These fields point at AttendanceActivity.instance's lists while the handler patches them,
	 * and they are written back to the activity afterwards.
	 */
	private List<Map<String, Object>> li_all = null;
	private List<Map<String, Object>> lisearch_all = null;

	/**
	 * Reads the signed-in account id from the "user" preferences, defaulting to an empty string;
	 * rows with that id get no attention icon. state, type and chooseTab choose which headers,
	 * icons and post-success refresh apply.
	 */
	public AttendanceAdapter(Context context,
			List<Map<String, Object>> list, int state, int type, int chooseTab) {
		this.context = context;
		this.list = list;
		this.state = state;
		this.type = type;
		this.chooseTab=chooseTab;
		httpSend = HttpSend.getInstance(context);
		userspf = context
				.getSharedPreferences("user", 0);
		accountId = userspf.getString("accountId", "");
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
					R.layout.attendance_item, null);
			holder = new ViewHolder();
			holder.text_attendanceitem_catalog = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_catalog);
			holder.text_attendanceitem_name = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_name);
			holder.img_attendanceitem_attention = (ImageView) convertView
					.findViewById(R.id.img_attendanceitem_attention);

			holder.text_attendanceitem_latecount = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_latecount);
			holder.text_attendanceitem_leaveearlycount = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_leaveearlycount);
			holder.text_attendanceitem_absenteeismcount = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_absenteeismcount);

			holder.text_attendanceitem_askForLeave = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_askForLeave);

			holder.text_attendanceitem_lostPunchIn = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_lostPunchIn);
			holder.text_attendanceitem_lostPunchOut = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_lostPunchOut);

			holder.text_attendanceitem_totalDays = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_totalDays);
			holder.text_attendanceitem_workDays = (TextView) convertView
					.findViewById(R.id.text_attendanceitem_workDays);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row map must hold all of these keys with non-null values, because each one is
		// turned into text with toString.
		holder.text_attendanceitem_name.setText(list.get(position)
				.get("accountName").toString());

		holder.text_attendanceitem_latecount.setText(list.get(position).get("lateCount").toString()+"次");
		holder.text_attendanceitem_leaveearlycount.setText(list.get(position).get("earlyCount").toString()+"次");
		holder.text_attendanceitem_absenteeismcount.setText(list.get(position).get("daysOff").toString()+"次");
		holder.text_attendanceitem_askForLeave.setText(list.get(position).get("askForLeave").toString()+"次");
		holder.text_attendanceitem_lostPunchIn.setText(list.get(position).get("lostPunchIn").toString()+"次");
		holder.text_attendanceitem_lostPunchOut.setText(list.get(position).get("lostPunchOut").toString()+"次");
		holder.text_attendanceitem_totalDays.setText(list.get(position).get("totalDays").toString()+"天");
		holder.text_attendanceitem_workDays.setText(list.get(position).get("workDays").toString()+"天");
		
		// State 1 hides the letter header and state 4 hides both the header and the icon.
		// Otherwise headers are hidden for type 4 and grouped by first letter for any other type.
		if (state == 1) {
			holder.text_attendanceitem_catalog.setVisibility(View.GONE);
		} else if(state==4){
			holder.text_attendanceitem_catalog.setVisibility(View.GONE);
			holder.img_attendanceitem_attention.setVisibility(View.GONE);
		}  else {
			if (type == 4) {
				holder.text_attendanceitem_catalog.setVisibility(View.GONE);
			} else {
				// The header shows only on the first row of each letter group. Suppose
				// getFirstChar gives "a", "a", "b" for rows 0 to 2: their sections are 65, 65 and
				// 66, getPositionForSection returns 0, 0 and 2, and so rows 0 and 2 show the
				// headers.
				int section = getSectionForPosition(position);
				if (position == getPositionForSection(section)) {
					holder.text_attendanceitem_catalog.setVisibility(View.VISIBLE);
					holder.text_attendanceitem_catalog
							.setText(AppUtil.getFirstChar(list.get(position)
									.get("accountName").toString()));
				} else {
					holder.text_attendanceitem_catalog.setVisibility(View.GONE);
				}
			}
		}
		

		// Your own row never gets the attention icon, so you cannot follow yourself.
		if (list.get(position).get("accountId").toString().equals(accountId)) {
			holder.img_attendanceitem_attention.setVisibility(View.GONE);
		} else {
			// The image shows the current follow state: the "pressed" image means "watch" holds
			// the text "true".
			holder.img_attendanceitem_attention.setVisibility(state == 4 ? View.GONE : View.VISIBLE);
			if (list.get(position).get("watch").toString().equals("true")) {
				holder.img_attendanceitem_attention
						.setImageResource(R.drawable.img_attention_pressed);
			} else {
				holder.img_attendanceitem_attention
						.setImageResource(R.drawable.img_attention_normal);
			}
		}

		holder.img_attendanceitem_attention.setTag(position);
		holder.img_attendanceitem_attention
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The watch flag is read again here at click time rather than when the row
						// was bound. A followed user is asked for confirmation, and an unfollowed
						// one is followed at once.
						pos = position;
						iswatch = Boolean.parseBoolean(list.get(position)
								.get("watch").toString());
						// findViewById on a view checks that view's own id first, so this returns
						// the clicked icon itself.
						img_view = (ImageView) v
								.findViewById(R.id.img_attendanceitem_attention);
						if (iswatch) {
							popuAttentionDialog();
						} else {
							AttentionUser();
						}
					}
				});

		return convertView;
	}

	/**
	 * Returns the character code of the upper-cased first character that AppUtil.getFirstChar
	 * gives for the row's name. That code is used as the section number.
	 */
	public int getSectionForPosition(int position) {
		return AppUtil.getFirstChar(
				list.get(position).get("accountName").toString()).toUpperCase()
				.charAt(0);
	}

	/**
	 * Scans from the top and returns the first row whose name falls in the given section, or -1 if
	 * none does. Because the list is scanned in order, a match for a row's own section is always
	 * found at or before that row.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String strSort = AppUtil.getFirstChar(list.get(i)
					.get("accountName").toString());
			char firstChar = strSort.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shows a progress dialog, then sends the request on a new thread so the network call stays
	 * off the calling thread. The dialog is dismissed in handler_attention.
	 */
	private void AttentionUser() {
		dialog = CustomProgressDialog.createDialog(context, "正在加载...");
		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "";
				// iswatch picks the endpoint: a user who is already followed is removed from the
				// followed list, and any other user is added to it.
				if (iswatch) {
					url = ASCPUtil.deleteAttentionUser();
				} else {
					url = ASCPUtil.addAttentionUser();
				}
				List<NameValuePair> li = new ArrayList<NameValuePair>();
				// Sends the account id of the clicked row as the single "ids" parameter.
				li.add(new BasicNameValuePair("ids", list.get(pos)
						.get("accountId").toString()));

				String result = httpSend.sendPostData(url, li);

				// The raw response, which may be null, goes through a Message to the Handler so
				// the UI work runs on that Handler's looper thread.
				Message msg = new Message();
				msg.obj = result;
				handler_attention.sendMessage(msg);
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	Handler handler_attention = new Handler() {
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
					// Success requires a parsed map whose "code" entry matches RESPONSE_CODE_OK. A
					// null response, an unparseable one or any other code shows a failure toast
					// that fits the action.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						if (iswatch) {
							AppUtil.showToast((Activity) context, "取消关注成功");
							img_view.setImageResource(R.drawable.img_attention_normal);
	
							// On unfollow, tab 2 reloads its whole list from the activity. Any
							// other tab instead flips "watch" to "false" in place for the first
							// matching account in both the full list and the search list, then
							// refreshes the activity's adapter.
							if(chooseTab!=2){							
									String accId = list.get(pos).get("accountId").toString();
									li_all=AttendanceActivity.instance.listmap_all;
									lisearch_all=AttendanceActivity.instance.listSearch_all;
								for (int i = 0; i < li_all.size(); i++) {
									if (li_all.get(i).get("accountId").toString().equals(accId)) {
										li_all.get(i).put("watch", "false");
										break;
									}
								}
	
								for (int i = 0; i < lisearch_all.size(); i++) {
									if (lisearch_all.get(i).get("accountId").toString().equals(accId)) {
										lisearch_all.get(i).put("watch", "false");
										break;
									}
								}
	
								AttendanceActivity.instance.listmap_all=li_all;
								AttendanceActivity.instance.listSearch_all=lisearch_all;
								AttendanceActivity.instance.adapter.notifyDataSetChanged();
							}else{
								AttendanceActivity.instance.loadData();
							}

						} else {
							AppUtil.showToast((Activity) context, "关注成功");
							
							img_view.setImageResource(R.drawable.img_attention_pressed);
							
							// After a follow, only tab 1 patches the activity's lists and marks
							// the matching account as "true". Other tabs change only the icon
							// image.
							if(chooseTab==1){
								String accId = list.get(pos).get("accountId").toString();
								li_all=AttendanceActivity.instance.listmap_all;
								lisearch_all=AttendanceActivity.instance.listSearch_all;
							for (int i = 0; i < li_all.size(); i++) {
								if (li_all.get(i).get("accountId").toString().equals(accId)) {
									li_all.get(i).put("watch", "true");
									break;
								}
							}

							for (int i = 0; i < lisearch_all.size(); i++) {
								if (lisearch_all.get(i).get("accountId").toString().equals(accId)) {
									lisearch_all.get(i).put("watch", "true");
									break;
								}
							}

							AttendanceActivity.instance.listmap_all=li_all;
							AttendanceActivity.instance.listSearch_all=lisearch_all;
							AttendanceActivity.instance.adapter.notifyDataSetChanged();
						}
						}
					} else {
						// The response parsed but reported a code that is not OK.
						if (iswatch) {
							AppUtil.showToast((Activity) context, "取消关注失败");
						} else {
							AppUtil.showToast((Activity) context, "关注失败");
						}
					}
				} else {
					if (iswatch) {
						AppUtil.showToast((Activity) context, "取消关注失败");
					} else {
						AppUtil.showToast((Activity) context, "关注失败");
					}
				}
			} else {
				if (iswatch) {
					AppUtil.showToast((Activity) context, "取消关注失败");
				} else {
					AppUtil.showToast((Activity) context, "关注失败");
				}
			}

		};
	};


	/**
	 * Confirms an unfollow; only the positive button sends the request, and the negative one just
	 * closes the dialog.
	 */
	private void popuAttentionDialog() {
		new AlertDialog.Builder(context)
				.setTitle("确认不再关注该用户?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AttentionUser();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView text_attendanceitem_catalog;
		public TextView text_attendanceitem_name;

		public TextView text_attendanceitem_latecount;
		public TextView text_attendanceitem_leaveearlycount;
		public TextView text_attendanceitem_absenteeismcount;
		public TextView text_attendanceitem_askForLeave;// 请假次数
		public TextView text_attendanceitem_lostPunchIn;
		public TextView text_attendanceitem_lostPunchOut;
		public TextView text_attendanceitem_totalDays;
		public TextView text_attendanceitem_workDays;

		public ImageView img_attendanceitem_attention;

	}

}

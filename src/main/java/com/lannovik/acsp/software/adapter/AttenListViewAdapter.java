/*
 * Shows one attendance record per list row. Each map must hold "date", "state", "ifHoliday",
 * "minSignInTime" and "maxSignInTime". getView picks a face icon and a status text from the
 * holiday flag, or else from AppUtil.getType(state). It then builds the sign-in text by pairing
 * the pieces that getTime derives from the min and max strings, and transTime turns each compact
 * timestamp piece into hours:minutes.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

/**
 * listview适配器加载详细考勤
 */
public class AttenListViewAdapter extends BaseAdapter {
	public ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;

	public AttenListViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.atten_listview_item, null);
			holder = new ViewHolder();
			holder.img_attendetails_photo = (ImageView) convertView
					.findViewById(R.id.img_attendetails_photo);
			holder.text_attendetails_datetime = (TextView) convertView
					.findViewById(R.id.text_attendetails_datetime);
			holder.text_attendetails_state = (TextView) convertView
					.findViewById(R.id.text_attendetails_state);
			holder.text_attendetails_msg = (TextView) convertView
					.findViewById(R.id.text_attendetails_msg);
			holder.text_attendetails_signtime = (TextView) convertView
					.findViewById(R.id.text_attendetails_signtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_attendetails_datetime.setText(list.get(position).get("date")
				.toString());
		// Every field is read with toString, so a missing key throws NullPointerException, and a
		// non-numeric state throws NumberFormatException.
		int state = Integer.parseInt(list.get(position).get("state").toString());
		boolean ifHoliday = Boolean.parseBoolean(list.get(position)
				.get("ifHoliday").toString());
		String minSignInTime = list.get(position).get("minSignInTime")
				.toString();
		String maxSignInTime = list.get(position).get("maxSignInTime")
				.toString();
		// The holiday check comes first, so a holiday row shows the holiday face whatever its
		// state. Otherwise the first type that matches, in the order 1024, 1, 2, 4, 8, 16, 32, 64,
		// wins, and any other value falls through to the normal label.
		if (ifHoliday) {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_holiday);
			holder.text_attendetails_state.setText("节假日考勤");
		} else if (1024 == AppUtil.getType(state)) {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_peace);
			holder.text_attendetails_state.setText("外勤考勤");
		} else if (1 == AppUtil.getType(state)) {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_angry);
			holder.text_attendetails_state.setText("上班迟到");
		} else if (2 == AppUtil.getType(state)) {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_angry);
			holder.text_attendetails_state.setText("上班早退");
		} else if (4 == AppUtil.getType(state)) {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_angry);
			holder.text_attendetails_state.setText("忘记签入");
		} else if (8 == AppUtil.getType(state)) {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_angry);
			holder.text_attendetails_state.setText("忘记签出");
		} else if (16 == AppUtil.getType(state)) {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_angry);
			holder.text_attendetails_state.setText("上班旷工");
		} else if (32 == AppUtil.getType(state)) {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_angry);
			holder.text_attendetails_state.setText("工作请假");
		} else if (64 == AppUtil.getType(state)) {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_workovertime);
			holder.text_attendetails_state.setText("工作加班");
		} else {
			holder.img_attendetails_photo
					.setImageResource(R.drawable.img_face_happy);
			holder.text_attendetails_state.setText("考勤正常");
		}
		// Holiday rows show the placeholder only when both strings are blank, and one non-blank
		// string is enough to try formatting. Non-holiday rows below need both strings to be
		// non-blank.
		if (ifHoliday) {
			if (AppUtil.isTrimempty(minSignInTime)
					&& AppUtil.isTrimempty(maxSignInTime)) {
				holder.text_attendetails_signtime.setText("--:-- - --:--");
			} else {
				holder.text_attendetails_state.setText("节假日考勤");
				String[] timestr1 = getTime(minSignInTime);
				String[] timestr2 = getTime(maxSignInTime);
				if (timestr1 != null && timestr2 != null) {
					String worktime = "";
					// The i-th min piece is paired with the i-th max piece, and a newline goes
					// between pairs but not after the last one. For example, min {"08:30","13:00"}
					// and max {"12:00","18:00"} give "08:30 - 12:00\n13:00 - 18:00". The loop
					// follows the length of timestr1, so timestr2 must be at least as long.
					for (int i = 0; i < timestr1.length; i++) {

						if (i == timestr1.length - 1) {
							worktime = worktime + timestr1[i] + " - "
									+ timestr2[i];
						} else {
							worktime = worktime + timestr1[i] + " - "
									+ timestr2[i] + "\n";
						}
					}
					holder.text_attendetails_signtime.setText(worktime);
				}
			}
		} else {
			if (!AppUtil.isTrimempty(minSignInTime)
					&& !AppUtil.isTrimempty(maxSignInTime)) {
				String[] timestr1 = getTime(minSignInTime);
				String[] timestr2 = getTime(maxSignInTime);
				if (timestr1 != null && timestr2 != null) {
					String worktime = "";
					for (int i = 0; i < timestr1.length; i++) {

						if (i == timestr1.length - 1) {
							worktime = worktime + timestr1[i] + " - "
									+ timestr2[i];
						} else {
							worktime = worktime + timestr1[i] + " - "
									+ timestr2[i] + "\n";
						}
					}
					holder.text_attendetails_signtime.setText(worktime);
				}
			} else {
				holder.text_attendetails_signtime.setText("--:-- - --:--");
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img_attendetails_photo;
		public TextView text_attendetails_datetime;
		public TextView text_attendetails_state;
		public TextView text_attendetails_msg;
		public TextView text_attendetails_signtime;
	}

	/**
	 * 分割时间
	 */
	public String[] getTime(String str) {
		// Stays null when AppUtil.strsplit returns null; otherwise the result has one entry per
		// piece. A piece with no colon is taken as a compact yyyyMMddHHmmss timestamp, and a piece
		// that contains a colon is shown as "-- : --".
		String[] time = null;
		String[] strarr = AppUtil.strsplit(str);
		// 返回如20150417210025
		if (strarr != null) {
			time = new String[strarr.length];
			for (int i = 0; i < strarr.length; i++) {
				String str_time = strarr[i];
				if (!str_time.contains(":")) {
					time[i] = transTime(str_time);
				} else {
					time[i] = "-- : --";
				}

			}
		}
		return time;
	}

	/**
	 * 转换时间 20150417210025-->21:00
	 */
	public String transTime(String str) {
		// Characters 8–10 are the hour and 10–12 the minute: "20150417210025" gives "21" and "00",
		// so the result is "21:00". The seconds are dropped. Input shorter than 14 characters
		// throws StringIndexOutOfBoundsException.
		String s1 = str.substring(8, 10);
		String s2 = str.substring(10, 12);
		str.substring(12, 14);
		return s1 + ":" + s2;
	}

}

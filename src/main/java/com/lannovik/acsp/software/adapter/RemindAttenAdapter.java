/*
 * Shows attendance reminders from the local store: each row's "flag" JSON is parsed on every draw
 * into a user name and message time, which become the title, a short time label and a content
 * line, while "count" decides the unread mark. Today's date is taken from the device clock once,
 * when the adapter is created.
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
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Attendance reminders from the local store. Each entry needs a "flag" JSON string (with
 * "userName" and "msgTime", yyyyMMddHHmm...) and a "count" that parses as an int (0 = unread).
 */
public class RemindAttenAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Read once when the adapter is built; the today comparison in getView uses these values for
	 * the adapter's whole life.
	 */
	Calendar cal = Calendar.getInstance();
	int curr_year = cal.get(Calendar.YEAR);
	int curr_month = cal.get(Calendar.MONTH) + 1;
	int curr_day = cal.get(Calendar.DAY_OF_MONTH);
	public ViewHolder holder;

	public RemindAttenAdapter(Context context, List<Map<String, Object>> m_list) {
		this.context = context;
		this.list = m_list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_atten_item, null);
			holder = new ViewHolder();
			holder.img_remindatten_item_mark = (ImageView) convertView.findViewById(R.id.img_remindatten_item_mark);
			holder.img_remindatten_item_tabmark = (ImageView) convertView.findViewById(R.id.img_remindatten_item_tabmark);
			holder.text_remindatten_item_title = (TextView) convertView.findViewById(R.id.text_remindatten_item_title);
			holder.text_remindatten_item_content = (TextView) convertView.findViewById(R.id.text_remindatten_item_content);
			holder.text_remindatten_item_time = (TextView) convertView.findViewById(R.id.text_remindatten_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three texts are cleared first so that a recycled row shows nothing from its previous
		// entry when flag does not parse.
		holder.text_remindatten_item_time.setText("");
		holder.text_remindatten_item_title.setText("");
		holder.text_remindatten_item_content.setText("");
		String flag = list.get(position).get("flag").toString();
		Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(flag);
		if (map != null) {
			// Once flag parses, both keys must exist, since toString is called on them directly.
			String userName = map.get("userName").toString();
			String time = map.get("msgTime").toString();
			holder.text_remindatten_item_title.setText("考勤提醒");
			// A blank time leaves the time label empty and puts only the user's name in the
			// content line.
			if (!AppUtil.isTrimempty(time)) {
				// The time needs at least 12 characters: 0-4 year, 4-6 month, 6-8 day, 8-10 hour,
				// 10-12 minute. Integer.parseInt drops leading zeros, so month "03" matches
				// curr_month 3, while the displayed parts keep their zeros.
				String year = time.substring(0, 4);
				String month = time.substring(4, 6);
				String day = time.substring(6, 8);
				String hour = time.substring(8, 10);
				String minute = time.substring(10, 12);
				// Today's entries show hour:minute, older ones month-day.
				if ((curr_year == Integer.parseInt(year)) && (curr_month == Integer.parseInt(month)) && (curr_day == Integer.parseInt(day))) {
					holder.text_remindatten_item_time.setText(hour + ":" + minute);
				} else {
					holder.text_remindatten_item_time.setText(month + "-" + day);
				}
				holder.text_remindatten_item_content.setText(userName + " " + year + "-" + month + "-" + day + "的考勤记录");
			} else {
				holder.text_remindatten_item_time.setText("");
				holder.text_remindatten_item_content.setText(userName + "的考勤记录");
			}
		}

		/** 未读消息条数 */
		int count = Integer.parseInt(list.get(position).get("count").toString());
		// A count above 0 (read) hides the unread mark.
		if (count > 0) {
			holder.img_remindatten_item_tabmark.setVisibility(View.GONE);
		} else {
			// A count of zero keeps the mark visible; both branches set the visibility so a
			// recycled row never keeps another entry's state, and count must parse as an int.
			holder.img_remindatten_item_tabmark.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {
		private ImageView img_remindatten_item_mark;
		private ImageView img_remindatten_item_tabmark;
		private TextView text_remindatten_item_title;
		private TextView text_remindatten_item_content;
		private TextView text_remindatten_item_time;
	}
}

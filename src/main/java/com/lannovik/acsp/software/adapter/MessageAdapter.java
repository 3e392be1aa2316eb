/*
 * Drives the message tab's fixed list: three parallel arrays give each row's reminder type, title
 * and target screen at the same index, so the row count comes from the types rather than the
 * store. For each row getView asks the reminder store for that account and type's reminders and
 * unread count, and showTime turns the newest reminder's time into a short label. Tapping a row
 * starts the screen at the same index.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.message.RemindApprovalActivity;
import com.lannovik.acsp.software.message.RemindAttenActivity;
import com.lannovik.acsp.software.message.RemindCommunicateActivity;
import com.lannovik.acsp.software.message.RemindCommunityActivity;
import com.lannovik.acsp.software.message.RemindManageActivity;
import com.lannovik.acsp.software.message.RemindNotifyActivity;
import com.lannovik.acsp.software.message.RemindOrderActivity;
import com.lannovik.acsp.software.message.RemindVisitActivity;
import com.lannovik.acsp.software.message.RemindWorklogActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.SystemConstant;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The message tab: one row per reminder type with its newest time and unread count, read from
 * the local reminder store each time the row is drawn; a tap opens that type's reminder list.
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private String accountId;
	/**
	 * MessageFragment sets it again before notifyDataSetChanged on resume.
	 */
	public RemindDBHelper db;
	/**
	 * types, titles and screens must keep the same length and order, since getView and the click
	 * handler index all three by position.
	 */
	private String[] types = { SystemConstant.TYPE_APPROVAL, SystemConstant.TYPE_ATTEN, SystemConstant.TYPE_NOTIFY,
			SystemConstant.TYPE_WORKLOG, SystemConstant.TYPE_ORDER, SystemConstant.TYPE_VISIT,
			SystemConstant.TYPE_MANAGE, SystemConstant.TYPE_COMMUNITY, SystemConstant.TYPE_COMMUNICATE };
	private String[] titles = { "审批提醒", "考勤提醒", "通知提醒", "日志提醒", "指令提醒", "拜访提醒", "客户提醒", "公告提醒", "交流提醒" };
	private Class<?>[] screens = { RemindApprovalActivity.class, RemindAttenActivity.class, RemindNotifyActivity.class,
			RemindWorklogActivity.class, RemindOrderActivity.class, RemindVisitActivity.class,
			RemindManageActivity.class, RemindCommunityActivity.class, RemindCommunicateActivity.class };
	public ViewHolder holder;

	public MessageAdapter(Context context, String accountId, RemindDBHelper db) {
		this.context = context;
		this.accountId = accountId;
		this.db = db;
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder = new ViewHolder();
			holder.text_messageitem_title = (TextView) convertView.findViewById(R.id.text_messageitem_title);
			holder.text_messageitem_content = (TextView) convertView.findViewById(R.id.text_messageitem_content);
			holder.text_messageitem_time = (TextView) convertView.findViewById(R.id.text_messageitem_time);
			holder.text_messageitem_count = (TextView) convertView.findViewById(R.id.text_messageitem_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_messageitem_title.setText(titles[position]);
		// Queried on every draw rather than cached, so notifyDataSetChanged after the store
		// changes is enough to refresh counts and times.
		List<Map<String, Object>> listmap = db.queryRemindList(accountId, types[position]);
		if (listmap.size() > 0) {
			// The total counts read and unread rows alike, e.g. 3 rows gives 共3条提醒.
			holder.text_messageitem_content.setText("共" + listmap.size() + "条提醒");
			// Rows come newest first; msgTime is yyyyMMddHHmm...
			String time = listmap.get(0).get("msgTime").toString();
			holder.text_messageitem_time.setText(showTime(time));
		} else {
			holder.text_messageitem_content.setText("暂无提醒");
			holder.text_messageitem_time.setText("");
		}
		// A second query; the badge shows only when the count is above zero and is set GONE
		// otherwise, so a recycled row never keeps an old count.
		int unread = db.queryUnread(accountId, types[position]);
		if (unread > 0) {
			holder.text_messageitem_count.setVisibility(View.VISIBLE);
			holder.text_messageitem_count.setText(unread + "");
		} else {
			holder.text_messageitem_count.setVisibility(View.GONE);
		}
		// A new listener is set on each draw so a recycled row opens the screen for its current
		// position, captured through the final parameter.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, screens[position]));
			}
		});
		return convertView;
	}

	/**
	 * Today's time shows as hour:minute, an older one as month-day; a blank or short one as "".
	 */
	private String showTime(String time) {
		// Fewer than 12 characters returns "" before any substring can go out of range; otherwise
		// the first eight digits are compared with today's yyyyMMdd, so a time ending in 1405
		// today shows 14:05 and the same time on an earlier day shows its month-day.
		if (AppUtil.isTrimempty(time) || time.length() < 12) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		// MONTH is zero-based, hence +1; zero padding makes the string line up with msgTime's own
		// digits.
		String today = String.format("%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH));
		if (time.substring(0, 8).equals(today)) {
			return time.substring(8, 10) + ":" + time.substring(10, 12);
		}
		return time.substring(4, 6) + "-" + time.substring(6, 8);
	}

	public final class ViewHolder {
		private TextView text_messageitem_title;
		private TextView text_messageitem_content;
		private TextView text_messageitem_time;
		private TextView text_messageitem_count;
	}
}

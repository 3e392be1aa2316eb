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
 * Binds work log reminder rows. Each item needs a "flag" JSON string and a "count" that parses as
 * an int.
 */
public class RemindWorklogAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on every getView, so it points only at the last bound row.
	 */
	public ViewHolder holder;
	/**
	 * Today's date is captured at construction, not per bind. The month is Calendar's zero-based
	 * value plus 1, to match msgTime's two-digit month.
	 */
	Calendar cal = Calendar.getInstance();
	int curr_year = cal.get(Calendar.YEAR);
	int curr_month = cal.get(Calendar.MONTH) + 1;
	int curr_day = cal.get(Calendar.DAY_OF_MONTH);

	public RemindWorklogAdapter(Context context, List<Map<String, Object>> m_list) {
		this.context = context;
		list = m_list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_worklog_item, null);
			holder = new ViewHolder();
			holder.img_remindworklog_item_mark = (ImageView) convertView
					.findViewById(R.id.img_remindworklog_item_mark);
			holder.img_remindworklog_item_tabmark = (ImageView) convertView
					.findViewById(R.id.img_remindworklog_item_tabmark);
			holder.text_remindworklog_item_title = (TextView) convertView.findViewById(R.id.text_remindworklog_item_title);
			holder.text_remindworklog_item_content = (TextView) convertView
					.findViewById(R.id.text_remindworklog_item_content);
			holder.text_remindworklog_item_time = (TextView) convertView
					.findViewById(R.id.text_remindworklog_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and icon are cleared first; when getbyJsonObject returns null they stay empty.
		holder.text_remindworklog_item_time.setText("");
		holder.text_remindworklog_item_title.setText("");
		holder.text_remindworklog_item_content.setText("");
		holder.img_remindworklog_item_mark.setImageDrawable(null);
		String flag = list.get(position).get("flag").toString();
		Map<?, ?> map = JsonAnalyze.getInstance().getbyJsonObject(flag);
		if (map != null) {
			// userName, msgTime and action must be present, since each is read with toString().
			String userName = map.get("userName").toString();
			String time = map.get("msgTime").toString();
			String action = map.get("action").toString();
			if (!AppUtil.isTrimempty(time)) {
				// msgTime is split by position: year 0-3, month 4-5, day 6-7, hour 8-9, minute
				// 10-11. Under 12 chars, or non-digit date parts, throw.
				String year = time.substring(0, 4);
				String month = time.substring(4, 6);
				String day = time.substring(6, 8);
				String hour = time.substring(8, 10);
				String minute = time.substring(10, 12);
				// Today's messages show "HH:mm"; others show "MM-dd".
				if (curr_year == Integer.parseInt(year)
						&& curr_month == Integer.parseInt(month)
						&& curr_day == Integer.parseInt(day)) {
					holder.text_remindworklog_item_time.setText(hour + ":"+ minute);
				} else {
					holder.text_remindworklog_item_time.setText(month + "-" + day);
				}
			}
			// Only actions "1", "2" and "3" set the title, content and icon.
			if (action.equals("1")) { // 发表
				// If content is missing or AppUtil.Stringsub throws, the text falls back to the
				// version without a preview.
				try {
					String content = map.get("content").toString();
					holder.text_remindworklog_item_content.setText(userName
							+ "发表了一条日志:"+ AppUtil.Stringsub(content,5));
				} catch (Exception e) {
					holder.text_remindworklog_item_content.setText(userName + "发表了一条日志");
				}
				holder.text_remindworklog_item_title.setText("与我相关的");
				holder.img_remindworklog_item_mark.setImageResource(R.drawable.img_message_send);
			} else if (action.equals("2")) { // 点赞
				String subType = map.get("subType").toString();
				holder.text_remindworklog_item_title.setText("我收到的赞");
				// subType "1" gets the log text; any other value gets the reply text.
				if (subType.equals("1")) {
					holder.text_remindworklog_item_content.setText(userName+ "赞了你的日志");
				} else {
					holder.text_remindworklog_item_content.setText(userName+ "赞了你的回复");
				}
				holder.img_remindworklog_item_mark.setImageResource(R.drawable.img_message_praise);
			} else if (action.equals("3")) { // 回复
				// Replies need content; there is no fallback here, unlike action "1".
				String content = map.get("content").toString();
				holder.text_remindworklog_item_title.setText("回复我的");
				holder.text_remindworklog_item_content.setText(userName + "回复:"+ AppUtil.Stringsub(content, 10));
				holder.img_remindworklog_item_mark.setImageResource(R.drawable.img_message_comment);
			}
		}
		// A count above zero hides the tab marker; zero or less shows it.
		int count = Integer.parseInt(list.get(position).get("count").toString());
		if (count > 0) {
			holder.img_remindworklog_item_tabmark.setVisibility(View.GONE);
		} else {
			holder.img_remindworklog_item_tabmark.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Caches the views once per inflated layout, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		private ImageView img_remindworklog_item_mark;
		private ImageView img_remindworklog_item_tabmark;
		private TextView text_remindworklog_item_title;
		private TextView text_remindworklog_item_time;
		private TextView text_remindworklog_item_content;
	}
}

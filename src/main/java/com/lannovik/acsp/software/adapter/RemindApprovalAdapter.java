/*
 * Lists approval reminders whose details sit in each map's "flag" JSON string, together with a
 * "src" string and, in the pending tab, a "count". choosesTab, fixed at construction, picks the
 * mode: 1 hides the state label and shows the tab mark only when count is 0 or less, while any
 * other value shows a state taken from the last part of src and always hides the mark. Message
 * times are shown as hour:minute when they fall on the date captured at construction, otherwise as
 * month-day.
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

public class RemindApprovalAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Reassigned on every getView call, so it refers only to the last bound row.
	 */
	public ViewHolder holder;

	private int choosesTab;
	/**
	 * The date is read once, when the adapter is created; an adapter still showing after midnight
	 * keeps comparing against the earlier day.
	 */
	Calendar cal = Calendar.getInstance();
	int curr_year = cal.get(Calendar.YEAR);
	/**
	 * One is added because Calendar.MONTH counts from zero, which lines it up with the two-digit
	 * month in msgTime.
	 */
	int curr_month = cal.get(Calendar.MONTH) + 1;
	int curr_day = cal.get(Calendar.DAY_OF_MONTH);

	public RemindApprovalAdapter(Context context, List<Map<String, Object>> m_list, int choosesTab) {
		this.context = context;
		this.list = m_list;
		this.choosesTab = choosesTab;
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

	public final class ViewHolder {
		private TextView text_remindapproval_item_name, text_remindapproval_item_type, text_remindapproval_item_time, text_remindapproval_item_content, text_remindapproval_item_title, text_remindapproval_item_state;
		private ImageView img_remindapproval_item_tabmark;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_approval_item, null);
			holder = new ViewHolder();
			holder.img_remindapproval_item_tabmark = (ImageView) convertView.findViewById(R.id.img_remindapproval_item_tabmark);
			holder.text_remindapproval_item_name = (TextView) convertView.findViewById(R.id.text_remindapproval_item_name);
			holder.text_remindapproval_item_type = (TextView) convertView.findViewById(R.id.text_remindapproval_item_type);
			holder.text_remindapproval_item_time = (TextView) convertView.findViewById(R.id.text_remindapproval_item_time);
			holder.text_remindapproval_item_content = (TextView) convertView.findViewById(R.id.text_remindapproval_item_content);
			holder.text_remindapproval_item_title = (TextView) convertView.findViewById(R.id.text_remindapproval_item_title);
			holder.text_remindapproval_item_state = (TextView) convertView.findViewById(R.id.text_remindapproval_item_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String flag = list.get(position).get("flag").toString();
		String src = list.get(position).get("src").toString();
		Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(flag);
		// If the flag fails to parse, nothing in the row is updated and a recycled row keeps its
		// previous item's content.
		if (map != null) {
			String userName = map.get("userName").toString();
			String content = map.get("content").toString();
			String time = map.get("msgTime").toString();
			String subType = map.get("subType").toString();// 1请假2加班
			// A non-blank msgTime is read as yyyyMMddHHmm, so it needs at least 12 characters or
			// substring throws. The pieces are shown with their leading zeros, so a message from
			// today ending in "0930" shows "09:30".
			if (!AppUtil.isTrimempty(time)) {
				String year = time.substring(0, 4);
				String month = time.substring(4, 6);
				String day = time.substring(6, 8);
				String hour = time.substring(8, 10);
				String minute = time.substring(10, 12);
				if (curr_year == Integer.parseInt(year) && curr_month == Integer.parseInt(month) && curr_day == Integer.parseInt(day)) {
					holder.text_remindapproval_item_time.setText(hour + ":" + minute);
				} else {
					holder.text_remindapproval_item_time.setText(month + "-" + day);
				}
			} else {
				holder.text_remindapproval_item_time.setText("");
			}
			holder.text_remindapproval_item_name.setText(userName);
			// The content is passed through AppUtil.Stringsub with a length of 10 before it is
			// shown.
			holder.text_remindapproval_item_content.setText(AppUtil.Stringsub(content, 10));
			if (choosesTab == 1) {// 1没批复，2已批复
				holder.text_remindapproval_item_state.setVisibility(View.GONE);
				// Only "1" selects the leave text; any other subType gets the overtime text.
				if (subType.equals("1")) {
					holder.text_remindapproval_item_type.setText("需要我审批的请假");
				} else {
					holder.text_remindapproval_item_type.setText("需要我审批的加班");
				}
				// "count" is read only in this tab, and there it must parse as an int.
				int count = Integer.parseInt(list.get(position).get("count").toString());
				if (count > 0) {
					holder.img_remindapproval_item_tabmark.setVisibility(View.GONE);
				} else {
					holder.img_remindapproval_item_tabmark.setVisibility(View.VISIBLE);
				}
			} else {
				holder.text_remindapproval_item_state.setVisibility(View.VISIBLE);
				// A state of "2" or "3" sets the label text; any other value leaves whatever text
				// the recycled row already had.
				String state = AppUtil.splitlastsrc(src);
				if (state.equals("2")) {
					holder.text_remindapproval_item_state.setText("已同意");
				} else if (state.equals("3")) {
					holder.text_remindapproval_item_state.setText("已拒绝");
				}
				if (subType.equals("1")) {
					holder.text_remindapproval_item_type.setText("我已经批复的请假");
				} else {
					holder.text_remindapproval_item_type.setText("我已经批复的加班");
				}
				holder.img_remindapproval_item_tabmark.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}

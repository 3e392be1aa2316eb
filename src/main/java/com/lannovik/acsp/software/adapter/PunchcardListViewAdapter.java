/*
 * Shows punch records in the order given and groups them by day: each row shows its time and
 * location, and the day header only where a row starts a new day. The grouping relies on the list
 * being sorted so that equal days sit next to each other.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.acsp.software.R;

import java.util.List;
import java.util.Map;

/**
 * One person's punches of a day or month as PunchCardInformationActivity builds them: "day"
 * (yyyy-MM-dd), "time" (HH:mm:ss) and "locationName". The day shows only on the first row of
 * each day.
 */
public class PunchcardListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;

	public PunchcardListViewAdapter(Context context, List<Map<String, Object>> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_punchcardlistview, null);
			holder = new ViewHolder();
			holder.text_punchcardlv_day = (TextView) convertView.findViewById(R.id.text_punchcardlv_day);
			holder.text_punchcardlv_time = (TextView) convertView.findViewById(R.id.text_punchcardlv_time);
			holder.text_punchcardlv_location = (TextView) convertView.findViewById(R.id.text_punchcardlv_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String day = list.get(position).get("day").toString();
		// Position 0 always shows its day; each later row compares with the row before it, e.g.
		// days A, A, B show headers on rows 0 and 2. If the input is unsorted, a day's header
		// appears again.
		if (position == 0 || !day.equals(list.get(position - 1).get("day").toString())) {
			holder.text_punchcardlv_day.setVisibility(View.VISIBLE);
			holder.text_punchcardlv_day.setText(day);
		} else {
			// GONE rather than INVISIBLE removes the space, and both branches set the visibility
			// because a recycled row keeps its last state.
			holder.text_punchcardlv_day.setVisibility(View.GONE);
		}
		holder.text_punchcardlv_time.setText(list.get(position).get("time").toString());
		holder.text_punchcardlv_location.setText("位置:" + list.get(position).get("locationName").toString());
		return convertView;
	}

	public final class ViewHolder {
		private TextView text_punchcardlv_day;
		private TextView text_punchcardlv_time;
		private TextView text_punchcardlv_location;
	}
}

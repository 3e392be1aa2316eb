/*
 * Shows a timeline of clock-in records in which only the first record of each day carries a
 * visible day header. The constructor makes this happen by blanking repeated "day" values in the
 * caller's maps, and getView hides the header when a row's day is blank. getView also picks a work
 * icon from the numeric "attType" and shows the coordinate line only when the longitude is
 * non-blank.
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

public class PunchcardLocusAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;

	/**
	 * The maps are changed in place: for each i, j walks from the end down to i+1 and clears a
	 * later "day" that equals entry i's day. Days [A, A, B, A] become [A, "", B, ""], and
	 * duplicates need not be adjacent. Building another adapter from the same list sees the days
	 * already cleared.
	 */
	public PunchcardLocusAdapter(Context context, List<Map<String, Object>> m_list) {
		this.context = context;
		this.list = m_list;
		// Every map must have a non-null "day", or toString throws; the nested loops do about n²/2
		// comparisons.
		for (int i = 0; i < m_list.size(); i++) {
			for (int j = m_list.size() - 1; j > i; j--) {
				String day = m_list.get(j).get("day").toString();
				// A cleared or blank day is skipped, so it is never compared and never treated as
				// a duplicate.
				if (!AppUtil.isTrimempty(day)) {
					if (day.equals(m_list.get(i).get("day").toString())) {
						m_list.get(j).put("day", "");
					}
				}
			}
		}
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
		public ImageView img_locus_item_work;
		public TextView text_locus_item_day, text_locus_item_time, text_locus_item_cardtype, text_locus_item_location, text_locus_item_itude;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.punchcard_locus_item, null);
			holder = new ViewHolder();
			// 初始化layout
			holder.img_locus_item_work = (ImageView) convertView.findViewById(R.id.img_locus_item_work);
			holder.text_locus_item_day = (TextView) convertView.findViewById(R.id.text_locus_item_day);
			holder.text_locus_item_time = (TextView) convertView.findViewById(R.id.text_locus_item_time);
			holder.text_locus_item_cardtype = (TextView) convertView.findViewById(R.id.text_locus_item_cardtype);
			holder.text_locus_item_location = (TextView) convertView.findViewById(R.id.text_locus_item_location);
			holder.text_locus_item_itude = (TextView) convertView.findViewById(R.id.text_locus_item_itude);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		list.get(position).get("date").toString();
		String longitudePosition = list.get(position).get("longitudePosition").toString();// 经度
		String latitudePosition = list.get(position).get("latitudePosition").toString();// 纬度
		String day = list.get(position).get("day").toString();
		// attType must parse as an int or NumberFormatException is thrown; 11 selects
		// icon_outwork, 10 icon_appwork, and any other number icon_inwork.
		int attType = Integer.parseInt(list.get(position).get("attType").toString());
		if (attType == 11) {
			holder.img_locus_item_work.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_outwork));
		} else if (attType == 10) {
			holder.img_locus_item_work.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_appwork));
		} else {
			holder.img_locus_item_work.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_inwork));
		}
		// Only rows whose day survived the constructor's de-duplication show a day header.
		if (!AppUtil.isTrimempty(day)) {
			holder.text_locus_item_day.setVisibility(View.VISIBLE);
			holder.text_locus_item_day.setText(list.get(position).get("day").toString());
		} else {
			holder.text_locus_item_day.setVisibility(View.GONE);
		}

		holder.text_locus_item_time.setText(list.get(position).get("time").toString());
		holder.text_locus_item_location.setText("位置:" + list.get(position).get("locationName").toString());
		holder.text_locus_item_cardtype.setText("打卡方式:" + list.get(position).get("signCardType").toString());
		// Same rule as the day header: a blank longitude hides the line, otherwise both
		// coordinates are joined with a comma.
		if (!AppUtil.isTrimempty(longitudePosition)) {
			holder.text_locus_item_itude.setVisibility(View.VISIBLE);
			holder.text_locus_item_itude.setText("经纬度:" + longitudePosition + "," + latitudePosition);
		} else {
			holder.text_locus_item_itude.setVisibility(View.GONE);
		}
		return convertView;
	}

}

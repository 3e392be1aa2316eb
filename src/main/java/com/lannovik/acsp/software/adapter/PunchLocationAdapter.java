/*
 * Fills the location dialog's list from maps supplied by the screen, one per punch location; each
 * row gets its 1-based index, its name and its rounded distance, with rows inflated once and
 * reused through a ViewHolder kept as the tag.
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
 * The company's punch locations in the location dialog: the number drawn on the location's map
 * marker (position + 1), its "localeTimeName" and the "distance" in metres from the current fix.
 */
public class PunchLocationAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;

	public PunchLocationAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_punchlocation, null);
			holder = new ViewHolder();
			holder.text_punchlocationitem_num = (TextView) convertView.findViewById(R.id.text_punchlocationitem_num);
			holder.text_punchlocationitem_name = (TextView) convertView.findViewById(R.id.text_punchlocationitem_name);
			holder.text_punchlocationitem_distance = (TextView) convertView.findViewById(R.id.text_punchlocationitem_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 reads "1" and position 4 reads "5"; appending "" makes it a String, since
		// setText(int) would treat the number as a resource id.
		holder.text_punchlocationitem_num.setText((position + 1) + "");
		holder.text_punchlocationitem_name.setText(list.get(position).get("localeTimeName").toString());
		// "distance" is the double text the screen stores, e.g. "152.37" shows as "距离152米".
		long distance = Math.round(Double.parseDouble(list.get(position).get("distance").toString()));
		// Math.round rounds half up to a long, so 152.5 shows 153 and 0.4 shows 0; the value must
		// parse as a double or parseDouble throws.
		holder.text_punchlocationitem_distance.setText("距离" + distance + "米");
		return convertView;
	}

	public final class ViewHolder {
		private TextView text_punchlocationitem_num;
		private TextView text_punchlocationitem_name;
		private TextView text_punchlocationitem_distance;
	}
}

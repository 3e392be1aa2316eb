/*
 * Shows a list of maps, one per machine, in a ListView: getView inflates a row once, caches its
 * three TextViews in a ViewHolder set as the row's tag, and on each call copies three map values
 * into them. The list is held by reference, so changes made to that same list object show after
 * notifyDataSetChanged.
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
 * One user's punch machines: each row shows the machine "name", whether the user was sent to it
 * ("issued") and whether the fingerprint was taken ("collection").
 */
public class DeviceManageByUserListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;

	public DeviceManageByUserListViewAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_devicemanagebyuser, null);
			holder = new ViewHolder();
			holder.text_devicebyuser_name = (TextView) convertView.findViewById(R.id.text_devicebyuser_name);
			holder.text_devicebyuser_issued = (TextView) convertView.findViewById(R.id.text_devicebyuser_issued);
			holder.text_devicebyuser_collection = (TextView) convertView.findViewById(R.id.text_devicebyuser_collection);
			// Tagging the row with its holder lets the else branch below skip the three lookups
			// when the ListView recycles the row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row map needs "name", "issued" and "collection" set; toString is called on each
		// value directly, so a missing key throws a NullPointerException instead of showing blank.
		holder.text_devicebyuser_name.setText(list.get(position).get("name").toString());
		holder.text_devicebyuser_issued.setText(list.get(position).get("issued").toString());
		holder.text_devicebyuser_collection.setText(list.get(position).get("collection").toString());
		return convertView;
	}

	public final class ViewHolder {
		private TextView text_devicebyuser_name;
		private TextView text_devicebyuser_issued;
		private TextView text_devicebyuser_collection;
	}
}

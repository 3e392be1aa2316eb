/*
 * Shows one row per device map with its "mac" and "ip" values as text. The row layout is inflated
 * once per cell, and its two TextViews are cached in a holder kept in the view's tag.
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
 * Wifi devices found by the search; each row shows the device's "mac" and "ip".
 */
public class WifiDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Public, and overwritten on each getView call, so it only holds the holder of the row bound
	 * last.
	 */
	public ViewHolder holder;

	public WifiDeviceAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifidevice, null);
			holder = new ViewHolder();
			holder.text_wifideviceitem_mac = (TextView) convertView.findViewById(R.id.text_wifideviceitem_mac);
			holder.text_wifideviceitem_ip = (TextView) convertView.findViewById(R.id.text_wifideviceitem_ip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every map needs non-null "mac" and "ip" values, otherwise toString throws while the row
		// is bound.
		holder.text_wifideviceitem_mac.setText(list.get(position).get("mac").toString());
		holder.text_wifideviceitem_ip.setText(list.get(position).get("ip").toString());
		return convertView;
	}

	public final class ViewHolder {
		private TextView text_wifideviceitem_mac;
		private TextView text_wifideviceitem_ip;
	}
}

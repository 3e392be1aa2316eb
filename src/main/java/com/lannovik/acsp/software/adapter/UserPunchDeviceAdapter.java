/*
 * Lists devices as rows with a check mark and lets the user toggle which ones are selected. The
 * constructor writes a "select" flag of "1" or "0" into every map of the caller's list, based on
 * the comma-separated ids in deviceId. getView shows the mark from that flag, and a tap on a row
 * flips it and rebinds. The selection stays in the maps of the public list, where the caller can
 * read it.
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

import java.util.List;
import java.util.Map;

public class UserPunchDeviceAdapter extends BaseAdapter {
	public ViewHolder holder;
	private Context context;
	public String deviceId;
	public List<Map<String, Object>> list;

	public UserPunchDeviceAdapter(Context context,
			List<Map<String, Object>> list, String deviceId) {
		this.context = context;
		this.list = list;
		this.deviceId = deviceId;

		// Matching is case-insensitive and exact per token; for example, deviceId "a1,B2" marks
		// ids "A1" and "b2" but not "B". A null deviceId throws NullPointerException here.
		String[] arr = deviceId.split(",");
		for (Map<String, Object> map : list) {
			boolean bol = false;
			String id = map.get("id").toString();
			for (int i = 0; i < arr.length; i++) {
				if (id.equalsIgnoreCase(arr[i])) {
					bol = true;
					map.put("select", "1");
					break;
				}
			}
			if (!bol) {
				map.put("select", "0");
			}
		}

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_punchdevice_item, null);
			holder = new ViewHolder();

			holder.text_punchdevice_name = (TextView) convertView
					.findViewById(R.id.text_punchdevice_name);
			holder.img_punchdevice_select = (ImageView) convertView
					.findViewById(R.id.img_punchdevice_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		list.get(position).get("id").toString();
		holder.text_punchdevice_name.setText(list.get(position).get("name")
				.toString());

		// Only a flag of "1", in any case, shows the mark; the constructor guarantees every map
		// has a flag.
		if (list.get(position).get("select").toString().equalsIgnoreCase("1")) {
			holder.img_punchdevice_select.setVisibility(View.VISIBLE);
		} else {
			holder.img_punchdevice_select.setVisibility(View.GONE);
		}
		// The whole row is the toggle target; flipping the map flag rather than the view keeps the
		// state correct when the row is recycled for another position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (list.get(position).get("select").toString()
						.equalsIgnoreCase("0")) {
					list.get(position).put("select", "1");
				} else {
					list.get(position).put("select", "0");
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		private TextView text_punchdevice_name;
		private ImageView img_punchdevice_select;
	}
}

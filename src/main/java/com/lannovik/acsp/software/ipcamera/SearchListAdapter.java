/*
 * Keeps the cameras found on the network as maps with the keys "mac", "name" and "did", and shows
 * each one as a list row of its name and device id. AddCamera appends to the list and reports
 * whether the device id was new. Nothing in this class calls notifyDataSetChanged, so new rows
 * appear only after the owner notifies the list. getView reuses row views through a ViewHolder
 * kept in each view's tag.
 */
package com.lannovik.acsp.software.ipcamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.acsp.software.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cameras found by the LAN search ("mac", "name", "did"), each device id once.
 */
public class SearchListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows stay in the order the cameras were found, and getItem, getItemId and getView index
	 * straight into this list by position.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	public ViewHolder holder;

	public SearchListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Adds a found camera; false when its device id is already listed. It may be called from the
	 * search callback's thread, so it only changes the data.
	 */
	public synchronized boolean AddCamera(String mac, String name, String did) {
		// Duplicates are matched on the device id alone: a camera that comes back under the same
		// did with another mac or name is refused, and the first entry is left as it was.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("did").toString().equals(did)) {
				return false;
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mac", mac);
		map.put("name", name);
		map.put("did", did);
		list.add(map);
		return true;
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
			// The row is inflated without a parent, so the row layout's own root layout parameters
			// are not applied here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_searchlist, null);
			holder = new ViewHolder();
			holder.text_searchlistitem_name = (TextView) convertView.findViewById(R.id.text_searchlistitem_name);
			holder.text_searchlistitem_did = (TextView) convertView.findViewById(R.id.text_searchlistitem_did);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups on
			// later calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_searchlistitem_name.setText(list.get(position).get("name").toString());
		holder.text_searchlistitem_did.setText(list.get(position).get("did").toString());
		return convertView;
	}

	public final class ViewHolder {
		private TextView text_searchlistitem_name;
		private TextView text_searchlistitem_did;
	}
}

/*
 * Lists help topics in a ListView, one name per row; each row is inflated once and its TextView
 * cached in a ViewHolder kept as the row's tag for reuse.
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
 * Help topics as the help URL returns them; each row shows its "name" (HelpActivity opens its
 * "link" on a tap).
 */
public class HelpAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;

	public HelpAdapter(Context context, List<Map<String, Object>> list) {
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
		// The row id is just its position, so it does not follow an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_help, null);
			holder = new ViewHolder();
			holder.text_helpitem_name = (TextView) convertView.findViewById(R.id.text_helpitem_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only "name" is read here; toString requires every map to hold that key.
		holder.text_helpitem_name.setText(list.get(position).get("name").toString());
		return convertView;
	}

	public final class ViewHolder {
		private TextView text_helpitem_name;
	}
}

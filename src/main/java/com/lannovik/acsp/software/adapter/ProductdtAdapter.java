/*
 * Shows one row of R.layout.productdt_item per map, filling three TextViews with the trimmed
 * "date", "name" and "excerpt" values, and reuses rows through a ViewHolder kept in the view tag.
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

public class ProductdtAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Reassigned on every bind, so it only holds the most recent row's views.
	 */
	public ViewHolder holder;

	public ProductdtAdapter(Context context, List<Map<String, Object>> list) {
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
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	public class ViewHolder {
		public TextView text_productdt_date, text_productdt_name, text_productdt_excerpt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.productdt_item, null);
			holder = new ViewHolder();
			holder.text_productdt_date = (TextView) convertView.findViewById(R.id.text_productdt_date);
			holder.text_productdt_name = (TextView) convertView.findViewById(R.id.text_productdt_name);
			holder.text_productdt_excerpt = (TextView) convertView.findViewById(R.id.text_productdt_excerpt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All three keys must be present or toString throws; trim strips only leading and trailing
		// whitespace, so " Widget " shows as "Widget".
		holder.text_productdt_date.setText(list.get(position).get("date").toString().trim());
		holder.text_productdt_name.setText(list.get(position).get("name").toString().trim());
		holder.text_productdt_excerpt.setText(list.get(position).get("excerpt").toString().trim());
		return convertView;
	}

}

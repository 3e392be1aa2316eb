/*
 * Feeds a ListView from a plain array of names: getCount and getItem read the array directly, and
 * getView fills one TextView per row, reusing recycled rows through the ViewHolder kept as each
 * row's tag.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.acsp.software.R;

/**
 * Read-only list of the names (colleagues or departments) in a copy range, one name a row.
 */
public class CopyRangAdapter extends BaseAdapter {
	private Context context;
	private String[] names;
	public ViewHolder holder;

	public CopyRangAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		// The array is read as given, so it must not be null; an empty array gives an empty list.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_copyrang, null);
			holder = new ViewHolder();
			holder.text_copyrangitem_name = (TextView) convertView.findViewById(R.id.text_copyrangitem_name);
			// The holder is made only with a fresh row and stored as its tag, so a recycled row
			// skips the findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_copyrangitem_name.setText(names[position]);
		return convertView;
	}

	public final class ViewHolder {
		private TextView text_copyrangitem_name;
	}
}

/*
 * Lists companies by their "userclientname" and marks the one whose "id" equals the id given to
 * the constructor. Only the check mark's visibility changes from row to row, and recycled rows
 * come back through the ViewHolder tag.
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

public class CompanyAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private List<Map<String, Object>> list;
	protected static int instance;
	/**
	 * Id of the company to mark. It is compared as a string with each row's "id".
	 */
	public String id;

	public CompanyAdapter(Context context, List<Map<String, Object>> list,
			String id) {
		this.context = context;
		this.list = list;
		this.id = id;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customer_company_item, null);
			holder = new ViewHolder();
			holder.tv_companyitem_name = (TextView) convertView
					.findViewById(R.id.tv_companyitem_name);
			holder.img_companyitem_select = (ImageView) convertView
					.findViewById(R.id.img_companyitem_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_companyitem_name.setText(list.get(position)
				.get("userclientname").toString());

		String userclientid = list.get(position).get("id").toString();
		// With id "7" and rows whose ids are "3" and "7", only the second row shows the mark.
		// Hiding the mark in the other branch clears it from recycled rows.
		if (id.equals(userclientid)) {

			holder.img_companyitem_select.setVisibility(View.VISIBLE);

		} else {
			holder.img_companyitem_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		private TextView tv_companyitem_name;
		private ImageView img_companyitem_select;
	}
}

/*
 * Lists departments by their "text" and marks one of them. The row whose "id" equals the id given
 * at construction gets the pressed background, and every other row gets the normal one.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;

import java.util.List;
import java.util.Map;

/**
 * 单位部门adapter
 * 
 * @FileName:OrganDepartmentAdapter.java
 */
public class OrganDepartmentAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;
	/**
	 * Department id to highlight, compared by String.equals with each row's "id".
	 */
	public String id;

	public OrganDepartmentAdapter(Context context,
			List<Map<String, Object>> list, String id) {
		this.context = context;
		this.list = list;
		this.id = id;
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

	/**
	 * Child views are looked up only when a new view is inflated; a recycled view brings its
	 * holder back through its tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.organ_department_item, null);
			holder = new ViewHolder();
			holder.ll_organdepartment_name = (LinearLayout) convertView
					.findViewById(R.id.ll_organdepartment_name);
			holder.tv_organdepartment_name = (TextView) convertView
					.findViewById(R.id.tv_organdepartment_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String departmentid = list.get(position).get("id").toString();
		// Both branches set a background, so a recycled view never keeps an earlier row's
		// highlight.
		if (departmentid.equals(id)) {
			holder.ll_organdepartment_name
					.setBackgroundResource(R.drawable.productlist_item_bg_pressed);
		} else {
			holder.ll_organdepartment_name
					.setBackgroundResource(R.drawable.productlist_item_bg);
		}

		holder.tv_organdepartment_name.setText(list.get(position).get("text")
				.toString());
		return convertView;
	}

	public class ViewHolder {
		private LinearLayout ll_organdepartment_name;
		public TextView tv_organdepartment_name;
	}
}

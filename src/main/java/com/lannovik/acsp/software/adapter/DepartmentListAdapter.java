/*
 * Renders a department tree as nested lists. Each row shows a department name and, when its
 * children value parses to a non-empty list, a nested MyListView driven by a new
 * DepartmentListAdapter over those children. Recursion stops at departments whose children parse
 * to null or an empty list.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.MyListView;

import java.util.List;
import java.util.Map;

public class DepartmentListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	/**
	 * Reassigned on every getView call, so it holds the holder of the last bound row.
	 */
	public ViewHolder holder;

	public DepartmentListAdapter(Context ctx, List<Map<String, Object>> data) {
		this.context = ctx;
		this.list = data;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 复用convertView
			convertView = LayoutInflater.from(context).inflate(
					R.layout.department_list_item, null);
			holder = new ViewHolder();

			holder.text_deplistitem_name = (TextView) convertView
					.findViewById(R.id.text_deplistitem_name);

			holder.listview_deplistitem = (MyListView) convertView
					.findViewById(R.id.listview_deplistitem);

			// 存储在缓存中
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text_deplistitem_name.setText(list.get(position).get("text")
				.toString());

		// children holds a JSON array string that is parsed again on every bind; a missing key
		// throws NullPointerException through toString.
		String children = list.get(position).get("children").toString();

		// 有子部门时用嵌套列表展示
		List<Map<String, Object>> listmap_children = JsonAnalyze.getInstance()
				.getByJsonArray(children);
		
		// Both branches set visibility because rows are recycled. Without the GONE branch, a leaf
		// department could keep a nested list shown from an earlier row.
		if (listmap_children != null && listmap_children.size() > 0) {
			holder.listview_deplistitem.setVisibility(View.VISIBLE);
			// Each child adapter repeats this logic, so grandchildren appear inside the child's
			// own nested list.
			DepartmentListAdapter child_adapter = new DepartmentListAdapter(
					context, listmap_children);
			holder.listview_deplistitem.setAdapter(child_adapter);
		} else {
			holder.listview_deplistitem.setVisibility(View.GONE);
		}


		return convertView;
	}

	/**
	 * Holds the two child views so a recycled row skips findViewById.
	 */
	public final class ViewHolder {

		private TextView text_deplistitem_name;
		private MyListView listview_deplistitem;

	}

}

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

/**
 * Roles to pick from, as UserRoleActivity loads them. The row whose "id" equals roleid carries the check mark.
 */
public class UserRoleAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * The chosen id; the screen sets it on a tap and calls notifyDataSetChanged.
	 */
	public String roleid = "";
	public ViewHolder holder;

	public UserRoleAdapter(Context context, List<Map<String, Object>> list, String roleid) {
		this.context = context;
		this.list = list;
		this.roleid = roleid;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.user_location_item, null);
			holder = new ViewHolder();
			holder.text_userlocation_name = (TextView) convertView.findViewById(R.id.text_userlocation_name);
			holder.img_userlocation_select = (ImageView) convertView.findViewById(R.id.img_userlocation_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_userlocation_name.setText(list.get(position).get("name").toString());
		if (list.get(position).get("id").toString().equals(roleid)) {
			holder.img_userlocation_select.setVisibility(View.VISIBLE);
		} else {
			holder.img_userlocation_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		private TextView text_userlocation_name;
		private ImageView img_userlocation_select;
	}
}

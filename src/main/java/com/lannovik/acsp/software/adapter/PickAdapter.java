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
 * A picker's list (the row layout UserLocationAdapter uses): each row shows the value under nameKey, and the row whose
 * idKey value equals the chosen id carries the check mark. The pickers' adapters keep the chosen id under their own names.
 */
public abstract class PickAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	private String idKey;
	private String nameKey;
	public ViewHolder holder;

	protected PickAdapter(Context context, List<Map<String, Object>> list, String idKey, String nameKey) {
		this.context = context;
		this.list = list;
		this.idKey = idKey;
		this.nameKey = nameKey;
	}

	/** The chosen id. */
	protected abstract String chosen();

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
		holder.text_userlocation_name.setText(list.get(position).get(nameKey).toString());
		if (list.get(position).get(idKey).toString().equals(chosen())) {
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

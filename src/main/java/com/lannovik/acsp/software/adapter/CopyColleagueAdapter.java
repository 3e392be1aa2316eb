/*
 * Lists colleagues by userName under letter headers and lets the user toggle each one. The choice
 * is kept as a "select" string of "1" or "0", written straight into the caller's maps. The
 * constructor seeds those flags from a comma-separated id string. Each click flips one flag, calls
 * SetSelect(1) on the hosting CopyRangeActivity and then rebinds the list.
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
import com.lannovik.acsp.software.order.CopyRangeActivity;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

public class CopyColleagueAdapter extends BaseAdapter {
	private Context context;
	public List<Map<String, Object>> list;
	public ViewHolder holder;
	CopyRangeActivity sap;
	public String locationId="";
	
	public CopyColleagueAdapter(Context context, List<Map<String, Object>> list,String locationId) {
		this.context = context;
		// The context must be a CopyRangeActivity; otherwise this cast throws and the adapter
		// cannot be built.
		sap =(CopyRangeActivity) context;
		this.list = list;
		this.locationId = locationId;
		// A row is marked "1" if its accountId equals any comma-separated part, ignoring case; for
		// example, "a1,B2" marks "b2". Every other row is set to "0", so any flags already in the
		// maps are overwritten.
		String[] arr = locationId.split(",");
		for(Map<String, Object> map:this.list){
			boolean bol = false;
			String id=map.get("accountId").toString();
			for(int i=0;i<arr.length;i++){
				if(id.equalsIgnoreCase(arr[i])){
					bol = true;
					map.put("select", "1");
					break;
				}
			}
			if(!bol){
				map.put("select", "0");
			}
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_location_item, null);
			holder = new ViewHolder();

			holder.text_userlocation_catalog = (TextView) convertView
					.findViewById(R.id.text_userlocation_catalog);
			holder.text_userlocation_name = (TextView) convertView
					.findViewById(R.id.text_userlocation_name);
			holder.img_userlocation_select = (ImageView) convertView
					.findViewById(R.id.img_userlocation_select);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.text_userlocation_name.setText(this.list.get(position).get("userName").toString());
		if(this.list.get(position).get("select").toString().equalsIgnoreCase("1")){
			holder.img_userlocation_select.setVisibility(View.VISIBLE);
		}else{
			holder.img_userlocation_select.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind so that it captures this row's position. The click
		// flips the flag in the map only, while locationId keeps its constructor value.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(list.get(position).get("select").toString().equalsIgnoreCase("0")){
					list.get(position).put("select", "1");
				}else{
					list.get(position).put("select", "0");
				}
				sap.SetSelect(1);
				notifyDataSetChanged();
			}
		});

		// The header shows only on the first row whose userName gives this letter.
		// getPositionForSection rescans the whole list on every bind to find that row.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			holder.text_userlocation_catalog.setVisibility(View.VISIBLE);
			holder.text_userlocation_catalog.setText(AppUtil.getFirstChar(list
					.get(position).get("userName").toString()));
		} else {
			holder.text_userlocation_catalog.setVisibility(View.GONE);
		}
		return convertView;
	}

	public int getSectionForPosition(int position) {
		return AppUtil.getFirstChar(list.get(position).get("userName").toString())
				.toUpperCase().charAt(0);
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String sortStr = AppUtil.getFirstChar(list.get(i).get("userName")
					.toString());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public final class ViewHolder {
		private TextView text_userlocation_catalog;
		private TextView text_userlocation_name;
		private ImageView img_userlocation_select;
	}
}

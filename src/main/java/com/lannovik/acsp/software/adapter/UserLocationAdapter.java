/*
 * Shows a checklist of time locations, marks those whose id appears in a comma-separated id
 * string, and lets taps toggle each mark. The selection lives in a "select" entry, either "1" or
 * "0", written into each row map. getView reads that entry and the click handler flips it.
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

public class UserLocationAdapter extends BaseAdapter {

	public List<Map<String, Object>> list;
	private Context context;
	public ViewHolder holder;
	public String locationId;
	
	public UserLocationAdapter(Context context,List<Map<String, Object>> list,String locationId) {
		super();
		this.context = context;
		this.list = list;
		this.locationId = locationId;
		// locationId must be non-null. Each row whose id matches any part, ignoring case, gets
		// select "1" and every other row gets "0". For "3,7" and rows with ids 3, 5 and 7, that
		// gives 1, 0, 1. The caller's maps are changed in place.
		String[] arr = locationId.split(",");
		for (Map<String, Object> map:list) {
			boolean bol = false;
			String id = map.get("id").toString();
			for (int i = 0; i < arr.length; i++) {
				if (id.equalsIgnoreCase(arr[i])) {
					bol = true;
					map.put("select", "1");
					break;
				}
			}
			if (!bol) {
				map.put("select", "0");
			}
		}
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
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.user_location_item, null);
			holder = new ViewHolder();
			holder.text_userlocation_name = (TextView)convertView.findViewById(R.id.text_userlocation_name);
			holder.img_userlocation_select = (ImageView)convertView.findViewById(R.id.img_userlocation_select);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		String id = list.get(position).get("id").toString();
		holder.text_userlocation_name.setText(list.get(position).get("localeTimeName").toString());
		// The checkmark is visible only for select "1"; setting GONE for the other rows clears a
		// mark left on a recycled view.
		if (list.get(position).get("select").toString().equalsIgnoreCase("1")) {
			holder.img_userlocation_select.setVisibility(View.VISIBLE);
		}else{
			holder.img_userlocation_select.setVisibility(View.GONE);
		}
		
		// Toggle the selection state of this item
		convertView.setOnClickListener(new View.OnClickListener() {
			// A tap changes only the row map, never the locationId field. notifyDataSetChanged
			// then redraws the list so the mark follows the map.
			public void onClick(View arg0) {
				if (list.get(position).get("select").toString().equalsIgnoreCase("0")) {
					list.get(position).put("select", "1");
				}else{
					list.get(position).put("select", "0");
				}
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	public final class ViewHolder {
		private TextView text_userlocation_name;
		private ImageView img_userlocation_select;
    }
}

/*
 * Shows a list of accounts in which the user can tick accounts on and off, with a letter header
 * above the first row of each initial. The constructor writes a "select" flag of "1" or "0" into
 * every row map, based on the comma-separated locationId. A row tap flips that flag, calls
 * SetSelect on the hosting ExecutiveActivity and redraws the list.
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
import com.lannovik.acsp.software.order.ExecutiveActivity;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

public class ExecutiveAdapter extends BaseAdapter {
	private Context context;
	public List<Map<String, Object>> list;
	public ViewHolder holder;

    ExecutiveActivity sap;
    public String locationId;

	public ExecutiveAdapter(Context context,
			List<Map<String, Object>> list, String locationId) {
		super();
		this.context = context;
        // The context must be an ExecutiveActivity, or this cast throws ClassCastException.
        sap=(ExecutiveActivity)context;
		this.list = list;
        this.locationId=locationId;
        // Each row is matched against the comma-separated ids, ignoring case. For example,
        // locationId "a1,b2" marks a row whose accountId is "B2" with select "1", and every other
        // row with "0".
        String[] arr=locationId.split(",");

        // The caller's maps are changed in place, so the "select" flags are visible to whoever
        // else holds the list.
        for (Map<String, Object> map : this.list) {
            boolean bol=false;
            String id=map.get("accountId").toString();
            for (int i = 0; i < arr.length; i++) {
                if(id.equalsIgnoreCase(arr[i])){
                    bol=true;
                    map.put("select","1");
                    break;
                }
            }
            if(!bol){
                map.put("select","0");
            }
        }

	}

	public final class ViewHolder {

		private TextView text_userlocation_catalog;
		private TextView text_userlocation_name;
        private ImageView img_userlocation_select;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_location_item, null);

			holder = new ViewHolder();

			holder.text_userlocation_catalog = (TextView) convertView
					.findViewById(R.id.text_userlocation_catalog);

			holder.text_userlocation_name = (TextView) convertView
					.findViewById(R.id.text_userlocation_name);
			holder.img_userlocation_select=(ImageView) convertView
                    .findViewById(R.id.img_userlocation_select);;

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		String accountId = list.get(position).get("accountId").toString();

		holder.text_userlocation_name.setText(list.get(position)
				.get("userName").toString());

        // The "select" flag alone decides whether the tick icon is shown.
        if(list.get(position).get("select").toString().equalsIgnoreCase("1"))
        {
            holder.img_userlocation_select.setVisibility(View.VISIBLE);
        }
        else {
            holder.img_userlocation_select.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Flips the flag in the row map. The activity is told only after the map already
                // holds the new value.
                if(list.get(position).get("select").toString().equalsIgnoreCase("0")){
                    list.get(position).put("select", "1");
                }
                else {
                    list.get(position).put("select", "0");
                }

                sap.SetSelect();
                notifyDataSetChanged();
            }
        });

		// A header is shown only on the first row whose initial matches this row's. If same-letter
		// rows are not next to each other, the later groups get no header.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			holder.text_userlocation_catalog
					.setVisibility(View.VISIBLE);
			holder.text_userlocation_catalog.setText(AppUtil
					.getFirstChar(list.get(position)
							.get("userName").toString()));
		} else {
			holder.text_userlocation_catalog.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns the character code of the upper-cased first character of whatever
	 * AppUtil.getFirstChar gives for the userName. For example, if it gives "z", the section is
	 * 'Z', which is 90.
	 */
	public int getSectionForPosition(int position) {
		String sortStr = AppUtil.getFirstChar(list.get(position)
				.get("userName").toString());
		return sortStr.toUpperCase().charAt(0);
	}

	/**
	 * Linear scan that returns the first index whose initial equals the section, or -1 when no row
	 * matches.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String sortStr = AppUtil.getFirstChar(list.get(i)
					.get("userName").toString());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

}

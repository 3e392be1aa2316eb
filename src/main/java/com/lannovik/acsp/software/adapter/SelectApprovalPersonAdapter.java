/*
 * Shows the people who can be picked as approvers in a list grouped by first letter, marks each
 * selected person and lets a tap toggle the selection. The constructor tags each row map with
 * select "1" or "0" by matching accountId against the comma-separated locationId. A tap flips that
 * value in the same maps, calls SetSelect on the owning SelectApprovalPersonActivity and redraws
 * the list. A letter header appears only on the first row of each letter group.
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
import com.lannovik.acsp.software.punch.SelectApprovalPersonActivity;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

public class SelectApprovalPersonAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The row maps are the caller's own objects, so the "select" key written in the constructor
	 * and on tap changes them in place.
	 */
	public List<Map<String, Object>> list;
	public ViewHolder holder;
	public String locationId;//审批人的id
	SelectApprovalPersonActivity sap;
	public SelectApprovalPersonAdapter(Context context,
			List<Map<String, Object>> list,String locationId) {
		this.context = context;
		// The context must be a SelectApprovalPersonActivity, or this cast throws
		// ClassCastException.
		sap = (SelectApprovalPersonActivity) context;
		this.list = list;
		this.locationId = locationId;
		// locationId must not be null, and each comma-separated part is compared with accountId
		// ignoring case. For example, with locationId "a1,b2", a row with accountId "B2" gets
		// select "1" and one with "c3" gets "0".
		String[] arr = locationId.split(",");
		for(Map<String, Object> map: this.list){
			boolean bol = false;
			String id = map.get("accountId").toString();
			for(int i=0; i<arr.length;i++){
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
		list.get(position).get("accountId").toString();
		
		holder.text_userlocation_name.setText(list.get(position).get("userName")
				.toString());
		// The check mark shows only when select equals "1", in any case.
		if(list.get(position).get("select").toString().equalsIgnoreCase("1")){
			holder.img_userlocation_select.setVisibility(View.VISIBLE);
		}else{
			holder.img_userlocation_select.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//如果已经选择则取消选择 反之
				if(list.get(position).get("select").toString().equalsIgnoreCase("0")){
					list.get(position).put("select", "1");
				}else{
					list.get(position).put("select", "0");
				}
				sap.SetSelect();
				notifyDataSetChanged();
			}
		});
		// The header shows only on the first row with a matching letter, so rows sharing a letter
		// must be adjacent to get one header per group. For example, if getFirstChar gives "w" for
		// rows 0 and 1, both have section 87 ('W'), getPositionForSection(87) returns 0 and only
		// row 0 shows the header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.text_userlocation_catalog.setVisibility(View.VISIBLE);
			holder.text_userlocation_catalog.setText(AppUtil
					.getFirstChar(list.get(position).get("userName").toString()));
		} else {
			holder.text_userlocation_catalog.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// The section is the char code of the uppercased first character of getFirstChar's result,
		// so that result must not be empty.
		return AppUtil.getFirstChar(list.get(position).get("userName").toString())
				.toUpperCase().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan in list order that returns -1 when no row has the section, so each getView
		// call walks the list up to the first match.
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

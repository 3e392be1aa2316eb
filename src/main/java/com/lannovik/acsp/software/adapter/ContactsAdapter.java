/*
 * Binds a list of contact maps to contacts_item rows showing each contact's relusername,
 * clientName and, when not blank, degreename. When orderby is 1, a row shows a letter header only
 * if it is the first row whose relusername gives that letter; getSectionForPosition and
 * getPositionForSection work together to decide this. Views are reused through a ViewHolder kept
 * in each view's tag.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * This field is reassigned on every getView call, so it holds the holder of the row bound last
	 * rather than of any particular row.
	 */
	public ViewHolder holder;
	private int orderby = 1;// 排序方式 1按拼音排序
	
	public ContactsAdapter(Context context, List<Map<String, Object>> list,
			int orderby) {
		this.context = context;
		this.list = list;
		this.orderby = orderby;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contacts_item, null);
			holder = new ViewHolder();
			holder.text_contacts_catalog = (TextView) convertView
					.findViewById(R.id.text_contacts_catalog);
			holder.text_contacts_name = (TextView) convertView
					.findViewById(R.id.text_contacts_name);
			holder.text_contacts_degreename = (TextView) convertView
					.findViewById(R.id.text_contacts_degreename);
			holder.text_contacts_organname = (TextView) convertView
					.findViewById(R.id.text_contacts_organname);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every map must hold degreename, relusername and clientName, because a missing key throws
		// on toString. A non-blank degree is shown with a trailing dash, and a blank one is
		// hidden.
		String degreename = this.list.get(position).get("degreename").toString();
		holder.text_contacts_name.setText(this.list.get(position)
				.get("relusername").toString());
		holder.text_contacts_organname.setText(this.list.get(position)
				.get("clientName").toString());
		if(!AppUtil.isTrimempty(degreename)){
			holder.text_contacts_degreename.setVisibility(View.VISIBLE);
			holder.text_contacts_degreename.setText(degreename+"-");
		}else{
			holder.text_contacts_degreename.setVisibility(View.GONE);
		}
		// The header view is changed only in this mode. For other orderby values it keeps whatever
		// visibility the recycled view already had.
		if (orderby == 1) {
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				holder.text_contacts_catalog.setVisibility(View.VISIBLE);
				holder.text_contacts_catalog.setText(AppUtil
						.getFirstChar(this.list.get(position).get("relusername")
								.toString()));
			} else {
				holder.text_contacts_catalog.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Returns the upper-cased first char of AppUtil.getFirstChar's result as an int. For example,
	 * a result of "b" gives 'B', which is 66.
	 */
	public int getSectionForPosition(int position) {
		return AppUtil
				.getFirstChar(this.list.get(position).get("relusername")
						.toString()).toUpperCase().charAt(0);
	}

	/**
	 * Scans from the top for the first row whose key upper-cases to the same char, and returns -1
	 * if there is none. With keys "a", "b", "b", section 66 returns 1, so row 1 shows the header
	 * and row 2 hides it.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < this.list.size(); i++) {
			String sortStr = AppUtil.getFirstChar(this.list.get(i)
					.get("relusername").toString());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public class ViewHolder {
		public TextView text_contacts_catalog;
		public TextView text_contacts_name;
		public TextView text_contacts_degreename;
		public TextView text_contacts_organname;
	}
}

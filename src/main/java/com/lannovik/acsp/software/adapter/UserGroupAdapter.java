/*
 * Lists account groups by accountName and highlights the row whose accountId equals the public
 * accountId field, which callers set before the list redraws.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

public class UserGroupAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	public String accountId = "";
	public ViewHolder holder;
	public UserGroupAdapter(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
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
		// Child views are looked up once per inflated cell and reused through the tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.user_group_item, null);
			holder = new ViewHolder();
			holder.rl_usergroup_name = (RelativeLayout)convertView.findViewById(R.id.rl_usergroup_name);
			holder.tv_usergroup_name = (TextView)convertView.findViewById(R.id.tv_usergroup_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.tv_usergroup_name.setText(list.get(position).get("accountName").toString());
		// authorid must be non-null, and it is compared with accountId by exact, case-sensitive
		// equality.
		String authorid = list.get(position).get("accountId").toString();
		
		// Backgrounds are set only when AppUtil.isTrimempty rejects accountId. The matching row
		// gets the pressed drawable and every other row the normal one. Otherwise a recycled row
		// keeps whatever background it last had.
		if (!AppUtil.isTrimempty(accountId)) {
			if (authorid.equals(accountId)) {
				holder.rl_usergroup_name.setBackgroundResource(R.drawable.productlist_item_bg_pressed);
			}else{
				holder.rl_usergroup_name.setBackgroundResource(R.drawable.productlist_item_bg);
			}
		}
		return convertView;
	}
	
	public final class ViewHolder {
    	private RelativeLayout rl_usergroup_name;
    	private TextView tv_usergroup_name;
    }
}

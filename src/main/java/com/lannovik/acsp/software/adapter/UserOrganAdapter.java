/*
 * Shows an organization tree for picking a department: each row displays a node's name, a check
 * mark when its id equals the selected orgId, and a nested list of its children. getView parses
 * the node's "children" JSON through JsonAnalyze and builds a new UserOrganAdapter for them,
 * passing down the current orgId and state. The tree is therefore rendered recursively as deep as
 * the JSON goes. A tap on any node writes its id to UserOrganActivity.instance and, depending on
 * state, its id and name into AddUserActivity.instance or AddDepartmentActivity.instance. It then
 * closes UserOrganActivity.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.setting.AddDepartmentActivity;
import com.lannovik.acsp.software.setting.AddUserActivity;
import com.lannovik.acsp.software.setting.UserOrganActivity;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.MyListView;

import java.util.List;
import java.util.Map;

public class UserOrganAdapter extends BaseAdapter {
	public ViewHolder holder;
	private Context context;
	public String orgId;// 选中的orgid
	// 判断是设置页面跳转 还是 添加人员跳转 -- 是1(添加人员修改 部门)--是2(添加部门 修改上级部门)
	public int state;
	private List<Map<String, Object>> list;

	public UserOrganAdapter(Context context, List<Map<String, Object>> list,
			String orgId, int state) {
		this.context = context;
		this.list = list;
		this.orgId = orgId;
		this.state = state;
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
					R.layout.user_organ_item, null);
			holder = new ViewHolder();

			holder.rl_userorgan_name = (RelativeLayout) convertView
					.findViewById(R.id.rl_userorgan_name);
			holder.text_userorgan_name = (TextView) convertView
					.findViewById(R.id.text_userorgan_name);
			holder.img_userorgan_select = (ImageView) convertView
					.findViewById(R.id.img_userorgan_select);
			holder.listview_useroragn = (MyListView) convertView
					.findViewById(R.id.listview_useroragn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map needs non-null id, text and children values; calling toString on a missing one
		// throws NullPointerException.
		final String id = list.get(position).get("id").toString();
		final String name = list.get(position).get("text").toString();

		holder.text_userorgan_name.setText(name);

		if (id.equals(orgId)) {
			holder.img_userorgan_select.setVisibility(View.VISIBLE);
		} else {
			holder.img_userorgan_select.setVisibility(View.GONE);
		}
		
		holder.rl_userorgan_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// orgId changes here and in UserOrganActivity.instance before
				// notifyDataSetChanged, so a rebind moves the check mark; for a state other than 1
				// or 2, only UserOrganActivity receives the choice.
				orgId = id;
				UserOrganActivity.instance.orgId = id;
				notifyDataSetChanged();
				if (state == 1) {
					AddUserActivity.instance.orgId = id;
					AddUserActivity.instance.orgName = name;
				} else if (state == 2) {
					AddDepartmentActivity.instance.orgId = id;
					AddDepartmentActivity.instance.orgName = name;
				}
				UserOrganActivity.instance.finish();
			}

		});
		
		// A fresh child adapter is built on each bind, so child rows pick up the orgId this
		// adapter holds at that moment; a selected nested node gets its check mark the same way. A
		// null or empty parse hides the nested list.
		String children = list.get(position).get("children").toString();
		List<Map<String, Object>> listmap_children = JsonAnalyze.getInstance()
				.getByJsonArray(children);
		if (listmap_children != null && listmap_children.size() > 0) {
			holder.listview_useroragn.setVisibility(View.VISIBLE);
			UserOrganAdapter child_adapter = new UserOrganAdapter(context,
					listmap_children, orgId, state);
			holder.listview_useroragn.setAdapter(child_adapter);
		} else {
			holder.listview_useroragn.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		private RelativeLayout rl_userorgan_name;
		private TextView text_userorgan_name;
		private ImageView img_userorgan_select;
		private MyListView listview_useroragn;
	}
}

/*
 * Shows organisation tree nodes as a list, each a person or a department. Each map gives a display
 * text, an id and an "attributes" JSON string. getView parses that string and uses its btype to
 * choose between an avatar for "acc" and a department icon for "org". For accounts it loads the
 * head photo from the avatar URL, keyed by the node id and the imgpath attribute.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.List;
import java.util.Map;

/**
 * 单位部门Adapter
 * @FileName:OrganAdapter.java
 */
public class OrganAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,Object>> list;
	public ViewHolder holder;
	
	public OrganAdapter(Context context,List<Map<String,Object>> list){
		this.context = context;
		this.list = list;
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

	/**
	 * Child views are looked up only when a new view is inflated; a recycled view brings its
	 * holder back through its tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.organ_item, null);
			holder = new ViewHolder();
			holder.fl_organ_avatar = (FrameLayout) convertView.findViewById(R.id.fl_organ_avatar);
			holder.img_organ_avatar = (ImageView) convertView.findViewById(R.id.img_organ_avatar);
			holder.img_organ_department = (ImageView) convertView.findViewById(R.id.img_organ_department);
			holder.tv_organ_name = (TextView) convertView.findViewById(R.id.tv_organ_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String,Object> map = list.get(position);
		String attributes = map.get("attributes").toString();
		String accountId = map.get("id").toString();
		// If attributes does not parse to a map, only the name below is set.
		Map<String,Object> map_attr = JsonAnalyze.getInstance().getbyJsonObject(attributes);
		if(map_attr!=null){
			String btype = map_attr.get("btype").toString();
			// "acc" shows the avatar frame and hides the department icon, and "org" does the
			// reverse. These are the only two values handled.
			if(btype.equals("acc")){
				holder.fl_organ_avatar.setVisibility(View.VISIBLE);
				holder.img_organ_department.setVisibility(View.GONE);
				String imgpath = map_attr.get("imgpath").toString();
				
				// The node's id is used as accountId, so an "acc" node with id 42 loads from the
				// avatar base plus "?accountId=42", along with its imgpath.
				ImageHeadLoader.getInstance(context).loadHeadPhotoBitmaps(holder.img_organ_avatar, ASCPUtil.getDownloadAvatarUrl()+"?accountId="+accountId, 
						imgpath, 0);
			}else if(btype.equals("org")){
    			holder.fl_organ_avatar.setVisibility(View.GONE);
    			holder.img_organ_department.setVisibility(View.VISIBLE);
			}
		}
		// The name is set for every row, whatever the attributes hold.
		holder.tv_organ_name.setText(map.get("text").toString());
		return convertView;
	}
	
	public class ViewHolder {
		public FrameLayout fl_organ_avatar;
		public ImageView img_organ_avatar;
		public ImageView img_organ_department;
		public TextView tv_organ_name;
	}
}

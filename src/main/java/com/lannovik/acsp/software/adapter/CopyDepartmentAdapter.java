/*
 * Renders a department tree. Each row shows a department's text with a selection mark, and its
 * "children" JSON is parsed into a nested list backed by a new CopyDepartmentAdapter. Every
 * adapter in the tree shares the same ids and names lists, so a selection made at any depth is
 * kept in one place. Clicking a row adds or removes its id and name through checkSelectId,
 * notifies the hosting CopyRangeActivity with SetSelect(2) and rebinds.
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
import com.lannovik.acsp.software.order.CopyRangeActivity;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.MyListView;

import java.util.List;
import java.util.Map;

public class CopyDepartmentAdapter extends BaseAdapter {

	private Context context;
	public List<Map<String, Object>> list;
	CopyRangeActivity sap;
	public ViewHolder holder;
	/**
	 * These are parallel lists and are the same instances the caller passed in. The name at each
	 * index belongs to the id at that index, so entries are added and removed in pairs.
	 */
	public List<String> ids,names;
	
	public CopyDepartmentAdapter(Context context, List<Map<String, Object>> list,List<String> ids,List<String> names) {
		this.context = context;
		sap =(CopyRangeActivity) context;
		this.list = list;
		this.ids = ids;
		this.names = names;
		// A map's "select" is "1" when its id matches an entry in ids, ignoring case, and "0"
		// otherwise. Every adapter, nested ones included, recomputes these flags from the shared
		// lists when it is built.
		for(Map<String, Object> map:this.list){
			boolean bol = false;
			String id=map.get("id").toString();
			for(int i=0;i<ids.size();i++){
				if(id.equalsIgnoreCase(ids.get(i))){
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

		// The background is reset on each bind because the view may have been recycled from any
		// row.
		holder.rl_userorgan_name.setBackgroundResource(R.drawable.bg_black_item);
		
		holder.text_userorgan_name.setText(this.list.get(position).get("text")
				.toString());
		if(this.list.get(position).get("select").toString().equalsIgnoreCase("1")){
			holder.img_userorgan_select.setVisibility(View.VISIBLE);
		}else{
			holder.img_userorgan_select.setVisibility(View.GONE);
		}
		
		// The listener is on the name bar only, so the nested list beneath it keeps the listeners
		// of its own rows.
		holder.rl_userorgan_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A "0" flag means the click selects the row; any other value means it deselects.
				if(list.get(position).get("select").toString().equalsIgnoreCase("0")){
					String id = list.get(position).get("id").toString();
					String name = list.get(position).get("text").toString();
					checkSelectId(id, name, position, true);
				}else{
					String id = list.get(position).get("id").toString();
					String name = list.get(position).get("text").toString();
					checkSelectId(id, name, position, false);
				}
			    sap.SetSelect(2);
				notifyDataSetChanged();
			}
		});

		// Every map must hold "children", or this call throws. The child adapter is rebuilt on
		// each bind, so its flags always match the current shared ids.
		String children = this.list.get(position).get("children").toString();
		List<Map<String, Object>> listmap_children = JsonAnalyze.getInstance()
				.getByJsonArray(children);
		if (listmap_children != null && listmap_children.size() > 0) {
			holder.listview_useroragn.setVisibility(View.VISIBLE);
			CopyDepartmentAdapter child_adapter = new CopyDepartmentAdapter(
					this.context, listmap_children,ids,names);
			holder.listview_useroragn.setAdapter(child_adapter);
		} else {
			holder.listview_useroragn.setVisibility(View.GONE);
		}
		
        return convertView;
	}

	/**
	 * 选中时加入id和名称,取消时移除,并同步到CopyRangeActivity
	 * */
	private void checkSelectId(String id,String name,int pos,boolean flag){
		// Selecting an id that is already in ids changes nothing, not even the row's flag.
		// Deselecting an id that is not in ids also leaves the flag alone. Matching here uses
		// equals when selecting, and ignores case when deselecting, as the constructor does.
		if(flag){
			boolean isexist = false;
			for(int j=0;j<ids.size();j++){
				if(id.equals(ids.get(j))){
					isexist = true;
					break;
				}	
			}
			if(!isexist){
				ids.add(id);
				names.add(name);
				list.get(pos).put("select", "1");
			}
		}else{
			int n = -1;
			for(int j=0;j<ids.size();j++){
				if(id.equalsIgnoreCase(ids.get(j))){
					n = j;
					break;
				}	
			}
			if(n!=-1){
				ids.remove(n);
				names.remove(n);
				list.get(pos).put("select", "0");
			}
		}
		// Points the activity's ids and names at these shared lists so that the activity reads the
		// current selection.
		sap.ids = ids;
		sap.names = names;
	}
	
	
	public final class ViewHolder {
		private RelativeLayout rl_userorgan_name;
		private TextView text_userorgan_name;
		private ImageView img_userorgan_select;
		private MyListView listview_useroragn;
	}
}

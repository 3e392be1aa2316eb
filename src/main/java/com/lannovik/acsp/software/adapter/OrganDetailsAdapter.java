/*
 * Binds a list of maps to rows of R.layout.organ_details_item, inflating a row only when no
 * recycled view is passed in and keeping its child views in a ViewHolder stored as the row's tag.
 * Each map must supply "id", "text" and "attributes", a JSON string parsed by JsonAnalyze. The
 * parsed "btype" sets the row's look: "acc" shows the avatar frame, whose image ImageHeadLoader
 * fetches from the avatar download URL with the id as accountId, and "org" shows the department
 * icon instead.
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

public class OrganDetailsAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row bound most
	 * recently, not to any particular row.
	 */
	public ViewHolder holder;

	public OrganDetailsAdapter(Context context, List<Map<String, Object>> list) {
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
		// The id is just the position, so it changes whenever items are inserted or removed ahead
		// of a row.
		return position;
	}

	public class ViewHolder {
		public FrameLayout fl_organdetails_avatar;// 头像上标
		public ImageView img_organdetails_avatar, img_organdetails_department;
		public TextView tv_organdetails_name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.organ_details_item, null);
			holder = new ViewHolder();
			holder.fl_organdetails_avatar = (FrameLayout) convertView.findViewById(R.id.fl_organdetails_avatar);
			holder.img_organdetails_avatar = (ImageView) convertView.findViewById(R.id.img_organdetails_avatar);
			holder.img_organdetails_department = (ImageView) convertView.findViewById(R.id.img_organdetails_department);
			holder.tv_organdetails_name = (TextView) convertView.findViewById(R.id.tv_organdetails_name);
			// The holder rides on the view's tag, so a recycled row reuses its looked-up children
			// instead of calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// "attributes" and "id" must be present and non-null, since toString on a missing value
		// throws NullPointerException.
		String attributes = map.get("attributes").toString();
		String accountId = map.get("id").toString();
		Map<String, Object> map_attr = JsonAnalyze.getInstance().getbyJsonObject(attributes);
		// When parsing yields null, neither visibility is touched and a recycled row keeps
		// whatever it showed for its previous item.
		if (map_attr != null) {
			String btype = map_attr.get("btype").toString();
			// Any btype other than "acc" or "org" also leaves both visibilities as the recycled
			// row had them.
			if (btype.equals("acc")) {
				holder.fl_organdetails_avatar.setVisibility(View.VISIBLE);
				holder.img_organdetails_department.setVisibility(View.GONE);
				String imgpath = map_attr.get("imgpath").toString();
				// For id 42 the URL is the download address plus "?accountId=42"; imgpath and 0
				// are handed to the loader unchanged.
				ImageHeadLoader.getInstance(context).loadHeadPhotoBitmaps(holder.img_organdetails_avatar, ASCPUtil.getDownloadAvatarUrl() + "?accountId=" + accountId, imgpath, 0);
			} else if (btype.equals("org")) {
				holder.fl_organdetails_avatar.setVisibility(View.GONE);
				holder.img_organdetails_department.setVisibility(View.VISIBLE);
			}
		}
		// The name is set in every branch, even when the attributes could not be parsed.
		holder.tv_organdetails_name.setText(map.get("text").toString());
		return convertView;
	}

}

/*
 * Lists clock-in records, one map each, with the account name, the sign-in date and time joined by
 * a space, the location and the clock-in method. Each bind first shows the default head photo and
 * then asks ImageHeadLoader's list-view method to load the avatar for the record's accountId and
 * imgPath. The coordinate line appears only when the longitude is non-blank. Tapping the avatar
 * frame opens UserPersonalActivity with the record's accountId.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.work.UserPersonalActivity;

import java.util.List;
import java.util.Map;

public class PunchcardListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on every getView call, so it tracks only the last bound row.
	 */
	public ViewHolder holder;

	public PunchcardListAdapter(Context context, List<Map<String, Object>> m_list) {
		this.context = context;
		// The caller's list is kept by reference, not copied, so what the list holds when the view
		// asks is what gets shown.
		this.list = m_list;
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

	public final class ViewHolder {
		public FrameLayout fl_punchcare_headpic;
		public TextView text_punchcare_accountName, text_punchcare_date, text_punchcare_location, text_punchcare_cardtype, text_punchcare_itude;
		public ImageView img_punchcare_avatar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.punchcard_list_item, null);
			holder = new ViewHolder();

			// 初始化layout
			holder.text_punchcare_accountName = (TextView) convertView.findViewById(R.id.text_punchcare_accountName);
			holder.text_punchcare_date = (TextView) convertView.findViewById(R.id.text_punchcare_date);
			holder.text_punchcare_location = (TextView) convertView.findViewById(R.id.text_punchcare_location);
			holder.text_punchcare_cardtype = (TextView) convertView.findViewById(R.id.text_punchcare_cardtype);
			holder.text_punchcare_itude = (TextView) convertView.findViewById(R.id.text_punchcare_itude);
			holder.img_punchcare_avatar = (ImageView) convertView.findViewById(R.id.img_punchcare_avatar);
			holder.fl_punchcare_headpic = (FrameLayout) convertView.findViewById(R.id.fl_punchcare_headpic);

			// The holder lives on convertView's tag, while the avatar ImageView's own tag is used
			// separately below for the image path.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imgPath = list.get(position).get("imgPath").toString();
		// The ImageView tag is replaced with this record's image path on every bind, before the
		// loader is given the view.
		holder.img_punchcare_avatar.setTag(imgPath);
		// Resetting to the default head photo keeps a recycled row from showing the previous
		// record's avatar until the loader sets a new image.
		holder.img_punchcare_avatar.setImageResource(R.drawable.head_photo);
		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(holder.img_punchcare_avatar, ASCPUtil.getDownloadAvatarUrl() + "?accountId=" + list.get(position).get("accountId").toString(), imgPath, 0);
		// Every key read here and below must be present, since each value is converted with
		// toString.
		String longitudePosition = list.get(position).get("longitudePosition").toString();// 经度
		String latitudePosition = list.get(position).get("latitudePosition").toString();// 纬度
		holder.text_punchcare_accountName.setText(AppUtil.setValue(list.get(position).get("accountName").toString()));
		holder.text_punchcare_date.setText(list.get(position).get("showSigninDate").toString() + " " + list.get(position).get("showSigninTime").toString());
		holder.text_punchcare_location.setText("位置:" + list.get(position).get("locationName").toString());
		holder.text_punchcare_cardtype.setText("打卡方式:" + list.get(position).get("signCardType").toString());
		// Only the longitude is tested, and the latitude is appended as it is; longitude "120.1"
		// with latitude "30.2" shows "经纬度:120.1,30.2".
		if (!AppUtil.isTrimempty(longitudePosition)) {
			holder.text_punchcare_itude.setVisibility(View.VISIBLE);
			holder.text_punchcare_itude.setText("经纬度:" + longitudePosition + "," + latitudePosition);
		} else {
			holder.text_punchcare_itude.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind and reads accountId from the list only when
		// clicked, using the captured position.
		holder.fl_punchcare_headpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, UserPersonalActivity.class);
				Bundle bd = new Bundle();
				bd.putString("accountId", list.get(position).get("accountId").toString());
				in.putExtras(bd);
				context.startActivity(in);
			}
		});
		return convertView;
	}

}

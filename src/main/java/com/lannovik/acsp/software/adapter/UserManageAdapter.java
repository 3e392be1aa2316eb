/*
 * Binds a list of user maps to rows of the user management screen, each showing a name, an
 * organization, an avatar and, when sorted by letter, a letter header. getView inflates a row or
 * reuses one through ViewHolder, then fills it from the map at that position. It also attaches two
 * click handlers that pass the user's fields on to detail screens. Headers come from
 * getSectionForPosition and getPositionForSection, which both derive a letter from
 * AppUtil.getFirstChar of the user name. A row shows its header only when it is the first row
 * carrying that letter.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.setting.UserActivity;
import com.lannovik.acsp.software.setting.UserInfomationAndDeviceActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

public class UserManageAdapter extends BaseAdapter {

	/**
	 * Public, and overwritten on every getView call, so it only refers to the holder of the row
	 * most recently bound.
	 */
	public ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * A value of 1 turns on letter headers in getView; any other value leaves the header view as
	 * it is.
	 */
	private int orderby;

	public UserManageAdapter(Context context, List<Map<String, Object>> list,
			int orderby) {
		this.context = context;
		this.list = list;
		this.orderby = orderby;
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
	 * Every map must hold non-null userName, orgName, accountId and imgPath values, plus
	 * accountName and fpCount for the click handlers; a missing value throws NullPointerException
	 * from toString.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.usermanage_item, null);
			holder = new ViewHolder();
			holder.text_usermanage_catalog = (TextView) convertView.findViewById(R.id.text_usermanage_catalog);
			holder.text_usermanage_name = (TextView) convertView
					.findViewById(R.id.text_usermanage_name);
			holder.text_usermanage_department = (TextView) convertView
					.findViewById(R.id.text_usermanage_department);
			holder.img_usermanage_avatar = (ImageView) convertView
					.findViewById(R.id.img_usermanage_avatar);
			holder.btn_usermanage_fingerprint = (Button) convertView
					.findViewById(R.id.btn_usermanage_fingerprint);
			holder.rl_usermanage = (RelativeLayout) convertView
					.findViewById(R.id.rl_usermanage);
			// The holder is stored on the row so that a recycled convertView skips the
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_usermanage_name.setText(AppUtil.setValue(list
				.get(position).get("userName").toString()));
		holder.text_usermanage_department.setText(AppUtil.setValue(list
				.get(position).get("orgName").toString()));
		String accountId = list.get(position).get("accountId").toString();
		String imgPath = list.get(position).get("imgPath").toString();
		holder.img_usermanage_avatar.setTag(imgPath);
		// Reset to the placeholder before loading, so a recycled row does not keep showing the
		// previous user's photo while this user's download runs.
		holder.img_usermanage_avatar
				.setImageResource(R.drawable.head_photo);
		// The avatar URL is the download endpoint with the account id as a query parameter; for
		// example, accountId 42 gives "<endpoint>?accountId=42".
		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(
				holder.img_usermanage_avatar,
				ASCPUtil.getDownloadAvatarUrl() + "?accountId=" + accountId,
				imgPath, 0);
		// Listeners are reattached on every bind, replacing the ones set for the view's earlier
		// position, so a recycled row opens the user it now shows.
		holder.btn_usermanage_fingerprint
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UserInfomationAndDeviceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("accountId", list.get(position)
								.get("accountId").toString());
						bundle.putString("userName", list.get(position)
								.get("userName").toString());
						bundle.putString("accountName", list.get(position)
								.get("accountName").toString());
						bundle.putString("fpCount", list.get(position)
								.get("fpCount").toString());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
		// Tapping the row opens UserActivity with the same fields as the fingerprint button, plus
		// imgPath.
		holder.rl_usermanage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountId",
						list.get(position).get("accountId").toString());
				bundle.putString("userName",
						list.get(position).get("userName").toString());
				bundle.putString("accountName",
						list.get(position).get("accountName").toString());
				bundle.putString("fpCount", list.get(position).get("fpCount")
						.toString());
				bundle.putString("imgPath", list.get(position).get("imgPath")
						.toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		if (orderby == 1) {
			int section = getSectionForPosition(position);
			// For example, if rows yield the letters A, A, B, positions 0 and 2 show headers "A"
			// and "B" and position 1 hides its header; a row whose letter already appeared earlier
			// but not directly above gets no header.
			if (position == getPositionForSection(section)) {
				holder.text_usermanage_catalog.setVisibility(View.VISIBLE);
				holder.text_usermanage_catalog.setText(AppUtil.getFirstChar(list.get(position).get("userName").toString()));
			} else {
				holder.text_usermanage_catalog.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Returns the char code of the upper-cased first character of AppUtil.getFirstChar(userName),
	 * so "b" and "B" both give 66.
	 */
	public int getSectionForPosition(int position) {
		return AppUtil.getFirstChar(list.get(position).get("userName").toString()).toUpperCase().charAt(0);
	}

	/**
	 * A linear scan that returns the first index whose section equals the given code, or -1 when
	 * no row matches; getView calls it once per bound row when orderby is 1, so the cost grows
	 * with list size.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String sortStr = AppUtil.getFirstChar(list.get(i).get("userName").toString());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public final class ViewHolder {
		private TextView text_usermanage_catalog;
		private TextView text_usermanage_name;
		private TextView text_usermanage_department;
		private ImageView img_usermanage_avatar;
		private Button btn_usermanage_fingerprint;
		private RelativeLayout rl_usermanage;
	}
}

/*
 * Fills a grid of user cells for UserManageActivity, each cell showing an avatar and a user name
 * taken from its row map. A tap on a cell opens UserInfomationAndDeviceActivity and passes six of
 * that row's string fields as extras.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.setting.UserInfomationAndDeviceActivity;
import com.lannovik.acsp.software.setting.UserManageActivity;
import com.lannovik.acsp.software.util.ASCPUtil;

import java.util.List;
import java.util.Map;

public class UserGridAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	public ViewHolder holder;
	private UserManageActivity mActivity;
	
	public UserGridAdapter(Context context,List<Map<String, Object>> list) {
		super();
		this.context = context;
		// The context must be a UserManageActivity or this cast throws; the click handler starts
		// the next activity from it.
		mActivity = (UserManageActivity)context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated and its views are cached in a holder stored as the tag; a
		// recycled cell reuses that holder.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.user_gridview_item, null);
			holder = new ViewHolder();
			holder.ll_user_main = (LinearLayout)convertView.findViewById(R.id.ll_user_main);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.user_avatar = (ImageView)convertView.findViewById(R.id.user_avatar);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		String accountId = list.get(position).get("accountId").toString();
		String imgPath = list.get(position).get("imgPath").toString();
		// The avatar URL appends the account id as a query parameter, so accountId 42 gives the
		// download URL followed by ?accountId=42. imgPath and 0 go to the loader unchanged.
		ImageHeadLoader.getInstance(context).loadHeadPhotoBitmaps(holder.user_avatar, ASCPUtil.getDownloadAvatarUrl() + "?accountId=" + accountId,imgPath,0);
		holder.name.setText(list.get(position).get("userName").toString());
		holder.ll_user_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is read again at click time through the captured position. All six keys
				// must be present and non-null, since toString is called on each value.
				Intent intent = new Intent(mActivity,UserInfomationAndDeviceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountName", list.get(position).get("accountName").toString());
				bundle.putString("userName", list.get(position).get("userName").toString());
				bundle.putString("email", list.get(position).get("email").toString());
				bundle.putString("mobile", list.get(position).get("mobile").toString());
				bundle.putString("accountId", list.get(position).get("accountId").toString());
				bundle.putString("imgPath", list.get(position).get("imgPath").toString());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}
	
	public final class ViewHolder {
		private LinearLayout ll_user_main;
    	private TextView name;
		private ImageView user_avatar;
    }
}

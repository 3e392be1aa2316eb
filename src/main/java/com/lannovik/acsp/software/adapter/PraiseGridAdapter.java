/*
 * Fills grid cells with the avatars and names of users taken from maps keyed "zanauthor" (the
 * account id), "imgPath" and "userName", reusing cells through a ViewHolder kept in the view tag.
 * Tapping a cell's avatar frame opens UserPersonalActivity for that user, passing the "zanauthor"
 * value as the "accountId" extra.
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

public class PraiseGridAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Overwritten on each getView call, so it points only at the last bound cell's holder.
	 */
	public ViewHolder holder;

	public PraiseGridAdapter(Context context, List<Map<String, Object>> list) {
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

	public class ViewHolder {
		private FrameLayout fl_praisegrid_headphoto;
		private ImageView img_praisegrid_headphoto;
		private TextView text_praisegrid_userName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.praisegrid_item, null);
			holder.fl_praisegrid_headphoto = (FrameLayout) convertView.findViewById(R.id.fl_praisegrid_headphoto);
			holder.img_praisegrid_headphoto = (ImageView) convertView.findViewById(R.id.img_praisegrid_headphoto);
			holder.text_praisegrid_userName = (TextView) convertView.findViewById(R.id.text_praisegrid_userName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar URL is the download address plus "?accountId=" plus zanauthor, e.g. zanauthor
		// 7 gives "...?accountId=7"; zanauthor and imgPath must both be present or toString
		// throws.
		ImageHeadLoader.getInstance(context).loadHeadPhotoBitmaps(holder.img_praisegrid_headphoto, ASCPUtil.getDownloadAvatarUrl() + "?accountId=" + list.get(position).get("zanauthor").toString(), list.get(position).get("imgPath").toString(), 0);
		// The raw user name goes through AppUtil.setValue before it is shown.
		holder.text_praisegrid_userName.setText(AppUtil.setValue(list.get(position).get("userName").toString()));
		// A new listener is set on every bind, replacing the one left by the cell's previous item;
		// it captures the final position and reads the list only when clicked.
		holder.fl_praisegrid_headphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is started from the adapter's own context, and the Bundle carries
				// the account id as a String.
				Intent in = new Intent(context, UserPersonalActivity.class);
				Bundle bd = new Bundle();
				bd.putString("accountId", list.get(position).get("zanauthor").toString());
				in.putExtras(bd);
				context.startActivity(in);
			}
		});
		return convertView;
	}

}

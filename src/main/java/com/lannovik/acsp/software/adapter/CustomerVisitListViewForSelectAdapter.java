/*
 * Renders the same people-and-folder list as the visit screen, but for picking one person inside
 * PeopleSelectActivity. Person rows show a name, an optional avatar and a selection marker, which
 * is visible only for the person whose id matches the activity's followmanid field. Tapping a
 * person hands their id and name to the activity's setData; tapping a folder asks the activity to
 * show that folder's list fragment. Rows are inflated anew on each call, so the marker is
 * recomputed from followmanid whenever a row is drawn.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.customer.manage.PeopleSelectActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;

import java.util.List;
import java.util.Map;

public class CustomerVisitListViewForSelectAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public AttendanceAdapter.ViewHolder holder;
	/**
	 * The constructor casts the context to PeopleSelectActivity, so any other context throws
	 * ClassCastException.
	 */
	PeopleSelectActivity cva;

	public CustomerVisitListViewForSelectAdapter(Context ctx,
			List<Map<String, Object>> data) {
		this.context = ctx;
		this.cva = (PeopleSelectActivity) ctx;
		this.list = data;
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

		final Map<String, Object> map = list.get(position);
		View layoutview = null;

		// 人员
		if (map.get("btype").toString().equalsIgnoreCase("acc")) {
			layoutview = LayoutInflater.from(context).inflate(
					R.layout.customer_listview_item_for_select, null);

			ImageView user_avatar = (ImageView) layoutview
					.findViewById(R.id.user_avatar);
			TextView tv_name = (TextView) layoutview.findViewById(R.id.tv_name);
			LinearLayout ll_user_select = (LinearLayout) layoutview
					.findViewById(R.id.ll_user_select);

			tv_name.setText(map.get("text").toString());

			// 头像路径不为空时加载头像
			if (!map.get("imgpath").toString().equalsIgnoreCase("")) {
				ImageHeadLoader.getInstance(context).loadHeadPhotoBitmaps(
						user_avatar,
						ASCPUtil.getDownloadAvatarUrl() + "?accountId="
								+ map.get("id").toString(),
						map.get("imgpath").toString(), 0);
			}
			// Captured as finals so the click listener below can still read them after getView
			// returns.
			final String followmanid = map.get("id").toString();
			final String followmanname = map.get("text").toString();

			// The id is compared ignoring case against the activity's current selection; a null
			// followmanid in the activity never matches.
			if (followmanid.equalsIgnoreCase(cva.followmanid)) {
				ll_user_select.setVisibility(View.VISIBLE);
			} else {
				ll_user_select.setVisibility(View.GONE);
			}

			layoutview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The activity receives the chosen id and name. This adapter does not change
					// the marker itself, so the marker moves only when the rows are drawn again.
					cva.setData(followmanid, followmanname);
				}
			});

		} else {
			// 文件夹
			layoutview = LayoutInflater.from(context).inflate(
					R.layout.customer_folder_listview_item, null);
			TextView tv_department_name = (TextView) layoutview
					.findViewById(R.id.tv_department_name);

			tv_department_name.setText(map.get("text").toString());

			layoutview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Folder taps pass the folder's text and parent values to the activity.
					cva.showListFragment(map.get("text").toString(), map.get(
							"parent").toString());
				}
			});

		}

		return layoutview;
	}
}

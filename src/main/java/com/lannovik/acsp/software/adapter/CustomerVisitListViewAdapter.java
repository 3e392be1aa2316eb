/*
 * Renders a mixed list of people and folders for the visit screen, choosing a layout for each
 * entry by its btype value. Person rows show a name, a visit-count summary and an optional avatar,
 * and tapping one opens VisitDetailsActivity for that person. Folder rows show a name, and tapping
 * one asks the hosting CustomerVisitActivity to show a list fragment for that folder. Each row is
 * inflated fresh on every getView call, ignoring convertView, so no view state carries over
 * between rows.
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
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.customer.visit.CustomerVisitActivity;
import com.lannovik.acsp.software.customer.visit.VisitDetailsActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;

import java.util.List;
import java.util.Map;

public class CustomerVisitListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public AttendanceAdapter.ViewHolder holder;
	/**
	 * The same context cast to the activity type; the constructor throws ClassCastException if the
	 * context is any other kind.
	 */
	CustomerVisitActivity cva;

	public CustomerVisitListViewAdapter(Context ctx,
			List<Map<String, Object>> data) {
		this.context = ctx;
		this.cva = (CustomerVisitActivity) ctx;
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

		// Every key read below must map to a non-null value, because toString is called on each
		// one.
		final Map<String, Object> map = list.get(position);
		View layoutview = null;

		// 人员
		if (map.get("btype").toString().equalsIgnoreCase("acc")) {
			layoutview = LayoutInflater.from(context).inflate(
					R.layout.customer_listview_item, null);

			ImageView user_avatar = (ImageView) layoutview
					.findViewById(R.id.user_avatar);
			TextView tv_name = (TextView) layoutview.findViewById(R.id.tv_name);
			TextView tv_content = (TextView) layoutview
					.findViewById(R.id.tv_content);
			tv_name.setText(map.get("text").toString());

			String count = map.get("visitCount").toString();
			// The visit count arrives as a string. Empty leaves the line blank, 0 shows the
			// no-visits text, and any other value is embedded, so 3 gives 今日3拜访.
			if (count.equalsIgnoreCase("")) {
				tv_content.setText("");
			} else if (count.equalsIgnoreCase("0")) {
				tv_content.setText("今日无拜访");
			} else {
				tv_content.setText("今日" + count + "拜访");
			}

			// 头像路径不为空时加载头像
			if (!map.get("imgpath").toString().equalsIgnoreCase("")) {
				// The request URL appends the person's id as the accountId query parameter to the
				// avatar download base URL, with imgpath passed alongside.
				ImageHeadLoader.getInstance(context).loadHeadPhotoBitmaps(
						user_avatar,
						ASCPUtil.getDownloadAvatarUrl() + "?accountId="
								+ map.get("id").toString(),
						map.get("imgpath").toString(), 0);
			}

			layoutview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到该人员的拜访详情页面
					Intent intent = new Intent(cva, VisitDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The person's id and display name go to the details screen as author and
					// authorName extras, unlike the date and status extras sent from the summary
					// row.
					bundle.putString("author", map.get("id").toString());
					bundle.putString("authorName", map.get("text").toString());
					intent.putExtras(bundle);
					cva.startActivity(intent);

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
					// Folder navigation is handed to the activity with the folder's text and
					// parent values.
					cva.showListFragment(map.get("text").toString(), map.get(
							"parent").toString());
				}
			});

		}

		return layoutview;
	}
}

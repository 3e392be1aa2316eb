/*
 * Binds work log submitters to rows showing avatar, name, department and whether each has
 * submitted, grouping rows under letter headers. A row's section is the uppercased first character
 * of what AppUtil.getFirstChar returns for its author name. getView shows the header only on the
 * first row in the list with that section, so rows sharing a letter get a single header only when
 * the list is already ordered by it.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

/**
 * 工作日志提交者统计
 */
public class WorklogSubmitterAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on every getView call; holds the holder of the row bound most recently.
	 */
	private ViewHolder holder;

	public WorklogSubmitterAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the previous row's texts, so each view set below is reset for every
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.worklogstat_item, null);
			holder = new ViewHolder();
			holder.text_worklogstat_catalog = (TextView) convertView.findViewById(R.id.text_worklogstat_catalog);
			holder.text_worklogstat_name = (TextView) convertView.findViewById(R.id.text_worklogstat_name);
			holder.text_worklogstat_department = (TextView) convertView.findViewById(R.id.text_worklogstat_department);
			holder.text_worklogstat_submit = (TextView) convertView.findViewById(R.id.text_worklogstat_submit);
			holder.img_worklogstat_avatar = (ImageView) convertView.findViewById(R.id.img_worklogstat_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text_worklogstat_name.setText(AppUtil.setValue(list.get(position)
				.get("authorName").toString()));
		holder.text_worklogstat_department.setText(AppUtil.setValue(list.get(position)
				.get("orgName").toString()));
		String imgPath = list.get(position).get("imgPath").toString();
		holder.img_worklogstat_avatar.setTag(imgPath);
		holder.img_worklogstat_avatar.setImageResource(R.drawable.head_photo);
		String accountId = list.get(position).get("author").toString();
		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(
				holder.img_worklogstat_avatar,
				ASCPUtil.getDownloadAvatarUrl() + "?accountId=" + accountId,
				imgPath, 0);
		String isSubmit = list.get(position).get("isSubmit").toString();
		// "1" shows the submitted text in bg1 and "0" the not-submitted text in blackgray; any
		// other value leaves the recycled row's text and colour as they were.
		if (isSubmit.equals("1")) {
			holder.text_worklogstat_submit.setText("已提交");
			holder.text_worklogstat_submit.setTextColor(context.getResources()
					.getColor(R.color.bg1));
		} else if (isSubmit.equals("0")) {
			holder.text_worklogstat_submit.setText("未提交");
			holder.text_worklogstat_submit.setTextColor(context.getResources()
					.getColor(R.color.blackgray));
		}
		int section = getSectionForPosition(position);
		// The header shows only on the first row of its section: with names reducing to A, A, B,
		// rows 0 and 2 show "A" and "B" and row 1 hides it.
		if (position == getPositionForSection(section)) {
			holder.text_worklogstat_catalog.setVisibility(View.VISIBLE);
			holder.text_worklogstat_catalog
					.setText(AppUtil.getFirstChar(list.get(position).get("authorName").toString()));
		} else {
			holder.text_worklogstat_catalog.setVisibility(View.GONE);
		}
		return convertView;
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

	/**
	 * Returns the character code of the uppercased first character, e.g. 'B' gives 66, which
	 * getPositionForSection compares against.
	 */
	public int getSectionForPosition(int position) {
		String sortStr = AppUtil.getFirstChar(list.get(position).get("authorName").toString());
		return sortStr.toUpperCase().charAt(0);
	}

	/**
	 * Scans from the top for the first row whose section matches, returning -1 when none does. A
	 * row's own section always matches at least itself, so getView always gets an index. Each call
	 * costs one pass over the list.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String sortStr = AppUtil.getFirstChar(list.get(i).get("authorName").toString());
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public final class ViewHolder {
		private TextView text_worklogstat_catalog;
		private ImageView img_worklogstat_avatar;
		private TextView text_worklogstat_name;
		private TextView text_worklogstat_department;
		private TextView text_worklogstat_submit;
	}
}

/*
 * Shows comments as rows of author name, time and trimmed text, optionally limited to the first
 * ten. commentchoose picks the limit in getCount. getView only fills the views of the row it is
 * given, reusing recycled rows through the ViewHolder tag.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;

import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;
	/**
	 * A value of 0 limits the list to ten rows, and any other value shows all of them.
	 */
	public int commentchoose = 0;

	public CommentAdapter(Context context, List<Map<String, Object>> list,
			int commentchoose) {
		this.context = context;
		this.list = list;
		this.commentchoose = commentchoose;
	}

	@Override
	public int getCount() {
		if (commentchoose == 0) {
			// A list of 7 shows 7 rows and a list of 15 shows 10. At 10 or fewer the full size is
			// returned.
			return list.size() < 11 ? list.size() : 10;
		} else {
			return list.size();
		}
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.text_comment_username = (TextView) convertView
					.findViewById(R.id.text_comment_username);
			holder.text_comment_time = (TextView) convertView
					.findViewById(R.id.text_comment_time);
			holder.text_comment_message = (TextView) convertView
					.findViewById(R.id.text_comment_message);
			holder.text_comment_del = (TextView) convertView
					.findViewById(R.id.text_comment_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_comment_message.setText(list.get(position).get("text")
				.toString().trim());
		String str_flag = list.get(position).get("authorName").toString();
		// A blank author name still sets the text to empty, so a recycled row does not keep the
		// previous row's name.
		if (!AppUtil.isTrimempty(str_flag)) {
			holder.text_comment_username.setText(str_flag);
		} else {
			holder.text_comment_username.setText("");
		}
		// The "createTime" value is formatted through DateUtil.TimeStampforDate_ before display.
		holder.text_comment_time.setText(DateUtil.TimeStampforDate_(list
				.get(position).get("createTime").toString()));
		return convertView;
	}

	public class ViewHolder {
		public TextView text_comment_username;
		public TextView text_comment_time;
		public TextView text_comment_message;
		public TextView text_comment_del;
	}
}

/*
 * Binds customer maps to customerlist_item rows. Each row shows the customer name, a visit-count
 * label and, when a latest comment exists, the comment's author, content and time. Views are
 * reused through a ViewHolder stored in each view's tag.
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
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;

import java.util.List;
import java.util.Map;

public class CustomerAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * This field is overwritten on every getView call, so it refers to the holder of the most
	 * recently bound row.
	 */
	public ViewHolder holder;

	public CustomerAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated only when none is recycled. Its child views are looked up once
		// and then cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customerlist_item, null);
			holder = new ViewHolder();
			holder.text_customerlistitem_name = (TextView) convertView
					.findViewById(R.id.text_customerlistitem_name);
			holder.text_customerlistitem_visitcount = (TextView) convertView
					.findViewById(R.id.text_customerlistitem_visitcount);
			holder.rl_customerlistitem_comment = (RelativeLayout) convertView
					.findViewById(R.id.rl_customerlistitem_comment);
			holder.text_customerlistitem_commentname = (TextView) convertView
					.findViewById(R.id.text_customerlistitem_commentname);
			holder.text_customerlistitem_commentcontent = (TextView) convertView
					.findViewById(R.id.text_customerlistitem_commentcontent);
			holder.text_customerlistitem_commenttime = (TextView) convertView
					.findViewById(R.id.text_customerlistitem_commenttime);
			holder.img_customerlistitem_commentpic = (ImageView) convertView
					.findViewById(R.id.img_customerlistitem_commentpic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// userclientname and visitCount must be present. Unlike the comment fields below, they are
		// read outside the try, so a missing key throws out of getView.
		holder.text_customerlistitem_name.setText(this.list.get(position)
				.get("userclientname").toString());
		String visitCount = this.list.get(position).get("visitCount")
				.toString();
		// A blank or "0" count shows the no-visit label. Any other value is inserted as is without
		// a numeric check; for example, "3" gives "(拜访3次)".
		if (AppUtil.isTrimempty(visitCount) || visitCount.equals("0")) {
			holder.text_customerlistitem_visitcount.setText("(无拜访)");
		} else {
			holder.text_customerlistitem_visitcount.setText("(拜访" + visitCount
					+ "次)");
		}
		// A missing desc value throws on toString. The catch keeps the row bound with its name and
		// count, and hides the comment block.
		try {
			String descContent = this.list.get(position).get("descContent")
					.toString();
			String descTime = this.list.get(position).get("descTime")
					.toString();
			String descUser = this.list.get(position).get("descUser")
					.toString();

			// A blank content hides the whole comment block even when the user and time are
			// present. This keeps a recycled row from showing an earlier customer's comment.
			if (!AppUtil.isTrimempty(descContent)) {
				holder.rl_customerlistitem_comment
						.setVisibility(View.VISIBLE);
				holder.text_customerlistitem_commentname.setText(descUser
						+ ":");
				// The content is passed through AppUtil.Stringsub with 10, and the raw time
				// through DateUtil.getDateTime, before display.
				holder.text_customerlistitem_commentcontent
						.setText(AppUtil.Stringsub(descContent, 10));
				holder.text_customerlistitem_commenttime.setText(DateUtil
						.getDateTime(descTime));
			} else {
				holder.rl_customerlistitem_comment.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.rl_customerlistitem_comment.setVisibility(View.GONE);
		}

		return convertView;
	}

	public final class ViewHolder {
		private TextView text_customerlistitem_name;
		private TextView text_customerlistitem_visitcount;
		private RelativeLayout rl_customerlistitem_comment;
		private TextView text_customerlistitem_commentname;
		private TextView text_customerlistitem_commentcontent;
		private TextView text_customerlistitem_commenttime;
		private ImageView img_customerlistitem_commentpic;
	}

}

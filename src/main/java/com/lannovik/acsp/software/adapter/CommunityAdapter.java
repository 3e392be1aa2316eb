package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.db.ArticleDBHelper;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * Article rows with logo, sticky label, shortened title and text, author, comment count, and a
 * mark shown when count is zero or below.
 */
public class CommunityAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	public ViewHolder holder;
	private ArticleDBHelper db;
	private String accountId = "";

	public CommunityAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		db = new ArticleDBHelper(context);
		SharedPreferences pref = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		accountId = pref.getString("accountId", "");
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
		// The logo URL is read before the view exists so it can serve both as the tag and as the
		// loader's address below.
		String url = list.get(position).get("logo").toString();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.community_item, null);
			holder = new ViewHolder();
			holder.img_community_logo = (ImageView) convertView
					.findViewById(R.id.img_community_logo);
			holder.img_community_mark = (ImageView) convertView
					.findViewById(R.id.img_community_mark);
			holder.text_community_sticky = (TextView) convertView
					.findViewById(R.id.text_community_sticky);
			holder.text_community_title = (TextView) convertView
					.findViewById(R.id.text_community_title);
			holder.text_community_description = (TextView) convertView
					.findViewById(R.id.text_community_description);
			holder.text_community_authorName = (TextView) convertView
					.findViewById(R.id.text_community_authorName);
			holder.text_community_commcount = (TextView) convertView
					.findViewById(R.id.text_community_commcount);
			holder.text_community_commtime = (TextView) convertView
					.findViewById(R.id.text_community_commtime);
			holder.ll_community_item = (LinearLayout) convertView
					.findViewById(R.id.ll_community_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tag and placeholder are set before loading, so a recycled row shows the empty photo
		// rather than the last logo until its own image arrives.
		holder.img_community_logo.setTag(url);
		holder.img_community_logo.setImageResource(R.drawable.empty_photo);
		// Only the exact string "1" marks a post sticky. Both branches set visibility, so recycled
		// rows are reset.
		if (list.get(position).get("sticky").toString().equals("1")) {
			holder.text_community_sticky.setVisibility(View.VISIBLE);
		} else {
			holder.text_community_sticky.setVisibility(View.GONE);
		}
		// The title is cut at 10 and the description at 30 by AppUtil.Stringsub.
		holder.text_community_title.setText(AppUtil.Stringsub(list.get(position)
				.get("title").toString(), 10));
		String authorName = list.get(position).get("authorName").toString();
		if (!AppUtil.isTrimempty(authorName)) {
			holder.text_community_authorName.setText(list.get(position)
					.get("authorName").toString());
		}
		holder.text_community_description.setText(AppUtil.Stringsub(list.get(
				position).get("text").toString(), 30));
		String str_ref = list.get(position).get("modified").toString();
		holder.text_community_commtime.setText(DateUtil
				.TimeStampforDate_1(str_ref));
		holder.text_community_commcount.setText("("
				+ list.get(position).get("commentCount").toString() + "评论)");
		// "count" must be an integer string; anything else makes Integer.parseInt throw
		// NumberFormatException.
		int count = Integer.parseInt(list.get(position).get("count").toString());
		if (count > 0) {
			holder.img_community_mark.setVisibility(View.GONE);
		} else {
			holder.img_community_mark.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance(context).loadBitmaps(holder.img_community_logo,
				url, 2);
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img_community_logo;
		public ImageView img_community_mark;
		public TextView text_community_sticky;
		public TextView text_community_title;
		public TextView text_community_description;
		public TextView text_community_authorName;
		public TextView text_community_commtime;
		public TextView text_community_commcount;
		public LinearLayout ll_community_item;
	}
}

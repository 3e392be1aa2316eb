/*
 * Binds reply rows to list items showing the author's name, the reply text, a time string, an
 * optional client name and an avatar, and makes each item open VisitDetailsActivity for the post
 * it belongs to. Rows are maps read by key, and createtimeStr, authorName, content, imgPath,
 * author and postid must be present because toString is called on them directly. Item views are
 * recycled through a ViewHolder stored in the tag.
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
import com.lannovik.acsp.software.customer.visit.VisitDetailsActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;

import java.util.List;
import java.util.Map;

public class ReplyListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	public ViewHolder holder;

	public ReplyListAdapter(Context context, List<Map<String, Object>> m_list) {
		this.context = context;
		list = m_list;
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
		// Only a new item is inflated and has its children looked up. A recycled one recovers its
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.reply_list_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_reply_list_avatar);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_reply_list_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_reply_list_content);
			holder.tv_company = (TextView) convertView
					.findViewById(R.id.tv_reply_list_company);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_reply_list_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The time is shown as the ready-formatted createtimeStr string, with no date parsing
		// here.
		holder.tv_time.setText(list.get(position).get("createtimeStr").toString());
		holder.tv_name.setText(list.get(position).get("authorName").toString());
		holder.tv_content.setText(list.get(position).get("content").toString());
		// When clientName is absent, the company text is cleared so the reused row shows nothing
		// stale.
		try{
		// Any exception while reading or setting the client name is ignored, and the company view
		// then keeps whatever it held.
		Object clientName = list.get(position).get("clientName");
		holder.tv_company.setText(clientName == null ? "" : clientName.toString());
		}catch (Exception e) {
		}
		String imgPath = list.get(position).get("imgPath").toString();
		// The avatar view is tagged with imgPath and reset to the default head photo before the
		// load request. A recycled view therefore starts from the default image instead of the
		// previous row's avatar.
		holder.avatar.setTag(imgPath);//注意 不要省略
		holder.avatar.setImageResource(R.drawable.head_photo);
		// The request URL is the avatar download address with the row's author as the accountId
		// query parameter. imgPath and 0 are passed along with it.
		ImageHeadLoader.getInstance(context).loadHeadPhotoforListView(holder.avatar,
				ASCPUtil.getDownloadAvatarUrl()+"?accountId="+ list.get(position).get("author").toString(),imgPath, 0);
		// A new listener is attached on every bind and captures this call's position, so a
		// recycled item opens the row it currently shows, passing postid as "id" and authorName as
		// "idfortitle".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						VisitDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", list.get(position).get("postid")
						.toString());// 访问的id
				bundle.putString("idfortitle", list.get(position)
						.get("authorName").toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView avatar;
		public TextView tv_name;
		public TextView tv_content;
		public TextView tv_time;
		public TextView tv_company;
	}
}

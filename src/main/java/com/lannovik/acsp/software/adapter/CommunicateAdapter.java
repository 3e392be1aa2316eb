/*
 * Binds the post list of a discussion feed. Each row shows the author's avatar and name, a
 * shortened body, the time, a reply count and a grid of attached images. getView parses the row's
 * "author" JSON for the name, account id and avatar, and starts an avatar load through
 * ImageHeadLoader. It parses the "images" JSON array into a new CommGridAdapter, whose state
 * decides how many thumbnails it shows. The grid's width and column count follow the number of
 * images.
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
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.NoScrollGridView;

import java.util.List;
import java.util.Map;

public class CommunicateAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Replaced on every getView call, so it only refers to the grid adapter of the row bound last.
	 */
	private CommGridAdapter gridadapter;
	public ViewHolder holder;
	private int state;

	public CommunicateAdapter(Context context, List<Map<String, Object>> list,
			int state) {
		this.context = context;
		this.list = list;
		this.state = state;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.communicate_item, null);
			holder = new ViewHolder();
			holder.ll_communicate_item = (LinearLayout) convertView
					.findViewById(R.id.ll_communicate_item);
			holder.img_communicate_headphoto = (ImageView) convertView
					.findViewById(R.id.img_communicate_headphoto);
			holder.text_communicate_name = (TextView) convertView
					.findViewById(R.id.text_communicate_name);
			holder.text_communicate_content = (TextView) convertView
					.findViewById(R.id.text_communicate_content);
			holder.text_communicate_time = (TextView) convertView
					.findViewById(R.id.text_communicate_time);
			holder.text_communicate_replucnt = (TextView) convertView
					.findViewById(R.id.text_communicate_replucnt);
			holder.gv = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_communicate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The default head photo is set first so that a recycled row shows it, not the previous
		// author's avatar, before the new load is requested.
		holder.img_communicate_headphoto
				.setImageResource(R.drawable.head_photo);
		Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(
				list.get(position).get("author").toString());
		if (map != null) {
			String name = map.get("name").toString();
			String userName = map.get("userName").toString();
			if (!AppUtil.isTrimempty(name)) {
				holder.text_communicate_name.setText(name);
			} else {
				holder.text_communicate_name.setText(AppUtil
						.getLoginName(userName));
			}
			// The avatar URL is the download base plus "?accountId=" and the id, so id 42 gives
			// "<base>?accountId=42". The avatar guid is stored as the image view's tag and is also
			// passed to the loader.
			String accountId = AppUtil.StringFirstsbu(map.get("accountId")
					.toString());
			String str_guid = map.get("avatar").toString();
			holder.img_communicate_headphoto.setTag(str_guid);
			ImageHeadLoader
					.getInstance(context)
					.loadHeadPhotoforListView(
							holder.img_communicate_headphoto,
							new StringBuilder(String.valueOf(ASCPUtil.getDownloadAvatarUrl()))
									.append("?").append("accountId")
									.append("=").append(accountId).toString(),
							str_guid, 0);
		} else {
			// An author that fails to parse gets a fixed label and no avatar load, so the default
			// head photo stays.
			holder.text_communicate_name.setText("被删除用户");
		}
		// The body is cut by AppUtil.Stringsub with a limit of 50.
		holder.text_communicate_content.setText(AppUtil.Stringsub(list.get(
				position).get("content").toString(), 50));
		holder.text_communicate_time.setText(DateUtil.getDateFromstamp(list
				.get(position).get("createTime").toString()));
		String replycnt = list.get(position).get("replyCnt").toString();
		holder.text_communicate_replucnt.setText("评论(" + replycnt + ")");
		Object images = list.get(position).get("images");
		String string = images == null ? null : images.toString();
		// The grid is hidden when "images" is absent, does not parse, or parses to an empty array.
		// It must be hidden explicitly, because a recycled row may have left it visible.
		if (string != null) {
			List<Map<String, Object>> imagelist = JsonAnalyze.getInstance()
					.getByJsonArray(string);
			if (imagelist != null && imagelist.size() > 0) {
				holder.gv.setVisibility(View.VISIBLE);
				gridadapter = new CommGridAdapter(context, imagelist, state);
				holder.gv.setAdapter(gridadapter);
				LinearLayout.LayoutParams lp;
				// One image gets a single column 185 pixels wide, and two images get two columns
				// 370 pixels wide. Three or more images wrap their content in three columns, and
				// CommGridAdapter still caps the cells at three unless state is 3.
				if (imagelist.size() == 1) {
					lp = new LinearLayout.LayoutParams(185,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.gv.setLayoutParams(lp);
					holder.gv.setNumColumns(1);
				} else if (imagelist.size() == 2) {
					lp = new LinearLayout.LayoutParams(370,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.gv.setLayoutParams(lp);
					holder.gv.setNumColumns(2);
				} else {
					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.gv.setLayoutParams(lp);
					holder.gv.setNumColumns(3);
				}
			} else {
				holder.gv.setVisibility(View.GONE);
			}
		} else {
			holder.gv.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind, and it answers false for each touch on an
		// invalid position.
		holder.gv.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				return false;
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout ll_communicate_item;
		public ImageView img_communicate_headphoto;
		public TextView text_communicate_name;
		public TextView text_communicate_content;
		public TextView text_communicate_time;
		public TextView text_communicate_replucnt;
		public NoScrollGridView gv;
	}
}

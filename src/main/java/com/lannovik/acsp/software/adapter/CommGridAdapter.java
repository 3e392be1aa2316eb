/*
 * Feeds a grid of image thumbnails for one post and opens a full-screen viewer when any thumbnail
 * is tapped. The constructor fixes how many images are shown. It also builds two comma-joined
 * strings from those same entries, one of large-image URLs and one of thumbnail ids. getView loads
 * each thumbnail, and a tap passes both strings, the count and the tapped position to
 * ShowWebImageActivity.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.community.ShowWebImageActivity;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.view.MyImageView;

import java.util.List;
import java.util.Map;

public class CommGridAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Number of cells shown. It is set once in the constructor, and getView's click handler also
	 * sends it to the viewer as the image count.
	 */
	private int n = 0;
	private String srclist = "";
	private String thumbList = "";
	private int state;

	public CommGridAdapter(Context context, List<Map<String, Object>> list,
			int state) {
		this.context = context;
		this.list = list;
		this.state = state;
		// State 3 shows every image, and any other state caps the grid at three. For example, a
		// list of five gives n = 3, and only the first three entries are used anywhere.
		if (state == 3) {
			n = list.size();
		} else {
			if (list.size() > 3) {
				n = 3;
			} else {
				n = list.size();
			}
		}
		try {
			for (int j = 0; j < n; j++) {
				// The last entry gets no trailing comma, so three entries give a srclist of
				// "b0,b1,b2". If a lookup throws, both strings keep whatever was appended before
				// the failure.
				if (j == n - 1) {
					srclist += list.get(j).get("bigUrl").toString();
					thumbList += list.get(j).get("guid").toString();
				} else {
					srclist += list.get(j).get("bigUrl").toString() + ",";
					thumbList += list.get(j).get("guid").toString() + ",";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return n;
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
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_item, null);
			vh = new ViewHolder();
			vh.image = (MyImageView) convertView
					.findViewById(R.id.image_gridview);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		String url = list.get(position).get("guid").toString();
		// The thumbnail is loaded by its "guid" value, the same value that was joined into
		// thumbList.
		ImageLoader.getInstance(context).loadBitmaps(vh.image, url, 0);
		vh.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("count", n);
				intent.putExtra("position", position);
				intent.putExtra("srclist", srclist);
				intent.putExtra("thumbList", thumbList);
				intent.setClass(context, ShowWebImageActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public MyImageView image;
	}
}

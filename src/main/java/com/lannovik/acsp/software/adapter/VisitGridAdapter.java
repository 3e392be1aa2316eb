/*
 * Feeds a grid with one thumbnail cell per image map, loading each cell's "thumbUrl" through
 * ImageLoader. The constructor builds two comma-joined strings of the original and thumbnail URLs
 * once. Each cell's click passes both strings, the item count and the cell's position to
 * ShowWebImageActivity, so the viewer gets the whole set and opens at the tapped picture. The
 * joined strings hold the list as it was when the adapter was built.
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

/**
 * Grid of the images of a visit, work log or order; each map holds "thumbUrl" and "orignUrl".
 * Tapping a cell opens the image viewer on all of them at that index.
 */
public class VisitGridAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private String srclist = "";
	private String thumbList = "";

	public VisitGridAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		// Comma-joined lists with no trailing comma, e.g. "a,b,c".
		for (int j = 0; j < list.size(); j++) {
			if (j > 0) {
				srclist += ",";
				thumbList += ",";
			}
			// Every map needs both keys with non-null values, or toString throws and the adapter
			// cannot be built.
			srclist += list.get(j).get("orignUrl").toString();
			thumbList += list.get(j).get("thumbUrl").toString();
		}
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
		ViewHolder vh = null;
		// A new cell is inflated and its MyImageView cached in the tag only once; a recycled cell
		// reuses the cached view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
			vh = new ViewHolder();
			vh.image = (MyImageView) convertView.findViewById(R.id.image_gridview);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The thumbnail is requested on every bind, so a recycled cell is redrawn with the picture
		// for its new position.
		ImageLoader.getInstance(context).loadBitmaps(vh.image, list.get(position).get("thumbUrl").toString(), 0);
		// A new listener is set on each bind, so a recycled cell opens the viewer at its current
		// position and not the one it was first built for.
		vh.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("count", list.size());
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

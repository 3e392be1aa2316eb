/*
 * Builds a three-column picker over the picture paths from the media store and lets the user tick
 * up to MAX_PICTURES of them. Ticks live in list_checked, which starts with the paths already in
 * Bimp.tempSelectBitmap so earlier choices show as ticked. Nothing in Bimp changes until the
 * confirm button rebuilds the selection from list_checked. The paths are queried on a worker
 * thread and handed to album_handler, which fills list_path on the main thread. AlbumGridAdapter
 * reads list_path and list_checked directly, and both lists are changed only on the main thread.
 */
package com.lannovik.acsp.software.album;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.album.util.Bimp;
import com.lannovik.acsp.software.album.util.ImageItem;
import com.lannovik.acsp.software.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册: lists the pictures on the device and adds the ones ticked to Bimp.tempSelectBitmap
 * (at most 9 in all). "完成" keeps the choice, back leaves the selection as it was.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {
	/** 最多选择图片数 */
	public static final int MAX_PICTURES = 9;

	private Button btn_album_back;
	private Button btn_album_ok;
	private GridView gv_album;
	private TextView text_album_message;
	private Activity mactivity;
	/**
	 * Filled only by album_handler and empty until the query returns, so the grid starts with no
	 * cells.
	 */
	private List<String> list_path = new ArrayList<String>();
	/** 已勾选的图片路径 */
	private List<String> list_checked = new ArrayList<String>();
	private AlbumGridAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mactivity = this;
		// Seeding from the current selection lets the confirm button keep earlier pictures and
		// drop the ones unticked here.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			list_checked.add(Bimp.tempSelectBitmap.get(i).getImagePath());
		}
		btn_album_back = new Button(this);
		btn_album_back.setText("取消");
		TextView title = new TextView(this);
		title.setText("相册");
		btn_album_ok = new Button(this);
		LinearLayout root = titleBarPage(btn_album_back, title, btn_album_ok, this);
		text_album_message = new TextView(this);
		text_album_message.setText("相册中没有图片");
		text_album_message.setGravity(Gravity.CENTER);
		text_album_message.setVisibility(View.GONE);
		root.addView(text_album_message);
		gv_album = new GridView(this);
		gv_album.setNumColumns(3);
		root.addView(gv_album);
		setContentView(root);
		// Called before any tap, so with two pictures already selected the button reads "完成(2/9)".
		showCount();

		adapter = new AlbumGridAdapter(mactivity, list_path, list_checked);
		gv_album.setAdapter(adapter);
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = list_path.get(position);
				// A tap on a ticked path always unticks it, even at the limit; a new tick is
				// refused while nine or more are ticked.
				if (list_checked.contains(path)) {
					list_checked.remove(path);
				} else if (list_checked.size() >= MAX_PICTURES) {
					AppUtil.showToast(mactivity, "最多选择" + MAX_PICTURES + "张图片");
				} else {
					list_checked.add(path);
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		loadImages();
	}

	private void showCount() {
		btn_album_ok.setText("完成(" + list_checked.size() + "/" + MAX_PICTURES + ")");
	}

	private void loadImages() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				// The media store query runs off the main thread; its list travels in msg.obj so
				// that only the handler touches list_path.
				msg.obj = queryImagePaths(mactivity);
				album_handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	Handler album_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			list_path.clear();
			list_path.addAll((List<String>) msg.obj);
			// With no pictures the grid stays empty and the "相册中没有图片" message shows instead.
			text_album_message.setVisibility(list_path.size() > 0 ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * The paths of the pictures in the device's media store, newest first; files that no longer
	 * exist are left out.
	 */
	public static List<String> queryImagePaths(Context context) {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor gives an empty list rather than an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					paths.add(path);
				}
			}
			cursor.close();
		}
		return paths;
	}

	@Override
	public void onClick(View v) {
		if (v == btn_album_back) {
			finish();
		} else if (v == btn_album_ok) {
			// Pictures already chosen keep their place; new ones follow in the order ticked.
			List<ImageItem> list = new ArrayList<ImageItem>();
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				// Each kept path is removed from list_checked here, so the second loop sees only
				// newly ticked paths and none is added twice. Example: selection [a,b] with ticks
				// [b,c] keeps b, then appends c, giving [b,c].
				if (list_checked.contains(Bimp.tempSelectBitmap.get(i).getImagePath())) {
					list.add(Bimp.tempSelectBitmap.get(i));
					list_checked.remove(Bimp.tempSelectBitmap.get(i).getImagePath());
				}
			}
			for (int i = 0; i < list_checked.size(); i++) {
				// A new item uses the picture file itself as its thumbnail path.
				ImageItem item = new ImageItem();
				item.setImagePath(list_checked.get(i));
				item.setThumbnailPath(list_checked.get(i));
				item.setSelected(true);
				list.add(item);
			}
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectBitmap.addAll(list);
			// The publishing screens count Bimp.max up to the selection size; it must not stay above it.
			if (Bimp.max > Bimp.tempSelectBitmap.size()) {
				Bimp.max = Bimp.tempSelectBitmap.size();
			}
			finish();
		}
	}

	/** 图片九宫格, a ticked picture is tinted */
	/** The pictures in a grid; those in checked are tinted. TestPicActivity's grid too. */
	public static class AlbumGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> list;
		private List<String> checked;

		public AlbumGridAdapter(Context context, List<String> list, List<String> checked) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.checked = checked;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, but with no holder the ImageView is looked up again on
			// each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			String path = list.get(position);
			// Decodes on the main thread at the cell's size; a null bitmap clears the image so a
			// recycled cell does not keep the previous picture.
			Bitmap bmp = Bimp.decodeBitmapFromResource(path, image);
			if (bmp != null) {
				image.setImageBitmap(bmp);
			} else {
				image.setImageDrawable(null);
			}
			// The tint is set or cleared on every bind so a recycled cell never keeps another
			// cell's tint.
			if (checked.contains(path)) {
				image.setColorFilter(0x880066CC);
			} else {
				image.clearColorFilter();
			}
			return convertView;
		}
	}
}

/*
 * Shows the device's pictures in a three-column grid and hands the tapped picture on for cutting.
 * Image paths are queried on a worker thread and sent to pic_handler, which replaces list_path on
 * the main thread and refreshes the adapter that reads the same list. A tap puts the path on
 * Bimp.drr, starts ImageCutActivity and closes this screen.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.album.AlbumActivity;
import com.lannovik.acsp.software.album.ImageCutActivity;
import com.lannovik.acsp.software.album.util.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择头像图片: the device's pictures; the one tapped is queued on Bimp.drr and cut by
 * ImageCutActivity, as ProfileActivity does with a camera shot.
 */
public class TestPicActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_testpic_back;
	private GridView gv_testpic;
	private TextView text_testpic_message;
	private Activity mactivity;
	/**
	 * The adapter is given this same list object, so it has to be changed in place and never
	 * replaced, or the adapter would keep showing the old list.
	 */
	private List<String> list_path = new ArrayList<String>();
	private AlbumActivity.AlbumGridAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mactivity = this;
		btn_testpic_back = new Button(this);
		btn_testpic_back.setText("返回");
		TextView title = new TextView(this);
		title.setText("选择图片");
		LinearLayout root = titleBarPage(btn_testpic_back, title, null, this);
		text_testpic_message = new TextView(this);
		text_testpic_message.setText("相册中没有图片");
		text_testpic_message.setGravity(Gravity.CENTER);
		text_testpic_message.setVisibility(View.GONE);
		root.addView(text_testpic_message);
		gv_testpic = new GridView(this);
		gv_testpic.setNumColumns(3);
		root.addView(gv_testpic);
		setContentView(root);

		// The second list handed to the adapter starts out empty.
		adapter = new AlbumActivity.AlbumGridAdapter(mactivity, list_path, new ArrayList<String>());
		gv_testpic.setAdapter(adapter);
		gv_testpic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The path goes onto Bimp.drr before ImageCutActivity starts. A tap can only come
				// from a row that exists, so list_path always holds that position.
				Bimp.drr.add(list_path.get(position));
				startActivity(new Intent(mactivity, ImageCutActivity.class));
				finish();
			}
		});
		// The query runs off the main thread, and its result travels back to the main thread
		// through the handler instead of touching any views from this thread.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.obj = AlbumActivity.queryImagePaths(mactivity);
				pic_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The handler is created together with the activity on the main thread, so handleMessage runs
	 * there and may change views. The unchecked cast depends on queryImagePaths returning a List
	 * of String.
	 */
	@SuppressWarnings("unchecked")
	Handler pic_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clearing before adding replaces the contents, so a later delivery would not pile
			// duplicate paths on top of the old ones.
			list_path.clear();
			list_path.addAll((List<String>) msg.obj);
			// An empty result shows the empty-album message in place of an empty grid.
			text_testpic_message.setVisibility(list_path.size() > 0 ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == btn_testpic_back) {
			finish();
		}
	}
}

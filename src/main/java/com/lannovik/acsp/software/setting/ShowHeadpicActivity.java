/*
 * Shows one head picture full-screen from the "imgUrl" and "imgPath" intent extras, and offers a
 * download menu on long press. onCreate binds the views and starts the loader through init, then
 * builds the menu dialog in initpopu. ImageHeadLoader draws the picture into the zoomable
 * PhotoView and is given the ProgressBar to manage. The download entry in the dialog hands the
 * same URL and path back to that loader.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.AppUtil;

import uk.co.senab.photoview.PhotoView;

public class ShowHeadpicActivity extends BaseActivity implements OnClickListener {
	/**
	 * Read from the intent extras in init and reused unchanged for both the first load and the
	 * later download.
	 */
	private String imgUrl = "";
	private String imgPath = "";
	private ImageView show_headpic_back;
	private ProgressBar show_headpic_loading;
	private PhotoView show_headpic_imageview;
	private Activity mactivity = null;
	/**
	 * Built once in initpopu and reused for every long press; the menu buttons dismiss it rather
	 * than discard it.
	 */
	private Dialog mPop;
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_headpic);
		mactivity = this;
		AppUtil.setVMHeapSize();
		init();
		// Runs after init, yet the long-press listener set there can only fire once onCreate has
		// returned, so mPop is always assigned by then.
		initpopu();
	}

	private void init() {
		// The activity relies on being started with extras; without them getExtras returns null
		// and the getString calls fail.
		Bundle bundle = getIntent().getExtras();
		imgUrl = bundle.getString("imgUrl");
		imgPath = bundle.getString("imgPath");
		show_headpic_back = (ImageView) findViewById(R.id.show_headpic_back);
		show_headpic_loading = (ProgressBar) findViewById(R.id.show_headpic_loading);
		show_headpic_imageview = (PhotoView) findViewById(R.id.show_headpic_imageview);
		show_headpic_back.setOnClickListener(this);
		show_headpic_imageview.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mPop.show();

				// Returning false leaves the long press unconsumed, so any other long-click
				// handling on the view still runs after the dialog opens.
				return false;
			}
		});
		// The loader receives the ProgressBar along with the target view, so it controls the
		// loading indicator.
		ImageHeadLoader.getInstance(mactivity).loadHeadPhotoBitmaps(show_headpic_imageview, show_headpic_loading, imgUrl, imgPath, 0);
	}

	private void initpopu() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the dialog window supplies the layout parameters when
		// setContentView attaches the view.
		mView = mLayoutInflater.inflate(R.layout.popup_menu_download, null, true);
		mPop = new Dialog(mactivity);
		// 去掉标题栏
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPop.setContentView(mView);

		LinearLayout ll_menu_download = (LinearLayout) mView.findViewById(R.id.ll_menu_download);

		LinearLayout ll_menu_cancel = (LinearLayout) mView.findViewById(R.id.ll_menu_cancel);

		ll_menu_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The download is handed to the loader and the menu closes at once, without
				// waiting for the result.
				ImageHeadLoader.getInstance(mactivity).downloadUrlToNative(imgPath, imgUrl);
				mPop.dismiss();
			}
		});

		ll_menu_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_headpic_back:
			finish();
			break;

		default:
			break;
		}
	}

}

/*
 * Turns the most recent path in Bimp.drr into a square avatar. The picture is decoded, rotated by
 * its EXIF angle, cropped to its centred square and scaled to AVATAR_SIZE. Both buttons clear
 * Bimp.drr before finishing. Only the confirm button writes the result into Bimp, so cancelling
 * leaves any earlier avatar as it was.
 */
package com.lannovik.acsp.software.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.album.util.AlbumHelper;
import com.lannovik.acsp.software.album.util.Bimp;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.FileUtils;

/**
 * 裁剪头像: takes the last path queued on Bimp.drr, cuts the centred square out of the upright
 * picture and, on "确定", leaves it in Bimp.selectBitmap / Bimp.fileName, which ProfileActivity
 * uploads when it resumes.
 */
public class ImageCutActivity extends BaseActivity implements View.OnClickListener {
	/** 头像边长 */
	private static final int AVATAR_SIZE = 200;

	private Button btn_imagecut_back;
	private Button btn_imagecut_ok;
	private ImageView img_imagecut;
	private Bitmap cutBitmap;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btn_imagecut_back = new Button(this);
		btn_imagecut_back.setText("取消");
		TextView title = new TextView(this);
		title.setText("裁剪头像");
		btn_imagecut_ok = new Button(this);
		btn_imagecut_ok.setText("确定");
		LinearLayout root = titleBarPage(btn_imagecut_back, title, btn_imagecut_ok, this);
		img_imagecut = new ImageView(this);
		img_imagecut.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(img_imagecut, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);

		if (Bimp.drr.size() > 0) {
			path = Bimp.drr.get(Bimp.drr.size() - 1);
			Bitmap bmp = AlbumHelper.getHelper().getImageForPath(path);
			if (bmp != null) {
				bmp = AlbumHelper.getHelper().rotaingImageView(AlbumHelper.getHelper().readPictureDegree(path), bmp);
				// Example: a 720x960 upright picture gives side 720 and a crop starting at (0,
				// 120).
				int side = Math.min(bmp.getWidth(), bmp.getHeight());
				Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
				cutBitmap = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
				img_imagecut.setImageBitmap(cutBitmap);
			}
		}
		// Covers both an empty Bimp.drr and an unreadable file; the queue is cleared just as on
		// cancel.
		if (cutBitmap == null) {
			AppUtil.showToast(this, "图片加载失败");
			Bimp.drr.clear();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_imagecut_ok) {
			Bimp.selectBitmap = cutBitmap;
			// path is always set here, because the screen closes at once whenever no bitmap was
			// made.
			Bimp.fileName = FileUtils.getImageName(path);
		}
		Bimp.drr.clear();
		finish();
	}
}

/*
 * Shows the selected pictures full size in a ViewPager whose adapter reads Bimp.tempSelectBitmap
 * directly. A title like "2/5" is updated on each page change. Deleting removes the shown item
 * from the shared selection, then sets a fresh adapter so every page is rebuilt from the shorter
 * list and moves to the nearest remaining page. Removing the last picture closes the screen.
 */
package com.lannovik.acsp.software.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.album.util.AlbumHelper;
import com.lannovik.acsp.software.album.util.Bimp;

/**
 * 图片预览: pages through Bimp.tempSelectBitmap starting at the extra "ID" (the tapped index);
 * "删除" takes the shown picture out of the selection.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_gallery_back;
	private Button btn_gallery_del;
	private TextView text_gallery_title;
	private ViewPager pager;
	private GalleryAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is missing; an index outside the selection leaves the pager
		// on its first page.
		int id = getIntent().getIntExtra("ID", 0);

		btn_gallery_back = new Button(this);
		btn_gallery_back.setText("返回");
		text_gallery_title = new TextView(this);
		btn_gallery_del = new Button(this);
		btn_gallery_del.setText("删除");
		LinearLayout root = titleBarPage(btn_gallery_back, text_gallery_title, btn_gallery_del, this);
		pager = new ViewPager(this);
		pager.setBackgroundResource(R.color.black);
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);

		adapter = new GalleryAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		if (id >= 0 && id < Bimp.tempSelectBitmap.size()) {
			pager.setCurrentItem(id);
		}
		showTitle();
	}

	private void showTitle() {
		// Example: the third of five pictures reads "3/5".
		text_gallery_title.setText((pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	@Override
	public void onClick(View v) {
		if (v == btn_gallery_back) {
			finish();
		} else if (v == btn_gallery_del) {
			// Example: deleting page index 3 of four pictures leaves three, so the pager goes to
			// min(3, 2) = 2, the new last page.
			int position = pager.getCurrentItem();
			if (position < Bimp.tempSelectBitmap.size()) {
				Bimp.tempSelectBitmap.remove(position);
				// The publishing screens count Bimp.max up to the selection size; it must not stay above it.
				if (Bimp.max > Bimp.tempSelectBitmap.size()) {
					Bimp.max = Bimp.tempSelectBitmap.size();
				}
			}
			if (Bimp.tempSelectBitmap.size() == 0) {
				finish();
			} else {
				adapter = new GalleryAdapter();
				pager.setAdapter(adapter);
				pager.setCurrentItem(Math.min(position, Bimp.tempSelectBitmap.size() - 1));
				showTitle();
			}
		}
	}

	class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each page decodes its file on the main thread when it is created; a failed decode
			// leaves a blank page on the black background.
			Bitmap bmp = AlbumHelper.getHelper().getImageForPath(Bimp.tempSelectBitmap.get(position).getImagePath());
			if (bmp != null) {
				image.setImageBitmap(bmp);
			}
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the ImageView itself, which is what isViewFromObject's identity
			// check expects.
			container.removeView((View) object);
		}
	}
}

package com.lannovik.acsp.software.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 头像加载: an ImageLoader for avatars, with its own caches (folder "head"). An avatar is
 * fetched from its download address (getDownloadAvatarUrl()?accountId=...) and cached under its
 * imgPath, so a changed avatar (new imgPath) is fetched again. When the picture cannot be had
 * the view keeps what it shows (the default head photo the callers set).
 */
public class ImageHeadLoader extends ImageLoader {
	private static ImageHeadLoader instance;

	private ImageHeadLoader(Context context) {
		super(context, "head");
	}

	public static synchronized ImageHeadLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageHeadLoader(context);
		}
		return instance;
	}

	private static String key(String url, String imgPath) {
		return imgPath == null || imgPath.trim().length() == 0 ? url : imgPath;
	}

	/** 加载头像 */
	public void loadHeadPhotoBitmaps(ImageView imageView, String url, String imgPath, int sampleSize) {
		loadHeadPhotoBitmaps(imageView, null, url, imgPath, sampleSize);
	}

	/** 加载头像, 加载时显示progressBar(可为null) */
	public void loadHeadPhotoBitmaps(final ImageView imageView, final ProgressBar progressBar,
			String url, String imgPath, int sampleSize) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		load(key(url, imgPath), url, sampleSize, new Target() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * 列表中加载头像: the view must be tagged with imgPath; the avatar is shown only if the
	 * view still carries that tag when it arrives (a recycled row shows another person).
	 */
	public void loadHeadPhotoforListView(final ImageView imageView, String url,
			final String imgPath, int sampleSize) {
		if (url == null || url.trim().length() == 0) {
			return;
		}
		load(key(url, imgPath), url, sampleSize, new Target() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				Object tag = imageView.getTag();
				if (bitmap != null && (tag == null ? imgPath == null : tag.equals(imgPath))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/** 保存头像到手机相册(Pictures/ACSP) */
	public void downloadUrlToNative(String imgPath, String imgUrl) {
		saveToNative(key(imgUrl, imgPath), imgUrl);
	}
}

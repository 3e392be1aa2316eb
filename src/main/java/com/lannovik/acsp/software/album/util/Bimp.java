package com.lannovik.acsp.software.album.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannovik.acsp.software.util.UserStaticData;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片: the pictures picked for the screen being written (at most 9), shared by the
 * publishing screens, the album and the gallery, and the avatar being cut.
 */
public class Bimp {
	/** 已加载到发布界面网格中的图片数, counted up to tempSelectBitmap.size() */
	public static int max = 0;
	/** 选中的图片 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	/** 待裁剪的头像图片路径 */
	public static List<String> drr = new ArrayList<String>();
	/** 裁剪后的头像 */
	public static Bitmap selectBitmap = null;
	/** 裁剪后头像的文件名 */
	public static String fileName = "";
	/** 暂存的发布文字 */
	public static String text_temp_talk = "";

	/** 选中的图片数 */
	public static int size() {
		return tempSelectBitmap.size();
	}

	/** 清空选中的图片 */
	public static void clear() {
		tempSelectBitmap.clear();
	}

	/**
	 * 按ImageView的大小缩小读取图片(未量出大小时按其布局大小, 都没有时按100x100)
	 * 
	 * @return the bitmap, or null when the file cannot be read
	 */
	public static Bitmap decodeBitmapFromResource(String path, ImageView view) {
		int reqWidth = view.getWidth();
		int reqHeight = view.getHeight();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if ((reqWidth <= 0 || reqHeight <= 0) && params != null) {
			reqWidth = params.width;
			reqHeight = params.height;
		}
		if (reqWidth <= 0 || reqHeight <= 0) {
			reqWidth = UserStaticData.dip2px(100);
			reqHeight = reqWidth;
		}
		return decodeFile(path, reqWidth, reqHeight);
	}

	/** 按路径读取图片, sampled down to about reqWidth x reqHeight; null when the file cannot be read */
	public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = UserStaticData.calculateSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

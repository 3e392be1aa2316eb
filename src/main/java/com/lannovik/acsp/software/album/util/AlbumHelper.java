package com.lannovik.acsp.software.album.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片处理: reads a picture from its file at a size fit for upload, turns it upright by its EXIF
 * orientation and compresses it (JPEG, at most about 200 KB).
 */
public class AlbumHelper {
	/** 读取图片的最大宽高 */
	private static final int MAX_WIDTH = 720;
	private static final int MAX_HEIGHT = 1280;
	/** 压缩后的最大字节数 */
	private static final int MAX_BYTES = 200 * 1024;

	private static AlbumHelper instance;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 读取图片的旋转角度
	 * 
	 * @return 0, 90, 180 or 270
	 */
	public int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 旋转图片; a new bitmap replaces (and recycles) the given one
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 按路径读取图片, scaled down to fit 720x1280
	 * 
	 * @return the bitmap, or null when the file cannot be read
	 */
	public Bitmap getImageForPath(String path) {
		return Bimp.decodeFile(path, MAX_WIDTH, MAX_HEIGHT);
	}

	/** 质量压缩为JPEG, lowering the quality until the data fits MAX_BYTES */
	private byte[] compress(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	/**
	 * 压缩图片
	 * 
	 * @return the compressed picture, or null for a null image
	 */
	public Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		byte[] data = compress(image);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 压缩图片为上传用的数据流
	 * 
	 * @return "inputstream" (InputStream) and "size" (Long, bytes); an empty stream for a null
	 *         image
	 */
	public Map<String, Object> compressImageStream(Bitmap image) {
		byte[] data = image == null ? new byte[0] : compress(image);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("inputstream", new ByteArrayInputStream(data));
		map.put("size", Long.valueOf(data.length));
		return map;
	}
}

package com.lannovik.acsp.software.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件工具: the files the camera writes into and the saving of pictures.
 */
public class FileUtils {

	/**
	 * A Uri for a new picture file (IMG_yyyyMMdd_HHmmss_SSS.jpg) in the photo directory, which
	 * is created when missing; the camera writes its output there.
	 */
	public static Uri getNewImageUri() {
		// 拍照图片存放目录
		File dir = new File(Environment.getExternalStorageDirectory(), "ACSP/Photo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
		return Uri.fromFile(new File(dir, name));
	}

	/** 文件路径中的文件名, 如 "/a/b/c.jpg" 得 "c.jpg" */
	public static String getImageName(String path) {
		if (path == null) {
			return "";
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 将图片以JPEG保存到file(覆盖原文件); bitmap为null时不写 */
	public static void saveBitmap(Bitmap bm, File file) {
		if (bm == null) {
			return;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

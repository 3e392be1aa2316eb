/*
 * Plain holder for one folder's name, image count and list of images.
 */
package com.lannovik.acsp.software.album.util;

import java.util.List;

/**
 * 封装一个文件夹里面的相关内容
 */

public class ImageBucket {
	public int count = 0;//图片数量
	public String bucketName;//文件夹名称
	public List<ImageItem> imageList;//图片列表
}

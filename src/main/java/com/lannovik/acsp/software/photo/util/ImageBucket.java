/*
 * Groups an album's name, its image items and a count that callers set apart from the list.
 */
package com.lannovik.acsp.software.photo.util;

import java.util.List;

/**
 * 封装相册数据
 *
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}

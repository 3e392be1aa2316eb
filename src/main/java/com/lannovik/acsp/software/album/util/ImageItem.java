package com.lannovik.acsp.software.album.util;

/**
 * 一张图片: its file path, its thumbnail path and whether it is ticked in the picker.
 */
public class ImageItem {
	private String imagePath;
	private String thumbnailPath;
	private boolean isSelected = false;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}

/*
 * Loads local image files as bitmaps, shrinks and centre-crops each one to fit 400 by 400, and
 * keeps the result in a static map keyed by file path. A later call with the same path returns the
 * stored bitmap without decoding the file again.
 */
package com.lannovik.acsp.software.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;

public class ImageCache {
	
	/**
	 * Key is the file path passed to getImage and value is the resized bitmap.
	 */
	static HashMap<String, Bitmap> mapmUrlImgCache;	//the url is local 
	
	static{
		mapmUrlImgCache = new HashMap<String, Bitmap>();
	}

	
	public static Bitmap  getImage(String imgurl) {
		Bitmap bitmap = null;
		if(imgurl!=null){
			// A missing file or a failed decode is not stored, so that path is tried again on the
			// next call and null is returned.
			if( mapmUrlImgCache.containsKey(imgurl)){
				bitmap = mapmUrlImgCache.get(imgurl);
			}
			else{
				BitmapFactory.Options opts=new BitmapFactory.Options();  
		    	opts.inPreferredConfig=Bitmap.Config.ARGB_8888; 
	            File tmp= new File(imgurl);
	            if(tmp.exists()){
	            	Bitmap curbmp = BitmapFactory.decodeFile(imgurl,opts);
		            if(curbmp!=null){
		            	curbmp = resizeBitmap(curbmp, 400, 400);
		            	mapmUrlImgCache.put(imgurl, curbmp);
		            	bitmap = curbmp;
		            }
	            }
			}
		}
		return bitmap;
	}

	
	
	/**
	 * Scales the shorter side down to its limit, keeping the aspect ratio, then centre-crops the
	 * longer side. For example, 800x1200 into 400x400 gives p = 2 and is scaled to 400x600, then
	 * cropped to 400x400.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap,int width, int height)  
	{  
		int w = bitmap.getWidth(); 
		int h= bitmap.getHeight(); 
		int newWidth = w, newHeight = h;

		if(w<width&&h<height) //宽高都小于显示尺寸的图片不做处理
			return bitmap;
		if(w<h){
			if(w>width){
				newWidth = width;
				double p = w*1.0/width;////比例
				newHeight = (int) Math.floor(h/p);
				bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
			}
			if(newHeight>height){
				newHeight = height;
				bitmap=subCenterBitmap(bitmap, newWidth, newHeight);
			}
		}
		else{
			if(h>height){
				newHeight = height;
				double p = h*1.0/height;////比例
				newWidth = (int) Math.floor(w/p);
				bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
			}
			if(newWidth>width){
				newWidth = width;
				bitmap=subCenterBitmap(bitmap, newWidth, newHeight);
			}
		}
		return bitmap;	
	}
	/**
	 * The offset is half the excess size, and an odd excess uses half minus one, floored at 0. An
	 * excess of 200 gives 100, and an excess of 7 gives 2. The bitmap must be at least newWidth by
	 * newHeight.
	 */
	public static Bitmap subCenterBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int offsetW = bitmap.getWidth()-newWidth ;
		int offsetH = bitmap.getHeight()- newHeight;
		if(offsetW%2 != 0){
			offsetW = Math.max(offsetW/2 -1, 0);
		}
		else{
			offsetW = offsetW/2 ;
		}
		if(offsetH%2 != 0){
			offsetH = Math.max(offsetH/2 -1, 0);
		}
		else{
			offsetH = offsetH/2 ;
		}
		return Bitmap.createBitmap(bitmap, offsetW, offsetH, newWidth, newHeight);
	}



}

package com.lannovik.acsp.software.util;

/**
 * 资源相关参数: the screen figures MainActivity records, on top of UserStaticData's shared
 * fields and bitmap/dp helpers (punch locations, device id, density, drawText, dip2px...).
 */
public class ResUtils extends UserStaticData {
	//屏幕宽高(像素)
	public static int screenWidth = 0;
	public static int screenHeight = 0;
}

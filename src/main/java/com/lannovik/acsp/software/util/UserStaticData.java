/*
 * Holds app-wide mutable static state (the punch position list, device ID, avatar path and screen
 * density) alongside stateless helpers for bitmaps, month lengths and dp/px conversion. The
 * density field must be set before dip2px and px2dip scale anything; until then they only truncate
 * their input. Both text-drawing helpers size their text through dip2px, so text size also depends
 * on that field. decodeBitmapFromResource reads a file twice through one descriptor, using
 * calculateSize between the passes to pick a sample factor.
 */
package com.lannovik.acsp.software.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.lannovik.acsp.software.punch.PunchcardPosition;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 静态变量相关参数
 */
public class UserStaticData {

    /**
     * 记录打卡点列表
     */
    public static ArrayList<PunchcardPosition> punchcard_position_list = new ArrayList<PunchcardPosition>();

    //允许的最短打卡间隔
    public final static int Allow_the_shortest_sign_distance = 50;

    //设备ID
    public static String DEVICE_ID = "";
    //当前用户上传的头像临时存放路径
    public static String current_avatar = "";
    public final static int TAKE_NEW = 1;

    //屏幕密度
    public static float density = 0;


    public UserStaticData() {
    }

    /**
     * 为bitmap添加文字
     *
     * @param bitmap
     * @param text
     * @return
     */
    public static Bitmap drawTextAtBitmap(Bitmap bitmap, String text) {
        int bm_width = bitmap.getWidth();
        int bm_height = bitmap.getHeight();

        // The copy has the source's size. ARGB_4444 uses half the memory of ARGB_8888 but stores
        // coarser colour and alpha.
        Bitmap newbit = Bitmap.createBitmap(bm_width, bm_height, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(newbit);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setColor(Color.WHITE);// 颜色：白色
        paint.setTextSize(dip2px(15f)); // 字号
        paint.setTextAlign(Paint.Align.CENTER);// 居中显示
        // Align.CENTER centres the text horizontally on x = width/2. The baseline, not the glyph
        // box, sits at height/2+2, so text appears above centre; for a bitmap 200 px tall the
        // baseline is at y=102.
        canvas.drawText(text, bm_width / 2, bm_height / 2 + 2, paint); //绘制
        // 保存
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return newbit;
    }

    /**
     * 为bitmap添加文字
     *
     * @param bitmap
     * @param text
     * @return
     */
    public static Bitmap drawText(Bitmap bitmap, String text) {
        int bm_width = bitmap.getWidth();
        int bm_height = bitmap.getHeight();

        Bitmap newbit = Bitmap.createBitmap(bm_width, bm_height, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(newbit);

        Paint paint = new Paint();

        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setColor(Color.WHITE);// 颜色：白色
        paint.setTextSize(dip2px(15f)); // 字号
        paint.setTextAlign(Paint.Align.CENTER);// 居中显示
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Places the baseline so the font's top-to-bottom box is vertically centred. For height
        // 100, top -30 and bottom 8: fontHeight is 38, so the baseline is 100-31-8=61 and the box
        // spans 31..69.
        float textBaseY = bm_height - (bm_height - fontHeight) / 2 - fontMetrics.bottom;
        canvas.drawText(text, bm_width / 2, textBaseY, paint); //绘制
        // 保存
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return newbit;
    }

    /**
     * 压缩图片并保存到SD卡
     *
     * @param oriBitmap
     * @return
     */
    public static String compressAndSaveBitmapToSDCard(Bitmap oriBitmap) {
        File sdcardFile = Environment.getExternalStorageDirectory();
        // mkdirs creates any missing parent folders as well.
        File fileDirect = new File(sdcardFile, "ACSP/Avatar/");
        if (!fileDirect.exists()) {
            fileDirect.mkdirs();
        }
        // The name is fixed, so each call overwrites the previous avatar file.
        File saptme = new File(fileDirect, "avatar.jpg");
        if (!saptme.exists()) {
            try {
                saptme.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fis = new FileOutputStream(saptme);
            if (fis != null) {
                // Quality 100 keeps full JPEG quality and never scales the image down; size
                // shrinks only through JPEG encoding.
                oriBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fis);
            }
            fis.flush();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, so callers cannot tell success from
        // failure here.
        return saptme.getAbsolutePath();
    }

    /**
     * 根据年份及月份获取当前月天数
     *
     * @param year : 类型int
     * @param month： 类型int
     */
    public static int getDaysOfMonth(int year,int month){
        int days = 0;
        // Months are 1-based. Any value outside 1..12, such as 0 or 13, falls into the February
        // branch.
        if(month == 1 || month == 3 || month == 5 || month == 7
                || month == 8 || month == 10 || month == 12){
            days= 31;
        }else if(month == 4 || month == 6 || month == 9
                || month == 11){
            days =30;
        }else{
            // Gregorian leap rule: 2024 and 2000 give 29, 1900 gives 28.
            if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)){
                days = 29;
            }else{
                days = 28;
            }
        }
        return days;
    }

    public static Bitmap decodeBitmapFromResource(String pathName) {

        FileInputStream imageInputStream = null;
        FileDescriptor fileDescriptor = null;
        Bitmap obm = null;
        try {
            imageInputStream = new FileInputStream(pathName);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inDither = false;//不进行图片抖动处理
            newOpts.inPurgeable = true;//设置图片可以被回收
            // The first decode only fills outWidth and outHeight, without allocating pixels.
            newOpts.inJustDecodeBounds = true; // 只读取图片尺寸
            if (imageInputStream != null) {
                fileDescriptor = imageInputStream.getFD();
            }
            // 只读取尺寸时返回值为null，尺寸写入newOpts
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, newOpts);
            // The sample factor aims to bound the decoded image near 100x100 before the real
            // decode.
            newOpts.inSampleSize = calculateSize(newOpts, 100, 100);
            newOpts.inJustDecodeBounds = false;// 读取图片内容
            if (fileDescriptor != null) {
                // The second decode reuses the same descriptor.
                obm = BitmapFactory.decodeFileDescriptor(fileDescriptor,null,newOpts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imageInputStream != null) {
                try {
                    imageInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Null if the file cannot be opened or decoding fails; exceptions are only printed.
        return obm;
    }

    /**
     * 图片压缩-计算出实际需要缩放的比例
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int imgwidth = options.outWidth;
        int imgheight = options.outHeight;
        int calSize = 1;
        if (imgwidth > reqWidth || imgheight > reqHeight) {
            // Ratios are rounded, not floored. A 150x100 image gives 1.5→2 and 1.0→1, so the
            // factor is 2, and an image exactly 100x100 keeps factor 1.
            int widthRatio = Math.round((float) imgwidth / reqWidth);
            int heighthRatio = Math.round((float) imgheight / reqHeight);
            calSize = Math.max(widthRatio, heighthRatio);
        }
        return calSize;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        // A density of 0 means it is unset, so the value is only truncated to int. At density 1.5,
        // 15 dp becomes 22.5+0.5 → 23 px.
        if (density != 0) {
            return (int) (dpValue * density + 0.5f);
        } else {
            return (int) dpValue;
        }
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        if (density != 0) {
            // Adding 0.5 before the int cast rounds to nearest. At density 1.5, 45 px becomes 30
            // dp.
            return (int) (pxValue / density + 0.5f);
        } else {
            return (int) pxValue;
        }
    }
}

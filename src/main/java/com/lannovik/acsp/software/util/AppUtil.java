/*
 * Static helpers for an Android app. They read the package version, network state and device
 * identity, check running tasks and services, and validate and split strings. They also map an
 * attendance status bit mask to one code, show a custom toast, size a ListView to its content and
 * take pinyin initials. Most methods keep no state; the last-click time used by isFastClick is the
 * only value shared between calls, and the class lock guards it. The string helpers use the rule
 * in isTrimempty, so null, blank and the literal text "null" are handled alike.
 */
package com.lannovik.acsp.software.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.acsp.software.R;

import dalvik.system.VMRuntime;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AppUtil {
    /**
     * Looks up this app's own PackageInfo by its package name and returns versionCode; an
     * exception from the lookup is only printed.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi.versionCode;
    }

    //    得到当前版本
    public static String getAppVersionName(Context context) {
        // Same lookup as getAppVersionCode, returning versionName instead.
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi.versionName;
    }

    /**
     * 判断当前网络是否联通
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network that getAllNetworkInfo reports is connected; a
        // missing service or a null array gives false.
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        @SuppressWarnings("deprecation")
        NetworkInfo[] netinfo = cm.getAllNetworkInfo();
        if (netinfo == null) {
            return connected;
        }
        for (int i = 0; i < netinfo.length; i++) {
            if (netinfo[i].isConnected()) {
                return true;
            }
        }
        return connected;
    }

    /**
     * 判断当前程序是否位于栈顶
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isRunningApp(Context context, String packageName) {
        // Scans at most 100 running tasks and is true only when one task has both its top and its
        // base activity in packageName.
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * 判断服务是否启动
     *
     * @param context
     * @param ServiceName
     * @return
     */
    public static boolean isRunningService(Context context, String ServiceName) {
        // Compares the full class name of each of at most 100 running services, so ServiceName
        // must be the fully qualified class name.
        boolean isServiceRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().toString().equals(ServiceName)) {
                isServiceRunning = true;
                break;
            }
        }

        return isServiceRunning;
    }

    //得到手机的IEMI
    public static String getIMEIAddress(Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";

        // Any exception from getDeviceId, such as one thrown when permission is missing, is
        // swallowed and the fallback below is used.
        try {
            imei = telephonyManager.getDeviceId();
        } catch (Exception ex) {

        }
            // Fallback of 13 digits, each one the length of a Build field mod 10; for example a
            // MODEL of "Pixel 5" (7 characters) adds '7' and a 12-character BRAND adds '2'. It
            // depends only on those lengths, so it stays the same across calls on one build.
            if (imei == null || imei.equalsIgnoreCase("")) {
                imei = "";
                imei += Build.BOARD.length() % 10;
                imei += Build.BRAND.length() % 10;
                imei += Build.CPU_ABI.length() % 10;
                imei += Build.DEVICE.length() % 10;
                imei += Build.DISPLAY.length() % 10;
                imei += Build.HOST.length() % 10;
                imei += Build.ID.length() % 10;
                imei += Build.MANUFACTURER.length() % 10;
                imei += Build.MODEL.length() % 10;
                imei += Build.PRODUCT.length() % 10;
                imei += Build.TAGS.length() % 10;
                imei += Build.TYPE.length() % 10;
                imei += Build.USER.length() % 10;
            }

        return imei;
    }

    // 获取ip地址 获得本机IP地址：
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address, IPv4 or IPv6, in the order the interfaces
            // and their addresses are enumerated. It returns null when there is none, or after
            // logging an exception.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * 获取手机的号码
     *
     * @param context
     * @return
     */
    public static String getLocalMobileNum(Context context) {
        String mobile = "";
        TelephonyManager mTel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A null number makes startsWith throw, which is caught, so null is returned rather
            // than the initial empty string.
            mobile = mTel.getLine1Number();
            // Strips the +86 country prefix, e.g. "+8613812345678" becomes "13812345678"; the bare
            // "+86" becomes "".
            if (mobile.startsWith("+86")) {
                if (mobile.length() > 3) {
                    mobile = mobile.substring(3);
                } else {
                    mobile = "";
                }
            }
        } catch (Exception ex) {

        }
        return mobile;
    }

    /**
     * 获取手机系统的版本号
     *
     * @return
     */
    public static int getPhoneAndroidSDK() {
        int version = 0;
        try {
            // Build.VERSION.SDK is text; if parsing fails the result stays 0.
            version = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * 验证非法字符
     *
     * @param str
     * @return
     */
    public static boolean isIllegalcharacter(String str) {

        // True when every character is in one of the two listed ranges or is an ASCII letter,
        // digit or underscore; the empty string matches because of the trailing *.
        Pattern p = Pattern.compile("^([\u4e00-\ufa29]|[\ue7c7-\ue7f3]|[a-z]|[A-Z]|[0-9]|[_])*$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 验证手机号码是否正确
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobile(String mobiles) {
        // Exactly 11 digits: a prefix of 13, 14, 15, 17 or 18 and then 8 digits. "13812345678"
        // matches; "+8613812345678" and "16012345678" do not.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 验证email
     *
     * @param strEmail
     * @return
     */
    public static boolean isEmail(String strEmail) {

        Pattern p = Pattern.compile("^[1-9a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * 若为null返回true,否则匹配
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileAndisTrimempty(String mobiles) {
        // Empty input counts as valid, so an optional field passes; otherwise the same pattern as
        // isMobile applies.
        if (isTrimempty(mobiles)) {
            return true;
        } else {
            Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
            Matcher m = p.matcher(mobiles);
            return m.matches();
        }
    }

    /**
     * 若为null返回true,否则匹配
     *
     * @param strEmail
     * @return
     */
    public static boolean isEmailAndisTrimempty(String strEmail) {
        if (isTrimempty(strEmail)) {
            return true;
        } else {
            Pattern p = Pattern.compile("^[1-9a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
            Matcher m = p.matcher(strEmail);
            return m.matches();
        }
    }

    /**
     * 判断是否全部为数字
     *
     * @param number
     * @return
     */
    public static boolean isNumric(String number) {
        // Because of *, "" returns true; only ASCII digits count, so "-1" and "1.5" fail.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher m = pattern.matcher(number);
        return m.matches();
    }

    /**
     * 若空或值为null，都返回true.
     *
     * @param value
     * @return
     */
    public static boolean isTrimempty(String value) {
        // The "null" check is case-sensitive after trimming: " null " gives true and "NULL" gives
        // false.
        return (value == null || value.trim().equals("") || value.trim().equals("null"));
    }

    /**
     * 若空或值为null，返回空串，否则返回原值.
     *
     * @param value
     * @return
     */
    public static String setValue(String value) {
        // A kept value is returned untrimmed, so " a " stays " a ".
        return (value == null || value.trim().equals("") || value.trim().equals("null")) ? "" : value;
    }

    /** A server field's text, or "" when the reply leaves the field out. */
    public static String toStr(Object value) {
        // Unlike setValue, a non-null value is passed through even when blank or "null".
        return value == null ? "" : value.toString();
    }

    // 含有不在正常字符范围内的字符（如表情）时返回true
    public static boolean isExpression(String str) {
        // Walks UTF-16 chars and returns true at the first one that isEmojiCharacter rejects. A
        // surrogate pair, used for characters above 0xFFFF, falls outside the accepted ranges and
        // so gives true. Null, blank or "null" input gives false.
        boolean result = false;
        if (!(str == null || str.trim().equals("") || str.trim().equals("null"))) {
            int len = str.length();
            for (int i = 0; i < len; i++) {
                char codePoint = str.charAt(i);
                if (!isEmojiCharacter(codePoint)) {
                    result = true;
                    break;
                }
            }
        }

        return result;

    }

    /**
     * Accepts NUL, tab, LF, CR and the listed ranges; rejects other control characters below 0x20,
     * surrogates, 0xFFFE and 0xFFFF.
     */
    public static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * 获取登录名中@之后的部分
     *
     * @param loginName
     * @return
     */
    public static String getOrignName(String loginName) {
        // The split limit of -1 keeps trailing empty parts, so "user@" gives "" and "a@b@c" gives
        // only "b"; text without @ gives "".
        if (isTrimempty(loginName)) {
            return "";
        } else {
            if (loginName.contains("@")) {
                return loginName.split("\\@", -1)[1];
            } else {
                return "";
            }
        }
    }

    /**
     * 获取真实登陆用户名
     *
     * @param loginName
     * @return
     */
    public static String getLoginName(String loginName) {
        // "user@corp" gives "user"; a name without @ gives "", not the name itself.
        if (isTrimempty(loginName)) {
            return "";
        } else {
            if (loginName.contains("@")) {
                return loginName.split("\\@", -1)[0];
            } else {
                return "";
            }
        }
    }

    /**
     * 获取状态类型
     *
     * @param type
     * @return
     */
    public static int getType(int type) {
        // -1 maps to 0. Any other value goes to getString as binary text, e.g. 17 becomes "10001";
        // other negative values become their 32-bit two's-complement string.
        int result;
        if (type == -1) {
            result = 0;
        } else {
            String source = Integer.toBinaryString(type);
            result = getString(source);
        }
        return result;
    }

    /**
     * 逆排序
     *
     * @param str
     * @return
     */
    public static String reverseSort(String str) {
        // Reverses the characters, e.g. "1100" becomes "0011", so that getString reads index i as
        // bit i.
        String list = "";
        for (int i = str.length() - 1; i > -1; i--) {
            list = list + str.charAt(i);
        }
        return list;
    }

    // 按二进制位取优先级最高的状态
    private static int getString(String content) {
        // After the reversal, index i is bit i of the original value. Bits 0 to 6 and bit 10 set
        // flags, and every other bit is ignored.
        String source = reverseSort(content);
        boolean bLate = false, bEarly = false, bNoSignIn = false, bNoSignOut = false, bAbsent = false, bLeaveRequest = false, bOVERTIME_STATE = false, bOUTWORKERSTATE = false;
        int state = 0;

        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            System.out.println("ch=" + ch);
            if (ch == '1') {
                if (i == 0) {
                    bLate = true;
                } else if (i == 1) {
                    bEarly = true;
                } else if (i == 2) {
                    bNoSignIn = true;
                } else if (i == 3) {
                    bNoSignOut = true;
                } else if (i == 4) {
                    bAbsent = true;
                } else if (i == 5) {
                    bLeaveRequest = true;
                } else if (i == 6) {
                    bOVERTIME_STATE = true;
                } else if (i == 10) {
                    bOUTWORKERSTATE = true;
                }
            }
        }
        // One code is chosen by priority: absent (16) beats late (1), early (2), no sign-in (4),
        // no sign-out (8), leave (32), overtime (64) and outside work (1024). For example 17 sets
        // bits 0 and 4 and yields 16; 6 sets bits 1 and 2 and yields 2; no flagged bit yields 0.
        if (bAbsent)
            state = 16;
        else if (bLate)
            state = 1;
        else if (bEarly)
            state = 2;
        else if (bNoSignIn)
            state = 4;
        else if (bNoSignOut)
            state = 8;
        else if (bLeaveRequest)
            state = 32;
        else if (bOVERTIME_STATE)
            state = 64;
        else if (bOUTWORKERSTATE)
            state = 1024;

        return state;

    }

    /**
     * Uses icon type 2, the default icon.
     */
    public static void showToast(Activity mactivity, String text) {
        showToast(mactivity, text, 2);
    }

    /**
     * Icon types 1 to 3 set the alert, default or error icon as the background; 4 sets the success
     * image and any other value sets the default image.
     */
    public static void showToast(Activity mactivity, String text, int iconType) {
        LayoutInflater inflater = mactivity.getLayoutInflater();
        // When the activity holds a view with id toast_layout_root, inflate attaches the layout to
        // it and returns that parent; otherwise it returns the inflated layout itself.
        View layout = inflater.inflate(R.layout.custome_toast_layout, (ViewGroup) mactivity.findViewById(R.id.toast_layout_root));

        ImageView imageview = (ImageView) layout.findViewById(R.id.ivForToast);

        if (iconType == 1) {
            imageview.setBackgroundResource(R.drawable.tm_dialog_alert_icon);
        } else if (iconType == 2) {
            imageview.setBackgroundResource(R.drawable.tm_dialog_default_icon);
        } else if (iconType == 3) {
            imageview.setBackgroundResource(R.drawable.tm_dialog_err_icon);
        } else if (iconType == 4) {
            imageview.setImageResource(R.drawable.tm_dialog_suc_icon);
        } else {
            imageview.setImageResource(R.drawable.tm_dialog_default_icon);
        }
        TextView textview = (TextView) layout.findViewById(R.id.tvForToast);
        textview.setText(text);

        Toast toast = new Toast(mactivity);
        toast.setDuration(3000);
        toast.setView(layout);
        toast.show();

    }


    /**
     * Null, blank or "null" gives null. split drops trailing empty strings, so "a,b," gives
     * ["a","b"], while ",a" gives ["","a"].
     */
    public static String[] strsplit(String str) {
        if (!isTrimempty(str)) {

            if (str.contains(",")) {
                return str.split("\\,");
            } else {
                return new String[]{str};
            }
        }
        return null;
    }

    /**
     * The backslash makes one regex metacharacter such as '|' or '.' split literally; the result
     * follows the same rules as strsplit.
     */
    public static String[] strsplit(String str, String sign) {
        if (!isTrimempty(str)) {
            if (str.contains(sign)) {
                return str.split("\\" + sign);
            } else {
                return new String[]{str};
            }
        }
        return null;
    }

    /**
     * Same as strsplit but splits on underscore.
     */
    public static String[] strsplit_(String str) {
        if (!isTrimempty(str)) {

            if (str.contains("_")) {
                return str.split("\\_");
            } else {
                return new String[]{str};
            }
        }
        return null;
    }


    /**
     * 取以"-"分隔的第一段
     *
     * @return
     */
    public static String splitsrc(String str) {
        // "a-b-c" gives "a" and "-b" gives "". "-" alone splits into an empty array, so the
        // s.length guard lets the input come back unchanged.
        if (!isTrimempty(str)) {
            if (str.contains("-")) {
                String[] s = str.split("\\-");
                if (s.length > 0) return s[0];
            }
        } else {
            return "";
        }
        return str;
    }

    /**
     * 取以"-"分隔的第二段
     *
     * @return
     */
    public static String splitmidsrc(String str) {
        // "a-b-c" gives "b"; "a-" splits to ["a"] and gives "a".
        if (!isTrimempty(str)) {
            if (str.contains("-")) {
                String[] s = str.split("\\-");
                if (s.length > 0) {
                    if (s.length > 1) {
                        return s[1];
                    } else {
                        return s[0];
                    }
                }
            }
        } else {
            return "";
        }
        return str;
    }

    /**
     * Drops the last segment and joins the rest with "-": "a-b-c" gives "a-b". Trailing empty
     * parts are dropped first, so "a-b-" gives "a", while "a--b" gives "a-".
     */
    public static String splitdelsrc(String str) {
        if (!isTrimempty(str)) {
            if (str.contains("-")) {
                String[] s = str.split("\\-");
                if (s.length > 0) {
                    String src = "";
                    if (s.length == 1) {
                        src = str;
                    } else {
                        for (int i = 0; i < s.length - 1; i++) {
                            if (i == s.length - 2) {
                                src += s[i];
                            } else {
                                src += s[i] + "-";
                            }
                        }
                    }
                    return src;
                }
            }
        } else {
            return "";
        }
        return str;
    }

    /**
     * "a-b-c" gives "c"; "a-b-" gives "b" because the trailing empty part is dropped.
     */
    public static String splitlastsrc(String str) {
        if (!isTrimempty(str)) {
            if (str.contains("-")) {
                String[] s = str.split("\\-");
                if (s.length > 0) {
                    return s[s.length - 1];
                }
            }
        } else {
            return "";
        }
        return str;
    }

    /**
     * Trims, then cuts to length characters plus "...": "  hello world " with length 5 gives
     * "hello...". Null or blank input is returned as is.
     */
    public static String Stringsub(String str, int length) {
        if (!isTrimempty(str)) {
            if (str.trim().length() > length) {
                return str.trim().substring(0, length) + "...";
            } else {
                return str.trim();
            }
        }
        return str;
    }

    /**
     * Removes the first character without trimming, e.g. "#abc" gives "abc"; null or blank input
     * is returned as is.
     */
    public static String StringFirstsbu(String str) {
        if (!isTrimempty(str)) {
            return str.substring(1, str.length());
        }
        return str;
    }

    /**
     * 重设 listview的高度
     *
     * @param lv
     */
    public static void setListViewHeight(ListView lv, int minheight, int maxheight, float dpi) {
        // Does nothing until an adapter is set. Then it builds a new view for every item, so the
        // cost grows with the item count.
        ListAdapter la = lv.getAdapter();
        if (la != null) {

            int h = 0;

            int cnt = la.getCount();

            for (int i = 0; i < cnt; i++) {
                View item = la.getView(i, null, lv);
                // A spec of 0 is UNSPECIFIED, so each item reports its natural height.
                item.measure(0, 0);
                h += item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            // Adds one divider between each pair of items. Bounds are clamped only when neither is
            // -1, after multiplying by dpi. For example 5 items of 60 px with a 2 px divider give
            // 308; with min 100, max 200 and dpi 2 the range is 200 to 400, so 308 stays.
            int height=  h + lv.getDividerHeight() * Math.max(cnt - 1, 0);
            if (minheight != -1 && maxheight != -1) {
                if (height <= minheight*dpi) {
                    lp.height = (int)(minheight*dpi);
                } else if (height >= maxheight*dpi) {
                    lp.height = (int)(maxheight*dpi);
                } else {
                    lp.height =height;
                }
            } else {
                lp.height = height;
            }
            lv.setLayoutParams(lp);
        }

    }

    /**
     * 获取 字符串首个字符的拼音首字符
     */
    public static String getFirstChar(String ch) {
        String ret = null;
        try {
            if (!isTrimempty(ch)) {
                char c = ch.charAt(0);
                // Pinyin4j returns null for a character that is not Chinese; otherwise the first
                // reading is used.
                String[] print = PinyinHelper.toHanyuPinyinStringArray(c);
                if (print == null)//不是中文时返回大写字母
                {
                    // Lower-case ASCII is shifted up by 32 to upper case, so 'b' gives "B"; a
                    // digit or symbol gives "#".
                    if (c >= 'a' && c <= 'z') c = (char) (c - 32);
                    if (c >= 'A' && c <= 'Z') ret = String.valueOf(c).toUpperCase();
                    else ret = "#";

                } else ret = String.valueOf((char) (print[0].charAt(0) - 32)).toUpperCase();
            }
        } catch (Exception e) {
        }
        // Blank input or a swallowed exception leaves ret null, which becomes "#".
        if (ret == null) ret = "#";
        return ret;
    }



    /**
     * 获取wifi加密参数
     *
     * @param wifivalue
     * @return
     */

    public static String getWifiCapcbilities(String wifivalue) {
        // The order of checks decides the label. "[WPA-PSK]" gets the WPA label and
        // "[WPA2-PSK-CCMP]" the WPA2 label. "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" contains "WPA-" and
        // gets the combined label, "[ESS]" gets the no-password label, and blank input gives "".
        String capcbilities = "";
        if (!isTrimempty(wifivalue)) {
            if (wifivalue.contains("WPA") && !wifivalue.contains("WPA2")) {
                capcbilities = "通过WPA保护";
            } else if (wifivalue.contains("WPA2") && !wifivalue.contains("WPA-")) {
                capcbilities = "通过WPA2保护";
            } else if (wifivalue.contains("WPA") && wifivalue.contains("WPA2")) {
                capcbilities = "通过WPA_WPA2保护";
            } else if (!wifivalue.contains("WPA") && !wifivalue.contains("WPA2")) {
                capcbilities = "无密码";
            }
        }
        return capcbilities;
    }

    /**
     * The result is false only for a non-blank value without "WPA", e.g. "[ESS]"; null or blank
     * input gives true.
     */
    public static Boolean isWifiCapcbilities(String wifivalue) {
        boolean flag = true;
        if (!isTrimempty(wifivalue)) {
            if (wifivalue.contains("WPA") && !wifivalue.contains("WPA2")) {
                flag = true;
            } else if (wifivalue.contains("WPA2") && !wifivalue.contains("WPA")) {
                flag = true;
            } else if (wifivalue.contains("WPA") && wifivalue.contains("WPA2")) {
                flag = true;
            } else if (!wifivalue.contains("WPA") && !wifivalue.contains("WPA2")) {
                flag = false;
            }
        }
        return flag;
    }

    public static void setVMHeapSize() {
        // 10 * 1024 * 1024 = 10485760 bytes are asked for as the minimum heap through the Dalvik
        // runtime; any exception is ignored.
        final int HEAP_SIZE = 10 * 1024 * 1024;
        try {
            VMRuntime.getRuntime().setMinimumHeapSize(HEAP_SIZE);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true within 1000 ms of the last call that returned false. A true result leaves the
     * time unchanged, so calls at 0, 600 and 1100 ms give false, true, false. The timestamp is
     * shared by every caller in the process.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Epoch milliseconds of the last accepted click; starting at 0 lets the first call pass.
     */
    private static long lastClickTime = 0L;

}

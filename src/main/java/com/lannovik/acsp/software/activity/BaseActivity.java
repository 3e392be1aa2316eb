/*
 * A base screen that subclasses inherit. On creation it records the screen size, opens the "user"
 * and "oauth" preference stores and registers itself with ActivityManager. Pause and resume report
 * a fixed page name to MobclickAgent. refreshtoken runs the HTTP token refresh on a background
 * thread and posts the raw response to refreshtoken_handler. The handler stores the new access
 * token on the OK code, or on code 0011 clears the account id and opens the login screen.
 * titleBarPage builds a blue title bar in code for screens that are not laid out from resources.
 */
package com.lannovik.acsp.software.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.user.LoginActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class BaseActivity extends FragmentActivity {
    private Activity activity;
    private Context context;
    public DisplayMetrics dm;
    public int mScreenHeight;
    public int mScreenWidth;
    private SharedPreferences userspf;
    private HttpSend httpSend = null;
    private SharedPreferences oauthspf = null;

    // 创建handler,处理刷新token的返回结果
    Handler refreshtoken_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 得到接收发送过来的数据
            String result = (String) msg.obj;
            System.out.println("刷新token返回");
            if (result != null) {
                Map<String, Object> map = JsonAnalyze.getInstance()
                        .getbyJsonObject(result);
                if (map != null) {
                    // Only the OK code and 0011 are acted on. Any other code, a null result or a
                    // response that does not parse leaves everything unchanged.
                    String code = map.get("code").toString();
                    if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
                        String data = map.get("data").toString();
                        Map<String, Object> map_data = JsonAnalyze
                                .getInstance().getbyJsonObject(data);

                        // Only access_token is rewritten; the other keys in the oauth store keep
                        // their values.
                        SharedPreferences.Editor editor = oauthspf.edit();
                        editor.putString("access_token", map_data.get(
                                "access_token").toString());
                        editor.commit();

                    } else if (code.equals("0011")) {// 刷新token无效后，跳转到登入界面;
                        AppUtil.showToast(activity, "注册信息失效,请重新登录");
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // -------------保存到SharedPreferences--------------------
                        SharedPreferences.Editor useredit = userspf.edit();
                        // accountId is stored as an empty value, not removed, before the login
                        // screen opens.
                        useredit.putString("accountId", "");
                        useredit.commit();
                        startActivity(intent);
                        // Finishing removes this screen, so pressing back from the login screen
                        // does not return to it.
                        finish();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        dm = new DisplayMetrics();
        // The pixel size is read once here and kept in the public fields; nothing in this class
        // refreshes it later.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
        oauthspf = getSharedPreferences("oauth", Context.MODE_PRIVATE);

        ActivityManager.getInstance().addActivity(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Every subclass reports the same fixed page name, so all screens count as one page.
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    public void refreshtoken() {
        // The network call stays off the main thread; its result goes back through
        // refreshtoken_handler to be handled on that handler's thread.
        Thread refresh_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // httpSend is fetched again on each refresh rather than once in onCreate.
                httpSend = HttpSend.getInstance(context);
                String ref_tokenurl = ASCPUtil.getOAuthServiceUrl();
                String ref_tokenresult = httpSend.refreshOAuthToken(ref_tokenurl);

                Message msg = new Message();
                // A null result is still posted; the handler then ignores it.
                msg.obj = ref_tokenresult;
                refreshtoken_handler.sendMessage(msg);
            }
        });
        refresh_thread.start();
    }

    /**
     * A screen built in code: a vertical root with the blue title bar on top (left button, title,
     * and the right button when there is one); the buttons' taps go to listener.
     */
    protected LinearLayout titleBarPage(Button left, TextView title, Button right, View.OnClickListener listener) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundResource(R.color.tabblue);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Both buttons share one listener, so it must tell them apart by the View it receives.
        left.setOnClickListener(listener);
        title.setTextSize(18);
        title.setTextColor(getResources().getColor(R.color.white));
        // Width 0 with weight 1 gives the title all space left between the buttons, which pushes
        // the right button to the far edge.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(left);
        bar.addView(title);
        // right may be null, which gives a bar with only the left button and the title.
        if (right != null) {
            right.setOnClickListener(listener);
            bar.addView(right);
        }
        // Because root is vertical and the bar is its first child, any views added later appear
        // below it.
        root.addView(bar);
        return root;
    }

}

/*
 * Builds the single-row personal-center settings screen from values read once in the constructor
 * from the "user" and "version" shared preferences. getView inflates or recycles that row, fills
 * in the name, description, avatar and version label, and sets each section so that a tap opens an
 * activity. A tap on the version row resets versionCode to the installed code and calls
 * loadVersion. loadVersion shows a progress dialog and fetches the version JSON on a background
 * thread, then posts the result to version_handler. The handler dismisses that shared dialog,
 * parses the reply, and either opens VersionActivity or shows a toast.
 */
package com.lannovik.acsp.software.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.community.ShareTopRightDialog;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.setting.AboutActivity;
import com.lannovik.acsp.software.setting.HelpActivity;
import com.lannovik.acsp.software.setting.ProductdtActivity;
import com.lannovik.acsp.software.setting.ProfileActivity;
import com.lannovik.acsp.software.setting.PunchNotifyActivity;
import com.lannovik.acsp.software.setting.VersionActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.Map;

/**
 * @name SettingAdapter.java
 * @description 个人中心适配器
 */
public class SettingAdapter extends BaseAdapter {

    /**
     * Used to inflate views, read preferences and start activities; the handler also casts it to
     * Activity for its toast, so the adapter must be built with an Activity context.
     */
    private Context context;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    public ViewHolder holder;
    /**
     * Starts as the newest code cached in the "version" preferences for the label check; a tap on
     * the version row replaces it with the installed code, which is what the handler then compares
     * against the server's code.
     */
    private int versionCode;
    private String versionName = "";
    private String unitName;
    private String accountId = "";
    private String userName = "";
    private String description = "";
    private String imgPath = "";
    private String account = "";
    private SharedPreferences versionspf, userspf;
    /**
     * Created by loadVersion before its thread starts; the handler dismisses it and clears it back
     * to null.
     */
    private Dialog dialog = null;

    /**
     * Preferences are read only here, so later changes to them appear only in a newly built
     * adapter.
     */
    public SettingAdapter(Context context) {
        this.context = context;

        // 基本信息
        userspf = context.getSharedPreferences("user", 0);
        // Mode 0 is Context.MODE_PRIVATE.
        versionspf = context.getSharedPreferences("version", 0);

        unitName = userspf.getString("unitname", "");
        accountId = userspf.getString("accountId", "");
        account = userspf.getString("accountName", "");
        userName = userspf.getString("userName", "");
        description = userspf.getString("description", "");
        imgPath = userspf.getString("imgPath", "");

        // 获取当前版本号
        versionName = versionspf.getString("versionname", "");
        // A missing entry yields 0, which never exceeds a positive installed code, so the label
        // then reads as up to date.
        versionCode = versionspf.getInt("versioncode", 0);
    }

    /**
     * The whole settings page is one row, so the item and id methods only return placeholders.
     */
    public int getCount() {
        return 1;
    }

    public Object getItem(int index) {
        return "";
    }

    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        // A null view means nothing can be recycled; otherwise the holder is taken back from the
        // view's tag.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.setting_item, null);

            holder = new ViewHolder();

            holder.main_setting_person = (RelativeLayout) view.findViewById(R.id.main_setting_person);
            holder.rl_notify = (RelativeLayout) view.findViewById(R.id.rl_notify);
            holder.rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
            holder.rl_productdt = (RelativeLayout) view.findViewById(R.id.rl_productdt);
            holder.rl_tuijian = (RelativeLayout) view.findViewById(R.id.rl_tuijian);
            holder.rl_version = (RelativeLayout) view.findViewById(R.id.rl_version);
            holder.rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);

            holder.text_setting_version = (TextView) view.findViewById(R.id.text_setting_version);
            holder.setting_name_1 = (TextView) view.findViewById(R.id.setting_name_1);
            holder.setting_name_2 = (TextView) view.findViewById(R.id.setting_name_2);

            holder.avatar = (ImageView) view.findViewById(R.id.avatar);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Hides the version row only for one specific account name and unit name together; every
        // other account sees it.
        if (account.equals("test") && unitName.equals("示例科技")) {
            holder.rl_version.setVisibility(View.GONE);
        } else {
            holder.rl_version.setVisibility(View.VISIBLE);
        }

        // 下载头像
        ImageHeadLoader.getInstance(context).loadHeadPhotoBitmaps(holder.avatar,
                ASCPUtil.getDownloadAvatarUrl() + "?accountId=" + accountId, imgPath, 0);

        holder.setting_name_1.setText(AppUtil.setValue(userName));// 用户名
        holder.setting_name_2.setText(AppUtil.setValue(description));// 描述

        // Example: a cached code of 12 and an installed code of 10 give the new-version text
        // followed by "v" and the cached version name; 10 or lower gives the up-to-date text.
        if (versionCode > AppUtil.getAppVersionCode(context)) {
            holder.text_setting_version.setText("有新版本" + "v" + versionName);//有新版本
        } else {
            holder.text_setting_version.setText("已是最新版本");//已是最新版本
        }

        // Each getView call sets a new listener on every section and replaces the old one, so a
        // recycled view keeps one listener per section.
        holder.main_setting_person.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent intent_profile = new Intent(context, ProfileActivity.class);
                context.startActivity(intent_profile);
            }
        });

        holder.rl_notify.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent_notify = new Intent(context, PunchNotifyActivity.class);
                context.startActivity(intent_notify);
            }
        });

        holder.rl_help.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent_help = new Intent(context, HelpActivity.class);
                context.startActivity(intent_help);
            }
        });

        holder.rl_productdt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent_productdt = new Intent(context, ProductdtActivity.class);
                context.startActivity(intent_productdt);
            }
        });

        // The share dialog gets its text and link through Bundle extras; the title and logo are
        // passed as empty strings.
        holder.rl_tuijian.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent intent_tuijian = new Intent(context, ShareTopRightDialog.class);

                Bundle bundle = new Bundle();
                bundle.putString("title", "");
                bundle.putString("text", "示例考勤,最好用的云端考勤工具，让工作变得更简化，让考勤变得更透明");
                bundle.putString("permanentLink", "http://www.sample-vendor.example/?page_id=282");
                bundle.putString("logo", "");

                intent_tuijian.putExtras(bundle);
                context.startActivity(intent_tuijian);
            }
        });

        holder.rl_version.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Switches the comparison basis from the cached code to the installed code before
                // the server check.
                versionCode = AppUtil.getAppVersionCode(context);//获取版本号
                loadVersion();
            }
        });

        holder.rl_about.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent intent_about = new Intent(context, AboutActivity.class);
                context.startActivity(intent_about);
            }
        });

        return view;
    }

    /**
     * Stored in the row's tag so a recycled row skips the findViewById lookups.
     */
    public final class ViewHolder {
        private RelativeLayout main_setting_person, rl_notify, rl_help, rl_productdt, rl_tuijian, rl_version, rl_about;
        private TextView text_setting_version, setting_name_1, setting_name_2; // 用户姓名,描述
        private ImageView avatar; // 头像
    }

    /**
     * @name loadVersion
     * @description 加载信息
     */
    private void loadVersion() {

        // The dialog is stored before the thread starts so that the handler can always find and
        // dismiss it.
        dialog = CustomProgressDialog.createDialog(context, "正在加载...");
        dialog.show();

        // The request runs off the calling thread, and the handler delivers the reply on the
        // Looper of the thread that created it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpSend httpSend = HttpSend.getInstance(context);
                // A failed request can leave this null; the handler then only dismisses the
                // dialog.
                String json_value = httpSend.sendGetData(ASCPUtil.getVersionUrl());// get方式
                Message msg = new Message();
                msg.obj = json_value;
                version_handler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * 客户端版本更新
     */
    public Handler version_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before parsing, so it closes whatever the reply contains.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            String json_value = (String) msg.obj;
            if (json_value != null) {
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(json_value);
                if (map != null) {
                    // The reply wraps the version fields in a "data" value, which is parsed a
                    // second time as its own JSON object.
                    String str_data = map.get("data").toString();
                    Map<String, Object> map_new = JsonAnalyze.getInstance().getbyJsonObject(str_data);

                    int code = Integer.parseInt(map_new.get("code").toString());
                    @SuppressWarnings("unused")
                    int forcecode = Integer.parseInt(map_new.get("forcecode").toString());
                    String downloadUrl = map_new.get("downloadUrl").toString();
                    String versionName = map_new.get("version").toString();
                    String content = map_new.get("content").toString();

                    // 服务端返回iso8859-1的编码格式
                    try {
                        // Reads the text back as ISO-8859-1 bytes and decodes those bytes as
                        // UTF-8, which restores UTF-8 text that was read as Latin-1; if that
                        // fails, the text is kept as it was.
                        content = new String(content.getBytes("ISO8859-1"), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Example: a server code of 15 against an installed code of 14 opens
                    // VersionActivity with the name, code, URL and notes; 14 or lower shows the
                    // up-to-date toast.
                    if (code > versionCode) {
                        Intent intent = new Intent(context, VersionActivity.class);
                        intent.putExtra("versionName", versionName);
                        intent.putExtra("versionCode", code);
                        intent.putExtra("downloadUrl", downloadUrl);
                        intent.putExtra("content", content);
                        context.startActivity(intent);
                    } else {
                        AppUtil.showToast((Activity) context, "已是最新版本");
                    }

                }
            }
        }
    };

}

/*
 * Lists cameras returned by an HTTP query and, when one is tapped, opens a connection to it
 * through NativeCaller.StartPPPP, moving to PlayActivity once it reports online. A pull-down
 * refresh runs the GET on a worker thread and hands the raw response to camera_handler, which
 * rebuilds the adapter on the main thread. The same refresh also fires from init and from onResume
 * when SystemConstant.isDeviceRefresh is set. Tapping a row copies its DID and password into
 * fields; done() then publishes them to SystemValue, shows a progress dialog and starts the native
 * connection after short delays on another thread. BridgeService status callbacks arrive in
 * BSMsgNotifyData and are reposted to PPPPMsgHandler, which closes the dialog and reacts to each
 * status code, while onStop and onDestroy dismiss the dialog and release the native layer and
 * BridgeService.
 */
package com.lannovik.acsp.software.work;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CameraManageAdapter;
import com.lannovik.acsp.software.ipcamera.BridgeService;
import com.lannovik.acsp.software.ipcamera.PlayActivity;
import com.lannovik.acsp.software.ipcamera.SearchListAdapter;
import com.lannovik.acsp.software.ipcamera.SystemValue;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

public class CameraManageActivity extends BaseActivity implements View.OnClickListener,
        ListViewHeaderRefresh.OnHeaderRefreshListener, BridgeService.AddCameraInterface,
        BridgeService.IpcamClientInterface {
    /**
     * Progress dialog for a connection attempt, created in done(); every place that dismisses it
     * also sets it to null, so a later dismissal skips it.
     */
    private Dialog dialog = null;
    private Button btn_cameramanage_back;
    private ImageView img_cameramanage_add;
    private TextView text_cameramanage_message;
    private ListViewHeaderRefresh listview;
    private CameraManageAdapter adapter = null;
    private HttpSend httpSend = null;
    /**
     * Rows from the last successful load; the item listener indexes it with position - 1, so it
     * must stay in step with the adapter bound to the list.
     */
    public List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
    private Activity mactivity;
    private SearchListAdapter listAdapter = null;

    /**
     * Values of the chosen camera, filled by the item listener and read by done() right after;
     * cameraUser is set to the fixed value "admin", not taken from the row.
     */
    private String cameraName = "";
    private String cameraDID = "";
    private String cameraUser = "";
    private String cameraPwd = "";

    private boolean isSearched = false;
    /**
     * Starts at the sentinel 0xffff; the first done() call sets it to 1 and nothing else here
     * changes it, so every request carries camera_option 1.
     */
    private int option = 0xffff;

    private int CameraType = 1;

    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";

    private MyBroadCast receiver;

    /**
     * Reused "drop" broadcast intent; BSMsgNotifyData puts the latest ifdrop value on it before
     * each send, overwriting the earlier extra.
     */
    private Intent intentbrod = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_manage);
        mactivity = this;
        init();
        initCamera();
    }

    private void init() {
        btn_cameramanage_back = (Button) findViewById(R.id.btn_cameramanage_back);
        img_cameramanage_add = (ImageView) findViewById(R.id.img_cameramanage_add);
        text_cameramanage_message = (TextView) findViewById(R.id.text_cameramanage_message);
        listview = (ListViewHeaderRefresh) findViewById(R.id.cameramanage_list);
        listview.setonHeaderRefreshListener(this);
        btn_cameramanage_back.setOnClickListener(this);
        img_cameramanage_add.setOnClickListener(this);
        // Bound to an empty list so the view has an adapter before the first response arrives;
        // camera_handler replaces it later.
        adapter = new CameraManageAdapter(mactivity, new ArrayList<Map<String, Object>>());
        listview.setAdapter(adapter);
        // Starts the first load at once instead of waiting for the user to pull.
        listview.onHeaderRefresh();
    }

    private void initCamera() {
        listAdapter = new SearchListAdapter(mactivity);
        BridgeService.setAddCameraInterface(this);
        // The receiver for the "finish" action is registered here and unregistered in onDestroy,
        // so those two calls must stay paired.
        receiver = new MyBroadCast();

        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        registerReceiver(receiver, filter);
        intentbrod = new Intent("drop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when another screen has set SystemConstant.isDeviceRefresh; the flag is
        // read but not cleared here.
        if (SystemConstant.isDeviceRefresh) {
            listview.onHeaderRefresh();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cameramanage_back:
                finish();
                break;
            case R.id.img_cameramanage_add: {
                Intent intent = new Intent(mactivity, AddCameraActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", "");
                bundle.putString("cameraName", "");
                bundle.putString("cameraUID", "");
                bundle.putString("cameraPwd", "");
                bundle.putInt("state", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                // This clears isCameraRefresh; onResume reads the separate isDeviceRefresh flag,
                // not this one.
                SystemConstant.isCameraRefresh = false;
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderRefresh() {
        // Waits 500 ms before loading; loadCameraList returns at once and its result comes back
        // through camera_handler.
        listview.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadCameraList();
            }
        }, 500);

    }

    /**
     * Runs on the thread that created the activity, so it can touch views; it always ends the
     * refresh indicator first, even when result is null.
     */
    Handler camera_handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listview.onHeaderRefreshComplete();
            String result = (String) msg.obj;
            if (result != null) {
                // 分析json返回数据
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
                if (map != null) {
                    // Only the OK code replaces the rows; the FAIL code calls the inherited
                    // refreshtoken() and leaves listmap unchanged, and any other code only updates
                    // the empty-list hint below.
                    String code = map.get("code").toString();
                    if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
                        String data = map.get("data").toString();
                        List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
                        if (parsed != null) {
                            listmap = parsed;
                            // A new adapter and item listener are bound on each successful load,
                            // so clicks index the listmap that was just assigned.
                            adapter = new CameraManageAdapter(mactivity, listmap);
                            listview.setAdapter(adapter);
                            listview.setOnItemClickListener(new onItemClickListener());
                        }
                    } else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
                        refreshtoken();
                    }
                }
            }
            // When the request fails, listmap keeps its earlier rows, so the empty-list hint
            // reflects the last good load. A null parse result likewise keeps the earlier rows.
            if (listmap != null && listmap.size() > 0) {
                text_cameramanage_message.setVisibility(View.GONE);
            } else {
                text_cameramanage_message.setVisibility(View.VISIBLE);
            }
        }
    };

    // 加载摄像机列表
    public void loadCameraList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking GET runs on this worker thread; result may be null, in which case
                // camera_handler skips parsing.
                httpSend = HttpSend.getInstance(mactivity);
                String url = ASCPUtil.getqueryCameraListUrl();
                String result = httpSend.sendGetData(url);
                // 发消息返回handle
                Message msg = new Message();
                msg.obj = result;
                camera_handler.sendMessage(msg);
            }
        }).start();
    }

    class onItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // position - 1 skips the one leading row the list reports ahead of the data, so
            // position 1 reads listmap index 0; the row's cameraUser value goes into cameraName.
            cameraName = listmap.get(position - 1).get("cameraUser").toString();
            cameraDID = listmap.get(position - 1).get("cameraDID").toString();
            cameraUser = "admin";
            cameraPwd = listmap.get(position - 1).get("cameraPwd").toString();
            done();
        }
    }

    private void done() {
        Intent in = new Intent();
        String strUser = cameraUser;
        String strPwd = cameraPwd;
        String strDID = cameraDID;
        // The DID check runs before the user check, so a row missing both shows only the device id
        // message.
        if (strDID.length() == 0) {
            AppUtil.showToast(mactivity, "设备id不能为空");
        } else if (strUser.length() == 0) {
            AppUtil.showToast(mactivity, "设备用户名不能为空");
        } else {
            // Example: option starts as 0xffff (65535), the first call turns it into 1, and later
            // calls find 1 and keep it.
            if (option == 0xffff) {
                option = 1;
            }
            in.putExtra("camera_option", option);
            in.putExtra("cameraid", strDID);
            in.putExtra("camera_user", strUser);
            in.putExtra("camera_pwd", strPwd);
            in.putExtra("camera_type", CameraType);

            // StartCameraPPPP reads these static values on the worker thread, so they must be set
            // before that thread starts.
            SystemValue.deviceName = strUser;
            SystemValue.deviceId = strDID;
            SystemValue.devicePass = strPwd;

            // The dialog stays up until PPPPMsgHandler sees a final status or onStop/onDestroy
            // dismisses it; statuses 0 and 1 leave it open.
            dialog = CustomProgressDialog.createDialog(mactivity, "正在连接网络摄像机...");
            dialog.show();
            // The client callback is set and NativeCaller.Init is called before the connect thread
            // starts, so StartPPPP always runs after both.
            BridgeService.setIpcamClientInterface(this);
            NativeCaller.Init();
            new Thread(new StartPPPPThread()).start();
        }
    }

    /**
     * Runs on the StartPPPPThread worker; together with the 100 ms sleep in StartPPPPThread.run,
     * this delays the native call by about 200 ms. An interrupted sleep here is ignored and the
     * call still happens.
     */
    private void StartCameraPPPP() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        // The native result code is only logged; connection progress is reported later through
        // BSMsgNotifyData.
        int result = NativeCaller.StartPPPP(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass);
        Log.i("ip", "" + "result:" + result);

    }

    class StartPPPPThread implements Runnable {
        @Override
        public void run() {
            // An interrupt during this first sleep skips the connection attempt, since the catch
            // ends run() before StartCameraPPPP is called.
            try {
                Thread.sleep(100);
                StartCameraPPPP();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the callback's type, param and did into a Message so the status handling runs on
     * PPPPMsgHandler's thread; every type is forwarded, but the handler acts only on type 0, which
     * is also broadcast as ifdrop on the "drop" intent.
     */
    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        Log.d("ip", "type:" + type + " param:" + param);
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt(STR_MSG_PARAM, param);
        bd.putString(STR_DID, did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
        if (type == 0) {
            intentbrod.putExtra("ifdrop", param);
            sendBroadcast(intentbrod);
        }
    }

    /**
     * Set to 2 while connecting or initialising, 1 once online, and 0 after a failure, a
     * disconnect or onDestroy.
     */
    private int tag_one = 0;

    /**
     * Maps a type 0 status to a message string and decides whether to close the dialog, open
     * PlayActivity or stop the connection; other types fall through the switch with no effect.
     */
    private Handler PPPPMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int msgParam = bd.getInt(STR_MSG_PARAM);
            int msgType = msg.what;
            Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam);
            String did = bd.getString(STR_DID);
            switch (msgType) {
                // 连接状态通知
                case 0:
                    int resid;
                    switch (msgParam) {
                        case 0:
                            resid = R.string.pppp_status_connecting;
                            tag_one = 2;
                            break;
                        case 1:
                            resid = R.string.pppp_status_initialing;
                            tag_one = 2;
                            break;
                        // Status 2 means online: the dialog closes here, and below, system params
                        // are requested and PlayActivity is opened.
                        case 2:
                            resid = R.string.pppp_status_online;
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            tag_one = 1;
                            break;
                        case 3:
                            resid = R.string.pppp_status_connect_failed;
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            tag_one = 0;
                            break;
                        // Status 4 closes the dialog and sets tag_one to 0 but is not in the
                        // stop-and-toast list below, so no StopPPPP call or message follows.
                        case 4:
                            resid = R.string.pppp_status_disconnect;
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            tag_one = 0;
                            break;
                        case 5:
                            resid = R.string.pppp_status_invalid_id;
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            tag_one = 0;
                            break;
                        case 6:
                            resid = R.string.device_not_on_line;
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            tag_one = 0;
                            break;
                        case 7:
                            resid = R.string.pppp_status_connect_timeout;
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            tag_one = 0;
                            break;
                        case 8:
                            resid = R.string.pppp_status_pwd_error;
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            tag_one = 0;
                            break;
                        // Statuses outside 0 to 8 leave the dialog and tag_one as they were; this
                        // string is never shown, because the toast below fires only for 3, 5, 6, 7
                        // and 8.
                        default:
                            resid = R.string.pppp_status_unknown;
                    }

                    if (msgParam == 2) {
                        NativeCaller.PPPPGetSystemParams(did, 4);
                        AppUtil.showToast(mactivity, "连接成功");
                        Intent intent = new Intent(mactivity, PlayActivity.class);
                        startActivity(intent);
                    }

                    // 连接失败类状态：停止连接并提示
                    if (msgParam == 5 || msgParam == 3 ||
                            msgParam == 6 || msgParam == 7 ||
                            msgParam == 8) {
                        // Example: status 8 picks the password error string, closes the dialog and
                        // sets tag_one to 0; then StopPPPP(did) ends the attempt and the string is
                        // shown as a toast.
                        NativeCaller.StopPPPP(did);
                        AppUtil.showToast(mactivity, getResources().getString(resid));
                    }
                    break;
            }
        }
    };

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
                                         String strIpAddr, int port) {
        if (!listAdapter.AddCamera(strMac, strName, strDeviceID)) {
        }
    }

    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {
        Log.i("ip", "BSSnapshotNotify---len" + len);
    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1,
                                   String user2, String pwd2, String user3, String pwd3) {

    }

    @Override
    public void CameraStatus(String did, int status) {

    }

    /**
     * Leaving the screen closes any open dialog and stops a running device search.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        NativeCaller.StopSearch();

    }

    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ip", "AddCameraActivity.this.finish()");
        }
    }

    /**
     * All teardown happens here: the receiver from initCamera is unregistered, the native layer is
     * released with NativeCaller.Free, BridgeService is stopped and tag_one returns to 0.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        unregisterReceiver(receiver);
        NativeCaller.Free();

        Intent intent = new Intent();
        intent.setClass(mactivity, BridgeService.class);
        stopService(intent);
        tag_one = 0;
    }

}

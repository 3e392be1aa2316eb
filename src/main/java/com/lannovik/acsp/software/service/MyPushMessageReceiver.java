/*
 * Handles push callbacks from the Baidu Frontia SDK. After a successful bind, onBind posts the
 * channel and user ids to the app server on a worker thread and stores them in the "message"
 * preferences. A "feeds" message makes onMessage fetch the feed list on a worker thread and pass
 * it to feeds_handler, which merges it into the local reminder database, applies delete actions,
 * asks the server to drop the fetched feeds and refreshes the message list. onNotificationClicked
 * opens a screen chosen by the "type" field of the custom content. The handler reads db and
 * accountId, which only onMessage sets, so it relies on onMessage having run first.
 */
package com.lannovik.acsp.software.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.message.MessageFragment;
import com.lannovik.acsp.software.punch.LeaveRecordsActivity;
import com.lannovik.acsp.software.punch.LeaveRecordsApprovalActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeApprovalActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeRecordsActivity;
import com.lannovik.acsp.software.setting.MessageDetailsActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
	/**
	 * db and accountId are assigned in onMessage and read later on the handler's thread.
	 */
	private RemindDBHelper db=null;
	private SharedPreferences userspf=null;
	private String accountId="";
	/**
	 * Each callback overwrites this field, and delFees reads it, so it holds the context of the
	 * most recent callback.
	 */
	private Context mcontext=null;
	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 * @return none
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		mcontext=context;
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		System.out.println("responseString="+responseString);
		// Runs only when errorCode is 0; per the callback contract the ids are null on failure, so
		// nothing is sent or stored then.
		if (errorCode != 0) {
			return;
		}
		// The upload runs asynchronously and its response is ignored. The ids below are saved
		// whether or not the server accepted them.
		bindDevice(context,channelId,userId,"3");
		SharedPreferences spf=context.getSharedPreferences("message", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=spf.edit();
		edit.putString("messagechannelid", channelId);
		edit.putString("messageuserid", userId);
		edit.putString("messageappid", appid);
		edit.commit();
	}

	/**
	 * 接收透传推送信息。开发者可以解析此消息做相关的业务处理。
	 * 
	 * @param context
	 *            BroadcastReceiver执行的Context
	 * @param message
	 *            透传内容；
	 * @param customContentString
	 *            自定义的内容。可以在百度push管理那儿设定
	 * @return none
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		mcontext=context;
		String messageString = "透传消息 message=" + message + " customContentString="
				+ customContentString;
		Log.d(TAG, messageString);
		// These are set before the feed request is started so that feeds_handler finds them when
		// the response arrives.
		db=new RemindDBHelper(context);
		userspf=context.getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId=userspf.getString("accountId", "");
		// Only the exact payload "feeds" triggers a fetch; any other payload is only logged.
		if(message.equals("feeds"))
		{
			//异步获取本公司数据信息
			loadFeeds(context);
		}
	}

	/**
	 * 通知被点击时的回调函数。
	 * 
	 * @param context
	 *            BroadcastReceiver执行的Context
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 * @return none
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		mcontext=context;
		System.out.println("customContentString="+customContentString); 
		// The default of 2 stays in force when the custom content is not a JSON object or lacks a
		// parsable "type". The catch swallows the failure, so a click always opens a screen.
		int type=2;
		try{
		Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(customContentString);
		if(map!=null){
			type=Integer.parseInt(map.get("type").toString());
		}}catch (Exception e) {
		}
		String packageName = "com.lannovik.acsp.software";
		boolean flag = AppUtil.isRunningApp(context, packageName);
		int state = 0;
		// The receiving screen gets state 2 when AppUtil reports the app as running and 1
		// otherwise.
		if (flag) {
			state = 2;
		} else {
			state = 1;
		}
		Intent intent =null ;
		Bundle bundle=null;
		// Types 2, 4 and 7, and any unknown type, open MessageDetailsActivity with the title and
		// description and time 0. Type 3 opens leave approval, 6 opens overtime approval, and 5
		// and 8 open the leave or overtime records with tab 2 selected.
		if(type==2){
			intent = new Intent(context, MessageDetailsActivity.class);
			bundle=new Bundle();
			bundle.putInt("state", state);
			bundle.putString("title", title);
			bundle.putString("description", description);
			bundle.putLong("time", 0);
		}else if(type==3){
			//请假审批
			intent = new Intent(context, LeaveRecordsApprovalActivity.class);
			bundle=new Bundle();
			bundle.putInt("state", state);
		}else if(type==4){
			intent = new Intent(context, MessageDetailsActivity.class);
			bundle=new Bundle();
			bundle.putInt("state", state);
			bundle.putString("title", title);
			bundle.putString("description", description);
			bundle.putLong("time", 0);
		}else if(type==5){
			intent =new Intent(context, LeaveRecordsActivity.class);
			bundle=new Bundle();
			bundle.putInt("state", state);
			bundle.putInt("selectTab", 2);
		}else if(type==6){
			intent = new Intent(context, OvertimeApprovalActivity.class);
			bundle=new Bundle();
			bundle.putInt("state", state);
		}else if(type==7){
			intent = new Intent(context, MessageDetailsActivity.class);
			bundle=new Bundle();
			bundle.putInt("state", state);
			bundle.putString("title", title);
			bundle.putString("description", description);
			bundle.putLong("time", 0);
		}else if(type==8){
			intent = new Intent(context, OvertimeRecordsActivity.class);
			bundle =new Bundle();
			bundle.putInt("state", state);
			bundle.putInt("selectTab", 2);
		}else{
			intent = new Intent(context, MessageDetailsActivity.class);
			bundle=new Bundle();
			bundle.putInt("state", state);
			bundle.putString("title", title);
			bundle.putString("description", description);
			bundle.putLong("time", 0);
		}
		intent.putExtras(bundle);
		// The start comes from a receiver context rather than an Activity, so Android requires
		// FLAG_ACTIVITY_NEW_TASK here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		System.out.println("onUnbind="+responseString);
	}

	/**
	 * 
	 * 连接服务器绑定百度推送到服务
	 */
	private void bindDevice(final Context context,final String channelId,final String userId,final String device_type) { 
		// The post runs on a new thread because Android forbids network calls on the main thread,
		// where receiver callbacks run.
		new Thread(new Runnable() { 
			@Override
			public void run() {
				HttpSend httpSend=HttpSend.getInstance(context);
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("channel_id", channelId));
				list.add(new BasicNameValuePair("user_id", userId));
				list.add(new BasicNameValuePair("device_type", device_type));
				String url=ASCPUtil.getBindUrl();
				httpSend.sendPostData(url, list);
			}
		}).start();
	}
	/**
	 * The Handler binds to the looper of the thread that constructs the receiver. Its database and
	 * UI work therefore run there, while the network calls stay on the worker threads.
	 */
	Handler feeds_handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			// A null result, as passed on by loadFeeds, ends handling without touching the
			// database.
			if (result == null) {
				return;
			}
			Map<String, Object> map = JsonAnalyze.getInstance()
					.getbyJsonObject(result);
			if (map != null) {
				String code = map.get("code").toString();
				if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
					String data = map.get("data").toString();
					List<Map<String, Object>> listmap = JsonAnalyze
							.getInstance().getByJsonArray(data);
					if (listmap != null) {
						List<Map<String, Object>> li = new ArrayList<Map<String, Object>>();
						// Each feed is identified by account, src and type. A known feed is only
						// marked unread again. A new feed has its "flag" JSON parsed for msgTime
						// and action, gains myaccountId and a count of 0, and is queued for
						// insertion.
						for (int i = 0; i < listmap.size(); i++) {
							if (db.queryContactExist(accountId, listmap.get(i)
									.get("src").toString(), listmap.get(i).get("type").toString())) {
								// 已经存在，更新为未读
								db.updateUnread(accountId, listmap.get(i)
										.get("src").toString(), listmap.get(i).get("type").toString());
							} else {
								Map<String, Object> map_ = listmap.get(i);
								String flag = map_.get("flag").toString();
								String msgTime = "";
								String action = "";
								Map<String, Object> map_1 = JsonAnalyze
										.getInstance().getbyJsonObject(flag);
								// When flag is not a JSON object, msgTime and action stay empty
								// strings, so the action checks below never match that row.
								if (map_1 != null) {
									msgTime = map_1.get("msgTime").toString();
									action = map_1.get("action").toString();
								}
								map_.put("myaccountId", accountId);
								map_.put("msgTime", msgTime);
								map_.put("action", action);
								map_.put("count", 0);
								li.add(map_);
							}
						}
						// All new rows go in one call, made even when the list is empty, before
						// the full list for the account is reread.
						db.insertRemind(li);
					List<Map<String, Object>> list=	db.queryRemindList(accountId);
					for(int i=0;i<list.size();i++)
					{
						String action =list.get(i).get("action").toString();
						String src  =list.get(i).get("src").toString();
						String type = list.get(i).get("type").toString();
						// Action "4" removes the row under its own src and under the src derived
						// by AppUtil.splitdelsrc. Action "5" removes only the derived one, and
						// only for approval-type rows.
						if(action!=null&&action.equals("4"))
						{
							//删除
							db.delete(accountId, src,type);
							db.delete(accountId, AppUtil.splitdelsrc(src),type);
						}else if(action!=null&&action.equals("5")&&type.equals(SystemConstant.TYPE_APPROVAL))
						{
							db.delete(accountId, AppUtil.splitdelsrc(src),type);
						}
					}
						// The server is told to delete the feeds only after they have been merged
						// locally.
						delFees();
						try{
						// Any exception from the refresh is swallowed, for example when no
						// MessageFragment instance exists, so the database changes still stand.
						MessageFragment.instance.dbshow();	
						}catch (Exception e) {
						}
					}
				}
			}
		}
	};
	/**
	 * 
	 * 异步获取本公司的网络数据请求
	 */
	private void loadFeeds(final Context mcontext) { 
		// The parameter shadows the mcontext field. The GET result, possibly null, goes to
		// feeds_handler in a new Message, so parsing happens on the handler's thread.
		new Thread(new Runnable() {   
			@Override
			public void run() {
				String url = ASCPUtil.getallFeedsMsgUrl();
				HttpSend httpSend=HttpSend.getInstance(mcontext);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				feeds_handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 
	 * 通知服务器删除已获取的消息
	 */
	private void delFees() { 
		new Thread(new Runnable() { 
			@Override
			public void run() {
				String url = ASCPUtil.getdeleteFeedsMsgUrl();
				// This call uses the mcontext field, which is the context of whichever callback
				// ran last. The POST carries an empty parameter list.
				HttpSend httpSend=HttpSend.getInstance(mcontext);
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				httpSend.sendPostData(url,list);
			}
		}).start();
	}
}

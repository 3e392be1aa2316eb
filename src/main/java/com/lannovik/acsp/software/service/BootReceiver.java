/*
 * Schedules the daily punch-reminder alarms after the device finishes booting. It reads the
 * reminder and holiday flags and a work-time string from shared preferences, then sets one daily
 * RTC_WAKEUP alarm per listed time, each delivered to MyAlarmBroadCast. The work-time string is
 * split on ";" into groups and each group on "," into HH:mm times. setAlarmTime fills strtime and
 * am before invokeTimerPOIService reads them, so that call order is required.
 */
package com.lannovik.acsp.software.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.SystemConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 开机启动广播
 */
public class BootReceiver extends BroadcastReceiver {
	
	private Intent startIntent=null ;
	//原意图，需要启动的服务
	private PendingIntent pendingIntent=null ;
		//设置闹钟启动服务
	private AlarmManager am=null ;
	//已发送好的闹钟
	private String[] strtime=null ; 
	//字符串
			public int requestcode=0;
	// pendingIntent的请求码，同一程序应该唯一
			private SharedPreferences messagespf;
			private SharedPreferences userspf;

	/**
	 * @param context
	 *            上下文
	 * @param intent
	 *            开机启动成功后，送出的intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 当action和预期的值相同时，启动相关服务 
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			setAlarmTime(context);	
		}
	}
	/**
	 * 设置闹钟启动时间
	 */
	private void setAlarmTime(Context context) {
		// Both files are reread on every boot. The holiday flag defaults to true, so no alarms are
		// set until it is stored as false.
		messagespf = context.getSharedPreferences("message", Context.MODE_PRIVATE);
		userspf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		boolean message_punchstate=messagespf.getBoolean("message_punchstate", true);
		String worktime=userspf.getString("worktime", "");
		boolean isholiday=userspf.getBoolean("holiday", true);
		// A blank work-time string leaves strtime null, and then no alarm is scheduled.
		if(!AppUtil.isTrimempty(worktime))
		{
			strtime=AppUtil.strsplit(worktime, ";");
			
		}
		am=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if(message_punchstate&&!isholiday)
		{
			invokeTimerPOIService(context);
		}
		
	}
	/**
	 * 
	 * 启动计时器服务
	 */
	private void invokeTimerPOIService(Context context) { 
		// Codes restart at 0 on each run. A rerun therefore reuses the same request codes and
		// replaces the earlier alarms instead of adding to them.
		requestcode=0;
		if(strtime!=null)
		{
			for(int i=0;i<strtime.length;i++)
			{
				String[] str_work=AppUtil.strsplit(strtime[i], ",");
				if(str_work!=null)
				{
					for(int j=0;j<str_work.length;j++)
					{
						// The post-increment hands out the old value, so total_wakeup ends as the
						// last code used, which is one less than the number of alarms.
						SystemConstant.total_wakeup=requestcode++;
						 Calendar cal=Calendar.getInstance();
						 int year=cal.get(Calendar.YEAR);
						 int month=cal.get(Calendar.MONTH) + 1;
						 int day=cal.get(Calendar.DAY_OF_MONTH);
						 Date date = null;
						 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							try {
								date = df.parse(year+"-"+month+"-"+day+" "+str_work[j]);
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							long time=0;
							// Even positions in a group act as start times and odd positions as
							// end times. For "09:00,18:00", the alarms fall today at 08:59 (code
							// 0) and 18:05 (code 1).
							if(j%2==0)
							{
								time=date.getTime()-1*60*1000;
							}else{
								time=date.getTime()+5*60*1000;
							}
						try {
							startIntent = new Intent(context, MyAlarmBroadCast.class);
							Bundle bundle = new Bundle();
							bundle.putInt("code", requestcode-1);
							bundle.putLong("time", time);
							startIntent.putExtras(bundle);
							// The code in the extras equals the PendingIntent request code.
							// FLAG_UPDATE_CURRENT lets a rerun overwrite the extras of an existing
							// PendingIntent with that code.
							pendingIntent = PendingIntent.getBroadcast(context, requestcode-1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						} catch (Exception e) { 
						}
				        // 取消服务，如果还在的话
						am.cancel(pendingIntent);
						//time :绝对时间，1970毫秒点
						am.setRepeating(AlarmManager.RTC_WAKEUP, time, 24*60*60*1000, pendingIntent);//每天执行一次
						SharedPreferences.Editor edit=messagespf.edit();
						edit.putInt("message_alarmservice", 1);
						edit.commit();
					 }
				}
			}
		} 
	}
}

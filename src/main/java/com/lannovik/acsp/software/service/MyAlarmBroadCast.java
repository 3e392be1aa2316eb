/*
 * Acts on a reminder alarm only when it is delivered within three minutes of its scheduled time;
 * late or early deliveries are dropped. It then starts AppAlarmService with the alarm code and a
 * time window that ends at the scheduled time.
 */
package com.lannovik.acsp.software.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lannovik.acsp.software.util.DateUtil;

public class MyAlarmBroadCast extends BroadcastReceiver {
	private int code=0;
	private long time=0;
	private long currtime;
	private long differencetime=0;
	private String start="";
	private String end="";
	private Context context;
	private Bundle bundle=null;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		bundle=intent.getExtras();
		code=bundle.getInt("code");
		time=bundle.getLong("time");
		currtime=System.currentTimeMillis();
		if(time>currtime)
		{
			differencetime=time-currtime;
		}else{
			differencetime=currtime-time;
		}
		// Even codes get a 30-minute window and odd codes a 5-minute one. For example, an even
		// alarm set for 08:59 that fires at 09:01 differs by 2 minutes and yields the window 08:29
		// to 08:59.
		if(differencetime<3*60*1000)
		{
			if(code%2==0)
			{
				start=DateUtil.TimeStampforDate_7(String.valueOf(time-30*60*1000));
				end=DateUtil.TimeStampforDate_7(String.valueOf(time));
			}else{
				start=DateUtil.TimeStampforDate_7(String.valueOf(time-5*60*1000));
				end=DateUtil.TimeStampforDate_7(String.valueOf(time));
			}
			Intent service=new Intent(context, AppAlarmService.class);
			Bundle bundle=new Bundle();
			bundle.putInt("code", code);
			bundle.putString("start", start);
			bundle.putString("end", end);
			service.putExtras(bundle);
			context.startService(service);
		}
	}

}

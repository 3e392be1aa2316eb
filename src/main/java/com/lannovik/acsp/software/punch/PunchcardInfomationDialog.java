/*
 * Shows a confirmation dialog before a punch-card action and decides from the device position
 * whether the punch may go ahead. The caller must call setFragment, setIsPunchIn and
 * setPunchcardPosition before the dialog is shown, because onCreate runs init, which reads all
 * three. A punch is allowed when the device lies within the configured radius of the punch
 * position, or when the account type is "1" and the fragment holds a current address. Only then
 * does the OK button call PunchFragment.onPunch. The dialog also writes cur_status on the
 * fragment: 0 by default and 1 for an allowed field punch.
 */
package com.lannovik.acsp.software.punch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lannovik.acsp.software.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PunchcardInfomationDialog extends AlertDialog{

	Context		context;
	private PunchFragment m_pf;
	private TextView	info_title;
	private TextView	info_time;
	private TextView	info_type;
	private TextView	info;
	private Button  btn_info_ok;
	private Button  btn_info_cancel;

	/**
	 * True means check-in and false means check-out; it only changes the wording of the prompt.
	 */
	private boolean	m_bIsPunchIn;
	private PunchcardPosition	m_PunchcardPosition;
	private LatLng		m_ll;
	/**
	 * Starts false and is set by init. The OK handler reads it to decide whether to punch.
	 */
	private boolean		m_bPunchDiatanceAllowed = false;
	
	public PunchcardInfomationDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public PunchcardInfomationDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_punchcard_information);
		init();
	}

	public void setFragment(PunchFragment pf) {
		m_pf = pf;
	}

	public void setIsPunchIn(boolean bIsPunchIn) {
		m_bIsPunchIn = bIsPunchIn;
	}

	/**
	 * ll is the device's current position. pp may be null, and then init runs no distance check.
	 */
	public void setPunchcardPosition(PunchcardPosition pp, LatLng ll) {
		m_PunchcardPosition = pp;
		m_ll = ll;
	}

	public void init(){

		info_title= (TextView) findViewById(R.id.info_title);
		info_time = (TextView) findViewById(R.id.info_time);
		info_type= (TextView) findViewById(R.id.info_type);
		info= (TextView) findViewById(R.id.info);

		// The result goes to checkTime, which expects the HH:mm:ss part to come after the first
		// space.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        String str = sdf.format(new Date());
        
        // Reset first; only the field-punch branch below raises it to 1.
        m_pf.cur_status = 0;
        
        if (m_PunchcardPosition != null) {
	        // 计算当前点和打卡位置是否能够进行打卡
	        LatLng llPunch = new LatLng(Double.parseDouble(m_PunchcardPosition.getLatitudePosition()),  
	        		Double.parseDouble(m_PunchcardPosition.getLongitudePosition())); 
	        // The distance is in metres and the allowance is an integer metre radius. The test is
	        // inclusive, so 150.0 m against a radius of 150 passes and 150.4 m does not.
	        double distance_m = DistanceUtil.getDistance(llPunch, m_ll);  
	        int distance_default = Integer.parseInt( m_PunchcardPosition.getDistance() );
	        if (distance_m <= distance_default) 
	        	m_bPunchDiatanceAllowed = true;
        }
        
        // The flag can only be true here after the distance check, so m_PunchcardPosition is
        // non-null in this branch.
        if (m_bPunchDiatanceAllowed) {
        	info_title.setText("签到时间" + (checkTime(str) ? "正常" : "异常" ));
        	info_type.setText("打卡类型：APP打卡 ");
        	info_time.setText("打卡地点："+ m_PunchcardPosition.getLocaleTimeName());
            info.setText("是否" + (m_bIsPunchIn ? "签到":"签退"));
            info.setTextColor(0xff000000);
        } else {
        	// 取得当前用户信息，如果用户可以外勤，并且当前位置获取了地址信息，则可以进行打卡
    		if (m_pf.accounttype.equalsIgnoreCase("1")) {	// 是，则获取当前经纬度，直接打卡
    			info_title.setText("提醒");
	        	info_type.setText("打卡类型：外勤打卡");
	        	if (m_pf.cur_addr.equalsIgnoreCase("")) {
	        		 info.setText("无法定位到当前打卡地点,你可以点击地图左下方按钮重新定位打卡地点");
	        		 info_time.setText("打卡地点："+ m_pf.cur_addr);
	        	} else {
		        	info_time.setText("打卡地点："+ m_pf.cur_addr);
		            info.setText("是否" + (m_bIsPunchIn ? "签到":"签退"));
		            
		            m_bPunchDiatanceAllowed = true;
		            
		            m_pf.cur_status = 1;
	        	}
        	} else {
        		info_title.setText("签到地点异常");
	        	info_type.setText("打卡类型：APP打卡 ");
	        	String position = "";
	        	String distance = "";
	        	String res_text = "不可打卡";
	        	
	        	if (m_PunchcardPosition != null) {
		        	position = m_PunchcardPosition.getLocaleTimeName();

		        	// 计算位置
		        	LatLng llPunch = new LatLng(Double.parseDouble(m_PunchcardPosition.getLatitudePosition()),  
			        		Double.parseDouble(m_PunchcardPosition.getLongitudePosition())); 
			        double distance_m = DistanceUtil.getDistance(llPunch, m_ll);
			        // The distance shown to the user is truncated, so 87.9 m reads as 87.
			        int distance_int = (int)distance_m;
			        distance = new String(distance_int + "米");
		        	res_text += "  距离最近的打卡地点   " + position + "  " + distance;
		        	
		        	m_PunchcardPosition.getDistance();
		        	
		        	info_time.setText("打卡地点：");
		        	info.setText(res_text);
	        	} else {
	        		info.setText("没找到打卡地点,你可以点击地图左上方按钮重新刷新打卡地点");
	        		info_time.setText("打卡地点：");
	        	}
	           
	            info.setTextColor(0xffff0000);
        	}

        }
        
        btn_info_ok = (Button) findViewById(R.id.btn_info_ok);
        // The dialog closes first, and the punch runs only if one of the branches above allowed
        // it.
        btn_info_ok.setOnClickListener(new View.OnClickListener(){
			 	@Override
				public void onClick(View v) {
			 		dismiss();
			 		
			 		if (m_bPunchDiatanceAllowed) {
			 			m_pf.onPunch();
			 		}
				}        
        });
        
        btn_info_cancel = (Button) findViewById(R.id.btn_info_cancel);
        btn_info_cancel.setOnClickListener(new View.OnClickListener(){
			 	@Override
				public void onClick(View v) {
			 		dismiss();
				}        
       });
	}
	
	/**
	 * Parses HH and mm after the first space, trimming the extra spaces, so "…日   09:00:05" gives
	 * hour 9 and minute 0. Hours before 9 or after 18 return true, and so do 09:00 and 18:00 with
	 * any seconds. Every other minute from 09:01 to 18:59 returns false. For example, 08:45 and
	 * 19:00 give true, while 09:01, 12:00 and 18:30 give false.
	 */
	public boolean checkTime(String time) {
		String time_sub;
		String time_h;
		String time_ms;
		String time_m;
		
		int index = time.indexOf(" ");
		time_sub = time.substring(index + 1, time.length()).trim();
		index = time_sub.indexOf(":");
		time_h = time_sub.substring(0, index);
		time_ms = time_sub.substring(index + 1, time_sub.length());
		index = time_ms.indexOf(":");
		time_m = time_ms.substring(0, index);
		
		int h = Integer.parseInt(time_h);
		int m = Integer.parseInt(time_m);
		
		if (h >= 9 && h <= 18) {
			if (h == 9 || h == 18) {
				if (m == 0)
					return true;
				else
					return false;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
}

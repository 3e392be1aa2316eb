package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * List adapter for notification reminders. Each entry needs a "flag" JSON string and a "count"
 * that parses as an int.
 */
public class RemindNotifyAdapter  extends BaseAdapter {
	 private Context context;                        
     private List<Map<String, Object>> list; 
     /**
      * Today's date is fixed when the adapter is built, not at each getView call.
      */
     Calendar cal= Calendar.getInstance();
	 int curr_year=cal.get(Calendar.YEAR);
	 /**
	  * Calendar.MONTH is zero-based, so 1 is added to line up with the month digits of msgTime.
	  */
	 int curr_month=cal.get(Calendar.MONTH)+1;
	 int curr_day=cal.get(Calendar.DAY_OF_MONTH);
     public ViewHolder holder;
     public RemindNotifyAdapter(Context context,List<Map<String,Object>> m_list){
    	this.context=context;
    	this.list=m_list;
     }
     
     @Override
     public int getCount() {
         return list.size();
     }

     @Override
     public Object getItem(int position) {
         return list.get(position);
     }

     @Override
     public long getItemId(int position) {
         return position;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         // Child views are looked up only for a newly inflated row. Recycled rows take the holder
         // from the tag.
         if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.remind_notify_item,null);
            holder = new ViewHolder();
            
            holder.img_remindnotify_item_mark = (ImageView) convertView.findViewById(R.id.img_remindnotify_item_mark);
            holder.img_remindnotify_item_tabmark= (ImageView) convertView.findViewById(R.id.img_remindnotify_item_tabmark);
            holder.text_remindnotify_item_title = (TextView) convertView.findViewById(R.id.text_remindnotify_item_title);
            holder.text_remindnotify_item_content= (TextView) convertView.findViewById(R.id.text_remindnotify_item_content);
            holder.text_remindnotify_item_time = (TextView) convertView.findViewById(R.id.text_remindnotify_item_time);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }
         holder.text_remindnotify_item_time.setText("");
         holder.text_remindnotify_item_title.setText("");
         holder.text_remindnotify_item_content.setText("");
         /**动态改变*/
         String flag=list.get(position).get("flag").toString();
		Map<String,Object> map=JsonAnalyze.getInstance().getbyJsonObject(flag);
		if(map!=null){
			map.get("userName").toString();
			//ymd
			String time=map.get("msgTime").toString();
			// content and subType are read before the time is parsed, so every entry needs both
			// keys. A missing one throws.
			String content=map.get("content").toString();
			String subType=map.get("subType").toString();
			// msgTime needs at least 12 digits, read as year, month, day, hour and minute. Shorter
			// text throws.
			if(!AppUtil.isTrimempty(time)){
				String year=time.substring(0, 4);
				String month=time.substring(4, 6);
				String day=time.substring(6, 8);
				String hour=time.substring(8, 10);
			    String minute=time.substring(10, 12);
			    // Today's entries show hour:minute, such as "14:30". Older ones show month-day.
			    if((curr_year==Integer.parseInt(year))&&(curr_month==Integer.parseInt(month))&&(curr_day==Integer.parseInt(day))){
			    	holder.text_remindnotify_item_time.setText(hour+":"+minute);
			    }else{
			    	holder.text_remindnotify_item_time.setText(month+"-"+day);
			    }
			}
			
			// subType picks the title. Any value besides "1" to "3" gets the general title.
			if(subType.equals("1")){
				holder.text_remindnotify_item_title.setText("请假单通知");
			}else if(subType.equals("2")){
				holder.text_remindnotify_item_title.setText("加班单通知");
			}else if(subType.equals("3")){
				holder.text_remindnotify_item_title.setText("考勤设备通知");
			}else{
				holder.text_remindnotify_item_title.setText("与我相关通知");
			}
			holder.text_remindnotify_item_content.setText(content);
		}
		
		/**未读消息条数*/
        int count=Integer.parseInt(list.get(position).get("count").toString());
        // A count above 0 hides the tab mark. Zero or less shows it.
        if(count>0){
        	holder.img_remindnotify_item_tabmark.setVisibility(View.GONE);
        }else{
        	holder.img_remindnotify_item_tabmark.setVisibility(View.VISIBLE);
        }
        return convertView;    
     }
     
     /**
      * Holds the five child views so findViewById runs once per inflated row.
      */
     public final class ViewHolder {    
        private ImageView img_remindnotify_item_mark;    
        private ImageView img_remindnotify_item_tabmark;  
        private TextView text_remindnotify_item_title;
        private TextView text_remindnotify_item_content;
        private TextView text_remindnotify_item_time;
    }
}

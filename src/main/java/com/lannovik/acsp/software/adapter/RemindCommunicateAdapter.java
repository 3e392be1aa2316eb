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
 * List adapter for communication reminders. Each entry needs a "flag" JSON string and a "count"
 * that parses as an int.
 */
public class RemindCommunicateAdapter  extends BaseAdapter {
	 private Context context;                        
     private List<Map<String, Object>> list; 
     /**
      * Today's date is read once, when the adapter is built. Rows keep comparing against that day
      * even if the list stays open past midnight.
      */
     Calendar cal= Calendar.getInstance();
	 int curr_year=cal.get(Calendar.YEAR);
	 /**
	  * Calendar.MONTH counts from 0, so 1 is added to match the two-digit month in msgTime.
	  */
	 int curr_month=cal.get(Calendar.MONTH)+1;
	 int curr_day=cal.get(Calendar.DAY_OF_MONTH);
	 public ViewHolder holder;
	 public RemindCommunicateAdapter(Context context,List<Map<String,Object>> m_list){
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
		// Only a freshly inflated row looks up its child views. A recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
		   convertView = LayoutInflater.from(context).inflate(R.layout.remind_communicate_item,null);
		   holder = new ViewHolder();
		   holder.img_remindcommunicate_item_mark = (ImageView) convertView.findViewById(R.id.img_remindcommunicate_item_mark);
		   holder.img_remindcommunicate_item_tabmark= (ImageView) convertView.findViewById(R.id.img_remindcommunicate_item_tabmark);
		   holder.text_remindcommunicate_item_title = (TextView) convertView.findViewById(R.id.text_remindcommunicate_item_title);
		   holder.text_remindcommunicate_item_content= (TextView) convertView.findViewById(R.id.text_remindcommunicate_item_content);
		   holder.text_remindcommunicate_item_time = (TextView) convertView.findViewById(R.id.text_remindcommunicate_item_time);
		   convertView.setTag(holder);
		 } else {
		   holder = (ViewHolder) convertView.getTag();
		 }
		 /**动态改变*/
		 String flag=list.get(position).get("flag").toString();
		 Map<String,Object> map=JsonAnalyze.getInstance().getbyJsonObject(flag);
		 if(map!=null){
			 // userName, msgTime and action must all be present, because a missing key makes
			 // toString() throw.
			 String userName=map.get("userName").toString();
			 String time=map.get("msgTime").toString();
			 String action=map.get("action").toString();
			 // msgTime is cut by position and needs at least 12 digits: year 4, then month, day,
			 // hour and minute 2 each. Shorter text throws, and letters fail parseInt.
			 if(!AppUtil.isTrimempty(time)){
					String year=time.substring(0, 4);
					String month=time.substring(4, 6);
					String day=time.substring(6, 8);
					String hour=time.substring(8, 10);
				    String minute=time.substring(10, 12);
				    // A message from today shows only hour:minute, so characters 8-11 "1430" give
				    // "14:30". Older ones show month-day with leading zeros kept.
				    if((curr_year==Integer.parseInt(year))&&(curr_month==Integer.parseInt(month))&&(curr_day==Integer.parseInt(day))){
				    	holder.text_remindcommunicate_item_time.setText(hour+":"+minute);
				    }else{
				    	holder.text_remindcommunicate_item_time.setText(month+"-"+day);
				    }
			 }else{
				 holder.text_remindcommunicate_item_time.setText("");
			 }
			
			 if(action.equals("1")){
				// A missing content key is caught here, and the row falls back to the text without
				// an excerpt.
				try{
					String  content=map.get("content").toString();
					holder.text_remindcommunicate_item_content.setText(userName+"发表了一条交流信息:"+AppUtil.Stringsub(content,5));
				}catch(Exception e){
					holder.text_remindcommunicate_item_content.setText(userName+"发表了一条交流信息");
				}
				holder.text_remindcommunicate_item_title.setText("与所有人相关的");
				holder.img_remindcommunicate_item_mark.setImageResource(R.drawable.img_message_send);
			 }else if(action.equals("2")){
				 String subType=map.get("subType").toString();
				 holder.text_remindcommunicate_item_title.setText("我收到的赞");
				 if(subType.equals("1")){
					 holder.text_remindcommunicate_item_content.setText(userName+"赞了你的交流信息");
				 }else{
					 holder.text_remindcommunicate_item_content.setText(userName+"赞了你的回复");
				 }
				 holder.img_remindcommunicate_item_mark.setImageResource(R.drawable.img_message_praise);
			 }else if(action.equals("3")){
				 // Unlike action 1, a reply without content is not caught and throws.
				 String  content=map.get("content").toString();
				 holder.text_remindcommunicate_item_title.setText("回复我的");
				 holder.text_remindcommunicate_item_content.setText(userName+"回复:"+AppUtil.Stringsub(content,10));
				 holder.img_remindcommunicate_item_mark.setImageResource(R.drawable.img_message_comment);
			 }
		 }
		 
		 int count=Integer.parseInt(list.get(position).get("count").toString());
		 System.out.println("count="+count);
		 // The tab mark is hidden when count is above 0, and shown for 0 or less.
		 if(count>0){
			 holder.img_remindcommunicate_item_tabmark.setVisibility(View.GONE);
		 }else{
			 holder.img_remindcommunicate_item_tabmark.setVisibility(View.VISIBLE);
		 }
		 return convertView;    
	 }
	 
	 public final class ViewHolder {    
            private ImageView img_remindcommunicate_item_mark;  
            private ImageView img_remindcommunicate_item_tabmark;  
            private TextView text_remindcommunicate_item_title;
            private TextView text_remindcommunicate_item_content;
            private TextView text_remindcommunicate_item_time;  
    }
}

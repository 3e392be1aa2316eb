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
 * List adapter for notice reminders. Each entry needs a "flag" JSON string and a "count" that
 * parses as an int.
 */
public class RemindCommunityAdapter  extends BaseAdapter {
         private Context context;                        
         private List<Map<String, Object>> list; 
         /**
          * Today's date is read once, when the adapter is built. Rows keep comparing against that
          * day even if the list stays open past midnight.
          */
         Calendar cal= Calendar.getInstance();
  	     int curr_year=cal.get(Calendar.YEAR);
  	     /**
  	      * Calendar.MONTH counts from 0, so 1 is added to match the two-digit month in msgTime.
  	      */
  	     int curr_month=cal.get(Calendar.MONTH)+1;
  	     int curr_day=cal.get(Calendar.DAY_OF_MONTH);
         public ViewHolder holder;
         public RemindCommunityAdapter(Context context,List<Map<String,Object>> m_list){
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
             // Row ids are just positions, so they shift when entries are inserted or removed.
             return position;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
             // Only a freshly inflated row looks up its child views. A recycled row reuses the
             // holder stored in its tag.
             if (convertView == null) {
            	convertView = LayoutInflater.from(context).inflate(R.layout.remind_community_item,null);
                holder = new ViewHolder();
                holder.img_remindcommunity_item_mark = (ImageView) convertView.findViewById(R.id.img_remindcommunity_item_mark);
                holder.img_remindcommunity_item_tabmark= (ImageView) convertView.findViewById(R.id.img_remindcommunity_item_tabmark);
                holder.text_remindcommunity_item_title = (TextView) convertView.findViewById(R.id.text_remindcommunity_item_title);
                holder.text_remindcommunity_item_content= (TextView) convertView.findViewById(R.id.text_remindcommunity_item_content);
                holder.text_remindcommunity_item_time = (TextView) convertView.findViewById(R.id.text_remindcommunity_item_time);
                convertView.setTag(holder);
             } else {
                holder = (ViewHolder) convertView.getTag();
             }
             holder.text_remindcommunity_item_time.setText("");
             holder.text_remindcommunity_item_title.setText("");
             holder.text_remindcommunity_item_content.setText("");
             holder.img_remindcommunity_item_mark.setImageDrawable(null);
             /**动态改变*/
             String flag=list.get(position).get("flag").toString();
 			 Map<String,Object> map=JsonAnalyze.getInstance().getbyJsonObject(flag);
 			 if(map!=null){
 				 // userName, msgTime and action must all be present, because a missing key makes
 				 // toString() throw.
 				 String userName=map.get("userName").toString();
 				 String time=map.get("msgTime").toString();
 				 String action=map.get("action").toString();
 				 // msgTime needs at least 12 digits laid out as year 4, then month, day, hour and
 				 // minute 2 each. Shorter text throws, and letters fail parseInt.
 				 if(!AppUtil.isTrimempty(time)){
 					String year=time.substring(0, 4);
 					String month=time.substring(4, 6);
 					String day=time.substring(6, 8);
 					String hour=time.substring(8, 10);
 				    String minute=time.substring(10, 12);
 				    // A notice from today shows hour:minute, so characters 8-11 "0905" give
 				    // "09:05". Other days show month-day.
 				    if((curr_year==Integer.parseInt(year))&&(curr_month==Integer.parseInt(month))&&(curr_day==Integer.parseInt(day))){
 				    	 holder.text_remindcommunity_item_time.setText(hour+":"+minute);
 				    }else{
 				    	 holder.text_remindcommunity_item_time.setText(month+"-"+day);
 				    }
 				}
 				 
 				 if(action.equals("1")){
 					// A missing content key is caught, and the row falls back to the text without
 					// an excerpt.
 					try{
 						String  content=map.get("content").toString();
 						holder.text_remindcommunity_item_content.setText(userName+"发表了一条公告:"+AppUtil.Stringsub(content,5));
 					}catch(Exception e){
 						 holder.text_remindcommunity_item_content.setText(userName+"发表了一条公告");
 					}
 					 
 					 holder.text_remindcommunity_item_title.setText("与所有人相关的");
 					 holder.img_remindcommunity_item_mark.setImageResource(R.drawable.img_message_send);
 				 }else if(action.equals("2")){
 					 // subType is required for action 2. Only "1" means the notice itself was
 					 // praised; any other value is treated as a reply.
 					 String subType=map.get("subType").toString();
 					 holder.text_remindcommunity_item_title.setText("我收到的赞");
 					 if(subType.equals("1")){
 						 holder.text_remindcommunity_item_content.setText(userName+"赞了你的公告");
 					 }else{
 						 holder.text_remindcommunity_item_content.setText(userName+"赞了你的回复");
 					 }
 					 holder.img_remindcommunity_item_mark.setImageResource(R.drawable.img_message_praise);
 				 }else if(action.equals("3")){
 					 // A reply without content is not caught here and throws.
 					 String  content=map.get("content").toString();
 					 holder.text_remindcommunity_item_title.setText("回复公告");
 					 holder.text_remindcommunity_item_content.setText(userName+"回复:"+AppUtil.Stringsub(content,10));
 					 holder.img_remindcommunity_item_mark.setImageResource(R.drawable.img_message_comment);
 				 }
 			 }
 			/**未读消息条数*/
 		     int count=Integer.parseInt(list.get(position).get("count").toString());
 		     System.out.println("count="+count);
 		     // The tab mark is hidden when count is above 0, and shown for 0 or less.
 		     if(count>0){
 		    	 holder.img_remindcommunity_item_tabmark.setVisibility(View.GONE);
 		     }else{
 		    	 holder.img_remindcommunity_item_tabmark.setVisibility(View.VISIBLE);
 		     }
             return convertView;    
         }
         
         /**
          * Holds the five child views so findViewById runs once per inflated row.
          */
         public final class ViewHolder {    
            private ImageView img_remindcommunity_item_mark;  
            private ImageView img_remindcommunity_item_tabmark;  
            private TextView text_remindcommunity_item_title;
            private TextView text_remindcommunity_item_content;
            private TextView text_remindcommunity_item_time;  
        }
}

/*
 * Binds each reply of one visit post to a row showing avatar, author name, time and content. The
 * signed-in user can delete their own replies or answer other people's. The constructor requires
 * the context to be a CompanyDetailAndVisitListActivity and reads the account from the "user"
 * preferences. A delete goes from the row's confirmation dialog to DeleteReply, which posts the
 * request on a worker thread and hands the response to delete_handler. On success the handler
 * edits the reply JSON held in the visit list fragment's data and refreshes that fragment's
 * adapter, not this adapter's own list.
 */
package com.lannovik.acsp.software.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.basedialog.BaseStyleDialog;
import com.lannovik.acsp.software.basedialog.CallBack;
import com.lannovik.acsp.software.customer.visit.CompanyDetailAndVisitListActivity;
import com.lannovik.acsp.software.customer.visit.VisitListFragment;
import com.lannovik.acsp.software.customer.visit.VisitReplyActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class VisitReplyForFragmentForTwoAdapter extends BaseAdapter{
	private List<Map<String, Object>> list;
	private Context context;

	private String from = "";
	private String to = "";
	private String fromId = "";
	private String toId = "";
	private CompanyDetailAndVisitListActivity cv;
	
	private SharedPreferences userspf = null;
	private String accountId = "";
	private String userName = "";

	public String id;
	/**
	 * Index of the parent visit in the visit fragment's list. It is passed on to the reply screen,
	 * and delete_handler uses it to find which visit's replies to rewrite.
	 */
	public int talkposition;
	
	public VisitReplyForFragmentForTwoAdapter(Context context,List<Map<String, Object>> list,String id,int talkposition ) 
	{
		// The cast throws ClassCastException for any other context. cv is read later for
		// bIsCanEdit, which decides whether reply buttons show.
		cv = (CompanyDetailAndVisitListActivity)context;
		this.context = context;
		this.list = list;
		this.id = id;
		this.talkposition = talkposition;
		userspf = context.getSharedPreferences("user", Activity.MODE_PRIVATE);
		userName = userspf.getString("accountName", "");
		accountId = userspf.getString("accountId", "");
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// 显示的内容
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.reply_item, null);

			holder = new ViewHolder();

			holder.layout_replyitem_parent = (LinearLayout) convertView.findViewById(R.id.layout_replyitem_parent);
			holder.iv_reply_avatar = (ImageView) convertView.findViewById(R.id.iv_reply_avatar);
			holder.text_replyitem_name = (TextView) convertView.findViewById(R.id.text_replyitem_name);
			holder.text_replyitem_content = (TextView) convertView.findViewById(R.id.text_replyitem_content);
			holder.text_replyitem_time = (TextView) convertView.findViewById(R.id.text_replyitem_time);
			holder.text_replyitem_delete = (TextView) convertView.findViewById(R.id.text_replyitem_delete);
			holder.text_replyitem_reply = (TextView) convertView.findViewById(R.id.text_replyitem_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty imgPath clears the avatar, so a recycled row does not keep the previous row's
		// image.
		if(!list.get(position).get("imgPath").toString().equalsIgnoreCase(""))
		{
			ImageHeadLoader.getInstance(context).loadHeadPhotoBitmaps(holder.iv_reply_avatar,
					ASCPUtil.getDownloadAvatarUrl() + "?accountId=" + list.get(position).get("author").toString(),
					list.get(position).get("imgPath").toString(),0);
		}
		else
		{
			holder.iv_reply_avatar.setImageDrawable(null);
		}
		holder.text_replyitem_name.setText(list.get(position).get("authorName").toString());
		
		holder.text_replyitem_time.setText(list.get(position).get("createtimeStr").toString());

		// The account id is re-read from preferences on every bind. A row counts as the user's own
		// only when that id matches the reply's author, ignoring case.
		String accountId = context.getSharedPreferences("user", Activity.MODE_PRIVATE).getString("accountId", "");
		if(accountId.equalsIgnoreCase(list.get(position).get("author").toString()))
		{
			holder.text_replyitem_delete.setVisibility(View.VISIBLE);
			holder.text_replyitem_reply.setVisibility(View.GONE);
			
			holder.text_replyitem_delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					BaseStyleDialog bsd = new BaseStyleDialog(context,
							R.style.dialog);
					bsd.setString("提醒", "是否删除此评论？", "是", "否");

					bsd.setCallBackOk(new CallBack() {

						@Override
						public void execute() {
							// position is final and captured, so the id is looked up in the list
							// at click time, not when the row was bound.
							DeleteReply(list.get(position).get("id").toString());
						}
					});
					bsd.show();
				}
				
			});
		}
		else
		{
		    holder.text_replyitem_delete.setVisibility(View.GONE);
		    // For other people's replies the reply button shows only while the activity allows
		    // editing. The listener is set either way, but a GONE view receives no clicks.
		    if (!cv.bIsCanEdit) {
		    	holder.text_replyitem_reply.setVisibility(View.GONE);
			} else {
				holder.text_replyitem_reply.setVisibility(View.VISIBLE);
			}
		    holder.text_replyitem_reply.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, VisitReplyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("postId", id);
					bundle.putString("sendTo", list.get(position).get("author").toString());
					bundle.putString("sendToName", list.get(position).get("authorName").toString());
					bundle.putInt("talkposition", talkposition);
					// The fixed from value "3" and talkposition travel to VisitReplyActivity along
					// with the post id and the recipient's id and name.
					bundle.putString("from", "3");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				
			});
		}
		
		from = list.get(position).get("authorName").toString();
		fromId = list.get(position).get("author").toString();
		to = list.get(position).get("sendName").toString();
		toId = list.get(position).get("sendto").toString();
		String text;
		String content = list.get(position).get("content").toString();

		// A reply without a recipient shows only its content. One with a recipient gets a prefix:
		// for example toId "7", sendName "X" and content "ok" render black 回复, then blue X:, then
		// black ok.
		if (AppUtil.isTrimempty(toId)) {
			text = "<font color=\"#ff000000\">" + content + "</font>";
		}
		else {
			text = "<font color=\"#ff000000\">" + "回复" + "</font>" +
					"<font color=\"#465c9a\">" + to + ":" + "</font>" +
					"<font color=\"#ff000000\">" + content + "</font>";
		}
		holder.text_replyitem_content.setText(Html.fromHtml(text));

		return convertView;
	}

	public final class ViewHolder
	{
		public LinearLayout layout_replyitem_parent;
		public ImageView iv_reply_avatar;
		public TextView text_replyitem_name;
		public TextView text_replyitem_content;
		public TextView text_replyitem_time;
		public TextView text_replyitem_delete;
		public TextView text_replyitem_reply;
	}

	public ViewHolder holder;

	/**
	 * Id of the most recent delete request. The handler matches against the id carried with each
	 * response message.
	 */
	public String deleteId = "";
	// 删除评论
	public void DeleteReply(String id){
		deleteId = id;
		// The request runs off the calling thread, and its outcome reaches the UI only through
		// delete_handler.
		new Thread(new Runnable(){

			@Override
			public void run() {
				String url = ASCPUtil.getpostReplyDeleteUrl();
				HttpSend httpSend = HttpSend.getInstance(context);
				
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("id", id));
				
				// A null result from sendPostData gives the handler nothing to parse, so a failed
				// request shows no toast.
				String result = httpSend.sendPostData(url, list);
				
				Message msg = new Message();
				msg.obj = result;
				Bundle data = new Bundle();
				data.putString("deleteId", id);
				msg.setData(data);
				delete_handler.sendMessage(msg);
			}
			
		}).start();
	}
	
    /**
     * Created with no Looper argument, the handler delivers on the thread that constructed the
     * adapter. That is where the views and the fragment list get updated.
     */
    Handler delete_handler=new Handler()
    {
    	@SuppressWarnings("unchecked")
		@Override
	 	public void handleMessage(Message msg) 
		{
	        super.handleMessage(msg);

	        String result = (String) msg.obj;
	        String deleteId = msg.getData().getString("deleteId");
	        System.out.println("result="+result);
	        // A toast shows only when the result is non-null and parses to a map. RESPONSE_CODE_OK
	        // takes the success path, and any other code shows the failure toast.
	        if(result!=null){
	        	Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
		        if(map!=null){
				    String code=map.get("code").toString();
		            if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
		            	AppUtil.showToast((CompanyDetailAndVisitListActivity)context, "删除评论成功");
		            	
		            	// The edit works on the visit fragment's data, reached through the
		            	// activity's static instance. This adapter's own list is not touched here.
		            	List<Map<String, Object>> list_visit = ((VisitListFragment)CompanyDetailAndVisitListActivity.instance.visitlistfragment).listmap_visit;
		            	for(int i =0;i<list_visit.size();i++){
		            		// Only the entry at talkposition is rewritten. If talkposition is
		            		// outside the list, nothing changes, but the fragment is still
		            		// refreshed.
		            		if(i==talkposition){
		            			String replylist = list_visit.get(i).get("replies").toString();
		    					List<Map<String, Object>> li = JsonAnalyze.getInstance().getByJsonArray(replylist);
		    					for(Map<String, Object> mapTemp:li){
		    						// Only the first reply with a matching id is removed. The
		    						// break leaves the for-each loop straight after remove, so the
		    						// iterator never advances over the changed list, which would
		    						// throw ConcurrentModificationException.
		    						if(deleteId.equals(mapTemp.get("id").toString())){
		    							li.remove(mapTemp);
		    							break;
		    						}
		    					}
		    					
		    					// Replies are stored as a JSON string. The trimmed list is
		    					// therefore serialized back, one JSONObject per remaining reply
		    					// map, before being put under replies.
		    					JSONArray jsonArray = new JSONArray();               
		    					for (int j = 0; j < li.size(); j++) {
		    					    JSONObject json = new JSONObject(li.get(j));  // Map ---> JSONObject
		    					    jsonArray.put(json);                                                  // JSONObject ---> JSONArray
		    					}
		            			
		    					list_visit.get(i).put("replies", jsonArray.toString());
		            		}
		            	}
		            	
                        ((VisitListFragment)CompanyDetailAndVisitListActivity.instance.visitlistfragment).listmap_visit = list_visit;
                        ((VisitListFragment)CompanyDetailAndVisitListActivity.instance.visitlistfragment).adapter.notifyDataSetChanged();
		            }else{
		            	AppUtil.showToast((CompanyDetailAndVisitListActivity)context, "删除评论失败");
		            }
		        }
	        }
		}
    };
}

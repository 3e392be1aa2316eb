/*
 * Shows the contacts of the customer open in CustomerActivity, first from a local database cache
 * and then from the server. onCreateView runs init and then dbshow. init reads the account and
 * customer ids, sets up the list and starts a header refresh. dbshow opens ContactDBHelper and
 * shows the cached rows. The refresh posts loadContact, which fetches the list on a background
 * thread; handler then replaces the cached rows for this account and customer and rebuilds the
 * adapter. Tapping a row opens ContactdescActivity with its fields; the add image opens
 * ContactAddActivity in add mode.
 */
package com.lannovik.acsp.software.customer.manage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.CustomerContactAdapter;
import com.lannovik.acsp.software.db.ContactDBHelper;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 客服跟踪联系人Fragment
 */
public class CustomerContactFragment extends Fragment implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	/**
	 * Assigned in onCreateView, so it refers to the fragment whose view was created last; cleared
	 * again when that fragment is destroyed.
	 */
	public static CustomerContactFragment instance=null;
	public ListViewHeaderRefresh listview;
	private CustomerContactAdapter adapter=null;
	private List<Map<String,Object>> listmap=null;
	private HttpSend httpSend=null;
	private SharedPreferences userspf;
	private String accountId;
	private ImageView img_customercontact_add;
	private Intent intent=null;
	private Bundle bundle=null;
	private RelativeLayout rl_customercontact_bottom;
	private ContactDBHelper db=null;
	// The customer's id, kept here because CustomerActivity.instance is cleared when that screen is
	// destroyed, while the delayed load and its reply may still run.
	private String clientid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customer_contact, null);
		instance=this;
		init(view);
		dbshow();
		return view;

	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init(View view) {
		userspf=getActivity().getSharedPreferences("user",getActivity().MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		// Read from CustomerActivity.instance, so the fragment must be created while that activity
		// is alive and has set its id.
		clientid = CustomerActivity.instance.id;
		img_customercontact_add=(ImageView) view.findViewById(R.id.img_customercontact_add);
		listview=(ListViewHeaderRefresh) view.findViewById(R.id.list_customercontact);
		listview.setonHeaderRefreshListener(this);
		img_customercontact_add.setOnClickListener(this);
		adapter=new CustomerContactAdapter(getActivity(), new ArrayList<Map<String,Object>>());
		listview.setAdapter(adapter);
		// This only posts a delayed load, so the load runs after onCreateView returns and dbshow
		// has created db, which the reply handler writes to.
		listview.onHeaderRefresh();
		
		/****判断权限 权限(1管理员  2.负责人 3.普通人员)**** 只有负责人和管理员才能添加联系人******/
		rl_customercontact_bottom=(RelativeLayout) view.findViewById(R.id.rl_customercontact_bottom);
		SharedPreferences userspf = getActivity().getSharedPreferences("user",getActivity().MODE_PRIVATE);
		String userType=userspf.getString("type", "4");
		//判断是不是负责人  1.负责人 0.普通人员
		String accountType=userspf.getString("accountType", "0");
		// Worked cases: type "3" with accountType "0" hides the add bar; type "2", or accountType
		// "1" with any type, shows it; missing values default to "4" and "0" and hide it.
		if(!accountType.equalsIgnoreCase("1") && Integer.parseInt(userType)>2){
			rl_customercontact_bottom.setVisibility(View.GONE);
		}else{
			rl_customercontact_bottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_customercontact_add:
			// State 1 means add, so every contact field is blank; the customer id and name come
			// from CustomerActivity.instance.
			intent=new Intent(getActivity(),ContactAddActivity.class);
			bundle= new Bundle();
			bundle.putInt("state",1);//1新增 2修改
			bundle.putString("id", "");
			bundle.putString("clientid", CustomerActivity.instance.id);
			bundle.putString("userclientname", CustomerActivity.instance.userclientname);
			bundle.putString("relusername", "");//客户姓名
			bundle.putString("degreename", "");//职务
			bundle.putString("mobile", "");//手机号码
			bundle.putString("clientfax", "");//公司传真
			bundle.putString("qq", "");//qq
			bundle.putString("email", "");//电子邮箱
			bundle.putString("weixin", "");//微信
			bundle.putString("description", "");//备注
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadContact();
			}
		}, 500);
	}

	/**
	 * 联系人列表
	 */
	private void loadContact() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url=ASCPUtil.getqueryUserClientRelManListUrl();
				// The request asks for page 1 with 100 rows, and no further pages are fetched.
				url=url+"?page=1&rows=100";
				httpSend=HttpSend.getInstance(getActivity());
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("clientid", clientid));
				String result=httpSend.sendPostData(url, list);
				Message msg=new Message();
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called before any checks, so the pull-down header stops even when the result is
			// null, fails to parse or has a non-OK code; in those cases the list keeps what it
			// already showed.
			listview.onHeaderRefreshComplete();
			String result=(String)msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					//状态码
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)){
						//联系人列表
						String data=map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						// Delete-then-insert replaces this customer's cached contacts for the
						// current account. Each row is tagged with myaccountId before insertion,
						// which keeps the cache keyed by account as dbshow's query expects.
						if (parsed != null) {
							listmap = parsed;
							//首先删除帐号对应客户编号的联系人
							db.delete(accountId, clientid);
							for (int i = 0; i < listmap.size(); i++) {
								listmap.get(i).put("myaccountId", accountId);
							}
							//插入数据库
							db.insertContact(listmap);
							// A new adapter is set over the new listmap, and the item listener is
							// set again so that clicks index into the same list the adapter shows.
							adapter=new CustomerContactAdapter(getActivity(), listmap);
							listview.setAdapter(adapter);
							listview.setOnItemClickListener(new onItemClickListener());
						}
					}
				}
			}
		}
	};
	
	/***
	 *从数据库查询 
	 */
	private void dbshow() {
		db=new ContactDBHelper(getActivity());
		listmap=db.queryContactList(accountId, CustomerActivity.instance.id);
		// If the cache query returns null, the empty adapter from init stays and no item listener
		// is set until a server reply arrives.
		if (listmap != null ) {
			adapter=new CustomerContactAdapter(getActivity(), listmap);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new onItemClickListener());
		}
	}
	

	/**
	 * 联系人详情
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// The click position is reduced by one, so position 1 maps to listmap index 0 and
			// position 0 is never a contact. Each field is read with toString, so every listed key
			// must be present in the row.
			Intent intent=new Intent(getActivity(),ContactdescActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("type", 1); //区分删除
			//联系人id
			bundle.putString("id", listmap.get(position-1).get("id").toString());
			//客户编号
			bundle.putString("clientid",  listmap.get(position-1).get("clientid").toString());
			//客户名称
			bundle.putString("userclientname",  listmap.get(position-1).get("clientName").toString());
			//客户姓名
			bundle.putString("relusername", listmap.get(position-1).get("relusername").toString() );
			//职务
			bundle.putString("degreename", listmap.get(position-1).get("degreename").toString());
			//手机号码
			bundle.putString("mobile",  listmap.get(position-1).get("mobile").toString());
			//公司传真
			bundle.putString("clientfax",  listmap.get(position-1).get("clientfax").toString());
			//qq
			bundle.putString("qq",  listmap.get(position-1).get("qq").toString());
			//电子邮箱
			bundle.putString("email",  listmap.get(position-1).get("email").toString());
			//微信
			bundle.putString("weixin",  listmap.get(position-1).get("weixin").toString());
			//备注
			bundle.putString("description",listmap.get(position-1).get("description").toString());
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}
	
}

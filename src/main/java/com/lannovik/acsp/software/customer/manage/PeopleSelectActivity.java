/*
 * Lets the user pick a person from an organisation tree fetched from the server, then passes the
 * chosen id and name back to the screen that opened this one. loadData fetches the tree on a
 * worker thread. The handler flattens it with GetAllList into list_all, where each sibling group
 * carries its depth. The root fragment shows depth 0. showListFragment steps one level down and
 * rebuilds list_left and list_right through GetLeftRightList, while back handling pops one level.
 * fragment_index, list_sub_name and list_parent_name move together as the navigation stack, and
 * setData ends the screen.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CustomerVisitListViewAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleSelectActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	private Button btn_back;
	private PeopleSelectActivity mActivity;
	private ListViewHeaderRefresh listview;
	private Dialog dialog;// 提示框
	private ImageView img_edit;
	private CustomerVisitListViewAdapter adapter_list;
	private ArrayList<Fragment> fragments;// 保存Fragment的画板
	private int fragment_index = 0;// 画布索引
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	/**
	 * 1 makes setData write into CustomerAddActivity and 2 into CustomerListActivity; any other
	 * value keeps the choice only in this activity's fields.
	 */
	private int state;//标明父页面跳转过来时的状态
	/**
	 * 碎片
	 */
	private CustomerListFragment customerListFragment ;
	private CustomerListListFragment customerList_ListFragment;
	private Intent intent;
	public String followmanid;
	public String followmanname;
	/**
	 * 请求服务器时候用的
	 */
	protected HttpSend httpSend;
	/**
	 * Created on the activity's thread, so the fragment and adapter updates below run there while
	 * the network call itself runs on loadData's thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops the pull-to-refresh indicator before any parsing, so it ends even when the
			// result is null or the response code is not OK.
			customerListFragment.listview.onHeaderRefreshComplete();
			String result = (String)msg.obj;
			if(result!=null)
			{
				Map<String, Object> mapAll = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(mapAll !=null)
				{
					String code = mapAll.get("code").toString(); 
					if(code.equals(SystemConstant.RESPONSE_CODE_OK))
					{
						String data = mapAll.get("data").toString(); 
						if(data!=null)
						{
							// Only the first element of the data array is taken as the tree root;
							// its id becomes the parent value of every top-level node.
							Map<String,Object> map = JsonAnalyze.getInstance().getByJsonArray(data).get(0);
							String childrenT = map.get("children").toString();
							String id = map.get("id").toString();
							List<Map<String,Object>> maplist = JsonAnalyze.getInstance().getByJsonArray(childrenT);
							// Clearing first means a repeated load replaces the flattened tree
							// instead of appending a second copy of every group.
							list_all.clear();
							GetAllList(maplist,id, list_index);
							list_current.clear();
							// Takes the groups at the current depth, which is depth 0 after the
							// first load, as the rows of the root fragment.
							list_current = GetList(fragment_index);
							customerListFragment.setAdapter();

						}
					}
				}
			}
		}
	};
	/**
	 * One entry per sibling group, tagged with its depth; list_index is the depth given to the
	 * top-level group.
	 */
	List<ListObject> list_all =new ArrayList<ListObject>();
	public int list_index = 0;
	public List<Map<String,Object>> list_current = new ArrayList<Map<String,Object>>();
	/*左边部分的集合*/
	public List<Map<String, Object>> list_left = new ArrayList<Map<String, Object>>();
	/*右边部分的集合*/
	public List<List<Map<String, Object>>> list_right = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Both name stacks start with a placeholder in init, so their size stays fragment_index + 1
	 * and their last entries are the current level's name and parent.
	 */
	public List<String> list_sub_name = new ArrayList<String>();
	public List<String> list_parent_name = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_select);
		mActivity=this;
		//碎片化界面
		initFragment();
		//页面初始化
		init();
		// The fragments must exist before loadData, because the handler calls into
		// customerListFragment when the response arrives.
		loadData();
	}
	
	/**
	 * Stores the chosen id and name, copies them into the calling screen picked by state,
	 * refreshes the visible list adapters and closes this screen.
	 */
	public void setData(String followmanid,String followmanname)
	{
		this.followmanid = followmanid;
		this.followmanname = followmanname;
		// These assignments need the static instance of that calling screen to be set.
		if(state==1)
		{
			CustomerAddActivity.instance.followmanid = followmanid;
			CustomerAddActivity.instance.followmanname = followmanname;
		}
		else if(state==2)
		{
			CustomerListActivity.instance.followman = followmanid;
			CustomerListActivity.instance.followmanName = followmanname;
		}
		// The detail fragment's adapter is refreshed only once it has been shown, that is at depth
		// 1 or more.
		customerListFragment.adapter_list.notifyDataSetChanged();
		if(fragment_index > 0)
			customerList_ListFragment.detaillf.adapter_list.notifyDataSetChanged();
		finish();
	}
	// 初始化fragment
	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		customerListFragment = new CustomerListFragment();
		customerList_ListFragment = new CustomerListListFragment();
		fragments.add(customerListFragment);
		fragments.add(customerList_ListFragment);
		fragmentManager = getSupportFragmentManager();
		// Drop fragments restored from a saved state so only the new ones below are shown.
		Fragment restored;
		// executePendingTransactions applies each removal at once; without it findFragmentById
		// would keep returning the same fragment and the loop would not end.
		while ((restored = fragmentManager.findFragmentById(R.id.layout_people_select)) != null) {
			fragmentManager.beginTransaction().remove(restored).commit();
			fragmentManager.executePendingTransactions();
		}
		transaction = fragmentManager.beginTransaction();
		// Both fragments share one container; the tree list starts visible and the detail list
		// hidden, which matches fragment_index 0.
		transaction.add(R.id.layout_people_select, customerListFragment);
		transaction.add(R.id.layout_people_select, customerList_ListFragment);
		transaction.show(customerListFragment);		
		transaction.hide(customerList_ListFragment);
		transaction.commit();
		
	}
	/**
	 * 界面初始化
	 */
	private void init()
	{
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must pass extras; getExtras returns null otherwise and these reads would
		// throw.
		this.followmanid = bundle.getString("followmanid");
		this.followmanname = bundle.getString("followmanname");
		this.state = bundle.getInt("state");
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		list_sub_name.add("not_use");
		list_parent_name.add("not_use");
	}
	/**
	 * 点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: 
			// Depth 0 closes the screen, depth 1 returns to the root list, and deeper levels step
			// back by one.
			if(fragment_index==0)
			{
				finish();
			}
			else if(fragment_index==1)
			{
				list_sub_name.remove(list_sub_name.size() - 1);
				list_parent_name.remove(list_parent_name.size() - 1);
				fragment_index--;
				showList();
			}
			else
			{
				// At depth 3 with names [not_use, A, B, C], C is dropped and the index falls to 1.
				// B is then popped, and showListFragment(B, ...) pushes B again and raises the
				// index to 2, so depth 2 is rebuilt.
				list_sub_name.remove(list_sub_name.size() - 1);
				list_parent_name.remove(list_parent_name.size() - 1);
				fragment_index--;
				fragment_index--;
				String name = list_sub_name.remove(list_sub_name.size() - 1);
				String parent = list_parent_name.remove(list_parent_name.size() - 1);
				showListFragment(name,parent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 显示列表 
	 */
	public void showList() {
		transaction = fragmentManager.beginTransaction();
		if (!customerListFragment.isAdded()) {// 先判断是否被add过
			transaction
					.add(R.id.layout_customer_visit, customerListFragment);
		} else {
			// When already added, the fragment gets a direct onStart call instead of being added a
			// second time.
			customerListFragment.onStart(); // 启动目标tab的onStart()
		}
		transaction.show(customerListFragment);
		transaction.hide(customerList_ListFragment);
		transaction.commit();
		list_current.clear();
		// Reloads the groups at the new depth, because the refresh below reads list_current.
		list_current = GetList(fragment_index);
		customerListFragment.onHeaderRefresh();

	}

	/**
	 * 显示列表碎片 
	 */
	public void showListFragment(String name,String parent) {
		// The index and both stacks are raised before GetLeftRightList, which builds the columns
		// for this new depth.
		fragment_index++;
		list_sub_name.add(name);
		list_parent_name.add(parent);
		transaction = fragmentManager.beginTransaction();
		if (!customerList_ListFragment.isAdded()) {// 先判断是否被add过
			transaction.add(R.id.layout_customer_visit,
					customerList_ListFragment);
		} else {
			customerList_ListFragment.onStart(); // 启动目标tab的onStart()
		}
		transaction.show(customerList_ListFragment);
		transaction.hide(customerListFragment);
		transaction.commit();
		GetLeftRightList(fragment_index,name,parent);
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 拉动刷新
	 */
	@Override
	public void onHeaderRefresh() {
		
	}
	/**
	 * 加载数据
	 */
	public void loadData() {
		// The request runs off the main thread; the result string, which may be null, reaches the
		// handler as msg.obj.
		new Thread(new Runnable() {
			@Override
			public void run() {
				/**
				 * 网络访问
				 */
				String url = ASCPUtil.getQueryWaiQingTreeUrl();//获取外勤树
				httpSend = HttpSend.getInstance(mActivity);
				String result = httpSend.sendGetData(url);
				/**
				 * 发消息并更新界面
				 */
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Holds one sibling group from the tree together with its depth.
	 */
	class ListObject
	{
		int index;
		List<Map<String,Object>> list;
	}
	/**
	 * Turns each node into a flat map with btype, text, id, imgpath, haschildren, children and
	 * parent, and recurses into the children with depth index + 1. Child groups reach list_all
	 * before their parent's group. For top-level nodes A (with child A1) and B, list_all holds
	 * [A1] at depth 1 and then [A, B] at depth 0.
	 */
	public void GetAllList(List<Map<String,Object>> maplist,String parent,int index)
	{
		List<Map<String,Object>> list_root = new ArrayList<Map<String,Object>>();
		for (Map<String, Object> mapData : maplist) {
			Map<String, Object> map_out = new HashMap<String, Object>();

			String attributes = mapData.get("attributes").toString();
			String btype = JsonAnalyze.getInstance()
					.getbyJsonObject(attributes).get("btype").toString();
			map_out.put("btype", btype);
			
			String text = mapData.get("text").toString();
			map_out.put("text", text);
			
			String id= mapData.get("id").toString();
			map_out.put("id", id);
			
			String imgpath="";
			try {
				// A node without imgpath makes toString throw on null, and the catch leaves
				// imgpath as the empty string.
				imgpath = mapData.get("imgpath").toString();
			} catch (Exception ex) {
			}
			map_out.put("imgpath", imgpath);
			
			String children = mapData.get("children").toString();
			List<Map<String, Object>> childrenlist = JsonAnalyze.getInstance().getByJsonArray(children);
			// Leaves store haschildren "no" and an empty children string; other nodes keep the raw
			// JSON of their children.
			if(null == childrenlist || childrenlist.size()==0)
			{
				map_out.put("haschildren", "no");
				map_out.put("children", "");
			}
			else
			{
				GetAllList(childrenlist,id,index+1);
				//判断是否有子元素
				map_out.put("haschildren", "yes");
				map_out.put("children", children);
			}
			map_out.put("parent", parent);
			list_root.add(map_out);
		}
		ListObject lo = new ListObject();
		lo.index = index;
		lo.list = list_root;
		list_all.add(lo);
		
	}
	/**
	 * Merges every group at the given depth, so siblings under different parents end up in one
	 * list, in list_all order.
	 */
	public List<Map<String,Object>> GetList(int index)
	{
		List<Map<String,Object>> list_result = new ArrayList<Map<String,Object>>();
		for (ListObject lo : list_all) {
			if(lo.index == index)
			{
				for (Map<String, Object> mapData : lo.list) {
					list_result.add(mapData);
				}
			}
		}
		return list_result;
	}
	/**
	 * 获取左右列表
	 */
	public void GetLeftRightList(int index,String name,String parent)
	{
		list_left.clear();
		List<Map<String,Object>> list_sub = GetList(index);
		// At depth 1 the level above is list_current, the root groups. Deeper levels take their
		// candidates from the list_right left by the previous call, filtered by parent, which is
		// why list_right is cleared only after this step.
		if(index==1)
		{
			for (Map<String, Object> mapData : list_current) {
				String btype = mapData.get("btype").toString();
				String haschildren = mapData.get("haschildren").toString();
				if(btype.equalsIgnoreCase("org"))
				{
					list_left.add(mapData);
				}
			}
		}
		else
		{
			for(List<Map<String, Object>> list:list_right)
			{
				for(Map<String,Object> mapData:list)
				{
						String parentTemp = mapData.get("parent").toString();
						if(parentTemp.equalsIgnoreCase(parent))
						{
							String btype = mapData.get("btype").toString();
							String haschildren = mapData.get("haschildren").toString();
							if(btype.equalsIgnoreCase("org"))
							{
								list_left.add(mapData);
							}
						}
				}
			}
		}
		//整理右边的数据
		list_right.clear();
		for(Map map:list_left)
		{
			String id = map.get("id").toString();
			List<Map<String,Object>> listTemp = new ArrayList<Map<String,Object>>();
			for(Map<String,Object> mapData:list_sub)
			{
				String parentT = mapData.get("parent").toString();
				if(parentT.equalsIgnoreCase(id))
				{
					listTemp.add(mapData);
				}
			}
			list_right.add(listTemp);
		}
		// Selects the left row whose text matches name, ignoring case; with no match, the first
		// row stays selected.
		int selectedIndex = 0;
		for(int i=0;i<list_left.size();i++)
		{
			Map<String,Object> map = list_left.get(i);
			String text =  map.get("text").toString();
			if(text.equalsIgnoreCase(name))
			{
				selectedIndex = i;
				break;
			}
		}
		customerList_ListFragment.updateData(selectedIndex);
	}
	/**
	 * Repeats the back-button handling from onClick and consumes the key by returning true; other
	 * keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean ret;
		if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == paramInt) {
			if(fragment_index==0)
			{
				finish();
			}
			else if(fragment_index==1)
			{
				list_sub_name.remove(list_sub_name.size() - 1);
				list_parent_name.remove(list_parent_name.size() - 1);
				fragment_index--;
				showList();
			}
			else
			{
				list_sub_name.remove(list_sub_name.size() - 1);
				list_parent_name.remove(list_parent_name.size() - 1);
				fragment_index--;
				fragment_index--;
				String name = list_sub_name.remove(list_sub_name.size() - 1);
				String parent = list_parent_name.remove(list_parent_name.size() - 1);
				showListFragment(name,parent);
			}

			ret = true;
		} else {
			ret = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return ret;
	}
}

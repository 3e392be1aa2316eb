/*
 * Gives live, case-insensitive prefix search over a list that another screen has already loaded,
 * and opens a detail screen for the tapped result. The "state" extra picks the source: 1 takes the
 * user list held by CompanyFragment.instance, and 2 takes the contact list held by
 * ContactsListFragment.instance. Each text change calls filterListMap, which builds a new result
 * list, adapter and click listener for that state. The click listeners then index the result list
 * of the current state.
 */
package com.lannovik.acsp.software.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.ContactsAdapter;
import com.lannovik.acsp.software.adapter.UserContactAdapter;
import com.lannovik.acsp.software.customer.manage.ContactdescActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	private TextView text_search_cancel;
	private ClearEditText edit_search_content;
	private ListView listview;
	/**
	 * Search mode taken from the launching intent: 1 is user search and 2 is contact search; any
	 * other value leaves listmap null, so typing shows nothing.
	 */
	private int state = 1;
	private Intent intent = null;
	private Bundle bundle = null;
	private List<Map<String, Object>> listmap = null;
	private List<Map<String, Object>> listmap_company = null;
	private List<Map<String, Object>> listmap_contract = null;
	private UserContactAdapter adapter_user ;
	private ContactsAdapter adapter_contact = null;
	private Activity mactivity = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mactivity = this;
		init();
	}
	private void init(){
		intent = getIntent();
		bundle = intent.getExtras();
		// The extras must be present, since getInt is called on the bundle without a null check.
		state = bundle.getInt("state");
		if(state==1){
			// Shares the source list object with the other fragment through its static instance
			// instead of loading it again.
			listmap = CompanyFragment.instance.listmap;
		}else if(state ==2){
			listmap = ContactsListFragment.instance.listmap_contracts;
		}
		edit_search_content = (ClearEditText) this.findViewById(R.id.edit_search_content);
		text_search_cancel = (TextView) this.findViewById(R.id.text_search_cancel);
		listview = (ListView) this.findViewById(R.id.listview_search);
		text_search_cancel.setOnClickListener(this);
		edit_search_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The query is lowercased here, and filterListMap lowercases the fields, so
				// matching ignores case on both sides.
				filterListMap(s.toString().toLowerCase());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_search_cancel:
			SearchActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces the shown results on every keystroke; a blank query gives an empty list, which
	 * clears the screen.
	 */
	private void filterListMap(String content){
		if(listmap !=null){
			if(state==1){//联系人搜索
				listmap_company = new ArrayList<Map<String,Object>>();
				if(AppUtil.isTrimempty(content)){
					//搜索内容为空时不显示结果
				}else{
					//搜索内容不为空时
					for(Map<String, Object> map:listmap){
						String userName = map.get("userName").toString().toLowerCase();
						String accountName = map.get("accountName").toString().toLowerCase();
						// A match is a prefix match on the lowercased userName, for example "li"
						// against "Lily"; accountName is tested only when userName fails, so each
						// entry is added at most once.
						if(userName.equalsIgnoreCase(content) || userName.startsWith(content)){//非空且相同 或 非空且前面相匹配
							listmap_company.add(map);
						}else if(accountName.equalsIgnoreCase(content) || accountName.startsWith(content)){//非空且相同 或 非空且前面相匹配
							listmap_company.add(map);
						}
					}
				}
				// The adapter and listener are rebuilt even when nothing matched, so old results
				// never linger.
				adapter_user = new UserContactAdapter(mactivity, listmap_company, 0);
				listview.setAdapter(adapter_user);
				listview.setOnItemClickListener(new companyClickListener());
			}else if(state==2){
				listmap_contract = new ArrayList<Map<String,Object>>();
				if(AppUtil.isTrimempty(content)){
					//搜索内容为空时不显示结果
				}else{
					//搜索内容不为空时
					for(Map<String, Object> map:listmap){
						String relusername = map.get("relusername").toString().toLowerCase();
						// Contact search matches only the relusername field, with the same prefix
						// rule as user search.
						if(relusername.equalsIgnoreCase(content) || relusername.startsWith(content)){//非空且相同 或 非空且前面相匹配
							listmap_contract.add(map);
						}
					}
				}
				adapter_contact = new ContactsAdapter(mactivity, listmap_contract, 0);
				listview.setAdapter(adapter_contact);
				listview.setOnItemClickListener(new contactClickListener());
			}
		}
	}
	
	class companyClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(mactivity, UserPersonalActivity.class);
			Bundle bundle = new Bundle();
			// Positions map straight onto listmap_company because this plain ListView has no
			// header row.
			bundle.putString("accountId", listmap_company.get(position).get("accountId").toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}
	
	class contactClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(mactivity,ContactdescActivity.class);
			Bundle bundle = new Bundle();
			// Sends every contact field to the detail screen along with type 2; each key must be
			// present in the map, because toString is called on each value.
			bundle.putInt("type", 2);
			bundle.putString("id", listmap_contract.get(position).get("id").toString());
			bundle.putString("clientid", listmap_contract.get(position).get("clientid").toString());
			bundle.putString("userclientname", listmap_contract.get(position).get("clientName").toString());
			bundle.putString("relusername", listmap_contract.get(position).get("relusername").toString());
			bundle.putString("degreename", listmap_contract.get(position).get("degreename").toString());
			bundle.putString("mobile", listmap_contract.get(position).get("mobile").toString());
			bundle.putString("clientfax", listmap_contract.get(position).get("clientfax").toString());
			bundle.putString("qq", listmap_contract.get(position).get("qq").toString());
			bundle.putString("email", listmap_contract.get(position).get("email").toString());
			bundle.putString("weixin", listmap_contract.get(position).get("weixin").toString());
			bundle.putString("description", listmap_contract.get(position).get("description").toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}
}

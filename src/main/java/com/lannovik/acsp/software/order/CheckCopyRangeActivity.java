/*
 * Shows a read-only summary of a copy range that arrives in the launching intent's extras. The
 * colleague and department sections are each shown only when their id extra is non-blank. Each
 * visible section splits a comma-separated name string and fills its own list, one row per name.
 * The back button closes the screen.
 */
package com.lannovik.acsp.software.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CopyRangAdapter;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.MyListView;

public class CheckCopyRangeActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_copyrangcheck_back;
	private MyListView listview_department;
	private MyListView listview_colleague;
	
	private LinearLayout ll_copyrangcheck_deaprtment;
	private LinearLayout ll_copyrangcheck_colleague;
	private Activity mactivity = null;
	
	private String notifier;
	private String notifierName;
	private String notifierOrgIds;
	private String notifierOrgName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyrangecheck);
		mactivity = this;
		initView();
		initData();
	}
	
	private void initView() {
		btn_copyrangcheck_back = (Button)findViewById(R.id.btn_copyrangcheck_back);
		listview_department = (MyListView)findViewById(R.id.listview_copyrange_department);
		listview_colleague = (MyListView)findViewById(R.id.listview_copyrange_colleague);
		
		ll_copyrangcheck_deaprtment = (LinearLayout)findViewById(R.id.ll_copyrangcheck_deaprtment);
		ll_copyrangcheck_colleague = (LinearLayout)findViewById(R.id.ll_copyrangcheck_colleague);
		
		btn_copyrangcheck_back.setOnClickListener(this);
	}
	
	/**
	 * Each section's visibility depends on its id string, but its rows come from the matching name
	 * string. For example, notifier "4,9" with notifierName "Ann,Bo" shows the colleague section
	 * with two rows.
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		notifier = bundle.getString("notifier");
		notifierName = bundle.getString("notifierName");
		notifierOrgIds = bundle.getString("notifierOrgIds");
		// The department names are read from the key "notifierOrgNames", which is plural, unlike
		// the field they are stored in.
		notifierOrgName = bundle.getString("notifierOrgNames");
		
		// Blank or whitespace-only ids hide the whole section, so no adapter is set for it.
		if(!AppUtil.isTrimempty(notifier)){
			this.ll_copyrangcheck_colleague.setVisibility(View.VISIBLE);
			String []str_names = notifierName.split(",");
			CopyRangAdapter adapter = new CopyRangAdapter(mactivity, str_names);
			listview_colleague.setAdapter(adapter);
		}else{
			this.ll_copyrangcheck_colleague.setVisibility(View.GONE);
		}
		
		if(!AppUtil.isTrimempty(notifierOrgIds)){ 
			this.ll_copyrangcheck_deaprtment.setVisibility(View.VISIBLE);
			String [] str_departments = notifierOrgName.split(",");
			CopyRangAdapter adapter = new CopyRangAdapter(mactivity, str_departments);
			listview_department.setAdapter(adapter);
		}else{
			this.ll_copyrangcheck_deaprtment.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so every other id falls through.
		switch (v.getId()) {
		case R.id.btn_copyrangcheck_back:
			finish();
			break;
		default:
			break;
		}
	}

}

/*
 * Shows one client in two tabs, its detail data and its visit list, by switching two fragments in
 * one container. onCreate reads the edit permission from preferences and the client from the
 * extras, then opens on the visit list. showCompany and showContacts add the target fragment on
 * first use, show it, hide the other, restyle both tab labels and record the new tab in currIndex.
 * The static instance points at the live activity and is cleared when it is destroyed.
 */
package com.lannovik.acsp.software.customer.visit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanyDetailAndVisitListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set once in init from the stored user preferences.
	 */
	public boolean bIsCanEdit;
	private Button btn_company_detail_and_visit_list_back;
	private LinearLayout ll_company_detail_and_visit_list_selected;
	private TextView text_company_detail, text_visit_list;
	public FragmentManager fragmentManager = null;
	public FragmentTransaction transaction = null;
	public List<Fragment> fragments = null;
	/**
	 * Cleared in onDestroy only while it still refers to this activity, so an older instance
	 * finishing does not clear a newer one.
	 */
	public static CompanyDetailAndVisitListActivity instance = null;
	/**
	 * Indexes fragments, where 0 is the detail fragment and 1 the visit list; it starts at 1
	 * because initFragment adds only the visit list.
	 */
	public int currIndex = 1;
	public Fragment companyDetailfragment, visitlistfragment;
	public String clientid = "", clientName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// setSoftInputMode replaces the adjust mode, so ADJUST_PAN from this call is the one that
		// stays.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.company_detail_and_visit_list);
		init();
		initFragment();
	}

	private void init() {
		SharedPreferences userspf = getSharedPreferences("user", MODE_PRIVATE);
		String userType = userspf.getString("type", "4");
		// Editing is allowed for accountType "1" or a numeric type of 2 or less. The default type
		// "4" denies it, and a non-numeric type makes parseInt throw.
		if (userspf.getString("accountType", "0").equalsIgnoreCase("1")
				|| Integer.parseInt(userType) <= 2) {
			bIsCanEdit = true;
		} else {
			bIsCanEdit = false;
		}
		Intent Intent = getIntent();
		Bundle bundle = Intent.getExtras();
		// The caller must pass extras; getExtras returns null otherwise.
		clientid = bundle.getString("clientid");
		clientName = bundle.getString("clientName");
		btn_company_detail_and_visit_list_back = (Button) findViewById(R.id.btn_company_detail_and_visit_list_back);
		ll_company_detail_and_visit_list_selected = (LinearLayout) findViewById(R.id.ll_company_detail_and_visit_list_selected);
		text_company_detail = (TextView) findViewById(R.id.text_company_detail);
		text_visit_list = (TextView) findViewById(R.id.text_visit_list);
		btn_company_detail_and_visit_list_back.setOnClickListener(this);
		text_company_detail.setOnClickListener(this);
		text_visit_list.setOnClickListener(this);
	}

	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		companyDetailfragment = new CustomerDataFragment();
		visitlistfragment = new VisitListFragment();
		fragments.add(companyDetailfragment);
		fragments.add(visitlistfragment);
		fragmentManager = getSupportFragmentManager();
		// Drop fragments restored from a saved state so only the new ones below are shown.
		Fragment restored;
		// Each removal is executed at once so that findFragmentById stops finding it and the loop
		// ends.
		while ((restored = fragmentManager
				.findFragmentById(R.id.ll_company_detail_and_visit_list_selected)) != null) {
			fragmentManager.beginTransaction().remove(restored).commit();
			fragmentManager.executePendingTransactions();
		}
		transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.ll_company_detail_and_visit_list_selected,
				visitlistfragment);
		transaction.commit();
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_company_detail_and_visit_list_back:
			finish();
			break;
		case R.id.text_company_detail:
			showCompany();
			break;
		case R.id.text_visit_list:
			showContacts();
			break;
		}
	}

	public void showCompany() {
		transaction = fragmentManager.beginTransaction();
		// Calls onPause directly on the fragment currently shown; an already added target gets
		// onStart instead of being added again.
		fragments.get(currIndex).onPause();
		if (!companyDetailfragment.isAdded()) {
			transaction.add(R.id.ll_company_detail_and_visit_list_selected,
					companyDetailfragment);
		} else {
			companyDetailfragment.onStart();
		}
		transaction.show(companyDetailfragment);
		transaction.hide(visitlistfragment);
		transaction.commit();
		// The pressed background and light blue text mark the active tab; the other tab gets the
		// plain background and white text.
		text_company_detail.setBackgroundResource(R.drawable.tab_title_pressed);
		text_visit_list.setBackgroundResource(R.drawable.tab_title_bg);
		text_company_detail.setTextColor(getResources()
				.getColor(R.color.lightblue));
		text_visit_list.setTextColor(getResources().getColor(R.color.white));
		currIndex = 0;
	}

	public void showContacts() {
		transaction = fragmentManager.beginTransaction();
		fragments.get(currIndex).onPause();
		if (!visitlistfragment.isAdded()) {
			transaction.add(R.id.ll_company_detail_and_visit_list_selected,
					visitlistfragment);
		} else {
			visitlistfragment.onStart();
		}
		transaction.show(visitlistfragment);
		transaction.hide(companyDetailfragment);
		transaction.commit();
		text_company_detail.setBackgroundResource(R.drawable.tab_title_bg);
		text_visit_list
				.setBackgroundResource(R.drawable.tab_title_pressed);
		text_company_detail.setTextColor(getResources().getColor(R.color.white));
		text_visit_list.setTextColor(getResources().getColor(R.color.lightblue));
		// Recorded so the next switch pauses this fragment.
		currIndex = 1;
	}
}

/*
 * Shows a two-tab screen whose tabs swap CompanyFragment and ContactsListFragment inside the
 * ll_addressbook_selected container, with the tags "company" and "contacts". initFragment first
 * looks up each fragment by its tag so that instances kept by the fragment manager are reused. It
 * adds only the company tab, and the contacts tab is added the first time it is chosen. Clicking a
 * tab title runs a show/hide transaction and restyles both titles. currIndex records which entry
 * of fragments is visible, so the list order (company 0, contacts 1) must match the indexes set in
 * showCompany and showContacts.
 */
package com.lannovik.acsp.software.work;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AddressBookActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_addressbook_back;
	private TextView text_commpany_addressbook, text_contacts_addressbook;
	private LinearLayout ll_addressbook_selected;

	public FragmentManager fragmentManager = null;
	public FragmentTransaction transaction = null;
	public List<Fragment> fragments = null;
	/**
	 * Index into fragments for the tab currently shown: 0 company, 1 contacts.
	 */
	public int currIndex = 0;
	public Fragment companyfragment;
	public Fragment contactslistfragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook);

		init();
		initFragment();

	}

	private void init() {
		btn_addressbook_back = (Button) findViewById(R.id.btn_addressbook_back);
		ll_addressbook_selected = (LinearLayout) findViewById(R.id.ll_addressbook_selected);
		text_commpany_addressbook = (TextView) findViewById(R.id.text_commpany_addressbook);
		text_contacts_addressbook = (TextView) findViewById(R.id.text_contacts_addressbook);

		// 监听
		btn_addressbook_back.setOnClickListener(this);
		text_commpany_addressbook.setOnClickListener(this);
		text_contacts_addressbook.setOnClickListener(this);

	}

	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		// After recreation the fragment manager has already restored the tabs, so those are reused.
		companyfragment = getSupportFragmentManager().findFragmentByTag("company");
		if (companyfragment == null) {
			companyfragment = new CompanyFragment();
		}
		contactslistfragment = getSupportFragmentManager().findFragmentByTag("contacts");
		if (contactslistfragment == null) {
			contactslistfragment = new ContactsListFragment();
		}

		// The order of this list defines what currIndex 0 and 1 mean.
		fragments.add(companyfragment);
		fragments.add(contactslistfragment);

		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// The tag given here is what findFragmentByTag uses to find the fragment again after the
		// activity is recreated.
		if (!companyfragment.isAdded()) {
			transaction.add(R.id.ll_addressbook_selected, companyfragment, "company");
		}
		// A contacts fragment restored as added is hidden, so the screen opens on the company tab,
		// which matches currIndex 0.
		if (contactslistfragment.isAdded()) {
			transaction.hide(contactslistfragment);
		}
		transaction.commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addressbook_back:
			finish();
			break;
		case R.id.text_commpany_addressbook:
			showCompany();
			break;
		case R.id.text_contacts_addressbook:
			showContacts();
			break;

		}

	}

	public void showCompany() {

		transaction = fragmentManager.beginTransaction();
		// The fragment for the tab being left gets onPause called on it directly; e.g. going from
		// contacts (currIndex 1) pauses the contacts fragment.
		fragments.get(currIndex).onPause();
		// If the fragment is already in the container, only onStart is called on it; otherwise it
		// is added under its tag before being shown.
		if (companyfragment.isAdded() || companyfragment.isVisible()
				|| companyfragment.isRemoving()) {
			companyfragment.onStart();
		} else {
			transaction.add(R.id.ll_addressbook_selected, companyfragment, "company");
		}
		transaction.show(companyfragment);
		transaction.hide(contactslistfragment);
		transaction.commit();
		text_commpany_addressbook
				.setBackgroundResource(R.drawable.tab_title_pressed);
		text_contacts_addressbook.setBackgroundResource(R.drawable.tab_title_bg);

		text_commpany_addressbook.setTextColor(getResources().getColor(
				R.color.lightblue));
		text_contacts_addressbook.setTextColor(getResources().getColor(
				R.color.white));

		// Updated last, so the next switch pauses this fragment.
		currIndex = 0;
	}

	public void showContacts() {

		transaction = fragmentManager.beginTransaction();
		// Pauses whichever tab was visible, then either restarts the contacts fragment or adds it
		// on its first use.
		fragments.get(currIndex).onPause();
		if (contactslistfragment.isAdded() || contactslistfragment.isVisible()
				|| contactslistfragment.isRemoving()) {
			contactslistfragment.onStart();
		} else {
			transaction.add(R.id.ll_addressbook_selected, contactslistfragment, "contacts");
		}
		// The company fragment is always in the container by now, because initFragment adds it, so
		// hiding it here always has an effect.
		transaction.show(contactslistfragment);
		transaction.hide(companyfragment);
		transaction.commit();

		text_commpany_addressbook.setBackgroundResource(R.drawable.tab_title_bg);
		text_contacts_addressbook
				.setBackgroundResource(R.drawable.tab_title_pressed);

		text_commpany_addressbook.setTextColor(getResources().getColor(
				R.color.white));
		text_contacts_addressbook.setTextColor(getResources().getColor(
				R.color.lightblue));

		// Marks contacts as visible, so the next switch to company pauses this fragment.
		currIndex = 1;
	}

}

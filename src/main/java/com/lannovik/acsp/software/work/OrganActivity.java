/*
 * Hosts the organisation browser. It sets the organ layout, records itself in the static instance
 * field and places an OrganRootFragment in the ll_organ_select container under the tag organ_root.
 * When the activity is recreated and the fragment manager already holds that tag, the existing
 * fragment is kept instead of adding a second one. The back button calls onBackPressed, which
 * first pops fragment transactions added to the back stack, such as the list opened from an
 * organisation row, before leaving the activity.
 */
package com.lannovik.acsp.software.work;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;

public class OrganActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll_organ_select;
    private Button btn_organ_back;
    public OrganListFragment organListFragment;
    public OrganRootFragment organRootFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    public static OrganActivity instance = null;
    public int fragment_index = 0;
    public String data_department = "";
    public String id = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organ);
        instance = this;
        init();
        initFragment();
    }

    @Override
    protected void onDestroy() {
        // instance is cleared only if it still points here, so a newer activity that has already
        // replaced it is not wiped.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void init(){
        btn_organ_back = (Button) findViewById(R.id.btn_organ_back);
        ll_organ_select = (LinearLayout) findViewById(R.id.ll_organ_select);
        btn_organ_back.setOnClickListener(this);
    }

    private void initFragment(){
        fragmentManager = getSupportFragmentManager();
        organRootFragment = (OrganRootFragment) fragmentManager.findFragmentByTag("organ_root");
        if (organRootFragment != null) {
            return;
        }
        organRootFragment = new OrganRootFragment();
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.ll_organ_select, organRootFragment, "organ_root");
        transaction.show(organRootFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_organ_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}

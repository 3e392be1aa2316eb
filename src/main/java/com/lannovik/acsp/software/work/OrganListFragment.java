/*
 * One level of the organisation browser, split into a department pane and a detail pane. init
 * copies the data and id arguments into public fields, then replaces the two containers with a
 * fresh OrganDepartmentFragment and OrganDetailFragment. instance is assigned before init, so
 * those two fragments, whose views are built after this transaction commits, can read
 * data_department and id from it.
 */
package com.lannovik.acsp.software.work;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.List;
import java.util.Map;

public class OrganListFragment extends Fragment {
    public OrganDepartmentFragment departfragment;
    public OrganDetailFragment detaillfragment;
    public static OrganListFragment instance = null;
    public String data_department = "";
    public String id = "";
    private List<Map<String,Object>> listmap_department = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.organ_list, null);
        instance = this;
        init(view);
        return view;
    }

    public void init(View view){
        // Without arguments, data_department and id keep their empty default values.
        if(getArguments() != null){
            data_department = getArguments().getString("data");
            id = getArguments().getString("id");
            listmap_department = JsonAnalyze.getInstance().getByJsonArray(data_department);
        }
        departfragment = new OrganDepartmentFragment();
        detaillfragment = new OrganDetailFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_organlist_department, departfragment);
        ft.replace(R.id.fl_organlist_details, detaillfragment);
        ft.commit();
    }
}

/*
 * Shows the departments handed to the current OrganListFragment and lets the user choose which one
 * appears in the detail pane. init reads that fragment's data_department JSON string and id,
 * parses the string into rows, and gives them to the adapter along with the selected id. A click
 * stores the clicked row's id in the adapter and redraws it. It then sets the same id on the
 * current OrganDetailFragment and calls its loadData.
 */
package com.lannovik.acsp.software.work;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.OrganDepartmentAdapter;
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrganDepartmentFragment extends Fragment {
    private ListView listview;
    private String data_department = "";
    private List<Map<String,Object>> listmap_department = null;
    private String id = "";
    private OrganDepartmentAdapter adapter = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.organ_department, null);
        init(view);
        return view;
    }

    private void init(View view){
        // OrganListFragment.instance must already be set; that fragment assigns itself before it
        // creates this one.
        data_department = OrganListFragment.instance.data_department;
        id = OrganListFragment.instance.id;
        listmap_department = JsonAnalyze.getInstance().getByJsonArray(data_department);
        // A string that does not parse gives an empty list instead of null, so the adapter and the
        // click handler always have a list.
        if(listmap_department == null){
            listmap_department = new ArrayList<Map<String,Object>>();
        }
        listview = (ListView) view.findViewById(R.id.listview_organdepartment);
        adapter = new OrganDepartmentAdapter(getActivity(),listmap_department,id);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new onItemClickListener());
    }

    class onItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            adapter.id = listmap_department.get(position).get("id").toString();
            adapter.notifyDataSetChanged();
            OrganDetailFragment.instance.id = listmap_department.get(position).get("id").toString();
            OrganDetailFragment.instance.loadData();
        }
    }
}

/*
 * Shows one list of row maps in a ListViewHeaderRefresh through a CustomerVisitListViewAdapter.
 * Rows can arrive before or after the view exists: update stores them and rebinds only when the
 * list view is there, and onCreateView binds whatever was stored. newInstance records a position
 * under the "index" argument.
 */
package com.lannovik.acsp.software.customer.visit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.CustomerVisitListViewAdapter;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DetailListFragment extends Fragment {

    private View view;
    private ListViewHeaderRefresh listview;
    private CustomerVisitActivity mActivity;
    private CustomerVisitListViewAdapter adapter_list;

    //这里可以定义一些你需要传入的变量
    public static DetailListFragment newInstance(int index) {
        // Passing the position through setArguments keeps it in the fragment's argument bundle.
        DetailListFragment f = new DetailListFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    /**
     * Starts empty so onCreateView can bind an adapter even when update has not been called yet.
     */
    List<Map<String,Object>> list = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // With no container there is nowhere to show the view, so none is built and listview stays
        // null.
        if (container == null) {
            return null;
        }

        mActivity = (CustomerVisitActivity) getActivity();

        view = inflater.inflate(R.layout.customer_sublist_listfragment, null);
        listview = (ListViewHeaderRefresh) view.findViewById(R.id.listview);

        adapter_list = new CustomerVisitListViewAdapter(mActivity,
                list);
        listview.setAdapter(adapter_list);

        return view;
    }

    /**
     * Keeps the list for a later onCreateView. If the view already exists, it builds a new adapter
     * over the list instead of changing the old one.
     */
    public void update(List<Map<String,Object>> list){
        //这里是实现动态数据填充的关键地方

        this.list = list;

        if(listview!=null) {
            adapter_list = new CustomerVisitListViewAdapter(mActivity,
                    list);
            listview.setAdapter(adapter_list);
        }

    }
}

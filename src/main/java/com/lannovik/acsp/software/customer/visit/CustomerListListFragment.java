/*
 * Shows one level of the visit tree as two panes. A DepartmentListFragment in R.id.titles lists
 * the owning CustomerVisitActivity's list_left entries by their "text". A DetailListFragment in
 * R.id.details shows the matching group from the activity's list_right. The activity pushes the
 * left titles and the selected position through updateData. showDetails swaps in a new detail pane
 * for a chosen position and hands it that position's group. Both methods read the activity's lists
 * directly, so those lists must be filled before either is called.
 */
package com.lannovik.acsp.software.customer.visit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;

public class CustomerListListFragment extends Fragment {


    private View view;
    private Context mContext;
    /**
     * Set from getActivity() in onCreateView, so this fragment only works when hosted by
     * CustomerVisitActivity; any other host fails the cast there.
     */
    private CustomerVisitActivity mActivity;

    /**
     * Created in init, so updateData can only run after onCreateView has built the view; before
     * that dlf is null.
     */
    private DepartmentListFragment dlf;
    private DetailListFragment detaillf;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        mActivity = (CustomerVisitActivity) getActivity();
        mContext = mActivity;

        // With a null parent, the layout_* attributes on the root of customer_list_listfragment
        // are not applied; the container still decides the size.
        view = inflater.inflate(R.layout.customer_list_listfragment, null);

        init(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Runs on every view creation and replaces whatever sits in R.id.titles with a fresh
     * department list that holds a reference back to this fragment.
     */
    public void init(View view) {


        dlf = new DepartmentListFragment();
        dlf.setParent(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.titles, dlf);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); //设置切换动画
        ft.commit();
    }

    // 显示Fragment的方法
    void showDetails(int index) {

        // A new detail fragment is built for every call, and the replace below drops the previous
        // one.
        detaillf = DetailListFragment.newInstance(index);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // 如果已存在的话则会替换
        ft.replace(R.id.details, detaillf);
        // TRANSIT_FRAGMENT_FADE的动画效果
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commit is asynchronous, so the new fragment has no view yet when update runs next;
        // update then only stores the list, and the fragment's onCreateView builds the adapter
        // from it.
        ft.commit();
        // Guards the lookup: if list_right has 2 groups and index is 2, nothing is passed and the
        // detail pane keeps its empty list.
        if(mActivity.list_right.size()>index) {
            detaillf.update(mActivity.list_right.get(index));
        }else{
            Log.e("debug","list_right IndexOutOfBounds ");
        }
    }

    /**
     * Copies each left entry's "text" into an array in list order, e.g. entries "Sales","Support"
     * give {"Sales","Support"}, and hands it to the department list with the position to mark as
     * selected.
     */
    public  void updateData(int index) {

        int size = mActivity.list_left.size();
        String[] array = new String[size];
        for(int i=0; i<mActivity.list_left.size();i++){
            array[i] = mActivity.list_left.get(i).get("text").toString();
        }

        dlf.setData(array,index);
    }

}

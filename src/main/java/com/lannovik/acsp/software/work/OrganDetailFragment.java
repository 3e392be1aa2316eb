/*
 * Lists the members of one organisation node, both accounts and sub-organisations, fetched from
 * the server by node id. The id comes from the current OrganListFragment when the view is built,
 * and the department list can call loadData again with a new id. loadData shows a progress dialog
 * and posts on a worker thread. The handler dismisses the dialog, parses the rows, collects those
 * whose attributes mark btype as org into a JSON array string, and shows all rows. Clicking an
 * account opens its personal page; clicking an organisation opens a new list level seeded with
 * that JSON and the clicked id.
 */
package com.lannovik.acsp.software.work;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.adapter.OrganDetailsAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrganDetailFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroy only if it still points here; the department
     * list uses it to reload this pane.
     */
    public static OrganDetailFragment instance = null;
    private ListView listview;
    public String id = "";
    private HttpSend httpSend = null;
    private Dialog dialog = null;
    private List<Map<String,Object>> listmap = null;
    private List<Map<String,Object>> listmap_department = null;
    /**
     * JSON array of the org rows from the last successful load, passed to the next list level as
     * its department data.
     */
    private String data_department = "";
    private OrganDetailsAdapter adapter = null;

    private OrganListFragment organListFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.organ_details, null);
        instance = this;
        init(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void init(View view){
        listview = (ListView) view.findViewById(R.id.listview_organdetails);
        // OrganListFragment sets its instance and id before adding this fragment, so id here is
        // the node chosen one level up.
        id = OrganListFragment.instance.id;
        loadData();
    }

    public void loadData(){
        // Each call opens a new progress dialog and stores it in the field; the handler dismisses
        // it whatever the reply is.
        dialog = CustomProgressDialog.createDialog(getActivity(), "正在加载...");
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ASCPUtil.getqueryOrgAccountListUrl();
                httpSend = HttpSend.getInstance(getActivity());
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                // The id field is read when the worker runs, so the request uses the value set
                // just before loadData was called.
                list.add(new BasicNameValuePair("id",id));
                String result = httpSend.sendPostData(url,list);
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }
            String rrr = (String) msg.obj;
            System.out.println("rrr=" + rrr);
            if(rrr != null){
                Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(rrr);
                if(map != null){
                    String code = map.get("code").toString();
                    if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
                        String data = map.get("data").toString();
                        List<Map<String,Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
                        // If data does not parse, the previous rows and department string stay as
                        // they were and the list is not changed.
                        if(parsed != null){
                            listmap = parsed;
                            listmap_department = new ArrayList<Map<String,Object>>();
                            JSONArray jsonArray = new JSONArray();
                            for(int i = 0;i < listmap.size();i++){
                                Map<String,Object> map_1 = listmap.get(i);
                                String attributes = map_1.get("attributes").toString();
                                Map<String,Object> map_2 = JsonAnalyze.getInstance().getbyJsonObject(attributes);
                                if(map_2 != null){
                                    // Every row stays in listmap whatever its type; only org rows
                                    // also go into the department list and the JSON array. Each
                                    // selected row map is turned into a JSONObject so the array
                                    // can be stored as one string.
                                    if(map_2.get("btype").equals("org")){
                                        listmap_department.add(map_1);
                                        JSONObject json = new JSONObject(map_1);
                                        jsonArray.put(json);
                                    }
                                }
                            }
                            data_department = String.valueOf(jsonArray);
                            adapter = new OrganDetailsAdapter(getActivity(), listmap);
                            listview.setAdapter(adapter);
                            listview.setOnItemClickListener(new onItemClickListener());
                        }
                    }
                }
            }
        }
    };

    class onItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // position indexes listmap directly because this plain list has no header row; the
            // row's attributes decide where the click goes.
            Map<String,Object> map = listmap.get(position);
            String accountId = map.get("id").toString();
            String attributes = map.get("attributes").toString();
            Map<String,Object> map_attr = JsonAnalyze.getInstance().getbyJsonObject(attributes);
            if(map_attr != null){
                String btype = map_attr.get("btype").toString();
                if(btype.equals("acc")){
                    Intent intent = new Intent(getActivity(), UserPersonalActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("accountId", accountId);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }else if(btype.equals("org")){
                    // The org branch swaps the whole ll_organ_select container for a list level
                    // built from the department JSON and the clicked id, and adding it to the back
                    // stack lets back return to this level. One OrganListFragment object is kept
                    // and given new arguments on each org click.
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    if(organListFragment == null){
                        organListFragment = new OrganListFragment();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("data", data_department);
                    bundle.putString("id", accountId);
                    organListFragment.setArguments(bundle);
                    ft.replace(R.id.ll_organ_select, organListFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        }
    }
}

/*
 * Runs the customer-visit screen. Three fragments are stacked in one container and switched by
 * show/hide: a top-level list, a two-pane level view and a detail list. A worker thread fetches
 * the visit tree as JSON, and a main-thread Handler parses it. GetAllList then flattens it into
 * list_all, grouping sibling lists by depth. Opening a node pushes its name and parent onto two
 * parallel stacks and raises fragment_index. GetLeftRightList then builds the org entries for the
 * left pane and their children for the right pane. The back button and back key pop that stack. A
 * popup dialog sets type and switches between the full tree and the detail list.
 */
package com.lannovik.acsp.software.customer.visit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CustomerVisitListViewAdapter;
import com.lannovik.acsp.software.customer.manage.CustomerSearchActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerVisitActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{


    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this activity, so a
     * newer instance created before the old one is destroyed stays reachable.
     */
    public static CustomerVisitActivity instance = null;

    private TextView tv_visit_title;
    private ImageView img_visit_choose,img_edit;
    private LinearLayout ll_visit_new_reply,ll_visit_customer_search,ll_visit_choose;
    private RelativeLayout rl_visit_bottom;
    private ListViewHeaderRefresh listview;
    private CustomerVisitListViewAdapter adapter_list;

    public CustomerListFragment customerListFragment;
    public CustomerListListFragment customerList_ListFragment;//按流程显示的二级目录
    public VisitDetailListFragment detail_ListFragment;//带开关按钮的列表
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    private Dialog dialog;

    /**
     * Navigation depth. 0 shows the top-level list; 1 and above show the two-pane fragment, and
     * the value is also the depth key passed to GetList.
     */
    private int fragment_index = 0;

    private Button btn_customer_visit_back;
    private CustomerVisitActivity mActivity;
    /**
     * Set by the popup rows: 1 for rl_visittype_all, 2 for rl_visittype_mine, 3 for
     * rl_visittype_important; showColor marks the matching row.
     */
    public int type;
    public String total,vipcnt;
    public boolean bIsCanEdit;

    /**
     * Created on the main thread as a field initializer, so handleMessage runs on the main thread.
     * It first starts loadData, so a count request always chains into a tree request, even when
     * the count result is null or not OK.
     */
    Handler numhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            loadData();

            String result=(String) msg.obj;
            if(result==null){

            }else{

                Map<String,Object> mapAll = JsonAnalyze.getInstance().getbyJsonObject(result);
                if(mapAll!=null){
                    // A reply without "code" makes toString throw here, and the same holds for
                    // "total" and "vipcnt" inside data.
                    String code = mapAll.get("code").toString();
                    if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
                        String data = mapAll.get("data").toString();
                        Log.e("test", "**** data == " + data);
                        Map<String,Object> mapdata = JsonAnalyze.getInstance().getbyJsonObject(data);
                        total = mapdata.get("total").toString();
                        vipcnt = mapdata.get("vipcnt").toString();

                    }

                }

            }
        }};

    /**
     * Ends the pull-to-refresh indicator before any parsing, so the indicator stops even when the
     * result is null or the code is not OK.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //停止刷新
            customerListFragment.listview.onHeaderRefreshComplete();

            String result=(String) msg.obj;
            if(result==null){
            }else{
                Map<String,Object> mapAll = JsonAnalyze.getInstance().getbyJsonObject(result);
                if(mapAll!=null){
                    String code = mapAll.get("code").toString();
                    if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
                        String data = mapAll.get("data").toString();
                        if(data!=null){
                            List<Map<String,Object>> list = JsonAnalyze.getInstance().getByJsonArray(data);
                            // The first element of the data array is treated as the root. Its id
                            // becomes the parent of the top-level nodes, and its children are
                            // flattened starting at depth list_index; an empty array throws here.
                            Map<String,Object> map = list.get(0);
                            String childrenT = map.get("children").toString();
                            String id = map.get("id").toString();
                            List<Map<String,Object>> maplist = JsonAnalyze.getInstance().getByJsonArray(childrenT);

                            // Cleared before rebuilding because GetAllList only appends; without
                            // this, a second load would make GetList return every level twice.
                            list_all.clear();
                            GetAllList(maplist,id,list_index);

                            list_current.clear();
                            // Rebuilt for the current depth from the fresh cache, so a refresh
                            // while inside the tree shows that depth's nodes.
                            list_current = GetList(fragment_index);

                            //更新显示
                            customerListFragment.setAdapter();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_visit);

        mActivity = this;
        instance = this;

        // Order matters. init sets type to 1 before initPopu ends with showColor, so the "all" row
        // is marked at start; with type still 0, showColor would change nothing.
        initFragment();
        init();
        initPopu();
    }

    private void initFragment() {

        fragments = new ArrayList<Fragment>();
        customerListFragment = new CustomerListFragment();
        customerList_ListFragment = new CustomerListListFragment();
        detail_ListFragment = new VisitDetailListFragment();

        fragments.add(customerListFragment);
        fragments.add(customerList_ListFragment);
        fragments.add(detail_ListFragment);

        fragmentManager = getSupportFragmentManager();
        // Drop fragments restored from a saved state so only the new ones below are shown.
        Fragment restored;
        // executePendingTransactions runs each removal at once, so the next findFragmentById sees
        // the next restored fragment instead of finding the same one again and looping.
        while ((restored = fragmentManager.findFragmentById(R.id.layout_customer_visit)) != null) {
            fragmentManager.beginTransaction().remove(restored).commit();
            fragmentManager.executePendingTransactions();
        }
        // All three fragments share one container and stay added; only their visibility changes
        // from here on.
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.layout_customer_visit, customerListFragment);
        transaction.add(R.id.layout_customer_visit, customerList_ListFragment);
        transaction.add(R.id.layout_customer_visit, detail_ListFragment);

        transaction.show(customerListFragment);
        transaction.hide(customerList_ListFragment);
        transaction.hide(detail_ListFragment);
        transaction.commit();

    }

    private void init(){

        img_visit_choose = (ImageView)findViewById(R.id.img_visit_choose);
        btn_customer_visit_back = (Button)findViewById(R.id.btn_customer_visit_back);
        btn_customer_visit_back.setOnClickListener(this);

        img_edit = (ImageView)findViewById(R.id.img_edit);
        img_edit.setOnClickListener(this);

        // Sentinel entries at position 0 keep list_sub_name.get(k) aligned with depth k; the "all"
        // case trims the stacks back to just this entry.
        list_sub_name.add("not_use");
        list_parent_name.add("not_use");

        ll_visit_new_reply = (LinearLayout)findViewById(R.id.ll_visit_new_reply);
        ll_visit_new_reply.setOnClickListener(this);

        ll_visit_customer_search = (LinearLayout)findViewById(R.id.ll_visit_customer_search);
        ll_visit_customer_search.setOnClickListener(this);

        rl_visit_bottom = (RelativeLayout)findViewById(R.id.rl_visit_bottom);

        tv_visit_title = (TextView)findViewById(R.id.tv_visit_title);

        ll_visit_choose = (LinearLayout)findViewById(R.id.ll_visit_choose);
        img_visit_choose = (ImageView)findViewById(R.id.img_visit_choose);
        ll_visit_choose.setOnClickListener(this);

        type = 1;

        // With no saved values the defaults "4" and "0" apply, which makes the screen read-only; a
        // non-numeric stored type makes parseInt throw.
        SharedPreferences userspf = getSharedPreferences("user", 0);

        String userType = userspf.getString("type", "4");

        String accountType = userspf.getString("accountType", "0");
        // accountType "1" grants editing whatever the user type; otherwise only user types 2 and
        // below may edit.
        if(accountType.equalsIgnoreCase("1")){

            bIsCanEdit=true;
            img_edit.setVisibility(View.VISIBLE);

        }else {

            //type不大于2时可编辑
            if(Integer.parseInt(userType)<=2)
            {
                bIsCanEdit=true;
                img_edit.setVisibility(View.VISIBLE);
            }else {

                bIsCanEdit=false;
                img_edit.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_customer_visit_back:

                // Mirrors onKeyDown. From depth 1 it pops one name and returns to the top list.
                // Deeper, e.g. depth 3 with stacks [not_use,a,b,c]: it pops c, drops to depth 1,
                // takes b off the stacks and calls showListFragment(b,...). That call pushes b
                // back and rebuilds depth 2.
                if(fragment_index==0){

                    finish();

                }else if(fragment_index==1){

                    list_sub_name.remove(list_sub_name.size() - 1);
                    list_parent_name.remove(list_parent_name.size() - 1);
                    fragment_index--;
                    showList();

                }else{

                    list_sub_name.remove(list_sub_name.size() - 1);
                    list_parent_name.remove(list_parent_name.size() - 1);
                    fragment_index--;
                    fragment_index--;
                    showListFragment(list_sub_name.remove(fragment_index + 1),list_parent_name.remove(fragment_index + 1));
                }

                break;

            case R.id.ll_visit_choose:
                img_visit_choose.setBackgroundResource(R.drawable.img_tabup);
                // The popup's dismiss listener swaps the arrow image back.
                popu_dialog.show();

                break;

            case R.id.img_edit:

                Intent intent = new Intent(CustomerVisitActivity.this,NewCustomerVisitActivity.class);
                startActivity(intent);

                break;

            case R.id.ll_visit_new_reply:

                Intent intent1 = new Intent(CustomerVisitActivity.this,NewReplyListActivity.class);
                startActivity(intent1);

                break;

            case R.id.ll_visit_customer_search:

                Intent intent2 = new Intent(CustomerVisitActivity.this,CustomerSearchActivity.class);
                startActivity(intent2);

                break;

            // Returns to the top of the tree: depth 0, name and parent stacks trimmed to the
            // sentinel, top list shown.
            case R.id.rl_visittype_all:
                type = 1;
                fragment_index=0;
                list_sub_name.subList(1, list_sub_name.size()).clear();
                list_parent_name.subList(1, list_parent_name.size()).clear();
                showList();
                showColor();
                popu_dialog.dismiss();

                break;

            // Only type and the visible pane change here; fragment_index and the stacks are left
            // as they were.
            case R.id.rl_visittype_mine:
                type = 2;
                showDetail();
                showColor();
                popu_dialog.dismiss();

                break;

            case R.id.rl_visittype_important:
                type = 3;
                showDetail();
                showColor();
                popu_dialog.dismiss();

                break;

        }
    }

    /**
     * If the fragment is already added, its onStart is called directly instead of adding it again;
     * the transaction then shows it and hides the two others.
     */
    public void showDetail(){

        transaction = fragmentManager.beginTransaction();
        if (detail_ListFragment.isAdded()) {
            detail_ListFragment.onStart();
        } else {
            transaction.add(R.id.layout_customer_visit, detail_ListFragment);
        }

        transaction.show(detail_ListFragment);
        transaction.hide(customerList_ListFragment);
        transaction.hide(customerListFragment);

        transaction.commit();

        detail_ListFragment.listview.onHeaderRefresh();
    }

    /**
     * After switching panes, list_current is refilled from the cached tree for the current depth,
     * without a new request, before the list's header refresh is triggered.
     */
    public void showList() {

        transaction = fragmentManager.beginTransaction();
        if (customerListFragment.isAdded()) {
            customerListFragment.onStart();
        } else {
            transaction.add(R.id.layout_customer_visit, customerListFragment);
        }

        transaction.show(customerListFragment);
        transaction.hide(customerList_ListFragment);
        transaction.hide(detail_ListFragment);

        transaction.commit();

        list_current.clear();
        list_current = GetList(fragment_index);
        customerListFragment.listview.onHeaderRefresh();

    }

    /**
     * The depth is raised and the stacks pushed before GetLeftRightList, which reads the new depth
     * from list_all and uses name to pick the selected left entry.
     */
    public void showListFragment(String name,String parent) {

        fragment_index++;

        list_sub_name.add(name);
        list_parent_name.add(parent);

        transaction = fragmentManager.beginTransaction();
        if (customerList_ListFragment.isAdded()) {
            customerList_ListFragment.onStart();
        } else {
            transaction.add(R.id.layout_customer_visit, customerList_ListFragment);
        }

        transaction.show(customerList_ListFragment);
        transaction.hide(customerListFragment);
        transaction.hide(detail_ListFragment);

        transaction.commit();

        GetLeftRightList(fragment_index,name,parent);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHeaderRefresh() {

    }

    /**
     * Network calls run on a new thread because Android forbids them on the main thread; the
     * result string is posted to numhandler, which continues on the main thread.
     */
    public void loadNum() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String url=ASCPUtil.getQueryClientPostCntTodayUrl();

                // httpSend is a shared field written from whichever loader thread runs last.
                httpSend = HttpSend.getInstance(mActivity);
                String result=httpSend.sendGetData(url);
                Message msg=new Message();
                msg.obj=result;
                numhandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches the tree on a worker thread and hands the raw reply to handler, which rebuilds
     * list_all and list_current.
     */
    public void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String url=ASCPUtil.getQueryWaiQingTreeUrl();

                httpSend = HttpSend.getInstance(mActivity);
                String result=httpSend.sendGetData(url);
                Message msg=new Message();
                msg.obj=result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /********************************************************************* 列表层次数据 *******************************************************************************/
    //全局变量
    public int list_index = 0;

    //全局变量 所有层级的列表缓存
    List<ListObject> list_all = new ArrayList<ListObject>();

    //全局变量 当前层级的列表
    public List<Map<String,Object>> list_current = new ArrayList<Map<String, Object>>();

    /**
     * Org-type nodes for the current depth's left pane. list_right.get(i) holds the children of
     * list_left.get(i).
     */
    public List<Map<String,Object>> list_left = new ArrayList<Map<String, Object>>();
    public List<List<Map<String,Object>>> list_right = new ArrayList<List<Map<String,Object>>>();

    //记录各级列表的名称和父节点
    public List<String> list_sub_name = new ArrayList<>();
    public List<String> list_parent_name = new ArrayList<>();

    //数据格式 index
    class ListObject{
        int index;
        List<Map<String,Object>> list;
    }

    //递归解析树形数据,按层级存入list_all
    public void GetAllList(List<Map<String,Object>> maplist,String parent,int index){

        List<Map<String,Object>> list_root = new ArrayList<Map<String, Object>>();
        for(Map<String,Object> mapData : maplist){

            Map<String,Object> map_out = new HashMap<String, Object>();
            String attributes = mapData.get("attributes").toString();//attributesMap
            Map<String,Object> map_attributes = JsonAnalyze.getInstance().getbyJsonObject(attributes);
            String btype = map_attributes.get("btype").toString();
            map_out.put("btype",btype);

            String imgpath = "";
            // imgpath and visitCount are only read for "acc" nodes. A missing key makes toString
            // throw, which is caught, so the value stays "".
            if(btype.equalsIgnoreCase("acc")){
                try{
                    imgpath = map_attributes.get("imgpath").toString();
                }catch(Exception e){

                }
            }
            map_out.put("imgpath",imgpath);

            String visitCount = "";
            if(btype.equalsIgnoreCase("acc")){
                try{
                    visitCount = map_attributes.get("visitCount").toString();
                }catch(Exception e){

                }
            }

            map_out.put("visitCount",visitCount);


            String text = mapData.get("text").toString();
            map_out.put("text",text);
            String id = mapData.get("id").toString();
            map_out.put("id",id);

            //动态添加children列表,如果这个列表不为空,说明列表需要展开,children添上;否则将children设为空
            String children = mapData.get("children").toString();
            List<Map<String,Object>> childrenlist;
            childrenlist = JsonAnalyze.getInstance().getByJsonArray(children);
            // A null or empty children array marks a leaf: haschildren "no" and children "".
            if (childrenlist!=null&&childrenlist.size() != 0) {

                GetAllList(childrenlist,id,index+1);

                map_out.put("haschildren", "yes");

                map_out.put("children", children);
            } else {
                map_out.put("haschildren", "no");

                map_out.put("children", "");
            }

            map_out.put("parent",parent);

            list_root.add(map_out);
        }

        ListObject lo = new ListObject();
        lo.index = index;
        lo.list = list_root;

        list_all.add(lo);
    }

    //在List<ListObject> list_all获得指定index的list
    public List<Map<String,Object>> GetList(int index){

        List<Map<String,Object>> list_result = new ArrayList<>();

        for(ListObject lo : list_all){
            if(lo.index==index){
                for(Map<String,Object> mapData : lo.list) {
                    list_result.add(mapData);
                }
            }
        }
        return list_result;

    }

    //根据层级生成左右两边的列表
    public void GetLeftRightList(int index,String name,String parent){

        list_left.clear();
        List<Map<String,Object>> list_sub = GetList(index);

        //左边的列表设置
        //如果是第一级别的,从list_current中取org类型的项
        if(index==1) {
            for (Map<String, Object> mapData : list_current) {

                String btype = mapData.get("btype").toString();
                mapData.get("haschildren").toString();

                if (btype.equalsIgnoreCase("org")) {
                    list_left.add(mapData);

                }
            }
        }else{

            // This branch reads list_right as left by the previous level, which is why list_right
            // is only cleared after the left pane is built.
            for (List<Map<String, Object>> list : list_right) {

                for (Map<String, Object> mapData : list) {

                    String parentTemp = mapData.get("parent").toString();

                    if (parentTemp.equalsIgnoreCase(parent)) {

                        String btype = mapData.get("btype").toString();
                        mapData.get("haschildren").toString();

                        if (btype.equalsIgnoreCase("org")) {
                            list_left.add(mapData);

                        }
                    }
                }
            }
        }


        //右边的列表设置
        //根据左边列表的Id进行匹配
        list_right.clear();

        // Builds one group per left entry in the same order, matching this depth's nodes whose
        // parent equals the entry's id, so right group i belongs to left row i. An entry with no
        // children gets an empty group.
        for(Map map : list_left){

            String id = map.get("id").toString();

            List<Map<String,Object>> listTemp = new ArrayList<Map<String, Object>>();

            for(Map<String,Object> mapDataTemp : list_sub){

                String parentT = mapDataTemp.get("parent").toString();

                if(parentT.equalsIgnoreCase(id)){
                    listTemp.add(mapDataTemp);
                }
            }

            list_right.add(listTemp);
        }

        //设置选中，找到左边列表中需要选中的名字
        int selectedIndex = 0;
        // Picks the first left entry whose text equals name ignoring case; if none matches,
        // selection stays at 0.
        for(int i=0; i<list_left.size(); i++){

            if(list_left.get(i).get("text").toString().equalsIgnoreCase(name)){
                selectedIndex = i;
                break;
            }
        }

        // Hands the finished titles and selection to the two-pane fragment, whose department list
        // must already exist.
        customerList_ListFragment.updateData(selectedIndex);
    }



    /**
     * Handles only a back-key press; any other key or action goes to the superclass. It returns
     * true when the press was consumed by finishing or by popping one level.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK==keyCode);
        if ( handled) {

            if(fragment_index==0){

                finish();

            }else if(fragment_index==1){

                list_sub_name.remove(list_sub_name.size() - 1);
                list_parent_name.remove(list_parent_name.size() - 1);
                fragment_index--;
                showList();

            }else{

                list_sub_name.remove(list_sub_name.size() - 1);
                list_parent_name.remove(list_parent_name.size() - 1);
                fragment_index--;
                fragment_index--;
                showListFragment(list_sub_name.remove(fragment_index + 1),list_parent_name.remove(fragment_index + 1));
            }

        }else{

            return super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    //--------------------------------------type--------------------------------------//
    private RelativeLayout view_visittype;

    private ImageView img_visittype_all,img_visittype_mine,img_visittype_important;
    private  RelativeLayout rl_visittype_all,rl_visittype_mine,rl_visittype_important;

    private Dialog popu_dialog;

    /**
     * Builds the type chooser as a dialog pinned to the top. Its y offset is 45 dp scaled by
     * ResUtils.density, e.g. density 2.0 gives 90 px, and its width is the display width.
     */
    private void initPopu() {
        View view = LayoutInflater.from(this).inflate(R.layout.visit_type, null);
        popu_dialog = new Dialog(this);

        popu_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//对话框宽度充满全屏

        WindowManager.LayoutParams params = popu_dialog.getWindow().getAttributes();
        params.y = (int)(45 * ResUtils.density);//dialog距离顶端距离45dp
        popu_dialog.getWindow().setAttributes(params);

        popu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        popu_dialog.setContentView(view);

        popu_dialog.getWindow().setGravity(Gravity.TOP);//显示在顶部

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();//为获取屏幕宽、高
        WindowManager.LayoutParams lp = popu_dialog.getWindow().getAttributes();//获取对话框当前的参数值
        lp.width = display.getWidth(); //宽度为屏幕宽度
        popu_dialog.getWindow().setAttributes(lp);//设置生效


        popu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                img_visit_choose.setBackgroundResource(R.drawable.img_tabdown);
            }
        });


        img_visittype_all = (ImageView) view.findViewById(R.id.img_visittype_all);
        img_visittype_mine = (ImageView) view.findViewById(R.id.img_visittype_mine);
        img_visittype_important = (ImageView) view.findViewById(R.id.img_visittype_important);

        rl_visittype_all = (RelativeLayout) view.findViewById(R.id.rl_visittype_all);
        rl_visittype_mine = (RelativeLayout) view.findViewById(R.id.rl_visittype_mine);
        rl_visittype_important = (RelativeLayout) view.findViewById(R.id.rl_visittype_important);

        view_visittype = (RelativeLayout) view.findViewById(R.id.view_visittype);

        rl_visittype_all.setOnClickListener(this);
        rl_visittype_mine.setOnClickListener(this);
        rl_visittype_important.setOnClickListener(this);

        popu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                img_visit_choose.setBackgroundResource(R.drawable.img_tabdown);
            }
        });
        showColor();

    }
    /**
     * Shows the check image for type 1, 2 or 3 and hides the other two; any other value leaves
     * them as they were.
     */
    private void showColor() {

        if(type == 1){
            img_visittype_all.setVisibility(View.VISIBLE);
            img_visittype_mine.setVisibility(View.GONE);
            img_visittype_important.setVisibility(View.GONE);
        }else if(type == 2){
            img_visittype_all.setVisibility(View.GONE);
            img_visittype_mine.setVisibility(View.VISIBLE);
            img_visittype_important.setVisibility(View.GONE);
        }else if(type == 3){
            img_visittype_all.setVisibility(View.GONE);
            img_visittype_mine.setVisibility(View.GONE);
            img_visittype_important.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Set by loadNum and loadData from their worker threads before each request.
     */
    protected HttpSend httpSend;



}

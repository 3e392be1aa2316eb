/*
 * Shows the signed-in account's contacts as a list sorted by first letter. The list is filled
 * first from the local contact database and then from paged server requests. onCreateView runs
 * init, which wires the list, the letter index and the search row, then dbshow, which opens the
 * database and shows any cached rows. Header and footer refreshes set page and call loadContracts,
 * which posts on a worker thread and hands the reply, tagged with its page, to contract_handler.
 * The handler drops stale replies, replaces the cached rows for accountId on page 1, appends each
 * page to listmap_contracts and re-sorts it.
 */
package com.lannovik.acsp.software.work;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.ContactsAdapter;
import com.lannovik.acsp.software.customer.manage.ContactdescActivity;
import com.lannovik.acsp.software.db.ContactDBHelper;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.AssortView;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactsListFragment extends Fragment implements View.OnClickListener, ListViewRefresh.OnHeaderRefreshListener, ListViewRefresh.OnFooterRefreshListener {

    private LinearLayout ll_contactslist_search;
    public ListViewRefresh listview;
    private AssortView assortview;
    /**
     * Points at the latest instance, assigned each time onCreateView runs.
     */
    public static ContactsListFragment instance = null;
    private HttpSend httpSend = null;
    private List<Map<String, Object>> listmap = null;
    /**
     * Accumulated rows across all loaded pages; it is replaced with a new list only when a page-1
     * reply succeeds, and the item click handler indexes into it, so its order must match the rows
     * on screen.
     */
    public List<Map<String, Object>> listmap_contracts = null;
    private ContactsAdapter adapter = null;
    /**
     * True when the last page came back full, meaning another page may exist; it is copied into
     * listview.isloading after each successful reply.
     */
    private boolean isloading = false;
    /**
     * Current page, starting at 1; size is both the number of rows requested per page and the
     * count a reply must reach to count as a full page.
     */
    private int page = 1;
    private int size = 20;
    private ContactDBHelper db = null;
    private SharedPreferences userspf;
    private String accountId;
    private Intent intent = null;
    private Bundle bundle = null;
    private ContactPinyinComparator pinyinComparator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contactslist, null);
        instance = this;
        init(view);
        dbshow();
        return view;
    }

    private void init(View view) {
        // accountId keys the cached rows in the database and is also written as myaccountId into
        // each downloaded row.
        userspf = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        accountId = userspf.getString("accountId", "");
        pinyinComparator = new ContactPinyinComparator();
        ll_contactslist_search = (LinearLayout) view.findViewById(R.id.ll_contactslist_search);
        listview = (ListViewRefresh) view.findViewById(R.id.listview_contractslist);
        listview.setonHeaderRefreshListener(this);
        listview.setonFooterRefreshListener(this);
        assortview = (AssortView) view.findViewById(R.id.contactslist_assortview);
        assortview.setOnTouchAssortListener(new onTouchAssortListener());
        ll_contactslist_search.setOnClickListener(this);
        // An empty adapter is set so the list has one before any data arrives; dbshow or a page-1
        // reply later swaps in an adapter over real rows.
        adapter = new ContactsAdapter(getActivity(),new ArrayList<Map<String,Object>>(),1);
        listview.setAdapter(adapter);
        listview.onHeaderRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_contactslist_search:
                intent = new Intent(getActivity(), SearchActivity.class);
                bundle = new Bundle();
                bundle.putInt("state", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderRefresh() {
        // Pulling down restarts from page 1 after a 500 ms delay; the reset runs on the main
        // thread before the request captures the page.
        listview.postDelayed(new Runnable() {

            @Override
            public void run() {
                page = 1;
                loadContracts();
            }
        }, 500);
    }

    @Override
    public void onFooterRefresh() {
        listview.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The page number advances before the request. The request captures page when it
                // starts, and the handler compares it with page again when the reply arrives.
                page = page + 1;
                loadContracts();
            }
        }, 500);
    }

    private void loadContracts() {
        // Captured on the main thread before the worker starts, so the request and its reply tag
        // use the same page even if page changes meanwhile.
        final int reqPage = page;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // page and size come from fields. A reply whose page no longer matches the current
                // page is dropped by the handler. Example: page=2, size=20 asks for rows
                // 21-40.
                String url = ASCPUtil.getqueryUserClientRelManListUrl() + "?page=" + reqPage + "&rows=" + size;
                httpSend = HttpSend.getInstance(getActivity());
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("clientid", ""));
                String result = httpSend.sendPostData(url, list);
                Message msg = new Message();
                msg.obj = result;
                msg.arg1 = reqPage;
                // contract_handler was created on the main thread, so the reply is handled there,
                // after onCreateView has finished and db exists.
                contract_handler.sendMessage(msg);
            }
        }).start();
    }

    Handler contract_handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Example: the user loads page 2, then pulls down before it answers; page is back to
            // 1, so the page-2 reply is ignored and cannot append to the fresh list.
            if (msg.arg1 != page) {
                return;
            }
            // The header's refreshing state ends for any current reply, even a null or unparseable
            // one.
            listview.onHeaderRefreshComplete();
            String r2 = (String) msg.obj;
            System.out.println("r2=" + r2);
            if (r2 != null) {
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(r2);
                if (map != null) {
                    String code = map.get("code").toString();
                    if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
                        String data = map.get("data").toString();
                        listmap = JsonAnalyze.getInstance().getByJsonArray(data);
                        // A successful first page replaces the cache: the account's stored rows
                        // are deleted and the new ones, each tagged with myaccountId, are
                        // inserted. If data does not parse to a list, listmap_contracts becomes
                        // empty and the cache is left as it was.
                        if (page == 1) {
                            listmap_contracts = new ArrayList<Map<String, Object>>();
                            if (listmap != null) {
                                db.delete(accountId);
                                for (int i = 0; i < listmap.size(); i++) {
                                    listmap.get(i).put("myaccountId", accountId);
                                }
                                db.insertContact(listmap);
                            }
                        }
                        if (listmap != null) {
                            // A full page (20 rows with the default size) leaves isloading true so
                            // the footer may request the next page; an empty or shorter page sets
                            // it false. Example: 20 rows on page 1 allows page 2, and 7 rows on
                            // page 2 ends paging.
                            if (listmap.size() == 0) {
                                isloading = false;
                            } else if (listmap.size() == size) {
                                isloading = true;
                                for (int i = 0; i < listmap.size(); i++) {
                                    listmap_contracts.add(listmap.get(i));
                                }
                            } else {
                                isloading = false;
                                for (int i = 0; i < listmap.size(); i++) {
                                    listmap_contracts.add(listmap.get(i));
                                }
                            }
                        }
                        listview.isloading = isloading;
                        // The whole accumulated list is re-sorted, so rows from a later page can
                        // land between earlier ones.
                        Collections.sort(listmap_contracts, pinyinComparator);
                        // Page 1 gets a new adapter over the new list; later pages only append to
                        // that same list and notify the existing adapter.
                        if (page == 1) {
                            adapter = new ContactsAdapter(getActivity(), listmap_contracts, 1);
                            listview.setAdapter(adapter);
                        } else if (page > 1) {
                            adapter.notifyDataSetChanged();
                        }
                        listview.setOnItemClickListener(new onItemClickListener());
                    } else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
                        MainActivity.instance.refreshtoken();
                    }
                }
            }
        }
    };

    private void dbshow() {
        // The database helper is created here, after init has started the first refresh; the
        // page-1 reply that uses db arrives later through the handler.
        db = new ContactDBHelper(getActivity());
        // A null result from the query leaves the empty adapter set by init in place.
        listmap_contracts = db.queryContactList(accountId);
        if (listmap_contracts != null) {
            adapter = new ContactsAdapter(getActivity(), listmap_contracts, 1);
            // Sorting by first letter gives the cached rows the same order a server load produces.
            Collections.sort(listmap_contracts, pinyinComparator);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new onItemClickListener());
        }
    }

    class onItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Intent intent = new Intent(getActivity(), ContactdescActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putString("id", listmap_contracts.get(position - 1).get("id")
                    .toString());
            bundle.putString("clientid", listmap_contracts.get(position - 1).get("clientid")
                    .toString());
            bundle.putString("userclientname", listmap_contracts.get(position - 1).get("clientName")
                    .toString());
            bundle.putString("relusername", listmap_contracts.get(position - 1).get("relusername")
                    .toString());
            bundle.putString("degreename", listmap_contracts.get(position - 1).get("degreename")
                    .toString());
            bundle.putString("mobile", listmap_contracts.get(position - 1).get("mobile")
                    .toString());
            bundle.putString("clientfax", listmap_contracts.get(position - 1).get("clientfax")
                    .toString());
            bundle.putString("qq", listmap_contracts.get(position - 1).get("qq")
                    .toString());
            bundle.putString("email", listmap_contracts.get(position - 1).get("email")
                    .toString());
            bundle.putString("weixin", listmap_contracts.get(position - 1).get("weixin")
                    .toString());
            bundle.putString("description", listmap_contracts.get(position - 1).get("description")
                    .toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    class onTouchAssortListener implements AssortView.OnTouchAssortListener {
        /**
         * The letter popup's view is inflated once, when init builds this listener, and reused for
         * every touch.
         */
        View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_menu_layout, null);
        TextView text = (TextView) layoutView.findViewById(R.id.text_menu_content);
        PopupWindow popupWindow;

        @Override
        public void onTouchAssortListener(String s) {
            //按下的时候弹出字母提示框
            if (popupWindow == null) {
                // The popup, 75 dp square and centred on the window, is created only on the first
                // touch of a gesture; later moves just change its letter.
                popupWindow = new PopupWindow(layoutView, ResUtils.dip2px(75), ResUtils.dip2px(75), false);
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
            text.setText(s);
            //滑动到相应的字母的Item
            if (adapter != null) {
                // The first character of the touched letter is looked up as a section; -1 means no
                // row starts with it, so the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listview.setSelection(position + 1);
                }
            }
        }

        @Override
        public void onTouchAssortUP() {
            // 松开 的时候隐藏
            if (popupWindow != null) {
                // Clearing the reference lets the next touch build and show a new popup.
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }
}

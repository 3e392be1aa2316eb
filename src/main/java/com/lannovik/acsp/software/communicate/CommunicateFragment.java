/*
 * Shows a paged list of talk posts for the signed-in account, first from a local database cache
 * and then from the server. After the view is created, onActivityCreated reads the account id,
 * wires up the list, fills it from TalkDBHelper and starts a header refresh. Header and footer
 * refreshes set page and call loadData, which fetches on a worker thread and hands the response
 * text to handler, tagged with its page. The handler parses it, rewrites the cache and rebuilds
 * the list on page 1, appends on later pages, and steps page back when a request fails.
 */
package com.lannovik.acsp.software.communicate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.CommunicateAdapter;
import com.lannovik.acsp.software.db.TalkDBHelper;
import com.lannovik.acsp.software.model.Talk;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend_Comm;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunicateFragment extends Fragment implements ListViewRefresh.OnHeaderRefreshListener,
        ListViewRefresh.OnFooterRefreshListener, View.OnClickListener {

    /**
     * Set in onCreateView, so it points at the fragment whose view was created most recently; it
     * is cleared when that fragment is destroyed.
     */
    public static CommunicateFragment instance = null;

    private View view;
    private TextView text_communicate_message;
    private SharedPreferences userspf;
    private String accountId;
    private ImageView img_communicate_edit;
    private Intent intent = null;
    /**
     * Whether more pages may exist; handleMessage sets it from the reply size and copies it to
     * listview.isloading.
     */
    private boolean isloading = false;

    public ListViewRefresh listview;
    public CommunicateAdapter adapter = null;
    private TalkDBHelper db = null;

    /**
     * Items parsed from the latest reply only; listmap_comm is the growing list the adapter shows
     * and item clicks index into.
     */
    private List<Map<String, Object>> listmap = null;
    public List<Map<String, Object>> listmap_comm = null;

    private HttpSend_Comm httpSend = null;

    /**
     * Page last requested, starting at 1; header refreshes reset it, footer refreshes advance it,
     * and failed replies on later pages step it back.
     */
    private int page = 1;

    /**
     * Page size sent to the server and compared with the reply length to decide whether more pages
     * exist.
     */
    private int size = 20;

    private int reply_size = 99;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply for a page other than the current one is outdated and is ignored.
            if (msg.arg1 != page) {
                return;
            }

            listview.onHeaderRefreshComplete();
            listview.onFooterRefreshComplete();
            isloading = false;
            String result = (String) msg.obj;
            // A null or 401 reply for page 3 sets page back to 2, so the next footer refresh asks
            // for page 3 again; page 1 is never lowered.
            if ((result == null || result.equals(String.valueOf(401))) && page > 1) {
                page -= 1;
            }
            if (result == null) {

                // With no reply, cached rows already shown keep the empty message hidden;
                // otherwise the list is swapped for an empty adapter.
                if (listmap_comm != null && listmap_comm.size() > 0) {
                    text_communicate_message.setVisibility(View.GONE);
                } else {

                    text_communicate_message.setVisibility(View.VISIBLE);
                    adapter = new CommunicateAdapter(getActivity(), new ArrayList<Map<String, Object>>(),
                            1);
                    listview.setAdapter(adapter);
                }
            } else if (result.equals(String.valueOf(401))) {
                // On 401 the list is left unchanged and only the token refresh is requested; page
                // was already stepped back above.
                MainActivity.instance.refreshtoken();
            } else {
                // 下载成功

                listmap = JsonAnalyze.getInstance().getByJsonArray(result);
                // A page 1 reply replaces everything: listmap_comm restarts empty, and this
                // account's cached rows are deleted and replaced by the parsed items, each tagged
                // with accountId. The full parsed list is cached, including any extra item dropped
                // below.
                if (page == 1) {
                    listmap_comm = new ArrayList<Map<String, Object>>();
                    List<Map<String, Object>> li = listmap;
                    if (li != null) {
                        for (int i = 0; i < li.size(); i++) {
                            li.get(i).put("accountId", accountId);
                        }
                        db.delete(accountId);
                        db.insertTalk(li);
                    }
                }
                if (listmap != null) {

                    // With size 20, a reply of 21 items adds the first 20 and keeps isloading
                    // true; a reply of 20 or fewer adds every item and sets isloading false.
                    if (listmap.size() == 0) {
                        isloading = false;
                    } else if (listmap.size() > size) {
                        // more than a page returned: further pages exist, the extra last item is skipped
                        isloading = true;

                        for (int i = 0; i < listmap.size() - 1; i++) {
                            listmap_comm.add(listmap.get(i));
                        }
                    } else {
                        isloading = false;
                        for (int i = 0; i < listmap.size(); i++) {
                            listmap_comm.add(listmap.get(i));
                        }
                    }
                }
                listview.isloading = isloading;
                if (listmap_comm != null && listmap_comm.size() > 0) {
                    text_communicate_message.setVisibility(View.GONE);
                } else {

                    text_communicate_message.setVisibility(View.VISIBLE);
                }
                // Page 1 gets a new adapter over the new listmap_comm; later pages were appended
                // into the list the adapter already holds, so a redraw is enough.
                if (page == 1) {
                    adapter = new CommunicateAdapter(getActivity(), listmap_comm, 1);
                    listview.setAdapter(adapter);
                } else if (page > 1) {
                    adapter.notifyDataSetChanged();
                }

                listview.setOnItemClickListener(new onItemclickListener());
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.main_frag_communicate, null);

        instance = this;

        return view;
    }

    @Override
    public void onDestroy() {
        // The check keeps a newer fragment's reference when an older one is destroyed after it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: init needs view from onCreateView, dbshow needs listview from init, and
        // dbshow creates db, which a page 1 reply writes to, before the first request starts.
        init();
        dbshow();
        listview.onHeaderRefresh();

    }

    private void init() {
        userspf = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        accountId = userspf.getString("accountId", "");

        img_communicate_edit = (ImageView) view.findViewById(R.id.img_communicate_edit);
        text_communicate_message = (TextView) view.findViewById(R.id.text_communicate_message);
        listview = (ListViewRefresh) view.findViewById(R.id.list_communicate);
        listview.setonHeaderRefreshListener(this);

        listview.setonFooterRefreshListener(this);

        img_communicate_edit.setOnClickListener(this);

        // Starts with an empty adapter so the list has one before dbshow replaces it.
        adapter = new CommunicateAdapter(getActivity(), new ArrayList<Map<String, Object>>(), 1);
        listview.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_communicate_edit:

                // Opens SendTalkActivity with state 1 in its extras.
                intent = new Intent(getActivity(), SendTalkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("state", 1);
                intent.putExtras(bundle);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onHeaderRefresh() {
        // Runs after 500 ms; without a network it only ends the header animation and shows a
        // toast, leaving page and the list unchanged.
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtil.isNetworkAvailable(getActivity())) {
                    page = 1;

                    loadData();
                } else {
                    listview.onHeaderRefreshComplete();
                    AppUtil.showToast(getActivity(), "网络连接异常，请先检查网络连接状态");
                }
            }
        }, 500);

    }

    @Override
    public void onFooterRefresh() {
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtil.isNetworkAvailable(getActivity())) {
                    // page is advanced before the request; if the reply is null or 401 the handler
                    // steps it back.
                    page += 1;
                    loadData();
                } else {
                    listview.onFooterRefreshComplete();
                    AppUtil.showToast(getActivity(), "网络连接异常，请先检查网络连接状态");
                }
            }
        }, 500);

    }

    private void loadData() {
        // page is taken when loadData is called, after onHeaderRefresh or onFooterRefresh has set
        // it; the reply carries it back in arg1.
        final int reqPage = page;
        // The request runs off the main thread; its result goes through handler, so the list and
        // views are changed in handleMessage.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // For page 2 this appends
                // /posts?page=2&size=20&type=latest&reply_size=99&reply_sort=1 to the interacts
                // base URL.
                String url = ASCPUtil.getUserInteractsUrl() + "/posts?page=" + reqPage + "&size=" + size
                        + "&type=latest&reply_size=" + reply_size + "&reply_sort=" + 1;
                httpSend = HttpSend_Comm.getInstance(getActivity());
                String result = httpSend.sendGetData(url);

                Message msg = new Message();
                msg.obj = result;
                msg.arg1 = reqPage;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Shows cached posts at once, converting each Talk to a map with the keys the adapter and item
     * clicks read from server items.
     */
    private void dbshow() {

        // db is kept in a field because the handler rewrites the cache on page 1 replies.
        db = new TalkDBHelper(getActivity());
        List<Talk> listTalk = db.queryTalkList(accountId);
        listmap_comm = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < listTalk.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", listTalk.get(i).getTid());
            map.put("content", listTalk.get(i).getContent());
            map.put("author", listTalk.get(i).getAuthor());
            map.put("companyId", listTalk.get(i).getCompanyId());
            map.put("organizationId", listTalk.get(i).getOrganizationId());
            map.put("images", listTalk.get(i).getImages());
            map.put("favCount", listTalk.get(i).getFavCount());
            map.put("replyCnt", listTalk.get(i).getReplyCnt());
            map.put("favored", listTalk.get(i).getFavored());
            map.put("replies", listTalk.get(i).getReplies());
            map.put("createTime", listTalk.get(i).getCreateTime());
            map.put("accountId", listTalk.get(i).getAccountId());

            listmap_comm.add(map);
        }
        adapter = new CommunicateAdapter(getActivity(), listmap_comm, 1);

        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new onItemclickListener());

    }

    class onItemclickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), CommunicateDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("state", 1);
            // Positions in the list view are one ahead of listmap_comm indexes, so position 1
            // opens item 0; each map must hold every key read here, because toString is called on
            // each value.
            bundle.putInt("talkposition", position - 1);
            bundle.putString("id", listmap_comm.get(position - 1).get("id").toString());
            bundle.putString("authorlist", listmap_comm.get(position - 1).get("author").toString());
            bundle.putString("content", listmap_comm.get(position - 1).get("content").toString());

            bundle.putString("replieslist", listmap_comm.get(position - 1).get("replies").toString());
            bundle.putString("imageslist", listmap_comm.get(position - 1).get("images").toString());
            bundle.putString("createTime", listmap_comm.get(position - 1).get("createTime").toString());

            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the current listmap_comm when the fragment returns to the foreground; the
        // null check covers an adapter not yet created.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}

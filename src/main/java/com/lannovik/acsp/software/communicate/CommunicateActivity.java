/*
 * Shows a paged list of posts fetched from a server, starting from rows cached in a local database
 * for the signed-in account. onCreate reads accountId from the "user" preferences, builds the
 * views, fills the list from TalkDBHelper in dbshow, then calls the list view's onHeaderRefresh.
 * Pull-down and scroll-up each wait 500 ms, set page and call loadData, which fetches on a
 * background thread and posts the reply to handler. handler drops replies for other pages, appends
 * rows to listmap_comm and, on page 1, replaces the cached rows. Tapping a row opens
 * CommunicateDetailsActivity with that post's fields, and back releases cached images before
 * finishing.
 */
package com.lannovik.acsp.software.communicate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.CommunicateAdapter;
import com.lannovik.acsp.software.db.TalkDBHelper;
import com.lannovik.acsp.software.image.ImageLoader;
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

public class CommunicateActivity extends BaseActivity implements
		View.OnClickListener, ListViewRefresh.OnHeaderRefreshListener,
		ListViewRefresh.OnFooterRefreshListener {
	public static CommunicateActivity instance;// 当前对象引用
	private Button btn_communicate_back;
	private ImageView img_communicate_edit;// 编辑（发表交流）
	public ListViewRefresh listview;// 交流列表
	private TextView text_communicate_message;// 没有交流
	private Intent intent = null;
	/**
	 * Recomputed from every parsed reply and copied to listview.isloading; it is true only when a
	 * reply held more than size rows.
	 */
	private boolean isloading = false;// 是否可以下拉加载
	public CommunicateAdapter adapter = null;
	private SharedPreferences userspf;
	private String accountId;
	private TalkDBHelper db = null;
	/**
	 * Holds only the latest reply's parsed rows, while listmap_comm accumulates every row shown in
	 * the list.
	 */
	private List<Map<String, Object>> listmap = null;
	public List<Map<String, Object>> listmap_comm = null;
	private HttpSend_Comm httpSend = null;
	private int page = 1;// 当前页码
	/**
	 * Sent as the page size, and also the threshold in handler: a reply longer than size sets
	 * isloading and has its extra row dropped.
	 */
	private int size = 20;// 每页条数
	/**
	 * Sent as reply_size in every request URL.
	 */
	private int reply_size = 99;
	private Activity mactivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communicate);

		AppUtil.setVMHeapSize();// 设置虚拟机堆内存
		// Holds the most recently created activity. It is cleared when that activity is destroyed.
		instance = this;
		mactivity = this;
		init();
		// dbshow must run before any reply arrives: it creates db, which handler uses on page-1
		// replies, and it sets listmap_comm, which later pages append to.
		dbshow();
		listview.onHeaderRefresh();
	}

	// 初始化
	private void init() {
		userspf = getSharedPreferences("user", MODE_PRIVATE);
		// Defaults to an empty string when nothing is stored; cached rows are queried and deleted
		// by this value.
		accountId = userspf.getString("accountId", "");
		btn_communicate_back = (Button) findViewById(R.id.btn_communicate_back);
		img_communicate_edit = (ImageView) findViewById(R.id.img_communicate_edit);
		text_communicate_message = (TextView) findViewById(R.id.text_communicate_message);
		listview = (ListViewRefresh) findViewById(R.id.list_communicate);
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
		btn_communicate_back.setOnClickListener(this);
		img_communicate_edit.setOnClickListener(this);
		// Starts with an empty adapter; dbshow and handler replace it with ones over real rows.
		adapter = new CommunicateAdapter(mactivity,
				new ArrayList<Map<String, Object>>(), 1);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_communicate_back:// 返回
			// Parses each post's images JSON array and passes every entry's guid to
			// ImageLoader.recyleMemoryCache before finishing; onKeyDown repeats this for the
			// hardware back key.
			if (listmap_comm != null) {
				for (int i = 0; i < listmap_comm.size(); i++) {
					String images = listmap_comm.get(i).get("images")
							.toString();
					if (!AppUtil.isTrimempty(images)) {
						List<Map<String, Object>> imagelist = JsonAnalyze
								.getInstance().getByJsonArray(images);
						if (imagelist != null) {
							for (int j = 0; j < imagelist.size(); j++) {
								ImageLoader.getInstance(mactivity)
										.recyleMemoryCache(
												imagelist.get(j).get("guid")
														.toString());
							}
						}
					}

				}
			}
			finish();
			break;
		case R.id.img_communicate_edit:// 编辑（发表交流）
			intent = new Intent(mactivity, SendTalkActivity.class);
			Bundle bundle = new Bundle();
			// state 1 is passed to SendTalkActivity through the extras.
			bundle.putInt("state", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {// 下拉刷新
		// Waits 500 ms, then restarts from page 1; without a network it only ends the header
		// refresh and shows a toast.
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					page = 1;
					loadData();
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);

	}

	@Override
	public void onFooterRefresh() {// 滚动加载数据
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					// page is advanced before the request. handler steps it back on failure, so a
					// failed load of page 3 returns page to 2 and the next scroll asks for page 3
					// again.
					page++;
					loadData();
				} else {
					listview.onFooterRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);

	}

	/**
	 * 向服务器请求数据
	 */
	private void loadData() {
		// The request runs off the main thread, and handler applies the reply to the views. page
		// is taken when loadData is called; the reply carries it back in arg1.
		final int reqPage = page;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = ASCPUtil.getUserInteractsUrl() + "/posts?"
						+ "page=" + reqPage + "&size=" + size
						+ "&type=latest&reply_size=" + reply_size
						+ "&reply_sort=1";
				httpSend = HttpSend_Comm.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				msg.arg1 = reqPage;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			// A reply for a page other than the current one is outdated and is ignored.
			if (msg.arg1 != page) {
				return;
			}
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			isloading = false;
			String result = (String) msg.obj;
			System.out.println("rrr=" + result);
			// A null or 401 reply past the first page undoes the increment made in
			// onFooterRefresh.
			if ((result == null || result.equals(String.valueOf(401))) && page > 1) {
				page--;
			}
			if (result == null) {
				// With no reply, any rows already shown stay on screen; only an empty list swaps
				// in a blank adapter and shows the no-posts text.
				if (listmap_comm != null && listmap_comm.size() > 0) {
					text_communicate_message.setVisibility(View.GONE);
				} else {
					text_communicate_message.setVisibility(View.VISIBLE);
					adapter = new CommunicateAdapter(mactivity,
							new ArrayList<Map<String, Object>>(), 1);
					listview.setAdapter(adapter);
				}
			} else if (result.equals(String.valueOf(401))) {
				// accessToken过期刷新accessToken
				MainActivity.instance.refreshtoken();
			} else {
				listmap = JsonAnalyze.getInstance().getByJsonArray(result);
				// A first-page reply starts a fresh accumulated list. It also replaces this
				// account's cached rows with the new ones, each tagged with accountId so dbshow's
				// query finds them next time.
				if (page == 1) {
					listmap_comm = new ArrayList<Map<String, Object>>();
					final List<Map<String, Object>> li = listmap;
					if (li != null) {
						for (int i = 0; i < li.size(); i++) {
							li.get(i).put("accountId", accountId);
						}
						db.delete(accountId);
						db.insertTalk(li);

					}
				}
				if (listmap != null) {
					if (listmap.size() == 0) {
						isloading = false;
					} else if (listmap.size() > size) {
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
				// Page 1 gets a new adapter over the new list; later pages appended to the same
				// listmap_comm, so they only notify the existing adapter.
				if (page == 1) {
					adapter = new CommunicateAdapter(mactivity, listmap_comm, 1);
					listview.setAdapter(adapter);
				} else if (page > 1) {
					listview.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					listview.setVisibility(View.VISIBLE);
				}
				// The item listener is set again after every parsed reply, so taps always read the
				// current listmap_comm.
				listview.setOnItemClickListener(new onItemclickListener());
			}
		};
	};

	private void dbshow() {
		// Builds one map per cached Talk under the same keys that the click listener and the
		// image-release loops read.
		db = new TalkDBHelper(mactivity);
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
		adapter = new CommunicateAdapter(mactivity, listmap_comm, 1);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemclickListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// Redraws from the current rows, so changes made to listmap_comm while the activity
			// was paused appear on return.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * list点击事件
	 * 
	 */
	class onItemclickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			Intent intent = new Intent(mactivity,
					CommunicateDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("state", 1);
			// List positions run one ahead of listmap_comm indexes, so tapping position 1 opens
			// row 0; that index is also sent as talkposition.
			bundle.putInt("talkposition", position - 1);
			bundle.putString("id",
					listmap_comm.get(position - 1).get("id").toString());
			bundle.putString("authorlist",
					listmap_comm.get(position - 1).get("author").toString());
			bundle.putString("content",
					listmap_comm.get(position - 1).get("content").toString());
			bundle.putString("replieslist",
					listmap_comm.get(position - 1).get("replies").toString());
			bundle.putString("imageslist",
					listmap_comm.get(position - 1).get("images").toString());
			bundle.putString("createTime",
					listmap_comm.get(position - 1).get("createTime").toString());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listmap_comm != null) {
				for (int i = 0; i < listmap_comm.size(); i++) {
					String images = listmap_comm.get(i).get("images")
							.toString();
					if (!AppUtil.isTrimempty(images)) {
						List<Map<String, Object>> imagelist = JsonAnalyze
								.getInstance().getByJsonArray(images);
						if (imagelist != null) {
							for (int j = 0; j < imagelist.size(); j++) {
								ImageLoader.getInstance(mactivity)
										.recyleMemoryCache(
												imagelist.get(j).get("guid")
														.toString());
							}
						}
					}

				}
			}
			finish();
			// Returning true consumes the back key, so the default back handling does not also run
			// after finish.
			return true;
		}
		// Only the back key is consumed here. Other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

}

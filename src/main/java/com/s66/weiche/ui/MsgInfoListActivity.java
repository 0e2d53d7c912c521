/*
 * Shows stored messages in a paged pull-to-refresh list, reading each page from DatabaseConn and
 * appending it to an in-memory adapter. onCreate builds the views with initView and then loads
 * page 0. Refresh and clear reset pageNo and empty the adapter before reloading, while load-more
 * advances pageNo only while hasMoreData is set. queryData is the single loading path; a failure
 * reaches the handler as a HttpResult message, which shows a toast. Tapping an item marks it read
 * in the database and in memory, then opens MyWebBrowserActivity with the item's getImg() value as
 * the theUrl extra.
 */
package com.s66.weiche.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hillpool.ApplicationTool;
import com.hillpool.model.HttpResult;
import com.hillpool.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.hillpool.pulltorefreshlistview.PullToRefreshListView;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.db.DatabaseConn;
import com.s66.weiche.model.MsgInfo;

import java.util.ArrayList;
import java.util.List;

public class MsgInfoListActivity extends BaseNoTitleBarActivity implements View.OnClickListener {
    MyAdapter adapter;
    ImageView back_button;
    TextView clear_textView;
    TextView noData_textView;

    PullRefreshAndLoadMoreListView order_listView;
    /**
     * Page index passed to queryMsgInfo together with pageSize. Refresh and clear set it back to
     * 0, and only load-more increments it.
     */
    int pageNo = 0;
    int pageSize = 10;
    /**
     * Set after each query to whether the page came back full. With pageSize 10, a page of 10 rows
     * gives true and a page of 7 gives false. A last page of exactly 10 leaves it true, so one
     * more load-more fetches an empty page and only then sets it false.
     */
    boolean hasMoreData = true;
    public static final int MsgCodeXXX = 1001;
    /**
     * Code for a failed query; msg.obj carries the HttpResult whose data becomes the toast text.
     */
    public final static int msgQueryFail = 1002;

    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case msgQueryFail:
                    HttpResult hr = (HttpResult) msg.obj;
                    if (hr != null) {
                        // Uses the string form of getData() when it is set, otherwise the fixed
                        // fallback text.
                        HlpUtils.showToast(getApplicationContext(), hr.getData() == null ? "查询失败，请稍后再试" : hr.getData().toString());
                    }
                    break;
            }

            // Runs for every message, including the failure case, so normal callback and
            // handleMessage dispatch still happens after the toast.
            super.dispatchMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msginfo);

        // Registered in the shared activitis list here and removed again in onDestroy.
        ApplicationTool.getInstance().activitis.add(this);
        // Must run before queryData, which relies on adapter and order_listView being set.
        initView();

        pageNo = 0;
        queryData();
    }

    private void queryData() {
        DatabaseConn db = new DatabaseConn(getApplicationContext());

        Cursor cursor = null;
        try {
            cursor = db.queryMsgInfo(pageNo, pageSize);

            List<MsgInfo> list = new ArrayList<>();
            // A null cursor gives an empty list, so the adapter keeps its items while the
            // indicators and flags are still updated.
            while (cursor != null && cursor.moveToNext()) {
                MsgInfo mi = new MsgInfo();
                // Each column is looked up by its DatabaseConn constant and copied into one
                // MsgInfo per row.
                mi.setId(cursor.getInt(cursor.getColumnIndex(DatabaseConn.Column_ID)));
                mi.setHasRead(cursor.getString(cursor.getColumnIndex(DatabaseConn.Column_hasRead)));
                mi.setContent(cursor.getString(cursor.getColumnIndex(DatabaseConn.Column_content)));
                mi.setCreatetime(cursor.getString(cursor.getColumnIndex(DatabaseConn.Column_createtime)));
                mi.setImg(cursor.getString(cursor.getColumnIndex(DatabaseConn.Column_img)));
                mi.setOrderid(cursor.getInt(cursor.getColumnIndex(DatabaseConn.Column_orderid)));
                mi.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseConn.Column_title)));
                mi.setWcMsgType(cursor.getString(cursor.getColumnIndex(DatabaseConn.Column_wcMsgType)));
                list.add(mi);
            }

            // Appends rather than replaces, so callers that want a fresh list clear the adapter
            // first, as onRefresh and clearData do.
            adapter.addItems(list);
            adapter.notifyDataSetChanged();

            // Both indicators are ended whichever gesture started the query, because one method
            // serves refresh and load-more. A failed query ends them in the catch below.
            order_listView.onRefreshComplete();
            order_listView.onLoadMoreComplete();

            // list is never null at this point, so this reduces to whether the page size was
            // reached.
            hasMoreData = (list != null && list.size() == pageSize) ? true : false;

            // Checks the adapter's total count, not this page, so an empty later page keeps the
            // list shown.
            if (adapter.getCount() == 0) {
                noData_textView.setVisibility(View.VISIBLE);
            } else {
                noData_textView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HttpResult hr = new HttpResult();
            // In debug builds the exception message becomes the toast text; otherwise the handler
            // shows its fallback text.
            hr.setData(Config.debug ? e.getMessage() : null);
            handler.obtainMessage(msgQueryFail, hr).sendToTarget();
            order_listView.onRefreshComplete();
            order_listView.onLoadMoreComplete();
        } finally {
            // Runs on both the success and failure paths, so the cursor is closed either way.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        noData_textView = findViewById(R.id.noData_textView);
        back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(this);
        clear_textView = findViewById(R.id.clear_textView);
        clear_textView.setOnClickListener(this);
        order_listView = findViewById(R.id.order_listView);
        adapter = new MyAdapter(getApplicationContext());
        order_listView.setAdapter(adapter);
        order_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions are shifted by one relative to the adapter items, and position 0
                // is the pull-to-refresh header
                if (position > 0 && position <= adapter.getCount()) {
                    // Positions 1 to getCount() pass the check, so the last item is reached as
                    // position getCount() minus one.
                    MsgInfo info = adapter.getItem(position - 1);

                    DatabaseConn db = new DatabaseConn(getApplicationContext());
                    // The database row is updated first; setting the in-memory flag to "1" then
                    // makes getView draw the gray dot once the adapter is notified.
                    db.updateMsgRead(info);

                    info.setHasRead("1");
                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent(MsgInfoListActivity.this, MyWebBrowserActivity.class);
                    intent.putExtra("theUrl", info.getImg());
                    startActivity(intent);
                }
            }

        });
        order_listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageNo = 0;
                // The adapter is emptied and redrawn before the query, so page 0 replaces the old
                // rows instead of being appended to them.
                adapter.clearData();
                adapter.notifyDataSetChanged();

                queryData();
            }
        });
        order_listView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When no more data is expected, nothing is queried; the scroll listener below
                // ends the load-more indicator once scrolling stops.
                if (hasMoreData) {
                    pageNo++;
                    queryData();
                }
            }
        });

        order_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Ends a load-more indicator left running because onLoadMore skipped the query.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !hasMoreData) {
                    order_listView.onLoadMoreComplete();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationTool.getInstance().activitis.remove(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;

            case R.id.clear_textView:
                clearData();
                break;
        }
    }

    private void clearData() {
        DatabaseConn db = new DatabaseConn(getApplicationContext());
        // Stored messages are cleared, then page 0 is reloaded. queryData redraws the emptied
        // adapter and shows the no-data text if nothing remains.
        db.clearMsgInfo();

        pageNo = 0;
        adapter.clearData();
        queryData();
    }

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView time_textView;
        TextView content_textView;
        TextView title_textView;
        ImageView new_imageView;
    }

    class MyAdapter extends BaseAdapter {

        public MyAdapter(Context context) {
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Null until the first addItems call; getCount and getItem treat null as an empty list.
         */
        List<MsgInfo> items;
        private LayoutInflater mInflater = null;

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * The parameter shadows the field; this.items is the adapter's list and items is the
         * incoming page.
         */
        public void addItems(List<MsgInfo> items) {
            if (this.items == null) {
                this.items = new ArrayList<MsgInfo>();
            }

            this.items.addAll(items);
        }

        public void clearData() {
            if (items != null) {
                items.clear();
            }
        }

        @Override
        public MsgInfo getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not follow an item across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder holder;

            // A null contentView means no row is being recycled, so one is inflated and its holder
            // stored; otherwise the stored holder is reused.
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = mInflater.inflate(R.layout.activity_msginfo_adapter, null);
                holder.time_textView = contentView.findViewById(R.id.time_textView);
                holder.content_textView = contentView.findViewById(R.id.content_textView);
                holder.title_textView = contentView.findViewById(R.id.title_textView);
                holder.new_imageView = contentView.findViewById(R.id.new_imageView);

                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }

            MsgInfo info = items.get(position);
            if (info != null) {
                holder.time_textView.setText(info.getCreatetime());
                holder.title_textView.setText(info.getTitle());
                holder.content_textView.setText(info.getContent());
                // Only the exact string "1" counts as read; null or any other value shows the red
                // dot.
                if ("1".equals(info.getHasRead())) {
                    holder.new_imageView.setImageResource(R.drawable.bg_circle_gray);
                } else {
                    holder.new_imageView.setImageResource(R.drawable.bg_circle_red);
                }
            }

            return contentView;
        }
    }
}

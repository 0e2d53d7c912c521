/*
 * Shows the signed-in user's orders as a paged list that reloads each time the screen resumes or
 * is pulled down, and appends the next page when the user scrolls to the end. Each query fetches
 * one page on a background thread and hands the reply back to the main thread, where a list
 * version counter throws away replies that belong to a list cleared since. The fields pageNo,
 * totalPage, hasMoreData and listVersion are shared by the refresh, load-more and reply paths.
 * Tapping an order opens a payment, rating or order screen, chosen by the mode and the order's
 * status codes.
 */
package com.s66.weiche.ui;

import android.content.Context;
import android.content.Intent;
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

import com.alibaba.fastjson.JSON;
import com.hillpool.ApplicationTool;
import com.hillpool.model.HttpResult;
import com.hillpool.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.hillpool.pulltorefreshlistview.PullToRefreshListView;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.OrderDataService;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程
 *
 * @ClassName MyOrderListActivity
 */
public class MyOrderListActivity extends BaseNoTitleBarActivity implements
        View.OnClickListener {

    ImageView back_button;
    PullRefreshAndLoadMoreListView order_listView;
    TextView noData_textView;// 无记录时显示的
    /**
     * Copied from the application once in onCreate. Values of 10 and above versus 9 and below
     * decide which query argument carries the user id, and whether a tap can open the payment or
     * rating screens.
     */
    int currentMode;

    public static final int MsgCodeXXX = 1001;
    /**
     * The handler acts only on msgQueryFail; any other code falls to its default branch.
     */
    public static final int msgQueryFail = 1002;

    /**
     * Pages are numbered from 1. pageSize is both the request size and the count a full page must
     * reach before more data is assumed.
     */
    int pageNo = 1;
    int pageSize = 5;
    /**
     * Set only from the reply to page 1, so later pages are judged against the total reported when
     * the list was last reloaded.
     */
    int totalPage = 0;
    boolean hasMoreData = true;// 是否有更多的可供加载
    int listVersion = 0;// 每次清空列表加一

    MyAdapter adapter;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so this code may touch the list and text views.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case msgQueryFail:
                    // 失败
                    HttpResult result = (HttpResult) msg.obj;
                    if (result != null) {
                        HlpUtils.showToast(
                                getApplicationContext(),
                                result.getData() == null ? "查询订单失败，请稍后再试"
                                        : result.getData().toString());
                    }
                    // Both completion calls are made because the failed query may have come from a
                    // refresh or a load-more, and the message does not say which.
                    order_listView.onRefreshComplete();
                    order_listView.onLoadMoreComplete();
                    // A failed load-more page is asked for again by the next load-more.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // If nothing has loaded, for example because page 1 failed, the no-data text
                    // is shown instead of an empty list.
                    if (adapter.getCount() == 0) {
                        noData_textView.setVisibility(View.VISIBLE);
                    } else {
                        noData_textView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // After the switch, the message still goes on to the default handling, which calls
            // handleMessage.
            super.dispatchMessage(msg);
        }
    };

    /**
     * 查询订单
     */
    private void queryData() {
        // The network call runs off the main thread. Success is posted back with runOnUiThread and
        // failure goes through handler. With no user info, the thread ends without touching the
        // list. A reply to a query made before the list was last cleared is dropped.
        final int version = listVersion;
        new Thread(new Runnable() {

            @Override
            public void run() {
                OrderDataService orderDataService = new OrderDataService(
                        getApplicationContext());
                // With no user info the thread ends quietly, so neither the refresh nor the
                // load-more indicator is completed here.
                UserInfo userInfo = ((ApplicationTool) getApplication())
                        .getUserInfo();
                if (userInfo != null) {
                    try {
                        // Exactly one of the first two id arguments gets the user id: mode 12
                        // fills the first, mode 3 fills the second. The third is always null.
                        // pageNo is read when the thread runs, not when the query was started.
                        HttpResult result = orderDataService
                                .getMyOrders(
                                        pageNo,
                                        pageSize,
                                        currentMode > 9 ? userInfo.getId()
                                                : null,
                                        currentMode < 10 ? userInfo.getId()
                                                : null, null);
                        if (result != null && result.isSuccess()) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (version != listVersion) {
                                        return;
                                    }
                                    // Only the first page sets the total, so a reload is needed to
                                    // pick up a changed page count.
                                    if (pageNo == 1) {
                                        totalPage = result.getTotalpage();
                                    }
                                    List<OrderInfo> list = JSON.parseArray(result.getData().toString(),
                                            OrderInfo.class);
                                    adapter.addItems(list);
                                    adapter.notifyDataSetChanged();
                                    order_listView.onRefreshComplete();
                                    order_listView.onLoadMoreComplete();
                                    // Example with pageSize 5 and totalPage 3: page 2 returns 5
                                    // items, so 2 < 3 and more data is allowed. Page 3 returns 5
                                    // items, but 3 < 3 fails, so loading stops. A short page of 4
                                    // stops it at once.
                                    hasMoreData = list != null
                                            && list.size() == pageSize
                                            && pageNo < totalPage ? true
                                            : false;
                                    if (adapter.getCount() == 0) {
                                        noData_textView.setVisibility(View.VISIBLE);
                                    } else {
                                        noData_textView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            // A null result or an unsuccessful result both go to the handler. With
                            // a null result no toast is shown, but the indicators are still
                            // completed.
                            handler.obtainMessage(msgQueryFail, result)
                                    .sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception is wrapped in an HttpResult so it takes the same failure
                        // path. Outside debug its data is null, which makes the toast fall back to
                        // the generic failure text.
                        HttpResult result = new HttpResult();
                        result.setData(Config.debug ? e.getMessage() : null);
                        handler.obtainMessage(msgQueryFail, result)
                                .sendToTarget();
                    }
                }

            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start and again on every return from a screen opened by a
        // tap, so the list is always rebuilt from page 1. Bumping listVersion makes any reply
        // still in flight be dropped.
        pageNo = 1;
        hasMoreData = true;
        adapter.clearData();
        adapter.notifyDataSetChanged();
        listVersion++;
        queryData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myorder);
        currentMode = ((ApplicationTool) getApplication()).currentMode;
        // Registers this screen in the application-wide activity list. onDestroy removes it again.
        ApplicationTool.getInstance().activitis.add(this);

        initView();

    }

    private void initView() {
        noData_textView = this.findViewById(R.id.noData_textView);
        back_button = this.findViewById(R.id.back_button);
        back_button.setOnClickListener(this);
        order_listView = this
                .findViewById(R.id.order_listView);
        // The adapter must exist before onResume clears it and starts the first query.
        adapter = new MyAdapter(this.getApplicationContext());
        order_listView.setAdapter(adapter);
        order_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent,
                    View view, int position, long id) {
                // The list counts one header row before the items, so position 1 maps to item 0
                // and position 0 is the header.
                if (position > 0 && position <= adapter.getCount()) {
                    OrderInfo orderInfo = adapter.getItem(position - 1);
                    // Mode 9 or below: status 2 with pay status 0 opens PayActivity, status 2 with
                    // pay status 1 opens UserJudgeActivity, and anything else opens
                    // OrderingActivity. Mode 10 or above always opens OrderingActivity.
                    if (currentMode < 10) {
                        if (orderInfo.getOrderstatus() == 2
                                && orderInfo.getPaystatus() == 0) {
                            Intent intent = new Intent(MyOrderListActivity.this,
                                    PayActivity.class);
                            intent.putExtra("orderInfo", orderInfo);
                            startActivity(intent);
                        } else if (orderInfo.getOrderstatus() == 2
                                && orderInfo.getPaystatus() == 1) {// 评价
                            Intent intent = new Intent(MyOrderListActivity.this,
                                    UserJudgeActivity.class);
                            intent.putExtra("orderInfo", orderInfo);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MyOrderListActivity.this,
                                    OrderingActivity.class);
                            intent.putExtra("orderInfo", orderInfo);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(MyOrderListActivity.this,
                                OrderingActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        startActivity(intent);
                    }
                }

            };
        });
        order_listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The list is emptied and listVersion bumped before querying, so the page-1 reply
                // starts a fresh list and resets totalPage.
                pageNo = 1;
                adapter.clearData();
                adapter.notifyDataSetChanged();
                listVersion++;
                queryData();
            }
        });

        order_listView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // When no more data is expected, the page is not advanced and no query starts. The
                // footer is then hidden by the scroll listener once scrolling stops.
                if (hasMoreData) {
                    pageNo++;
                    queryData();
                }
            }
        });
        order_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the load-more footer whenever scrolling settles after the last page,
                // because onLoadMore does not complete it in that case.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !hasMoreData) {
                    order_listView.onLoadMoreComplete();// 隐藏上拉加载条
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationTool.getInstance().activitis.remove(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // 返回
                finish();
                break;

            default:
                break;
        }
    }

    class ViewHolder {

        TextView time_textView;// 时间
        TextView status_textView;// 状态
        TextView beginPoint_textView;// 开始位置
        TextView endPoint_textView;// 结束位置
        ImageView pick_imageView;// 接驾人头像

    }

    // 适配器
    class MyAdapter extends BaseAdapter {
        List<OrderInfo> items;

        private LayoutInflater mInflater = null;

        public MyAdapter(Context context) {
            // 根据context上下文加载布局
            this.mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // items is created on the first addItems call, so the count is 0 until a page arrives.
            return items != null ? items.size() : 0;
        }

        public void addItems(List<OrderInfo> items) {
            // Pages are appended in arrival order. Only clearData removes items, and it keeps the
            // same list object.
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(items);
        }

        public void clearData() {
            if (items != null) {
                items.clear();
            }
        }

        @Override
        public OrderInfo getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position. The click handler works from the position, not from
            // this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 自定义视图
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated only when none is given, and its views are
            // stored in the tag so reuse skips the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                // 加载列表项布局
                convertView = mInflater.inflate(
                        R.layout.activity_myorder_adapter, null);
                holder.time_textView = convertView
                        .findViewById(R.id.time_textView);
                holder.status_textView = convertView
                        .findViewById(R.id.status_textView);
                holder.beginPoint_textView = convertView
                        .findViewById(R.id.beginPoint_textView);
                holder.endPoint_textView = convertView
                        .findViewById(R.id.endPoint_textView);
                holder.pick_imageView = convertView
                        .findViewById(R.id.pick_imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OrderInfo orderInfo = items.get(position);
            if (orderInfo != null) {
                holder.time_textView.setText(orderInfo.getDbilldate());
                // Orange marks the same status pair, order status 2 with pay status 0, that sends
                // a tap to the payment screen in low modes.
                if (orderInfo.getOrderstatus() == 2
                        && orderInfo.getPaystatus() == 0) {
                    holder.status_textView
                            .setTextColor(getResources().getColor(R.color.color_orange));
                } else {
                    holder.status_textView
                            .setTextColor(getResources().getColor(R.color.color_light_gray));
                }
                holder.status_textView.setText(orderInfo.getPayStatusStr());
                holder.beginPoint_textView
                        .setText(orderInfo.getStartlocation());
                holder.endPoint_textView.setText(orderInfo.getEndlocation());

            }
            return convertView;
        }

    }// adapter end

}

/*
 * Shows a paged list of nearby new orders and lets a car owner grab one. queryData runs on a
 * worker thread: it reads the current location and the paging fields, calls
 * OrderDataService.getNewOrders and posts the result to handler. The handler runs on the main
 * thread, appends the parsed orders to the adapter, updates totalPage and hasMoreData, and ends
 * the refresh and load-more spinners. Pull-to-refresh and onResume restart at page 1 with a
 * cleared list, while load-more only advances pageNo when hasMoreData is set. A row's grab button
 * calls grabOrder, which opens OrderingActivity when the grab succeeds.
 */
package com.s66.weiche.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.hillpool.ApplicationTool;
import com.hillpool.LruImageCache;
import com.hillpool.model.HttpResult;
import com.hillpool.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.hillpool.pulltorefreshlistview.PullToRefreshListView;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.hillpool.view.AutoScaleTextView;
import com.hillpool.view.CircleNetWorkImageView;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.OrderDataService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderCenterActivity extends BaseNoTitleBarActivity implements OnClickListener {
	/**
	 * Message codes that the worker threads post to handler, each selecting one branch of
	 * dispatchMessage.
	 */
	public static final int msgQueryOk = 1001;
	public static final int msgQueryFail = 1002;
	public static final int msgGrabFail = 1003;
	ImageView back_button;
	PullRefreshAndLoadMoreListView order_listView;
	TextView noData_textView;
	MyAdapter adapter;
	/**
	 * Paging state is shared by queryData, the handler and the list listeners; pageSize is both
	 * the requested page size and the test for a short, final page.
	 */
	int pageNo = 1;
	int pageSize = 5;
	int totalPage = 0;
	boolean hasMoreData = true;
	RequestQueue mQueue;
	LruImageCache lruImageCache ;
	ImageLoader imageLoader;

	/**
	 * Created as a field during construction on the main thread, so the no-argument Handler binds
	 * to the main looper and every branch may touch views.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			HttpResult hr;
			switch (msg.what) {
			case msgQueryOk:
				hr = (HttpResult) msg.obj;
				try {
					List<OrderInfo> list = JSON.parseArray(hr.getData()
							.toString(), OrderInfo.class);
					adapter.addItems(list);
					adapter.notifyDataSetChanged();
					if (pageNo == 1) {
						// Only the first page sets totalPage, so later pages are judged against
						// that first total.
						totalPage = hr.getTotalpage();
					}
					// Example with pageSize 5 and totalPage 3: page 1 returning 5 orders leaves
					// hasMoreData true; page 3 or a page of 4 orders sets it false.
					hasMoreData = list == null || list.size() != pageSize
							|| pageNo >= totalPage ? false : true;
					if (adapter.getCount() == 0) {
						noData_textView.setVisibility(View.VISIBLE);
					} else
						noData_textView.setVisibility(View.GONE);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both spinners are ended because the reply may answer either a refresh or a
				// load-more.
				order_listView.onRefreshComplete();
				order_listView.onLoadMoreComplete();
				break;
			case msgQueryFail:
				order_listView.onRefreshComplete();
				order_listView.onLoadMoreComplete();
				// A failed load-more page is asked for again by the next load-more.
				if (pageNo > 1) {
					pageNo--;
				}
				hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(),
							hr.getData() == null ? "查询数据失败，请稍后再试" : hr
									.getData().toString());
				}
				if (adapter.getCount() == 0) {
					noData_textView.setVisibility(View.VISIBLE);
				} else
					noData_textView.setVisibility(View.GONE);
				break;
			case msgGrabFail:
				hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(),
							hr.getData() == null ? "抢单失败，请稍后再试" : hr.getData()
									.toString());
				}
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordercenter);
		// Registered in the application-wide activity list and removed again in onDestroy.
		ApplicationTool.getInstance().activitis.add(this);
		initCache();
		initView();
	}
	private void initCache(){
		mQueue = Volley.newRequestQueue(this);
        // The image cache comes from a shared instance, so only the request queue is owned by this
        // activity.
        lruImageCache = LruImageCache.instance();
        imageLoader = new ImageLoader(mQueue, lruImageCache);
	}
	private void queryData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OrderDataService ods = new OrderDataService(
						getApplicationContext());
				HttpResult hr;
				ApplicationTool at = (ApplicationTool) getApplication();
				Location loc = at.getCurrentLocation();
				// Without a location fix no request is sent; the failure branch shows the text set
				// here.
				if (loc == null) {
					hr = new HttpResult();
					hr.setData("无法获取你的位置");
					handler.obtainMessage(msgQueryFail, hr).sendToTarget();
					return;
				}
				try {
					hr = ods.getNewOrders(pageNo, pageSize,
							loc.getLongitude(), loc.getLatitude(), Config.gpsQueryOrderRadius);
					if (hr == null || !hr.isSuccess()) {
						handler.obtainMessage(msgQueryFail, hr).sendToTarget();
					} else
						handler.obtainMessage(msgQueryOk, hr).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					hr = new HttpResult();
					// Outside debug the data is an empty string rather than null, so the handler
					// toasts that instead of its default failure text.
					hr.setData(Config.debug ? e.getMessage() : "");
					handler.obtainMessage(msgQueryFail, hr).sendToTarget();
				}
			}
		}).start();
	};

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate starts no query, so the first load and every return to this screen reload from
		// page 1.
		pageNo = 1;
		adapter.clearData();
		adapter.notifyDataSetChanged();
		queryData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		order_listView = findViewById(R.id.order_listView);
		adapter = new MyAdapter(getApplicationContext());
		order_listView.setAdapter(adapter);
		noData_textView = findViewById(R.id.noData_textView);
		order_listView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageNo = 1;
						adapter.clearData();
						adapter.notifyDataSetChanged();
						queryData();
					}
				});

		order_listView
				.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Once the last page is known further load-more gestures send nothing.
						if (hasMoreData) {
							pageNo++;
							queryData();
						}
					}
				});
		order_listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops and no pages remain, the load-more footer is ended so it
				// does not keep spinning.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !hasMoreData) {
					order_listView.onLoadMoreComplete();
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
		// Stops the Volley queue created in initCache, which this activity owns.
		mQueue.stop();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		default:
			break;
		}
	}
	private void grabOrder(final OrderInfo o) {
		ApplicationTool at = (ApplicationTool)getApplication();
		final UserInfo ui = at.getUserInfo();
		// Grabbing needs a signed-in user flagged as car owner who also has a drive card code;
		// each failed check only shows a toast.
		if(ui!=null&&ui.isCarOwner()){
			if(HlpUtils.isEmpty(ui.getDrivecardcode())){
				HlpUtils.showToast(getApplicationContext(), "你不是车主，不能抢单，请点击菜单”招募车主“加入我们");
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					OrderDataService ods = new OrderDataService(
							getApplicationContext());
					HttpResult hr;
					try {
						hr = ods.grabOrder(o.getId(),ui.getId());
						if (hr == null || !hr.isSuccess()) {
							handler.obtainMessage(msgGrabFail, hr).sendToTarget();
						} else
						{
							// The worker thread cannot start an activity directly, so the success
							// path hops to the UI thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Intent it =new Intent(OrderCenterActivity.this,OrderingActivity.class);
									it.putExtra("orderInfo", o);
									// Marks the grabbed order with status 1 on the object that the
									// list row also shows.
									o.setOrderstatus(1);
									startActivity(it);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						hr = new HttpResult();
						hr.setData(Config.debug ? e.getMessage() : "");
						handler.obtainMessage(msgGrabFail, hr).sendToTarget();
					}
				}
			}).start();
		}else{
			HlpUtils.showToast(getApplicationContext(), "你还不是车主，不能抢单");
		}
		
	}
	/**
	 * Keeps the loaded orders in one list that grows across pages and is emptied on refresh.
	 */
	class MyAdapter extends BaseAdapter {
		List<OrderInfo> items;
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Before the first addItems the list is null, so getCount reports 0.
			return items != null ? items.size() : 0;
		}

		public void addItems(List<OrderInfo> items) {
			if (this.items == null) {
				this.items = new ArrayList<OrderInfo>();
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
			// The row position serves as the id; orders are not identified by their own id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_ordercenter_adapter, null);
				holder.name_textView = convertView
						.findViewById(R.id.name_textView);
				holder.theTime_textView = convertView
						.findViewById(R.id.theTime_textView);
				holder.thePath_textView = convertView
						.findViewById(R.id.thePath_textView);
				holder.fee_textView = convertView.findViewById(R.id.fee_textView);
				holder.catchOrder_textView = convertView
						.findViewById(R.id.catchOrder_textView);
				holder.logo_imageView = convertView
						.findViewById(R.id.logo_imageView);
				holder.memo_textView = convertView
						.findViewById(R.id.memo_textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Uses items directly, relying on the list view asking only for positions below
			// getCount.
			final OrderInfo o = items.get(position);
			if (o != null) {
				holder.name_textView.setText(o.getOwnername());
				try {
					// The bill date is parsed from its server text and shown relative to the
					// server's current time, split over two lines; if it cannot be parsed the raw
					// text is shown.
					Date d = HlpUtils.datetimeFormatterYyyyMMddHHmmss.parse(o.getDbilldate());
					holder.theTime_textView.setText(HlpUtils.getDisplayDate(d,HlpUtils.getNow4Server(),"\n"));
				} catch (ParseException e) {
					holder.theTime_textView.setText(o.getDbilldate());
					e.printStackTrace();
				}
				holder.thePath_textView.setText("从 " + o.getStartlocation()
						+ "\n" + "到 " + o.getEndlocation());
				// The fee is truncated to whole units, so 12.8 shows as 12.
				holder.fee_textView.setText("" + (int) o.getTransmny());
				String url = o.getOwnerlogo();
				if (!HlpUtils.isEmpty(url)) {
					// collapse duplicated path segments in the logo url
					url = url.replaceAll("user74/user74", "user74").replaceAll("user80/user80", "user80");
					holder.logo_imageView.setImageUrl(url, imageLoader);
				}
				else {
					// A recycled row drops the logo address of the order it showed before.
					holder.logo_imageView.setImageUrl(null, imageLoader);
					holder.logo_imageView.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.icon_goodsowner_man));
				}
				// An owner sex of "0" or the male character picks the man icons; any other value,
				// including null, picks the woman icons.
				boolean isMan = "0".equals(o.getOwnersex())||"男".equals(o.getOwnersex()) ? true: false;
				if (isMan) {
					holder.logo_imageView
							.setDefaultImageResId(R.drawable.icon_goodsowner_man);
					holder.logo_imageView
							.setErrorImageResId(R.drawable.icon_goodsowner_man);
				} else {
					holder.logo_imageView
							.setDefaultImageResId(R.drawable.icon_goodsowner_woman);
					holder.logo_imageView
							.setErrorImageResId(R.drawable.icon_goodsowner_woman);
				}
				// The memo is followed by a tip suffix with the amount truncated to whole units,
				// or by nothing when casemoney is 0 or less.
				holder.memo_textView.setText((HlpUtils.isEmpty(o.getMemo())?"":o.getMemo())
						+(o.getCasemoney()>0?" 小费:"+(int)o.getCasemoney()+"元":""));
			} else {
				holder.name_textView.setText("");
				holder.theTime_textView.setText("");
				holder.thePath_textView.setText("");
				holder.fee_textView.setText("");
				holder.memo_textView.setText("");
				holder.logo_imageView
				.setDefaultImageResId(R.drawable.icon_goodsowner_man);
			}
			// The listener is set on every bind so a recycled row grabs the order it now shows,
			// not the one it was inflated for.
			holder.catchOrder_textView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							grabOrder(o);
						}
					});
			return convertView;
		}
	}

	/**
	 * Holds a row's views, found once at inflation and kept as the row's tag for reuse.
	 */
	class ViewHolder {
		TextView name_textView;
		TextView theTime_textView;
		TextView thePath_textView;
		TextView memo_textView;
		AutoScaleTextView fee_textView;
		TextView catchOrder_textView;
		CircleNetWorkImageView logo_imageView;
	}
}

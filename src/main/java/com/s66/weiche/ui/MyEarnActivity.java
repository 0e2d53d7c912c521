/*
 * Shows a user's earnings in four modes: a paged order list with a running total, a summary
 * splitting the amount into unpaid and paid parts, and paged detail lists of paid or unpaid
 * earnings. The mode field drives the screen: click and back handlers set it, changeUI shows the
 * matching panel and calls queryData, which picks one of three query methods. Each query calls the
 * order service on a new thread and posts the parsed result back with runOnUiThread, where page
 * counters, adapters and the pull-to-refresh indicators are updated. Failures are sent to handler
 * as msgQueryFail. The detail queries read earnInfo's id, and the detail modes are entered only by
 * tapping the summary panel's amount views.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.s66.weiche.model.EarnInfo;
import com.s66.weiche.model.EarnOrder;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.OrderDataService;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles every clickable view of the screen itself through onClick, dispatching on the view id.
 */
public class MyEarnActivity extends  BaseNoTitleBarActivity implements View.OnClickListener{
	
	TextView title_textView,eranSum_textView,unPaidYuan_textView,paidYuan_textView
			,unPaidFen_textView,paidFen_textView,eranSumLabel_textView,toBeTip_textView;
	
	ImageView back_button,help_imageView;
	
	PullRefreshAndLoadMoreListView order_listView;//订单列表
	PullRefreshAndLoadMoreListView detail_listView;//详细收益列表
	
	
	MyAdapter adapter;
	MyEarnOrderAdapter detailAdapter;
	
	RelativeLayout paidInfo_div,list_div,detail_div;
	LinearLayout sum_div;
	
	/**
	 * What handler acts on; it is sent with an HttpResult, or with no object when no user is
	 * logged in.
	 */
	public final static int msgQueryFail=1001;
	public final static int msgCodeToMain = 1002;
	
	/**
	 * Holds one of the four Mode constants below and starts at ModeOrderList, so the first
	 * changeUI loads order page 1.
	 */
	int mode = 0;
	double totalOrderMoney;//订单累计收益金额
	final int ModeOrderList=0,ModeEarnInfo=1,ModePaidList=2,ModeUnpaidList=3;
	
	
	/**
	 * Set on the UI thread by queryEarInfo; queryDatail reads its id, so the summary must load
	 * before any detail page.
	 */
	EarnInfo earnInfo;//收益情况
	
	//订单列表查询页码
	int curpage=1,pagesize=10 ,totalPage=0;
	/**
	 * Cleared when a page comes back short or curpage reaches totalPage; load-more and
	 * queryOrderInfo do nothing while it is false. The pagesize field also sets the page size of
	 * the detail lists.
	 */
	boolean hasMoreData = true;
	
	//明细列表查询页码
	int detailCurpage=1,detailTotalPage=0;
	/**
	 * Same rule as hasMoreData, but for the detail list and detailCurpage/detailTotalPage.
	 */
	boolean detailHasMoreData = true;
	
	
	/**
	 * Created on the main thread, so failures posted from worker threads are handled where views
	 * may be touched. Both lists' indicators are stopped whatever mode failed.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case msgQueryFail:
				HttpResult hr =  (HttpResult)msg.obj;
				if (hr != null){
					// The data of an HttpResult built in a catch block is the exception message in
					// debug builds and an empty string otherwise. A null data value gets the
					// generic text.
					HlpUtils.showToast(getApplicationContext(), 
							hr.getData()== null?"查询失败，请稍后再试":hr.getData().toString());
					
				}	
				order_listView.onRefreshComplete();
				order_listView.onLoadMoreComplete();
				
				detail_listView.onRefreshComplete();
				detail_listView.onLoadMoreComplete();
				break;
			}
			// Calling super keeps normal dispatch to handleMessage after the failure handling.
			super.dispatchMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myearn);
		// Registers with the application's activity list; onDestroy removes it again.
		ApplicationTool.getInstance().activitis.add(this);
		initView();
		// Shows the order panel and fires the first order query for page 1.
		changeUI();
		
		//未成为车主的提示
				UserInfo ui = ((ApplicationTool)getApplication()).getUserInfo();
				
				// A car-owner prompt is shown only to a logged-in user who is not a car owner.
				if(ui==null || ui.isCarOwner() ){
					toBeTip_textView.setVisibility(View.GONE);
				}else{
					toBeTip_textView.setVisibility(View.VISIBLE);
				}
	}
	
	
	/**
	 * 查询订单信息
	 */
	private void queryOrderInfo(){
		
		// Refresh and doBack set hasMoreData to true before calling here, so a reset always gets
		// through this guard.
		if (hasMoreData){
			new Thread(new Runnable() {					
				@Override
				public void run() {
					OrderDataService	ods = new OrderDataService(getApplicationContext());
					final	UserInfo	ui = ((ApplicationTool)getApplication()).getUserInfo();
						
						// With no logged-in user, nothing is requested, and the failure message
						// only stops the indicators.
						if(ui!=null){
							try {
								// Runs on the worker thread; the parsing and view updates below go
								// through runOnUiThread.
								final	HttpResult hr = ods.getMyOrders(curpage,pagesize,ui.getId(), null, null);
								
								if (hr !=null && hr.isSuccess()){
									
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											List<OrderInfo> list = JSON.parseArray(hr.getData().toString(), OrderInfo.class);
											
											// Later pages keep the total and page count from page
											// 1.
											if (curpage == 1){//第1页，要记录收益总额
												totalOrderMoney = hr.getTotalmny();
												totalPage = hr.getTotalpage();
												
											}
											
										 hasMoreData = true;	
										 
										 // With pagesize 10 and totalPage 3, a full page 3 still
										 // ends paging because 3 >= 3. A first page of 7 rows ends
										 // it because 7 != 10.
										 if (list == null  || list.size() != pagesize || curpage>=totalPage){
											 hasMoreData = false;
											}
										 
										order_listView.onRefreshComplete();
										order_listView.onLoadMoreComplete();
										
										// Runs for every page, though totalOrderMoney only changes
										// on page 1.
										updateOrderInfo();
										
										if (list != null && list.size()> 0){
											adapter.addItems(list);
											adapter.notifyDataSetChanged();
										}
										}
									});
															
								}else{
									// hr may be null here, in which case the handler shows no
									// toast and only stops the indicators.
									handler.obtainMessage(msgQueryFail,hr).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
								HttpResult hr = new HttpResult();
							
								// Wraps the exception in an HttpResult so the handler can show it
								// like a server-side failure.
								hr.setData(Config.debug? e.getMessage():"" );
								handler.obtainMessage(msgQueryFail,hr).sendToTarget();
							}
						}else{
							handler.sendEmptyMessage(msgQueryFail);
						}
				}
			}).start();
		}		
	}
	
	/**
	 * 查询收益信息
	 */
	private void queryEarInfo(){
		new Thread(new Runnable() {					
			@Override
			public void run() {
				OrderDataService	ods = new OrderDataService(getApplicationContext());
				final	UserInfo	ui = ((ApplicationTool)getApplication()).getUserInfo();
					
					if(ui!=null){
					    try {
							// A single call with no paging; the whole summary arrives in one
							// object.
							final	HttpResult hr = ods.getMyEarn(ui.getId());
							if (hr !=null && hr.isSuccess()){
								runOnUiThread(new Runnable() {									
									@Override
									public void run() {
										// earnInfo is replaced on every summary load, including
										// each return from a detail list.
										earnInfo = 	JSON.parseObject(hr.getData().toString(), EarnInfo.class);								
										updateEarnInfo();
									}
								});															
							}else{
								handler.obtainMessage(msgQueryFail,hr).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
							HttpResult hr = new HttpResult();
						
							hr.setData(Config.debug? e.getMessage():"" );
							handler.obtainMessage(msgQueryFail,hr).sendToTarget();
						}
					}else{
						handler.sendEmptyMessage(msgQueryFail);
					}
			}
		}).start();
	}
	
	/**
	 * 更新界面上的订单累计收益信息
	 */
	private void updateOrderInfo(){
		// Appends the double to an empty string, so 30 shows as "30.0" and 12.5 as "12.5".
		eranSum_textView.setText(totalOrderMoney+"");
	}
	
	/**
	 * 更新界面上的收益信息
	 */
	private void updateEarnInfo(){
		if (earnInfo !=null){
			// The cast truncates toward zero, leaving the whole yuan part, e.g. 12.34 gives 12.
			int nob = (int)earnInfo.getNobalancemny();//未结算收益整
			int b = (int)earnInfo.getBalancemny();//已结算收益整
			// The fraction times 100 is rounded by adding 0.5 before truncating. For 12.34 the
			// double difference is about 0.3399999, so 33.99999 + 0.5 truncates to 34 rather than
			// 33.
			int nobFen = (int)((earnInfo.getNobalancemny()-nob)*100 + 0.5);//未结算收益小数
			int bFen = (int)((earnInfo.getBalancemny()-b)*100 + 0.5);//已结算收益小数
		
			unPaidYuan_textView.setText(nob+".");
			paidYuan_textView.setText(b+".");
			// Pads cents to two digits, so 5 shows as "05" next to the "12." yuan text.
			unPaidFen_textView.setText((nobFen < 10?"0"+nobFen:""+nobFen));
			paidFen_textView.setText((bFen < 10?"0"+bFen:""+bFen));
		}
	}
	
	/**
	 * 查询收益明细，isbalance为Y查已付款，为N查未付款
	 */
	private void queryDatail(final String isbalance ){		
		
			new Thread(new Runnable() {					
				@Override
				public void run() {
					
					try {
						OrderDataService	ods = new OrderDataService(getApplicationContext());
						// If earnInfo is still null, the resulting exception is caught below and
						// reported through msgQueryFail.
						final	HttpResult hr = ods.getMyEarnDetails(earnInfo.getId(),detailCurpage, pagesize, isbalance);
							
							if (hr !=null && hr.isSuccess()){
								
								runOnUiThread(new Runnable() {
								
									
									@Override
									public void run() {
										List<EarnOrder> list = JSON.parseArray(hr.getData().toString(), EarnOrder.class);
										// Only the first detail page records the total page count;
										// later pages compare against it.
										if (detailCurpage == 1)
											detailTotalPage = hr.getTotalpage();
										
										// addItems ignores a null list, so a null parse result
										// adds nothing but still ends paging below.
										detailAdapter.addItems(list);
										
										detailHasMoreData = true;
										if (list == null  || list.size() != pagesize || detailCurpage>=detailTotalPage)
											detailHasMoreData = false;
										
										detailAdapter.notifyDataSetChanged();
										detail_listView.onRefreshComplete();
										detail_listView.onLoadMoreComplete();
									}
								});
								
							
								
							}else{
								handler.obtainMessage(msgQueryFail,hr).sendToTarget();
							}
						
					} catch (Exception e) {
						e.printStackTrace();
						HttpResult hr = new HttpResult();
					
						hr.setData(Config.debug? e.getMessage():"" );
						handler.obtainMessage(msgQueryFail,hr).sendToTarget();
					}
					
				}
			}).start();
		
	}
	
	/**
	 * 根据mode来转换界面
	 */
	private void changeUI(){
		// Only one of the three panels is visible at a time; the two detail modes share
		// detail_div.
		if(mode == ModeOrderList){
			
			list_div.setVisibility(View.VISIBLE);
			paidInfo_div.setVisibility(View.GONE);
			detail_div.setVisibility(View.GONE);
		}else if(mode == ModeEarnInfo){
			list_div.setVisibility(View.GONE);
			paidInfo_div.setVisibility(View.VISIBLE);
			detail_div.setVisibility(View.GONE);
			
		}else{
			// Resets the detail page for both detail modes; the callers in onClick also clear the
			// detail adapter before calling.
			detailCurpage = 1;
			list_div.setVisibility(View.GONE);
			paidInfo_div.setVisibility(View.GONE);
			detail_div.setVisibility(View.VISIBLE);
		}
		
		// Every mode switch queries again, so going back to the summary reloads earnInfo.
		queryData();
		
		
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initView(){
		toBeTip_textView = findViewById(R.id.toBeTip_textView);
		toBeTip_textView.setOnClickListener(this);
		
		eranSum_textView = findViewById(R.id.eranSum_textView);
		title_textView = findViewById(R.id.title_textView);
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		
		help_imageView = findViewById(R.id.help_imageView);
		help_imageView.setOnClickListener(this);
		
		order_listView = findViewById(R.id.order_listView);
		adapter = new MyAdapter(getApplicationContext());
		order_listView.setAdapter(adapter);
		
		unPaidYuan_textView = findViewById(R.id.unPaidYuan_textView);
		paidYuan_textView = findViewById(R.id.paidYuan_textView);
		unPaidFen_textView = findViewById(R.id.unPaidFen_textView);
		paidFen_textView = findViewById(R.id.paidFen_textView);
		paidInfo_div = findViewById(R.id.paidInfo_div);
		list_div = findViewById(R.id.list_div);
		detail_div = findViewById(R.id.detail_div);
		
		unPaidYuan_textView.setOnClickListener(this);
		unPaidFen_textView.setOnClickListener(this);
		paidYuan_textView.setOnClickListener(this);
		paidFen_textView.setOnClickListener(this);
		
		eranSumLabel_textView = findViewById(R.id.eranSumLabel_textView);
		sum_div = findViewById(R.id.sum_div);
		eranSumLabel_textView.setOnClickListener(this);
		sum_div.setOnClickListener(this);
		eranSum_textView.setOnClickListener(this);
		
		
		// A pull-down restarts from page 1 with an empty adapter, so old rows are not kept
		// alongside reloaded ones.
		order_listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				curpage = 1;
				adapter.clearData();
				adapter.notifyDataSetChanged();
				hasMoreData = true;
				queryData();
			}
		});
		
		order_listView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				
				// The page is advanced before querying, so queryOrderInfo always requests the next
				// unseen page.
				if (hasMoreData){
					curpage++;
					queryData();
				}
				
			}
		});
		
		order_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
				// The footer is closed once scrolling stops and no pages remain.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !hasMoreData){
					order_listView.onLoadMoreComplete();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		
		//收益明细	
		detail_listView = findViewById(R.id.detail_listView);
		
		detailAdapter = new MyEarnOrderAdapter(getApplicationContext());
		detail_listView.setAdapter(detailAdapter);
		
		detail_listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				detailCurpage = 1;
				detailAdapter.clearData();
				detailAdapter.notifyDataSetChanged();
				detailHasMoreData = true;
				queryData();
			}
		});
		
		detail_listView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				
				if (detailHasMoreData){
					detailCurpage++;
					queryData();
				}
				
			}
		});
		
		detail_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
				// Same idle check as the order list, using the detail flag.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !detailHasMoreData){
					detail_listView.onLoadMoreComplete();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		
		
		
		
		
	}
	
	
	
	/**
	 * 根据mode查询数据
	 */
	protected void queryData(){
		// Any other mode value queries nothing.
		if (mode == ModeOrderList){ 
			//订单
			queryOrderInfo();
		}else if (mode == ModeEarnInfo){//收益情况
			queryEarInfo();
		}else if (mode == ModePaidList){//已付款收益明细
			queryDatail("Y");
		}else if (mode == ModeUnpaidList){//未付款收益明细
			queryDatail("N");
		}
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
			doBack();
			break;	
			
		case R.id.help_imageView://打开帮助信息
			
			openHelp();
			break;
		// Any of the three total views opens the earnings summary.
		case R.id.sum_div:
		case R.id.eranSumLabel_textView:
		case R.id.eranSum_textView://成功运单累计收益
			mode = ModeEarnInfo;	
			changeUI();
			break;	
			
		case R.id.toBeTip_textView:
			toBeCarOwner();
			break;	
		//来自收益情况界面的查看未完成即未付款的收益
		case R.id.unPaidYuan_textView:
		case R.id.unPaidFen_textView:		
			// The detail list is cleared so paid and unpaid rows never mix, since both modes share
			// one adapter.
			mode = ModeUnpaidList;	
			detailCurpage=1;
			detailAdapter.clearData();
			detailAdapter.notifyDataSetChanged();
			changeUI();
			break;	
		//来自收益情况界面的查看已完成即已付款的收益	
		case R.id.paidYuan_textView:
		case R.id.paidFen_textView:		
			mode = ModePaidList;	
			detailCurpage=1;
			detailAdapter.clearData();
			detailAdapter.notifyDataSetChanged();
			changeUI();
			break;	
			
		default:
			break;
		}
		
	}
	
	/**
	 * 打开车主注册界面
	 */
	private void toBeCarOwner(){
			Intent it = new Intent(this,CarOwnerRegister0Activity.class );
			startActivity(it);
			// Finishing here means backing out of registration does not return to this screen.
			finish();
	}
	
	
	/**
	 * Steps back one level: detail list to summary, summary to order list, order list closes the
	 * activity.
	 */
	private void doBack(){		
		if (mode == ModeEarnInfo){//从收益情况界面回到列表
			mode = ModeOrderList;
			// The list reloads from page 1, so the rows already shown are cleared first.
			curpage = 1;
			adapter.clearData();
			adapter.notifyDataSetChanged();
			hasMoreData = true;
			changeUI();
			
		}else if (mode == ModePaidList || mode == ModeUnpaidList ){//从收益明细界面回到收益情况
			mode = ModeEarnInfo;
			changeUI();
		}else{
			finish();
		}
	}
	private void openHelp(){
		Intent it = new Intent(this,MyWebBrowserActivity.class);
		// Opens the help page in the app's own browser activity, passing the address as the
		// "theUrl" extra.
		it.putExtra("theUrl", "https://www.help-site.example/wcar/tk.html");
		startActivity(it);
	}
	
	/**
	 * Backs the order list; its row list is created on the first non-null add, and getCount
	 * reports 0 until then.
	 */
	class MyAdapter extends BaseAdapter {		
		
		
		List<OrderInfo> items;
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return items == null?0:items.size();
		}


		/**
		 * Appends, so pages accumulate in the order they arrive; only clearData empties the list.
		 */
		public void addItems(List<OrderInfo> items1){
			if (items1!=null){
				if (items==null)
					items = new ArrayList<OrderInfo>();
			
				items.addAll(items1);
			}
			
		}
		
		public void clearData(){
			if (items !=null)
				items.clear();
		}

		@Override
		public OrderInfo getItem(int position) {
			return items == null ?null:items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder h;
			
			if (v == null){
				h = new ViewHolder();
				// Inflated without a parent; the list view attaches the returned row itself.
				v = mInflater.inflate(R.layout.activity_myearn_adapter, null);		
				h.name_textView = v.findViewById(R.id.name_textView);
				h.time_textView = v.findViewById(R.id.time_textView);
				h.fee_textView = v.findViewById(R.id.fee_textView);
				v.setTag(h);
			}else{
				h = (ViewHolder)v.getTag();
			}
			
			
			// The list only asks for positions below getCount, so items is non-null whenever this
			// runs.
			OrderInfo o = items.get(position);
					
			if (o !=null){
				h.time_textView.setText(""+o.getDbilldate());
				// The amount is cast to int, dropping any fraction, e.g. 25.8 shows as "+25".
				String s = "+" + (int)o.getTransmny() ;
				h.fee_textView.setText(s);
			}else{
				h.name_textView.setText("");
				h.fee_textView.setText("");
			}
			
		return v;
	}		
	

		
	}
	
/**
 * Same lazy list and paging behaviour as MyAdapter, but each EarnOrder row is drawn from its
 * nested order.
 */
class MyEarnOrderAdapter extends BaseAdapter {		
		
		
		List<EarnOrder> items;
		private LayoutInflater mInflater = null;

		public MyEarnOrderAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return items == null?0:items.size();
		}


		public void addItems(List<EarnOrder> items1){
			if (items1!=null){
				if (items==null)
					items = new ArrayList<EarnOrder>();
			
				items.addAll(items1);
			}
			
		}
		
		public void clearData(){
			if (items !=null)
				items.clear();
		}

		@Override
		public EarnOrder getItem(int position) {
			return items == null ?null:items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder h;
			
			if (v == null){
				h = new ViewHolder();
				v = mInflater.inflate(R.layout.activity_myearn_adapter, null);		
				h.name_textView = v.findViewById(R.id.name_textView);
				h.time_textView = v.findViewById(R.id.time_textView);
				h.fee_textView = v.findViewById(R.id.fee_textView);
				v.setTag(h);
			}else{
				h = (ViewHolder)v.getTag();
			}
			
			
			EarnOrder o = items.get(position);
					
			if (o !=null){
				// Date and amount come from the wrapped order returned by getWcOrder, not from the
				// EarnOrder itself.
				h.time_textView.setText(""+o.getWcOrder().getDbilldate());
				String s = "+" + (int)o.getWcOrder().getTransmny() ;
				h.fee_textView.setText(s);
			}else{
				h.name_textView.setText("");
				h.fee_textView.setText("");
			}
			
		return v;
	}		
	

		
	}
	/**
	 * Caches a row's three text views in the row's tag, so recycled rows skip findViewById; both
	 * adapters use it.
	 */
	class ViewHolder{
		 TextView name_textView,time_textView,fee_textView;
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back key follows the same one-level steps as the back button.
		doBack();
	}
	
}

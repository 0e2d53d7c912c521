/*
 * Shows one order, passed in as a serialized extra, on a map screen with the other party's profile
 * and the order actions, and keeps it in step with the server. onCreate requires a logged-in user
 * and an order, builds the views and the map, then calls refreshData. refreshData fetches the
 * other party's profile on a worker thread, while updateUIByoperationMode and displayOrderInfo set
 * the widgets by order status and draw the driving route. Tip, completion, cancel and reload calls
 * run on plain threads: success returns through runOnUiThread and failures reach the handler as
 * toasts. A receiver registered in onResume and removed in onPause reloads the order when a
 * broadcast message names it.
 */
package com.s66.weiche.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.hillpool.ApplicationTool;
import com.hillpool.LruImageCache;
import com.hillpool.SpData;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.hillpool.view.AutoScaleTextView;
import com.hillpool.view.CircleNetWorkImageView;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.MsgInfo;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.OrderDataService;
import com.s66.weiche.service.UserDataService;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class OrderingActivity extends BaseNoTitleBarActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
	/**
	 * The order being shown. refreshOrder replaces it from a worker thread, and every status check
	 * reads whichever instance is current.
	 */
	OrderInfo orderInfo;
	/**
	 * userInfo is the logged-in user; theOtherUserInfo is the counterpart, loaded asynchronously
	 * and null until the profile query succeeds.
	 */
	UserInfo userInfo,theOtherUserInfo;
	CircleNetWorkImageView logo_imageView;
	// 以网络的形式加载图片
	RequestQueue mQueue = null;
	LruImageCache lruImageCache = null;
	ImageLoader imageLoader = null;

	/**
	 * Set once in onCreate from the application mode. It picks whose profile is fetched, which
	 * avatar set is used and which branch of displayOrderInfo runs.
	 */
	boolean isGoodOwner = true;
	
	LinearLayout caseMny_div; 
	TextView name_textView,opOrder_textView, addTip_textView, minusTip_textView;
	AutoScaleTextView fee_textView;
	TextView time_textView, start_textView, end_textView; 
	TextView title_textView, cancel_textView;
	EditText  tip_editText;
	ImageView back_button,call_imageView ;
	RelativeLayout personInfo_div;
 
    private AMap aMap; 
	private MapView mMapView;
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private LocationManagerProxy mAMapLocationManager; 
    private LocationSource.OnLocationChangedListener mListener; 
    private RouteSearch routeSearch; 
    private DriveRouteResult driveRouteResult; 
    /**
     * Codes for the handler messages that worker threads post. Each failure code carries an
     * HttpResult, or null, in msg.obj.
     */
    public final static int msgArrivedFial = 1001;
	public final static int msgCodeToMain = 1002;
	public final static int msgCancelFail = 1003;
	public final static int msgSubmitTipFail = 1004;
	/**
	 * The handler is created while the activity is constructed, so its messages run on the main
	 * thread. That lets worker threads show toasts and start navigation through it.
	 */
	Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case msgArrivedFial:
				// A null result shows no toast. A result whose data is null shows a generic retry
				// message instead.
				HttpResult hr = (HttpResult) msg.obj;
				if( hr != null){
					HlpUtils.showToast(getApplicationContext(), hr.getData()==null?"提交失败，请稍后再试":hr.getData().toString() );
				}
				break;
			case msgCodeToMain:
				toMain();
				break;
			case msgCancelFail:
				hr = (HttpResult) msg.obj;
				if( hr != null){
					HlpUtils.showToast(getApplicationContext(), hr.getData()==null?"提交失败，请稍后再试":hr.getData().toString() );
				}
				break;
			case msgSubmitTipFail:
				hr = (HttpResult) msg.obj;
				if( hr != null){
					HlpUtils.showToast(getApplicationContext(), hr.getData()==null?"提交失败，请稍后再试":hr.getData().toString() );
				}
				break;
			}
			// The superclass call comes after the switch, so handleMessage still runs for every
			// message.
			super.dispatchMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordering);
		// Registers in the application's activity list; onDestroy removes it again, including
		// after the early finish paths below.
		ApplicationTool.getInstance().activitis.add(OrderingActivity.this);
		
		initCache();
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		userInfo = ((ApplicationTool)getApplication()).getUserInfo();

		// Both checks return before the map is created, which is why onDestroy and onPause guard
		// mMapView against null.
		if(userInfo == null){
			HlpUtils.showToast(getApplicationContext(), "请先登录");
			finish();
			return;
		}
		if(orderInfo == null){
			HlpUtils.showToast(getApplicationContext(), "订单为空");
			finish();
			return;
		}
		
		// Application modes below 10 count as goods owner; every other mode is treated as driver.
		isGoodOwner = ((ApplicationTool)getApplication()).currentMode<10;  
		initView();
		
		// The listener must be set before searchRouteResult runs, because the drive result arrives
		// only through onDriveRouteSearched.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this); 

		mMapView = findViewById(R.id.bmapView);
        // MapView must receive the lifecycle calls of the activity: onCreate here, then onResume,
        // onPause and onDestroy below.
        mMapView.onCreate(savedInstanceState);// 地图必须在此方法中create
        aMap = mMapView.getMap();
        setUpMap();
 

        // Route and endpoint labels are set here and again in displayOrderInfo, which refreshData
        // reaches, so the route is requested twice at startup.
        LatLonPoint startPoint = new LatLonPoint(orderInfo.getStartlat(),orderInfo.getStartlng());
        LatLonPoint endPoint = new LatLonPoint(orderInfo.getEndlat(),orderInfo.getEndlng());
        start_textView.setText("从"+orderInfo.getStartlocation());
        end_textView.setText("到"+orderInfo.getEndlocation());
        searchRouteResult(startPoint, endPoint);

        refreshData();
	}
	
	/**
	 * One Volley queue per activity, paired with the shared LRU image cache, feeds the avatar's
	 * network image view.
	 */
	private void initCache() {
		mQueue = Volley.newRequestQueue(this);
		lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(mQueue, lruImageCache);
	}

	/**
	 * Profile loading is asynchronous, while the status layout is applied at once. The name and
	 * avatar can therefore change after the rest of the screen is drawn.
	 */
	public void refreshData(){
		queryTheOtherUserInfo();
		updateUIByoperationMode();
	}


	/**
	 * Fetches the order by its id, page 1 with size 1, and keeps the first entry. An empty or
	 * failed response leaves the current order and screen as they are.
	 */
	private void refreshOrder() {
		new Thread( new Runnable(){
			public void run() {
				OrderDataService ods = new OrderDataService(getApplicationContext());
				try {
					HttpResult hr = ods.getMyOrders(1, 1, null, null, orderInfo.getId() );
					if(hr==null || !hr.isSuccess()){
						return;
					}
					List<OrderInfo> list = JSON.parseArray(hr.getData().toString(), OrderInfo.class);
					if(list==null || list.size()<=0){
						return;
					}
					orderInfo = list.get(0);
					
					// refreshData touches views, so it is posted back to the main thread once the
					// order has been replaced.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							refreshData();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					hr.setData( Config.debug?e.getMessage():"");
				}
			}
		}).start(); 
	}

	private void queryTheOtherUserInfo() {
		new Thread( new Runnable(){
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				try {
					// A goods owner looks up the driver and a driver looks up the owner, so
					// theOtherUserInfo is always the counterpart.
					HttpResult hr = uds.getUserInfo( isGoodOwner?orderInfo.getDriverid():orderInfo.getOwnerid(), null );
					if(hr!=null && hr.isSuccess()){
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// The JSON is parsed on the main thread. The update is then posted
								// once more, which queues it behind work already waiting on the
								// main thread.
								List<UserInfo> list = JSON.parseArray(hr.getData().toString(), UserInfo.class);
								if(list!=null && list.size()>0){
									theOtherUserInfo = list.get(0);
									runOnUiThread (new Runnable(){
										@Override
										public void run() {
											updateTheOtherUserInfo();
										}});
								}
							}
						} );
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			} ).start(); 
	}

	private void updateTheOtherUserInfo() {
		if(theOtherUserInfo != null){
			name_textView.setText(theOtherUserInfo.getName());
			
			String url = theOtherUserInfo.getUserlogoimg();
			if(!HlpUtils.isEmpty(url)){
				// Collapses a doubled path segment in the avatar URL before it is loaded.
				url=url.replaceAll("user74/user74", "user74"); 
			}
     		// With no URL, the default image depends on both roles and sex. A goods owner sees
     		// car-owner icons and a driver sees goods-owner icons; sex "0" or "男" picks the male
     		// icon and anything else, including null, the female one.
     		if( HlpUtils.isEmpty(url)){
				String sex =theOtherUserInfo.getSex(); 
				boolean isMan = "0".equals(sex) || "男".equals(sex);
				if(isGoodOwner){
					if(isMan) logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_man);
					else logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_woman);
				}
				else {
					if(isMan) logo_imageView.setDefaultImageResId(R.drawable.icon_goodsowner_man);
					else logo_imageView.setDefaultImageResId(R.drawable.icon_goodsowner_woman); 
				}
				
			}
			else{
				 logo_imageView.setImageUrl(url, imageLoader);
			}

		}
	}

	/**
	 * Sets the title and the visibility of the profile, cancel and operate widgets for statuses 0
	 * to 3; any other status keeps the previous visibilities. displayOrderInfo runs afterwards and
	 * can override them for the current role.
	 */
	private void updateUIByoperationMode() {
		if(orderInfo.getOrderstatus() == 0 ){
			title_textView.setText("正在预约");
			personInfo_div.setVisibility(View.GONE);
			cancel_textView.setVisibility(View.VISIBLE);

			opOrder_textView.setVisibility(View.GONE);
		}
		else if(orderInfo.getOrderstatus() == 1 ){
			title_textView.setText("进行中");
			personInfo_div.setVisibility(View.VISIBLE);
			cancel_textView.setVisibility(View.VISIBLE);

			opOrder_textView.setVisibility(View.VISIBLE);
		}
		else if(orderInfo.getOrderstatus() == 2 ){
			title_textView.setText("订单详情");
			personInfo_div.setVisibility(View.VISIBLE);
			cancel_textView.setVisibility(View.GONE);

			opOrder_textView.setVisibility(View.VISIBLE);
		}
		else if(orderInfo.getOrderstatus() == 3 ){
			title_textView.setText("已取消");
			personInfo_div.setVisibility(View.GONE);
			cancel_textView.setVisibility(View.GONE);

			opOrder_textView.setVisibility(View.GONE);
		}  

		displayOrderInfo();
	}


	private void displayOrderInfo() {
		// The tip panel is hidden first so that only status 0, for a goods owner, shows it again
		// further down.
		caseMny_div.setVisibility(View.GONE);
		if(orderInfo != null){
			// A goods owner sees the driver's name, set by updateTheOtherUserInfo.
			if(!isGoodOwner){
				name_textView.setText( orderInfo.getOwnername() );
			}
			// The raw server string stays as the fallback. If parsing fails, the unformatted value
			// is shown.
			String dateStr = orderInfo.getDbilldate();
			try {
				Date d =HlpUtils.datetimeFormatterYyyyMMddHHmmss.parse( orderInfo.getDbilldate());
				// Formats relative to server time, not the device clock, and uses a line break as
				// the separator between parts.
				dateStr = HlpUtils.getDisplayDate(d, HlpUtils.getNow4Server(),"\n");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			time_textView.setText( dateStr);
			
			if(isGoodOwner){
				// For a goods owner, status 2 leaves this screen at once for payment. The rest of
				// this method still runs on the finishing activity.
				if(orderInfo.getOrderstatus() ==2 ){
					toPay(orderInfo);
				}
				// Goods owners never get the operate button, whatever updateUIByoperationMode set.
				opOrder_textView.setVisibility(View.GONE);
				if( orderInfo.getOrderstatus() == 0 ){
					caseMny_div.setVisibility(View.VISIBLE);
					// The fee shows only the transport amount and the tip box shows the current
					// tip. Both are truncated to whole units, so 12.8 shows as 12.
					fee_textView.setText(""+(int)orderInfo.getTransmny());
					tip_editText.setText(""+(int)orderInfo.getCasemoney());
				}
				else{
					if( orderInfo.getOrderstatus()==0 || orderInfo.getOrderstatus()==1 )
						cancel_textView.setVisibility(View.VISIBLE);
					else
						cancel_textView.setVisibility(View.GONE);
					// Each part is truncated before the sum: a transport amount of 12.8 and a tip
					// of 3.5 give 12 + 3 = 15.
					int totalFee = (int)orderInfo.getTransmny()+ (int)orderInfo.getCasemoney();
					fee_textView.setText(""+totalFee );
				} 			
			}
			else{
				int totalFee = (int)orderInfo.getTransmny()+ (int)orderInfo.getCasemoney();
				fee_textView.setText(""+totalFee );
				if( orderInfo.getOrderstatus() == 0 ){
					// For a driver the operate button reads grab-order at status 0 and
					// order-complete at status 1, but doOperateOrder acts only on status 1.
					opOrder_textView     .setText("立即抢单");
				}
				else if( orderInfo.getOrderstatus() == 1 ){
					opOrder_textView     .setText("订单完成");
				}
				else{
					opOrder_textView.setVisibility(View.GONE);
				}
			}
			
			LatLonPoint startPoint = new LatLonPoint(orderInfo.getStartlat(),orderInfo.getStartlng());
	        LatLonPoint endPoint = new LatLonPoint(orderInfo.getEndlat(),orderInfo.getEndlng());
	        start_textView.setText("从"+orderInfo.getStartlocation());
	        end_textView.setText("到"+orderInfo.getEndlocation()); 
	        // Every display refresh requests the route again. onDriveRouteSearched clears the map
	        // before drawing, so overlays do not pile up.
	        searchRouteResult(startPoint, endPoint);
		}
	}


	private void toPay(OrderInfo oi) {
		Intent it = new Intent(OrderingActivity.this, PayActivity.class);
		it.putExtra("orderInfo",oi);
		SpData sp = new SpData(getApplicationContext());
		// The order id goes into shared preferences under this key before PayActivity starts; this
		// activity finishes right away.
		sp.setintValue("keyToPayOrderId", oi.getId());
		startActivity(it);
		finish();
	}

	
	MsginfoRecver msginfoRecver;
	
	protected void onResume() {
		super.onResume();
		if(mMapView != null){
			mMapView.onResume();
		}
		// A new receiver is registered on each resume and unregistered on each pause, so at most
		// one is active at a time.
		msginfoRecver = new MsginfoRecver() ;
		registerReceiver(msginfoRecver, new IntentFilter("com.s66.weiche.receiver.MsgBroadCastAction"));
	}
	
	protected void onPause() {
		if(msginfoRecver != null){
			unregisterReceiver(msginfoRecver);
			msginfoRecver = null;
		}
		if(mMapView != null){
			mMapView.onPause();
		}
		super.onPause();
	}
	
	
	private void initView() {
		logo_imageView = findViewById(R.id.logo_imageView);	 
		// The error and default avatars follow the role: car-owner icons for goods owners and
		// goods-owner icons for drivers. updateTheOtherUserInfo may later change the default by
		// sex.
		if(isGoodOwner){
			logo_imageView.setErrorImageResId(R.drawable.icon_carowner_man);
			logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_man);
		}
		else{
			logo_imageView.setErrorImageResId(R.drawable.icon_goodsowner_man);
			logo_imageView.setDefaultImageResId(R.drawable.icon_goodsowner_man);
		}
			
		caseMny_div = findViewById(R.id.caseMny_div);
		caseMny_div.setVisibility(View.GONE);
		addTip_textView = findViewById(R.id.addTip_textView);
		minusTip_textView = findViewById(R.id.minusTip_textView);
		tip_editText = findViewById(R.id.tip_editText);  
		
        name_textView = findViewById(R.id.name_textView);
        fee_textView = findViewById(R.id.fee_textView);
        title_textView = findViewById(R.id.title_textView);
        time_textView = findViewById(R.id.time_textView);
        start_textView = findViewById(R.id.start_textView);
        end_textView = findViewById(R.id.end_textView);
        cancel_textView = findViewById(R.id.cancel_textView);
        back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(this);
        cancel_textView.setOnClickListener(this);
        personInfo_div = findViewById(R.id.personInfo_div);
        opOrder_textView=findViewById(R.id.opOrder_textView);
        opOrder_textView.setOnClickListener(this);
        call_imageView = findViewById(R.id.call_imageView);
        call_imageView.setOnClickListener(this);
        
        // Every clickable view routes to the activity's onClick, which dispatches on the view id.
        addTip_textView.setOnClickListener(this);
        minusTip_textView.setOnClickListener(this);
	}
	   
    private void setUpMap() { 
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标 
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色 
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色 
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false 

        // Starts at zoom level 18. A successful route search later calls zoomToSpan, which
        // reframes the map around the route.
        aMap.animateCamera(CameraUpdateFactory.zoomTo(18));
    }

	protected void onDestroy() {
		// Runs after finish, including the early finish in onCreate.
		super.onDestroy();  
		// mMapView stays null when onCreate finished early for a missing user or order.
		if(mMapView != null){
			mMapView.onDestroy();
		}
		ApplicationTool.getInstance().activitis.remove(OrderingActivity.this);
	}

	public void toMain(){
		Intent it = new Intent(OrderingActivity.this, MainActivity.class);
		startActivity(it);
		finish();
	}
	 
	@Override
	public void onClick(View view) {
		// Plus and minus each change the tip by one unit and send it to the server at once.
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.cancel_textView:
			showCancelWin();
			break;
		case R.id.call_imageView:
			doCall2Owner();
			break;
		case R.id.opOrder_textView:
			doOperateOrder();
			break; 
		case R.id.minusTip_textView:
			submitTip(-1);
			break; 
		case R.id.addTip_textView:
			submitTip(1);
			break; 
		default:
			break;
		}
	}

	private void submitTip(int i) {
		String s = tip_editText.getText().toString();
		// Text that does not parse as a number, such as an empty field, counts as 0. The result is
		// clamped at 0, so "0" with minus stays 0. The field shows the new value before the server
		// confirms it.
		try {
			// "2.7" with plus gives 3.7, which is shown as "3" because of the int cast, while the
			// unrounded 3.7 is what gets sent.
			currentTip = Double.parseDouble(s) + i;
		} catch (NumberFormatException e) {
			currentTip = i;
		}
		if(currentTip<0) currentTip=0;
		tip_editText.setText(""+(int)currentTip);
		// The worker and its success callback read the currentTip field rather than a copy, so
		// they use whatever value it holds when they run.
		new Thread( new Runnable(){
			public void run() {
					OrderDataService ods = new OrderDataService(getApplicationContext());
					try {
						HttpResult hr = ods.submitTip( orderInfo, currentTip );
						if(hr!=null && hr.isSuccess()){
							runOnUiThread( new Runnable(){
								public void run() {
									HlpUtils.showToast(getApplicationContext(), "提交小费成功");
									tip_editText.setText(""+(int)currentTip);
								}
							} );
						}
						else{
							// A null or unsuccessful result goes to the handler, which shows the
							// server's message or a generic retry text.
							handler.obtainMessage(msgSubmitTipFail, hr).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						
						HttpResult hr = new HttpResult();
						hr.setData( Config.debug?e.getMessage():"");
						handler.obtainMessage(msgSubmitTipFail, hr).sendToTarget();
					}
			}
		}).start(); 

	}

	/**
	 * Latest tip value, shared between the tip buttons and the worker thread that submits it.
	 */
	double currentTip = 0;
	
	private void doOperateOrder() {
		// Only status 1 has an action. At any other status the operate button does nothing when
		// tapped.
		if( orderInfo.getOrderstatus() == 1 ){
			doCompleteOrder();
		}
	}


	private void doCompleteOrder() {
		new Thread( new Runnable(){
			public void run() {
				OrderDataService ods = new OrderDataService(getApplicationContext());
				try {
					// Reports arrival for the order id. On success, control passes to
					// OrderFinishActivity and this screen closes.
					HttpResult hr = ods.orderArrived( orderInfo.getId() );
					if(hr!=null && hr.isSuccess()){
						runOnUiThread( new Runnable(){
							public void run() {
								Intent it = new Intent(OrderingActivity.this, OrderFinishActivity.class);
								// Invoice status 2 is set only on the local copy passed to the
								// next screen, together with the counterpart's sex, or null if the
								// profile never loaded.
								orderInfo.setInvoicestatus(2); 
								it.putExtra("orderInfo",orderInfo);
								it.putExtra("sex",theOtherUserInfo!=null? theOtherUserInfo.getSex():null); 
								startActivity(it);
								finish();
							}
						});
					}
					else{
						handler.obtainMessage(msgArrivedFial,hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					HttpResult hr = new HttpResult();
					hr.setData( Config.debug?e.getMessage():"");
					handler.obtainMessage(msgArrivedFial,hr).sendToTarget();
				}
			}}).start();
		
	}

	private void doCall2Owner() {
		// ACTION_DIAL only opens the dialer with the number filled in. A missing profile or an
		// empty mobile number shows a toast instead.
		if(theOtherUserInfo!=null && !HlpUtils.isEmpty(theOtherUserInfo.getMobile())){
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+theOtherUserInfo.getMobile()));
			startActivity(intent);
		}
		else{
			HlpUtils.showToast(getApplicationContext(), "对方电话为空，无法拨打");
		}
	}
	
	private void showCancelWin() {
		showCancelDialog();
	}
	
    /**
     * Moves the camera to the POI at once, without animation, and keeps the current zoom.
     */
    protected void toPoint(PoiItem poiItem) {
    	LatLonPoint p = poiItem.getLatLonPoint();
        CameraUpdate update = CameraUpdateFactory.changeLatLng( new LatLng(p.getLatitude(), p.getLongitude()) );
        aMap.moveCamera(update);
    }
    
    AlertDialog confirmDialog; 
	
	public void showCancelDialog(){
		// The dialog layout has its own cancel_textView and order_textView: the first confirms the
		// cancellation and the second only closes the dialog.
		View contentV = getLayoutInflater().inflate(R.layout.activity_pointinfo_edit_popup_cancel, null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
	 	// The dialog is kept in a field so that both the close button and cancelOrder can dismiss
	 	// it.
	 	confirmDialog  = builder.create();
		confirmDialog.setView(contentV);  
		contentV.findViewById(R.id.cancel_textView).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder();
			}
		});
		contentV.findViewById(R.id.order_textView).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( (confirmDialog != null) && confirmDialog.isShowing()) {   
					confirmDialog.dismiss();
				} 
			}
		}); 	             
		            
		Window window = confirmDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		confirmDialog.show();
	}
	
   protected void cancelOrder(){
		// The user is read again from the application inside the worker, not from the userInfo
		// field.
		new Thread( new Runnable(){
			public void run() {
					OrderDataService ods = new OrderDataService(getApplicationContext());
					UserInfo ui = ((ApplicationTool)getApplication()).getUserInfo();
					try {
						HttpResult hr = ods.cancelOrder( orderInfo, ui.getId() );
						if(hr!=null && hr.isSuccess()){
							runOnUiThread( new Runnable(){
								public void run() {
									HlpUtils.showToast(getApplicationContext(), "您的订单已取消" );
									finish();
								}
							} );
						}
						else{
							handler.obtainMessage(msgCancelFail, hr).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						
						HttpResult hr = new HttpResult();
						hr.setData( Config.debug?e.getMessage():"");
						handler.obtainMessage(msgCancelFail, hr).sendToTarget();
					}
			}
		}).start(); 
		
		// The dialog closes and the activity finishes right after the request starts, without
		// waiting for it. The result reaches the user only as a toast once the request returns.
		if ( (confirmDialog != null) && confirmDialog.isShowing()) {   
			confirmDialog.dismiss();
		} 
		  
		finish(); 
  }
  
  
  
	/**
	 * 开始搜索路径规划方案
	 * ****/
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		int mode = 0;   
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		
	}
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only a code of 0 with at least one path draws anything. The first path is drawn after
		// all overlays are cleared. Code 27 shows the network error, code 32 the key error, and
		// any other code is appended to the generic error text.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物

				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, driveRouteResult.getStartPos(),driveRouteResult.getTargetPos());
				// Removing before adding keeps this overlay's own markers and lines from being
				// doubled.
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			}
		} else if (rCode == 27) {
			HlpUtils.showToast(getApplicationContext(), R.string.error_network);
		} else if (rCode == 32) {
			HlpUtils.showToast(getApplicationContext(),  R.string.error_key);
		} else {
			HlpUtils.showToast(getApplicationContext(), getString(R.string.error_other) + rCode);
		}
	}
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		
	}

	class MsginfoRecver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			if (data != null) {
				MsgInfo msgInfo = (MsgInfo) data.getSerializableExtra("msgInfo");
				if(msgInfo!=null){
					// Only messages that carry an order id equal to the shown order's id trigger a
					// reload; other broadcasts are ignored.
					if(msgInfo.getOrderid() !=null && orderInfo.getId() == msgInfo.getOrderid()){
						refreshOrder();
					}
				}
			}
		}
	}
}

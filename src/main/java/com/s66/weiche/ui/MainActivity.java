/*
 * Runs the main map screen for both the cargo-owner and car-owner roles. It logs in with saved
 * credentials, follows the device location, turns each stop of the map camera into a pickup or
 * drop-off point by reverse geocoding, and prices the trip from a driving route plus a server
 * tariff. Network work runs on plain threads and reports back through the handler or
 * runOnUiThread. The shared ApplicationTool.currentMode decides which panels updateOpDiv shows.
 * Point changes go through updatePoinInfo, which clears the cached distance, tariff and fee so
 * calTransFee fetches them again; ordering runs submitOrder, the confirm screen, then
 * doSumitOrder.
 */
package com.s66.weiche.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.hillpool.ApplicationTool;
import com.hillpool.SpData;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.AMapUtil;
import com.hillpool.utils.DoubleUtil;
import com.hillpool.utils.HlpUtils;
import com.hillpool.view.AutoScaleTextView;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.CarInfo;
import com.s66.weiche.model.MsgInfo;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.TransPrice;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.BaseDataService;
import com.s66.weiche.service.GpsReportService;
import com.s66.weiche.service.OrderDataService;
import com.s66.weiche.service.UserDataService;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The activity is its own listener for clicks, camera stops, geocoding, route search and location
 * updates, so the SDK objects set up below call straight back into methods of this class.
 */
public class MainActivity extends BaseNoTitleBarActivity implements
        View.OnClickListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,LocationSource,RouteSearch.OnRouteSearchListener ,AMapLocationListener{

    /**
     * Every lifecycle callback below forwards to this view (onCreate, onResume, onPause,
     * onSaveInstanceState, onDestroy), which the map view needs in order to draw and release
     * itself.
     */
    private com.amap.api.maps2d.MapView mMapView;
    private com.amap.api.maps2d.AMap aMap;

    AutoScaleTextView fee_textView;
    Button setting_button;
    LinearLayout first_op_div;
    LinearLayout op_div;
    LinearLayout popup_div;
    LinearLayout time_div;
    RelativeLayout title_div;// 内容顶部标题块
    TextView pubTitle_textView;// 内容顶部标题文字
    TextView preOrder_textView;
    TextView order_textView;
    TextView toBeCarOwner_textView;
    TextView toOrder_textView;
    TextView orderCenter_textView;// 我的订单中心
    TextView mode_textView;
    WheelView date_wheelView;
    WheelView hour_wheelView;
    WheelView minute_wheelView;
    TextView p1_textView;
    TextView p2_textView;
    TextView p3_textView;
    TextView p4_textView;
    TextView begin_textView;
    TextView end_textView;
    TextView limit1_textView;// 限定区域说明
    TextView limit2_textView;// 限定区域说明
    EditText fee_tip_editText;
    TextView viewFeeTipDetail_textView;
    
    /**
     * Name the user typed or picked in PointInfoEditActivity; when not empty it replaces the POI
     * title in updatePoinInfo, and a fresh reverse-geocode pick resets it to null.
     */
    String newBeginAddressName;
    String newEndAddressName;

    /**
     * The first reverse-geocode result with POIs becomes the pickup; later results only go to the
     * drop-off, and only when their first POI lies at a different coordinate.
     */
    PoiItem beginPoint;
    RegeocodeAddress beginRegeocodeAddress;
    PoiItem endPoint;
    RegeocodeAddress endRegeocodeAddress;
    /**
     * Candidate POIs from the reverse-geocode reply, sent with the selected index to
     * PointInfoEditActivity so the user can pick another one; the edit screen returns both.
     */
    List<PoiItem> beginPoints;
    int beginPointIndex;
    List<PoiItem> endPoints;
    int endPointIndex;
    
	/**
	 * Created fresh in initView's wheel listeners' absence by initWheel each time the time panel
	 * is shown; the change listeners set in initView call updateUi on whichever adapter is
	 * current.
	 */
	WheelAdapter dateAdapter;
	WheelAdapter hourAdapter;
	WheelAdapter minuteAdapter;
    
    /**
     * 0 means no count is selected; 1 to 4 come from the p1 to p4 views, and the value is copied
     * into the order's flownum.
     */
    int flowManCount = 0;
    private GeocodeSearch geocoderSearch;

    SpData sp;
    UserInfo userInfo;
	MsgInfo msgInfo;
	
	/**
	 * Stays null until both distance and transPrice are known; submitOrder refuses to build an
	 * order while it is null.
	 */
	Integer totalTransFee;
	/**
	 * Loaded by queryTransInfo; it becomes the memo field's hint and the text of the fee-detail
	 * dialog.
	 */
	String transTipInfo;// 运费差价信息
	
    private RouteSearch routeSearch;
	/**
	 * Metres along the first driving path; null means the route still has to be searched.
	 */
	Float distance = null;
	/**
	 * Tariff for the current pickup, holding the start price, the per-kilometre price and the area
	 * id used by submitOrder.
	 */
	TransPrice transPrice = null;
    private DriveRouteResult driveRouteResult;// 路径规划结果
    
	Dialog progressDialog;

	/**
	 * The last coordinate sent to getAddress, used to skip a second query for the same point.
	 */
	LatLonPoint lastPoint;

    /**
     * UI 线程接受消息
     */
    final int msgUpdatePointInfo = 1001;
    final int msgLoginOk = 1002;
    final int msgLoginFail = 1003;
    final int msgSubmitOrderOk = 1004;
    final int msgSubmitOrderFail = 1005;
    final int msgNoUser = 1006;
    final int msgUpdateCarsMaker = 1007;
    /**
     * No case in the handler handles this code, so its only effect is the dialog hide done at the
     * top of dispatchMessage.
     */
    final int msgQueryFail = 1008;

    private LocationManagerProxy mAMapLocationManager;
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Counts automatic login retries after msgLoginFail; the handler stops retrying once it
     * reaches 2.
     */
    int loginTimes = 0;
    /**
     * 主线程区handler
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Every reply first closes the loading dialog, so any background task that posts here
            // ends the spinner, whatever the outcome.
            PopupDialog.hideDialog(progressDialog);
            super.dispatchMessage(msg);
            switch (msg.what) {
                case msgUpdatePointInfo:// 更新上车和下车位置信息
                    updatePoinInfo();
                    break;
                case msgLoginOk:// 登陆成功
                    updateOpDiv();
                    // Once logged in, the current fix is stored app-wide and reverse geocoded so
                    // the pickup field is filled without moving the map.
                    Location ls = aMap.getMyLocation();
                    if (ls != null) {
                        ((ApplicationTool) getApplication())
                                .setCurrentLocation(ls);
                        LatLonPoint p = new LatLonPoint(ls.getLatitude(), ls
                                .getLongitude());
                        getAddress(p);
                    }
                    // Modes below 10 are the cargo-owner states (0, 1, 2); 10 is the car owner.
                    if (((ApplicationTool) getApplication()).currentMode < 10) {// 货主
                        pubTitle_textView.setText("货主首页");
                    } else {// 车主
                        pubTitle_textView.setText("车主首页");
                    }
                    break;
                case msgLoginFail:// 登陆失败
                    // With loginTimes at 0 and then 1 the login is forced again, so a third
                    // failure in a row is the first one the user sees as a toast.
                    if (loginTimes < 2) {
                        autoLogin(true);
                        loginTimes++;
                    } else {
                        HttpResult hr = (HttpResult) msg.obj;
                        if (hr != null) {
                            HlpUtils
                                    .showToast(getApplicationContext(), hr.getData()+"");
                        } else {
                            HlpUtils.showToast(getApplicationContext(),
                                    R.string.networkNotGood);
                        }
                        updateOpDiv();
                    }
                    break;
                case msgNoUser:
                    // Forgetting the saved role and setting mode -1 makes updateOpDiv show the
                    // logged-out panel.
                    SpData sp = new SpData(MainActivity.this);
                    sp.setStringValue("keyLastMode", null);
                    ((ApplicationTool) getApplication()).currentMode = -1;
                    updateOpDiv();
                    break;
                case msgSubmitOrderFail:// 订单提交失败，或取不到运价
                    HttpResult hr = (HttpResult) msg.obj;
                    if (hr != null) {
                        HlpUtils
                                .showToast(getApplicationContext(), hr.getData() + "");
                    } else {
                        HlpUtils.showToast(getApplicationContext(),
                                R.string.networkNotGood);
                    }
                    break;
                case msgUpdateCarsMaker:
                    // msg.obj is the list parsed in queryCarListNearBy; it is drawn here so the
                    // markers are added on the main thread.
                    List<CarInfo> cars = (List<CarInfo>) msg.obj;
                    updateCarsNearby(cars);
                    break;
            }
        }
    };
	
    /**
     * Request codes for startActivityForResult; they share numbers with the message codes above
     * but are only compared in onActivityResult.
     */
    final int requestCodeEditPointInfo = 1001;
    final int requestCodeVerifyPhone = 1002;
    final int requestCodePayBind = 1003;
    final int requestCode4OrderConfirm = 1004;

    /**
     * 初始化页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
		// Extra handed over by whatever started this screen; it may be absent, leaving msgInfo
		// null.
		msgInfo = (MsgInfo) this.getIntent().getSerializableExtra("msgInfo");
        ApplicationTool.getInstance().activitis.add(this);
        // 显示屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        String s = "手机屏幕分辨率为:" + dm.widthPixels + "* " + dm.heightPixels;
        int i = dm.densityDpi;
        float j = dm.density;

        // Views must be bound before the map is set up, since later callbacks write to them.
        initView();

        // sp must exist before toLastPoint, which reads the saved coordinate from it.
        sp = new SpData(getApplicationContext());

        mMapView = findViewById(R.id.bmapView);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        setUpMap();
        toLastPoint();
        
        // The dialog is created before queryTransInfo, which shows it at once.
        createProgressDialog();
        
        // Preloads the fee tip so the memo field gets its hint; no callback is needed here.
        queryTransInfo(null);
    }
    
    private void toLastPoint() {
		// Stored by onLocationChanged(AMapLocation) as "latitude,longitude"; for example
		// "30.5,114.3" centres the map on that point at zoom 18.
		String lastLatLng = sp.getStringValue("keyLastLatLng", null);
		if(!HlpUtils.isEmpty(lastLatLng)){
	        try{
				String latlng[] = lastLatLng.split(",");
				LatLng point = new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
		        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
		        		point, 18));
	        }catch(NumberFormatException e){
	        	e.printStackTrace();
	        }
		}
	}
	private void createProgressDialog() {
        progressDialog = PopupDialog.createLoadingDialog(MainActivity.this,
                "提示", "正在努力处理中...", true);
	}

	/**
	 * Binds each view once and routes most taps to onClick; the first-run panel stays hidden until
	 * updateOpDiv decides the mode.
	 */
	private void initView() {
        pubTitle_textView = findViewById(R.id.pubTitle_textView);
        limit1_textView = findViewById(R.id.limit1_textView);
        limit2_textView = findViewById(R.id.limit2_textView);
        viewFeeTipDetail_textView = findViewById(R.id.viewFeeTipDetail_textView);
		viewFeeTipDetail_textView.setOnClickListener(this);
		fee_tip_editText = findViewById(R.id.fee_tip_editText);
        orderCenter_textView = findViewById(R.id.orderCenter_textView);
        orderCenter_textView.setOnClickListener(this);
        first_op_div = findViewById(R.id.first_op_div);
        first_op_div.setVisibility(View.GONE);
        popup_div = findViewById(R.id.popup_div);
        title_div = findViewById(R.id.title_div);
        toBeCarOwner_textView = findViewById(R.id.toBeCarOwner_textView);
        toBeCarOwner_textView.setOnClickListener(this);
        toOrder_textView = findViewById(R.id.toOrder_textView);
        toOrder_textView.setOnClickListener(this);

        setting_button = findViewById(R.id.setting_button);
        setting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting();

            }
        });
        preOrder_textView = findViewById(R.id.preOrder_textView);
        order_textView = findViewById(R.id.order_textView);
        fee_textView = findViewById(R.id.fee_textView);
        fee_textView.setText("  ");
        time_div = findViewById(R.id.time_div);
        op_div = findViewById(R.id.op_div);
        date_wheelView = this
                .findViewById(R.id.date_wheelView);
        hour_wheelView = this
                .findViewById(R.id.hour_wheelView);
        minute_wheelView = this
                .findViewById(R.id.minute_wheelView);
        // Scrolling a wheel recolours its labels around the new current item; the adapters
        // themselves are built later in initWheel.
        date_wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				dateAdapter.updateUi(
						date_wheelView.getCurrentItem());
			}
        });
        hour_wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hourAdapter.updateUi(
						hour_wheelView.getCurrentItem());
			}
        });
        minute_wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minuteAdapter.updateUi(
						minute_wheelView.getCurrentItem());
			}
        });

        p1_textView = findViewById(R.id.p1_textView);
        p2_textView = findViewById(R.id.p2_textView);
        p3_textView = findViewById(R.id.p3_textView);
        p4_textView = findViewById(R.id.p4_textView);

        begin_textView = findViewById(R.id.begin_textView);
        end_textView = findViewById(R.id.end_textView);
        mode_textView = findViewById(R.id.mode_textView);
        mode_textView.setOnClickListener(this);

        preOrder_textView.setOnClickListener(this);
        order_textView.setOnClickListener(this);
        begin_textView.setOnClickListener(this);
        end_textView.setOnClickListener(this);
        p1_textView.setOnClickListener(this);
        p2_textView.setOnClickListener(this);
        p3_textView.setOnClickListener(this);
        p4_textView.setOnClickListener(this);
	}
    /**
     * Registering this activity as the LocationSource makes the map call activate and deactivate,
     * which start and stop location updates.
     */
    private void setUpMap() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        uiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        
        aMap.animateCamera(CameraUpdateFactory.zoomTo(18));
    }
    /**
     * 更新页面
     * 模式: -1 未登录, 0 初始货主, 1 货主编辑中, 2 货主调整时间中, 10 车主
     */
    private void updateOpDiv() {
        // A logged-out mode is restored from the saved role when one exists: "1" becomes car owner
        // (10) and "0" becomes cargo owner (0).
        if(((ApplicationTool) getApplication()).currentMode== -1){
            String lastMode = ((ApplicationTool) getApplication()).getLastMode();
			if ("1".equals(lastMode)) {// 车主
                ((ApplicationTool) getApplication()).currentMode = 10;
			} else if ("0".equals(lastMode)) {// 货主
                ((ApplicationTool) getApplication()).currentMode = 0;
			}
        	
        }
        if (((ApplicationTool) getApplication()).currentMode > -1) {
            if(geocoderSearch==null){
                geocoderSearch = new GeocodeSearch(this);
                geocoderSearch.setOnGeocodeSearchListener(this);
            }
        }
        if (((ApplicationTool) getApplication()).currentMode == -1) {
			limit1_textView.setVisibility(View.GONE);
			limit2_textView.setVisibility(View.GONE);
            first_op_div.setVisibility(View.VISIBLE);
            title_div.setVisibility(View.GONE);
            popup_div.setVisibility(View.GONE);
            op_div.setVisibility(View.GONE);
            orderCenter_textView.setVisibility(View.GONE);
            
            geocoderSearch = null;
        } else {
			limit1_textView.setVisibility(View.VISIBLE);
			limit2_textView.setVisibility(View.VISIBLE);
            first_op_div.setVisibility(View.GONE);
            toBeCarOwner_textView.setVisibility(View.GONE);
            toOrder_textView.setVisibility(View.GONE);
            title_div.setVisibility(View.VISIBLE);

            // Car owners see only the order-centre entry; the ordering panels are hidden.
            if (((ApplicationTool) getApplication()).currentMode > 9) {// 车主
                mode_textView.setText("车主");
                op_div.setVisibility(View.GONE);
                popup_div.setVisibility(View.GONE);
                orderCenter_textView.setVisibility(View.VISIBLE);
            } else {// 货主
                if (((ApplicationTool) getApplication()).currentMode == 0) {// 初始货主模式
                    popup_div.setVisibility(View.VISIBLE);
                    op_div.setVisibility(View.GONE);
                } else if (((ApplicationTool) getApplication()).currentMode == 1) {// 编辑中
                    popup_div.setVisibility(View.VISIBLE);
                    op_div.setVisibility(View.VISIBLE);
                    time_div.setVisibility(View.GONE);
                    preOrder_textView
                            .setText(R.string.main_button_preOrder);
                    order_textView.setText(R.string.main_button_Order);
                } else if (((ApplicationTool) getApplication()).currentMode == 2) {// 时间调整中
                    popup_div.setVisibility(View.VISIBLE);
                    op_div.setVisibility(View.VISIBLE);
                    time_div.setVisibility(View.VISIBLE);
                    
                    // The wheels are rebuilt each time mode 2 is drawn, so they start again at the
                    // current time plus 20 minutes.
                    initWheel();

                    preOrder_textView
                            .setText(R.string.main_button_preOrder_cancel);
                    order_textView
                            .setText(R.string.main_button_preOrder_ok);
                }
                orderCenter_textView.setVisibility(View.GONE);
                mode_textView.setText("货主");
            }
        }
    }

    /**
     * Builds hour labels padded to two digits, for example 9 gives "09点" and 10 gives "10点"; the
     * one call, with 0 and 23, yields 24 labels, so the label index equals the hour.
     */
    private String[] genStringArray(int begin,int end){
    	String[] items =new String[end-begin+1];
    	for(int i=begin;i<=end;i++){
    		// The two-digit padding matters because submitOrder reads the first two characters as
    		// the hour.
    		items[i]=((i>9)?i:"0"+i)+"点";
    	}
    	return items;
    }
    /**
     * 初始化时间控件
     */
	private void initWheel() {
        dateAdapter = new WheelAdapter(MainActivity.this, date_wheelView);
        hourAdapter = new WheelAdapter(MainActivity.this, hour_wheelView);
        minuteAdapter = new WheelAdapter(MainActivity.this, minute_wheelView);
        dateAdapter.setItems(new String[]{"今天","明天"});
        hourAdapter.setItems(genStringArray(0,23));
        minuteAdapter.setItems(new String[]{"00分","10分","20分","30分","40分","50分"});
        date_wheelView.setVisibleItems(3);
        date_wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
        date_wheelView.setWheelForeground(R.drawable.wheel_val_holo);
        date_wheelView.setViewAdapter(dateAdapter);
        dateAdapter.updateUi(0);
        // Server time is the base for the suggested slot, while day0 comes from the device
        // calendar.
        Date now = HlpUtils.getNow4Server();
		Calendar cal = Calendar.getInstance();
		int day0 = cal.get(Calendar.DATE);

		// With server time 23:50, adding 20 minutes gives 00:10 on the next day, so the date wheel
		// selects item 1, the hour wheel 0 and the minute wheel 1 ("10分").
		cal.setTimeInMillis(now.getTime() + 20 * 60 * 1000);//加20分钟
		int min = cal.get(Calendar.MINUTE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int day1 = cal.get(Calendar.DATE);
		date_wheelView.setCurrentItem((day0 == day1) ? 0 : 1);
		
        hour_wheelView.setVisibleItems(5);
        hour_wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
        hour_wheelView.setWheelForeground(R.drawable.wheel_val_holo);
        hour_wheelView.setViewAdapter(hourAdapter);
        // Hour labels start at "00", so the hour value is also its item index.
        hour_wheelView.setCurrentItem(hour);
        hourAdapter.updateUi(0);
        
        minute_wheelView.setVisibleItems(5);
        minute_wheelView.setWheelBackground(R.drawable.wheel_bg_holo);
        minute_wheelView.setWheelForeground(R.drawable.wheel_val_holo);
        minute_wheelView.setViewAdapter(minuteAdapter);
        // Minutes map to six 10-minute items by integer division, for example 37 / 10 = 3 selects
        // "30分".
        minute_wheelView.setCurrentItem(min/10);
        minuteAdapter.updateUi(0);
	}

    /**
     * Clears the map's overlays before drawing, so each reply replaces the previous set of car
     * markers instead of adding to them.
     */
    protected void updateCarsNearby(List<CarInfo> cars) {
        if (aMap != null) {
            aMap.clear();
            if (cars != null) {
                for (CarInfo ci : cars) {
                    // curwd is used as latitude and curjd as longitude; the marker's 0.5 anchor
                    // centres the car icon on that point.
                    LatLng po = new LatLng(ci.getCurwd(), ci.getCurjd());
                    aMap.addMarker(new MarkerOptions()
                            .anchor(0.5F, 0.5F)
                            .position(po)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.icon_marker_car)));
                }
            }
        }
    }
    
    protected void updateNewVersion() {

    }

    public void exit() {
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The camera listener is added on each resume; autoLogin(false) does nothing when userInfo
        // is already loaded.
        mMapView.onResume();
        aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器
        if (HlpUtils.isNetworkAvailable(getApplicationContext())) {
            autoLogin(false);
        } else {
            HlpUtils.showToast(getApplicationContext(), "您的网络不可用，请确认网络已开启");
        }
        // The GPS report service is started on every resume and stopped only in onDestroy.
        startPgsService();
    }

    private void openSetting() {
        Intent it = new Intent(this, LeftMenuActivity.class);
        startActivity(it);
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        // Stops location updates while the screen is hidden; the map calls activate again when it
        // needs them.
        deactivate();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so it does not outlive the window.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        mMapView.onDestroy();

        // Stops the report service started by startPgsService and by autoLogin in car-owner mode.
        Intent gpsService = new Intent(this, GpsReportService.class);
        stopService(gpsService);

        super.onDestroy();
        // Removed from the app-wide list that onCreate added it to.
        ApplicationTool.getInstance().activitis.remove(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cp) {
        // A new map centre makes the shown fee out of date until the next calTransFee.
        totalTransFee = null;
        LatLonPoint p = new LatLonPoint(cp.target.latitude,
                cp.target.longitude);
        getAddress(p);
        // Only cargo owners see nearby cars; car owners skip the query.
        if (((ApplicationTool) getApplication()).currentMode < 10) {
            queryCarListNearBy(p);
        }
    }

	/**
	 * Needs a logged-in user; the service takes longitude before latitude, and a radius from
	 * Config.
	 */
	private void queryCarListNearBy(final LatLonPoint p) {
        if (p != null && userInfo != null) {
            PopupDialog.showDialog(progressDialog);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserDataService uds = new UserDataService(
                            getApplicationContext());
                    try {
                        HttpResult hr = uds.getCarLocationByUser(
                                p.getLongitude(), p.getLatitude(), Config.gpsQueryCarRadius,
                                null);
                        // A non-success reply posts nothing.
                        if (hr.isSuccess()) {
                            List<CarInfo> cars = JSON.parseArray(
                                    hr.getData().toString(), CarInfo.class);
                            handler.obtainMessage(msgUpdateCarsMaker, cars).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(msgQueryFail);
                    }
                }
            }).start();

        }
	}

	/**
     * 响应地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // The point is sent only when it differs from lastPoint, which is updated before the
        // geocoder check.
        if(!latLonPoint.equals(lastPoint)){
            lastPoint = latLonPoint;
            if(geocoderSearch!=null){
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                        GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
            }
        }

    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // A code of 0 is handled as a reply; the first address recentres the map at zoom 15, and
        // the codes 27 and 32 and all others each show their own error text.
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(AMapUtil.convertToLatLng(address
                                .getLatLonPoint()), 15));
                String s = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();

            }
        } else if (rCode == 27) {
            HlpUtils.showToast(this, R.string.error_network);
        } else if (rCode == 32) {
            HlpUtils.showToast(this, R.string.error_key);
        } else {
            HlpUtils.showToast(this, getString(R.string.error_other) + rCode);
        }
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Reverse-geocode replies without POIs are ignored; the first POI of the list becomes the
        // candidate point.
        if (rCode == 0) {
            if (result != null
                    && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress ra = result.getRegeocodeAddress();
                List<PoiItem> items = ra.getPois();
                if (items != null && items.size() > 0) {
                    String newFormatAddress = result.getRegeocodeAddress()
                            .getFormatAddress() + "附近";
                    PoiItem item = items.get(0);
                    // Example: the first camera stop fills the pickup; the next stop at a
                    // different spot fills the drop-off, and later stops keep replacing the
                    // drop-off.
                    if (beginPoint == null) {
                        beginPoint = item;
                        beginPoints = items;
                        beginPointIndex = 0;
                        beginRegeocodeAddress = ra;
                        // The city comes from the geocoded address and is copied onto the POI;
                        // getTransPrice receives this POI.
                        beginPoint.setCityName(ra.getCity());
                        newBeginAddressName = null;
                    } else if(!item.getLatLonPoint().equals(beginPoint.getLatLonPoint())){
                        endPoint = item;
                        endPoints = items;
                        endPointIndex = 0;
                        endRegeocodeAddress = ra;
                        endPoint.setCityName(ra.getCity());
                        newEndAddressName = null;
                    }
                    // The view update goes through the handler so it runs on the main thread and
                    // also closes the dialog.
                    handler.sendEmptyMessage(msgUpdatePointInfo);
                }
            }
        } else if (rCode == 27) {
            HlpUtils.showToast(this, R.string.error_network);
        } else if (rCode == 32) {
            HlpUtils.showToast(this, R.string.error_key);
        } else {
            HlpUtils.showToast(this, getString(R.string.error_other) + rCode);
        }
    }

    /**
     * 更新上车车下车点信息
     */
    private void updatePoinInfo() {
        // A custom name from the edit screen takes priority over the POI title.
        if (beginPoint != null) {
            if(!HlpUtils.isEmpty(newBeginAddressName)){
                begin_textView.setText(newBeginAddressName);
            }else{
                begin_textView.setText(beginPoint.getTitle());
            }
        }
        if (endPoint != null) {
            if(!HlpUtils.isEmpty(newEndAddressName)){
                end_textView.setText(newEndAddressName);
            }else{
                end_textView.setText(endPoint.getTitle());
            }

            // A drop-off switches the end label to the normal colour; without one it stays grey as
            // a placeholder.
            end_textView.setTextColor(getResources().getColor(
                    R.color.color_minor));
        } else {
            end_textView.setTextColor(getResources().getColor(
                    R.color.color_light_gray));
        }
        // 已有下车点时，初始货主模式切换为编辑中
        if (endPoint != null && ((ApplicationTool) getApplication()).currentMode== 0) {
            ((ApplicationTool) getApplication()).currentMode = 1;
        }
        // New points invalidate both inputs and the fee, so calTransFee requests the route and the
        // price again.
        transPrice = null;
        distance = null;
        totalTransFee = null;
        calTransFee();
        updateOpDiv();
    }

    /**
     * 计算运费
     */
    private void calTransFee() {
    	// Clears the loading dialog and the fee text before deciding which lookups are still
    	// missing.
    	PopupDialog.hideDialog(progressDialog);
        fee_textView.setText("   ");
        
        // The route search object is created once and reused; its replies come back to
        // onDriveRouteSearched.
        if(routeSearch==null){
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
        }

		// Each missing input starts its own request; both replies call this method again, and the
		// fee is computed only on the call that finds both present.
		if(endPoint!=null&&beginPoint!=null){
			if(distance==null){
				searchRouteResult(beginPoint.getLatLonPoint(), endPoint.getLatLonPoint());
			}
			if(transPrice==null){
				getTransPrice(beginPoint);
			}
			if(distance!=null&&transPrice!=null){
				// Example: 10,000 m is 10 km, minus 6 gives 4 km; with a start price of 20 and 3
				// per km the fee is 20 + 3 × 4 = 32. A 5,000 m trip gives -1 km, so only the start
				// price is charged.
				double dist = DoubleUtil.div(distance.doubleValue(), 1000.0);
				// 前6公里只收起步价
				dist = DoubleUtil.sub(dist,6.0);
				double fee = transPrice.getStartmny();
				if(dist>0){
					fee = DoubleUtil.add(fee, DoubleUtil.mul(transPrice.getPerprice(), dist));
				}
				// The fee is rounded to a whole number before it is shown and later sent as
				// transmny.
				totalTransFee = DoubleUtil.round(fee, 0).intValue();

				fee_textView.setText(""+totalTransFee);
			}
		}
	}

	/**
	 * The pickup object is captured so its reply can be matched against the pickup that is current
	 * when it arrives.
	 */
	private void getTransPrice(final PoiItem askedBeginPoint) {
        PopupDialog.showDialog(progressDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseDataService bds = new BaseDataService(getApplicationContext());
            	try {
					HttpResult hr = bds.getTransPrice(askedBeginPoint);
					if(hr.isSuccess()){
            			// transPrice is assigned on the main thread, and only while the pickup is
            			// still the one asked about, so a late reply cannot undo a reset.
            			final TransPrice tp=JSON.parseObject(hr.getData().toString(),TransPrice.class);
			        	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Reference comparison: any new pickup object, even at the same
								// place, makes the reply count as stale.
								if(askedBeginPoint==beginPoint){
									transPrice=tp;
									calTransFee();
								}
							}
			        	});
            		}else{
            			// Closes the loading dialog and shows why no fee can be given.
            			handler.obtainMessage(msgSubmitOrderFail, hr).sendToTarget();
            		}
				} catch (Exception e) {
					e.printStackTrace();
					// Both network errors and parse errors end in the generic failure toast.
					handler.sendEmptyMessage(msgSubmitOrderFail);
				}
            	
            }
        }).start();
	}

	@Override
	public void onLocationChanged(Location amapLocation) {
		// Plain Location updates are passed on to the map's listener; an exception from it is only
		// logged.
		if (mListener != null&&amapLocation != null) {
			try{
				mListener.onLocationChanged(amapLocation);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Passes the fix to the map, which draws the location marker.
		if (mListener != null&&aLocation != null) {
			mListener.onLocationChanged(aLocation);
		}
		if(aLocation!=null){
			String s = aLocation.getLatitude() + "," + aLocation.getLongitude();
			// Saves the fix as "lat,lng" so toLastPoint can open the map there on the next launch.
			sp.setStringValue("keyLastLatLng", s);
		}
	}
	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map passes the listener here; the location manager is created on demand because
		// deactivate destroys it.
		mListener=listener;
		if(mAMapLocationManager==null){
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		mAMapLocationManager.requestLocationData(
				"lbs", -1, 10, this);
	}
	
	@Override
	public void deactivate() {
		// Releases both the listener and the manager; the next activate builds a new manager.
		mListener=null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager=null;
	}
	
    /**
     * 监听自定义事件
     */
    @Override
    public void onClick(View v) {
        // Every tappable view bound in initView except the settings button comes through here.
        switch (v.getId()) {
            case R.id.toBeCarOwner_textView:
                // Both entries open phone verification; mode 1 is used for the car-owner entry and
                // mode 0 for the order entry.
                toMyInfo(1);
                break;
            case R.id.mode_textView:// 改变身份
                changeUserMode();
                break;
            case R.id.begin_textView:// 编辑上下车位置
                editPoinInfo(0, beginPoint);
                break;
            case R.id.end_textView:// 编辑上下车位置
                editPoinInfo(1, endPoint);
                break;
            case R.id.p1_textView:// 修改人流量
            case R.id.p2_textView:// 修改人流量
            case R.id.p3_textView:// 修改人流量
            case R.id.p4_textView:// 修改人流量
                changeFlowManCount(v);
                break;
			case R.id.viewFeeTipDetail_textView:
				showFeeTipDetail();
				break;
            case R.id.preOrder_textView:// 预约
                preOrderClick();
                break;
            case R.id.order_textView:// 下单
                submitOrder();
                break;
            case R.id.toOrder_textView:
                toMyInfo(0);
                break;
            case R.id.orderCenter_textView:// 订单中心
                toOrderCenter();
                break;
            default:
                break;
        }

    }

    /**
     * If the tip has not loaded yet, it is fetched first and the dialog opens from the callback on
     * the main thread.
     */
    private void showFeeTipDetail() {
    	if(transTipInfo==null){
    		queryTransInfo(new QueryTransInfoCallback() {
				@Override
				public void callBack() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
			                PopupDialog pd = new PopupDialog();
			        		pd.showMessageDialog(MainActivity.this, transTipInfo);
						}
					});
				}
			});
    	}else{
	        PopupDialog pd = new PopupDialog();
    		pd.showMessageDialog(this, transTipInfo);
    	}
	}
	private void toOrderCenter() {
        Intent it = new Intent(this, OrderCenterActivity.class);
        startActivity(it);
	}
	/**
	 * Verification is only started when the map has a fix, which it sends as "lat,lng".
	 */
	private void toMyInfo(int mode) {
        Intent it = new Intent(this, PhoneVerifyActivity.class);
        it.putExtra("mode", mode);
        if (aMap != null && aMap.getMyLocation() != null) {
            String latlng = aMap.getMyLocation().getLatitude() + "," + aMap.getMyLocation().getLongitude();
            it.putExtra("latlng", latlng);
            startActivityForResult(it, requestCodeVerifyPhone);
        } else {
            HlpUtils.showToast(getApplicationContext(), "无法获取当前位置，请稍后再试");
        }
    }
    /**
     * 改变人流量
     *
     * @param v
     */
    private void changeFlowManCount(View v) {
        // Tapping the selected count again clears it; for example, with 2 selected, tapping p2
        // gives 0 and no highlight, and tapping p3 gives 3 with only p3 highlighted.
        int id = v.getId();
        int newCount = 0;
        if (id == R.id.p1_textView) {
            newCount = 1;
        } else if (id == R.id.p2_textView) {
            newCount = 2;
        } else if (id == R.id.p3_textView) {
            newCount = 3;
        } else if (id == R.id.p4_textView) {
            newCount = 4;
        }
        if (newCount == flowManCount) {
            flowManCount = 0;
        } else {
            flowManCount = newCount;
        }

        // All four borders are reset before the chosen one is highlighted, so at most one is
        // marked.
        p1_textView.setBackgroundResource(R.drawable.border_no);
        p2_textView.setBackgroundResource(R.drawable.border_no);
        p3_textView.setBackgroundResource(R.drawable.border_no);
        p4_textView.setBackgroundResource(R.drawable.border_no);

        if (flowManCount > 0) {
            v.setBackgroundResource(R.drawable.border_blue);
        }
    }

    /**
     * 切换用户模式： 车主 货主
     */
    private void changeUserMode() {
        // A known location is stored, and is geocoded only when the pickup field is still empty.
        Location loc = aMap.getMyLocation();
        if (loc != null) {
            ((ApplicationTool) getApplication()).setCurrentLocation(loc);
            if (HlpUtils.isEmpty(begin_textView.getText().toString())) {
                LatLonPoint latLonPoint = new LatLonPoint(loc.getLatitude(),
                        loc.getLongitude());
                getAddress(latLonPoint);
            }
        }
        SpData sd = new SpData(getApplicationContext());
        
        UserInfo user = ((ApplicationTool) getApplication()).getUserInfo();
        // The role only changes for a logged-in user; the choice is saved as "1" or "0" so
        // updateOpDiv and autoLogin can restore it.
        if (user != null) {
            if (((ApplicationTool) getApplication()).currentMode < 10) {
                ((ApplicationTool) getApplication()).currentMode = 10;
                mode_textView.setText("车主");
                pubTitle_textView.setText("车主首页");
                sd.setStringValue("keyLastMode", "1");
                // Switching to car owner starts the GPS report service.
                startPgsService();
                HlpUtils.showToast(getApplicationContext(), "已切换到车主模式");
            } else {
                ((ApplicationTool) getApplication()).currentMode = 0;
                mode_textView.setText("货主");
                pubTitle_textView.setText("货主首页");
                sd.setStringValue("keyLastMode", "0");
                HlpUtils.showToast(getApplicationContext(), "已切换到货主模式");
            }
            updateOpDiv();
        }

    }

    /**
     * Starting a service that is already running does not create a second one, so calling this on
     * each resume is harmless.
     */
    protected void startPgsService() {
    	Intent gpsService = new Intent(this, GpsReportService.class);
        startService(gpsService);
	}
    
	/**
     * 修改上下车地点信息
     *
     * @param point
     */
    private void editPoinInfo(int tag, PoiItem point) {
        // tag 0 edits the pickup and tag 1 the drop-off; the list and index sent are the ones for
        // that side.
        Intent it = new Intent(this, PointInfoEditActivity.class);
        it.putExtra("points", (Serializable) (tag == 0 ? beginPoints : endPoints));
        it.putExtra("pointIndex",tag == 0 ? beginPointIndex : endPointIndex);
        it.putExtra("tag", tag);
        startActivityForResult(it, requestCodeEditPointInfo);
    }

    /**
     * 响应Activity返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCodeEditPointInfo == requestCode) {
            if (resultCode == RESULT_OK && data != null) {
                int tag = data.getIntExtra("tag", 0);
                List<PoiItem> items = (List<PoiItem>) data.getSerializableExtra("points");
                int pointIndex = data.getIntExtra("pointIndex",-1);
                // The returned index must fit the returned list; for example, index 5 with 5 items
                // or index -1 (the default when the extra is missing) is ignored.
                if(items==null||pointIndex>=items.size()||pointIndex<0){
                    return;
                }
                PoiItem p = items.get(pointIndex);
                if (tag == 0) {
                    beginPoints = items;
                    // With no typed name the POI title is kept as the custom name, so
                    // updatePoinInfo shows the chosen item.
                    if(HlpUtils.isEmpty(data.getStringExtra("newName"))){
                        newBeginAddressName = p.getTitle();
                    }else{
                        newBeginAddressName = data.getStringExtra("newName");
                    }
                    beginPoint = p;
                    beginPointIndex = pointIndex;
                } else {
                    // A drop-off equal to the pickup is rejected and the old drop-off stays, but
                    // the map still moves to the chosen point.
                    if(p!=null&&!p.equals(beginPoint)){
                        endPoints = items;
                        if(HlpUtils.isEmpty(data.getStringExtra("newName"))){
                            newEndAddressName = p.getTitle();
                        }else{
                            newEndAddressName = data.getStringExtra("newName");
                        }
                        endPoint = p;
                        endPointIndex = pointIndex;
                    }
                }
                LatLng point = new LatLng(p.getLatLonPoint().getLatitude(),p.getLatLonPoint().getLongitude());//位置变提中心心
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 18));

                // Goes through the same reset path as geocoded picks, so distance, tariff and fee
                // are computed again.
                updatePoinInfo();
            }
        } else if (requestCodeVerifyPhone == requestCode) {
            if (resultCode == RESULT_OK) {

                ((ApplicationTool) getApplication()).currentMode = data
                        .getIntExtra("mode", 0);
                autoLogin(true);
            }
        } else if (requestCodePayBind == requestCode) {
            // After the binding screen, the user is reloaded from the app state; with still no
            // binding a login is forced, otherwise the order is retried.
            userInfo = ((ApplicationTool) getApplication()).getUserInfo();
            try {
                if (userInfo != null) {
                    if (HlpUtils.isEmpty(userInfo.getAlipaycode())
                            && HlpUtils.isEmpty(userInfo.getOpenid())) {
                        autoLogin(true);
                    } else {
                        submitOrder();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (requestCode4OrderConfirm == requestCode) {
            if (resultCode == RESULT_OK && data!=null) {
                // Only a confirmed order, sent back by OrderConfirmActivity, is submitted to the
                // server.
                OrderInfo oi = (OrderInfo) data.getSerializableExtra("orderInfo");
            	if(oi!=null){
            		doSumitOrder(oi);
            	}
            }
            
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
    	
        // Checks run in order: logged in, then a payment binding (Alipay code or openid), then
        // both points, a route, a minimum length and a finished fee.
        if (userInfo == null) {
            autoLogin(true);
        } else if (HlpUtils.isEmpty(userInfo.getAlipaycode())
                && HlpUtils.isEmpty(userInfo.getOpenid())) {
            Intent bind = new Intent(this, PayBindActivity.class);
            startActivityForResult(bind, requestCodePayBind);
        } else {
	        // The indexes start at 0 and are only set from list positions, so the list checks
	        // decide this in practice.
	        if(beginPointIndex != -1 && endPointIndex != -1 && beginPoints!=null && endPoints!=null){
	        	if(distance==null){            		
		        	HlpUtils.showToast(getApplicationContext(), "请重新设置上车地点和下车地点");
	        	}else if(distance<50.0F){            		
	        		HlpUtils.showToast(getApplicationContext(), "距离太短，请设置合适的地点");
	        	}else{            		
	            	Date today = HlpUtils.getNow4Server();
	                String billDate = null;
	                // In mode 2 the time comes from the wheels, for example date item 1, "08点" and
	                // "30分" give the next day's date followed by " 08:30:00"; otherwise the
	                // current server time is used.
	                if (((ApplicationTool) getApplication()).currentMode == 2) {// 预约时间
	                	today = HlpUtils.getNextDate(today,
	                			date_wheelView.getCurrentItem());
	                	billDate = HlpUtils.dateFormatterYyyyMMdd.format(today)+
	                			" "+hourAdapter.getItemValue(hour_wheelView.getCurrentItem()).substring(0,2)+
	                			":"+minuteAdapter.getItemValue(minute_wheelView.getCurrentItem()).substring(0,2)+":00";
	                } else {
	                    billDate = HlpUtils.datetimeFormatterYyyyMMddHHmmss.format(today);
	                }
	                OrderInfo currentOrderInfo = new OrderInfo();
                    // Re-reads the app-wide user, which shadows the field.
                    final UserInfo userInfo = ((ApplicationTool) getApplication()).getUserInfo();
                    if(userInfo==null){
                        autoLogin(true);
                    }else if(totalTransFee==null){
                    	HlpUtils.showToast(getApplicationContext(), "请先等待费用计算完毕");
                    }else {
                    	currentOrderInfo.setMemo(fee_tip_editText.getText().toString().trim());
	                    currentOrderInfo.setOwnerid(userInfo.getId());
	                    currentOrderInfo.setDbilldate(billDate);
	                    // A non-null totalTransFee means calTransFee ran with transPrice and
	                    // distance set, and the only reset clears all three together.
	                    currentOrderInfo.setAreaid(transPrice.getAreaid());
	                    currentOrderInfo.setEndlat(endPoint.getLatLonPoint().getLatitude());
	                    currentOrderInfo.setEndlng(endPoint.getLatLonPoint().getLongitude());
	                    currentOrderInfo.setEndlocation(endPoint.getTitle());
	                    
	                    currentOrderInfo.setStartlat(beginPoint.getLatLonPoint().getLatitude());
	                    currentOrderInfo.setStartlng(beginPoint.getLatLonPoint().getLongitude());
	                    currentOrderInfo.setStartlocation(beginPoint.getTitle());

	                    currentOrderInfo.setFlownum(flowManCount);
	                    // Mileage is sent in kilometres, for example 12,340 m becomes 12.34.
	                    currentOrderInfo.setMileage(DoubleUtil.div(distance.doubleValue(),1000.0));
	                    currentOrderInfo.setPerprice(transPrice.getPerprice());
	                    currentOrderInfo.setTransmny(totalTransFee);
	                    currentOrderInfo.setStartmny(transPrice.getStartmny());
	                    
	                    showConfirmOrderWin(currentOrderInfo);
                    }
	        	}
	        }else{
	        	HlpUtils.showToast(getApplicationContext(), "请先设置上车地点和下车地点");
	        }
        }
    }

	private void showConfirmOrderWin(OrderInfo currentOrderInfo) {
        // The confirm screen gets the draft order and the tariff, and returns the final order
        // under "orderInfo" for onActivityResult.
        Intent it = new Intent(this, OrderConfirmActivity.class);
        it.putExtra("orderInfo", currentOrderInfo);
        it.putExtra("transPrice", transPrice);
        startActivityForResult(it, requestCode4OrderConfirm);
	}

	private void doSumitOrder(final OrderInfo currentOrderInfo) {
        // The dialog stays open until the order screen opens or the handler reports failure.
        PopupDialog.showDialog(progressDialog);

        new Thread(new Runnable() {
            @Override
            public void run() {
            	OrderDataService ods = new OrderDataService(getApplicationContext());
                try {
                	final HttpResult hr = ods.submitOrder(currentOrderInfo);
                	if (hr.isSuccess()) {
                    	runOnUiThread(new Runnable() {
							@Override
							public void run() {
						    	// The server's reply carries the new order id, copied onto the
						    	// local order before it is passed on.
						    	OrderInfo roi = JSON.parseObject(hr.getData().toString(), OrderInfo.class);
						    	if(roi!=null){
						    		currentOrderInfo.setId(roi.getId());
						    	}
                                toOrdering(currentOrderInfo);
						    	PopupDialog.hideDialog(progressDialog);
							}
                    	});
                	}else{
                		handler.obtainMessage(msgSubmitOrderFail, hr).sendToTarget();
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                	HttpResult hr = new HttpResult();
                	// Only debug builds expose the exception message; others show an empty toast
                	// text.
                	hr.setData(Config.debug?e.getMessage():"");
            		handler.obtainMessage(msgSubmitOrderFail, hr).sendToTarget();
                }
            }
        }).start();
    }
    private void toOrdering(OrderInfo oi) {
        ((ApplicationTool) getApplication()).currentMode = 0;
        updateOpDiv();
        Intent it = new Intent(this, OrderingActivity.class);
        it.putExtra("orderInfo", oi);
        startActivity(it);

    }

    /**
     * 预约
     */
    private void preOrderClick() {
        // Toggles between editing (1) and time selection (2); any other mode goes to 1. For
        // example 1 → 2 shows the wheels, 2 → 1 hides them again.
        if (((ApplicationTool) getApplication()).currentMode == 1) {
            ((ApplicationTool) getApplication()).currentMode = 2;
        } else {
            ((ApplicationTool) getApplication()).currentMode = 1;
        }
        updateOpDiv();
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {

        // The dialog is closed in onDriveRouteSearched, whatever the reply.
        PopupDialog.showDialog(progressDialog);

        final int drivingMode=0;
        
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        // Searches asynchronously; the reply arrives in onDriveRouteSearched and carries the start
        // and target positions that were asked about.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                fromAndTo, drivingMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * 路径规划回调
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
    }
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // The loading dialog shown by searchRouteResult closes whatever the answer.
        PopupDialog.hideDialog(progressDialog);
        if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                // A reply for points that have changed since the search is dropped.
                if (beginPoint == null || endPoint == null
                        || !beginPoint.getLatLonPoint().equals(result.getStartPos())
                        || !endPoint.getLatLonPoint().equals(result.getTargetPos())) {
                    return;
                }
				// Only the first path's length is used for pricing.
				driveRouteResult = result;
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                distance = drivePath.getDistance();
				// The fee is recalculated on the main thread because it writes to the fee view.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						calTransFee();
					}
				});
            } else {
            	HlpUtils.showToast(getApplicationContext(), R.string.no_result);
            }
        } else if (rCode == 27) {
        	HlpUtils.showToast(getApplicationContext(), R.string.error_network);
        } else if (rCode == 32) {
        	HlpUtils.showToast(getApplicationContext(), R.string.error_key);
        } else {
        	HlpUtils.showToast(getApplicationContext(), getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

    }
    
	
    /**
     * Text adapter for the time wheels that keeps each item's TextView so the labels near the
     * selection can be recoloured.
     */
    private class WheelAdapter extends AbstractWheelTextAdapter {
        WheelView wv;
        String[] items;
        TextView[] textViews;
		
		/**
		 * The TextView cache is sized to match the items and is only replaced when the new list is
		 * not empty.
		 */
		public void setItems(String[] data){
			items=data;
	    	if(data!=null&&data.length>0){
	    		textViews=new TextView[data.length];
	    	}
		}
		
		/**
		 * Returns null for any index outside the list instead of throwing; submitOrder reads the
		 * current wheel items through it.
		 */
		public String getItemValue(int index) {
			return ((items!=null)&&(index>-1)&&(index<items.length)) ? items[index]: null;
		}
		
        @Override
        protected CharSequence getItemText(int index) {
            // Unlike getItemValue, this indexes the array without a range check.
            return items[index];
        }
        
        protected WheelAdapter(Context context,WheelView wv) {
            super(context, R.layout.wheel_adapter, NO_RESOURCE);
            this.wv=wv;
            setItemTextResource(R.id.city_name);
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView tv = view.findViewById(R.id.city_name);
            
            // Keeps the view for this index so updateUi can colour it later; views not yet built
            // stay null and are skipped.
            textViews[index]=tv;
            
            return view;
        }
        
        /**
         * Colours by distance from the selected item: for example, with index 3, item 3 gets
         * wheel_font1, items 2 and 4 get wheel_font2 and all others wheel_font3.
         */
        public void updateUi(int index){
			for(int i=0;i<items.length;i++){
        		TextView tv=textViews[i];
        		int dist = Math.abs(i - index);
        		if(tv!=null){
	        		if(dist==0){
	        			tv.setTextColor(getResources().getColor(R.color.wheel_font1));
	        		}else if(dist == 1){
	        			tv.setTextColor(getResources().getColor(R.color.wheel_font2));
	        		}else{
	        			tv.setTextColor(getResources().getColor(R.color.wheel_font3));
	        		}
        		}
        	}
        }
    }
	/**
	 * Called on the worker thread's posted runnable after transTipInfo is set; implementers post
	 * to the main thread themselves, as showFeeTipDetail does.
	 */
	interface QueryTransInfoCallback {
		void callBack();
	}
	private void queryTransInfo(final QueryTransInfoCallback qicb) {
        PopupDialog.showDialog(progressDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
            	OrderDataService ods = new OrderDataService(getApplicationContext());
                try {
                	final HttpResult hr = ods.getTransInfo();
                	// On success the dialog is closed and the tip saved on the main thread before
                	// the callback runs; a non-success reply posts nothing.
                	if (hr!=null&&hr.isSuccess()) {
                    	runOnUiThread(new Runnable() {
							@Override
							public void run() {
                            	PopupDialog.hideDialog(progressDialog);
						    	transTipInfo=(String) hr.getData();
						    	fee_tip_editText.setHint(transTipInfo);
						    	if(qicb!=null){
						    		qicb.callBack();
						    	}
							}
                    	});
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                	HttpResult hr = new HttpResult();
                	hr.setData(Config.debug?e.getMessage():"");
            		// An exception reaches the handler as msgQueryFail, which only closes the
            		// dialog.
            		handler.obtainMessage(msgQueryFail, hr).sendToTarget();
                }
            }
        }).start();
    }
	
    /**
     * 自动登陆
	 * @param must 强制登陆
     */
    private void autoLogin(final boolean must) {
        // Without must, a user already loaded skips the login; saved mobile and password are both
        // required, otherwise the screen drops to logged out.
        if(userInfo==null||must){
            final SpData sp = new SpData(getApplicationContext());
            final String mobile = sp.getStringValue("keyMobile", null);
			final String mCode = sp.getStringValue("keyPassword", null);
			final String lastMode = sp.getStringValue("keyLastMode", null);

            if (HlpUtils.isEmpty(mobile) || HlpUtils.isEmpty(mCode)) {
                handler.sendEmptyMessage(msgNoUser);
            } else {
            	PopupDialog.showDialog(progressDialog);
            	new Thread(new Runnable() {
            		
                    @Override
                    public void run() {
                    	UserDataService uds = new UserDataService(getApplicationContext());
	                    try {
							HttpResult hr = uds.userLogin(mobile, mCode);
							// After a successful login the push service is started and the
							// credentials are written back, then the user record is fetched by
							// mobile number.
							if(hr.isSuccess()) {
                                ((ApplicationTool)getApplication()).startPushService(mobile);
                                ((ApplicationTool)getApplication()).hasLogined = true;
                                sp.setStringValue("keyMobile", mobile);
                                sp.setStringValue("keyPassword", mCode);
	                            hr = uds.getUserInfo(null,mobile);
	                            if(hr.isSuccess()) {
		                            String s = hr.getData().toString();
		                            List<UserInfo> users = JSON.parseArray(s, UserInfo.class);
		                            if(users!=null){
		                                ((ApplicationTool)getApplication()).setUserInfo(users.get(0));
		                                // The first user in the list becomes both the app-wide
		                                // user and this screen's field.
		                                userInfo = users.get(0);
		                                // With no saved role the user's own profile value is saved
		                                // and used, for example a userpro of 0 gives cargo-owner
		                                // mode 0; any other value gives car-owner mode 10.
		                                if(lastMode==null){
		                                	sp.setStringValue("keyLastMode", userInfo.getUserpro()+"");
		                                }
		                                if (( lastMode==null?userInfo.getUserpro()+"":lastMode).equals("0")) {// 货主
		                                	((ApplicationTool)getApplication()).currentMode = 0;
		                                } else {// 车主
		                                	((ApplicationTool)getApplication()).currentMode = 10;
		                                	
		                                	// Car owners start reporting their position as soon as
		                                	// they log in.
		                                	startPgsService();
		                                }
		                                handler.sendEmptyMessage(msgLoginOk);
		                            }else{
		                                handler.sendEmptyMessage(msgNoUser);
		                            }
	                            }else{
	                            	// Status -999 is sent to the retry path; any other refusal
	                            	// goes to msgNoUser.
	                            	handler.sendEmptyMessage(hr.getStatus() == -999 ? msgLoginFail : msgNoUser);
	                            }
							}else{
								// A refused login sends msgNoUser, which clears the saved role and
								// returns the screen to the logged-out state. A failure to reach the
								// server (-999) and any exception go to the retry path instead.
								handler.sendEmptyMessage(hr.getStatus() == -999 ? msgLoginFail : msgNoUser);
							}
                        } catch (Exception e) {
                            e.printStackTrace();
                             // Any exception, including a parse failure, counts as a retryable
                             // login failure.
                             handler.sendEmptyMessage(msgLoginFail);
                        }
                    }
                }).start();
            }
        }
    }

}

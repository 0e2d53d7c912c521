/*
 * Shows a finished order's owner name, logo, transport fee, urgent surcharge and total, and lets
 * the user call the owner by phone. The data comes from the OrderInfo passed in the launching
 * Intent. onCreate binds the views and builds the Volley image loader before it fills the screen,
 * because displayOrderInfo writes to both. While the screen is resumed, a broadcast receiver
 * listens for message broadcasts and closes the screen when one names this order's id. The
 * activity adds itself to the shared ApplicationTool activity list on creation and removes itself
 * on destroy.
 */
package com.s66.weiche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.route.DriveRouteResult;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.hillpool.ApplicationTool;
import com.hillpool.LruImageCache;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.hillpool.view.CircleNetWorkImageView;
import com.s66.weiche.R;
import com.s66.weiche.model.MsgInfo;
import com.s66.weiche.model.OrderInfo;

public class OrderFinishActivity extends BaseNoTitleBarActivity implements View.OnClickListener {
	
	TextView title_textView;
	ImageView back_button;
	ImageView call_imageView;
	
	TextView name_textView;
	TextView fee_textView;
	TextView feeSum_textView;
	CircleNetWorkImageView logo_imageView;
	
	OrderInfo orderInfo;
	int operationMode;
	
	String sex;
	
	RequestQueue mQueue = null;
	LruImageCache lruImageCache = null;
	ImageLoader imageLoader = null;
	TextView caseMny_textView;
	TextView caseMnylabel_textView;

	public static final int MsgCodeXXX = 1001;

	public static final int operationModeOrdering = 0;
	/** 抢过来看看 **/
	public static final int operationModeCatchingOrder = 11;
	
	private DriveRouteResult driveRouteResult;
	
	MsginfoRecver msginfoRecver ;
	
	public static final int msgCodeToMain = 1002;
	
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MsgCodeXXX:
				break;
				
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_finish);
		// Added here and removed in onDestroy, so the shared list holds this activity for its
		// lifetime.
		ApplicationTool.getInstance().activitis.add(this);
		// Views must be bound and the image loader built before displayOrderInfo runs, since it
		// sets text on the views and passes imageLoader to setImageUrl.
		initView();
		initCache();
		
		Intent it = getIntent();
		operationMode = it.getIntExtra("operationMode", operationModeOrdering);
		sex = it.getStringExtra("sex");
		orderInfo = (OrderInfo) it.getSerializableExtra("orderInfo");
		
		displayOrderInfo();
	}

	private void initCache() {
		mQueue = Volley.newRequestQueue(this);
		lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(this.mQueue, lruImageCache);
	}

	private void displayOrderInfo() {
		if (orderInfo != null) {
			name_textView.setText(orderInfo.getOwnername());
			// Fees are truncated by the int cast: a transmny of 52.6 shows as 52.
			fee_textView.setText("" + (int) orderInfo.getTransmny());
			String url = orderInfo.getOwnerlogo();
			// Without a logo url, the default image is chosen from the sex extra: "0" or "男" gives
			// the man icon, and anything else, null included, gives the woman icon.
			if (HlpUtils.isEmpty(url)) {
					boolean isMan = false;
					if ("0".equals(sex) || "男".equals(sex)) {
						isMan = true;
					}
					if (isMan) {
						logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_man);
					} else {
						logo_imageView
								.setDefaultImageResId(R.drawable.icon_carowner_woman);
					}
				} else {
					logo_imageView.setImageUrl(url, imageLoader);
			}
			
			// 是否加急
			if (orderInfo.getCasemoney() > 0.0) {
				this.caseMnylabel_textView.setVisibility(View.VISIBLE);
				this.caseMny_textView.setVisibility(View.VISIBLE);
				this.caseMny_textView.setText(""
						+ (int) orderInfo.getCasemoney());
				// Each part is truncated before the sum, so 52.6 + 4.9 shows as 52 + 4 = 56.
				int sum = (int) orderInfo.getTransmny()
						+ (int) orderInfo.getCasemoney();
				this.feeSum_textView.setText("" + sum);
			} else {
				this.feeSum_textView.setText("" + (int)orderInfo.getTransmny());
			}
		} else {
			
			// With no order passed in, the texts are blanked and the man icon is shown.
			name_textView.setText("");
			fee_textView.setText("");
			feeSum_textView.setText("");
			
			logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_man);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver is registered on each resume and released in onPause, so broadcasts are
		// handled only while the screen is in the foreground.
		msginfoRecver = new MsginfoRecver();
		registerReceiver(msginfoRecver, new IntentFilter(
				"com.s66.weiche.receiver.MsgBroadCastAction"));
	}
	@Override
	protected void onPause() {
		if (msginfoRecver != null){
			unregisterReceiver(msginfoRecver);
			// Clearing the field lets the null check skip unregistering when no receiver is held.
			msginfoRecver = null;
		}
		super.onPause();
	}

	private void initView() {
		caseMny_textView = findViewById(R.id.caseMny_textView);
		caseMnylabel_textView = findViewById(R.id.caseMnylabel_textView);
		this.caseMny_textView.setVisibility(View.GONE);
		this.caseMnylabel_textView.setVisibility(View.GONE);
		
		logo_imageView = findViewById(R.id.logo_imageView);
		name_textView = findViewById(R.id.name_textView);
		fee_textView = findViewById(R.id.fee_textView);
		feeSum_textView = findViewById(R.id.feeSum_textView);
		
		title_textView = findViewById(R.id.title_textView);
		
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		
		call_imageView = findViewById(R.id.call_imageView);
		call_imageView.setOnClickListener(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue created in initCache.
		mQueue.stop();
		ApplicationTool.getInstance().activitis.remove(this);
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;
			
		case R.id.call_imageView:
			doCall2Owner();
			break;
		}
	}

	private void doCall2Owner() {
		if (orderInfo != null && !HlpUtils.isEmpty(orderInfo.getOwnerphone())){
			// ACTION_CALL places the call directly instead of opening the dialer, and it needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderInfo.getOwnerphone()));
			startActivity(intent);
		} else {
			HlpUtils.showToast(getApplicationContext(), "货主电话为空，无法拨打");
		}
	}

	/**
	 * Finishes this screen when a broadcast carries a MsgInfo whose order id, compared as an int,
	 * equals the displayed order's id; broadcasts without msgInfo or an order id are ignored.
	 */
	class MsginfoRecver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			if (data != null) {
				MsgInfo msgInfo = (MsgInfo) data.getSerializableExtra("msgInfo");
				if (msgInfo != null && msgInfo.getOrderid() != null) {
					if (orderInfo != null && orderInfo.getId() == msgInfo.getOrderid().intValue()) {
						finish();
					}
				}
			}
		}
	}
}

/*
 * Shows a side menu with the current user's name, phone and avatar, and opens other screens from
 * its entries. Most entries start their screen and finish the menu; the order center entry leaves
 * it open underneath. A tap on the blank area or a leftward swipe on the menu panel closes it. The
 * avatar is loaded through a Volley ImageLoader backed by a shared LRU cache, and the request
 * queue is stopped in onDestroy.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.hillpool.ApplicationTool;
import com.hillpool.LruImageCache;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.hillpool.view.CircleNetWorkImageView;
import com.s66.weiche.R;
import com.s66.weiche.model.UserInfo;

public class LeftMenuActivity extends BaseNoTitleBarActivity implements View.OnTouchListener,View.OnClickListener{
	public static final int MsgCodeXXX = 1001;
	public static final int msgCodeToMain = 1002;
	RelativeLayout menu_div;
	LinearLayout blank_div;
	TextView myOrder_textView,myInfo_textView,myEarn_textView,toBeCarOwner_textView,requestBill_textView,help_textView;
	TextView name_textView,telephone_textView;
	CircleNetWorkImageView logo_imageView;
	
	/**
	 * X position of the last ACTION_DOWN, compared with ACTION_UP to detect a leftward swipe.
	 */
	float lastX;
	UserInfo userInfo;
	Handler handler;
	RequestQueue mQueue = null;
	LruImageCache lruImageCache = null;
	ImageLoader imageLoader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leftmenu);
		
		// Runs before initView because the avatar load there needs imageLoader.
		initCache();
		
		ApplicationTool.getInstance().activitis.add(this);
		
		// May be null when no user is logged in; then the name, phone and avatar are left as laid
		// out.
		userInfo =  ((ApplicationTool) getApplication()).getUserInfo();
		
		initView();
	}
	
	
	private void initCache() {
		mQueue = Volley.newRequestQueue(this);
		lruImageCache = LruImageCache.instance(); 
		imageLoader=new ImageLoader(mQueue, lruImageCache);
		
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
		help_textView =findViewById(R.id.help_textView);
		help_textView.setOnClickListener(this);
		handler = new MsgHandler();
		menu_div = findViewById(R.id.menu_div);
		menu_div.setOnTouchListener(this);
		blank_div = findViewById(R.id.blank_div);
		blank_div.setOnTouchListener(this);
		
		myOrder_textView =findViewById(R.id.myOrder_textView);
		myOrder_textView.setOnClickListener(this);
		myInfo_textView =findViewById(R.id.myInfo_textView);
		myInfo_textView.setOnClickListener(this);
		toBeCarOwner_textView =findViewById(R.id.toBeCarOwner_textView);
		toBeCarOwner_textView.setOnClickListener(this);
		myEarn_textView =findViewById(R.id.myEarn_textView);
		myEarn_textView.setOnClickListener(this);
		requestBill_textView =findViewById(R.id.requestBill_textView);
		requestBill_textView.setOnClickListener(this);
		


		name_textView = findViewById(R.id.name_textView);
		telephone_textView = findViewById(R.id.telephone_textView);
		logo_imageView = findViewById(R.id.logo_imageView);
		
		if(userInfo != null){
			name_textView.setText(userInfo.getName());
			telephone_textView.setText(userInfo.getMobile());			
			String url = userInfo.getUserlogoimg();
			if(!HlpUtils.isEmpty(url)){
				// collapse duplicated path segments in the logo URL
				url =  url.replaceAll("user74/user74", "user74").replaceAll("user80/user80", "user80");
				logo_imageView.setImageUrl(url, imageLoader);
			}
			
			// Only "0" or "男" count as male; any other value, null included, picks the female
			// icon.
			boolean isMan = "0".equals(userInfo.getSex()) || "男".equals(userInfo.getSex());
			
			// Modes below 10 use the goods-owner icons and the rest use the car-owner icons; the
			// same icon serves as placeholder and error image.
			if(((ApplicationTool) getApplication()).currentMode < 10){
				if(isMan){
					logo_imageView.setDefaultImageResId(R.drawable.icon_goodsowner_man);
					logo_imageView.setErrorImageResId(R.drawable.icon_goodsowner_man);			
				}else{
					logo_imageView.setDefaultImageResId(R.drawable.icon_goodsowner_woman);
					logo_imageView.setErrorImageResId(R.drawable.icon_goodsowner_woman);
				}
			}else{
				if(isMan){
					logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_man);
					logo_imageView.setErrorImageResId(R.drawable.icon_carowner_man);		
				}else{
					logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_woman);
					logo_imageView.setErrorImageResId(R.drawable.icon_carowner_woman);
				}
			}	
		}
		
		
	}


	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mQueue is always set in onCreate through initCache, so it is not null here.
		mQueue.stop();
		ApplicationTool.getInstance().activitis.remove(this);
	}	

	/**
	 * Only msgCodeToMain has an action; other codes go straight to the default handling.
	 */
	class MsgHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case msgCodeToMain:
				toMain();
				break;

			}	
			super.dispatchMessage(msg);
		}
	}
	
	
	
	public void toMain(){
		Intent it = new Intent(this,MainActivity.class);
		startActivity(it);
		finish();
	}
	@Override
	public boolean onTouch(View v, MotionEvent ev) {

		// Returning true for ACTION_DOWN keeps the view receiving the rest of the gesture,
		// including the ACTION_UP that closes the menu.
		boolean ret = true;
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// a tap on the blank area or a leftward swipe closes the menu
			if(v.getId() == R.id.blank_div){
				finish();
			}else{
				float end = ev.getX();
				// Needs more than 10 pixels of leftward travel: a down at 200 and an up at 185
				// gives 15 and closes, while an up at 195 gives 5 and stays.
				if(lastX - end > 10){
					finish();
				}
			}
			break;
		default:
			// Other actions, such as moves, go to the activity's own touch handling and return its
			// result.
			ret = super.onTouchEvent(ev);
			break;
		}

		return ret;
	
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.myOrder_textView:
			toMyOrder();
			break;
			
		case R.id.myEarn_textView:
			toMyEarn();
			break;
			
		case R.id.myInfo_textView:
			toMyInfo();
			break;
			
		case R.id.toBeCarOwner_textView:
			toBeCarOwner();
			break;
			
			//	测试
		case R.id.requestBill_textView:
			toRequestBill();
			break;
		case R.id.help_textView:
			toOrderCenter();
			break;
		}
	}
	private void toOrderCenter() {
		Intent it = new Intent(this,OrderCenterActivity.class);
		startActivity(it);
	}
	private void toRequestBill() {
		// No orderInfo extra is added, so the invoice screen takes its empty-order branch.
		Intent it = new Intent(this,InvoiceApplyActivity.class);
		startActivity(it);
		finish();
	}

	private void toMyOrder() {
		Intent it = new Intent(this,MyOrderListActivity.class);
		startActivity(it);
		finish();
	}

	private void toMyEarn() {
		Intent it = new Intent(this,MyEarnActivity.class);
		startActivity(it);
		finish();
	}
	private void toBeCarOwner() {
		Intent it = new Intent(this,CarOwnerRegister0Activity.class);
		startActivity(it);
		finish();
	}
	private void toMyInfo() {
		// The user is read again here instead of using the field, so it reflects the application
		// state at the time of the tap.
		UserInfo ui=((ApplicationTool) getApplication()).getUserInfo();
		
		if(ui==null){
			// Without a logged-in user, the phone verification screen opens instead of the
			// profile.
			Intent it = new Intent(this,PhoneVerifyActivity.class);
			startActivity(it);
			finish();
		}else{
			Intent it = new Intent(this,MyInfoActivity.class);
			startActivity(it);
			finish();			
		}
		
	}

}

/*
 * Lets the shipper of an order rate its driver, or shows the rating or complaint already given.
 * onCreate builds the views and the image cache and reads the order from the launching intent.
 * Each onResume starts three background threads: one refreshes the order, one loads the driver's
 * profile and one loads the existing judgement. Results come back to the UI thread through
 * runOnUiThread or the handler, and failures become toast messages. The refreshed order's rated
 * flag switches the screen between input mode and a read-only view of what was written.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.hillpool.ApplicationTool;
import com.hillpool.LruImageCache;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.hillpool.view.CircleNetWorkImageView;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.OrderJudge;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.OrderDataService;
import com.s66.weiche.service.UserDataService;

import java.util.List;

public class UserJudgeActivity extends BaseNoTitleBarActivity implements
		View.OnClickListener {
	/**
	 * Created in initCache and stopped in onDestroy; it feeds the image loader that draws the
	 * driver's logo.
	 */
	RequestQueue mQueue = null;
	LruImageCache lruImageCache = null;
	ImageLoader imageLoader = null;
	
	//查询单条评价
	public static final int msgDriverJudge = 0x0002 + 1000;
	//查询多条评价（货主评价和投诉内容）
	public static final int msgGoodsOwnerJudge = 0x0003 + 1000;

	ImageView back_button;
	TextView title_textView;
	ImageView call_imageView; // 呼叫司机
	// 被评人（车主）信息
	CircleNetWorkImageView logo_imageView;
	TextView name_textView;
	TextView carPlateNo_textView;
	RatingBar score_ratingBar;
	TextView count_textView;

	// 评价
	RatingBar setscore_ratingBar;
	EditText advice_editText;
	//orderid,这条必须有的，否则系统不知道是哪个订单的评价
	OrderInfo orderInfo;
	
	// 我的评价
	TextView myJudge_textView;// 评价内容
	
	TextView toGetInvoice_textView;// 开发票
	TextView submit_textView;
	TextView complain_textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_userjudge);
		
		// Registers this screen in the application-wide activity list; onDestroy removes it, so
		// the two calls must stay paired.
		ApplicationTool.getInstance().activitis.add(this);
		initCache();// 初始化缓存
		// The views must exist before onResume starts the queries, because every result handler
		// writes into them.
		initView();

		// 初始化订单对象
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
	}

	private void initCache() {
		mQueue = Volley.newRequestQueue(this);
		lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(mQueue, lruImageCache);
	}

	/**
	 * 查询用户评价信息
	 */
	private void queryUserJudge() {
		// 1 marks an order that is already rated; otherwise nothing is fetched and the input
		// widgets stay in use. onResume calls this with the held copy, and queryOrderInfo calls it
		// again when the refreshed order is newly rated.
		if(orderInfo!=null&&orderInfo.getOwnerjude()==1){
			//已经评价，查询评价内容
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					OrderDataService ods = new OrderDataService(getApplicationContext());
					try {
						HttpResult hr = ods.getOrderJudge(orderInfo.getId(), 0);
						// Both a failed query and a failed submit post msgSubmitFail, so the user
						// sees the same toast either way; if hr is null, the handler shows
						// nothing.
						if(hr!=null&&hr.isSuccess()){
							handler.obtainMessage(msgGoodsOwnerJudge, hr).sendToTarget();
						}else{
							handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						HttpResult hr = new HttpResult();
						// Only debug builds put the exception text on screen; otherwise the null
						// data makes the handler show its generic failure text.
						hr.setData(Config.debug ? e.getMessage() : null);
						handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
					}
				}
			}).start();
		}
	}

	private void queryDriverInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserDataService uds = new UserDataService(
						getApplicationContext());
				try {
					// Any exception here, including a null order, is only printed, so the header
					// keeps the defaults set in initView.
					final HttpResult hr = uds.getUserInfo(orderInfo.getDriverid(), null);
					if (hr != null && hr.isSuccess()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								displayDriverInfo(hr);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	UserInfo driverInfo;

	private void displayDriverInfo(HttpResult hr) {
		// The result data is a JSON array of users, and only the first element is shown; an empty
		// array leaves the header unchanged.
		List<UserInfo> list = JSON.parseArray(hr.getData().toString(),
				UserInfo.class);
		if (list != null && list.size() > 0) {
			driverInfo = list.get(0);
			name_textView.setText(driverInfo.getName());
			carPlateNo_textView.setText(driverInfo.getPlatenumber());
			score_ratingBar.setProgress(driverInfo.getStarlevel());
			count_textView.setText(driverInfo.getOrdernum() + "单");

			String url = driverInfo.getUserlogoimg();
			if (HlpUtils.isEmpty(url)) {
				String sex = driverInfo.getSex();
				boolean isMan = false;
				// Only "0" or "男" selects the male icon; any other value, including null, selects
				// the female icon.
				if ("0".equals(sex) || "男".equals(sex))
					isMan = true;
				if (isMan) {
					logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_man);
				} else {
					logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_woman);
				}
			} else {
				// If the download fails, the error image set in initView (the male icon) is shown.
				logo_imageView.setImageUrl(url, imageLoader);
			}
		}
	}

	private void displayOrderInfo() {
		if (orderInfo != null) {
			// With status 1 the click listener is removed, so the invoice row becomes inert and
			// its side drawables are cleared.
			if (orderInfo.getInvoicestatus() == 1) {
				// Removing the listener is the only thing that makes the row inert; the text alone
				// would not stop clicks.
				toGetInvoice_textView.setOnClickListener(null);
				toGetInvoice_textView.setText("已开发票");
				toGetInvoice_textView.setCompoundDrawables(null, null, null,
						null);
			} else {
				// The invoice row gets its listener only here, so it stays unclickable until the
				// refreshed order has arrived.
				toGetInvoice_textView.setOnClickListener(this);
			}
			
			// Rated orders (1) get the read-only layout, with the rating bar disabled and the
			// input, submit and complain widgets hidden; any other value restores input mode.
			if(orderInfo.getOwnerjude()==1){
				myJudge_textView.setVisibility(View.VISIBLE);
				setscore_ratingBar.setEnabled(false);
				advice_editText.setVisibility(View.GONE);
				submit_textView.setVisibility(View.GONE);
				complain_textView.setVisibility(View.GONE);
			}else{
				setscore_ratingBar.setEnabled(true);
				myJudge_textView.setVisibility(View.GONE);
				advice_editText.setVisibility(View.VISIBLE);
				submit_textView.setVisibility(View.VISIBLE);
				complain_textView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// All three threads run at once, so their results can arrive in any order.
		queryOrderInfo();
		queryDriverInfo();
		queryUserJudge();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		//评价后的内容
		myJudge_textView = findViewById(R.id.myJudge_textView);
		
		name_textView = findViewById(R.id.name_textView);
		title_textView = findViewById(R.id.title_textView);
		
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		call_imageView = findViewById(R.id.call_imageView);
		call_imageView.setOnClickListener(this);

		logo_imageView = findViewById(R.id.logo_imageView);

		score_ratingBar = findViewById(R.id.score_ratingBar);

		// 评价
		setscore_ratingBar = findViewById(R.id.setscore_ratingBar);
		// Caps the progress that submitApply sends as the score at 5.
		setscore_ratingBar.setMax(5);
		advice_editText = findViewById(R.id.advice_editText);

		carPlateNo_textView = findViewById(R.id.carPlateNo_textView);

		count_textView = findViewById(R.id.count_textView);

		toGetInvoice_textView = findViewById(R.id.toGetInvoice_textView);

		submit_textView = findViewById(R.id.submit_textView);
		submit_textView.setOnClickListener(this);

		setscore_ratingBar.setOnClickListener(this);
		
		complain_textView = findViewById(R.id.complain_textView);
		complain_textView.setOnClickListener(this);

		// 设置默认图片
		logo_imageView
				.setErrorImageResId(R.drawable.icon_carowner_man);
		// The male icon is the placeholder until displayDriverInfo picks a default by sex or loads
		// a URL.
		logo_imageView
				.setDefaultImageResId(R.drawable.icon_carowner_man);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue's dispatch threads so that no further image requests run for
		// this closed screen.
		mQueue.stop();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	/**
	 * 显示已评后的信息【货主评价或投诉】
	 * 
	 * @param list
	 */
	protected void displayOrderJudge(List<OrderJudge> list) {
		if(list!=null&&list.size()>0){
			// One buffer collects all entries, and each match rewrites the whole text. For
			// [complaint "late", rating "ok"] the view ends up showing "您的投诉：\nlate您的评价：\nok".
			StringBuffer buf = new StringBuffer();
			for (OrderJudge oj : list) {
				//投诉
				if(OrderJudge.iscomplainYes.equalsIgnoreCase(oj.getIscomplain())){
					buf.append("您的投诉：\n");
					buf.append(oj.getCplcontent());
					//投诉时隐藏评分栏
					setscore_ratingBar.setVisibility(View.GONE);
					myJudge_textView.setText(buf.toString());
					continue;
				}else if(!HlpUtils.isEmpty(oj.getNcontent())){
					//评价
					setscore_ratingBar.setVisibility(View.VISIBLE);
					setscore_ratingBar.setProgress(oj.getNscore());
					setscore_ratingBar.setEnabled(false);
					
					buf.append("您的评价：\n");
					buf.append(oj.getNcontent());
					myJudge_textView.setText(buf.toString());
					continue;
				}
			}
		}
	}

	public static final int msgSubmitFail = 0x0001 + 1000;

	/**
	 * Created with the activity on the main thread, so every case below runs on the UI thread and
	 * can touch views.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case msgGoodsOwnerJudge:
				//评价内容
				HttpResult hr3 = (HttpResult) msg.obj;
				if(hr3!=null){
					// Here the data is an array of judgements, unlike the single user array read
					// by displayDriverInfo.
					List<OrderJudge> list = JSON.parseArray(hr3.getData().toString(), OrderJudge.class);
					displayOrderJudge(list);
				}
				break;
			case msgDriverJudge:
				//车主评价
				HttpResult hr2 = (HttpResult) msg.obj;
				if(hr2!=null){
					OrderJudge oj = JSON.parseObject(hr2.getData().toString(), OrderJudge.class);
				}
				
				break;
			case msgSubmitFail:
				HttpResult hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(
							getApplicationContext(),
							hr.getData() == null ? "提交失败，请稍后再试" : hr.getData()
									.toString());
				}
				break;
			default:
				break;
			}
			// Calling super still routes the message to handleMessage after the switch has handled
			// it.
			super.dispatchMessage(msg);
		};
	};

	@Override
	public void onClick(View view) {
		// Only the five listed ids do anything; a click on the rating bar reaches the default
		// branch and is ignored.
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.submit_textView:
			submitApply();
			break;

		case R.id.call_imageView:
			doCall2Driver();
			break;
		case R.id.complain_textView:
			toComplain();
			break;
		case R.id.toGetInvoice_textView:
			// 转到获取发票界面
			toGetInvoice();

			break;
		default:
			break;
		}
	}

	/**
	 * 投诉界面
	 */
	private void toComplain() {
		Intent it = new Intent(this, ComplainActivity.class);
		it.putExtra("orderInfo", orderInfo);
		startActivity(it);
	}

	/**
	 * 开发票
	 */
	private void toGetInvoice() {
		Intent it = new Intent(this, InvoiceApplyActivity.class);
		it.putExtra("orderInfo", orderInfo);
		startActivity(it);
	}

	/**
	 * 提交评价
	 */
	private void submitApply() {
		// Built from the widgets' current state on the UI thread before the thread starts, so
		// later edits do not change what is sent.
		final OrderJudge oj = new OrderJudge();
		oj.setIscomplain(OrderJudge.iscomplainNo);//N-评价，Y-投诉
		oj.setNcontent(advice_editText.getText().toString().trim());
		// The star bar's progress, 0 to 5 after setMax in initView, is sent as the score.
		oj.setNscore(setscore_ratingBar.getProgress());
		oj.setOrderid(orderInfo.getId());
		oj.setRecivestatus(1);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				OrderDataService ods = new OrderDataService(
						getApplicationContext());
				try {
					HttpResult hr = ods.orderJudge(oj);
					// On success the screen closes; on failure it stays open with a toast, so the
					// user can edit and submit again.
					if (hr != null && hr.isSuccess()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								finish();
							}
						});
					} else {
						handler.obtainMessage(msgSubmitFail, hr)
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					hr.setData(Config.debug ? e.getMessage() : null);
					handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * 获取订单，最新装态
	 */
	private void queryOrderInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				OrderDataService ods = new OrderDataService(
						getApplicationContext());
				try {
					// Only the order's id is used to look it up; the refreshed copy replaces the
					// one passed in by the intent.
					final HttpResult hr = ods.getMyOrders(1, 1, null, null, orderInfo.getId());
					if (hr != null && hr.isSuccess()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								List<OrderInfo> list = JSON.parseArray(hr
										.getData().toString(), OrderInfo.class);
								if (list != null && list.size() > 0) {
									// The flag is read from the old copy before it is replaced. If
									// the old copy was unrated and the new one is rated (0 then
									// 1), the judgement is fetched now. If the old copy was
									// already rated, onResume already fetched it, so no second
									// request is made.
									boolean judged = orderInfo.getOwnerjude() == 1;
									orderInfo = list.get(0);
									if (!judged) {
										queryUserJudge();
									}

									// This already runs on the UI thread, so runOnUiThread
									// executes the display update immediately, after orderInfo has
									// been replaced.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											displayOrderInfo();
										}
									});
								}
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					hr.setData(Config.debug ? e.getMessage() : null);
					handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 呼叫司机
	 */
	private void doCall2Driver() {
		// driverInfo is set only once displayDriverInfo has parsed the profile, so a tap before
		// that shows the toast.
		if (driverInfo != null && !HlpUtils.isEmpty(driverInfo.getMobile())) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ driverInfo.getMobile()));
			startActivity(intent);
		} else {
			HlpUtils.showToast(getApplicationContext(), "无法获取车主电话，无法拨打");
		}
	}
}

/*
 * Shows the total fare and the start and per-kilometre prices of an order passed in through the
 * "orderInfo" and "transPrice" extras, and lets the user confirm or cancel. Confirming returns
 * RESULT_OK with the order to the caller; cancelling finishes without setting a result, so the
 * caller sees RESULT_CANCELED. Both extras must be present because initView reads them straight
 * away.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.hillpool.ApplicationTool;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.s66.weiche.R;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.TransPrice;

public class OrderConfirmActivity extends BaseNoTitleBarActivity implements
		OnClickListener {
	OrderInfo orderInfo;
	TransPrice transPrice;
	TextView cancel_textView;
	TextView yes_textView;
	TextView totalPrice_textView;
	TextView startPrice_textView;
	TextView price_textView;
	int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		ApplicationTool.getInstance().activitis.add(this);
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		transPrice = (TransPrice) getIntent().getSerializableExtra("transPrice");
		initView();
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
		cancel_textView = findViewById(R.id.cancel_textView);
		cancel_textView.setOnClickListener(this);
		yes_textView = findViewById(R.id.yes_textView);
		yes_textView.setOnClickListener(this);
		totalPrice_textView = findViewById(R.id.totalPrice_textView);
		startPrice_textView = findViewById(R.id.startPrice_textView);
		price_textView = findViewById(R.id.price_textView);
		// The total is truncated to whole units before display.
		totalPrice_textView.setText((int) (orderInfo.getTransmny()) + "元");
		startPrice_textView.setText(transPrice.getStartmny() + "元/(6公里)");
		price_textView.setText(transPrice.getPerprice() + "元/公里");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_textView:
			finish();
			break;
		case R.id.yes_textView:
			// The launching intent is reused as the result data, so the caller gets back its own
			// extras along with orderInfo.
			Intent it = getIntent();
			it.putExtra("orderInfo", orderInfo);
			setResult(RESULT_OK, it);
			finish();
			break;
		default:
			break;
		}
	}
}

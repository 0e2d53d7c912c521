/*
 * Lets the user file a complaint about the order passed in the orderInfo intent extra. The content
 * comes from one of six preset labels or from free text, and submitComplain sends it on a
 * background thread through OrderDataService. The handler closes the screen on success, or
 * re-enables the submit button and shows the server's message on failure. currentComplain is
 * shared state: select sets it, while any edit to the text box clears it together with the preset
 * highlights.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hillpool.ApplicationTool;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.OrderJudge;
import com.s66.weiche.service.OrderDataService;

public class ComplainActivity extends BaseNoTitleBarActivity implements OnClickListener {
	public static final int msgSubmitOk = 1006;
	public static final int msgSubmitFail = 1005;
	/**
	 * On failure, the result's data is shown as text; for a caught exception it is the exception
	 * message only under Config.debug, otherwise an empty string.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case msgSubmitOk:
				HlpUtils.showToast(getApplicationContext(), "提交成功");
				finish();
				break;
			case msgSubmitFail:
				submit_textView.setEnabled(true);
				HttpResult hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(), hr.getData().toString());
				} else {
					HlpUtils.showToast(getApplicationContext(), "提交失败，请稍后再试");
				}
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};
	ImageView back_button;
	View selectBtn;
	TextView submit_textView;
	EditText other_editText;
	OrderInfo orderInfo;
	int mode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);		
		ApplicationTool.getInstance().activitis.add(this);
		orderInfo = (OrderInfo)getIntent().getSerializableExtra("orderInfo");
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
		
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		findViewById(R.id.b1_textView).setOnClickListener(this);
		findViewById(R.id.b2_textView).setOnClickListener(this);
		findViewById(R.id.b3_textView).setOnClickListener(this);
		findViewById(R.id.b4_textView).setOnClickListener(this);		
		findViewById(R.id.b5_textView).setOnClickListener(this);
		findViewById(R.id.b6_textView).setOnClickListener(this);
		submit_textView = findViewById(R.id.submit_textView);
		submit_textView.setOnClickListener(this);
		other_editText = findViewById(R.id.other_editText);
		// Any edit, including the clear done by select, drops the preset choice and its highlight,
		// so typing replaces a chosen preset.
		other_editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				findViewById(R.id.b1_textView).setBackgroundResource(R.drawable.border_round_mid);
				findViewById(R.id.b2_textView).setBackgroundResource(R.drawable.border_round_mid);
				findViewById(R.id.b3_textView).setBackgroundResource(R.drawable.border_round_mid);
				findViewById(R.id.b4_textView).setBackgroundResource(R.drawable.border_round_mid);
				findViewById(R.id.b5_textView).setBackgroundResource(R.drawable.border_round_mid);
				findViewById(R.id.b6_textView).setBackgroundResource(R.drawable.border_round_mid);
				currentComplain = null;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}
	
	
	/**
	 * Puts mode back into the launching intent and sets RESULT_OK only when ok is true; otherwise
	 * the caller gets the default result.
	 */
	protected void gotoMain(boolean ok){
		Intent it = this.getIntent();
		it.putExtra("mode", mode);
		if(ok)setResult(RESULT_OK,it);
		this.finish();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.b1_textView:
			case R.id.b2_textView:
			case R.id.b3_textView:
			case R.id.b4_textView:
			case R.id.b5_textView:
			case R.id.b6_textView:
				select(view);
				break;
			case R.id.submit_textView:
				submitComplain();
				break;
			default:
				break;
		}
	}
	String currentComplain = null;	
	private void select(View view){
		// The box must be cleared before currentComplain is set, because the clear fires
		// afterTextChanged, which nulls currentComplain and would wipe a value set earlier.
		other_editText.setText("");
		currentComplain = ((TextView)view).getText().toString();
		findViewById(R.id.b1_textView).setBackgroundResource(R.drawable.border_round_mid);
		findViewById(R.id.b2_textView).setBackgroundResource(R.drawable.border_round_mid);
		findViewById(R.id.b3_textView).setBackgroundResource(R.drawable.border_round_mid);
		findViewById(R.id.b4_textView).setBackgroundResource(R.drawable.border_round_mid);
		findViewById(R.id.b5_textView).setBackgroundResource(R.drawable.border_round_mid);
		findViewById(R.id.b6_textView).setBackgroundResource(R.drawable.border_round_mid);
		view.setBackgroundResource(R.drawable.border_round_mid_blue);
		
	}
	
	/**
	 * Non-empty typed text wins over the selected preset; with neither, a message is shown and
	 * nothing is sent. With no order the method returns silently.
	 */
	private void submitComplain(){
		String other = other_editText.getText().toString();
		if(!HlpUtils.isEmpty(other)){
			currentComplain = other;
		}
		if(HlpUtils.isEmpty(currentComplain)){
			HlpUtils.showToast(getApplicationContext(), "投诉内容不能为空");
			return;
		}
		if(this.orderInfo == null){
			return;
		}
		// Taken now, so later edits or preset taps do not change what is sent. The button stays
		// off until the request fails, so a second tap files nothing.
		final String content = currentComplain;
		submit_textView.setEnabled(false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				OrderDataService ods = new OrderDataService(getApplicationContext());
				try {
					// The complaint is sent as an order judgement with iscomplain "Y" and
					// recivestatus 1.
					OrderJudge oj = new OrderJudge();
					oj.setCplcontent(content);
					oj.setIscomplain(OrderJudge.iscomplainYes);
					oj.setOrderid(orderInfo.getId());
					oj.setRecivestatus(1);
					HttpResult hr = ods.orderJudge(oj);
					if (hr.isSuccess()) {
						handler.sendEmptyMessage(msgSubmitOk);
					} else {
						handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					hr.setStatus(-9999);
					hr.setData(Config.debug?e.getMessage():"");
					handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
				}
			}
		}).start();
	}
	

}

/*
 * Collects an invoice request for the order passed in the intent extra "orderInfo", capped at the
 * order's transport and case money combined. Background threads fetch the saved invoice address
 * and the province, city and district lists, and hand results back to the UI thread through
 * runOnUiThread or the handler. The area pickers cascade: choosing a province fetches its cities,
 * and choosing a city fetches its districts, resetting the lower indexes and labels each time. On
 * submit the form is checked and posted on a worker thread; success finishes the screen and
 * failure shows a toast through the handler.
 */
package com.s66.weiche.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hillpool.ApplicationTool;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.AreaInfo;
import com.s66.weiche.model.InvoiceAddress;
import com.s66.weiche.model.InvoiceApply;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.BaseDataService;
import com.s66.weiche.service.OrderDataService;
import com.s66.weiche.service.UserDataService;

import java.util.List;

public class InvoiceApplyActivity extends BaseNoTitleBarActivity implements View.OnClickListener{

	/**
	 * Message codes for the handler; msgQueryCityOk and msgQueryDistOk only reset labels, and the
	 * list carried in msg.obj is not read.
	 */
	public static final int msgSubmitFail = 1001;
	protected static final int msgQueryCityOk = 1003;
	protected static final int msgQueryDistOk = 1004;

	ImageView back_button;
	TextView submit_textView,title_textView,content_spinner,add1_spinner,add2_spinner,add3_spinner;
	EditText money_editText,taitou_editText,address_editText,recver_editText,phone_editText;
	/**
	 * Positions into provinceList, cityList and distList; submitApply and the pickers read the
	 * list entry at each index.
	 */
	int provinceIndex=0,cityIndex=0,distIndex=0;
	/**
	 * Filled by worker threads and read on the UI thread; a null list means that level was never
	 * fetched, which submitApply checks.
	 */
	List<AreaInfo> provinceList,cityList,distList;
	TextView tip_textView;
	
	OrderInfo orderInfo;
	UserInfo userInfo;
	/**
	 * Upper limit for the invoice amount, set once in onCreate and checked again in submitApply.
	 */
	int maxMoney=0;
	/**
	 * The owner's saved address, used to prefill the form and as the area source when the province
	 * picker was never used.
	 */
	InvoiceAddress myInvoiceAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoiceapply);
		
		ApplicationTool.getInstance().activitis.add(this);
		
		initView();
		
		// Without an order there is no amount limit or owner to query, so the screen closes before
		// any fetch starts.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		if(orderInfo == null){
			HlpUtils.showToast(getApplicationContext(), "订单为空");
			finish();
			return;
		}
		// Each amount is truncated to int before adding, so 99.6 and 50.7 give 99 + 50 = 149, not
		// 150.
		maxMoney = (int) orderInfo.getTransmny() + (int) orderInfo.getCasemoney();
		money_editText.setText(""+maxMoney);
		tip_textView.setText("最高可开金额" + maxMoney + "元");
		queryMyInvoiceAddress();
	}
	
	
	

	private void queryMyInvoiceAddress() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				try {
					// The saved address is looked up by the order's owner id, not by the logged-in
					// user.
					HttpResult hr = uds.getInvoiceAddress(orderInfo.getOwnerid());
					if(hr != null && hr.isSuccess()){
						// The field is assigned on the worker thread; the display step is posted
						// to the UI thread because views may only be changed there.
						myInvoiceAddress = JSON.parseObject(hr.getData().toString(),InvoiceAddress.class);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								displayInvoiceAddress();
							}
						});
					}					
				} catch (Exception e) {
					// Any failure leaves myInvoiceAddress null, so the form stays empty and submit
					// requires a province pick.
					e.printStackTrace();
				}
			}
		}).start();
	}




	/**
	 * Expects a saved address to carry all three area objects, since each one's name is read
	 * without a null check.
	 */
	private void displayInvoiceAddress() {
		if(myInvoiceAddress != null){
			address_editText.setText(myInvoiceAddress.getDetailaddress());
			recver_editText.setText(myInvoiceAddress.getReceiveman());
			phone_editText.setText(myInvoiceAddress.getPhone());
			
			add1_spinner.setText(myInvoiceAddress.getWcAreaByProvinceid().getAreaname());
			add2_spinner.setText(myInvoiceAddress.getWcAreaByCityid().getAreaname());
			add3_spinner.setText(myInvoiceAddress.getWcAreaByAreaid().getAreaname());
		}

	}
	
	
	
	
	
	
	
	
	/**
	 * Created during construction on the main thread, so its messages run on the UI thread and can
	 * touch views.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case msgSubmitFail:
				// hr may be null when the service returned nothing; then no toast is shown.
				// Otherwise the server's data text is shown, or a generic retry message if it has
				// none.
				HttpResult hr = (HttpResult) msg.obj;
				if(hr != null){
					HlpUtils.showToast(getApplicationContext(), hr.getData() == null ? "提交失败，请稍后再试" : hr.getData().toString());
				}
				break;
			case msgQueryCityOk:
				// a new city list invalidates the shown city and district
				add2_spinner.setText("请选择");
				add3_spinner.setText("请选择");
				break;
			case msgQueryDistOk:
				add3_spinner.setText("请选择");
				break;
			}
			// Passes the message on to handleMessage, which this handler does not override.
			super.dispatchMessage(msg);
		}
	};
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	private void queryProvince(){
		new Thread(new Runnable(){
	
			@Override
			public void run() {
				BaseDataService service=new BaseDataService(getApplicationContext());
				try {
					// Requests areas by the level argument alone, with no parent key.
					HttpResult hr=service.getArea(null, null, "省");
					if(hr != null && hr.isSuccess()){
						provinceList = JSON.parseArray(hr.getData().toString(), AreaInfo.class);
						runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// provinceList is now set, so doSelectProvince opens the picker
							// instead of fetching again; on failure the list stays null and the
							// next tap retries.
							doSelectProvince();
						}
						});
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}}).start();
	}
	
	
	private void queryCity(final int upKey){
		new Thread(new Runnable(){
	
			@Override
			public void run() {
				BaseDataService bds=new BaseDataService(getApplicationContext());
				try {
					// upKey is the chosen province's id, used as the parent key for the area
					// query.
					HttpResult hr=bds.getArea(upKey, null, null);
					if(hr != null && hr.isSuccess()){
						List<AreaInfo> list= JSON.parseArray(hr.getData().toString(), AreaInfo.class);
						cityList=list;
						// Both indexes go back to the first entry so they stay within the new list
						// before the labels are reset; the previous city's districts are dropped.
						cityIndex=0;
						distIndex=0;
						distList=null;
						// The label reset runs through the handler because this code is on a
						// worker thread.
						handler.obtainMessage(msgQueryCityOk, list).sendToTarget();
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}}).start();
	}
	
	private void queryDist(final int upKey){
		new Thread(new Runnable(){
	
			@Override
			public void run() {
				BaseDataService bds=new BaseDataService(getApplicationContext());
				try {
					// upKey is the chosen city's id; a new district list replaces the old one and
					// its index goes back to the first entry.
					HttpResult hr=bds.getArea(upKey, null, null);
					if(hr != null && hr.isSuccess()){
						List<AreaInfo> list= JSON.parseArray(hr.getData().toString(), AreaInfo.class);
						distList=list;
						distIndex=0;
						handler.obtainMessage(msgQueryDistOk, list).sendToTarget();
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}}).start();
	}
	


	private void displayOrderInfo(){
		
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
		tip_textView=findViewById(R.id.tip_textView);
		taitou_editText=findViewById(R.id.taitou_editText);
		money_editText=findViewById(R.id.money_editText);
		address_editText=findViewById(R.id.address_editText);
		recver_editText=findViewById(R.id.recver_editText);
		phone_editText=findViewById(R.id.phone_editText);
		
		title_textView=findViewById(R.id.title_textView);
		back_button =findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		submit_textView =findViewById(R.id.submit_textView);
		submit_textView.setOnClickListener(this);
		
		content_spinner =findViewById(R.id.content_spinner);
		add1_spinner =findViewById(R.id.add1_spinner);
		add2_spinner =findViewById(R.id.add2_spinner);
		add3_spinner =findViewById(R.id.add3_spinner);
		
		// Opens the province picker, fetching the list first when it is still null.
		add1_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doSelectProvince();
			}	});
		
		add2_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupDialog pd = new PopupDialog();
				// Shows whatever the last province choice fetched; the dialog returns the chosen
				// position as data.
				pd.showAreaRadioSelectDialog(InvoiceApplyActivity.this, cityList, cityIndex, new PopupDialog.OnResult() {
					@Override
					public void onDailogReturn(int resultCode, Object data) {
						cityIndex = (int)data;
						add2_spinner.setText(cityList.get(cityIndex).getAreaname());
						// Choosing a city starts the district fetch for that city, which resets
						// the district label when it completes.
						queryDist(cityList.get(cityIndex).getId());
					}
				});
			}	});		
		add3_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupDialog pd = new PopupDialog();
				pd.showAreaRadioSelectDialog(InvoiceApplyActivity.this, distList, distIndex, new PopupDialog.OnResult() {
					@Override
					public void onDailogReturn(int resultCode, Object data) {
						// Only the index and label change here; submitApply reads the district id
						// from distList at this index.
						distIndex = (int)data;
						add3_spinner.setText(distList.get(distIndex).getAreaname());
					}
				});
			}	});
	}
	/**
	 * A null province list starts a fetch that calls back here. A list that comes back empty
	 * opens an empty picker instead of fetching again.
	 */
	protected void doSelectProvince() {
		if(provinceList == null)
			queryProvince();
		else{
			PopupDialog pd = new PopupDialog();
			pd.showAreaRadioSelectDialog(InvoiceApplyActivity.this, provinceList, provinceIndex, new PopupDialog.OnResult() {
				@Override
				public void onDailogReturn(int resultCode, Object data) {
					// Picking a province stores its index and label, then fetches its cities,
					// which also clears the district list and both lower indexes.
					provinceIndex = (int) data;
					add1_spinner.setText(provinceList.get(provinceIndex).getAreaname());
					queryCity(provinceList.get(provinceIndex).getId());
				}
			});
		}
	}


	private void setProvinceSpinner(List<AreaInfo> list) {
		MyAdapter adapter = new MyAdapter(this, 0, list);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back_button:
			finish();
			break;
		case R.id.submit_textView:
			submitApply();
			break;
		}
	}

	private void submitApply() {
		final InvoiceApply oj = new InvoiceApply();
		// Address text and heading are trimmed; the amount is parsed as-is so stray spaces make it
		// invalid.
		oj.setDetailaddress(address_editText.getText().toString().trim());
		oj.setInvoicehead(taitou_editText.getText().toString().trim());
		// Empty or non-numeric text is refused with a toast. An amount equal to maxMoney passes.
		try {
			oj.setInvoicemny(Double.parseDouble(money_editText.getText().toString()));
		} catch (NumberFormatException e) {
			HlpUtils.showToast(getApplicationContext(), "请填写正确的金额");
			return;
		}
		// For example, with maxMoney 149, 149.5 is refused while 149 passes.
		if(oj.getInvoicemny() > maxMoney){
			HlpUtils.showToast(getApplicationContext(), "最高可开金额是：" + maxMoney + "元");
			return;
		}
		oj.setOrderid(orderInfo.getId());
		oj.setPhone(phone_editText.getText().toString());
		oj.setReceiveman(recver_editText.getText().toString());
		// Invoice content is fixed and not taken from content_spinner.
		oj.setInvoicecontent("服务费");
		// a null provinceList means the province picker was never opened; fall back to the saved
		// invoice address
		if(provinceList == null){
			if(myInvoiceAddress == null){
				HlpUtils.showToast(getApplicationContext(), "请选择省份");
				return;
			}else{
				// Uses all three saved areas; the saved address must hold a province, city and
				// area for this to succeed.
				oj.setProvinceid(myInvoiceAddress.getWcAreaByProvinceid().getId());
				oj.setCityid(myInvoiceAddress.getWcAreaByCityid().getId());
				oj.setAreaid(myInvoiceAddress.getWcAreaByAreaid().getId());
			}
		}else{
			// Province, city and district each come from their list at the stored index; a missing
			// city or district list stops the submit with a toast.
			oj.setProvinceid(provinceList.get(provinceIndex).getId());
			if(cityList == null){
				HlpUtils.showToast(getApplicationContext(), "请选择地市");
				return;
			}else{
				oj.setCityid(cityList.get(cityIndex).getId());
			}
			if(distList == null){
				HlpUtils.showToast(getApplicationContext(), "请选择区县");
				return;
			}else{
				oj.setAreaid(distList.get(distIndex).getId());
			}
		}
		// The network call runs off the UI thread, and every result returns to it through
		// runOnUiThread or the handler.
		new Thread(new Runnable(){
			@Override
			public void run() {
				OrderDataService ods = new OrderDataService(getApplicationContext());
				try {
					HttpResult hr = ods.invoiceApply(oj);
					if(hr != null && hr.isSuccess()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Success closes the screen without a confirmation toast.
								finish();
							}
						});	
					}else{
						handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					// The exception text reaches the user only when Config.debug is set; otherwise
					// null data makes the handler show the generic retry message.
					hr.setData(Config.debug ? e.getMessage() : null);
					handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Caches the row's text view in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView areaInfo_textView;	
	}

	
	
	/**
	 * Lists AreaInfo names from its own items field, so getCount and getItem give 0 and null when
	 * that list is null.
	 */
	class MyAdapter extends ArrayAdapter<AreaInfo> {
		List<AreaInfo> items;
		private LayoutInflater mInflater = null;
	
		public MyAdapter(Context context, int resId,List<AreaInfo> list) {
			super(context, resId, list);
			this.items=list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}
		public void setItems(List<AreaInfo> items){
			this.items = items;
		}
		@Override
		public AreaInfo getItem(int position) {
			return items == null ? null : items.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change whenever items is replaced.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			// A new row is inflated only when no recycled view is offered; otherwise its
			// ViewHolder is read back from the tag.
			if (convertView == null) {
				h = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_invoiceapply_adapter, null);
				h.areaInfo_textView = convertView.findViewById(R.id.areaInfo_textView);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			final AreaInfo o = items.get(position);
			if (o != null) {
				// Concatenating with an empty string shows a null area name as the text "null".
				h.areaInfo_textView.setText(""+o.getAreaname());
			}			
			return convertView;
		}
	}
	
}

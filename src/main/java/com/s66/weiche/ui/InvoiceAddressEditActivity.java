/*
 * Edits the logged-in user's invoice mailing address. It loads the saved address on a background
 * thread and shows it, then lets the user pick a province, a city and a district through a chain
 * of popup dialogs before sending the form back. Each pick fetches the next level's areas by the
 * picked area's id, so the lists fill in the order province, city, district, and a new upper pick
 * clears the levels below it. Network work runs on plain threads, and results reach the views
 * through runOnUiThread or through the handler's message codes. The area lists and the three
 * indices are shared between those threads and the dialog callbacks.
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
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.BaseDataService;
import com.s66.weiche.service.UserDataService;

import java.util.List;

public class InvoiceAddressEditActivity extends BaseNoTitleBarActivity implements View.OnClickListener{
	/**
	 * Message codes for the handler: the city and district codes only reset spinner labels, while
	 * the submit-fail code carries an HttpResult whose data becomes the toast text.
	 */
	protected static final int msgQueryCityOk = 1003;

	public static final int msgSubmitFail = 1001;

	protected static final int msgQueryDistOk = 1004;

	ImageView back_button;
	EditText address_editText, recver_editText, phone_editText;
	TextView title_textView, submit_textView;
	TextView add1_spinner, add2_spinner, add3_spinner;

	/**
	 * Each list stays null until its fetch succeeds, and that null is what the click handlers and
	 * submitApply test to decide whether a level has been picked.
	 */
	List<AreaInfo> provinceList, cityList, distList;
	/**
	 * The address loaded from the server; submitApply falls back to its area ids when no province
	 * list has been fetched.
	 */
	InvoiceAddress myInvoiceAddress;

	/**
	 * The row of the current pick in each list, passed to the dialog as the preselected row and
	 * read back by submitApply.
	 */
	int provinceIndex = 0, cityIndex = 0, distIndex = 0;

	int maxMoney = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_update);
		
		// Registers this screen in the application's activity list; onDestroy removes it again.
		ApplicationTool.getInstance().activitis.add(this);

		initView();
		
		// userInfo is set here before any query starts, because submitApply later reads its id on
		// the upload thread.
		userInfo = ((ApplicationTool)getApplication()).getUserInfo();
		if(userInfo != null){
			queryMyInvoiceAddress(userInfo);
		}else{
			HlpUtils.showToast(getApplicationContext(), "没有货主信息");
		}
	}

	UserInfo userInfo;

	private void queryMyInvoiceAddress(final UserInfo ui){
		Thread th = new Thread(new Runnable(){

			@Override
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				try {
					// On a failed result or an exception nothing is shown, and the form stays
					// empty.
					HttpResult hr = uds.getInvoiceAddress(ui.getId());
					if(hr != null && hr.isSuccess()){
						// The field is set on the worker thread, but the views are filled through
						// runOnUiThread because they can only be touched on the UI thread.
						myInvoiceAddress = JSON.parseObject(hr.getData().toString(), InvoiceAddress.class);
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								displayInvoiceAddress();
							}
							
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		th.start();

	}
	/**
	 * Only the labels change here: the area lists and indices stay untouched, so submitApply keeps
	 * the saved ids unless the user picks a new province.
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
	private void queryProvince() {
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				BaseDataService service = new BaseDataService(getApplicationContext());
				try {
					// Provinces are queried by the type argument alone, with no parent key.
					HttpResult hr = service.getArea(null, null, "省");
					if(hr != null && hr.isSuccess()){
						provinceList = JSON.parseArray(hr.getData().toString(), AreaInfo.class);
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								doSelectProvince();
							}});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		th.start();

	}

	private void queryCity(final int upKey) {
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				BaseDataService bds = new BaseDataService(getApplicationContext());
				try {
					// Cities and districts are queried by passing the parent area's id as the
					// first argument.
					HttpResult hr = bds.getArea(upKey, null, null);
					if(hr != null && hr.isSuccess()){
						List<AreaInfo> list = JSON.parseArray(hr.getData().toString(), AreaInfo.class);
						cityList = list;
						// Both lower indices go back to 0 before the new list is shown, so an
						// index from the previous province never reaches into this city list, and
						// the districts of the previous city are dropped.
						cityIndex = 0;
						distIndex = 0;
						distList = null;
						// The handler then resets both the city and the district labels to the
						// prompt text.
						handler.obtainMessage(msgQueryCityOk, list).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
	}

	private void queryDist(final int upKey) {
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				BaseDataService bds = new BaseDataService(getApplicationContext());
				try {
					HttpResult hr = bds.getArea(upKey, null, null);
					if(hr != null && hr.isSuccess()){
						List<AreaInfo> list = JSON.parseArray(hr.getData().toString(), AreaInfo.class);
						distList = list;
						// Reset so that an index from the previous city can never point past the
						// end of the new district list.
						distIndex = 0;
						handler.obtainMessage(msgQueryDistOk, list).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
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
		address_editText = findViewById(R.id.address_editText);
		recver_editText = findViewById(R.id.recver_editText);
		phone_editText = findViewById(R.id.phone_editText);
		
		title_textView = findViewById(R.id.title_textView);	
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		submit_textView = findViewById(R.id.submit_textView);
		submit_textView.setOnClickListener(this);

		add1_spinner = findViewById(R.id.add1_spinner);
		add2_spinner = findViewById(R.id.add2_spinner);
		add3_spinner = findViewById(R.id.add3_spinner);

		add1_spinner.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				doSelectProvince();
			}
		});

		add2_spinner.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The city list is fetched only once a province has been picked.
				if(cityList == null){
					HlpUtils.showToast(getApplicationContext(), "请先选择省份");
				}else{
					PopupDialog pd = new PopupDialog();
					pd.showAreaRadioSelectDialog(InvoiceAddressEditActivity.this, cityList, cityIndex, new PopupDialog.OnResult(){

						@Override
						public void onDailogReturn(int resultCode, Object data) {
							// For example, choosing row 2 sets cityIndex to 2, shows that city's
							// name and fetches its districts, which replace distList when they
							// arrive.
							cityIndex = (Integer)data;
							add2_spinner.setText(cityList.get(cityIndex).getAreaname());
							queryDist(cityList.get(cityIndex).getId());
						}
						
					});
				}
			}
		});
		add3_spinner.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// A district can be picked only after a province and then a city, judged by whether
				// their pick has fetched the list below.
				if(cityList == null){
					HlpUtils.showToast(getApplicationContext(), "请先选择省份");
				}else if(distList == null){
					HlpUtils.showToast(getApplicationContext(), "请先选择城市");
				}else{
					PopupDialog pd = new PopupDialog();
					pd.showAreaRadioSelectDialog(InvoiceAddressEditActivity.this, distList, distIndex, new PopupDialog.OnResult(){

						@Override
						public void onDailogReturn(int resultCode, Object data) {
							distIndex = (Integer)data;
							add3_spinner.setText(distList.get(distIndex).getAreaname());
						}
						
					});
				}
			}
		});

	}

	protected void doSelectProvince() {
		// The first call only starts the fetch. queryProvince calls back into this method on the
		// UI thread, so the dialog opens once the list has arrived, even when it came back empty.
		if(provinceList == null){
			queryProvince();
		}else{
			PopupDialog pd = new PopupDialog();
			pd.showAreaRadioSelectDialog(this, provinceList, provinceIndex, new PopupDialog.OnResult(){

				@Override
				public void onDailogReturn(int resultCode, Object data) {
					// The chosen row becomes provinceIndex and its id drives the city fetch, which
					// also clears the district list and both lower indices.
					provinceIndex = (Integer)data;
					add1_spinner.setText(provinceList.get(provinceIndex).getAreaname());
					queryCity(provinceList.get(provinceIndex).getId());
				}
				
			});
		}
	}

	private void setProvinceSpinner(List<AreaInfo> list) {
		MyAdapter adapter = new MyAdapter(this, 0, list);
	}

	/**
	 * Array adapter that shows each area's name in one row; count and items come from items, which
	 * setItems can replace.
	 */
	class MyAdapter extends ArrayAdapter<AreaInfo>{
		private LayoutInflater mInflater = null;
		List<AreaInfo> items;

		public MyAdapter(Context context, int resId, List<AreaInfo> list) {
			super(context, resId, list);
			items = list;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return items != null ? items.size() : 0;
		}

		public void setItems(List<AreaInfo> items){
			this.items = items;
		}
		@Override
		public AreaInfo getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder h;
			// Rows are recycled: the holder is built once per inflated view and kept in its tag,
			// so later calls skip findViewById.
			if(v == null){
				h = new ViewHolder();
				v = mInflater.inflate(R.layout.activity_invoiceapply_adapter, null);

				h.areaInfo_textView = v.findViewById(R.id.areaInfo_textView);

				v.setTag(h);
			}else{
				h = (ViewHolder)v.getTag();
			}
			AreaInfo o = items.get(position);
			if(o != null){
				// Concatenating with an empty string turns a null name into the text "null"
				// instead of throwing.
				h.areaInfo_textView.setText(""+o.getAreaname());
			}

			return v;
		}
	}

	class ViewHolder{
		TextView areaInfo_textView;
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
				finish();
				break;
			case R.id.submit_textView:
				submitApply();
				break;
		}	
	}

	private void submitApply() {
		// A fresh object is filled from the form; only the detail address is trimmed.
		final InvoiceAddress oj = new InvoiceAddress();
		oj.setDetailaddress(address_editText.getText().toString().trim());
		oj.setPhone(phone_editText.getText().toString());
		oj.setReceiveman(recver_editText.getText().toString());

		// Area ids come either from the saved address or from fresh picks. If provinces were never
		// loaded, the saved ids are used. Otherwise all three levels must have been fetched: after
		// picking a province and a city but no district, distList is still null, so a toast is
		// shown and nothing is sent.
		if(provinceList == null){
			if(myInvoiceAddress == null){
				HlpUtils.showToast(getApplicationContext(), "请选择省份");
				return;
			}else{
				oj.setProvinceid(myInvoiceAddress.getWcAreaByProvinceid().getId());
				oj.setCityid(myInvoiceAddress.getWcAreaByCityid().getId());
				oj.setAreaid(myInvoiceAddress.getWcAreaByAreaid().getId());
			}
		}else{
			oj.setProvinceid(provinceList.get(provinceIndex).getId());
			if(cityList == null){
				HlpUtils.showToast(getApplicationContext(), "请选择地市");
				return;
			}else{
				oj.setCityid(cityList.get(cityIndex).getId());
				if(distList == null){
					HlpUtils.showToast(getApplicationContext(), "请选择区县");
					return;
				}else{
					oj.setAreaid(distList.get(distIndex).getId());
				}
			}
		}

		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				try {
					// On success the screen closes on the UI thread; a null or failed result is
					// posted to the handler instead.
					HttpResult hr = uds.updateInvoiceAddress(userInfo.getId(), oj);
					if(hr != null && hr.isSuccess()){
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								finish();
							}
						});
					}else{
						handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception, a new HttpResult carries the exception message only when
					// Config.debug is set, and an empty text otherwise.
					HttpResult hr = new HttpResult();
					hr.setData(Config.debug ? e.getMessage() : "");
					handler.obtainMessage(msgSubmitFail, hr).sendToTarget();
				}
			}
		});
		th.start();

	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity. It
	 * overrides dispatchMessage, handles the codes first, then calls super so normal handling
	 * still runs.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case msgSubmitFail:
					HttpResult hr1 = (HttpResult)msg.obj;
					if(hr1 != null){
						// A result with null data shows the default failure text instead.
						HlpUtils.showToast(getApplicationContext(), hr1.getData() == null ? "提交失败，请稍后再试" : hr1.getData().toString());
					}
					break;
				case msgQueryCityOk:
					add2_spinner.setText("请选择");
					add3_spinner.setText("请选择");
					break;
				case msgQueryDistOk:
					add3_spinner.setText("请选择");
					break;
				default:
					break;
			}
			super.dispatchMessage(msg);
		}
	};


}

/*
 * Shows the opened cities in a grid. onCreate registers the activity in the app-wide list,
 * attaches an empty adapter and starts a background query. A good reply replaces the adapter
 * contents on the UI thread; any failure is posted to the handler, which shows a toast. onDestroy
 * takes the activity out of the app-wide list again.
 */
package com.s66.weiche.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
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
import com.s66.weiche.service.BaseDataService;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通城市列表
 */
public class OpenCityActivity extends BaseNoTitleBarActivity implements View.OnClickListener {

	ImageView back_button;
	GridView city_gridView;
	ArrayAdapter<AreaInfo> adapter;

	public final static int msgQueryFail = 1002;

	/**
	 * Created on the main thread, so it processes the worker's messages there. It handles only
	 * msgQueryFail: the toast shows the reply's data as text, or a default message when the reply
	 * is null or its data is empty.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case msgQueryFail:
				HttpResult hr = (HttpResult) msg.obj;
				HlpUtils.showToast(getApplicationContext(), hr == null || HlpUtils.isEmpty(hr.getData()) ? "查询开通城市失败，请稍后再试" : hr.getData().toString());
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_city);

		// Added here and removed in onDestroy, which keeps the shared activitis list in step with
		// the screens that are alive.
		ApplicationTool.getInstance().activitis.add(this);

		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		city_gridView = findViewById(R.id.city_gridView);
		adapter = new ArrayAdapter<AreaInfo>(this, R.layout.activity_open_city_adapter, new ArrayList<AreaInfo>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row view when the grid passes one and inflates a new row
				// only when convertView is null. Each row shows only the area name.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.activity_open_city_adapter, parent, false);
				}
				((TextView) convertView.findViewById(R.id.city_name)).setText(getItem(position).getAreaname());
				return convertView;
			}
		};
		city_gridView.setAdapter(adapter);

		queryData();
	}

	private void queryData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseDataService bds = new BaseDataService(getApplicationContext());
				HttpResult hr;
				try {
					hr = bds.getOpenCity();
					// Only a successful reply with non-null data is parsed as an AreaInfo array.
					// Anything else, including a null reply, goes to the handler as a failure.
					if (hr != null && hr.isSuccess() && hr.getData() != null) {
						final List<AreaInfo> list = JSON.parseArray(hr.getData().toString(), AreaInfo.class);
						// The adapter is changed on the UI thread because the grid reads from it.
						// Clearing first makes a repeated query replace the list instead of
						// appending to it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.clear();
								if (list != null) {
									adapter.addAll(list);
								}
							}
						});
					} else {
						handler.obtainMessage(msgQueryFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = new HttpResult();
					// In debug builds the exception text becomes the toast. Otherwise the data is
					// an empty string, so no exception detail is shown.
					hr.setData(Config.debug ? e.getMessage() : "");
					handler.obtainMessage(msgQueryFail, hr).sendToTarget();
				}
			}
		}).start();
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
		}
	}
}

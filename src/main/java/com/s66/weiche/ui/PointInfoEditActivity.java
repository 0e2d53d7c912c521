/*
 * Lets the user pick a boarding or drop-off place from a map or a keyword search and returns the
 * choice to the screen that started it. The launching intent supplies a list of places, the index
 * of the current one, and a tag that selects boarding (0) or drop-off. The map starts centred on
 * the current place, the device location, or the last saved position. Typing a keyword hides the
 * map and runs a place search, and stopping a map drag looks up places near the map centre. Search
 * results and nearby places both overwrite the shared points list that the adapter displays, and a
 * tap or OK sends that list back.
 */
package com.s66.weiche.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hillpool.ApplicationTool;
import com.hillpool.SpData;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.R;

import java.io.Serializable;
import java.util.List;

/**
 * One instance is the listener for clicks, text edits, place searches, camera moves, reverse
 * geocoding and location fixes, so every result path writes into the same points, point and
 * pointIndex fields.
 */
public class PointInfoEditActivity extends BaseNoTitleBarActivity implements
		View.OnClickListener, TextWatcher, PoiSearch.OnPoiSearchListener,
		LocationSource, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
		AMapLocationListener {
	public static final int MsgCodeXXX = 1001;
	public static final int msgCodeToMain = 1002;

	private AMap aMap;
	private MapView mMapView;

	RelativeLayout map_div;
	ImageView pin_imageView;
	TextView ok_textView;
	ImageView back_button;
	EditText pointInfo_editText;
	ListView address_listView;
	MyAdapter adapter;
	List<PoiItem> points;
	PoiItem point;

	// 公交第几个点，上车点，还是下车点
	int pointIndex, tag;

	/**
	 * Only msgCodeToMain has its own handling, which closes this screen and opens MainActivity;
	 * other codes fall through.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case msgCodeToMain:
				toMain();
				break;
			default:
				break;
			}
			// The superclass dispatch still runs for every message, so any posted callbacks or
			// handleMessage logic keep working.
			super.dispatchMessage(msg);
		}

		;
	};

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pointinfo_edit);

		// Registers this screen in the application-wide activity list; onDestroy removes it again.
		ApplicationTool.getInstance().activitis.add(this);

		initView();

		// OK returns the current list and index, which a search or a map move may have replaced.
		// pointIndex defaults to 0 and must lie inside points when points is non-empty.
		points = (List<PoiItem>) getIntent().getSerializableExtra("points");
		pointIndex = getIntent().getIntExtra("pointIndex", 0);
		// When the list is null or empty, point stays null and the map falls back to the device or
		// saved location below.
		if (points != null && points.size() > 0) {
			point = points.get(pointIndex);// 点，上车或下车
		}
		// Any tag other than 0 is treated as drop-off, both for the pin icon and for the hint.
		tag = getIntent().getIntExtra("tag", 0);// 上车还是下车

		// 根据上下车图标
		pin_imageView
				.setImageResource(tag == 0 ? R.drawable.icon_place_start
						: R.drawable.icon_place_end);

		pointInfo_editText.setHint(tag == 0 ? "您从哪里上车？" : "您到哪里下车？");

		// 地图
		mMapView = findViewById(R.id.bmapView);
		// The MapView must be given each lifecycle call, which happens here and in onResume,
		// onPause and onDestroy.
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
		setUpMap();
		// The camera is centred on the passed point first, then the app's current location, then
		// the saved position; if none exists, a toast is shown.
		if (point != null) {
			toPoint(point.getLatLonPoint());
		} else {
			// 取当前位置或最后定位位置
			Location loc = ((ApplicationTool) getApplication())
					.getCurrentLocation();
			if (loc != null) {
				LatLonPoint p = new LatLonPoint(loc.getLatitude(), loc
						.getLongitude());
				toPoint(p);
			} else {
				String lastLatLng = new SpData(this).getStringValue(
						"keyLastLatLng", null);
				if (!HlpUtils.isEmpty(lastLatLng)) {
					try {
						// The saved value is expected as "latitude,longitude", for example
						// "31.2,121.5", which gives the LatLng (31.2, 121.5) at zoom 18.
						String[] latlng = lastLatLng.split(",");
						com.amap.api.maps2d.model.LatLng point = new com.amap.api.maps2d.model.LatLng(
								Double.parseDouble(latlng[0]),
								Double.parseDouble(latlng[1]));
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								point, 18));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					HlpUtils.showToast(getApplicationContext(), "无法定位当前位置");
				}

			}
		}

		// The adapter holds the same list reference as points, so adapter positions match list
		// indexes; a null list simply shows no rows.
		adapter = new MyAdapter(getApplicationContext());
		adapter.setItems(points);
		address_listView.setAdapter(adapter);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The camera listener is added only here, after onCreate has created geocoderSearch, so
		// each finished camera move can start a reverse geocode.
		aMap.setOnCameraChangeListener(this);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Binds the views and attaches all listeners; onCreate needs these fields before it sets the
	 * icon and the hint.
	 */
	private void initView() {
		map_div = findViewById(R.id.map_div);
		pin_imageView = findViewById(R.id.pin_imageView);
		ok_textView = findViewById(R.id.ok_textView);
		back_button = findViewById(R.id.back_button);
		pointInfo_editText = findViewById(R.id.pointInfo_editText);
		address_listView = findViewById(R.id.address_listView);
		address_listView.setOnItemClickListener(addressItemClick);
		pointInfo_editText.addTextChangedListener(this);
		ok_textView.setOnClickListener(this);
		back_button.setOnClickListener(this);
	}

	private void setUpMap() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	/**
	 * Opens MainActivity and closes this screen; the handler calls it for msgCodeToMain.
	 */
	public void toMain() {
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.ok_textView:
			doOk();
			break;
		default:

		}
	}

	/**
	 * A name that HlpUtils.isEmpty rejects closes the screen without setting a result here.
	 */
	private void doOk() {
		String newName=pointInfo_editText.getText().toString();
		if(!HlpUtils.isEmpty(newName)){
			// The launching intent is reused as the result, so any other extras it carried go back
			// to the caller unchanged.
			Intent it = getIntent();
			// The caller gets back the current list and index, the tag it sent, and the typed name.
			it.putExtra("points", (Serializable) points);
			it.putExtra("pointIndex", pointIndex);
			it.putExtra("newName",newName);
			it.putExtra("tag",tag);
			setResult(RESULT_OK, it);
			finish();
		}
		finish();
	}

	// 地址列表点击事件
	AdapterView.OnItemClickListener addressItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The tapped position indexes the current points, which may already be search or
			// geocode results instead of the original list. Unlike doOk, no newName extra is
			// added.
			pointIndex = position;
			point = points.get(position);
			Intent it = getIntent();
			it.putExtra("points", (Serializable) points);
			it.putExtra("pointIndex", position);
			it.putExtra("tag",tag);
			setResult(RESULT_OK, it);
			finish();
		}
	};

	// 地图针点定位
	// 中心定位点,移动地图代码
	protected void toPoint(LatLonPoint p) {
		// Both updates use moveCamera, so the jump is instant: the zoom is set to 18 first, then
		// the centre.
		CameraUpdate update = CameraUpdateFactory.changeLatLng(new com.amap.api.maps2d.model.LatLng(
				p.getLatitude(), p.getLongitude()));
		CameraUpdate updateZoom = CameraUpdateFactory.zoomTo(18);
		aMap.moveCamera(updateZoom);
		aMap.moveCamera(update);

	}

	// 地址关键字处理
	@Override
	public void afterTextChanged(Editable editable) {
		// The search is limited to the city of the originally passed point; with no point, an
		// empty city is passed.
		String cityName = ""; // 搜索城市
		if (point != null) {
			cityName = point.getCityName();
		}
		String s = pointInfo_editText.getText().toString().trim();
		// The text is trimmed, so whitespace alone counts as empty and brings the map back.
		if (!HlpUtils.isEmpty(s)) {
			map_div.setVisibility(View.GONE);// 关键字有内容，隐藏地图
			// Every edit starts a new search and replaces the query field, so replies to older
			// keywords fail the equals check in onPoiSearched and are dropped.
			doSearchQuery(s, cityName);// 搜索地址
		} else {
			map_div.setVisibility(View.VISIBLE);// 关键字没内容，显示地图
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	// 地址关键字的处理
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;

	/**
	 * Always asks for page 0 only, with at most 20 places and an empty category.
	 */
	protected void doSearchQuery(String keyWord, String cityName) {
		int currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", cityName);
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询页码

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// rCode 0 means success; 27 and 32 get the network and key messages; any other code is
		// appended to the generic text, for example 30 gives the error_other text followed by
		// "30".
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Replies whose query is no longer the latest one are ignored without a message.
				if (result.getQuery().equals(query)) {// 是否是同一条
					// The list is replaced even when it comes back empty, so the rows clear and a
					// later OK returns this new list.
					points = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = result
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					adapter.setItems(points);
					adapter.notifyDataSetChanged();
					// A toast appears only when there are neither places nor suggested cities; the
					// other two outcomes just show the updated rows.
					if (points != null && points.size() > 0) {
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {

					} else {
						HlpUtils.showToast(PointInfoEditActivity.this,
								R.string.no_result);
					}
				}
			} else {
				HlpUtils.showToast(PointInfoEditActivity.this,
						R.string.no_result);
			}
		} else if (rCode == 27) {
			HlpUtils.showToast(PointInfoEditActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			HlpUtils.showToast(PointInfoEditActivity.this, R.string.error_key);
		} else {
			HlpUtils.showToast(PointInfoEditActivity.this, getString(R.string.error_other)
					+ rCode);
		}
	}

	// 地址列表适配器
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		List<PoiItem> items;

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public void setItems(List<PoiItem> items) {
			this.items = items;
		}

		@Override
		public PoiItem getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The icon is set only when a row is inflated, because tag stays the same for the
			// whole life of the screen.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_pointinfo_edit_adapter, null);
				holder.title_textView = convertView
						.findViewById(R.id.title_textView);
				holder.address_textView = convertView
						.findViewById(R.id.address_textView);
				holder.pick_imageView = convertView
						.findViewById(R.id.pick_imageView);
				if (tag == 0) {// 根据上下车点，显示不同图标
					holder.pick_imageView
							.setImageResource(R.drawable.icon_place_start);
				} else {
					holder.pick_imageView
							.setImageResource(R.drawable.icon_place_end);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Here items is non-null, because getCount returns 0 for a null list and no rows are
			// requested.
			PoiItem poiItem = items.get(position);
			if (poiItem != null) {
				holder.title_textView.setText(poiItem.getTitle());
				// Uses the snippet as the address line, falling back to the province name when the
				// snippet is empty.
				if (!HlpUtils.isEmpty(poiItem.getSnippet())) {
					holder.address_textView.setText(poiItem.getSnippet());
				} else {
					holder.address_textView.setText(poiItem.getProvinceName());
				}
				// 选定的点
				if (point != null
						&& !HlpUtils.isEmpty(point.getTitle())
						&& point.getTitle().equals(poiItem.getTitle())) {
					holder.pick_imageView.setVisibility(View.VISIBLE);
				} else {
					holder.pick_imageView.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView title_textView;
		TextView address_textView;
		ImageView pick_imageView;
	}

	private GeocodeSearch geocoderSearch;

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				final RegeocodeAddress ra = result.getRegeocodeAddress();
				// The nearby places around the address replace the list, and each one is stamped
				// with the address's city so the returned items carry it.
				final List<PoiItem> items = ra.getPois();
				if (items != null && items.size() > 0) {
					for (PoiItem pi : items) {
						pi.setCityName(ra.getCity());
					}
					// The list field is set in the callback, but the adapter is updated on the UI
					// thread. An empty nearby list keeps the previous rows and shows no message.
					points = items;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (points != null && points.size() > 0) {
								adapter.setItems(points);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			} else {
				HlpUtils.showToast(PointInfoEditActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			HlpUtils.showToast(PointInfoEditActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			HlpUtils.showToast(PointInfoEditActivity.this, R.string.error_key);
		} else {
			HlpUtils.showToast(PointInfoEditActivity.this, getString(R.string.error_other)
					+ rCode);
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	// 地图停止拖动获取中心位置地址
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Runs when a drag or animation ends, using the new centre of the map.
		LatLonPoint p = new LatLonPoint(cameraPosition.target.latitude,
				cameraPosition.target.longitude);
		getAddress(p);
	}

	// 地址查询代码
	public void getAddress(final LatLonPoint latLonPoint) {
		if (geocoderSearch != null) {
			// Looks for addresses within 200 metres of the centre, in AMap coordinates.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					GeocodeSearch.AMAP);// 第一个参数表示点，第二个参数表示范围
			geocoderSearch.getFromLocationAsyn(query);
		}
	}

	// 定位服务
	private LocationSource.OnLocationChangedListener mListener;

	private LocationManagerProxy mAMapLocationManager;

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Keeps the map's listener and creates the location manager only once, asking for "lbs"
		// fixes at most every 2000 ms or 10 m of movement.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the manager and clears it, so a later activate creates a fresh one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {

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

	/**
	 * 定位完成时的返回
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Passes each fix to the map, which draws the location dot; after deactivate, mListener is
		// null and fixes are ignored.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
	}
}

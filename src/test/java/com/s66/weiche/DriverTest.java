/*
 * Robolectric tests of the car owner's side: role switching with GPS reporting, the three-step
 * car-owner registration, the order centre list, the ordering screen and the finish screen. Each
 * test signs in fresh users through AppTestSupport and prepares server state directly with
 * newOrder and grabOnServer. It then drives activities built by Robolectric, using clicks,
 * synthetic swipes and broadcasts. Results are checked both on screen and in server.store.
 * gpsWithFix starts GpsReportService and feeds it a location, which the order centre and the
 * position reports depend on. The swipe helpers build MotionEvent sequences, so ListView paging
 * runs through its real touch handling.
 */
package com.s66.weiche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.NetworkImageView;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.hillpool.ApplicationTool;
import com.hillpool.SpData;
import com.hillpool.model.HttpResult;
import com.s66.weiche.model.MsgInfo;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.receiver.PushMsgReceiver;
import com.s66.weiche.service.GpsReportService;
import com.s66.weiche.service.UserDataService;
import com.s66.weiche.ui.CarOwnerRegister0Activity;
import com.s66.weiche.ui.CarOwnerRegister1Activity;
import com.s66.weiche.ui.CarOwnerRegister2Activity;
import com.s66.weiche.ui.LeftMenuActivity;
import com.s66.weiche.ui.MainActivity;
import com.s66.weiche.ui.OrderCenterActivity;
import com.s66.weiche.ui.OrderFinishActivity;
import com.s66.weiche.ui.OrderingActivity;
import com.s66.weiche.ui.RegConfirmActivity;

/**
 * 车主的几件事：切换身份与位置上报、车主注册、订单中心、订单页、订单完成页
 */
@RunWith(RobolectricTestRunner.class)
public class DriverTest extends AppTestSupport {

	/** 远离种子城市的两处（订单中心按 500 公里内找单，别的测试的单不会混进来） */
	static final double URUMQI_LAT = 43.80, URUMQI_LNG = 87.60, LHASA_LAT = 29.65, LHASA_LNG = 91.13;




	/** 测试准备：服务器上建一个预约中的订单，返回它的副本（应用拿到的也是 JSON 解析出的副本） */
	private static OrderInfo newOrder(int ownerid, String from, double lat, double lng, double tip) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		f.put("ownerid", "" + ownerid);
		f.put("startlocation", from);
		f.put("endlocation", "终点");
		f.put("startlat", "" + lat);
		f.put("startlng", "" + lng);
		// The destination is placed 0.05 degrees north-east of the start, so each order has a
		// non-zero route.
		f.put("endlat", "" + (lat + 0.05));
		f.put("endlng", "" + (lng + 0.05));
		f.put("transmny", "30");
		f.put("casemoney", "" + tip);
		f.put("dbilldate", "2030-01-01 10:00:00");
		// The created order is the data of the HttpResult returned by phone_createOrder.
		return JSON.parseObject(JSON.toJSONString(((HttpResult) server.call("phone_createOrder", f)).getData()),
				OrderInfo.class);
	}

	private static void grabOnServer(int orderid, int driverid) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		f.put("orderid", "" + orderid);
		f.put("driverid", "" + driverid);
		// The server's reply is ignored; tests check the effect through server.store or the UI.
		server.call("phone_grabOrder", f);
	}

	/** 定位服务（应用在车主登录时启动它）拿到定位 */
	private static ServiceController<GpsReportService> gpsWithFix(double lat, double lng) {
		// startCommand(0, 1) passes no flags and start id 1; later tests reuse the controller with
		// ids 2, 3 and 4.
		ServiceController<GpsReportService> sc = Robolectric
				.buildService(GpsReportService.class, new Intent(app(), GpsReportService.class)).create()
				.startCommand(0, 1);
		// The fix is simulated only after the service has been created and started, so it arrives
		// while the service is running.
		giveFix(lat, lng);
		return sc;
	}

	/** 用手指在列表上往上划 */
	private static void swipeUp(View v) {
		long t = SystemClock.uptimeMillis();
		// The swipe runs down the middle from 90% to 10% of the height; at a height of 1000 it
		// goes from y 900 to y 100 in five steps of 160.
		float x = v.getWidth() / 2f, y0 = v.getHeight() * 0.9f, y1 = v.getHeight() * 0.1f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 5; i++) {
			// The moves are 20 ms apart, so the last step lands at t + 100.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
		}
		// 停一下再松手，列表不会甩出去
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** 往上划到最后一行露出来（或开始加载更多） */
	private static void swipeToEnd(ListView lv) {
		// load_more_tv is the footer that becomes visible while the next page loads.
		View loading = lv.findViewById(R.id.load_more_tv);
		// This gives up after 10 swipes; for example, with 7 items (header, 5 rows, footer) it
		// stops once position 5 is visible.
		for (int n = 0; n < 10 && loading.getVisibility() != View.VISIBLE
				&& lv.getLastVisiblePosition() < lv.getCount() - 1 - lv.getFooterViewsCount(); n++) {
			swipeUp(lv);
			// Idling lets the list apply the scroll before the loop condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 列表里显示着的一行（按路线文字找） */
	private static View row(ListView lv, String from) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = lv.getChildAt(i).findViewById(R.id.thePath_textView);
			// The trailing newline makes the match exact, so "乌鲁木齐1" does not also match a row
			// starting "乌鲁木齐10".
			if (tv != null && tv.getText().toString().startsWith("从 " + from + "\n")) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** 货主与车主互相切换；车主模式下定位服务上报位置，附近的货主看到这辆车 */
	@Test
	public void switchRoleAndReportCar() throws Exception {
		UserInfo driver = signIn(newMobile(), UserInfo.UserProCarOwner);
		// signIn wrote "1" for this car owner; overwriting it makes MainActivity open in shipper
		// mode.
		new SpData(app()).setStringValue("keyLastMode", "0"); // 上次用的是货主身份
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		assertTrue(waitFor(() -> "货主首页".equals(text(main, R.id.pubTitle_textView))));
		assertEquals("货主", text(main, R.id.mode_textView));
		// This drains the started-service queue, so the next getNextStartedService returns only
		// what the mode switch starts.
		while (shadowOf(app()).getNextStartedService() != null) {
			// 打开主界面时启动的，不算
		}

		click(main, R.id.mode_textView);
		assertEquals("车主", text(main, R.id.mode_textView));
		assertEquals("车主首页", text(main, R.id.pubTitle_textView));
		assertEquals("已切换到车主模式", toast());
		assertEquals("1", new SpData(app()).getStringValue("keyLastMode", null));
		Intent it = shadowOf(app()).getNextStartedService();
		assertEquals(GpsReportService.class.getName(), it.getComponent().getClassName());
		// The service is built from the very intent MainActivity started, not a new one.
		Robolectric.buildService(GpsReportService.class, it).create().startCommand(0, 1);
		giveFix(LAT + 0.001, LNG + 0.001);
		assertTrue(waitFor(() -> server.store.getCar(driver.getId()) != null));
		// curwd holds the latitude that was reported.
		assertEquals(LAT + 0.001, server.store.getCar(driver.getId()).getCurwd(), 1e-9);

		click(main, R.id.mode_textView);
		assertEquals("货主", text(main, R.id.mode_textView));
		assertEquals("货主首页", text(main, R.id.pubTitle_textView));
		assertEquals("0", new SpData(app()).getStringValue("keyLastMode", null));
		// 货主把地图移到车旁边，地图上出现这辆车
		AMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		// The camera centre is moved 0.0005 degrees from the car, which is close enough for the
		// car to be queried for the map.
		map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(LAT + 0.0005, LNG + 0.0005)));
		assertTrue(waitFor(() -> {
			for (Marker m : map.getMapScreenMarkers()) {
				// Markers are matched by position within 1e-6 degrees of the reported fix.
				if (Math.abs(m.getPosition().latitude - (LAT + 0.001)) < 1e-6
						&& Math.abs(m.getPosition().longitude - (LNG + 0.001)) < 1e-6) {
					return true;
				}
			}
			return false;
		}));
		mc.pause().stop().destroy();
	}

	/** 规则 Config.canReportGPS：货主（即使切到车主模式）和货主模式下的车主都不上报位置；上报失败有提示 */
	@Test
	public void onlyCarOwnerInCarModeReportsPosition() throws Exception {
		UserInfo shipper = signIn(newMobile(), UserInfo.UserProGoodOwner);
		// This is a shipper account put into car mode, which must still report nothing.
		ApplicationTool.getInstance().currentMode = 10;
		ServiceController<GpsReportService> sc = gpsWithFix(LAT + 0.01, LNG);
		// Nothing is expected to happen, so the test lets the threads run instead of waiting on a
		// condition.
		settle();
		assertNull(server.store.getCar(shipper.getId()));

		UserInfo driver = signIn(newMobile(), UserInfo.UserProCarOwner);
		ApplicationTool.getInstance().currentMode = 0;
		// A new start id re-runs the service's start handling for the newly signed-in driver.
		sc.startCommand(0, 2);
		giveFix(LAT + 0.02, LNG);
		settle();
		assertNull(server.store.getCar(driver.getId()));

		ApplicationTool.getInstance().currentMode = 10;
		sc.startCommand(0, 3);
		giveFix(LAT + 0.03, LNG);
		// Only this case, a car owner in mode 10, reaches the server.
		assertTrue(waitFor(() -> server.store.getCar(driver.getId()) != null));

		// 服务器拒收时提示原因
		ApplicationTool.getInstance().getUserInfo().setId(-1);
		sc.startCommand(0, 4);
		giveFix(LAT + 0.04, LNG);
		assertTrue(waitFor(() -> "提交位置失败：车主不存在".equals(toast())));
	}

	/** 车主注册 0 → 1（空项、驾驶证号检查）→ 确认（退回再来）→ 2，从相册选身份证照片（content:// 无 _data）上传 */
	@Test
	public void registerCarOwnerAndUploadIdCard() throws Exception {
		String mobile = newMobile();
		// The code is requested so that the mcode extra holds a real one.
		new UserDataService(app()).getVerifyNo(mobile, "N");
		Intent start = new Intent(app(), CarOwnerRegister0Activity.class).putExtra("mobile", mobile)
				.putExtra("mcode", server.store.lastCode(mobile)).putExtra("cityName", "北京市");
		CarOwnerRegister0Activity reg0 = Robolectric.buildActivity(CarOwnerRegister0Activity.class, start).setup().get();
		click(reg0, R.id.next_textView);
		CarOwnerRegister1Activity reg1 = Robolectric.buildActivity(CarOwnerRegister1Activity.class,
				waitStarted(reg0, CarOwnerRegister1Activity.class)).setup().get();
		assertEquals(mobile, text(reg1, R.id.phone_editText));

		setText(reg1, R.id.carPlateNo_editText, "京B54321");
		setText(reg1, R.id.carlicense_editText, "XS123456");
		setText(reg1, R.id.driverlicense_editText, "110101199001011234");
		click(reg1, R.id.next_textView);
		// The name field is still empty here.
		assertEquals("所有信息都不能为空", toast());
		setText(reg1, R.id.name_editText, "赵师傅");
		// 17 digits is one short of the 18 expected, so the number is rejected.
		setText(reg1, R.id.driverlicense_editText, "11010119900101123");
		click(reg1, R.id.next_textView);
		assertEquals("请填写正确的驾驶证号码", toast());
		// 18 characters, but the last is not a digit, so it is still rejected.
		setText(reg1, R.id.driverlicense_editText, "11010119900101123号");
		click(reg1, R.id.next_textView);
		assertEquals("请填写正确的驾驶证号码", toast());
		// Failed checks must not have created the user on the server.
		assertNull(server.store.findUser(mobile));

		setText(reg1, R.id.driverlicense_editText, "110101199001011234");
		click(reg1, R.id.next_textView);
		Intent confirm = waitStarted(reg1, RegConfirmActivity.class);
		UserInfo u = server.store.findUser(mobile);
		assertTrue(u.isCarOwner());
		assertEquals("110101199001011234", u.getDrivecardcode());
		assertEquals("京B54321", u.getPlatenumber());
		// 从确认界面退回再点下一步：同一手机号再注册一次也能继续
		shadowOf(reg1).receiveResult(confirm, Activity.RESULT_CANCELED, null);
		click(reg1, R.id.next_textView);
		confirm = waitStarted(reg1, RegConfirmActivity.class);
		assertNotNull(confirm);
		RegConfirmActivity rc = Robolectric.buildActivity(RegConfirmActivity.class, confirm).setup().get();
		click(rc, R.id.ok_textView);
		assertTrue(rc.isFinishing());
		// The confirm screen's own result code is passed back to step 1.
		shadowOf(reg1).receiveResult(confirm, shadowOf(rc).getResultCode(), null);
		// This is set before step 2 is built, so the photo URL is server4Pic plus the bare file
		// name.
		ApplicationTool.getInstance().getUserInfo().setHeadimg("car.jpg");// 服务器给的也可以只是文件名
		ActivityController<CarOwnerRegister2Activity> c2 = Robolectric.buildActivity(CarOwnerRegister2Activity.class,
				waitStarted(reg1, CarOwnerRegister2Activity.class)).setup();
		CarOwnerRegister2Activity reg2 = c2.get();
		assertEquals(Config.server4Pic + "car.jpg", ((NetworkImageView) reg2.findViewById(R.id.carphoto_imageview)).getImageURL());

		click(reg2, R.id.idCard_textview);
		Dialog d = ShadowDialog.getLatestDialog();
		// pick_textView in the chooser dialog starts the ACTION_GET_CONTENT request.
		d.findViewById(R.id.pick_textView).performClick();
		Intent pick = shadowOf(reg2).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// 现在的系统相册/文档选择器给的 content:// 没有 _data 路径
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(app().getCacheDir(), "idcard.png"));
		Robolectric.setupContentProvider(PickerProvider.class, "com.s66.weiche.test.picker");
		shadowOf(reg2).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.s66.weiche.test.picker/idcard.png")));
		assertTrue(waitFor(() -> "上传完毕".equals(toast())));
		String url = server.store.findUser(mobile).getIdcardimg();
		assertNotNull(url);
		// The last path segment of the stored URL names the uploaded image in the store, which
		// must not be empty.
		assertTrue(server.store.getImage(url.substring(url.lastIndexOf('/') + 1)).length > 0);

		// 选行驶证照片时界面被系统重建：照片仍归行驶证一栏
		click(reg2, R.id.carlicense_textview);
		ShadowDialog.getLatestDialog().findViewById(R.id.pick_textView).performClick();
		pick = shadowOf(reg2).getNextStartedActivity();
		// The activity is recreated after the pick started but before the result arrives.
		CarOwnerRegister2Activity again = c2.recreate().get();
		shadowOf(again).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.s66.weiche.test.picker/idcard.png")));
		// The image must land in the vehicle-licence field, not the ID-card one.
		assertTrue(waitFor(() -> server.store.findUser(mobile).getMovecardimg() != null));
	}

	/** 车主注册从侧边菜单开始：已登录的货主填自己的手机号和验证码，成为车主并进入第 2 步 */
	@Test
	public void signedInShipperBecomesCarOwnerFromSideMenu() throws Exception {
		String mobile = newMobile();
		signIn(mobile, UserInfo.UserProGoodOwner);
		LeftMenuActivity menu = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
		click(menu, R.id.toBeCarOwner_textView);
		CarOwnerRegister0Activity reg0 = Robolectric.buildActivity(CarOwnerRegister0Activity.class,
				waitStarted(menu, CarOwnerRegister0Activity.class)).setup().get();
		click(reg0, R.id.next_textView);
		CarOwnerRegister1Activity reg1 = Robolectric.buildActivity(CarOwnerRegister1Activity.class,
				waitStarted(reg0, CarOwnerRegister1Activity.class)).setup().get();
		// Only 7 digits, so the code request fails.
		setText(reg1, R.id.phone_editText, "1391234");
		click(reg1, R.id.getVerifyNo_textView);
		// A single idle is enough here, since this failure toast needs no worker result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("获取验证码识别，请稍后再试", toast());// 号码不对：说失败，按钮可以再点
		assertTrue(reg1.findViewById(R.id.getVerifyNo_textView).isEnabled());
		setText(reg1, R.id.phone_editText, mobile);
		click(reg1, R.id.getVerifyNo_textView);
		assertTrue(waitFor(() -> "获取验证码成功，请留意手机短信".equals(toast())));
		setText(reg1, R.id.verifyNo_editText, server.store.lastCode(mobile));
		setText(reg1, R.id.name_editText, "李师傅");
		setText(reg1, R.id.carPlateNo_editText, "京C11111");
		setText(reg1, R.id.carlicense_editText, "XS654321");
		setText(reg1, R.id.driverlicense_editText, "110101199001015678");
		click(reg1, R.id.next_textView);
		Intent confirm = waitStarted(reg1, RegConfirmActivity.class);
		UserInfo u = server.store.findUser(mobile);
		assertTrue(u.isCarOwner());
		assertEquals("京C11111", u.getPlatenumber());
		assertEquals("北京市", u.getWcArea().getAreaname());
		shadowOf(reg1).receiveResult(confirm, Activity.RESULT_OK, null);
		assertNotNull(waitStarted(reg1, CarOwnerRegister2Activity.class));
	}

	/** 像系统文档选择器那样：只给内容，不给 _data 路径 */
	public static class PickerProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only DISPLAY_NAME and no _data column, so the app has to read the
			// image through openFile.
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { uri.getLastPathSegment() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The file name is the URI's last segment, read from the cache directory, read-only.
			return ParcelFileDescriptor.open(new File(app().getCacheDir(), uri.getLastPathSegment()),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 车主在订单中心看到附近的新单，往上划加载下一页，抢单后进入订单页；已被抢的单和没有驾驶证号的用户被拒 */
	@Test
	public void orderCentreListsPagesAndGrabs() throws Exception {
		UserInfo owner = signIn(newMobile(), UserInfo.UserProGoodOwner);
		// Seven orders are placed 0.001 degrees apart going north; the order centre shows five per
		// page.
		for (int i = 1; i <= 7; i++) {
			newOrder(owner.getId(), "乌鲁木齐" + i, URUMQI_LAT + i * 0.001, URUMQI_LNG, 0);
		}
		UserInfo driver = signIn(newMobile(), UserInfo.UserProCarOwner);
		gpsWithFix(URUMQI_LAT, URUMQI_LNG);
		assertTrue(waitFor(() -> ApplicationTool.getInstance().getCurrentLocation() != null));

		OrderCenterActivity oc = Robolectric.buildActivity(OrderCenterActivity.class).setup().get();
		ListView lv = oc.findViewById(R.id.order_listView);
		assertTrue(waitFor(() -> row(lv, "乌鲁木齐7") != null));
		assertEquals(5, rows(lv));
		// 断网时下一页没取到；恢复后再往上划，那一页照样取来
		network(false);
		try {
			swipeToEnd(lv);
			// String.valueOf turns a missing toast (null) into "null" instead of throwing.
			assertTrue(waitFor(() -> String.valueOf(toast()).startsWith("处理失败")));
		} finally {
			network(true);
		}
		assertEquals(5, rows(lv));
		// One more swipe after the network returns fetches page 2, bringing the total to 7 rows.
		swipeUp(lv);
		assertTrue(waitFor(() -> rows(lv) == 7));
		swipeToEnd(lv);
		assertTrue(row(lv, "乌鲁木齐1") != null);

		View r1 = row(lv, "乌鲁木齐1");
		r1.findViewById(R.id.catchOrder_textView).performClick();
		OrderInfo grabbed = (OrderInfo) waitStarted(oc, OrderingActivity.class).getSerializableExtra("orderInfo");
		assertEquals("乌鲁木齐1", grabbed.getStartlocation());
		// Status 1 is what a grabbed order carries.
		assertEquals(1, grabbed.getOrderstatus());
		assertEquals(Integer.valueOf(driver.getId()), server.store.getOrder(grabbed.getId()).getDriverid());
		// Clicking the same row again must be refused, because the server now has a driver on that
		// order.
		r1.findViewById(R.id.catchOrder_textView).performClick();
		assertTrue(waitFor(() -> "该订单已被抢".equals(toast())));

		// 车主身份但没填驾驶证号
		String m = newMobile();
		UserDataService uds = new UserDataService(app());
		uds.getVerifyNo(m, "N");
		// This registers with car-owner status "1" but a null driving-licence number.
		uds.registerUser("北京市", "1", m, "钱师傅", server.store.lastCode(m), "1", null, null, null);
		ApplicationTool.getInstance().setUserInfo(uds.getUserInfoObject(null, m));
		row(lv, "乌鲁木齐2").findViewById(R.id.catchOrder_textView).performClick();
		assertEquals("你不是车主，不能抢单，请点击菜单”招募车主“加入我们", toast());
	}

	/** 规则：订单中心只按第一页的总页数判断还有没有下一页，最后一页满页时不再请求 */
	@Test
	public void orderCentreStopsAtTotalPage() throws Exception {
		UserInfo owner = signIn(newMobile(), UserInfo.UserProGoodOwner);
		// Ten orders fill exactly two pages of five.
		for (int i = 1; i <= 10; i++) {
			newOrder(owner.getId(), "拉萨" + i, LHASA_LAT + i * 0.001, LHASA_LNG, 0);
		}
		signIn(newMobile(), UserInfo.UserProCarOwner);
		gpsWithFix(LHASA_LAT, LHASA_LNG);
		assertTrue(waitFor(() -> ApplicationTool.getInstance().getCurrentLocation() != null));
		OrderCenterActivity oc = Robolectric.buildActivity(OrderCenterActivity.class).setup().get();
		ListView lv = oc.findViewById(R.id.order_listView);
		assertTrue(waitFor(() -> rows(lv) == 5));
		swipeToEnd(lv);
		assertTrue(waitFor(() -> rows(lv) == 10));
		// 又来一单：划到底时第 3 页若被请求，会把最早的一单再显示一遍
		newOrder(owner.getId(), "拉萨11", LHASA_LAT, LHASA_LNG, 0);
		swipeToEnd(lv);
		swipeUp(lv);
		settle();
		assertTrue(row(lv, "拉萨1") != null);
		// Still 10 rows shows that no third page was appended.
		assertEquals(10, rows(lv));
	}

	/** 货主在订单页加减小费；推送到达后订单页重新载入；取消订单 */
	@Test
	public void orderScreenTipPushAndCancel() throws Exception {
		UserInfo driver = signIn(newMobile(), UserInfo.UserProCarOwner);
		String mobile = newMobile();
		UserInfo owner = signIn(mobile, UserInfo.UserProGoodOwner);
		// The push service is started for the same mobile that the broadcast below carries.
		ApplicationTool.getInstance().startPushService(mobile);
		OrderInfo o = newOrder(owner.getId(), "天安门", LAT, LNG, 0);
		OrderingActivity oa = Robolectric.buildActivity(OrderingActivity.class,
				new Intent(app(), OrderingActivity.class).putExtra("orderInfo", o)).setup().get();
		assertEquals("正在预约", text(oa, R.id.title_textView));
		assertEquals(View.VISIBLE, oa.findViewById(R.id.caseMny_div).getVisibility());
		assertEquals("0", text(oa, R.id.tip_editText));

		click(oa, R.id.addTip_textView);
		// Each tap is checked on the server: +1, +1, −1 leaves the tip at 1.
		assertTrue(waitFor(() -> server.store.getOrder(o.getId()).getCasemoney() == 1));
		click(oa, R.id.addTip_textView);
		assertTrue(waitFor(() -> server.store.getOrder(o.getId()).getCasemoney() == 2));
		click(oa, R.id.minusTip_textView);
		assertTrue(waitFor(() -> server.store.getOrder(o.getId()).getCasemoney() == 1));
		assertEquals("1", text(oa, R.id.tip_editText));
		assertEquals("提交小费成功", toast());
		// With the field empty, the plus button counts from 0, so the text becomes "1".
		setText(oa, R.id.tip_editText, "");// 清空后按加号：从 0 算起
		click(oa, R.id.addTip_textView);
		assertEquals("1", text(oa, R.id.tip_editText));

		// 司机抢了这单，推送服务送来这单的消息
		grabOnServer(o.getId(), driver.getId());
		MsgInfo msg = new MsgInfo();
		msg.setTitle("订单已被接单");
		msg.setOrderid(o.getId());
		// The message is sent as JSON under "msg", addressed by mobile and naming this order.
		app().sendBroadcast(new Intent(PushMsgReceiver.ACTION_DELIVER).putExtra("mobile", mobile)
				.putExtra("msg", JSON.toJSONString(msg)));
		assertTrue(waitFor(() -> "进行中".equals(text(oa, R.id.title_textView))));
		// The fee is 31: freight 30 plus tip 1.
		assertEquals("31", text(oa, R.id.fee_textView));

		click(oa, R.id.cancel_textView);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's own cancel_textView confirms the cancellation.
		d.findViewById(R.id.cancel_textView).performClick();
		assertTrue(oa.isFinishing());
		// Status 3 is the cancelled state on the server.
		assertTrue(waitFor(() -> server.store.getOrder(o.getId()).getOrderstatus() == 3));
		assertTrue(waitFor(() -> "您的订单已取消".equals(toast())));
	}

	/** 车主点“订单完成”，订单完成，完成页显示运费、小费和合计 */
	@Test
	public void completeOrderShowsFinishScreen() throws Exception {
		UserInfo owner = signIn(newMobile(), UserInfo.UserProGoodOwner);
		// The order is created with freight 30 and a tip of 5.
		OrderInfo o = newOrder(owner.getId(), "天安门", LAT, LNG, 5);
		UserInfo driver = signIn(newMobile(), UserInfo.UserProCarOwner);
		grabOnServer(o.getId(), driver.getId());
		// The copy from newOrder predates the grab, so its status is set to 1 to match the server.
		o.setOrderstatus(1);
		OrderingActivity oa = Robolectric.buildActivity(OrderingActivity.class,
				new Intent(app(), OrderingActivity.class).putExtra("orderInfo", o)).setup().get();
		assertEquals("进行中", text(oa, R.id.title_textView));
		assertEquals("订单完成", text(oa, R.id.opOrder_textView));
		click(oa, R.id.opOrder_textView);
		Intent fin = waitStarted(oa, OrderFinishActivity.class);
		// Status 2 is the completed state on the server.
		assertEquals(2, server.store.getOrder(o.getId()).getOrderstatus());
		assertTrue(oa.isFinishing());

		OrderFinishActivity of = Robolectric.buildActivity(OrderFinishActivity.class, fin).setup().get();
		assertEquals("30", text(of, R.id.fee_textView));
		assertEquals(View.VISIBLE, of.findViewById(R.id.caseMny_textView).getVisibility());
		assertEquals("5", text(of, R.id.caseMny_textView));
		// The total is 35, which is freight 30 plus tip 5.
		assertEquals("35", text(of, R.id.feeSum_textView));
	}
}

/*
 * Drives the main screen as a shipper against the stub server. It covers SMS-code registration and
 * sign-in, fares from map-centre pickup and drop-off, the booking wheels, payment binding before
 * the first order, pickup search, pre-submit checks and saved-login handling. Most tests begin
 * with shipper(), which signs in, opens MainActivity through openMain() in the order the map
 * needs, and feeds a GPS fix so the pickup is set. moveMap() then sets the drop-off by calling the
 * camera-finish callback directly. Child screens are built from the intent MainActivity started
 * for a result, and their result is handed back with receiveResult. The @After hook clears any
 * Alipay paid state a test set.
 */
package com.s66.weiche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.RouteSearch;
import com.hillpool.ApplicationTool;
import com.hillpool.SpData;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.ui.MainActivity;
import com.s66.weiche.ui.MyWebBrowserActivity;
import com.s66.weiche.ui.OrderConfirmActivity;
import com.s66.weiche.ui.OrderingActivity;
import com.s66.weiche.ui.PayBindActivity;
import com.s66.weiche.ui.PhoneVerifyActivity;
import com.s66.weiche.ui.PointInfoEditActivity;

/** 货主：登录注册、下单、支付绑定、改上车点，以及主界面的下单规则 */
@RunWith(RobolectricTestRunner.class)
public class ShipperOrderTest extends AppTestSupport {

	@After
	public void unpay() {
		// Clearing after every test keeps a paid state from one test, such as the one
		// payBindingBeforeFirstOrder leaves set, out of the next.
		PayTask.setPaid(null);
	}

	/** 首次使用 -> 取验证码注册为货主回到主界面；老用户再登录；条款、未勾选协议、空输入 */
	@Test
	public void registerAndSignIn() {
		MainActivity m = openMain();
		// A fresh install with no saved login shows the first-use panel.
		assertTrue(waitFor(() -> m.findViewById(R.id.first_op_div).getVisibility() == View.VISIBLE));
		giveFix(LAT, LNG);
		// Runs the location update before the order tap, so registration can record the city of
		// the fix, checked below as 北京市.
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.toOrder_textView).performClick();
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		// The verify screen is requested with mode 0; a copy of this same intent is reused below
		// for the returning-user login.
		assertEquals(0, req.intent.getIntExtra("mode", -1));
		PhoneVerifyActivity v = Robolectric.buildActivity(PhoneVerifyActivity.class, req.intent).setup().get();

		click(v, R.id.tk_textView);
		Intent web = shadowOf(v).getNextStartedActivity();
		assertEquals(MyWebBrowserActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("theUrl").endsWith("/wcar/tk.html"));

		CheckBox agree = v.findViewById(R.id.agree_checkBox);// 默认已勾选，用户取消勾选
		agree.performClick();
		click(v, R.id.next_textView);
		// The agreement is checked before the fields, so with the box unticked the empty fields
		// are not reported.
		assertEquals("必须同意“示例物流条款及协议”才能继续下一步", toast());
		agree.performClick();
		click(v, R.id.next_textView);
		assertEquals("手机号码和验证码都不能为空", toast());

		String mobile = newMobile();
		// askCode enters the number, taps for a code, waits for the success toast and reads the
		// code from the store.
		String code = askCode(v, mobile);
		setText(v, R.id.verifyNo_editText, code);
		click(v, R.id.next_textView);
		assertTrue(waitFor(() -> v.isFinishing()));
		assertEquals("恭喜您，注册成功！", toast());
		UserInfo u = server.store.findUser(mobile);
		assertEquals(UserInfo.UserProGoodOwner, u.getUserpro());
		assertEquals("北京市", u.getWcArea().getAreaname());
		// Handing the verify screen's result back makes MainActivity show the shipper home: title
		// set, first-use panel hidden, popup shown.
		shadowOf(m).receiveResult(req.intent, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertTrue(waitFor(() -> "货主首页".equals(text(m, R.id.pubTitle_textView))));
		assertEquals(View.GONE, m.findViewById(R.id.first_op_div).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.popup_div).getVisibility());

		// 已注册的手机号：再取验证码即登录
		PhoneVerifyActivity v2 = Robolectric.buildActivity(PhoneVerifyActivity.class, new Intent(req.intent)).setup().get();
		// The number is already registered, so the same steps now log in; the used code is saved
		// as keyPassword.
		String code2 = askCode(v2, mobile);
		setText(v2, R.id.verifyNo_editText, code2);
		click(v2, R.id.next_textView);
		assertTrue(waitFor(() -> v2.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(v2).getResultCode());
		assertEquals(code2, new SpData(app()).getStringValue("keyPassword", null));
	}

	/** 地图中心定上下车点，运费按起步价 6 公里内、超出按公里价，确认后下单（预约明天 08:30） */
	@Test
	public void orderWithFareAndBooking() throws Exception {
		MainActivity m = shipper(true, LAT, LNG, "天安门");
		moveMap(m, 39.914271, 116.410856);// 王府井百货大楼，1.3 公里
		// Under 6 km the base fare of 30 applies.
		assertTrue(waitFor(() -> "王府井百货大楼".equals(text(m, R.id.end_textView)) && "30".equals(fee(m))));
		moveMap(m, 39.894914, 116.322056);// 北京西站，6.61 公里：30 + 3 × 0.61 = 31.84
		// The shown fee is whole yuan, so 31.84 appears as "32".
		assertTrue(waitFor(() -> "北京西站".equals(text(m, R.id.end_textView)) && "32".equals(fee(m))));
		// 上一个下车点的路线回复迟到：不算进运费
		RouteSearch late = new RouteSearch(m);
		late.setRouteSearchListener(m);
		late.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(
				new LatLonPoint(LAT, LNG), new LatLonPoint(39.914271, 116.410856)), 0, null, null, ""));
		shadowOf(Looper.getMainLooper()).idle();
		// Still 32: the late route reply for the old drop-off leaves the fee alone.
		assertEquals("32", fee(m));

		// p2 picks two passengers, stored later as flownum 2.
		click(m, R.id.p2_textView);
		click(m, R.id.preOrder_textView);
		// Date item 1 is tomorrow and hour item 8 is 08. Minute items step by ten (see
		// WheelRows.expected), so item 3 is 30, giving 08:30.
		WheelRows w = new WheelRows(m);
		w.date.setCurrentItem(1);
		w.hour.setCurrentItem(8);
		w.minute.setCurrentItem(3);
		click(m, R.id.order_textView);
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(OrderConfirmActivity.class.getName(), req.intent.getComponent().getClassName());
		OrderConfirmActivity c = Robolectric.buildActivity(OrderConfirmActivity.class, req.intent).setup().get();
		assertEquals("32元", text(c, R.id.totalPrice_textView));
		click(c, R.id.yes_textView);
		// Returning the confirm screen's result to MainActivity creates the order and starts
		// OrderingActivity.
		shadowOf(m).receiveResult(req.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());

		Intent ordering = waitStarted(m, OrderingActivity.class);
		assertNotNull(ordering);
		// Looks the order up in the store by the id carried in the extra, so the saved fields are
		// checked rather than the client's copy.
		OrderInfo o = server.store.getOrder(((OrderInfo) ordering.getSerializableExtra("orderInfo")).getId());
		assertEquals("天安门", o.getStartlocation());
		assertEquals("北京西站", o.getEndlocation());
		assertEquals(32, o.getTransmny(), 0);
		assertEquals(2, o.getFlownum());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 08:30:00", o.getDbilldate());
	}

	/** 没有支付绑定的货主下单先去绑定；未付款仍未绑定，付款后绑定成功、可以下单 */
	@Test
	public void payBindingBeforeFirstOrder() throws Exception {
		MainActivity m = shipper(false, LAT, LNG, "天安门");
		// The signed-in number is read from preferences so the user can be found in the store
		// later.
		String mobile = new SpData(app()).getStringValue("keyMobile", null);
		moveMap(m, 39.914271, 116.410856);
		assertTrue(waitFor(() -> "30".equals(fee(m))));
		click(m, R.id.order_textView);
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		// With no bound Alipay account, the order tap opens PayBindActivity instead of the
		// confirmation screen.
		assertEquals(PayBindActivity.class.getName(), req.intent.getComponent().getClassName());
		PayBindActivity b = Robolectric.buildActivity(PayBindActivity.class, req.intent).setup().get();

		click(b, R.id.aliPay_textView);
		// String.valueOf keeps a missing toast from failing inside startsWith while waiting.
		assertTrue(waitFor(() -> String.valueOf(toast()).startsWith("绑定失败")));
		assertNull(server.store.findUser(mobile).getAlipaycode());

		// The value given to setPaid becomes the account code the server stores as alipaycode.
		PayTask.setPaid("2088102000000001");
		click(b, R.id.aliPay_textView);
		assertTrue(waitFor(() -> "绑定成功".equals(toast())));
		assertEquals("2088102000000001", server.store.findUser(mobile).getAlipaycode());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, null);
		// 主界面重新登录取到绑定后的用户，上下车点随之重算运费
		assertTrue(waitFor(() -> ApplicationTool.getInstance().getUserInfo().getAlipaycode() != null));
		// The fee is awaited again because re-login recomputes it.
		assertTrue(waitFor(() -> "30".equals(fee(m))));
		click(m, R.id.order_textView);
		assertEquals(OrderConfirmActivity.class.getName(),
				shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** 改上车点：按关键字搜出地点（查不到时列表清空），选中一个回到主界面成为新的上车点 */
	@Test
	public void editPickupBySearch() throws Exception {
		MainActivity m = shipper(true, LAT, LNG, "天安门");
		click(m, R.id.begin_textView);
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		PointInfoEditActivity p = Robolectric.buildActivity(PointInfoEditActivity.class, req.intent).setup().get();
		setText(p, R.id.pointInfo_editText, "王府井");
		ListView list = p.findViewById(R.id.address_listView);
		// The keyword "王府井" yields two places from the search.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		// 接着输入到查不到：列表随之清空，不留可点的旧行
		setText(p, R.id.pointInfo_editText, "王府井不存在的地方");
		assertTrue(waitFor(() -> "没有查询到结果".equals(toast())));
		assertEquals(0, list.getAdapter().getCount());
		setText(p, R.id.pointInfo_editText, "王府井");
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		int pick = -1;
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String title = ((TextView) row.findViewById(R.id.title_textView)).getText().toString();
			assertTrue(title, title.equals("王府井百货大楼") || title.equals("北京apm"));// 北京apm 在王府井大街
			pick = title.equals("王府井百货大楼") ? i : pick;
		}
		// Clicking the chosen row closes the search screen at once; its result carries the point
		// back to MainActivity.
		list.performItemClick(null, pick, pick);
		assertTrue(p.isFinishing());
		shadowOf(m).receiveResult(req.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("王府井百货大楼", text(m, R.id.begin_textView));
	}

	/** 下单前的检查：没有下车点、距离不足 50 米、运费未算完 */
	@Test
	public void submitChecks() throws Exception {
		MainActivity m = shipper(true, 39.908700, 116.459400, "国贸商城");
		click(m, R.id.order_textView);
		// With only a pickup set, ordering stops at the missing-point check.
		assertEquals("请先设置上车地点和下车地点", toast());

		moveMap(m, 39.909000, 116.459600);// 中国大饭店，约 37 米
		assertTrue(waitFor(() -> "中国大饭店".equals(text(m, R.id.end_textView)) && "30".equals(fee(m))));
		click(m, R.id.order_textView);
		// 37 m is below the 50 m minimum, so a fee exists and the order is still refused.
		assertEquals("距离太短，请设置合适的地点", toast());

		moveMap(m, 39.933700, 116.454000);// 三里屯太古里
		assertTrue(waitFor(() -> "三里屯太古里".equals(text(m, R.id.end_textView)) && "30".equals(fee(m))));
		settle();// 路线回复后又问了一次价格，等它回来
		moveMap(m, 39.920000, 116.480000);// 附近没有地点：运费作废，上下车点不变
		shadowOf(Looper.getMainLooper()).idle();
		click(m, R.id.order_textView);
		// The spot with no nearby place cleared the fee, so the order is refused and nothing is
		// started.
		assertEquals("请先等待费用计算完毕", toast());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	/** 上车点改到未开通的城市：说明原因，没有运费就不能下单 */
	@Test
	public void pickupInClosedCityExplained() throws Exception {
		MainActivity m = shipper(true, LAT, LNG, "天安门");
		moveMap(m, 39.914271, 116.410856);
		assertTrue(waitFor(() -> "30".equals(fee(m))));
		click(m, R.id.begin_textView);
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		// Handed back as if from the search screen. tag 0 selects the pickup, and points with
		// pointIndex name the chosen place, which lies in a city the server does not serve.
		PoiItem lhasa = new PoiItem("lhasa", new LatLonPoint(29.657800, 91.116900), "布达拉宫", "城关区北京中路35号");
		lhasa.setCityName("拉萨市");
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("tag", 0)
				.putExtra("points", (Serializable) Arrays.asList(lhasa)).putExtra("pointIndex", 0));
		assertTrue(waitFor(() -> "拉萨市暂未开通服务，敬请期待".equals(toast())));
		// The pickup itself still changes; only the fare is missing.
		assertEquals("布达拉宫", text(m, R.id.begin_textView));
		click(m, R.id.order_textView);
		assertEquals("请先等待费用计算完毕", toast());
	}

	/** 自动登录时连不上服务器：重试后提示网络不好，仍按上次的身份显示，不清除 */
	@Test
	public void unreachableServerKeepsSavedRole() throws Exception {
		signIn(newMobile(), UserInfo.UserProGoodOwner);
		// -1 is the logged-out mode (see refusedSavedLoginShowsFirstUse), so opening the main
		// screen runs the automatic login against the offline network.
		ApplicationTool.getInstance().currentMode = -1;
		network(false);
		MainActivity m;
		try {
			m = openMain();
			assertTrue(waitFor(() -> m.getString(R.string.networkNotGood).equals(toast())));
		} finally {
			network(true);
		}
		// After the failure the saved role "0" is kept and the first-use panel stays hidden.
		assertEquals("0", new SpData(app()).getStringValue("keyLastMode", null));
		assertEquals(View.GONE, m.findViewById(R.id.first_op_div).getVisibility());
	}

	/** 乘客人数：点选高亮、再点取消、只亮一个；预约时间默认现在加 20 分钟 */
	@Test
	public void passengersAndBookingWheel() throws Exception {
		MainActivity m = shipper(true, LAT, LNG, "天安门");
		click(m, R.id.p2_textView);
		// Passing 0, an id no button has, expects all four buttons plain.
		assertHighlighted(m, R.id.p2_textView);
		click(m, R.id.p2_textView);
		assertHighlighted(m, 0);
		click(m, R.id.p3_textView);
		click(m, R.id.p1_textView);
		assertHighlighted(m, R.id.p1_textView);

		click(m, R.id.preOrder_textView);// 编辑中
		Calendar before = Calendar.getInstance();
		click(m, R.id.preOrder_textView);// 调整时间
		Calendar after = Calendar.getInstance();
		assertEquals(View.VISIBLE, m.findViewById(R.id.time_div).getVisibility());
		assertEquals(m.getString(R.string.main_button_preOrder_cancel), text(m, R.id.preOrder_textView));
		assertEquals(m.getString(R.string.main_button_preOrder_ok), text(m, R.id.order_textView));
		// 时钟不能设：按点击前后的时间算，23:40 以后日期轮为“明天”
		String shown = new WheelRows(m).selected();
		assertTrue(shown, shown.equals(WheelRows.expected(before)) || shown.equals(WheelRows.expected(after)));
	}

	/** 保存的登录被服务器拒绝：回到首次使用面板，清除上次身份 */
	@Test
	public void refusedSavedLoginShowsFirstUse() throws Exception {
		String mobile = newMobile();
		// Registers through the server API, then saves a password with a leading "x", so it
		// differs from the real code and the automatic login is refused.
		server.call("phone_getmcode", form("mobile", mobile));
		server.call("phone_registUserBase", form("mobile", mobile, "mcode", server.store.lastCode(mobile),
				"userpro", "0", "cityname", "北京市"));
		SpData sp = new SpData(app());
		sp.setStringValue("keyMobile", mobile);
		sp.setStringValue("keyPassword", "x" + server.store.lastCode(mobile));
		sp.setStringValue("keyLastMode", "0");
		MainActivity m = openMain();
		assertTrue(waitFor(() -> m.findViewById(R.id.first_op_div).getVisibility() == View.VISIBLE));
		// The refusal removes keyLastMode, resets currentMode to -1 and hides the popup.
		assertNull(sp.getStringValue("keyLastMode", null));
		assertEquals(-1, ApplicationTool.getInstance().currentMode);
		assertEquals(View.GONE, m.findViewById(R.id.popup_div).getVisibility());
	}

	// ---- 小工具 ----

	/** 打开主界面：地图先自己走完初始镜头（onResume 才挂镜头监听），再 onResume 自动登录 */
	private static MainActivity openMain() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start()
				.postCreate(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// visible() and topActivityResumed(true) make it the focused top activity, as on a device.
		return c.resume().visible().topActivityResumed(true).get();
	}

	/** 登录的货主（bound：服务器上已有支付宝绑定）打开主界面，定位后地图中心成为上车点 */
	private static MainActivity shipper(boolean bound, double lat, double lng, String pickup) throws Exception {
		UserInfo u = signIn(newMobile(), UserInfo.UserProGoodOwner);
		if (bound) {
			// Storing an account code on the server counts as bound; without it, the order tap
			// goes to PayBindActivity instead.
			server.call("phone_updateUser", form("userid", "" + u.getId(), "alipaycode", "2088102000000002"));
		}
		MainActivity m = openMain();
		assertTrue(waitFor(() -> "货主首页".equals(text(m, R.id.pubTitle_textView))));
		giveFix(lat, lng);
		// pickup is the place name the fix's reverse lookup is expected to give; it appears only
		// after that lookup returns.
		assertTrue(waitFor(() -> pickup.equals(text(m, R.id.begin_textView))));
		return m;
	}

	/** 地图停在这里：走应用的镜头停止回调 */
	private static void moveMap(MainActivity m, double lat, double lng) {
		// Calls the callback directly, so no real map motion is needed. Zoom is 18, tilt and
		// bearing 0.
		m.onCameraChangeFinish(new CameraPosition(new LatLng(lat, lng), 18, 0, 0));
	}

	private static String askCode(PhoneVerifyActivity v, String mobile) {
		setText(v, R.id.phone_editText, mobile);
		click(v, R.id.getVerifyNo_textView);
		// Waiting for the toast ensures the code exists in the store before lastCode reads it.
		assertTrue(waitFor(() -> "获取验证码成功，请留意手机短信".equals(toast())));
		return server.store.lastCode(mobile);
	}

	private static void assertHighlighted(MainActivity m, int id) {
		for (int p : new int[] { R.id.p1_textView, R.id.p2_textView, R.id.p3_textView, R.id.p4_textView }) {
			// getCreatedFromResId gives the drawable resource the background came from:
			// border_blue for the chosen button, border_no for the others.
			int bg = shadowOf(m.findViewById(p).getBackground()).getCreatedFromResId();
			assertEquals(p == id ? R.drawable.border_blue : R.drawable.border_no, bg);
		}
	}

	/** 预约时间的三个轮子 */
	private static class WheelRows {
		final kankan.wheel.widget.WheelView date, hour, minute;

		WheelRows(MainActivity m) {
			date = m.findViewById(R.id.date_wheelView);
			hour = m.findViewById(R.id.hour_wheelView);
			minute = m.findViewById(R.id.minute_wheelView);
		}

		String selected() {
			// Joined as date/hour/minute item, e.g. "1/8/3".
			return date.getCurrentItem() + "/" + hour.getCurrentItem() + "/" + minute.getCurrentItem();
		}

		/**
		 * Adds 20 minutes to now. The date item is 0 if that is still today and 1 otherwise; the
		 * hour is kept; the minute item is minutes divided by ten, rounded down. For example 10:47
		 * becomes 11:07, giving "0/11/0", and 23:45 becomes 00:05, giving "1/0/0".
		 */
		static String expected(Calendar now) {
			Calendar t = (Calendar) now.clone();
			t.add(Calendar.MINUTE, 20);
			int day = t.get(Calendar.DATE) == now.get(Calendar.DATE) ? 0 : 1;
			return day + "/" + t.get(Calendar.HOUR_OF_DAY) + "/" + t.get(Calendar.MINUTE) / 10;
		}
	}





	private static String fee(MainActivity m) {
		// Trims the fee text so comparisons like "32" ignore surrounding spaces.
		return text(m, R.id.fee_textView).trim();
	}
}

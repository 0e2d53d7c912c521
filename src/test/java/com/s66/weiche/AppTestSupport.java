/*
 * Shared helpers for the Robolectric tests: a static block starts one StubServer for the whole
 * test JVM, and the other methods wait on the main looper, fake the network and a GPS fix, and
 * sign users in through UserDataService. Test code calls signIn or newMobile first, then drives
 * activities. It then uses waitFor, settle or waitStarted so that worker-thread results get posted
 * back to the main looper. The server's store is shared by every test in the JVM, so each test
 * needs fresh mobile numbers. Other tests can also read any proxy port that network() changes.
 */
package com.s66.weiche;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.hillpool.ApplicationTool;
import com.hillpool.SpData;
import com.hillpool.model.HttpResult;
import com.s66.weiche.model.AlipayInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.server.StubServer;
import com.s66.weiche.service.UserDataService;

/**
 * 测试公用：启动服务器替代品、给设备定位、等待工作线程的结果回到主线程
 */
public abstract class AppTestSupport {

	/** 地点数据（amap/places.txt）里的天安门 */
	public static final double LAT = 39.908692, LNG = 116.397477;

	/** 测试 JVM 里的服务器替代品，端口即代理设置的端口 */
	public static final StubServer server;

	static {
		try {
			// The server listens on whatever port the http.proxyPort property names, or 18080 if
			// it is unset, so app requests sent through the proxy reach it.
			server = StubServer.start(Integer.getInteger("http.proxyPort", 18080));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 主线程走时间、等工作线程，直到条件成立（最多 15 秒） */
	public static boolean waitFor(BooleanSupplier cond) {
		// The 15-second limit is measured in real time, while each pass also moves the looper's
		// clock forward by 100 ms.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// The looper is advanced before the condition is checked, so work that is already
			// posted runs first and a condition met on the first pass returns true at once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				// The short real sleep gives worker threads time to finish network calls that the
				// looper cannot drive.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** 不等某事发生时，让主线程和工作线程走一会儿 */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** 断网（代理指向一个没人听的端口）或恢复 */
	public static void network(boolean up) throws IOException {
		int port = server.getPort();
		if (!up) {
			// Binding port 0 borrows a free local port, and the socket is closed at once, so
			// nothing listens there and proxied requests fail to connect.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
		}
		// Both HTTP and HTTPS proxy ports are changed together; passing true points them back at
		// the stub server.
		System.setProperty("http.proxyPort", "" + port);
		System.setProperty("https.proxyPort", "" + port);
	}

	/** 手指点一下（不可用的控件点不动） */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static int mobileSeq = 10000000;

	/** 每次一个没用过的手机号（服务器状态在整个测试 JVM 里共用） */
	public static synchronized String newMobile() {
		// Each call returns an 11-digit number, such as 13910000000 and then 13910000001;
		// synchronized keeps two callers from getting the same one.
		return "139" + (mobileSeq++);
	}

	/**
	 * 用应用自己的服务取验证码、注册（货主 0 / 车主 1）并像 MainActivity.autoLogin 那样记下登录状态
	 */
	public static UserInfo signIn(String mobile, int userpro) throws Exception {
		UserDataService uds = new UserDataService(app());
		// A code must be requested first, because lastCode reads the code the server issued for
		// this number.
		uds.getVerifyNo(mobile, "N");
		String code = server.store.lastCode(mobile);
		boolean car = userpro == UserInfo.UserProCarOwner;
		uds.registerUser("北京市", "" + userpro, mobile, car ? "王师傅" : "李先生", code, car ? "1" : null,
				car ? "110101199001011234" : null, car ? "京A12345" : null, null);
		UserInfo ui = uds.getUserInfoObject(null, mobile);
		SpData sp = new SpData(app());
		sp.setStringValue("keyMobile", mobile);
		// The verification code is also stored as the password.
		sp.setStringValue("keyPassword", code);
		sp.setStringValue("keyLastMode", "" + userpro);
		ApplicationTool at = ApplicationTool.getInstance();
		at.setUserInfo(ui);
		at.hasLogined = true;
		// Car owners get mode 10 and shippers mode 0, matching the keyLastMode value written
		// above.
		at.currentMode = car ? 10 : 0;
		return ui;
	}

	public static void giveFix(double lat, double lng) {
		// Permissions are granted before the location is simulated, so listeners that check them
		// get the fix.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before simulateLocation, so that provider's listeners are
		// handed the location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void setText(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 列表的数据行数（不含下拉头和加载更多的底部） */
	public static int rows(ListView lv) {
		// For example, a count of 7 with one header and one footer gives 5 rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	public static Map<String, String> form(String... kv) {
		Map<String, String> f = new HashMap<String, String>();
		// Arguments alternate key, value; a trailing key with no value throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
		for (int i = 0; i < kv.length; i += 2) {
			f.put(kv[i], kv[i + 1]);
		}
		return f;
	}

	/** 货主付清订单：在服务器上建支付宝交易，再像支付宝那样通知 notify_url */
	public static void payOnServer(int ownerid, int orderid) throws Exception {
		// The trade number and total come from the server's own AlipayInfo, so the notification
		// matches the trade it created.
		AlipayInfo ai = (AlipayInfo) ((HttpResult) server.call("phone_getAppAliPayInfo",
				form("isbinding", "N", "userid", "" + ownerid, "orderid", "" + orderid))).getData();
		assertEquals("success", server.call("phone_alipayNotify", form("out_trade_no", ai.getOut_trade_no(),
				"total_fee", ai.getTotal_fee(), "trade_status", "TRADE_SUCCESS")));
	}

	/** 等到 activity 启动下一个界面，返回其 Intent */
	public static Intent waitStarted(Activity a, Class<?> next) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// getNextStartedActivity removes each intent it returns, so non-matching starts seen
			// while polling are dropped.
			Intent it = shadowOf(a).getNextStartedActivity();
			if (it != null && it.getComponent() != null && it.getComponent().getClassName().equals(next.getName())) {
				found[0] = it;
			}
			return found[0] != null;
		});
		// This is null if no matching activity was started within waitFor's 15 seconds.
		return found[0];
	}
}

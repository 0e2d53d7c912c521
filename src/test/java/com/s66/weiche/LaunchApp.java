/*
 * Runs the app inside Robolectric to look at its first screens by hand. It starts the stub server,
 * grants location permission and feeds a GPS fix, then builds the manifest's launcher activity and
 * follows the first activity that screen starts. Finally it prints the current screen's class and
 * its visible text. Server and location are set up before any activity exists, so a screen that
 * reads the location on creation already finds the fix. print() walks the view tree of whichever
 * screen ends up current.
 */
package com.s66.weiche;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.BindException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.s66.weiche.server.StubServer;

/**
 * 启动：在宿主（Robolectric）里起动应用。服务器替代品开在代理设置的端口上（已有则用已有的），
 * 给设备一个定位（-Dfix.lat / -Dfix.lng），打开清单里的启动界面，等片头走完，打印当前界面和它的文字。
 * 运行：mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		int port = Integer.getInteger("http.proxyPort", 18080);
		try {
			StubServer.start(port);
			System.out.println("服务器替代品已启动，端口 " + port);
		} catch (BindException e) {
			System.out.println("端口 " + port + " 上已有服务器，直接使用");
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("fix.lat", "39.908692")));
		fix.setLongitude(Double.parseDouble(System.getProperty("fix.lng", "116.397477")));
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next = null;
		// Runs up to 100 rounds of 100 ms looper time, 10 s in all, and stops at the first
		// activity the intro starts.
		for (int i = 0; i < 100 && next == null; i++) { // 片头约 5 秒
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(screen).getNextStartedActivity();
		}
		// If the intro starts nothing within that window, the launch screen itself is the one
		// printed.
		if (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			// Each round adds 100 ms of looper time and 50 ms of real time, so background threads
			// can finish and the results they post run on the main thread.
			for (int i = 0; i < 30; i++) { // 让定位、逆地理和自动登录的结果回到主线程
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
		}
		System.out.println("当前界面: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the tree depth-first. A view that is not shown is skipped together with its whole
	 * subtree, and every TextView or subclass with non-empty text prints, indented by two spaces.
	 */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}

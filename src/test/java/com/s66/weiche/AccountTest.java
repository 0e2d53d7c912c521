/*
 * Robolectric tests that drive real activities against a fake server reached through the server
 * field. Helpers sign in, wait for background work and read list rows and texts. The tests cover
 * the earnings screen's totals, paging and yuan/fen split; profile edits and logout; the invoice
 * address form; pushed messages and their local store; the help pages; the side menu; and the
 * order status texts. Orders are created directly on the server through its phone_ calls, so each
 * test builds its own data before opening a screen.
 */
package com.s66.weiche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.hillpool.ApplicationTool;
import com.hillpool.SpData;
import com.hillpool.model.HttpResult;
import com.hillpool.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.hillpool.view.CircleNetWorkImageView;
import com.s66.weiche.db.DatabaseConn;
import com.s66.weiche.model.MsgInfo;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.receiver.PushMsgReceiver;
import com.s66.weiche.ui.CarOwnerRegister0Activity;
import com.s66.weiche.ui.HelpActivity;
import com.s66.weiche.ui.InvoiceAddressEditActivity;
import com.s66.weiche.ui.InvoiceApplyActivity;
import com.s66.weiche.ui.LeftMenuActivity;
import com.s66.weiche.ui.MsgInfoListActivity;
import com.s66.weiche.ui.MyEarnActivity;
import com.s66.weiche.ui.MyInfoActivity;
import com.s66.weiche.ui.MyOrderListActivity;
import com.s66.weiche.ui.MyWebBrowserActivity;
import com.s66.weiche.ui.OpenCityActivity;
import com.s66.weiche.ui.OrderCenterActivity;

/** 车主收益、我的信息、发票地址、消息、帮助、侧边菜单及其规则 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	/**
	 * Every help row, the pushed message's image link and the web view's reload are expected to
	 * land on this address.
	 */
	private static final String HELP_URL = "https://www.app-help.example/wcar/tk.html";

	/** 订单列表和合计、收益情况的元/分、未结算和已结算明细，返回逐级退出 */
	@Test
	public void earningsShowOrdersSummaryAndDetails() throws Exception {
		int owner = signIn(newMobile(), UserInfo.UserProGoodOwner).getId();
		int driver = signIn(newMobile(), UserInfo.UserProCarOwner).getId();
		// One running order (40) and two finished ones: 30 + 2.3 paid and 20 + 0.3 unpaid. Only
		// the finished ones count, so the total is 52.6.
		runningOrder(owner, driver, 40, 0);
		payOnServer(owner, finishedOrder(owner, driver, 30, 2.3));
		finishedOrder(owner, driver, 20, 0.3);

		MyEarnActivity a = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
		ListView orders = a.findViewById(R.id.order_listView);
		assertTrue(waitFor(() -> rows(orders) == 3));
		assertEquals("52.6", text(a, R.id.eranSum_textView));// 只算已完成的，到分（不是 52.599999999999994）
		// Rows come newest first and show only transmny, without the tip: the unpaid 20 order,
		// then the paid 30 order, with the running order after them.
		assertEquals("+20", rowText(orders, 0, R.id.fee_textView));
		assertEquals("+30", rowText(orders, 1, R.id.fee_textView));
		assertEquals(View.GONE, a.findViewById(R.id.toBeTip_textView).getVisibility());

		a.findViewById(R.id.eranSum_textView).performClick();
		// Paid 30 + 2.3 = 32.30 splits into "32." and "30". Unpaid 20 + 0.3 = 20.30 splits into
		// "20." and "30".
		assertTrue(waitFor(() -> "32.".equals(text(a, R.id.paidYuan_textView))));
		assertEquals("30", text(a, R.id.paidFen_textView));
		assertEquals("20.", text(a, R.id.unPaidYuan_textView));
		assertEquals("30", text(a, R.id.unPaidFen_textView));

		ListView detail = a.findViewById(R.id.detail_listView);
		// The unpaid detail lists only the unpaid order. Back returns to the summary, and the paid
		// detail then lists only the paid order.
		a.findViewById(R.id.unPaidYuan_textView).performClick();
		assertTrue(waitFor(() -> rows(detail) == 1));
		assertEquals("+20", rowText(detail, 0, R.id.fee_textView));
		a.findViewById(R.id.back_button).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.paidInfo_div).getVisibility());
		a.findViewById(R.id.paidFen_textView).performClick();
		assertTrue(waitFor(() -> rows(detail) == 1 && "+30".equals(rowText(detail, 0, R.id.fee_textView))));

		// Back steps out one level at a time, from detail to summary to the order list. Only a
		// back press on the list finishes the activity.
		a.findViewById(R.id.back_button).performClick();
		a.findViewById(R.id.back_button).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_div).getVisibility());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** 规则：收益订单列表整页且未到末页才加载下一页；下拉刷新从第1页重来，合计取第1页的 */
	@Test
	public void earningsLoadMoreStopsAtLastPage() throws Exception {
		int owner = signIn(newMobile(), UserInfo.UserProGoodOwner).getId();
		int driver = signIn(newMobile(), UserInfo.UserProCarOwner).getId();
		// Ten orders fill exactly one page, so the first load shows 10 rows and a total of 10 × 10
		// = 100.0.
		for (int i = 0; i < 10; i++) {
			finishedOrder(owner, driver, 10, 0);
		}
		MyEarnActivity a = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
		PullRefreshAndLoadMoreListView orders = a.findViewById(R.id.order_listView);
		assertTrue(waitFor(() -> rows(orders) == 10));
		assertEquals("100.0", text(a, R.id.eranSum_textView));

		// 整页但已是末页：之后服务器多出的订单不再翻页取来
		finishedOrder(owner, driver, 10, 0);
		// The 11th order exists on the server, but the first reply marked its page as the last, so
		// scrolling to the end fetches nothing.
		scrollToEnd(orders);
		settle();
		assertEquals(10, rows(orders));

		// Pull-to-refresh reloads page 1. The total becomes 110.0 from that reply while the list
		// still shows only the first 10 rows.
		pullDown(orders);
		assertTrue(waitFor(() -> "110.0".equals(text(a, R.id.eranSum_textView)) && rows(orders) == 10));
		// 看过收益情况再返回（还有下一页）：列表从第1页重新载入，不重复
		a.findViewById(R.id.eranSum_textView).performClick();
		a.findViewById(R.id.back_button).performClick();
		settle();
		// Returning from the summary reloads page 1 rather than appending it, so the count stays
		// 10. This time page 1 is not the last, and scrolling fetches the 11th row.
		assertEquals(10, rows(orders));
		scrollToEnd(orders);
		assertTrue(waitFor(() -> rows(orders) == 11));

		// 不满一页：到底了
		finishedOrder(owner, driver, 10, 0);
		// Page 2 came back with a single row, less than a full page, so the list is at its end.
		// The 12th order is never fetched, and the total, taken from page 1, stays 110.0.
		scrollToEnd(orders);
		settle();
		assertEquals(11, rows(orders));
		assertEquals("110.0", text(a, R.id.eranSum_textView));
	}

	/** 规则：收益金额拆成元和两位的分，按分四舍五入（小数的二进制误差不丢一分） */
	@Test
	public void earningsSplitYuanAndFen() throws Exception {
		int owner = signIn(newMobile(), UserInfo.UserProGoodOwner).getId();
		int driver = signIn(newMobile(), UserInfo.UserProCarOwner).getId();
		// Unpaid 4.1 + 4.19 must read 8.29. Rounding to the nearest fen keeps 29 even if the
		// double sum lands just below it, where truncation would give 28.
		finishedOrder(owner, driver, 4.1, 4.19);
		payOnServer(owner, finishedOrder(owner, driver, 12, 0.05));

		MyEarnActivity a = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
		a.findViewById(R.id.sum_div).performClick();
		assertTrue(waitFor(() -> "8.".equals(text(a, R.id.unPaidYuan_textView))));
		assertEquals("29", text(a, R.id.unPaidFen_textView));
		assertEquals("12.", text(a, R.id.paidYuan_textView));
		// Paid 12 + 0.05 = 12.05 shows the fen part padded to two digits with a leading zero.
		assertEquals("05", text(a, R.id.paidFen_textView));
	}

	/** 昵称、性别、省市区、头像上传都到服务器和界面；注销回到未登录状态 */
	@Test
	public void myInfoEditsReachServerAndLogoutClearsLogin() throws Exception {
		String mobile = newMobile();
		int id = signIn(mobile, UserInfo.UserProGoodOwner).getId();
		MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		assertEquals(mobile, text(a, R.id.phone_textView));
		// The account created by signIn carries this nickname before any edit.
		assertEquals("李先生", text(a, R.id.nickName_textView));

		a.findViewById(R.id.name_div).performClick();
		// Each edit opens a PopupDialog, and getLatestDialog returns the one just shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.info_editText)).setText("小李");
		d.findViewById(R.id.ok_textView).performClick();
		assertTrue(waitFor(() -> "小李".equals(text(a, R.id.nickName_textView))));
		assertEquals("小李", server.store.getUser(id).getName());

		a.findViewById(R.id.sex_div).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.sexman_rb).performClick();
		assertTrue(waitFor(() -> "男".equals(text(a, R.id.sex_textView))));
		assertEquals(UserInfo.SexMan, server.store.getUser(id).getSex());

		a.findViewById(R.id.areaInfo_div).performClick();
		// Province index 2, city 1 and district 2 are expected to resolve to Guangdong, Shenzhen
		// and Nanshan, with area id 440305.
		d = pickArea(d, 2);
		d = pickArea(d, 1);
		pickArea(d, 2);
		assertTrue(waitFor(() -> "提交成功".equals(toast())));
		assertEquals("广东省深圳市南山区", text(a, R.id.areaInfo_textView));
		assertEquals(440305, server.store.getUser(id).getWcArea().getId());

		// 头像：从相册选一张图，上传后作为头像
		File f = new File(app().getCacheDir(), "pick.png");
		// Writes a real 40×30 PNG so the picked file can be decoded and uploaded.
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		a.findViewById(R.id.headImg_div).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pick_textView).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returns the file's Uri as the gallery result, as if the user had chosen it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		CircleNetWorkImageView logo = a.findViewById(R.id.logo_imageView);
		assertTrue(waitFor(() -> logo.getImageURL() != null));
		String url = server.store.getUser(id).getUserlogoimg();
		assertEquals(url, logo.getImageURL());
		// The server stores the uploaded image under the last path segment of the saved logo URL.
		assertNotNull(server.store.getImage(url.substring(url.lastIndexOf('/') + 1)));

		a.findViewById(R.id.logout_textView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_textView).performClick();
		ApplicationTool at = ApplicationTool.getInstance();
		assertTrue(a.isFinishing());
		// Logout sets the mode to -1, drops the login flag and the user, and erases the stored
		// mobile and password.
		assertEquals(-1, at.currentMode);
		assertFalse(at.hasLogined);
		assertNull(at.getUserInfo());
		assertNull(new SpData(app()).getStringValue("keyMobile", null));
		assertNull(new SpData(app()).getStringValue("keyPassword", null));
	}

	/** 发票地址连同省市区保存，再打开时显示出来 */
	@Test
	public void invoiceAddressSavedAndShownAgain() throws Exception {
		signIn(newMobile(), UserInfo.UserProGoodOwner);
		InvoiceAddressEditActivity a = Robolectric.buildActivity(InvoiceAddressEditActivity.class).setup().get();
		TextView city = a.findViewById(R.id.add2_spinner), dist = a.findViewById(R.id.add3_spinner);
		a.findViewById(R.id.add1_spinner).performClick();
		city.setText(""); // 标记：城市列表到达后变回“请选择”
		Dialog d = pickArea(null, 0);// 列表的第一项也能往下选
		assertTrue(waitFor(() -> "请选择".equals(city.getText().toString())));
		city.performClick();
		dist.setText("");
		d = pickArea(d, 0);
		assertTrue(waitFor(() -> "请选择".equals(dist.getText().toString())));
		dist.performClick();
		d = pickArea(d, 0);
		assertEquals("东城区", dist.getText().toString());
		((EditText) a.findViewById(R.id.address_editText)).setText("科技园南区1号");
		((EditText) a.findViewById(R.id.recver_editText)).setText("李先生");
		((EditText) a.findViewById(R.id.phone_editText)).setText("13800138000");
		// 换了省份还没选市、区：不拿上一个城市的区县提交
		a.findViewById(R.id.add1_spinner).performClick();
		city.setText("");
		d = pickArea(d, 2);
		assertTrue(waitFor(() -> "请选择".equals(city.getText().toString())));
		a.findViewById(R.id.submit_textView).performClick();
		// Submitting after changing only the province must stop at the district check instead of
		// reusing the previous city's district.
		assertEquals("请选择区县", toast());
		city.performClick();
		dist.setText("");
		d = pickArea(d, 1);
		assertTrue(waitFor(() -> "请选择".equals(dist.getText().toString())));
		dist.performClick();
		pickArea(d, 2);
		a.findViewById(R.id.submit_textView).performClick();
		// Saving runs in the background, and the activity finishes once the server accepts the
		// address.
		assertTrue(waitFor(a::isFinishing));

		// A fresh activity must load the saved record back, area names included.
		InvoiceAddressEditActivity b = Robolectric.buildActivity(InvoiceAddressEditActivity.class).setup().get();
		assertTrue(waitFor(() -> "科技园南区1号".equals(text(b, R.id.address_editText))));
		assertEquals("李先生", text(b, R.id.recver_editText));
		assertEquals("13800138000", text(b, R.id.phone_editText));
		assertEquals("广东省", text(b, R.id.add1_spinner));
		assertEquals("深圳市", text(b, R.id.add2_spinner));
		assertEquals("南山区", text(b, R.id.add3_spinner));
	}

	/** 推送来的消息存下并列出；打开后记为已读，重开仍是已读；清空后列表为空 */
	@Test
	public void pushedMessageListedReadAndCleared() {
		String mobile = newMobile();
		// Starts delivery for this mobile, so the broadcast below carrying the same mobile is
		// expected to be stored.
		ApplicationTool.getInstance().startPushService(mobile);
		MsgInfo m = new MsgInfo();
		m.setTitle("订单已完成");
		m.setContent("请尽快支付运费");
		m.setImg(HELP_URL);
		m.setOrderid(7);
		app().sendBroadcast(new Intent(PushMsgReceiver.ACTION_DELIVER).putExtra("mobile", mobile)
				.putExtra("msg", JSON.toJSONString(m)));
		// Idles the main looper so the queued broadcast reaches the receiver before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		MsgInfoListActivity a = Robolectric.buildActivity(MsgInfoListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.order_listView);
		assertEquals(1, rows(lv));
		assertEquals("订单已完成", rowText(lv, 0, R.id.title_textView));
		assertEquals("请尽快支付运费", rowText(lv, 0, R.id.content_textView));
		assertEquals(R.drawable.bg_circle_red, dot(lv));

		// Clicking the first row after any header opens the message's img link in the in-app
		// browser. It also marks the message read, turning the red dot gray.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent it = waitStarted(a, MyWebBrowserActivity.class);
		assertEquals(HELP_URL, it.getStringExtra("theUrl"));
		assertEquals(R.drawable.bg_circle_gray, dot(lv));

		MsgInfoListActivity b = Robolectric.buildActivity(MsgInfoListActivity.class).setup().get();
		ListView lv2 = b.findViewById(R.id.order_listView);
		// A new list screen reads the read flag back from the store.
		assertEquals(R.drawable.bg_circle_gray, dot(lv2));
		b.findViewById(R.id.clear_textView).performClick();
		assertEquals(0, rows(lv2));
		assertEquals(View.VISIBLE, b.findViewById(R.id.noData_textView).getVisibility());
	}

	/** 规则：本地消息库按新到旧分页（页大小、偏移），清空后无消息 */
	@Test
	public void messageStorePagesNewestFirstAndClears() {
		DatabaseConn db = new DatabaseConn(app());
		// Inserted in order 1 to 25, so message 25 is the newest.
		for (int i = 1; i <= 25; i++) {
			MsgInfo m = new MsgInfo();
			m.setTitle("消息" + i);
			db.insertMsgInfo(m);
		}
		// The offset is page × size. Page 0 with size 10 gives 25..16; page 1 with size 7 skips 7
		// rows and starts at 18; page 2 with size 10 skips 20 rows and leaves only 5..1.
		assertEquals("消息25,消息24,消息23,消息22,消息21,消息20,消息19,消息18,消息17,消息16", titles(db.queryMsgInfo(0, 10)));
		assertEquals("消息18,消息17,消息16,消息15,消息14,消息13,消息12", titles(db.queryMsgInfo(1, 7)));
		assertEquals("消息5,消息4,消息3,消息2,消息1", titles(db.queryMsgInfo(2, 10)));
		db.clearMsgInfo();
		assertEquals("", titles(db.queryMsgInfo(0, 10)));
	}

	/** 帮助的各行打开各自的网页，开通城市一行打开服务器给的城市 */
	@Test
	public void helpRowsOpenPagesAndOpenCities() {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		MyWebBrowserActivity w = null;
		for (int row : new int[] { R.id.pay_div, R.id.reg_div, R.id.term_div }) {
			a.findViewById(row).performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(MyWebBrowserActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(HELP_URL, it.getStringExtra("theUrl"));
			w = Robolectric.buildActivity(MyWebBrowserActivity.class, it).setup().get();
			assertEquals(HELP_URL, shadowOf((WebView) w.findViewById(R.id.myWebView)).getLastLoadedUrl());
		}
		// 网页里只有返回键后退；链接到登录页时换回初始地址
		WebView wv = w.findViewById(R.id.myWebView);
		// With history available, only the back key goes back in the page; other keys return false
		// and are left alone.
		shadowOf(wv).setCanGoBack(true);
		assertFalse(w.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(0, shadowOf(wv).getGoBackInvocations());
		assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		// A link to the login page is intercepted, and the initial help address is loaded instead.
		assertTrue(wv.getWebViewClient().shouldOverrideUrlLoading(wv, "https://www.app-help.example/wcar/login.jsp"));
		assertEquals(HELP_URL, shadowOf(wv).getLastLoadedUrl());
		a.findViewById(R.id.city_div).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(OpenCityActivity.class.getName(), it.getComponent().getClassName());
		OpenCityActivity c = Robolectric.buildActivity(OpenCityActivity.class, it).setup().get();
		GridView grid = c.findViewById(R.id.city_gridView);
		// The grid fills asynchronously, and the server's four cities are expected in this order.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 4));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			names.append(((TextView) v.findViewById(R.id.city_name)).getText()).append(' ');
		}
		assertEquals("北京市 上海市 广州市 深圳市 ", names.toString());
	}

	/** 侧边菜单显示姓名和手机号，各项打开各自的界面，点菜单外关闭 */
	@Test
	public void sideMenuShowsUserOpensScreensClosesOutside() throws Exception {
		String mobile = newMobile();
		signIn(mobile, UserInfo.UserProGoodOwner);
		LeftMenuActivity a = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
		assertEquals("李先生", text(a, R.id.name_textView));
		assertEquals(mobile, text(a, R.id.telephone_textView));
		// Pairs each menu row with the screen it should start.
		Object[][] items = { { R.id.help_textView, OrderCenterActivity.class }, { R.id.myOrder_textView, MyOrderListActivity.class },
				{ R.id.myEarn_textView, MyEarnActivity.class }, { R.id.myInfo_textView, MyInfoActivity.class },
				{ R.id.toBeCarOwner_textView, CarOwnerRegister0Activity.class },
				{ R.id.requestBill_textView, InvoiceApplyActivity.class } };
		for (Object[] item : items) {
			a.findViewById((Integer) item[0]).performClick();
			assertEquals(((Class<?>) item[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}

		ActivityController<LeftMenuActivity> c = Robolectric.buildActivity(LeftMenuActivity.class).setup();
		LeftMenuActivity b = c.get();
		// A tap inside the menu panel keeps it open; a tap on the blank area closes it.
		tap(b.findViewById(R.id.menu_div));
		assertFalse(b.isFinishing());
		tap(b.findViewById(R.id.blank_div));
		assertTrue(b.isFinishing());
		// 菜单关掉后，它取头像用的请求队列的线程也停下
		java.lang.reflect.Field f = LeftMenuActivity.class.getDeclaredField("mQueue");
		f.setAccessible(true);
		RequestQueue q = (RequestQueue) f.get(b);
		f = RequestQueue.class.getDeclaredField("mDispatchers");
		f.setAccessible(true);
		Thread worker = ((Thread[]) f.get(q))[0];
		c.pause().stop().destroy();
		assertTrue(waitFor(() -> !worker.isAlive()));
	}

	/** 规则：我的订单里的状态文字 */
	@Test
	public void orderStatusTexts() {
		OrderInfo o = new OrderInfo();
		String[] expected = { "正在预约", "进行中", "待支付", "已取消" };
		// Checks statuses 0 to 3 with paystatus left at 0, so status 2 reads as awaiting payment.
		for (int s = 0; s < 4; s++) {
			o.setOrderstatus(s);
			assertEquals(expected[s], o.getPayStatusStr());
		}
		o.setOrderstatus(2);
		o.setPaystatus(1);
		assertEquals("已支付", o.getPayStatusStr());
	}

	// ---- 测试用的小工具 ----

	/** 服务器上做一单已完成的订单（货主下单、司机抢单、到达），起点远离其他测试的定位 */
	private static int finishedOrder(int owner, int driver, double transmny, double casemoney) throws Exception {
		// The order is created and grabbed first, and phone_ownerArrived then finishes it.
		int id = runningOrder(owner, driver, transmny, casemoney);
		server.call("phone_ownerArrived", form("orderid", "" + id, "driverid", "" + driver));
		return id;
	}

	/** 货主下单、司机抢单，还在进行中 */
	private static int runningOrder(int owner, int driver, double transmny, double casemoney) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		m.put("ownerid", "" + owner);
		m.put("startlocation", "广州塔");
		m.put("endlocation", "白云机场");
		m.put("startlat", "23.106");
		m.put("startlng", "113.324");
		m.put("transmny", "" + transmny);
		m.put("casemoney", "" + casemoney);
		m.put("dbilldate", "2024-05-01 10:00:00");
		// phone_createOrder returns an HttpResult whose data is the new OrderInfo. Its id drives
		// the grab call.
		int id = ((OrderInfo) ((HttpResult) server.call("phone_createOrder", m)).getData()).getId();
		Map<String, String> g = new HashMap<String, String>();
		g.put("orderid", "" + id);
		g.put("driverid", "" + driver);
		server.call("phone_grabOrder", g);
		return id;
	}


	private static String rowText(ListView lv, int row, int id) {
		// Positions are offset by the header view count, since the pull-to-refresh lists may add
		// headers. getView builds a fresh row each time.
		View v = lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 第一条消息的圆点图片 */
	private static int dot(ListView lv) {
		View v = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		// Returns the drawable resource the row's dot was created from, for example bg_circle_red
		// for an unread message.
		return shadowOf(((ImageView) v.findViewById(R.id.new_imageView)).getDrawable()).getCreatedFromResId();
	}

	private static String titles(Cursor c) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndex("title")));
		}
		// Titles are comma-joined in query order, and the cursor is closed after reading them all.
		// An empty query gives an empty string.
		c.close();
		return sb.toString();
	}

	/** 等下一个弹出的地区单选窗口，选第 i 项，返回该窗口 */
	private static Dialog pickArea(Dialog prev, int i) {
		// Waits for a dialog that differs from prev and is showing, so the next level's list is in
		// place before the click.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != prev
				&& ShadowDialog.getLatestDialog().isShowing()));
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = d.findViewById(R.id.listView);
		// The dialog list has no header rows, so position i is the i-th area.
		lv.performItemClick(null, i, i);
		return d;
	}

	/** 用户把列表滑到最后一行 */
	private static void scrollToEnd(PullRefreshAndLoadMoreListView lv) {
		// Scrolls with the last row visible, then goes idle; the idle state is when the list
		// decides whether to load more.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		lv.onScroll(lv, 0, lv.getCount(), lv.getCount());
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 在列表顶部下拉后松开 */
	private static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Touches down at y=10, moves to y=600 and lifts there, a 590-pixel drag from the top.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 600, 0));
	}
}

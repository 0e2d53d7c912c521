/*
 * Exercises what a shipper does once an order exists: paying through the Alipay SDK, rating or
 * complaining about the driver, requesting an invoice, and browsing the paged trip list. It also
 * checks Alipay order-string signing and result parsing. order() creates orders directly on the
 * stub server, and fresh() reads them back through a JSON round trip, so each screen gets a
 * detached copy like one received from the network. Screens receive the order as the "orderInfo"
 * extra. settle() waits for the worker threads an action spawns and then drains the main looper;
 * pickArea and scrollToEnd rely on it before asserting.
 */
package com.s66.weiche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.alipaysdk.PayResult;
import com.alipaysdk.SignUtils;
import com.hillpool.model.HttpResult;
import com.s66.weiche.model.AlipayInfo;
import com.s66.weiche.model.AreaInfo;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.OrderJudge;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.PayService;
import com.s66.weiche.ui.ComplainActivity;
import com.s66.weiche.ui.InvoiceApplyActivity;
import com.s66.weiche.ui.MyOrderListActivity;
import com.s66.weiche.ui.OrderingActivity;
import com.s66.weiche.ui.PayActivity;
import com.s66.weiche.ui.UserJudgeActivity;

/**
 * 货主下单之后：支付、评价、投诉、开发票、我的行程
 */
@RunWith(RobolectricTestRunner.class)
public class ShipperAfterOrderTest extends AppTestSupport {

	/** 经服务器建订单：driver 不为空时被抢，done 时已完成；返回像应用收到的那样的副本 */
	private static OrderInfo order(UserInfo owner, UserInfo driver, boolean done, double transmny) throws Exception {
		// Field names follow the server's phone_createOrder form. The start point reuses the
		// shared LAT/LNG, and the amount is sent as Java prints the double, e.g. 93.8 goes as
		// "93.8" and 56 as "56.0".
		Map<String, String> f = new HashMap<String, String>();
		f.put("ownerid", "" + owner.getId());
		f.put("startlocation", "天安门");
		f.put("startlat", "" + LAT);
		f.put("startlng", "" + LNG);
		f.put("endlocation", "王府井百货大楼");
		f.put("endlat", "39.914");
		f.put("endlng", "116.411");
		f.put("dbilldate", "2025-05-01 10:00:00");
		f.put("transmny", "" + transmny);
		// Only the new id is kept from the create reply. The same map is then cleared, refilled
		// with orderid and reused for the grab and arrival calls.
		int id = ((OrderInfo) ((HttpResult) server.call("phone_createOrder", f)).getData()).getId();
		f.clear();
		f.put("orderid", "" + id);
		// The map is not cleared again, so when a driver was given phone_ownerArrived also
		// receives driverid.
		if (driver != null) {
			f.put("driverid", "" + driver.getId());
			server.call("phone_grabOrder", f);
		}
		if (done) {
			server.call("phone_ownerArrived", f);
		}
		// The copy is taken after every call, so it already shows the grab and the arrival.
		return fresh(id);
	}

	private static OrderInfo fresh(int id) {
		// Serialising and parsing again builds a new OrderInfo, so later changes to the stored
		// order do not alter a copy a test still holds.
		return JSON.parseObject(JSON.toJSONString(server.store.getOrder(id)), OrderInfo.class);
	}

	/** 先注册车主，再以货主登录 */
	private static UserInfo[] ownerAndDriver() throws Exception {
		// The driver signs in first so that the shipper's sign-in comes last and is the account
		// the screens run as.
		UserInfo driver = signIn(newMobile(), UserInfo.UserProCarOwner);
		// Index 0 is the shipper and index 1 the driver; every caller indexes the array in that
		// order.
		return new UserInfo[] { signIn(newMobile(), UserInfo.UserProGoodOwner), driver };
	}

	private static <T extends Activity> T start(Class<T> c, Intent from) {
		return Robolectric.buildActivity(c, from).setup().get();
	}

	private static <T extends Activity> T start(Class<T> c, OrderInfo o) {
		return start(c, new Intent(app(), c).putExtra("orderInfo", o));
	}


	/** 做一个动作，等它起的工作线程都结束、结果回到主线程 */
	private static void settle(Runnable action) {
		// Records the threads alive before the action. Any new plain Thread whose default name
		// begins with "Thread-" then counts as started by the action.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		action.run();
		// Thread subclasses and named threads are ignored, so only anonymous new Thread(...)
		// workers are awaited. Once they end, idle() runs the results they posted to the main
		// looper.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
				t -> !before.contains(t) && t.getClass() == Thread.class && t.getName().startsWith("Thread-")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在最新弹出的地区单选框里选名字为 name 的一项 */
	private static void pickArea(String name) {
		// Reads the most recently shown dialog, so this must be called right after the click that
		// opens the area picker.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ListView lv = d.findViewById(R.id.listView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((AreaInfo) lv.getAdapter().getItem(i)).getAreaname().equals(name)) {
				final int p = i;
				// The item click runs under settle, so any work it starts has finished and posted
				// back before the next spinner is tapped.
				settle(() -> lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p));
				return;
			}
		}
		// Reached only when no row's area name equals the given name exactly.
		throw new AssertionError("没有 " + name);
	}

	/** 支付宝未付答“支付失败”、订单仍未付；付款后进评价界面，服务器记为已支付 */
	@Test
	public void payByAlipay() throws Exception {
		UserInfo[] u = ownerAndDriver();
		OrderInfo o = order(u[0], u[1], true, 56);
		PayActivity a = start(PayActivity.class, o);
		// The order was sent as "56.0", but the fee shows as "56".
		assertTrue(waitFor(() -> "56".equals(text(a, R.id.feeSum_textView))));

		a.findViewById(R.id.aliPay_textView).performClick();
		// With no paid buyer set on PayTask the first tap fails, and the stored paystatus stays 0.
		assertTrue(waitFor(() -> "支付失败".equals(toast())));
		assertEquals(0, server.store.getOrder(o.getId()).getPaystatus());

		// Setting a buyer makes the next payment succeed. The finally clears it so later tests
		// start unpaid even if an assertion here fails.
		PayTask.setPaid("buyer");
		try {
			a.findViewById(R.id.aliPay_textView).performClick();
			Intent it = waitStarted(a, UserJudgeActivity.class);
			assertNotNull(it);
			assertEquals(o.getId(), ((OrderInfo) it.getSerializableExtra("orderInfo")).getId());
		} finally {
			PayTask.setPaid(null);
		}
		// The toast and paystatus 1 are checked only after the judge screen has been started, so
		// the server reply has already been handled.
		assertEquals("支付成功", toast());
		assertEquals(1, server.store.getOrder(o.getId()).getPaystatus());
	}

	/** 给司机打分写评价，服务器记下；再打开时显示我的评价 */
	@Test
	public void rateDriver() throws Exception {
		UserInfo[] u = ownerAndDriver();
		OrderInfo o = order(u[0], u[1], true, 40);
		payOnServer(o.getOwnerid(), o.getId());
		// held is a copy taken before the rating. The end of the test uses it to check that a
		// stale copy still shows the stored judge.
		OrderInfo held = fresh(o.getId());
		UserJudgeActivity a = start(UserJudgeActivity.class, held);
		// Waiting for the driver's name confirms the screen has loaded before the rating and text
		// are set.
		assertTrue(waitFor(() -> "王师傅".equals(text(a, R.id.name_textView))));
		((RatingBar) a.findViewById(R.id.setscore_ratingBar)).setRating(4);
		((EditText) a.findViewById(R.id.advice_editText)).setText("师傅很准时");
		a.findViewById(R.id.submit_textView).performClick();
		// Submitting closes the screen; waiting for that ensures the judge is stored before the
		// store is read.
		assertTrue(waitFor(a::isFinishing));

		List<OrderJudge> js = server.store.getJudges(o.getId());
		assertEquals(1, js.size());
		// "N" marks a plain rating; complain() shows that a complaint is stored as "Y".
		assertEquals("N", js.get(0).getIscomplain());
		assertEquals(4, js.get(0).getNscore());
		assertEquals("师傅很准时", js.get(0).getNcontent());

		UserJudgeActivity b = start(UserJudgeActivity.class, fresh(o.getId()));
		assertTrue(waitFor(() -> "您的评价：\n师傅很准时".equals(text(b, R.id.myJudge_textView))));
		// Once the order is judged, submit is gone and the bar is disabled at the stored score, so
		// 4 stars show as progress 4.
		assertEquals(View.GONE, b.findViewById(R.id.submit_textView).getVisibility());
		RatingBar rb = b.findViewById(R.id.setscore_ratingBar);
		assertEquals(4, rb.getProgress());
		assertFalse(rb.isEnabled());
		// 手里的订单副本还是评价前的：刷新出已评价后照样取来我的评价
		UserJudgeActivity c = start(UserJudgeActivity.class, held);
		assertTrue(waitFor(() -> "您的评价：\n师傅很准时".equals(text(c, R.id.myJudge_textView))));
	}

	/** 从评价界面去投诉，选一个原因提交，服务器记下投诉 */
	@Test
	public void complain() throws Exception {
		UserInfo[] u = ownerAndDriver();
		OrderInfo o = order(u[0], u[1], true, 40);
		payOnServer(o.getOwnerid(), o.getId());
		UserJudgeActivity j = start(UserJudgeActivity.class, fresh(o.getId()));
		j.findViewById(R.id.complain_textView).performClick();
		// The complaint screen is built from the intent the judge screen really started, so it
		// gets exactly the extras the app passed.
		ComplainActivity a = start(ComplainActivity.class, waitStarted(j, ComplainActivity.class));

		a.findViewById(R.id.submit_textView).performClick();
		// Read without waiting: the empty-reason check answers on the same call.
		assertEquals("投诉内容不能为空", toast());
		// Button b3 picks the reason the server later stores as "乱收费".
		a.findViewById(R.id.b3_textView).performClick();
		tap(a.findViewById(R.id.submit_textView));
		tap(a.findViewById(R.id.submit_textView));// 连点两下只投诉一次
		assertTrue(waitFor(a::isFinishing));
		assertEquals("提交成功", toast());
		// Exactly one judge marked "Y" shows that the double tap produced one submission.
		List<OrderJudge> js = server.store.getJudges(o.getId());
		assertEquals(1, js.size());
		assertEquals("Y", js.get(0).getIscomplain());
		assertEquals("乱收费", js.get(0).getCplcontent());
	}

	/** 从评价界面去开发票：省、市、区县三级选择（先选上一级），超过最高金额被拒，提交后订单记为已开票 */
	@Test
	public void applyInvoice() throws Exception {
		UserInfo[] u = ownerAndDriver();
		OrderInfo o = order(u[0], u[1], true, 93.8);
		payOnServer(o.getOwnerid(), o.getId());
		UserJudgeActivity j = start(UserJudgeActivity.class, fresh(o.getId()));
		View row = j.findViewById(R.id.toGetInvoice_textView);
		// The invoice row has no click listener until the screen has loaded, so the click waits
		// for one.
		assertTrue(waitFor(row::hasOnClickListeners));
		row.performClick();
		InvoiceApplyActivity a = start(InvoiceApplyActivity.class, waitStarted(j, InvoiceApplyActivity.class));
		// Created with 93.8, the cap shows whole yuan rounded down: 93.
		assertEquals("最高可开金额93元", text(a, R.id.tip_textView));
		((EditText) a.findViewById(R.id.taitou_editText)).setText("某某物流有限公司");

		// 先点市、区：上一级还没选，什么也不弹出
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.add2_spinner).performClick();
		a.findViewById(R.id.add3_spinner).performClick();
		// The same latest dialog before and after shows that neither the city nor the district tap
		// opened a picker.
		assertSame(before, ShadowDialog.getLatestDialog());
		// Only the first province tap goes through settle, so the list it loads is in place before
		// pickArea reads the dialog.
		settle(() -> a.findViewById(R.id.add1_spinner).performClick());
		pickArea("北京市");
		a.findViewById(R.id.add2_spinner).performClick();
		pickArea("北京市");
		a.findViewById(R.id.add3_spinner).performClick();
		pickArea("东城区");
		// 换了省份还没选市、区：不拿上一个城市的区县提交
		a.findViewById(R.id.add1_spinner).performClick();
		pickArea("广东省");
		a.findViewById(R.id.submit_textView).performClick();
		// Picking a new province drops the chosen city and district, so submit stops at the
		// district check.
		assertEquals("请选择区县", toast());
		a.findViewById(R.id.add2_spinner).performClick();
		pickArea("深圳市");
		a.findViewById(R.id.add3_spinner).performClick();
		pickArea("南山区");
		// Each spinner shows the name picked in it; joined they read province, city, district.
		assertEquals("广东省深圳市南山区", text(a, R.id.add1_spinner) + text(a, R.id.add2_spinner) + text(a, R.id.add3_spinner));

		((EditText) a.findViewById(R.id.money_editText)).setText("");
		a.findViewById(R.id.submit_textView).performClick();
		// An empty amount is refused before the cap is compared.
		assertEquals("请填写正确的金额", toast());
		((EditText) a.findViewById(R.id.money_editText)).setText("94");
		a.findViewById(R.id.submit_textView).performClick();
		// 94 is above the cap of 93 and the screen stays open; 93, equal to the cap, is accepted
		// below.
		assertEquals("最高可开金额是：93元", toast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.money_editText)).setText("93");
		a.findViewById(R.id.submit_textView).performClick();
		assertTrue(waitFor(a::isFinishing));
		assertEquals(1, server.store.getOrder(o.getId()).getInvoicestatus());
	}

	/** 我的行程列出订单和状态；已完成未付的去支付，已付的去评价，其余去订单界面 */
	@Test
	public void myOrdersRoutedByStatus() throws Exception {
		UserInfo[] u = ownerAndDriver();
		// All three orders belong to one shipper: booked has no driver, unpaid is grabbed and
		// arrived, and paid is also paid on the server.
		OrderInfo booked = order(u[0], null, false, 30);
		OrderInfo unpaid = order(u[0], u[1], true, 30);
		OrderInfo paid = order(u[0], u[1], true, 30);
		payOnServer(paid.getOwnerid(), paid.getId());
		ActivityController<MyOrderListActivity> c = Robolectric.buildActivity(MyOrderListActivity.class).setup();
		MyOrderListActivity a = c.get();
		ListView lv = a.findViewById(R.id.order_listView);
		// 头部占一行，新的在前
		assertTrue(waitFor(() -> lv.getChildCount() >= 4));
		String[] status = { "已支付", "待支付", "正在预约" };
		Class<?>[] next = { UserJudgeActivity.class, PayActivity.class, OrderingActivity.class };
		int[] ids = { paid.getId(), unpaid.getId(), booked.getId() };
		// Child p, for p from 1 to 3, is the p-th order after the header. Newest first gives paid,
		// unpaid, booked, matching the three parallel arrays.
		for (int p = 1; p <= 3; p++) {
			View row = lv.getChildAt(p);
			assertEquals(status[p - 1], ((TextView) row.findViewById(R.id.status_textView)).getText().toString());
			lv.performItemClick(row, p, p - 1);
			// getNextStartedActivity removes the intent it returns, so each round sees only the
			// start caused by its own click.
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(next[p - 1].getName(), it.getComponent().getClassName());
			assertEquals(ids[p - 1], ((OrderInfo) it.getSerializableExtra("orderInfo")).getId());
		}
		// 回到这个界面：旧行随即清掉（列表也知道），再重新载入
		c.pause().resume();
		// Zero rows right after resume shows the old rows were cleared at once; three rows after
		// that shows the reload finished.
		assertEquals(0, rows(lv));
		assertTrue(waitFor(() -> rows(lv) == 3));
	}

	/** 列表的加载更多：还有页时取下一页；到了首页给出的总页数就不再取（哪怕末页是满的） */
	@Test
	public void loadMoreOnlyWhilePagesRemain() throws Exception {
		UserInfo owner = signIn(newMobile(), UserInfo.UserProGoodOwner);
		// Ten orders make two pages of five, as the first load showing five rows confirms.
		for (int i = 0; i < 10; i++) {
			order(owner, null, false, 30);
		}
		MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.order_listView);
		// Header and footer rows are counted here so that the later counts compare data rows only.
		int rows = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
		assertTrue(waitFor(() -> lv.getCount() == rows + 5));
		// 断网时下一页没取到；恢复后再加载，那一页照样取来
		network(false);
		try {
			scrollToEnd(lv);
		} finally {
			network(true);
		}
		// Still five rows after the offline attempt: the failed page was not counted as loaded, so
		// the retry fetches it.
		assertEquals(rows + 5, lv.getCount());
		scrollToEnd(lv);
		assertEquals(rows + 10, lv.getCount());
		// An eleventh order would start a third page, but the list keeps the two pages the first
		// reply reported and does not fetch again.
		order(owner, null, false, 30);
		scrollToEnd(lv);
		assertEquals(rows + 10, lv.getCount());
	}

	/** 用户把列表滑到底 */
	private static void scrollToEnd(ListView lv) {
		// 最后一行数据（其后是加载条）
		int last = lv.getCount() - 1 - lv.getFooterViewsCount();
		// Selects the last data row and waits until it is really visible, so the list's own end
		// check can see it.
		lv.setSelection(last);
		assertTrue(waitFor(() -> lv.getLastVisiblePosition() >= last));
		// The list is its own scroll listener, so its callbacks are called directly. The
		// touch-scroll call runs under settle so any page load finishes, then idle ends the
		// gesture.
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) lv;
		settle(() -> l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 支付宝订单信息的格式和签名（用服务器所给私钥对应的公钥验签），坏私钥签不出 */
	@Test
	public void aliPayOrderInfoSigned() throws Exception {
		UserInfo owner = signIn(newMobile(), UserInfo.UserProGoodOwner);
		HttpResult hr = new PayService(app()).getAppAliPayInfo("Y", owner.getId(), null);
		// The reply's data is JSON for AlipayInfo with partner, seller, trade number, notify URL
		// and private key.
		AlipayInfo ali = JSON.parseObject(hr.getData().toString(), AlipayInfo.class);
		String info = PayService.getAliPayOrderInfo(ali);
		// Only the start of the string is fixed: partner, then seller_id, each value in double
		// quotes and joined by "&". The remaining pairs must appear somewhere after an "&".
		assertTrue(info.startsWith("partner=\"" + ali.getPartner() + "\"&seller_id=\"" + ali.getSeller_id() + "\"&"));
		for (String kv : new String[] { "out_trade_no=\"" + ali.getOut_trade_no() + "\"", "total_fee=\"0.01\"",
				"notify_url=\"" + ali.getNotify_url() + "\"", "service=\"mobile.securitypay.pay\"",
				"_input_charset=\"utf-8\"" }) {
			assertTrue(kv, info.contains("&" + kv));
		}

		// Verifies independently of SignUtils: the Base64 PKCS#8 key is parsed as an RSA CRT key,
		// and its modulus and public exponent rebuild the matching public key.
		String sign = SignUtils.sign(info, ali.getPrivate_key());
		KeyFactory kf = KeyFactory.getInstance("RSA");
		RSAPrivateCrtKey pk = (RSAPrivateCrtKey) kf.generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getDecoder().decode(ali.getPrivate_key())));
		PublicKey pub = kf.generatePublic(new RSAPublicKeySpec(pk.getModulus(), pk.getPublicExponent()));
		// The signature must verify as SHA1withRSA over the UTF-8 bytes, so SignUtils has to sign
		// with that algorithm and charset.
		Signature v = Signature.getInstance("SHA1withRSA");
		v.initVerify(pub);
		v.update(info.getBytes("UTF-8"));
		assertTrue(v.verify(Base64.getDecoder().decode(sign)));
		// A hex string that is not a PKCS#8 key must make sign return null rather than throw.
		assertNull(SignUtils.sign(info, new BigInteger("123456789").toString(16)));
	}

	/** 支付宝返回结果的解析：值里可含 ; 和 }，空结果各项为空 */
	@Test
	public void payResultParsed() {
		// Each value sits in braces. The memo holds ";" and the result holds "}" inside quotes, so
		// the parser must neither split at an inner ";" nor end a value at the first "}".
		PayResult r = new PayResult("resultStatus={9000};memo={处理成功;请稍候};result={partner=\"1\"&body=\"{a}\"&success=\"true\"}");
		assertEquals("9000", r.getResultStatus());
		assertEquals("处理成功;请稍候", r.getMemo());
		assertEquals("partner=\"1\"&body=\"{a}\"&success=\"true\"", r.getResult());
		// Empty braces give empty strings, and a null input leaves the status null instead of
		// throwing.
		PayResult none = new PayResult("resultStatus={6001};memo={};result={}");
		assertEquals("6001", none.getResultStatus());
		assertEquals("", none.getResult());
		assertNull(new PayResult(null).getResultStatus());
	}
}

/*
 * Wraps the freight server's order, pricing, rating, invoice and commission actions, one
 * blocking-style method per action. Each method builds a string-to-string form map, posts it
 * through HttpUtil.postUrl with the held Context, and parses the reply text into an HttpResult
 * with fastjson. Any failure inside a method ends in the same catch: a null reply, an exception
 * from posting or parsing, or a null argument being dereferenced. That catch returns an HttpResult
 * with status -999 instead of throwing. The only shared state is the Context, so the methods can
 * be called in any order.
 */
package com.s66.weiche.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.PoiItem;
import com.hillpool.model.HttpResult;
import com.hillpool.utils.HlpUtils;
import com.hillpool.utils.HttpUtil;
import com.s66.weiche.Config;
import com.s66.weiche.model.InvoiceApply;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.OrderJudge;

import java.util.HashMap;
import java.util.Map;

public class OrderDataService {
	/**
	 * Passed to every HttpUtil.postUrl call; the constructor stores it without checking it for
	 * null.
	 */
	Context context;

	public OrderDataService(Context context) {
		super();
		this.context = context;
	}

	public HttpResult submitOrder(OrderInfo oi) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_createOrder.action";
			// Every form key comes from an OrderInfo property through pojo2Map, so renaming a
			// property in OrderInfo changes what the server receives.
			Map<String, String> map = HlpUtils.pojo2Map(oi);
			// 网络不通抛出异常
			String retString = HttpUtil.postUrl(context, url, map);
			// A null reply is turned into an exception so that it goes down the single catch path
			// that builds the failure result.
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			// Malformed reply text makes fastjson throw, and that exception is also caught below.
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			// Callers see failures only as status -999, because this catch takes every Exception.
			// Data holds the prefix text alone, or the prefix followed by the exception message
			// when Config.debug is on.
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	public HttpResult cancelOrder(OrderInfo oi, int userId) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_cancelOrder.action";
			Map<String, String> map = new HashMap<String, String>();
			// If oi is null, the dereference throws inside the try and the method returns -999. A
			// null id is sent as the text null.
			map.put("orderid", oi.getId() + "");
			map.put("userid", userId + "");
			// The same fixed cancel-reason text is sent on every call.
			map.put("cancelres", "暂时无");
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	public HttpResult getTransPrice(PoiItem p) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_getTransPrice.action";
			Map<String, String> map = new HashMap<String, String>();
			// The price is looked up by city name alone; the POI's coordinates are not sent.
			String cityname = p.getCityName();
			map.put("cityname", cityname);
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	public HttpResult getNewOrders(int curpage, int pagesize, double lng,
			double lat, int radius) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_getOrderByCardLocation.action";
			Map<String, String> map = new HashMap<String, String>();
			// Numbers are sent as Java decimal text. For example, lng 116.4 becomes "116.4", but a
			// very small double such as 0.0001 becomes "1.0E-4".
			map.put("curpage", "" + curpage);
			map.put("pagesize", "" + pagesize);
			map.put("lng", "" + lng);
			map.put("lat", "" + lat);
			map.put("radius", "" + radius);
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}

		return httpresult;
	}

	public HttpResult getMyOrdersByCardLocation(int curpage, int pagesize,
			Integer driverid) throws Exception {
		HttpResult httpresult;
		try {
			// Posts to the same action as getNewOrders, but sends paging and an optional driverid
			// with no lng, lat or radius.
			String url = "https://www.freight-app.example/wcar/phone_getOrderByCardLocation.action";
			Map<String, String> map = new HashMap<String, String>();
			map.put("curpage", "" + curpage);
			map.put("pagesize", "" + pagesize);
			// A null driverid leaves the key out entirely rather than sending the text null.
			if (driverid != null) {
				map.put("driverid", "" + driverid);
			}
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);

		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	public HttpResult getMyOrders(int curpage, int pagesize,
			Integer driverid, Integer ownerid, Integer orderid) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_queryOrder.action";
			Map<String, String> map = new HashMap<String, String>();
			map.put("curpage", "" + curpage);
			map.put("pagesize", "" + pagesize);
			// Each filter is optional, and a null one is omitted. With all three null, only
			// curpage and pagesize are sent.
			if (driverid != null) {
				map.put("driverid", "" + driverid);
			}
			if (ownerid != null) {
				map.put("ownerid", "" + ownerid);
			}
			if (orderid != null) {
				map.put("orderid", "" + orderid);
			}
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);

		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}
	
	
	public HttpResult getOrderJudge(Integer orderid, Integer recivestatus) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_getOrderJudge.action";
			Map<String, String> map = new HashMap<String, String>();
			// Concatenating a boxed Integer turns null into the text null, so both keys are always
			// present.
			map.put("orderid", orderid + "");
			map.put("recivestatus", recivestatus + "");
			// 网络不通抛出异常
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	/**
	 * Both ids are primitives, so both keys are always sent with numeric text.
	 */
	public HttpResult grabOrder(int orderid, int driverid) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_grabOrder.action";
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderid", "" + orderid);
			map.put("driverid", "" + driverid);
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	public HttpResult orderArrived(int orderid) throws Exception {
		HttpResult httpresult;
		try {
			// Only the order id is sent for the arrival action.
			String url = "https://www.freight-app.example/wcar/phone_ownerArrived.action";
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderid", "" + orderid);
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	public HttpResult updateCasemny(int orderid, double casemoney)
			throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_updateCasemny.action";
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderid", "" + orderid);
			// casemoney is sent as Java double text; for example, 15 becomes "15.0".
			map.put("casemoney", "" + casemoney);
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	public HttpResult orderJudge(OrderJudge oj) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_submitUserJudge.action";
			// Form keys come from the OrderJudge properties via pojo2Map.
			Map<String, String> map = HlpUtils.pojo2Map(oj);
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);

		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}
	public HttpResult invoiceApply(InvoiceApply oj) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_invoiceApply.action";
			// Form keys come from the InvoiceApply properties via pojo2Map.
			Map<String, String> map = HlpUtils.pojo2Map(oj);
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);

		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}
	
	// 我的佣金
	public HttpResult getMyEarn(Integer driverid) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_getMycash.action";
			Map<String, String> map = new HashMap<String, String>();
			// A null driverid is sent as the text null, not omitted.
			map.put("driverid", "" + driverid);
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);

		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	// 我的佣金数据
	public HttpResult getMyEarnDetails(Integer balanceid, Integer curpage,
			Integer pagesize, String isbalance) throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_getMycashDetail.action";
			Map<String, String> map = new HashMap<String, String>();
			// All four keys are always put. Any null boxed value, or a null isbalance, is sent as
			// the text null.
			map.put("curpage", "" + curpage);
			map.put("pagesize", "" + pagesize);
			map.put("balanceid", "" + balanceid);
			map.put("isbalance", "" + isbalance);
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);

		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	/**
	 * Declares no checked exception; failures still come back as status -999.
	 */
	public HttpResult submitTip(OrderInfo oi, double casemoney) {
		HttpResult httpresult;
		try {
			// Posts to the same action as updateCasemny, but the map also carries every OrderInfo
			// property.
			String url = "https://www.freight-app.example/wcar/phone_updateCasemny.action";
			Map<String, String> map = HlpUtils.pojo2Map(oi);
			// These puts run after pojo2Map, so orderid and casemoney replace any same-named keys
			// taken from oi. A null oi throws here and is caught.
			map.put("orderid", oi.getId() + "");
			map.put("casemoney", casemoney + "");
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

	public HttpResult getTransInfo() {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_getTransInfo.action";
			Map<String, String> map = new HashMap<String, String>();
			// The request carries no parameters; the map is empty.
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);
		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

}

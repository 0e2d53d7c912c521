// Replacement for the app's server: its in-memory state and the seed data (areas, fares, tip text).
package com.s66.weiche.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.s66.weiche.model.AreaInfo;
import com.s66.weiche.model.CarInfo;
import com.s66.weiche.model.InvoiceAddress;
import com.s66.weiche.model.InvoiceApply;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.OrderJudge;
import com.s66.weiche.model.TransPrice;
import com.s66.weiche.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器的数据：种子数据（地区、开通城市的运价、运费提示）和运行中的用户、验证码、车辆位置、
 * 订单、评价、发票、支付交易、上传的图片。各方法由 StubServer 在同一把锁下调用；公开的几个
 * 查询方法供测试检查状态。
 */
public class ServerStore {

	/** 一笔支付交易：订单支付或账户绑定 */
	static class Trade {
		String no;
		int userid;
		Integer orderid;
		String fee;
		boolean binding;
		boolean paid;
	}

	final List<JSONObject> areas = new ArrayList<JSONObject>();
	final List<TransPrice> prices;
	final String transInfo;

	final Map<Integer, UserInfo> users = new LinkedHashMap<Integer, UserInfo>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<Integer, CarInfo> cars = new LinkedHashMap<Integer, CarInfo>();
	final Map<Integer, OrderInfo> orders = new LinkedHashMap<Integer, OrderInfo>();
	final List<OrderJudge> judges = new ArrayList<OrderJudge>();
	final List<InvoiceApply> invoiceApplies = new ArrayList<InvoiceApply>();
	final Map<Integer, InvoiceAddress> invoiceAddresses = new HashMap<Integer, InvoiceAddress>();
	final Map<String, Trade> trades = new HashMap<String, Trade>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	int nextId = 1;

	ServerStore() {
		JSONObject seed = JSON.parseObject(new String(readResource("/server/seed.json"), StandardCharsets.UTF_8));
		for (Object o : seed.getJSONArray("areas")) {
			areas.add((JSONObject) o);
		}
		prices = seed.getJSONArray("prices").toJavaList(TransPrice.class);
		transInfo = seed.getString("transinfo");
	}

	static byte[] readResource(String name) {
		try (InputStream in = ServerStore.class.getResourceAsStream(name)) {
			return StubServer.readAll(in);
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("缺少资源 " + name, e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 两点间的球面距离，米 */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	JSONObject area(Integer id) {
		for (JSONObject a : areas) {
			if (id != null && a.getIntValue("id") == id) {
				return a;
			}
		}
		return null;
	}

	/** 每次新建，各处引用互不相干 */
	static AreaInfo areaInfo(JSONObject a) {
		return a == null ? null : a.toJavaObject(AreaInfo.class);
	}

	/** 按城市名找“市”级地区，“深圳”与“深圳市”都认 */
	JSONObject cityByName(String name) {
		if (name == null) {
			return null;
		}
		String n = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
		for (JSONObject a : areas) {
			String an = a.getString("areaname");
			if ("市".equals(a.getString("level")) && (an.equals(name) || an.equals(n + "市"))) {
				return a;
			}
		}
		return null;
	}

	TransPrice priceOf(int areaid) {
		for (TransPrice p : prices) {
			if (p.getAreaid() == areaid) {
				return p;
			}
		}
		return null;
	}

	/** 订单应付：运费加小费 */
	static double fee(OrderInfo o) {
		return o.getTransmny() + o.getCasemoney();
	}

	// ---- 供测试检查状态 ----

	public synchronized UserInfo findUser(String mobile) {
		for (UserInfo u : users.values()) {
			if (u.getMobile().equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	public synchronized UserInfo getUser(int id) {
		return users.get(id);
	}

	/** 最近一次发给该手机号的验证码 */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	public synchronized OrderInfo getOrder(int id) {
		return orders.get(id);
	}

	public synchronized List<OrderJudge> getJudges(int orderid) {
		List<OrderJudge> list = new ArrayList<OrderJudge>();
		for (OrderJudge j : judges) {
			if (j.getOrderid() == orderid) {
				list.add(j);
			}
		}
		return list;
	}

	/** 司机最后上报的位置 */
	public synchronized CarInfo getCar(int driverid) {
		return cars.get(driverid);
	}

	/** 上传的图片，name 为 /wcar/upload/ 之后的文件名 */
	public synchronized byte[] getImage(String name) {
		return images.get(name);
	}
}

// Replacement for the app's server: orders (create, nearby, grab, complete, cancel, tip, query), ratings, invoices, earnings.
package com.s66.weiche.server;

import com.alibaba.fastjson.JSONObject;
import com.hillpool.model.HttpResult;
import com.hillpool.utils.DoubleUtil;
import com.s66.weiche.model.EarnInfo;
import com.s66.weiche.model.EarnOrder;
import com.s66.weiche.model.InvoiceApply;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.OrderJudge;
import com.s66.weiche.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.s66.weiche.server.StubServer.fail;
import static com.s66.weiche.server.StubServer.ok;

/**
 * 订单状态 0预约中 1进行中 2已完成 3已取消。司机的收益即其已完成订单的运费加小费：
 * 订单未支付时未结算，支付后(paystatus 1)已结算。
 */
class OrderActions {

	private final ServerStore s;

	OrderActions(ServerStore s) {
		this.s = s;
	}

	void register(Map<String, StubServer.Action> m) {
		m.put("phone_createOrder", this::create);
		m.put("phone_getOrderByCardLocation", this::nearby);
		m.put("phone_grabOrder", this::grab);
		m.put("phone_ownerArrived", this::arrived);
		m.put("phone_cancelOrder", this::cancel);
		m.put("phone_updateCasemny", this::updateCasemny);
		m.put("phone_queryOrder", this::query);
		m.put("phone_submitUserJudge", this::submitJudge);
		m.put("phone_getOrderJudge", this::getJudge);
		m.put("phone_invoiceApply", this::invoiceApply);
		m.put("phone_getMycash", this::myCash);
		m.put("phone_getMycashDetail", this::myCashDetail);
	}

	/** 表单(由 pojo2Map 提交的对象)还原成对象 */
	private static <T> T bean(StubServer.Form f, Class<T> c) {
		JSONObject j = new JSONObject();
		for (String k : f.fields.keySet()) {
			if (f.str(k) != null) {
				j.put(k, f.str(k));
			}
		}
		return j.toJavaObject(c);
	}

	/** 按 curpage/pagesize 取一页(新的在前)，并在结果里填 totalpage */
	private static <T> HttpResult page(List<T> all, StubServer.Form f) {
		Integer cur = f.integer("curpage"), size = f.integer("pagesize");
		cur = cur == null || cur < 1 ? 1 : cur;
		size = size == null || size < 1 ? Math.max(all.size(), 1) : size;
		int from = Math.min((cur - 1) * size, all.size());
		HttpResult hr = ok(new ArrayList<T>(all.subList(from, Math.min(from + size, all.size()))));
		hr.setTotalpage((all.size() + size - 1) / size);
		return hr;
	}

	private List<OrderInfo> newestFirst() {
		List<OrderInfo> list = new ArrayList<OrderInfo>(s.orders.values());
		java.util.Collections.reverse(list);
		return list;
	}

	private OrderInfo order(StubServer.Form f) {
		Integer id = f.integer("orderid");
		return id == null ? null : s.orders.get(id);
	}

	private Object create(StubServer.Form f) {
		OrderInfo o = bean(f, OrderInfo.class);
		UserInfo owner = s.users.get(o.getOwnerid());
		if (owner == null) {
			return fail("用户不存在，请重新登录");
		}
		if (o.getStartlocation() == null || o.getEndlocation() == null) {
			return fail("请先设置上车地点和下车地点");
		}
		o.setId(s.nextId++);
		o.setDriverid(null);
		o.setOrderstatus(0);
		o.setPaystatus(0);
		o.setInvoicestatus(0);
		o.setOwnerjude(0);
		o.setOwnername(owner.getName());
		o.setOwnersex(owner.getSex());
		o.setOwnerphone(owner.getMobile());
		o.setOwnerlogo(owner.getUserlogoimg());
		s.orders.put(o.getId(), o);
		return ok(o);
	}

	/** 起点在该点半径(米)内的预约中订单 */
	private Object nearby(StubServer.Form f) {
		Double lng = f.dbl("lng"), lat = f.dbl("lat"), radius = f.dbl("radius");
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		for (OrderInfo o : newestFirst()) {
			if (o.getOrderstatus() == 0 && (lng == null || lat == null || radius == null
					|| ServerStore.distance(lat, lng, o.getStartlat(), o.getStartlng()) <= radius)) {
				list.add(o);
			}
		}
		return page(list, f);
	}

	private Object grab(StubServer.Form f) {
		OrderInfo o = order(f);
		UserInfo d = f.integer("driverid") == null ? null : s.users.get(f.integer("driverid"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (d == null || !d.isCarOwner()) {
			return fail("你不是车主，不能抢单");
		}
		if (o.getOrderstatus() == 3) {
			return fail("该订单已取消");
		}
		if (o.getOrderstatus() != 0) {
			return fail("该订单已被抢");
		}
		o.setDriverid(d.getId());
		o.setOrderstatus(1);
		return ok(o);
	}

	/** 完成订单，运费计入司机未结算收益 */
	private Object arrived(StubServer.Form f) {
		OrderInfo o = order(f);
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.getOrderstatus() != 1) {
			return fail("订单不在进行中，不能完成");
		}
		o.setOrderstatus(2);
		return ok(o);
	}

	private Object cancel(StubServer.Form f) {
		OrderInfo o = order(f);
		Integer uid = f.integer("userid");
		if (o == null) {
			return fail("订单不存在");
		}
		if (uid == null || (uid != o.getOwnerid() && !uid.equals(o.getDriverid()))) {
			return fail("无权取消该订单");
		}
		if (o.getOrderstatus() == 2) {
			return fail("订单已完成，不能取消");
		}
		if (o.getOrderstatus() == 3) {
			return fail("订单已取消");
		}
		o.setOrderstatus(3);
		return ok("订单已取消");
	}

	private Object updateCasemny(StubServer.Form f) {
		OrderInfo o = order(f);
		Double m = f.dbl("casemoney");
		if (o == null) {
			return fail("订单不存在");
		}
		if (m == null || m < 0) {
			return fail("小费金额不正确");
		}
		if (o.getOrderstatus() == 3 || o.getPaystatus() == 1) {
			return fail("订单已取消或已支付，不能修改小费");
		}
		o.setCasemoney(m);
		return ok(o);
	}

	/** 按司机、货主、订单号筛选；totalmny 为所选订单中已完成的运费加小费合计，到分 */
	private Object query(StubServer.Form f) {
		Integer driverid = f.integer("driverid"), ownerid = f.integer("ownerid"), orderid = f.integer("orderid");
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		double sum = 0;
		for (OrderInfo o : newestFirst()) {
			if ((driverid == null || driverid.equals(o.getDriverid())) && (ownerid == null || ownerid == o.getOwnerid())
					&& (orderid == null || orderid == o.getId())) {
				list.add(o);
				if (o.getOrderstatus() == 2) {
					sum += ServerStore.fee(o);
				}
			}
		}
		HttpResult hr = page(list, f);
		hr.setTotalmny(DoubleUtil.round(sum, 2));
		return hr;
	}

	/** 评价(iscomplain N)或投诉(Y)；评价后订单记为已评(ownerjude 1)，司机星级取其所有评价的平均分 */
	private Object submitJudge(StubServer.Form f) {
		OrderJudge j = bean(f, OrderJudge.class);
		OrderInfo o = s.orders.get(j.getOrderid());
		if (o == null) {
			return fail("订单不存在");
		}
		if (OrderJudge.iscomplainYes.equals(j.getIscomplain())) {
			if (j.getCplcontent() == null) {
				return fail("投诉内容不能为空");
			}
		} else {
			if (o.getOrderstatus() != 2) {
				return fail("订单完成后才能评价");
			}
			if (o.getOwnerjude() == 1) {
				return fail("该订单已评价");
			}
			if (j.getNscore() < 0 || j.getNscore() > 5) {
				return fail("评分不正确");
			}
			j.setIscomplain(OrderJudge.iscomplainNo);
			o.setOwnerjude(1);
		}
		j.setId(s.nextId++);
		s.judges.add(j);
		UserInfo d = o.getDriverid() == null ? null : s.users.get(o.getDriverid());
		if (d != null && !OrderJudge.iscomplainYes.equals(j.getIscomplain())) {
			int sum = 0, n = 0;
			for (OrderJudge x : s.judges) {
				OrderInfo xo = s.orders.get(x.getOrderid());
				if (!OrderJudge.iscomplainYes.equals(x.getIscomplain()) && d.getId() == (xo.getDriverid() == null ? -1 : xo.getDriverid())) {
					sum += x.getNscore();
					n++;
				}
			}
			d.setStarlevel(Math.round((float) sum / n));
		}
		return ok("提交成功");
	}

	/**
	 * 订单的评价和投诉。recivestatus 指给出评价的一方(0货主，1车主)，
	 * 所以返回的是对方收到的那些(记录里的 recivestatus 为另一方)。
	 */
	private Object getJudge(StubServer.Form f) {
		Integer orderid = f.integer("orderid"), by = f.integer("recivestatus");
		List<OrderJudge> list = new ArrayList<OrderJudge>();
		for (OrderJudge j : s.judges) {
			if (orderid != null && j.getOrderid() == orderid && (by == null || j.getRecivestatus() != by)) {
				list.add(j);
			}
		}
		return ok(list);
	}

	private Object invoiceApply(StubServer.Form f) {
		InvoiceApply a = bean(f, InvoiceApply.class);
		OrderInfo o = s.orders.get(a.getOrderid());
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.getInvoicestatus() == 1) {
			return fail("该订单已申请发票");
		}
		if (a.getInvoicehead() == null) {
			return fail("请填写发票抬头");
		}
		if (a.getInvoicemny() == null || a.getInvoicemny() <= 0 || a.getInvoicemny() > ServerStore.fee(o)) {
			return fail("开票金额不正确，最高可开" + ServerStore.fee(o) + "元");
		}
		if (s.area(a.getProvinceid()) == null || s.area(a.getCityid()) == null || s.area(a.getAreaid()) == null) {
			return fail("请选择省、市、区县");
		}
		s.invoiceApplies.add(a);
		o.setInvoicestatus(1);
		return ok("申请已提交");
	}

	/** 司机的收益：EarnInfo 的 id 即司机 id(收益明细的 balanceid) */
	private Object myCash(StubServer.Form f) {
		Integer driverid = f.integer("driverid");
		if (driverid == null || s.users.get(driverid) == null) {
			return fail("用户不存在");
		}
		EarnInfo e = new EarnInfo();
		e.setId(driverid);
		for (OrderInfo o : s.orders.values()) {
			if (driverid.equals(o.getDriverid()) && o.getOrderstatus() == 2) {
				if (o.getPaystatus() == 1) {
					e.setBalancemny(e.getBalancemny() + ServerStore.fee(o));
				} else {
					e.setNobalancemny(e.getNobalancemny() + ServerStore.fee(o));
				}
			}
		}
		return ok(e);
	}

	/** 已结算(isbalance Y)或未结算(N)的收益明细，分页 */
	private Object myCashDetail(StubServer.Form f) {
		Integer driverid = f.integer("balanceid");
		boolean settled = "Y".equals(f.str("isbalance"));
		List<EarnOrder> list = new ArrayList<EarnOrder>();
		for (OrderInfo o : newestFirst()) {
			if (driverid != null && driverid.equals(o.getDriverid()) && o.getOrderstatus() == 2 && (o.getPaystatus() == 1) == settled) {
				EarnOrder e = new EarnOrder();
				e.setId(o.getId());
				e.setDriverid(driverid);
				e.setBalancemny(ServerStore.fee(o));
				e.setWcOrder(o);
				list.add(e);
			}
		}
		return page(list, f);
	}
}

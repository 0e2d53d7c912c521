// Replacement for the app's server: accounts (SMS code, register, login, user info, photos), car positions, invoice addresses.
package com.s66.weiche.server;

import com.hillpool.model.HttpResult;
import com.s66.weiche.Config;
import com.s66.weiche.EnumData;
import com.s66.weiche.model.CarInfo;
import com.s66.weiche.model.InvoiceAddress;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.s66.weiche.server.StubServer.fail;
import static com.s66.weiche.server.StubServer.ok;

class UserActions {

	private final ServerStore s;
	private final SecureRandom random = new SecureRandom();

	UserActions(ServerStore s) {
		this.s = s;
	}

	void register(Map<String, StubServer.Action> m) {
		m.put("phone_getmcode", this::getmcode);
		m.put("phone_registUserBase", this::regist);
		m.put("phone_login", this::login);
		m.put("phone_getUserInfo", this::getUserInfo);
		m.put("phone_updateUser", this::updateUser);
		m.put("phone_uploadUserImg", this::uploadImg);
		m.put("phone_updateCarLocation", this::updateCarLocation);
		m.put("phone_getCarLocationByUser", this::getCarLocation);
		m.put("phone_getInvoiceAddress", this::getInvoiceAddress);
		m.put("phone_updateInvoiceAddress", this::updateInvoiceAddress);
	}

	/** 生成验证码，打印在控制台代替短信，并记下供注册和登录核对 */
	private Object getmcode(StubServer.Form f) {
		String mobile = f.str("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail("请输入正确的手机号码");
		}
		if ("Y".equals(f.str("islogin")) && s.findUser(mobile) == null) {
			return fail("该手机号尚未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		s.codes.put(mobile, code);
		System.out.println("[短信] 手机 " + mobile + " 的验证码：" + code);
		return ok("验证码已发送");
	}

	private Object regist(StubServer.Form f) {
		String mobile = f.str("mobile");
		String mcode = f.str("mcode");
		if (mobile == null || mcode == null) {
			return fail("手机号码和验证码都不能为空");
		}
		if (!mcode.equals(s.codes.get(mobile))) {
			return fail("验证码不正确");
		}
		int userpro = f.integer("userpro") == null ? UserInfo.UserProGoodOwner : f.integer("userpro");
		UserInfo u = s.findUser(mobile);
		// 已注册的手机号只能以车主身份再注册：成为车主并更新车辆信息
		if (u != null && userpro != UserInfo.UserProCarOwner) {
			return fail("该手机号已注册");
		}
		if (u == null) {
			u = new UserInfo();
			u.setId(s.nextId++);
			u.setMobile(mobile);
			u.setCreattime(ServerStore.now());
			s.users.put(u.getId(), u);
		}
		u.setName(f.str("name"));
		u.setUserpro(userpro);
		u.setDrivecardcode(f.str("drivecardcode"));
		u.setPlatenumber(f.str("platenumber"));
		u.setMovecardcode(f.str("movecardcode"));
		if (u.getWcArea() == null || f.str("cityname") != null) {
			u.setWcArea(ServerStore.areaInfo(s.cityByName(f.str("cityname"))));
		}
		return ok(u);
	}

	/** 验证码即口令：核对记下的验证码，之后每次启动再用它登录 */
	private Object login(StubServer.Form f) {
		String mobile = f.str("mobile");
		UserInfo u = mobile == null ? null : s.findUser(mobile);
		if (u == null) {
			HttpResult hr = fail("该手机号尚未注册");
			hr.setStatus(HttpResult.statusNotRegister);
			return hr;
		}
		String code = f.str("mcode");
		if (code == null || !code.equals(s.codes.get(mobile))) {
			return fail("验证码不正确");
		}
		return ok(u);
	}

	private UserInfo user(StubServer.Form f) {
		Integer id = f.integer("userid");
		return id != null ? s.users.get(id) : f.str("mobile") != null ? s.findUser(f.str("mobile")) : null;
	}

	private Object getUserInfo(StubServer.Form f) {
		UserInfo u = user(f);
		if (u == null) {
			return fail("用户不存在");
		}
		int n = 0;
		for (OrderInfo o : s.orders.values()) {
			if (o.getOrderstatus() == 2 && (o.getOwnerid() == u.getId() || Integer.valueOf(u.getId()).equals(o.getDriverid()))) {
				n++;
			}
		}
		u.setOrdernum(n);
		List<UserInfo> list = new ArrayList<UserInfo>();
		list.add(u);
		return ok(list);
	}

	/** 只改传来的字段；tobedriver 为 Y 即成为车主 */
	private Object updateUser(StubServer.Form f) {
		UserInfo u = user(f);
		if (u == null) {
			return fail("用户不存在");
		}
		if (f.integer("areaid") != null) {
			if (s.area(f.integer("areaid")) == null) {
				return fail("地区不存在");
			}
			u.setWcArea(ServerStore.areaInfo(s.area(f.integer("areaid"))));
		}
		if (f.str("name") != null) u.setName(f.str("name"));
		if (f.str("sex") != null) u.setSex(f.str("sex"));
		if ("Y".equals(f.str("tobedriver"))) u.setUserpro(UserInfo.UserProCarOwner);
		if (f.str("weixincode") != null) u.setWeixincode(f.str("weixincode"));
		if (f.str("alipaycode") != null) u.setAlipaycode(f.str("alipaycode"));
		if (f.str("address") != null) u.setAddress(f.str("address"));
		if (f.str("drivecardcode") != null) u.setDrivecardcode(f.str("drivecardcode"));
		if (f.str("platenumber") != null) u.setPlatenumber(f.str("platenumber"));
		if (f.str("movecardcode") != null) u.setMovecardcode(f.str("movecardcode"));
		return ok("修改成功");
	}

	/** 图片存在内存里，按 imgtype 记到用户的同名字段，回复图片地址 */
	private Object uploadImg(StubServer.Form f) {
		UserInfo u = user(f);
		byte[] img = f.files.get("uploadImage");
		String type = f.str("imgtype");
		if (u == null) {
			return fail("用户不存在");
		}
		if (img == null || img.length == 0) {
			return fail("没有收到图片");
		}
		String fileName = f.fileNames.get("uploadImage");
		String ext = fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
		String name = "user" + u.getId() + "_" + type + "_" + (s.images.size() + 1) + ext;
		String url = Config.server4Pic + name;
		if (EnumData.PIC_TYPE_drivecardimg.equals(type)) {
			u.setDrivecardimg(url);
		} else if (EnumData.PIC_TYPE_idcardimg.equals(type)) {
			u.setIdcardimg(url);
		} else if (EnumData.PIC_TYPE_headimg.equals(type)) {
			u.setHeadimg(url);
		} else if (EnumData.PIC_TYPE_userlogoimg.equals(type)) {
			u.setUserlogoimg(url);
		} else if (EnumData.PIC_TYPE_movecardimg.equals(type)) {
			u.setMovecardimg(url);
		} else {
			return fail("图片类型不正确");
		}
		s.images.put(name, img);
		return ok(url);
	}

	private Object updateCarLocation(StubServer.Form f) {
		Integer driverid = f.integer("driverid");
		if (driverid == null || s.users.get(driverid) == null) {
			return fail("车主不存在");
		}
		CarInfo c = new CarInfo();
		c.setId(driverid);
		c.setDriverid(driverid);
		c.setCartype(f.integer("cartype") == null ? 0 : f.integer("cartype"));
		c.setCurjd(f.dbl("lng"));
		c.setCurwd(f.dbl("lat"));
		s.cars.put(driverid, c);
		return ok("提交成功");
	}

	/** 半径(米)内的车，近的在前；给了 driverid 只看该车主 */
	private Object getCarLocation(StubServer.Form f) {
		final double lng = f.dbl("lng"), lat = f.dbl("lat");
		double radius = f.dbl("radius");
		Integer driverid = f.integer("driverid");
		List<CarInfo> list = new ArrayList<CarInfo>();
		for (CarInfo c : s.cars.values()) {
			if ((driverid == null || c.getDriverid() == driverid)
					&& ServerStore.distance(lat, lng, c.getCurwd(), c.getCurjd()) <= radius) {
				list.add(c);
			}
		}
		Collections.sort(list, Comparator.comparingDouble(c -> ServerStore.distance(lat, lng, c.getCurwd(), c.getCurjd())));
		return ok(list);
	}

	private Object getInvoiceAddress(StubServer.Form f) {
		InvoiceAddress ia = f.integer("ownerid") == null ? null : s.invoiceAddresses.get(f.integer("ownerid"));
		return ia == null ? fail("还没有发票地址") : ok(ia);
	}

	private Object updateInvoiceAddress(StubServer.Form f) {
		Integer ownerid = f.integer("ownerid");
		if (ownerid == null || s.users.get(ownerid) == null) {
			return fail("用户不存在");
		}
		Integer p = f.integer("provinceid"), c = f.integer("cityid"), a = f.integer("areaid");
		if (s.area(p) == null || s.area(c) == null || s.area(a) == null) {
			return fail("请选择省、市、区县");
		}
		if (f.str("detailaddress") == null || f.str("receiveman") == null || f.str("phone") == null) {
			return fail("详细地址、收件人和电话都不能为空");
		}
		InvoiceAddress ia = s.invoiceAddresses.get(ownerid);
		if (ia == null) {
			ia = new InvoiceAddress();
			ia.setId(s.nextId++);
			s.invoiceAddresses.put(ownerid, ia);
		}
		ia.setProvinceid(p);
		ia.setCityid(c);
		ia.setAreaid(a);
		ia.setWcAreaByProvinceid(ServerStore.areaInfo(s.area(p)));
		ia.setWcAreaByCityid(ServerStore.areaInfo(s.area(c)));
		ia.setWcAreaByAreaid(ServerStore.areaInfo(s.area(a)));
		ia.setDetailaddress(f.str("detailaddress"));
		ia.setReceiveman(f.str("receiveman"));
		ia.setPhone(f.str("phone"));
		return ok(ia);
	}
}

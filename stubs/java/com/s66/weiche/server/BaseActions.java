// Replacement for the app's server: base data (areas, fares per open city, open cities, fare tip text).
package com.s66.weiche.server;

import com.alibaba.fastjson.JSONObject;
import com.s66.weiche.model.AreaInfo;
import com.s66.weiche.model.TransPrice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.s66.weiche.server.StubServer.fail;
import static com.s66.weiche.server.StubServer.ok;

class BaseActions {

	private final ServerStore s;

	BaseActions(ServerStore s) {
		this.s = s;
	}

	void register(Map<String, StubServer.Action> m) {
		m.put("phone_getArea", this::getArea);
		m.put("phone_getTransPrice", this::getTransPrice);
		m.put("phone_getOpenCity", f -> getOpenCity());
		m.put("phone_getTransInfo", f -> ok(s.transInfo));
	}

	/** 按上级(uppk)、id(areaid)、级别(level 省/市/区)筛选，给了几个就按几个 */
	private Object getArea(StubServer.Form f) {
		Integer uppk = f.integer("uppk");
		Integer areaid = f.integer("areaid");
		String level = f.str("level");
		List<AreaInfo> list = new ArrayList<AreaInfo>();
		for (JSONObject a : s.areas) {
			if ((uppk == null || a.getIntValue("parentid") == uppk) && (areaid == null || a.getIntValue("id") == areaid)
					&& (level == null || level.equals(a.getString("level")))) {
				list.add(ServerStore.areaInfo(a));
			}
		}
		return ok(list);
	}

	private Object getTransPrice(StubServer.Form f) {
		String name = f.str("cityname");
		JSONObject city = s.cityByName(name);
		TransPrice p = city == null ? null : s.priceOf(city.getIntValue("id"));
		if (p == null) {
			return fail((name == null ? "所在城市" : name) + "暂未开通服务，敬请期待");
		}
		return ok(p);
	}

	private Object getOpenCity() {
		List<AreaInfo> list = new ArrayList<AreaInfo>();
		for (TransPrice p : s.prices) {
			list.add(ServerStore.areaInfo(s.area(p.getAreaid())));
		}
		return ok(list);
	}
}

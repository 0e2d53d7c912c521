/*
 * Wraps three server calls (area lists, transport price for a place's city, and open cities), each
 * posting form fields through HttpUtil with the constructor's Context and parsing the JSON reply
 * into an HttpResult with fastjson. Each of these calls turns any Exception it catches into an
 * HttpResult with status -999 and a message in its data, so callers branch on the status rather
 * than on exceptions. getAreaInfoList builds on getArea and converts a successful result's data
 * into AreaInfo objects.
 */
package com.s66.weiche.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.PoiItem;
import com.hillpool.model.HttpResult;
import com.hillpool.utils.HlpUtils;
import com.hillpool.utils.HttpUtil;
import com.s66.weiche.model.AreaInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础数据 
 */
public class BaseDataService {
	
	Context context;
	
	public BaseDataService(Context context){
		this.context = context;
	}
	
	/**
	 * 获取地区列表
	 * @param uppk
	 * @param areaid
	 * @param level
	 * @return
	 */
	public HttpResult getArea(Integer uppk,Integer areaid,String level)  throws Exception{
		HttpResult  hr=null;
		try {
			String url = "https://www.service.example/wcar/phone_getArea.action";
			
			Map<String, String> map = new HashMap<String, String>();
			
			// Arguments that HlpUtils counts as empty are left out of the form, so the server only
			// gets the filters actually given.
			if (!HlpUtils.isEmpty(uppk))
				map.put("uppk", "" + uppk);	
			
			if (!HlpUtils.isEmpty(areaid))
				map.put("areaid", "" + areaid);	
			
			if (!HlpUtils.isEmpty(level))
				map.put("level", level);	
			
			String content = HttpUtil.postUrl(context, url, map);
			
			// A null body means no reply came back; throwing here sends control into the catch
			// below, so the caller gets the -999 result.
			if (content == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			
			hr =JSON.parseObject(content, HttpResult.class);		
		} catch (Exception e) {
			// -999 marks a failure on this side, as opposed to a status the server sent back.
			hr = new HttpResult();
			hr.setData("处理失败:"+e.getMessage());
			hr.setStatus(-999);
		}
		return hr ;
	}
	

	/**
	 * 获取地区列表
	 * @param uppk
	 * @param areaid
	 * @param level
	 * @return
	 */
	public List<AreaInfo> getAreaInfoList(Integer uppk,Integer areaid,String level){
		List<AreaInfo> list = null;
		try {
			HttpResult hr = getArea(uppk, areaid, level);
			if(hr!=null && hr.isSuccess()){
				// The data is turned back into text and parsed as a JSON array. The list stays
				// null on failure or an unsuccessful status, so callers must test for null, not
				// just for an empty list.
				list=JSON.parseArray(hr.getData().toString(), AreaInfo.class);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return list;
	}
	

	/**
	 * 获取运输价格
	 * @return
	 */
	public HttpResult getTransPrice(PoiItem poiItem)  throws Exception{
		HttpResult  hr=null;
		try {
			String url = "https://www.service.example/wcar/phone_getTransPrice.action";			
			Map<String, String> map = new HashMap<String, String>();
			
			// A null poiItem throws here and is caught below, producing the -999 result.
			String cityName=poiItem.getCityName();
			map.put("cityname", cityName);	
			
			String content = HttpUtil.postUrl(context, url, map);
			
			if (content == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			
			hr =JSON.parseObject(content, HttpResult.class);
			
		} catch (Exception e) {
			hr = new HttpResult();
			hr.setData("处理失败:"+e.getMessage());
			hr.setStatus(-999);
		}
		return hr;
	}
	
	/**
	 * 获取开通城市
	 * @return
	 */
	public HttpResult getOpenCity()  throws Exception{
		HttpResult  hr=null;
		try {
			String url = "https://www.service.example/wcar/phone_getOpenCity.action";			
			// The map is posted with no entries.
			Map<String, String> map = new HashMap<String, String>();
			
			String content = HttpUtil.postUrl(context, url, map);
			
			if (content == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			
			hr =JSON.parseObject(content, HttpResult.class);
			
		} catch (Exception e) {
			hr = new HttpResult();
			hr.setData("处理失败:"+e.getMessage());
			hr.setStatus(-999);
		}
		return hr;
	}
}

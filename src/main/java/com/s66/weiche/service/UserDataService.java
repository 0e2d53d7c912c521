/*
 * Wraps backend actions for user, vehicle-location and invoice-address data as blocking calls.
 * Each call builds a string-keyed parameter map, posts it, and parses the JSON reply into an
 * HttpResult. A null reply is turned into an exception, and any exception inside the try becomes a
 * locally built HttpResult with status -999, so callers check the status instead of catching. The
 * stored Context is the only shared state: it goes to HttpUtil for form posts and, after a
 * successful login, to SpData, which persists the mobile number and code. getUserInfoObject
 * differs because it unwraps the first UserInfo from the reply data and returns null on any
 * failure.
 */
package com.s66.weiche.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.hillpool.SpData;
import com.hillpool.model.HttpResult;
import com.hillpool.utils.HlpUtils;
import com.hillpool.utils.HttpUtil;
import com.s66.weiche.Config;
import com.s66.weiche.model.InvoiceAddress;
import com.s66.weiche.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDataService {
    /**
     * Passed to HttpUtil.postUrl on every form post and to SpData on login; the multipart upload
     * does not use it.
     */
    Context context;

    public UserDataService(Context context) {
        this.context = context;
    }

    /**
     * 获取验证码
     */
    public HttpResult getVerifyNo(String mobile, String islogin) throws Exception {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_getmcode.action";

            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("islogin", islogin);

            // Only a null reply counts as a communication failure here. A non-null body is always
            // parsed, and a parse error lands in the catch below.
            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
            } else {
                // Thrown only to reach the shared catch, so a missing reply and a parse error
                // produce the same -999 result.
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            // Failures are folded into a local result instead of propagating, so callers receive
            // an HttpResult on every path through this body.
            hr = new HttpResult();
            // The exception message is appended only when Config.debug is true. For example, an
            // exception with message "x" gives the failure prefix followed by "x" in debug builds,
            // and the bare prefix otherwise.
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            // -999 is the single status this class sets for local failures.
            hr.setStatus(-999);
        }

        return hr;

    }

    /**
     * 注册车主信息
     *
     * @param cityname      城市
     * @param userpro       类型
     * @param mobile        手机号
     * @param name          真实姓名
     * @param mcode         手机验证码
     * @param cartype       车辆类型
     * @param drivecardcode 行驶证号码
     * @param platenumber   车牌号码
     * @param movecarcode   挪车卡号
     */
    public HttpResult registerUser(String cityname, String userpro, String mobile, String name, String mcode,
                                   String cartype, String drivecardcode, String platenumber, String movecarcode)
            throws Exception {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_registUserBase.action";

            Map<String, String> params = new HashMap<String, String>();
            // All nine values are put unconditionally, so a null argument becomes a map entry with
            // a null value; how that is encoded is left to HttpUtil.postUrl.
            params.put("cityname", cityname);
            params.put("userpro", userpro);
            params.put("mobile", mobile);
            params.put("name", name);
            params.put("mcode", mcode);
            params.put("cartype", cartype);
            params.put("drivecardcode", drivecardcode);
            params.put("platenumber", platenumber);
            // The movecarcode argument is sent under the key movecardcode, the same key
            // updateUserInfo uses.
            params.put("movecardcode", movecarcode);

            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return hr;

    }

    /**
     * 用户登录，成功后保存手机号和验证码
     */
    public HttpResult userLogin(String mobile, String mcode) throws Exception {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_login.action";

            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("mcode", mcode);

            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
                // Values are stored only when the parsed result reports success; a failed login
                // leaves previously saved values in place.
                if (hr.isSuccess()) {
                    SpData spData = new SpData(context);
                    spData.setStringValue("keyMobile", mobile);
                    // The verification code is saved under keyPassword, so the stored pair is the
                    // mobile number and the last code that logged in successfully.
                    spData.setStringValue("keyPassword", mcode);

                }
            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return hr;

    }

    /**
     * Returns the parsed reply as is, leaving the data field for the caller to unpack;
     * getUserInfoObject sends the same request and does the unpacking.
     */
    public HttpResult getUserInfo(Integer userid, String mobile) throws Exception {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_getUserInfo.action";

            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            // userid is optional; when it is null, only the mobile number is sent to identify the
            // user.
            if (userid != null) {
                params.put("userid", "" + userid);
            }

            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return hr;

    }

    /**
     * Expects the reply's data field to be a JSON array of users and returns its first element, or
     * null when there is nothing to return.
     */
    public UserInfo getUserInfoObject(Integer userid, String mobile) throws Exception {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_getUserInfo.action";

            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            if (userid != null) {
                params.put("userid", "" + userid);
            }

            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);

                // A non-success status, or a success with a null or empty list, falls through to
                // the null return at the end.
                if (hr != null && hr.isSuccess()) {
                    // getData() is turned into text and re-parsed, so data must serialize as a
                    // JSON array; null data throws here and is caught below.
                    List<UserInfo> list = JSON.parseArray(hr.getData().toString(), UserInfo.class);
                    if (list != null && list.size() > 0) {
                        return list.get(0);
                    }
                }

            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            // The result built here is not returned, so an exception ends in null just like an
            // empty list, and callers cannot tell the causes apart.
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return null;

    }

    /**
     * 更新用户信息
     */
    public HttpResult updateUserInfo(Integer userid, String name, String sex, Integer areaid, String tobedriver, String weixincode,
                                     String alipaycode, String address, String drivecardcode, String platenumber,
                                     String movecardcode) throws Exception {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_updateUser.action";

            Map<String, String> params = new HashMap<String, String>();
            // Each field is added only when supplied, so omitted arguments leave their keys out of
            // the request entirely.
            if (userid != null) {
                params.put("userid", "" + userid);
            }
            // name, sex and areaid are filtered with HlpUtils.isEmpty, while the later fields use
            // a plain null check, so an empty string for those later fields is still sent.
            if (!HlpUtils.isEmpty(name)) {
                params.put("name", "" + name);
            }
            if (!HlpUtils.isEmpty(sex)) {
                params.put("sex", "" + sex);
            }

            if (!HlpUtils.isEmpty(areaid)) {
                params.put("areaid", "" + areaid);
            }

            // Prefixing an already non-null String with "" leaves it unchanged; only the null
            // check decides whether the key appears.
            if (tobedriver != null) {
                params.put("tobedriver", "" + tobedriver);
            }
            if (weixincode != null) {
                params.put("weixincode", "" + weixincode);
            }
            if (alipaycode != null) {
                params.put("alipaycode", "" + alipaycode);
            }

            if (address != null) {
                params.put("address", "" + address);
            }
            if (drivecardcode != null) {
                params.put("drivecardcode", "" + drivecardcode);
            }
            if (platenumber != null) {
                params.put("platenumber", "" + platenumber);
            }
            if (movecardcode != null) {
                params.put("movecardcode", "" + movecardcode);
            }

            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return hr;

    }

    /**
     * 上传用户图片
     *
     * @param userId   用户id
     * @param imgtype  图片类型
     * @param fileName 本地图片文件的路径
     */
    public HttpResult uploadUserImg(String userId, String imgtype, String fileName) throws Exception {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_uploadUserImg.action";

            Map<String, String> params = new HashMap<String, String>();
            // The user id is taken as a String here, unlike the Integer taken by getUserInfo and
            // updateUserInfo.
            params.put("userid", userId);
            params.put("imgtype", imgtype);

            Map<String, String> filePaths = new HashMap<String, String>();
            // The local file path is keyed by the form field name uploadImage, and this map is
            // passed separately from the plain params.
            filePaths.put("uploadImage", fileName);

            // Unlike the other calls, this one uses the multipart helper with an explicit UTF-8
            // charset and without the Context.
            String retString = HttpUtil.postMultipartUrl(url, params, filePaths, "UTF-8");

            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return hr;

    }

    /**
     * 更新车辆位置
     *
     * @param lng      经度
     * @param lat      纬度
     * @param cartype  车型
     * @param driverid 司机id
     */
    public HttpResult updateCarLocation(double lng, double lat, int cartype, int driverid) throws Exception {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_updateCarLocation.action";

            Map<String, String> params = new HashMap<String, String>();
            // Numbers are turned into text by concatenation, so a double such as 116.4 is sent as
            // "116.4" and a whole value such as 116 is sent as "116.0".
            params.put("lng", lng + "");
            params.put("lat", lat + "");
            params.put("cartype", cartype + "");
            params.put("driverid", driverid + "");

            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return hr;

    }

    /**
     * 指定位置，范围，获取该范围内的移动车子的位置
     *
     * @param driverid 可以为空
     */
    public HttpResult getCarLocationByUser(double lng, double lat, int radius, Integer driverid) throws Exception {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_getCarLocationByUser.action";

            Map<String, String> params = new HashMap<String, String>();
            params.put("lng", lng + "");
            params.put("lat", lat + "");
            params.put("radius", radius + "");
            // driverid is optional; when it is null, the key is omitted and only position and
            // radius are sent.
            if (driverid != null) {
                params.put("driverid", driverid + "");
            }

            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return hr;

    }

    /**
     * 由用户id，获取发票地址
     */
    public HttpResult getInvoiceAddress(int ownerid) {

        // This method and updateInvoiceAddress declare no checked exceptions, but the same
        // catch-all keeps their failure behaviour identical to the other methods.
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_getInvoiceAddress.action";

            Map<String, String> params = new HashMap<String, String>();
            params.put("ownerid", ownerid + "");

            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return hr;
    }

    /**
     * 更新发票地址
     */
    public HttpResult updateInvoiceAddress(int ownerid, InvoiceAddress ia) {
        HttpResult hr;

        try {
            String url = "https://www.freight-app.example/wcar/phone_updateInvoiceAddress.action";

            Map<String, String> params = new HashMap<String, String>();
            params.put("ownerid", ownerid + "");
            // ia is dereferenced inside the try, so a null address ends in the -999 result rather
            // than an exception reaching the caller.
            params.put("provinceid", ia.getProvinceid() + "");
            params.put("cityid", ia.getCityid() + "");
            params.put("areaid", ia.getAreaid() + "");
            // Text fields are put exactly as the getters return them, with no null or empty
            // filtering as in updateUserInfo.
            params.put("detailaddress", ia.getDetailaddress());
            params.put("receiveman", ia.getReceiveman());
            params.put("phone", ia.getPhone());

            String retString = HttpUtil.postUrl(context, url, params);
            if (retString != null) {
                hr = JSON.parseObject(retString, HttpResult.class);
            } else {
                throw new Exception("无法与服务器通信，请稍后再试！");
            }

        } catch (Exception e) {
            hr = new HttpResult();
            hr.setData("处理失败:" + (Config.debug ? e.getMessage() : ""));
            hr.setStatus(-999);
        }

        return hr;
    }

}

/*
 * Builds the web page URLs for drug orders, order lists, addresses, fee details, membership
 * purchase, member benefits and health-record views. Each builder joins a host from HHHost with a
 * path, and most then pass a per-call parameter map to addCommonParams. That method adds the
 * shared parameters from HHNetConstants and chooses "?" or "&" as the joining character. medicUrl
 * also signs the request with an MD5 hex token built from the product id, a fixed salt and the
 * device UUID. The two membership URLs skip the shared parameters.
 */
package com.galmenix.android.sdk.module.medical;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.base.net.HHNetConstants;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.config.HHConfig;
import com.orhanobut.logger.Logger;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * 订单相关的URL也哦
 */
public class OrderUrls {
    /**
     * 订单详情key
     */
    private static String orderIdKey = "drugOrderId";

    /**
     * 用户token的key
     */
    private static String tokenKey = "userToken";

    /**
     *
     * @param orderId 订单Id
     * @param token 用户token
     * @return 返回订单详情url
     */
    public static String getOrderDetail(String orderId, String token) {
        String url = baseUrl("/patient_web/drug/order.html");
        HashMap<String, Object> maps = Maps.of(orderIdKey, orderId, tokenKey, token);
        // The order id and token go into the shared query string, so the result looks like host +
        // "/patient_web/drug/order.html?" + params.
        return addCommonParams(url, maps);
    }

    private static String baseUrl(String path) {
        String host = HHHost.getHost();
        return host + path;
    }

    /**
     * 获取订单列表
     * @param token userToken
     * @return 订单列表
     */
    public static String getOrderList(String token) {
        String path = "/patient_web/drug/order-list.html";
        String url = baseUrl(path);
        HashMap<String, Object> maps = Maps.of(tokenKey, token);
        return addCommonParams(url, maps);
    }

    /**
     * 获取地址列表
     * @param token userToken
     * @return 订单地址信息
     */
    public static String getAddressList(String token) {
        String path = "/patient_web/drug/addr-list.html";
        String url = baseUrl(path);
        HashMap<String, Object> maps = Maps.of(tokenKey, token);
        return addCommonParams(url, maps);
    }

    /**
     * 获取费用明细
     * @param token userToken
     * @return 费用明细
     */
    public static String getAccount(String token) {
        String path = "/patient_web/drug/account.html";
        String url = baseUrl(path);
        HashMap<String, Object> maps = Maps.of(tokenKey, token);
        return addCommonParams(url, maps);
    }

    private static String addCommonParams(String url, HashMap<String, Object> maps) {
        // An empty or null URL is returned unchanged, with no parameters attached.
        if (TextUtils.isEmpty(url)) return url;
        String params = HHNetConstants.commonParams(maps);
        // For example, the detail URL already holds "?module=detail", so its parameters follow
        // "&"; a bare path gets "?" instead.
        return url.contains("?")? url + "&" + params : url + "?" + params;
    }

    /**
     * @param context 上下文
     * @return 病例信息URL
     */
    public static String medicUrl(Context context) {
        String uuid = Caches.getUUID(context);
        // The token is the MD5 hex of the product id, the fixed salt and the UUID joined in that
        // order, so it changes whenever any of the three changes.
        String uuidMD5 = string2MD5(HHConfig.getPid() + "YOUR_TOKEN_SALT" + uuid);
        HashMap<String, Object> map = new HashMap<>();
        map.put("appId", HHConfig.getPid());
        map.put("uuid", uuid);
        map.put("token", uuidMD5);
        map.put("viewHost", "ehr");
        map.put("module", "memberList");
        // The add button is hidden unless the config enables adding members in the document, and
        // showAddBtn is always sent as false.
        map.put("hideAddBtn", !HHConfig.enableAddMemberInDoc);
        map.put("showAddBtn", false);
        // This base already contains "?", so addCommonParams puts "&" before the parameters.
        return addCommonParams(HHHost.getMedicHost() + "/ehrweb/view/?", map);
    }

    public static String getMedicDetailUrl(long patientId, long mrid) {
        HashMap<String, Object> map = Maps.of("patient", patientId, "mrid", mrid, "appId", HHConfig.getPid());
        // The module choice is placed in the path string, so only the patient, record and app ids
        // pass through the shared parameter builder.
        String url = HHHost.getMedicHost() + "/ehrweb/view/?module=detail";
        return addCommonParams(url, map);
    }

    /**
     * 字符串MD5加密
     */
    private static String string2MD5(String inStr) {
        MessageDigest md5;
        try {
            // If no MD5 provider is available, the error is logged and an empty string is
            // returned, so the token parameter is sent empty.
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            Logger.e("string2Md5 Error:" + e.getLocalizedMessage());
            return "";
        }
        char[] charArray = inStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++){
            // Each char is cut to its low 8 bits, so only characters up to U+00FF hash the same as
            // their single-byte encoding.
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (byte b : md5Bytes) {
            // Masking turns the signed byte into 0–255, so for example byte -1 becomes 255 and
            // prints as "ff".
            int val = ((int) b) & 0xff;
            if (val < 16) {
                // Values below 16 need a leading zero to keep two digits per byte; for example 10
                // becomes "0a", and 16 bytes always give 32 hex characters.
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * 获取购买会员URL
     * @param context context
     * @return URL
     */
    public static String getBuyVipUrl(Context context) {
        String uuid = Caches.getUUID(context);
        // The UUID is put straight into the path's query string, and no shared parameters are
        // added.
        String url = baseUrl("/patient_web/member/member-pay.html?uuid=" + uuid);
        return url;
    }

    /**
     * 获取会员权益URL
     * @return URL
     */
    public static String getVipPermissionUrl() {
        String url = baseUrl("/hhmy/quanyi/quanyi.html");
        return url;
    }
}

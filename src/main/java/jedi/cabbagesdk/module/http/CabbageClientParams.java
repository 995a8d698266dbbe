/*
 * Builds the signed query string for each backend request. Every public entry point funnels into
 * build, and they differ only in whether the user id is added and whether caller fields from a
 * Bundle are merged. The device and package fields come from static fields of CabbageSDKAPP, read
 * at call time, so those must be filled before any request is built.
 */
package jedi.cabbagesdk.module.http;

import android.os.Bundle;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.util.HashMap;
import java.util.Map;

import garmevik.jedigames.platform.GarmeVikMD5;
import garmevik.jedigames.platform.GarmeVikMap2String;

/**
 * 聚合后台请求参数：公共字段 + 各接口字段 + sign（与平台相同的签名规则，密钥为 CABBAGE_APPKEY）
 */
public class CabbageClientParams {

    //支付下单：游戏传入的支付参数
    public static String getPayData(Bundle bundle) {
        return build(bundle, true);
    }

    //登录校验：渠道登录成功返回的数据
    public static String getLoginData(Bundle bundle) {
        return build(bundle, false);
    }

    //客户端支付结果
    public static String questPayResult(Bundle bundle) {
        return build(bundle, true);
    }

    //错误上报：event、content
    public static String reportError(Bundle bundle) {
        return build(bundle, true);
    }

    //查询待通知的订单
    public static String ordersCallClient() {
        return build(null, true);
    }

    //首次激活
    static String firstActivation() {
        // Sent with neither jh_userid nor bundle fields.
        return build(null, false);
    }

    private static String build(Bundle bundle, boolean withUser) {
        Map<String, Object> params = new HashMap<>();
        params.put("package_name", CabbageSDKAPP.packageName);
        params.put("sign_md5", CabbageSDKAPP.signMd5);
        params.put("package_id", CabbageSDKAPP.packageId);
        params.put("game_id", CabbageSDKAPP.gameID);
        params.put("channel", CabbageSDKAPP.thirdChannelFlag);
        params.put("channel_app_id", CabbageSDKAPP.thirdChannelID);
        // Seconds, not milliseconds: integer division drops the remainder, e.g. 1234567 ms becomes
        // "1234".
        params.put("time", Long.toString(System.currentTimeMillis() / 1000));
        params.put("imei", CabbageSDKAPP.imei);
        params.put("device_num", CabbageSDKAPP.device_num);
        params.put("android_id", CabbageSDKAPP.androidID);
        params.put("device_os", CabbageSDKAPP.device_os);
        params.put("device_system", CabbageSDKAPP.device_system);
        params.put("device_factory", CabbageSDKAPP.device_factory);
        params.put("device_screen", CabbageSDKAPP.device_screen);
        params.put("net_work", CabbageSDKAPP.net_work);
        params.put("mac", CabbageSDKAPP.mac);
        params.put("uuid", CabbageSDKAPP.uuid);
        if (withUser) {
            params.put("jh_userid", CabbageSDKAPP.jh_userid);
        }
        // Bundle fields go in after the common ones, so a bundle key such as time replaces the
        // common value; String.valueOf turns a null value into the text null.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                params.put(key, String.valueOf(bundle.get(key)));
            }
        }
        // The signature is computed before sign itself is put in the map, so it covers every
        // common, user and bundle field present.
        params.put("sign", GarmeVikMD5.md5(params, CabbageSDKAPP.appKey));
        return GarmeVikMap2String.mapToString(params);
    }
}

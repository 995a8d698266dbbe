/*
 * Builds the request body for each platform API call as a string. Every builder first calls
 * getCommonData, which clears the one shared static map and refills it with the package and device
 * fields held in GarmeVikSDKBean plus the current time in seconds. It then adds its own
 * call-specific fields, signs the whole map with GarmeVikMD5 and the app key, puts the result
 * under "sign" and serializes the map with GarmeVikMap2String. Because every builder writes into
 * the same map, each result must be turned into its string before another builder runs.
 */
package garmevik.jedigames.platform;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GarmeVikHttpParams {
    /**
     * Shared by every builder; at any moment it holds the fields of the last request built,
     * including that request's sign entry.
     */
    private static Map<String, Object> httpReqData = new HashMap<>();

    /**
     * Resets the shared map and fills in the fields every request carries. It returns the same map
     * object; the builders ignore the return value and use httpReqData directly.
     */
    public static Map<String, Object> getCommonData() {
        // Clearing first drops keys left by the previous builder, such as token, phone or sign, so
        // they neither reach the server nor enter the next signature.
        if (!httpReqData.isEmpty()) {
            httpReqData.clear();
        }
        // Unix time in whole seconds: 1234567890 ms divided by 1000 gives 1234567, so requests
        // built within the same second share the same value.
        String time = Long.toString(System.currentTimeMillis() / 1000);

        httpReqData.put("package_name", GarmeVikSDKBean.packageName);
        httpReqData.put("sign_md5", GarmeVikSDKBean.signMd5);
        httpReqData.put("package_id", GarmeVikSDKBean.packageId);
        httpReqData.put("game_id", GarmeVikSDKBean.gameID);
        httpReqData.put("time", time);
        httpReqData.put("device_type", GarmeVikSDKBean.device_type);
        httpReqData.put("imei", GarmeVikSDKBean.imei);
        httpReqData.put("device_num", GarmeVikSDKBean.device_num);
        httpReqData.put("android_id", GarmeVikSDKBean.androidID);
        httpReqData.put("device_os", GarmeVikSDKBean.device_os);
        httpReqData.put("device_system", GarmeVikSDKBean.device_system);
        httpReqData.put("sdk_version", GarmeVikSDKBean.sdk_version);
        httpReqData.put("device_factory", GarmeVikSDKBean.device_factory);
        httpReqData.put("device_screen", GarmeVikSDKBean.device_screen);
        httpReqData.put("net_work", GarmeVikSDKBean.net_work);
        httpReqData.put("mac", GarmeVikSDKBean.mac);
        httpReqData.put("uuid", GarmeVikSDKBean.uuid);
        httpReqData.put("oaid", GarmeVikSDKBean.oaid);
        httpReqData.put("vaid",GarmeVikSDKBean.vaid);
        httpReqData.put("aaid",GarmeVikSDKBean.aaid);
        // The only common value that does not come from GarmeVikSDKBean; it goes into the map as
        // an Integer, not a String.
        httpReqData.put("api_source",1);


        return httpReqData;
    }

    //游客一键登录首次请求参数
    public static String firstUp() {
        // Only the common fields are signed here; the body matches guestrRegister's except for the
        // time value.
        getCommonData();
        // The signature covers every key in the map at this point. As in every builder below, the
        // sign entry must be put after it is computed, not before.
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //游客一键登录请求参数
    public static String guestrRegister() {
        getCommonData();
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //验证码请求参数，type为1时带上token
    public static String phoneCode(int type, String phoneNum, String account, String token) {
        getCommonData();
        // Token is added only for type 1; for other types the map was just cleared, so no token
        // key is sent or signed.
        if (type == 1)
            httpReqData.put("token", token);
        httpReqData.put("phone", phoneNum);
        httpReqData.put("type", type);
        httpReqData.put("account", account);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }
    //无token请求手机验证码，type固定为7
    public static String phoneCodeWithoutToken(String token,String phoneNum) {
        getCommonData();

        // A null or empty phone number leaves the phone key out entirely rather than sending an
        // empty value.
        if (!TextUtils.isEmpty(phoneNum))
            httpReqData.put("phone", phoneNum);
        // The token is put into the map even when it is null. The account comes from
        // GarmeVikSDKBean.currentAccont, which searchLocalUserInfo fills, rather than from a
        // parameter.
        httpReqData.put("token", token);
        httpReqData.put("type", 7);
        httpReqData.put("account", GarmeVikSDKBean.currentAccont);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }


    //找回密码参数 auth_type 固定为1
    public static String foundPassword(String account, String password, String code) {
        getCommonData();
        // auth_type is always 1 here, stored as an Integer.
        int authType = 1;
        httpReqData.put("account", account);
        httpReqData.put("password", password);
        httpReqData.put("auth_type", authType);
        httpReqData.put("code", code);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //实名认证请求参数
    public static String realIdCard(String account, String realName, String idCard, String token) {
        getCommonData();
        httpReqData.put("account", account);
        httpReqData.put("card", idCard);
        httpReqData.put("name", realName);
        httpReqData.put("token", token);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //注册帐号参数
    public static String registerAccount(String account, String psd, String code, String phone) {
        getCommonData();
        httpReqData.put("phone", phone);
        httpReqData.put("account", account);
        httpReqData.put("password", psd);
        httpReqData.put("code", code);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //登录参数
    public static String userLogin(String account, String psd) {
        getCommonData();
        httpReqData.put("account", account);
        httpReqData.put("password", psd);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //手机号登录参数
    public static String userPhoneLogin(String phone, String psd) {
        getCommonData();
        httpReqData.put("phone", phone);
        httpReqData.put("password", psd);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //绑定手机号
    public static String bindPhone(String code, String phone, String account, String token) {
        getCommonData();
        httpReqData.put("account", account);
        httpReqData.put("token", token);
        httpReqData.put("phone", phone);
        httpReqData.put("code", code);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //解绑手机号
    public static String unbindPhone(String code,String phone, String token) {
        getCommonData();
        httpReqData.put("token", token);
        // The account is read from GarmeVikSDKBean.currentAccont, so that field must hold the
        // intended account before this call.
        httpReqData.put("account", GarmeVikSDKBean.currentAccont);
        httpReqData.put("phone", phone);
        httpReqData.put("code", code);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);

        return GarmeVikMap2String.mapToString(httpReqData);
    }



    //创建订单
    public static String createOrder(HuChipayInfo payInfo) {
        getCommonData();
        // Account and token come from the platform's logged-in user, so that user info must be set
        // before an order is built; the remaining fields are copied from payInfo unchanged.
        httpReqData.put("account", GarmeVikPlatform.getInstance().mUserInfo.getUserAccount());
        httpReqData.put("token", GarmeVikPlatform.getInstance().mUserInfo.getUserToken());
        httpReqData.put("user_id", payInfo.user_id);
        httpReqData.put("goods_id", payInfo.goods_id);
        httpReqData.put("goods_name", payInfo.goods_name);
        httpReqData.put("amount", payInfo.amount);
        httpReqData.put("game_trade_no", payInfo.game_trade_no);
        httpReqData.put("server_id", payInfo.server_id);
        httpReqData.put("server_name", payInfo.server_name);
        httpReqData.put("role_id", payInfo.role_id);
        httpReqData.put("role_name", payInfo.role_name);
        httpReqData.put("role_level", payInfo.role_level);

        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //获取公告参数
    public static String getAnnouncement() {
        getCommonData();
        // is_notice is the only field beyond the common set.
        httpReqData.put("is_notice", 1);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }



    // 获取手机号的服务器请求参数
    public static String getPhoneNumber(String token,String authCode,String type) {
        getCommonData();

        String sign;
        // The caller's token and type are sent under the server's names login_token and tel_op.
        httpReqData.put("login_token", token);
        httpReqData.put("auth_code", authCode);
        httpReqData.put("tel_op", type);
        sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);

        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //检查实名认证信息
    public static  String checkUserInfo(String name, String idCard) {
        getCommonData();
        // Unlike realIdCard, this takes account and token from the platform's current user rather
        // than from parameters.
        httpReqData.put("account", GarmeVikPlatform.getInstance().mUserInfo.getUserAccount());
        httpReqData.put("token", GarmeVikPlatform.getInstance().mUserInfo.getUserToken());
        httpReqData.put("name",name);
        httpReqData.put("card",idCard);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //平台登录上报
    public static String loginReport(String userId) {
        getCommonData();
        httpReqData.put("user_id", userId);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

    //角色信息上报
    public static String roleReport(String userId, String serverId, String roleId, int level, String vip, String roleName) {
        getCommonData();
        httpReqData.put("user_id", userId);
        httpReqData.put("server_id", serverId);
        httpReqData.put("role_id", roleId);
        // role_level goes in as an Integer, while vip and the ids go in as Strings.
        httpReqData.put("role_level", level);
        httpReqData.put("vip", vip);
        httpReqData.put("role_name", roleName);
        String sign = GarmeVikMD5.md5(httpReqData, GarmeVikSDKBean.appKey);
        httpReqData.put("sign", sign);
        return GarmeVikMap2String.mapToString(httpReqData);
    }

}

/*
 * CabbageClientSDK copies each string field into its login Bundle, and isReg as text.
 */
package garmevik.jedigames.platform;

/**
 * 登录结果回调，code 为 0 表示登录成功
 */
public interface GarmeVikCallback {
    void callback(int code, String userId, String token, String nickname, String headurl,
                  String time, String sign, String isIdcard, int isReg);
}

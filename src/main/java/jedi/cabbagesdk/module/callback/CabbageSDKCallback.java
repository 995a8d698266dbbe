package jedi.cabbagesdk.module.callback;

import org.json.JSONObject;

/**
 * 结果回调：给游戏的回调（code 为 LOGIN_SUCCESS 等），也用于 CabbageHttp 的请求结果
 */
public interface CabbageSDKCallback {
    void onResult(String code, JSONObject jsonObject);
}

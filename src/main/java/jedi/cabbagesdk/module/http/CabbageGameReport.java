/*
 * Sends the one-time device activation report. A SharedPreferences flag, set to "1" only after the
 * backend answers with success, stops all later calls. A static in-flight flag stops a second
 * request while one is pending.
 */
package jedi.cabbagesdk.module.http;

import android.content.Context;
import android.content.SharedPreferences;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.json.JSONObject;

/**
 * 设备首次激活上报：每次安装只在后台确认成功前上报，成功后记录在本地
 */
public class CabbageGameReport {
    private static final String SP_FILE = "CABBAGE_SDK_ACTIVATION";
    private static final String KEY = "is_activation";
    private static boolean isReporting = false;

    public static void reportFirtActivation(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        if (isReporting || "1".equals(sp.getString(KEY, "0"))) {
            return;
        }
        // Cleared in the callback on every outcome, so a failed report is tried again on the next
        // call.
        isReporting = true;
        new CabbageHttp().sendGet(CabbageConf.URL_HOST + "/api/user/first_up", CabbageClientParams.firstActivation(), 1, new CabbageSDKCallback() {
            @Override
            public void onResult(String code, JSONObject jsonObject) {
                isReporting = false;
                CabbageLog.debug("CabbageGameReport", "first_up =" + jsonObject);
                if (CabbageHttp.HTTP_REQUEST_SUCCESS.equals(code)) {
                    // commit writes synchronously, and the flag is stored only for a success
                    // answer.
                    sp.edit().putString(KEY, "1").commit();
                }
            }
        });
    }
}

/*
 * Output stays off until setDebug(true). The flag is static, so it applies to every caller in the
 * process.
 */
package garmevik.jedigames.platform;

import android.util.Log;

/**
 * SDK 日志，只在调试模式下输出
 */
public class GarmeVikPlatformLogger {
    private static final String TAG = "garmevik";
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void doLogger(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}

/*
 * Debug logging gated by CabbageConf.showLog, which is checked on every call, so toggling it takes
 * effect at once.
 */
package jedi.cabbagesdk.module.util;

import android.util.Log;

import jedi.cabbagesdk.module.conf.CabbageConf;

/**
 * 聚合 SDK 日志，CabbageSDK.isShowLog(true) 后输出
 */
public class CabbageLog {
    public static void debug(String tag, String msg) {
        if (CabbageConf.showLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

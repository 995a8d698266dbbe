/*
 * Each getter asks TelephonyManager for one identifier and turns any exception into null. That
 * includes a SecurityException when permission is missing and the NullPointerException when no
 * telephony service exists. Index 0 and 1 select the two SIM slots.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 读取 IMEI / MEID。没有读取手机状态权限或设备没有时返回 null
 */
public class GarmeVikGetImeiUtil {
    public static String getImei1(Context context) {
        try {
            return getTelephony(context).getImei(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImei2(Context context) {
        try {
            return getTelephony(context).getImei(1);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMeid(Context context) {
        try {
            return getTelephony(context).getMeid();
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

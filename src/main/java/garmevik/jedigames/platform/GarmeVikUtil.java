/*
 * Static helpers: a toast poster and one shared loading dialog, SharedPreferences access by file
 * name, and time helpers that share DATE_FORMAT with GarmeVikFormatCurrentData. It also has
 * device, network and signature readers, most of which return a fallback string instead of
 * throwing. sLoading is the only mutable shared state, and it is touched only inside UI-thread
 * runnables.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * SDK 工具方法：提示、加载框、本地配置、时间和设备信息
 */
public class GarmeVikUtil {
    /**
     * Matches 11 digits starting with 1 whose second digit is 3–9, e.g. "13000000000" matches
     * while "12000000000" does not.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * A single dialog shared across activities. It is read and written only in runnables posted to
     * the UI thread.
     */
    private static GarmeVikLoading sLoading;

    //可在任意线程调用，提示在 UI 线程显示
    public static void showToast(final Context context, final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // For an Activity, runOnUiThread posts the toast, or runs it at once if already on the UI
        // thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(show);
        } else {
            // Any other context shows the toast on the calling thread directly.
            show.run();
        }
    }

    public static void showHttpLoading(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips a finishing activity and an already-showing dialog, so overlapping
                // requests produce one dialog.
                if (activity.isFinishing() || (sLoading != null && sLoading.isShowing())) {
                    return;
                }
                sLoading = new GarmeVikLoading(activity);
                sLoading.show();
            }
        });
    }

    public static void hideHttpLoading(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sLoading != null && sLoading.isShowing()) {
                    sLoading.dismiss();
                }
                // Reset even when nothing was showing, so the next show builds a fresh dialog for
                // its own activity.
                sLoading = null;
            }
        });
    }

    //读取 spFile 中的值，返回值类型与默认值一致
    public static Object getParam(Context context, String spFile, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(spFile, Context.MODE_PRIVATE);
        // A Long default reads a long. Any other default is cast to String and read as a string.
        if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    public static void setParam(Context context, String spFile, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spFile, Context.MODE_PRIVATE).edit();
        if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Non-Long values are stored as text, e.g. Integer 5 becomes "5" and must be read back
            // with a String default.
            editor.putString(key, String.valueOf(object));
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    //今晚24点的时间戳（毫秒）
    public static long getTimesnight() {
        Calendar cal = Calendar.getInstance();
        // Lenient Calendar rolls hour 24 over, so a call at 15:30 returns 00:00 at the start of
        // the next day.
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static String getStringDate() {
        // Uses the same pattern so getTimeRange can parse the result.
        return new SimpleDateFormat(GarmeVikFormatCurrentData.DATE_FORMAT, Locale.CHINA).format(new Date());
    }

    public static boolean isPhone(Context context, String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String isWifiOrMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected non-Wi-Fi network, Ethernet included, reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    //设备伪唯一标识：由设备硬件信息生成，重装应用后不变
    public static String getUniquePsuedoID() {
        // Each digit is a field's length mod 10, e.g. a 12-character BOARD adds '2', giving "35"
        // followed by six digits.
        String devIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        // The two int hashCodes are widened to long and used as the UUID halves. The same build
        // fields always give the same id, and devices with identical build fields share one.
        return new UUID(devIDShort.hashCode(), hardware.hashCode()).toString();
    }

    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // Returns "" when there is no Wi-Fi service or connection info.
            return info == null ? "" : String.valueOf(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4, so IPv6 is skipped. The first match in interface
                    // enumeration order wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            GarmeVikPlatformLogger.doLogger("getPhoneIp =" + e);
        }
        return "";
    }

    public static String getSerialNumber() {
        try {
            return Build.getSerial();
        } catch (Exception e) {
            // Without permission, getSerial throws SecurityException, and the result is "unknown".
            return Build.UNKNOWN;
        }
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Gives width then height in pixels, e.g. "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    //应用签名的 MD5
    public static String getSignMd5Str(Context context) {
        try {
            // Reads the signing certificates, and only the first one is hashed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            // Yields 32 lowercase hex characters.
            return GarmeVikMD5.toHex(digest);
        } catch (Exception e) {
            return "";
        }
    }
}

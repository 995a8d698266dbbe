/*
 * Asks PackageManager for the package's info. A successful lookup returns true, and
 * NameNotFoundException returns false.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查设备上是否安装了微信
 */
public class GarmeVikAppExisted {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

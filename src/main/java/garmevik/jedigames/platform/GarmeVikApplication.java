/*
 * Runs once as the process starts, filling static GarmeVikSDKBean fields that the SDK dialogs and
 * requests read later. The device identifier falls back from the first IMEI to the second, then to
 * the MEID, moving on only while the value is null or empty, and device_num copies the final
 * result. appKey and gameID always come from manifest meta-data. productId and productKey come
 * from META-INF/mp.properties when that resource exists, and from meta-data otherwise.
 */
package garmevik.jedigames.platform;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bun.miitmdid.core.JLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Collects device identifiers and SDK configuration into GarmeVikSDKBean once at process start,
 * before any SDK screen runs.
 */
public class GarmeVikApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure to initialize the identifier library is printed, and startup continues.
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /***************** 以下信息用于采集设备信息 ************************/

        GarmeVikSDKBean.mac = GarmeVikUtil.getLocalMacAddress(this);
        GarmeVikSDKBean.ip = GarmeVikUtil.getPhoneIp();    //获取ip
        GarmeVikSDKBean.serial = GarmeVikUtil.getSerialNumber();
        GarmeVikSDKBean.androidID = GarmeVikUtil.getAndroidID(this);


        GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei1(this);

        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei2(this);

        }
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getMeid(this);
        }
        // Copies whichever value the chain above produced, which may still be null or empty.
        GarmeVikSDKBean.device_num = GarmeVikSDKBean.imei;

        GarmeVikSDKBean.uuid = GarmeVikUtil.getUniquePsuedoID();

        GarmeVikSDKBean.device_os = GarmeVikUtil.getSystemModel();
        GarmeVikSDKBean.device_system = GarmeVikUtil.getSystemVersion();
        GarmeVikSDKBean.device_factory = GarmeVikUtil.getDeviceBrand();
        GarmeVikSDKBean.device_screen = GarmeVikUtil.getScreenSize(this);
        GarmeVikSDKBean.net_work = GarmeVikUtil.isWifiOrMobile(this);


        GarmeVikSDKBean.packageName = getPackageName();
        GarmeVikSDKBean.signMd5 = GarmeVikUtil.getSignMd5Str(getApplicationContext());


        /*从 manifest 的 meta-data 读取配置*/
        ApplicationInfo appInfo = null;
        // If the package lookup throws, appInfo stays null; the meta-data reads below need appInfo
        // and its metaData to be non-null.
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // String.valueOf turns a missing meta-data key into the text "null" rather than a null
        // reference.
        GarmeVikSDKBean.appKey = String.valueOf(appInfo.metaData.get("GARMEVIK_APPKEY"));
        GarmeVikSDKBean.gameID = String.valueOf(appInfo.metaData.get("GARMEVIK_GAME_ID"));


        /*优先读取 META-INF/mp.properties*/
        try {
            Properties prop;
            String file = "/META-INF/mp.properties";
            // The leading slash makes the lookup start at the classpath root, so the file must be
            // packaged at META-INF/mp.properties.
            URL fileURL = getApplicationContext().getClass().getResource(file);
            if (fileURL != null) {
                prop = new Properties();
                InputStream in = getApplicationContext().getClass().getResourceAsStream(file);
                prop.load(in);
                in.close();
                // Unlike the meta-data branch, getProperty returns a real null when a key is
                // absent from the file.
                GarmeVikSDKBean.productId = prop.getProperty("GARMEVIK_PRODUCT_ID");
                GarmeVikSDKBean.productKey = prop.getProperty("GARMEVIK_PRODUCT_KEY");
            } else {
                /*没有该文件时回退到 meta-data*/
                GarmeVikSDKBean.productId = String.valueOf(appInfo.metaData.get("GARMEVIK_PRODUCT_ID"));
                GarmeVikSDKBean.productKey = String.valueOf(appInfo.metaData.get("GARMEVIK_PRODUCT_KEY"));
            }
        } catch (IOException e) {
            // On a read failure the product fields keep whatever values they had before this
            // method ran.
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}

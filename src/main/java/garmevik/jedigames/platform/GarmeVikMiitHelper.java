/*
 * getDeviceIds registers this object with the MSA SDK. onIds then stores the three ids in
 * GarmeVikSDKBean's static fields and passes them to the updater as one text block. Code that
 * reads those fields should wait for OnIdsAvalid.
 */
package garmevik.jedigames.platform;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

/**
 * 通过移动安全联盟（MSA）读取设备的 OAID / VAID / AAID，存入 GarmeVikSDKBean，
 * 读取结束后（设备不支持时也一样）回调 OnIdsAvalid
 */
public class GarmeVikMiitHelper implements MdidSdkHelper.IdsListener {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    private AppIdsUpdater appIdsUpdater;

    public GarmeVikMiitHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        MdidSdkHelper.requestIds(context, this);
    }

    @Override
    public void onIds(boolean isSupport, String oaid, String vaid, String aaid) {
        // Null ids are stored as empty strings, so later readers never see null.
        GarmeVikSDKBean.oaid = oaid == null ? "" : oaid;
        GarmeVikSDKBean.vaid = vaid == null ? "" : vaid;
        GarmeVikSDKBean.aaid = aaid == null ? "" : aaid;
        GarmeVikPlatformLogger.doLogger("MSA isSupport =" + isSupport);
        if (appIdsUpdater != null) {
            // With oaid "X" and the other two absent, the text is "OAID:X\nVAID:\nAAID:".
            appIdsUpdater.OnIdsAvalid("OAID:" + GarmeVikSDKBean.oaid + "\nVAID:" + GarmeVikSDKBean.vaid
                    + "\nAAID:" + GarmeVikSDKBean.aaid);
        }
    }
}

/*
 * Stand-in for the MSA device-identifier service (a device service that cannot be had here).
 * It answers, on the caller's thread, that the device supports no OAID/VAID/AAID: unsupported,
 * with empty identifiers. Before JLibrary.InitEntry it answers the same.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    public interface IdsListener {
        void onIds(boolean isSupport, String oaid, String vaid, String aaid);
    }

    public static void requestIds(Context context, IdsListener listener) {
        listener.onIds(false, "", "", "");
    }
}

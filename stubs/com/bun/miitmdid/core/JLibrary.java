/*
 * Stand-in for the MSA device-identifier library's loader (a device service that cannot be had
 * here). There is no native library to load, so InitEntry has nothing to do; the device gives no
 * identifiers (see MdidSdkHelper).
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}

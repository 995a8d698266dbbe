/*
 * Process-wide mutable holder for app, device and login values. Every field is public static with
 * no synchronization. All fields start as null or 0, except is_show_debug_ui, which holds the
 * string "false" rather than a boolean.
 */
package com.jedi.cabbagesdk.base;

/**
 * 聚合 SDK 的应用、设备和登录信息，在 CabbageSDK 初始化时填入
 */
public class CabbageSDKAPP {
    public static String thirdChannelID;
    public static String thirdChannelFlag;
    public static String packageName;
    public static String appKey;
    public static String gameID;
    public static String is_show_debug_ui = "false";
    public static String packageId;
    public static String signMd5;
    public static String mac;
    public static String ip;
    public static String serial;
    public static String androidID;
    public static String imei;
    public static String uuid;
    public static String device_num;
    public static String device_os;
    public static String device_system;
    public static String device_factory;
    public static String device_screen;
    public static String net_work;
    public static String sPromoter;
    public static String sChannel;
    public static String jh_userid;
    /**
     * A plain int, so it reads 0 until something assigns it.
     */
    public static int channel_is_reg;
}

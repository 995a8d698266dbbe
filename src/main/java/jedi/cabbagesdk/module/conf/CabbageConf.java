/*
 * Process-wide settings: the backend host, fixed once at class load, and a mutable log switch.
 */
package jedi.cabbagesdk.module.conf;

/**
 * 聚合 SDK 配置。系统属性 cabbage.url_host 可把后台地址指向别处，例如本机的后台
 */
public class CabbageConf {
    public static final String URL_HOST = System.getProperty("cabbage.url_host", "https://sdk-api.example");
    public static boolean showLog = false;
}

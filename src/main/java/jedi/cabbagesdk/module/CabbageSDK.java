/*
 * Connects a game's callback (sdkCallbackToCP) to a channel client SDK (CabbageClientSDK) and to a
 * backend reached through CabbageHttp. onCreate must run first: it builds the permission list and
 * requests those permissions, and then afterGetPermissions fills the static CabbageSDKAPP fields
 * with manifest meta-data and device identifiers, registers resultCallback and inits the channel
 * SDK. Game calls such as login, pay, submitACHV and logout are forwarded to the channel SDK. The
 * channel answers through resultCallback, which for login and pay first asks the backend and only
 * then reports to the game. After each order a static Timer polls the backend every 20 seconds,
 * going through a static Handler; most flags and the Context are static, so every instance shares
 * them.
 */
package jedi.cabbagesdk.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import channel.huchi.sdk.CabbageClientSDK;

import garmevik.jedigames.platform.GarmeVikGetImeiUtil;
import garmevik.jedigames.platform.GarmeVikMiitHelper;
import garmevik.jedigames.platform.GarmeVikUtil;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.jedi.cabbagesdk.base.CabbageSDKListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.http.CabbageClientParams;
import jedi.cabbagesdk.module.http.CabbageGameReport;
import jedi.cabbagesdk.module.http.CabbageHttp;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.view.CabbageWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton obtained through getsInst; the activity lifecycle methods must be forwarded to it,
 * with onCreate first, because mContext and mClientSDK are only set there.
 */
public class CabbageSDK implements BaseCabbageSDK, SDKActivityLifecycle {
    /**
     * Guards the one-time init in onCreate and is cleared in onDestroy.
     */
    static boolean isInit = false;
    /**
     * Activity used to start the switch-pay web view and to post pay callbacks to the UI thread;
     * it is set in afterGetPermissions, so it stays null until permissions have been handled.
     */
    public static Activity uiActivity;
    /**
     * Channel SDK instance taken in onCreate; most forwarding methods use it without a null check,
     * so they need onCreate to have run.
     */
    private CabbageClientSDK mClientSDK;
    /**
     * Game-side receiver of every result string such as LOGIN_SUCCESS or PAY_FAIL.
     */
    private CabbageSDKCallback sdkCallbackToCP;
    private boolean isLoginSuccess = false;

    private ApplicationInfo appInfo;
    /**
     * First Activity passed to onCreate; it is cast back to Activity wherever UI-thread work or
     * permission requests are needed.
     */
    private static Context mContext;

    /**
     * Set to true on grant, on denial and on pre-M devices alike, so it records that the
     * permission step has finished rather than that every permission was granted.
     */
    private static boolean isAllGranted;
    private static final int REQUEST_CODE = 1080;
    private static int certificationCode;
    private static boolean isCallBackPermission = false;
    private GarmeVikMiitHelper miitHelper;
    private static boolean isRefuse = false;
    private static boolean isGuestLogin = false;
    /**
     * Returns the channel SDK instance, which is null until onCreate has run.
     */
    public CabbageClientSDK getmClientSDK() {
        return mClientSDK;
    }

    /**
     * Set after the grant path has run afterGetPermissions, so that a later denial callback does
     * not run the init a second time.
     */
    private static boolean isPermissionHandled = false;
    /**
     * Permissions requested in getPermissions, built in onCreate from the caller's list.
     */
    private static List<String> mPermissions = new ArrayList<>();


    /**
     * Volatile so that the double-checked locking in getsInst publishes a fully built instance to
     * other threads.
     */
    private volatile static CabbageSDK sInst;

    /**
     * Double-checked lazy creation: the unsynchronized check skips the lock once the instance
     * exists, and the inner check stops two threads that both passed the first check from creating
     * two instances.
     */
    public static CabbageSDK getsInst() {
        if (sInst == null) {
            synchronized (CabbageSDK.class) {
                if (sInst == null) {
                    sInst = new CabbageSDK();
                }
            }
        }
        return sInst;
    }

    @Override
    public void login() {
        // Index 1 of a new stack trace is the frame that called login, so the log names the
        // calling class.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String callerClassName = caller.getClassName();
        Log.i("GQ", "current_ =" + callerClassName);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mClientSDK.doLogin();
            }
        });
    }

    /**
     * Runs the same channel login as login() on mContext's UI thread.
     */
    public void login(Activity activity) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mClientSDK.doLogin();

            }
        });
    }

    /**
     * Asks the backend to create an order, then hands the order to the channel SDK or opens a web
     * page. The bundle is the game's order and is filled in place with the server's trade number,
     * callback url and params before doPay receives it.
     */
    @Override
    public void pay(final Bundle bundle) {
        CabbageHttp cabbageHttp = new CabbageHttp();
        CabbageLog.debug("JEDI_XCC", "CABBAGE_SDK_PAY :" + CabbageConf.URL_HOST + "/api/pay/create");
        // Async GET to /api/pay/create with parameters built from the game's bundle; the result is
        // reported through the anonymous callback.
        cabbageHttp.sendGet(CabbageConf.URL_HOST + "/api/pay/create", CabbageClientParams.getPayData(bundle), 1, new CabbageSDKCallback() {
            @Override
            public void onResult(String code, JSONObject jsonObject) {
                // Only the success and fail codes are handled; any other code from CabbageHttp is
                // ignored, so the game hears nothing for it.
                switch (code) {
                    case CabbageHttp.HTTP_REQUEST_SUCCESS:
                        /**
                         * 成功给channel 传递 sdk_info  下单号 回调地址
                         */
                        try {
                            // Each field is re-parsed from the "data" string. A missing sdk_info,
                            // jh_trade_no, jh_callback_url or switch_pay throws, is caught below,
                            // and goes to the CP as PAY_FAIL.
                            if (new JSONObject(jsonObject.getString("data")).getString("sdk_info") != null) {
                                bundle.putString("sdk_info", new JSONObject(jsonObject.getString("data")).getString("sdk_info"));

                            }
                            bundle.putString("jh_trade_no", new JSONObject(jsonObject.getString("data")).getString("jh_trade_no"));
                            bundle.putString("jh_callback_url", new JSONObject(jsonObject.getString("data")).getString("jh_callback_url"));
                            bundle.putString("pay_params", new JSONObject(jsonObject.getString("data")).optString("params", ""));

                            // switch_pay 1 sends the player to a web page instead of the channel
                            // pay; any other value continues to doPay.
                            int can_switch = new JSONObject(jsonObject.getString("data")).getInt("switch_pay");
                            Log.d("XCC", "can_switch =" + can_switch);
                            if (can_switch == 1) {
                                String switch_pay_url = new JSONObject(jsonObject.getString("data")).getString("switch_pay_url");
                                // The web view is started with uiActivity, which is null if
                                // afterGetPermissions has not yet run.
                                Intent intent = new Intent(uiActivity, CabbageWebView.class);
                                // urlExtras holds only the url for the web view. The order bundle
                                // filled above is not passed on.
                                Bundle urlExtras = new Bundle();
                                urlExtras.putString("url", switch_pay_url);
                                intent.putExtras(urlExtras);
                                uiActivity.startActivity(intent);
                                // Cancels any earlier polling Timer and clears the field, so
                                // startTimer builds a new Timer with its count reset to 0.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                startTimer();
                                return;
                            }

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // doPay runs on the UI thread, and the polling Timer is
                                    // restarted only after it has been called.
                                    mClientSDK.doPay(bundle);
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    startTimer();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception message becomes the fail message, with the result code
                            // -1.
                            doCpPayCallback(-1, String.valueOf(e.getMessage()));
                        }
                        break;
                    case CabbageHttp.HTTP_REQUEST_FAIL:
                        CabbageLog.debug("JEDI_XCC", "支付失败 :" + jsonObject.toString());
                        // The server's JSON is passed to the game unchanged as the PAY_FAIL
                        // payload.
                        sdkCallbackToCP.onResult("PAY_FAIL", jsonObject);
                        break;
                    default:
                        break;
                }


            }
        });


    }

    /**
     * Wraps a pay outcome as JSON for the game on uiActivity's UI thread, and does nothing when no
     * callback is set. For example, code -1 with msg "x" gives PAY_FAIL with
     * {"result":"-1","msg":"x"}, while code 0 gives PAY_SUCCESS with result "0".
     */
    public void doCpPayCallback(final int code, final String msg) {
        if (sdkCallbackToCP != null) {
            uiActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        Map<String, String> resultData = new HashMap<>();
                        resultData.put("result", "0");
                        resultData.put("msg", msg);
                        sdkCallbackToCP.onResult("PAY_SUCCESS", new JSONObject(resultData));

                    } else {
                        CabbageLog.debug("CBG_XCC", "PAY_FAIL =" + msg);
                        Map<String, String> errorResultData = new HashMap<>();
                        errorResultData.put("result", String.valueOf(code));
                        errorResultData.put("msg", msg);
                        sdkCallbackToCP.onResult("PAY_FAIL", new JSONObject(errorResultData));
                    }

                }
            });

        }
    }


    /**
     * Copies the role data into a flat Bundle of strings under the channel's key names and passes
     * it to doSubmitACHV; level and dataType are turned into decimal strings, so level 12 is sent
     * as "12".
     */
    @Override
    public void submitACHV(CabbageSDKACHV achv) {


        Bundle bundle = new Bundle();
        String roleId = achv.getRoleId();
        String roleName = achv.getRoleName();
        String serverName = achv.getServerName();
        String serverID = achv.getServerID();
        String roleCTime = achv.getRoleCTime();
        String openUID = achv.getOpenUID();
        String roleLevelMTime = achv.getRoleLevelMTime();
        int level = achv.getLevel();
        int dataType = achv.getDataType();

        // is_show_debug_ui is built with String.valueOf from manifest meta-data, so a missing key
        // yields the text "null", and only the exact text "true" shows the dialog.
        if (CabbageSDKAPP.is_show_debug_ui.equals("true")) {
            String title = null;
            // dataType 1 to 5 pick a dialog title; any other value leaves the title null and the
            // dialog shows with no title.
            switch (dataType) {
                case 1:
                    title = "创建角色";
                    break;
                case 2:
                    title = "角色登录";
                    break;
                case 3:
                    title = "角色升级";
                    break;
                case 4:
                    title = "元宝变更";
                    break;
                case 5:
                    title = "登出游戏";
                    break;
            }

            showDebugUI(title, "角色Id =" + roleId + "\n" + "角色名 =" + roleName + "\n" + "服务器名 =" + serverName + "\n" + "服务器ID =" + serverID + "\n" + "角色创建时间 =" + roleCTime + "\n" + "角色openuid =" + openUID + "\n" + "角色升级时间 =" + roleLevelMTime + "\n" + "角色等级 =" + level);
        }


        bundle.putString("openUID", openUID);
        bundle.putString("role_id", roleId);
        bundle.putString("role_name", roleName);
        bundle.putString("role_level", String.valueOf(level));
        bundle.putString("server_name", serverName);
        bundle.putString("server_id", serverID);
        bundle.putString("register_time", roleCTime);
        bundle.putString("level_time", roleLevelMTime);
        bundle.putString("event_type", String.valueOf(dataType));
        // Builds a one-line dump for the log, such as "Bundle{ role_id => 7; ... }Bundle"; the key
        // order follows the Bundle's keySet.
        String bundleText = "Bundle{";

        for (String key : bundle.keySet()) {
            bundleText += " " + key + " => " + bundle.get(key) + ";";
        }

        bundleText += " }Bundle";
        Log.d("xcc_submit", "submit_data = " + bundleText);

        mClientSDK.doSubmitACHV(bundle);

    }

    /**
     * Asks the channel SDK to exit; the result comes back as EXIT_SUCCESS or EXIT_FAIL through
     * resultCallback.
     */
    @Override
    public void exitApp() {
        Log.d("xcc", "exitApp");
        mClientSDK.doExitApp();
    }

    /**
     * Asks the channel SDK to log out; resultCallback then clears isLoginSuccess and resets
     * timerCount on LOGOUT_SUCCESS.
     */
    @Override
    public void logout() {
        mClientSDK.doLogout();
        Log.d("XCC", "logout");
    }

    /**
     * Sets the static isGuestLogin flag.
     */
    public void doGuestLogin() {
        isGuestLogin = true;
    }

    @Override
    public void startCpaturer(Bitmap bitmap) {
        mClientSDK.startCpaturer(bitmap);
    }

    /**
     * Uses the channel singleton directly rather than mClientSDK, so it does not depend on
     * onCreate having stored the instance.
     */
    @Override
    public void verify(Activity activity) {
        CabbageClientSDK.getInstance().doVerify(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CabbageClientSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Activity activity, List<String> permissions) {
        Log.d("XCC", "onCreate");
        Log.d("XCC", "isInit = " + isInit);
        // isInit is static, so the rest of this block runs once until onDestroy clears it. Other
        // onCreate calls in between keep the first Activity as mContext.
        if (!isInit) {
            // Keeps the Activity as the SDK-wide Context; later casts to Activity rely on this
            // being an Activity.
            mContext = activity;
            isInit = true;
            mClientSDK = CabbageClientSDK.getInstance();
            // Builds a list one longer than the input, ending with WRITE_EXTERNAL_STORAGE, and
            // replaces each coarse or fine location entry with WRITE_EXTERNAL_STORAGE. For
            // example, [CAMERA, ACCESS_FINE_LOCATION] becomes [CAMERA, WRITE_EXTERNAL_STORAGE,
            // WRITE_EXTERNAL_STORAGE].
            mPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.size() + 1; i++) {
                if (i == permissions.size()) {
                    mPermissions.add(i, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    if (permissions.get(i).equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions.get(i).equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        mPermissions.add(i, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        mPermissions.add(i, permissions.get(i));
                    }
                }

            }

            // Runtime permissions exist from Android 6.0 (M) on, and they apply only when the app
            // targets an API level above 22. Otherwise install-time grants apply, so the init runs
            // at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (mContext.getApplicationInfo().targetSdkVersion) > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getPermissions();
            } else {
                isAllGranted = true;
                afterGetPermissions();
            }
        }

    }

    /**
     * Second stage of init, run once the permission step is done: it reads the manifest meta-data
     * into CabbageSDKAPP, collects device identifiers, registers resultCallback and inits the
     * channel SDK. It also schedules the first-activation report from two places.
     */
    private void afterGetPermissions() {
        Log.d("XCC", "获取数据");
        try {
            // Only NameNotFoundException is caught here; a missing meta-data key gives the text
            // "null" through String.valueOf instead of throwing.
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            CabbageSDKAPP.thirdChannelID = String.valueOf(appInfo.metaData.get("THIRD_CHANNEL_APP_ID"));
            CabbageSDKAPP.thirdChannelFlag = String.valueOf(appInfo.metaData.get("THIRD_CHANNEL_NAME"));
            Log.d("XCC", "CabbageSDKAPP.thirdChannelFlag =" + CabbageSDKAPP.thirdChannelFlag);
            CabbageSDKAPP.packageName = mContext.getPackageName();
            CabbageSDKAPP.appKey = String.valueOf(appInfo.metaData.get("CABBAGE_APPKEY"));
            CabbageSDKAPP.gameID = String.valueOf(appInfo.metaData.get("CABBAGE_GAME_ID"));
            CabbageSDKAPP.is_show_debug_ui = String.valueOf(appInfo.metaData.get("CABBAGE_DEBUG_UI_SHOW"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The channel properties resource decides packageId. A missing file or a missing key gives
        // null and so "9999", while a read error gives "" and keeps "".
        String channel = getProperty("package_id");
        if (channel == null) {
            channel = "9999";
        }
        CabbageSDKAPP.packageId = channel;


        // uiActivity is set only here, so pay and doCpPayCallback can use it only after the
        // permission step has finished.
        uiActivity = (Activity) mContext;
        CabbageSDKAPP.signMd5 = GarmeVikUtil.getSignMd5Str(mContext);
        CabbageSDKAPP.mac = GarmeVikUtil.getLocalMacAddress(mContext);
        CabbageSDKAPP.ip = GarmeVikUtil.getPhoneIp();
        CabbageSDKAPP.serial = GarmeVikUtil.getSerialNumber();
        CabbageSDKAPP.androidID = GarmeVikUtil.getAndroidID(mContext);
        // The IMEI falls back in order: slot 1, then slot 2, then the MEID. Each fallback is tried
        // only when the value so far is null or empty, and the final value also becomes
        // device_num.
        CabbageSDKAPP.imei = GarmeVikGetImeiUtil.getImei1(mContext);
        if (CabbageSDKAPP.imei == null || CabbageSDKAPP.imei.isEmpty()) {
            CabbageSDKAPP.imei = GarmeVikGetImeiUtil.getImei2(mContext);
        }

        if (CabbageSDKAPP.imei == null || CabbageSDKAPP.imei.isEmpty()) {
            CabbageSDKAPP.imei = GarmeVikGetImeiUtil.getMeid(mContext);
        }

        CabbageSDKAPP.uuid = GarmeVikUtil.getUniquePsuedoID();
        CabbageSDKAPP.device_num = CabbageSDKAPP.imei;
        CabbageSDKAPP.device_os = GarmeVikUtil.getSystemModel();
        CabbageSDKAPP.device_system = GarmeVikUtil.getSystemVersion();
        CabbageSDKAPP.device_factory = GarmeVikUtil.getDeviceBrand();
        CabbageSDKAPP.device_screen = GarmeVikUtil.getScreenSize(mContext);
        CabbageSDKAPP.net_work = GarmeVikUtil.isWifiOrMobile(mContext);

        // Promoter and channel start empty on each init.
        CabbageSDKAPP.sPromoter = "";
        CabbageSDKAPP.sChannel = "";

        // The helper calls back once device ids are available, and that callback triggers the
        // first-activation report.
        miitHelper = new GarmeVikMiitHelper(new GarmeVikMiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                Log.d("XCC", "ids =" + ids);

                CabbageGameReport.reportFirtActivation(CabbageSDK.mContext);
            }
        });
        // The listener is registered before init, so that callbacks from init reach
        // resultCallback.
        mClientSDK.setCabbageSDKListener(resultCallback);
        mClientSDK.init(mContext);

        // The ad module is loaded by name through reflection, so builds without it only log the
        // ClassNotFoundException and carry on.
        try {
            Class<?> adModuleClass = Class.forName("cabbage.ad.module.CabbageADModule");
            Object adModule = adModuleClass.newInstance();
            java.lang.reflect.Method method = adModuleClass.getDeclaredMethod("onHasPermission", Context.class);
            method.invoke(adModule, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        miitHelper.getDeviceIds(mContext);

        // The first-activation report is also run after 3000 ms, whether or not the ids callback
        // has fired, so reportFirtActivation can be called twice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                CabbageGameReport.reportFirtActivation(CabbageSDK.mContext);
            }
        }, 3000);


    }


    /**
     * Requests one permission on demand and reports AUTHORIZATION_SUCCESS only when every
     * requested permission is granted.
     */
    public void Authorize(final String permission, final boolean ignoreError) {
        if (ignoreError) {
            // With ignoreError the request uses constantRequest, and AUTHORIZATION_FAIL is sent
            // only when the denial is permanent (never is true).
            XXPermissions.with((Activity) mContext).permission(permission).constantRequest().request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean all) {
                    if (all) {
                        sdkCallbackToCP.onResult("AUTHORIZATION_SUCCESS", null);
                    }
                }

                @Override
                public void noPermission(List<String> denied, boolean never) {
                    if (never) {
                        sdkCallbackToCP.onResult("AUTHORIZATION_FAIL", null);
                    }
                }
            });
        } else {
            XXPermissions.with((Activity) mContext).permission(permission).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean all) {
                    if (all) {
                        sdkCallbackToCP.onResult("AUTHORIZATION_SUCCESS", null);
                    }
                }

                @Override
                public void noPermission(List<String> denied, boolean never) {
                    // Without ignoreError, any denial, permanent or not, sends AUTHORIZATION_FAIL.
                    sdkCallbackToCP.onResult("AUTHORIZATION_FAIL", null);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Requests every entry of mPermissions through XXPermissions; both the grant and the denial
     * callback go on to afterGetPermissions, so init continues even when permissions are refused.
     */
    private void getPermissions() {
        Log.d("XCC", "getPermissions");
        XXPermissions.with((Activity) mContext)
                .permission(mPermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        Log.d("XCC", "hasAllPermissio");
                        // Marks the step as done before init, so that onResume may forward to the
                        // channel SDK.
                        isAllGranted = true;
                        afterGetPermissions();
                        // Set after the init, so that a denial callback arriving later does not
                        // repeat it.
                        isPermissionHandled = true;
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        Log.d("XCC", "noPermission");
                        // A denial still marks the step as done and lets the game receive
                        // FIRST_AUTHORIZATION_SUCCESS in onResume.
                        isAllGranted = true;
                        if (!isPermissionHandled) {
                            afterGetPermissions();
                        }
                    }
                });
    }

    /**
     * Replaced with a fresh Properties object on every getProperty call.
     */
    private Properties props;

    /**
     * Reads the key from /META-INF/channel.properties on the classpath each time it is called. It
     * returns null when the resource is absent, the stored value or null when it is present, and
     * "" if reading fails.
     */
    protected String getProperty(String key) {
        if (null != this.getClass().getResource("/META-INF/channel.properties")) {
            String value = "";
            // try-with-resources closes the stream even when load throws.
            try (InputStream in = this.getClass().getResourceAsStream("/META-INF/channel.properties")) {
                props = new Properties();
                props.load(in);

                value = props.getProperty(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return value;
        }
        return null;
    }

    @Override
    public void onStart(Activity activity) {
        mClientSDK.onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        mClientSDK.onRestart();
    }

    /**
     * The channel SDK's onResume and the one-time authorization callback both wait until the
     * permission step has set isAllGranted.
     */
    @Override
    public void onResume(Activity activity) {
        Log.d("XCC", "onResume");
        if (isAllGranted) {
            mClientSDK.onResume();
        }

        // isCallBackPermission is static and is never reset here, so FIRST_AUTHORIZATION_SUCCESS
        // reaches the game once per process; the callback must be set before that resume.
        if (isAllGranted && !isCallBackPermission) {
            isCallBackPermission = true;
            sdkCallbackToCP.onResult("FIRST_AUTHORIZATION_SUCCESS", null);
        }


    }

    @Override
    public void onPause(Activity activity) {
        mClientSDK.onPause();
    }

    @Override
    public void onStop(Activity activity) {
        mClientSDK.onStop();
    }

    /**
     * Forwards destroy to the channel SDK.
     */
    @Override
    public void onDestroy(Activity activity) {
        Log.d("xcc,", "sdk_onDestroy");
        mClientSDK.onDestroy();
        // Unregisters the channel listener and clears isInit, so that a recreated game activity
        // runs the init again and registers it anew.
        mClientSDK.unRegisterCabbageSDKListener();
        isInit = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        mClientSDK.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mClientSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the game's receiver. Only doCpPayCallback checks it for null, and every other path
     * calls it directly, so it must be set before onCreate and before any channel event.
     */
    public void setCabbageSDKCallback(CabbageSDKCallback sdkCallback) {

        sdkCallbackToCP = sdkCallback;

    }

    /**
     * Sets the static showLog flag in CabbageConf.
     */
    public void isShowLog(boolean show) {
        CabbageConf.showLog = show;
    }


    /**
     * channel 回调监听接口
     */
    private CabbageSDKListener resultCallback = new CabbageSDKListener() {
        // Turns each channel callback type into a result for the game. Login and pay success are
        // checked with the backend first, the other types are reshaped from the channel's Bundle,
        // INIT_SUCCESS and INIT_FAIL do nothing, and unknown types are ignored.
        @Override
        public void onCallBack(final String callbackType, final Bundle data) {

            switch (callbackType) {
                case "INIT_SUCCESS":
                    break;
                case "INIT_FAIL":

                    break;
                case "LOGIN_SUCCESS":
                    CabbageLog.debug("JEDI_XCC", "CHANNEL_LOGIN_SUCCESS");
                    // A channel login is confirmed with the backend at /api/user/login before the
                    // game hears of it.
                    CabbageHttp cabbageHttp = new CabbageHttp();
                    Log.d("XCC", "4 =" + data.getString("extend_4"));
                    cabbageHttp.sendGet(CabbageConf.URL_HOST + "/api/user/login", CabbageClientParams.getLoginData(data), 1, new CabbageSDKCallback() {
                        @Override
                        public void onResult(String code, JSONObject jsonObject) {
                            switch (code) {
                                case CabbageHttp.HTTP_REQUEST_SUCCESS:
                                    CabbageLog.debug("JEDI_XCC", "Channel_Login_Success");

                                    try {
                                        Map<String, String> loginResultData = new HashMap<>();
                                        loginResultData.put("data", jsonObject.getString("data"));
                                        // user_id is read both as an int, for the events and the
                                        // ad module, and as a string for CabbageSDKAPP. If it is
                                        // missing, the JSONException is caught and the game gets
                                        // no login result at all.
                                        int userid = new JSONObject(jsonObject.getString("data")).getInt("user_id");
                                        CabbageSDKAPP.jh_userid = new JSONObject(jsonObject.getString("data")).getString("user_id");
                                        CabbageSDKAPP.channel_is_reg = new JSONObject(jsonObject.getString("data")).optInt("is_reg", 0);
                                        // is_reg defaults to 0, so a register event fires only
                                        // when the server sends 1; the login event fires every
                                        // time.
                                        if (CabbageSDKAPP.channel_is_reg == 1) {
                                            registerEvent(String.valueOf(userid));
                                        }

                                        loginEvent(String.valueOf(userid));
                                        loginResultData.put("game_id", CabbageSDKAPP.gameID);
                                        loginResultData.put("result", "0");
                                        loginResultData.put("msg", "登录成功");
                                        isLoginSuccess = true;
                                        if (CabbageSDKAPP.is_show_debug_ui.equals("true")) {
                                            showDebugUI("登录成功", jsonObject.getString("data"));
                                        }
                                        // Asks the backend for client-side orders right after
                                        // login, so that they reach the channel SDK's
                                        // login_toufang_pay.
                                        loginOrdersCallback();
                                        CabbageLog.debug("JEDI_XCC", "Channel_Login_Success");
                                        // The game receives the raw data string together with
                                        // game_id, result "0" and the success message.
                                        sdkCallbackToCP.onResult("LOGIN_SUCCESS", new JSONObject(loginResultData));
                                        // Passes the user id to the optional ad module through
                                        // reflection; if the module is absent, the exception is
                                        // only logged.
                                        try {
                                            Class<?> adModuleClass = Class.forName("cabbage.ad.module.CabbageADModule");
                                            Object adModule = adModuleClass.newInstance();
                                            java.lang.reflect.Method method = adModuleClass.getDeclaredMethod("setUserId", int.class);
                                            method.invoke(adModule, userid);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case CabbageHttp.HTTP_REQUEST_FAIL:
                                    try {
                                        // On a failed login the server's msg and code are needed;
                                        // if either is missing, the game is not told. The msg is
                                        // also shown as a toast.
                                        String errormsg = jsonObject.getString("msg");
                                        int resultCode = jsonObject.getInt("code");
                                        Map<String, String> loginFailResultMap = new HashMap<>();
                                        loginFailResultMap.put("result", String.valueOf(resultCode));
                                        loginFailResultMap.put("msg", errormsg);
                                        GarmeVikUtil.showToast(mContext, errormsg);


                                        CabbageLog.debug("JEDI_XCC", "Login_HTTP_REQUEST_FAIL =" + jsonObject.toString());
                                        sdkCallbackToCP.onResult("LOGIN_FAIL", new JSONObject(loginFailResultMap));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                // A login failure from the channel itself skips the backend and maps result and
                // error_tips straight into the game's payload.
                case "LOGIN_FAIL":
                    isLoginSuccess = false;
                    Map<String, String> loginFailResultMap = new HashMap<>();
                    loginFailResultMap.put("result", data.getString("result"));
                    loginFailResultMap.put("msg", data.getString("error_tips"));
                    Log.d("jedi_xcc", "sdkCallbackToCP = " + sdkCallbackToCP);
                    sdkCallbackToCP.onResult("LOGIN_FAIL", new JSONObject(loginFailResultMap));

                    break;
                case "PAY_SUCCESS":
                    CabbageClientSDK clientSDK = CabbageClientSDK.getInstance();
                    // A non-null result from serverPayResult means the purchase must be confirmed
                    // with the backend; null means the channel result is trusted as is.
                    Bundle bundle = clientSDK.serverPayResult();
                    if (bundle != null) {
                        CabbageHttp payResultHttp = new CabbageHttp();
                        // The confirmation goes to /api/pay/client_callback with parameters built
                        // from the channel's purchase bundle.
                        payResultHttp.sendGet(CabbageConf.URL_HOST + "/api/pay/client_callback", CabbageClientParams.questPayResult(bundle), 1, new CabbageSDKCallback() {
                            @Override
                            public void onResult(String code, JSONObject jsonObject) {
                                switch (code) {
                                    case CabbageHttp.HTTP_REQUEST_SUCCESS:
                                        try {
                                            Map<String, String> payResultData = new HashMap<>();
                                            payResultData.put("result", String.valueOf(jsonObject.getInt("code")));
                                            payResultData.put("msg", jsonObject.getString("msg"));
                                            isLoginSuccess = true;
                                            // Only orders whose orderType is "0" are reported to
                                            // the game; other order types are confirmed silently.
                                            if (bundle.getString("orderType").equals("0")) {
                                                sdkCallbackToCP.onResult("PAY_SUCCESS", new JSONObject(payResultData));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case CabbageHttp.HTTP_REQUEST_FAIL:
                                        try {
                                            Map<String, String> payResultData = new HashMap<>();
                                            payResultData.put("result", String.valueOf(jsonObject.getInt("code")));
                                            payResultData.put("msg", jsonObject.getString("msg"));
                                            if (bundle.getString("orderType").equals("0")) {
                                                sdkCallbackToCP.onResult("PAY_FAIL", new JSONObject(payResultData));
                                            }
                                            // A failed confirmation is also sent to the error log.
                                            // For example, code 500 with purchase_data "abc" gives
                                            // the content "error500abc".
                                            Bundle errorCallbackBundle = new Bundle();
                                            errorCallbackBundle.putString("event", "30");
                                            errorCallbackBundle.putString("content", "error" + jsonObject.getInt("code") + bundle.getString("purchase_data"));
                                            reportError(errorCallbackBundle);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        // Without server data, the game gets result "0" and the channel's transNo
                        // as msg.
                        Map<String, String> payResultData = new HashMap<>();
                        payResultData.put("result", "0");
                        payResultData.put("msg", data.getString("transNo"));
                        sdkCallbackToCP.onResult("PAY_SUCCESS", new JSONObject(payResultData));
                    }

                    break;
                // result comes from the channel bundle and transNo is sent as msg.
                case "PAY_FAIL":
                    CabbageLog.debug("JEDI_XCC", "PAY_FAIL =" + data.getString("transNo"));
                    Map<String, String> payFailResultData = new HashMap<>();
                    payFailResultData.put("result", data.getString("result"));
                    payFailResultData.put("msg", data.getString("transNo"));
                    sdkCallbackToCP.onResult("PAY_FAIL", new JSONObject(payFailResultData));
                    break;
                // exit_existed is passed through under the same key.
                case "EXIT_SUCCESS":
                    CabbageLog.debug("JEDI_XCC", "EXIT_SUCCESS");
                    Map<String, String> exitMap = new HashMap<>();

                    exitMap.put("exit_existed", data.getString("exit_existed"));

                    Log.d("XCC", "exitMap = " + data.getString("exit_existed"));
                    sdkCallbackToCP.onResult("EXIT_SUCCESS", new JSONObject(exitMap));

                    break;
                case "EXIT_FAIL":
                    CabbageLog.debug("JEDI_XCC", "EXIT_FAIL");
                    sdkCallbackToCP.onResult("EXIT_FAIL", null);

                    break;
                case "LOGOUT_SUCCESS":
                    isLoginSuccess = false;
                    // Resetting the count makes a running poll Timer start its ten-tick count
                    // over.
                    timerCount = 0;
                    CabbageLog.debug("JEDI_XCC", "LOGOUT_SUCCESS ");
                    sdkCallbackToCP.onResult("LOGOUT_SUCCESS", null);
                    break;
                case "LOGOUT_FAIL":
                    CabbageLog.debug("JEDI_XCC", "LOGOUT_FAIL ");
                    sdkCallbackToCP.onResult("LOGOUT_FAIL", null);
                    break;
                case "START_CAPTURER":
                    sdkCallbackToCP.onResult("START_CAPTURER", null);
                    break;
                // Passes the channel's ID card number and name through to the game.
                case "VERIFY_RESULT":
                    Map<String, String> verifyMap = new HashMap<>();
                    verifyMap.put("idCard_number", data.getString("idCard_number"));
                    verifyMap.put("idCard_name", data.getString("idCard_name"));
                    sdkCallbackToCP.onResult("VERIFY_RESULT", new JSONObject(verifyMap));
                    break;
                // The game must log in again after a switch, so the login flag is cleared.
                case "SWITCH_ACCOUNT_SUCCESS":
                    isLoginSuccess = false;
                    CabbageLog.debug("JEDI_XCC", "SWITCH_ACCOUNT_SUCCESS");
                    sdkCallbackToCP.onResult("SWITCH_ACCOUNT_SUCCESS", null);
                    break;
                case "SWITCH_ACCOUNT_FAIL":
                    CabbageLog.debug("JEDI_XCC", "SWITCH_ACCOUNT_FAIL");
                    sdkCallbackToCP.onResult("SWITCH_ACCOUNT_FAIL", null);
                    break;

                // Errors raised by the channel SDK are forwarded to the backend error log.
                case "report_error":
                    reportError(data);

                    break;

            }
        }
    };
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * this instance; it is used for the 3-second delayed activation report.
     */
    private Handler handler = new Handler();


    /**
     * The dialog is built on the calling thread and shown through mContext's UI thread, so it may
     * be called from network callbacks.
     */
    public void showDebugUI(String title, String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                builder.show();

            }
        });
    }


    /**
     * Sends a Bundle to /api/log/error; the response is only logged and never reaches the game.
     */
    private void reportError(Bundle bundle) {
        CabbageHttp cabbageHttp = new CabbageHttp();
        cabbageHttp.sendGet(CabbageConf.URL_HOST + "/api/log/error", CabbageClientParams.reportError(bundle), 1, new CabbageSDKCallback() {
            @Override
            public void onResult(String code, JSONObject jsonObject) {
                Log.d("xcc", "report=" + jsonObject.toString());

            }
        });
    }

    /**
     * Stores "1" under hw_adv in the private "HW" preferences; commit writes synchronously.
     */
    private void savaHW() {

        mContext.getSharedPreferences("HW", Context.MODE_PRIVATE).edit().putString("hw_adv", "1").commit();

    }

    /**
     * Returns "nullData" when savaHW has never stored a value.
     */
    private String getHW() {

        return mContext.getSharedPreferences("HW", Context.MODE_PRIVATE).getString("hw_adv", "nullData");
    }

    /**
     * The purchase array text is kept static so that the HTTP callback can continue from the next
     * entry.
     */
    private static String payString;
    private static int dataPosition;

    /**
     * Confirms stored purchases one at a time: each entry is sent to /api/pay/client_callback, and
     * the next one is requested only after the previous response arrives, whatever its result.
     */
    private void purchaseHistory(String purchase_data, int currPosition) {

        payString = purchase_data;
        dataPosition = currPosition;


        try {
            JSONArray jsonArray = new JSONArray(purchase_data);
            if (currPosition >= jsonArray.length() - 1) {

                return;
            }
            JSONObject jsonObject = jsonArray.getJSONObject(currPosition);

            // Each entry is resent with sdk_info "0" and its own trade number, purchase_data,
            // signature and v fields; if any field is missing, a JSONException ends the chain.
            Bundle huawei_data = new Bundle();
            huawei_data.putString("jh_trade_no", jsonObject.getString("jh_trade_no"));
            huawei_data.putString("sdk_info", "0");
            huawei_data.putString("purchase_data", jsonObject.getString("purchase_data"));
            huawei_data.putString("signature", jsonObject.getString("signature"));
            huawei_data.putString("v", jsonObject.getString("v"));



            CabbageHttp cabbageHttp = new CabbageHttp();
            cabbageHttp.sendGet(CabbageConf.URL_HOST + "/api/pay/client_callback", CabbageClientParams.questPayResult(huawei_data), 1, new CabbageSDKCallback() {
                @Override
                public void onResult(String code, JSONObject jsonObject) {
                    // Moves on from the stored position rather than from a local variable, so the
                    // chain advances by one entry per response.
                    purchaseHistory(payString, dataPosition + 1);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches client-side orders after login and passes the raw response, success or not, to
     * login_toufang_pay.
     */
    private void loginOrdersCallback() {
        CabbageHttp cabbageHttp = new CabbageHttp();
        cabbageHttp.sendGet(CabbageConf.URL_HOST + "/api/pay/orders_call_client", CabbageClientParams.ordersCallClient(), 1, new CabbageSDKCallback() {
            @Override
            public void onResult(String code, JSONObject jsonObject) {
                CabbageClientSDK.getInstance().login_toufang_pay(jsonObject);
            }
        });
    }

    /**
     * Shared by pay and the task it runs. Pay cancels it and sets it to null before each restart.
     */
    private static Timer timer;
    /**
     * Counts ticks across timers; startTimer resets it only when it builds a new Timer.
     */
    private static int timerCount;

    /**
     * Schedules a poll at once and then every 20 000 ms. The ticks see counts 0 to 9 and each
     * sends a request; at the 11th tick the count equals 10, so the Timer is cancelled, but that
     * tick still sends one last request. That makes 11 polls over 200 seconds.
     */
    private void startTimer() {
        if (timer == null) {
            timerCount = 0;
            timer = new Timer();
        }
        // The task keeps its own reference, so it cancels the Timer it was scheduled on even if
        // the field has since been replaced.
        final Timer current = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.d("xcc_timer", "timeCount =" + timerCount);
                if (timerCount == 10) {
                    // Cancels the Timer this task runs on. The static field is left to the main
                    // thread, where a pay may already have put a new Timer in it.
                    current.cancel();
                    timerCount = 0;
                }
                timerCount++;
                // The tick runs on the Timer thread, so the request is handed to mTimerHandler
                // instead of being sent from there.
                Message message = new Message();
                message.what = 0;
                mTimerHandler.sendMessage(message);
            }
        }, 0, 20 * 1000);
    }

    /**
     * Static Handler built with the no-argument constructor; it handles message 0 on the Looper of
     * the thread that first initialized this class.
     */
    private static Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    createOrdersCallback();
                    break;
            }
        }
    };

    /**
     * Same backend query as loginOrdersCallback, but the response goes to creat_toufang_pay, for
     * orders created after a pay.
     */
    private static void createOrdersCallback() {
        CabbageHttp cabbageHttp = new CabbageHttp();
        cabbageHttp.sendGet(CabbageConf.URL_HOST + "/api/pay/orders_call_client", CabbageClientParams.ordersCallClient(), 1, new CabbageSDKCallback() {
            @Override
            public void onResult(String code, JSONObject jsonObject) {
                CabbageClientSDK.getInstance().creat_toufang_pay(jsonObject);
            }


        });
    }

    /**
     * Forwards the registration to the channel SDK with the backend user id.
     */
    private void registerEvent(String userId) {
        CabbageClientSDK.getInstance().registerEvent(userId);
    }

    /**
     * Forwards the login to the channel SDK with the backend user id; it runs on every
     * backend-confirmed login.
     */
    private void loginEvent(String userId) {
        CabbageClientSDK.getInstance().loginEvent(userId);
    }

}

/*
 * Central singleton of the SDK, which a game drives through init, doLogin or doGuestLogin, doPay
 * and the activity lifecycle hooks. init reads the channel properties, sets up the float button
 * listener once, fetches announcements and gathers device ids, then reports first activation when
 * ids arrive or after sixty seconds. A successful login runs loginCallback to store the user, then
 * doCpLoginCallback, which either opens the notice screen or continues through callback2CP,
 * checkUserInfo and callbackData2CP. callbackData2CP shows or closes the float view and fires the
 * game's login callback on the UI thread. Static flags such as isLogined and isCallbackData2CP,
 * together with fields in GarmeVikSDKBean, hold the shared login state that doLogout resets.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK管理中心
 */ 

public class GarmeVikPlatform {
    /**
     * Created on the first getInstance call and then kept; getInstance does no locking.
     */
    private static GarmeVikPlatform sInstance = null;
    private static boolean isPrefetchNumber = false;
    /**
     * Guards the one-time part of init; once true, later init calls only refresh the activity,
     * package id and device ids, and schedule another activation report.
     */
    static boolean isInited = false;
    /**
     * Set true only in doCpLoginCallback and cleared by doLogout and the first init. doPay and the
     * float button check this flag, not GarmeVikSDKBean.isLogined.
     */
    static boolean isLogined = false;
    //登录数据是否已回调给CP
    private static boolean isCallbackData2CP = false;
    boolean isFloatViewVisible;

    /**
     * Activity from the latest init call; dialogs, toasts, requests and the float view here all
     * use it, and doLogin and doPay stop early while it is null.
     */
    public static Activity sActivity;

    /**
     * Set by doLogin or doGuestLogin, whichever ran last, and invoked from callbackData2CP on the
     * UI thread at the end of a successful login.
     */
    private GarmeVikCallback mLoginCallback;
    /**
     * Stored by doPay only when the user is logged in; order errors call it directly, and
     * doCpPayCallback calls it later on the UI thread.
     */
    private GarmeVikPayCallback mPayCallback;

    /**
     * Filled by loginCallback from the login response data and cleared by doLogout; the lifecycle
     * hooks skip their float view work while it is null.
     */
    static GarmeVikUserInfo mUserInfo;
    static GarmeVikOrderInfo mOrderInfo;
    /**
     * Created on first use by a float click or by float_show_now, then reused until doLogout drops
     * it; onActivityResult forwards file results to it.
     */
    private GarmeVikShowCenter showCenter;


    public static GarmeVikPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new GarmeVikPlatform();
        }
        return sInstance;
    }

    private GarmeVikNotice garmeVikNotice;
    
    public boolean isShowFullWebView;

    /**
     * Message what 1 is posted by doCpLoginCallback with a 500 ms delay when the user has a notice
     * URL, and opens the GarmeVikNotice activity from sActivity. The no-argument Handler binds to
     * the looper of the thread that builds this singleton.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.d("XCC", "handler");
                Intent intent = new Intent(sActivity, GarmeVikNotice.class);
                sActivity.startActivity(intent);
            }
        }
    };

    /**
     * 初始化SDK
     *
     * @param activity
     */
    public void init(Activity activity) {
        // Falls back to 9999 when getProperty returns null, which happens when the resource is
        // absent or has no package_id entry.
        String packageId = getProperty("package_id");
        if (packageId == null) packageId = "9999";
        GarmeVikSDKBean.packageId = packageId;
        // Assigned before the one-time block, so each init call, even a repeated one, moves the
        // SDK onto the new activity.
        sActivity = activity;
        if (!(isInited)) {
            isFloatViewVisible = true;
            isLogined = false;
            isInited = true;
            // Before login a click only shows a toast. After login one GarmeVikShowCenter is reused
            // across clicks until doLogout drops it.
            GarmeVikFloatView.getInstance(sActivity).setListener(new GarmeVikFloatView.FloatingLayerListener() {
                @Override
                public void onClick() {
                    if (!isLogined) {
                        GarmeVikUtil.showToast(sActivity, "请先登录!");
                    } else {
                        if (showCenter != null) {
                            showCenter.show();
                        } else {
                            showCenter = new GarmeVikShowCenter(sActivity);
                            showCenter.show();
                        }
                        //浮点按钮隐藏
                        GarmeVikFloatView.getInstance(sActivity).hide();
                    }
                }

                @Override
                public void onShow() {

                }

                @Override
                public void onClose() {

                }
            });
            // Runs once; the response fills GarmeVikSDKBean.announcements and showBeforeLogin,
            // which shouldShowAnnouncement reads. If login comes before the response,
            // announcements is still null and no announcement shows.
            getAnnouncement();
        }

        //初始化保存手机唯一的设备号和imei
        GarmeVikSDKBean.uuid = GarmeVikUtil.getUniquePsuedoID();
        // Tries three sources in order, first IMEI slot, second slot, then MEID, moving on
        // whenever the previous result is null or empty; device_num copies the final value, which
        // may still be null or empty.
        GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei1(sActivity);
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei2(sActivity);
        }
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getMeid(sActivity);
        }
        GarmeVikSDKBean.device_num = GarmeVikSDKBean.imei;
        Log.d("garmevik", "uuid =" + GarmeVikSDKBean.uuid);
        Log.d("garmevik", "imei =" + GarmeVikSDKBean.imei);

        // firstUpPost runs here when device ids arrive and again from the 60 second timer below;
        // the stored is_activation flag makes a later call skip the request once a report has
        // succeeded.
        GarmeVikMiitHelper miitHelper = new GarmeVikMiitHelper(new GarmeVikMiitHelper.AppIdsUpdater() {

            @Override
            public void OnIdsAvalid(String ids) {
                Log.d("garmevik", "ids =" + ids);
                firstUpPost();
            }
        });

        miitHelper.getDeviceIds(sActivity);

        //延时60秒上报首次打开接口
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firstUpPost();
            }
        }, 60000);
    }

    //读取渠道配置文件中的属性
    protected String getProperty(String name) {
        // Reads the file from the classpath root; returns null when the resource is absent,
        // otherwise the value for name, which is null if the key is missing and an empty string if
        // loading throws.
        String file = "/META-INF/channel.properties";
        String nameVal = "";
        URL url = getClass().getResource(file);

        if (url != null) {
            try {
                // A new Properties object is loaded on each call, so the file is read again every
                // time.
                props = new Properties();
                InputStream in = getClass().getResourceAsStream(file);
                props.load(in);
                in.close();
                nameVal = props.getProperty(name);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            nameVal = null;
        }
        return nameVal;
    }


    //当前 SDK 的访问模式
    public static void setDebug(boolean isDebugMode) {
        GarmeVikPlatformLogger.setDebug(isDebugMode);
    }

    private Properties props;


    //登录
    public void doLogin(GarmeVikCallback loginCallback) {
        GarmeVikPlatformLogger.doLogger("doLogin");
        // Without a prior init nothing happens and the callback is not kept.
        if (sActivity == null) {
            GarmeVikPlatformLogger.doLogger("初始化未完成");
            return;
        }
        mLoginCallback = loginCallback;
        Log.i("GQ", "name = " + sActivity.getClass().getSimpleName());
        // When an announcement is due it is shown instead, and no login screen is opened from
        // here.
        boolean isShowAnnouncement = shouldShowAnnouncement(true, false);
        if (isShowAnnouncement) {
            Log.i("XCC", "shouldSowAnnouncement");
        } else {
            // The last login type comes from stored preferences with the default else; only
            // phone_login selects the phone screen, and any other value opens the account login
            // UI.
            String stringLastLoginType = (String) GarmeVikUtil.getParam(sActivity, "LAST_LOGIN_TYPE", "login_type", "else");
            if (stringLastLoginType.equals("phone_login")) {
                GarmeVikShowUi.showPhoneLogin(sActivity);
            } else {
                GarmeVikShowUi.showLoginUI(sActivity);
            }

        }

    }

    /**
     * Returns true only when announcements exist, showBeforeLogin is 1, hasShowAnnouncement is
     * still false and the stored night_time is earlier than tonight's midnight from getTimesnight.
     * Example: night_time 0, two notices loaded and the switch on give true. It then sets
     * hasShowAnnouncement, so the next call returns false unless something clears it. doLogin
     * passes (true, false) and callback2CP passes (false, true), straight on to
     * showAnnouncementUI.
     */
    private boolean shouldShowAnnouncement(boolean shouldShowUI, boolean shouldCallback) {
        long tonightMidnight = GarmeVikUtil.getTimesnight();
        long storedNightTime = (long) GarmeVikUtil.getParam(sActivity, "TIME_RECORD", "night_time", 0L);
        GarmeVikPlatformLogger.doLogger("click24pointTime =" + storedNightTime);
        GarmeVikPlatformLogger.doLogger("showBeforeLogin =" + GarmeVikSDKBean.showBeforeLogin);
        boolean isShowAnnouncement = false;
        boolean isShow = GarmeVikSDKBean.announcements != null && (GarmeVikSDKBean.announcements.length > 0)
                && !GarmeVikSDKBean.hasShowAnnouncement && GarmeVikSDKBean.showBeforeLogin == 1 && storedNightTime < tonightMidnight;
        if (isShow) {
            GarmeVikSDKBean.hasShowAnnouncement = true;
            GarmeVikShowUi.showAnnouncementUI(sActivity, shouldShowUI, shouldCallback);
            isShowAnnouncement = true;
        } else {
            isShowAnnouncement = false;
        }
        return isShowAnnouncement;
    }

    /**
     * 支付
     *
     * @param payInfo
     * @param payCallback
     */
    public void doPay(HuChipayInfo payInfo, GarmeVikPayCallback payCallback) {
        // Without init or login, payCallback is never called; only a log or a toast appears.
        if (sActivity == null) {
            GarmeVikPlatformLogger.doLogger("初始化未完成");
        } else if (!isLogined) {
            GarmeVikUtil.showToast(sActivity, "请先登录");
        } else {
            mPayCallback = payCallback;

            // Order creation runs asynchronously; the anonymous callback handles the server reply
            // or a network error.
            GarmeVikHttpRequest.doPost(sActivity, GarmeVikPlatformConst.URL_CREATE_ORDER, GarmeVikHttpParams.createOrder(payInfo), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String info) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(info);
                    JSONObject orderinfo = new JSONObject(info);
                    int code = orderinfo.getInt("code");
                    String msg = orderinfo.getString("msg");
                    GarmeVikPlatformLogger.doLogger("创建订单响应的code ：" + code);
                    // On code 0 the order is stored, and the switch pay URL opens in
                    // GarmeVikWebView only when can_switch is 1; with any other can_switch nothing
                    // more happens here.
                    if (code == 0) {
                        // 成功建立订单
                        JSONObject orderData = new JSONObject(orderinfo.getString("data"));
                        mOrderInfo = new GarmeVikOrderInfo(orderData);
                        int canSwitch = orderData.getInt("can_switch");
                        if (canSwitch == 1) {
                            String switchPayUrl = orderData.getString("switch_pay_url");
                            Intent intent = new Intent(sActivity, GarmeVikWebView.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", switchPayUrl);
                            intent.putExtras(bundle);
                            sActivity.startActivity(intent);
                        }
                    } else {
                        // A non-zero code is reported to the game at once with the server message,
                        // which is then shown as a tip.
                        mPayCallback.callback(code, msg);
                        // 提示错误信息
                        GarmeVikShowUi.showTips(sActivity, msg);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // A network failure only shows a toast; the pay callback is not called.
                    GarmeVikUtil.showToast(sActivity, "创建订单失败 ：" + errorMsg);
                }
            });
        }
    }


    /**
     * Pay results from other SDK screens come in here; they are dropped when no doPay has stored a
     * callback, and delivery is posted to the UI thread of sActivity.
     */
    void doCpPayCallback(final int code, final String info) {
        if (mPayCallback != null) {

            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("XCC", "doCpPayCallback----code =:" + code + "---msg =" + info);
                    mPayCallback.callback(code, info);
                }
            });


        }
    }

    /**
     * Resets login state in this class and in GarmeVikSDKBean but keeps mLoginCallback, the
     * announcement flags and device ids; the float view is closed for the current activity.
     */
    public void doLogout() {
        isLogined = false;
        mUserInfo = null;
        showCenter = null;
        isCallbackData2CP = false;
        GarmeVikSDKBean.isHideFloatThisTime = false;
        GarmeVikSDKBean.isLogined = false;
        GarmeVikSDKBean.isFirstLogin = false;
        GarmeVikSDKBean.isPhoneLoginSuccess = false;
        GarmeVikSDKBean.showCheckIdcard = 0;
        //登出后关闭浮窗
        GarmeVikFloatView.getInstance(sActivity).close();
    }


    //上报角色信息
    public void submitRoleInfo(GarmeVikRoleInfo info) {
        // Uses the logged-in user id, so mUserInfo must come from a finished login; cpUserLevel
        // must be a numeric string, or Integer.valueOf throws NumberFormatException.
        GarmeVikDataHelper.getsInstance().submitRoleInfo(mUserInfo.getUserId(), info.cpServerId, info.cpUid,
                Integer.valueOf(info.cpUserLevel), String.valueOf(info.cpVip), info.cpUserName);
    }

    /**
     * 登录回调
     */
    void doCpLoginCallback() {
        // Needs mUserInfo from loginCallback, which the callers in this class set first.
        isLogined = true;
        GarmeVikSDKBean.changeAccount = "";
        GarmeVikSDKBean.changePassword = "";
        Log.d("garmevik", "登录成功");
        Log.d("XCC", "notice=" + mUserInfo.getFloatUrl());
        // With a notice URL the notice screen opens after 500 ms through the handler and
        // callback2CP is not called from here; without one the flow goes straight on to
        // callback2CP.
        boolean isNoticeUrlEmpty = TextUtils.isEmpty(mUserInfo.getNoticeUrl());
        if (!(isNoticeUrlEmpty)) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 500);
        } else {
            callback2CP();
        }
    }

    void callback2CP() {
        // A due announcement is shown with shouldCallback true, and checkUserInfo runs only when
        // none is shown.
        boolean shouldShowAnnouncement = shouldShowAnnouncement(false, true);
        if (!shouldShowAnnouncement) {
            checkUserInfo();
        }
    }

    void checkUserInfo() {
        // When the server asked for an identity check (show_check_idcard 1), the check dialog
        // opens on the UI thread and callbackData2CP is not called from here; any other value goes
        // straight on.
        if (GarmeVikSDKBean.showCheckIdcard == 1) {
            //实名认证
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new GarmeVikActivityCheckUser(sActivity).show();
                }
            });
        } else {
            callbackData2CP();
        }
    }

    void callbackData2CP() {
        // Setting this flag turns on the float view handling in onResume and onPause.
        isCallbackData2CP = true;
        // A float URL that is empty or the literal text null closes the float view; any other URL
        // shows it and sends sendMsgToHidePop.
        if (!TextUtils.isEmpty(mUserInfo.getFloatUrl()) && !(mUserInfo.getFloatUrl().equals("null"))) {
            // 显示float
            Log.d("XCC", "display");
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("cwj", "sendMsgToHidePop");
                    GarmeVikFloatView.getInstance(sActivity).show(sActivity);
                    GarmeVikFloatView.getInstance(sActivity).sendMsgToHidePop();
                }
            });
        } else {
            Log.d("XCC", "hide");
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GarmeVikFloatView.getInstance(sActivity).close();
                }
            });
        }
        // float_show_now 1 opens the center right after login, reusing showCenter the same way a
        // float click does, and hides the float button.
        if (mUserInfo.getFloatShowNow() == 1) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showCenter != null) {
                        showCenter.show();
                    } else {
                        showCenter = new GarmeVikShowCenter(sActivity);
                        showCenter.show();
                    }
                    //浮点按钮隐藏
                    GarmeVikFloatView.getInstance(sActivity).hide();

                }

            });
        }


        // Reports success with code 0 and the user's fields; each of these UI posts goes to the
        // same activity queue, so they run in the order they were posted.
        if (mLoginCallback != null) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoginCallback.callback(0, mUserInfo.getUserId(), mUserInfo.getUserToken()
                            , mUserInfo.getUserNickName(), mUserInfo.getHeadurl(), mUserInfo.getTime(), mUserInfo.getSign(),
                            mUserInfo.getIsIdcard(), mUserInfo.getIsReg());
                }
            });
        }

    }

    void loginCallback(JSONObject info) {
        // Sets only GarmeVikSDKBean.isLogined; the isLogined flag of this class waits for
        // doCpLoginCallback. It also reports the platform login for the new user id.
        GarmeVikSDKBean.isLogined = true;
        mUserInfo = new GarmeVikUserInfo(info);
        GarmeVikDataHelper.getsInstance().PlatformLoginSuccess(mUserInfo.getUserId());
    }

    public void onResume() {
        if (null != mUserInfo) {
            // The float comes back only after callbackData2CP has run and a usable float URL
            // exists; onPause hides it under the same test.
            if (!TextUtils.isEmpty(mUserInfo.getFloatUrl()) && !(mUserInfo.getFloatUrl().equals("null")) && isCallbackData2CP) {
                //已经登录
                GarmeVikFloatView.getInstance(sActivity).display();
                Log.d("cwj", "onResume_sendMsgToHidePop");
                GarmeVikFloatView.getInstance(sActivity).sendMsgToHidePop();
            }
        }
    }

    public void onPause() {
        if (null != mUserInfo) {
            if (!TextUtils.isEmpty(mUserInfo.getFloatUrl()) && !(mUserInfo.getFloatUrl().equals("null")) && isCallbackData2CP) {
                //已经登录
                GarmeVikFloatView.getInstance(sActivity).hide();
            }
        }
    }

    public void onDestory() {
        if (null != mUserInfo) {
            // Closes the float without checking isCallbackData2CP, unlike onResume and onPause.
            if (!TextUtils.isEmpty(mUserInfo.getFloatUrl()) && !(mUserInfo.getFloatUrl().equals("null"))) {
                //已经登录
                GarmeVikFloatView.getInstance(sActivity).close();
            }
        }
    }

    // 认证
    public void verify(Activity activity, GarmeVikCerficationCallback cerficationCallback) {

        // Loads the locally stored users, then looks up the current account or, before login, the
        // last login account, before showing the verify UI on the passed activity.
        GarmeVikLocalUser.readLocalUser(sActivity);
        if (mUserInfo != null) {
            GarmeVikLocalUser.searchLocalUserInfo(sActivity, mUserInfo.getUserAccount());
        } else {
            GarmeVikLocalUser.searchLocalUserInfo(sActivity, GarmeVikSDKBean.sLastLoginAccount);
        }
        GarmeVikShowUi.showVerifyUI(activity, cerficationCallback);
    }

    //判断本地文件储存的是否激活 如果没有激活过 上传 发送firstUp
    private SharedPreferences sharedPreferences;
    private String isActivation;

    //设备首次打开激活
    public void firstUpPost() {
        Log.d("garmevik", "onResume");
        // The stored is_activation goes from absent to 0 on the first run and to 1 after a reply
        // with code 0. While it is 0, each call posts the activation request; once it is 1, the
        // request is skipped and GarmeVikSDKBean.isActivation is set to 1.
        sharedPreferences = sActivity.getSharedPreferences("GarmeVik_SDK_ACTIVATION", Activity.MODE_PRIVATE);
        isActivation = sharedPreferences.getString("is_activation", "nullData");
        if (isActivation == "nullData") {
            sharedPreferences.edit().putString("is_activation", "0").commit();
            isActivation = sharedPreferences.getString("is_activation", "nullData");
        }
        if (isActivation.equals("0")) {
            GarmeVikHttpRequest.doPost(sActivity, GarmeVikPlatformConst.URL_FIRST_UP, GarmeVikHttpParams.firstUp(), new GarmeVikRequestCallback() {

                @Override
                public void onSuccess(String info) throws JSONException {
                    JSONObject object = new JSONObject(info);
                    int code = object.getInt("code");
                    if (code == 0) {
                        sharedPreferences.edit().putString("is_activation", "1").commit();
                        GarmeVikSDKBean.isActivation = "1";
                    }
                }

                // A failed request leaves the flag at 0, so a later call tries again.
                @Override
                public void onError(String errorMsg) {

                }
            });
        } else {
            GarmeVikSDKBean.isActivation = "1";
        }
    }

    public void doGuestLogin(GarmeVikCallback guestLoginCallback) {
        //游客登录
        GarmeVikSDKBean.uuid = GarmeVikUtil.getUniquePsuedoID();
        GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei1(sActivity);
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei2(sActivity);
        }
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getMeid(sActivity);
        }
        GarmeVikSDKBean.device_num = GarmeVikSDKBean.imei;
        if (GarmeVikSDKBean.uuid != null && !GarmeVikSDKBean.uuid.isEmpty()) {

            // Replaces any earlier login callback, so callbackData2CP reports the guest login to
            // this one.
            mLoginCallback = guestLoginCallback;
            GarmeVikHttpRequest.doPost(sActivity, GarmeVikPlatformConst.URL_GUEST_REGISTER, GarmeVikHttpParams.guestrRegister(), new GarmeVikRequestCallback() {

                @Override
                public void onSuccess(String info) {
                    try {
                        GarmeVikPlatformLogger.doLogger(info);
                        JSONObject response = new JSONObject(info);
                        int code = response.getInt("code");
                        GarmeVikPlatformLogger.doLogger("游客登录获取到的code =" + code);
                        if (code == 0) {
                            JSONObject data = new JSONObject(response.getString("data"));
                            //是否显示 实名弹窗
                            GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");
                            Log.d("garmevik", "showCheckIdcard =" + GarmeVikSDKBean.showCheckIdcard);
                            // loginCallback must run first because doCpLoginCallback reads
                            // mUserInfo.
                            GarmeVikPlatform.getInstance().loginCallback(data); // 登录成功
                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                        } else {
                            // A non-zero code only shows the message, and JSON errors are only
                            // printed; the guest callback is not called in either case.
                            String msg = response.getString("msg");
                            GarmeVikUtil.showToast(sActivity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    //处理错误
                    GarmeVikPlatformLogger.doLogger(errorMsg);
                }
            });
        } else {
            GarmeVikUtil.showToast(sActivity, "无读取手机信息权限，无法进行游客登录，请打开此权限后重试!");
        }


    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the center's file request code are passed on.
        if (requestCode == GarmeVikShowCenter.REQUEST_CODE_FILE) {
            showCenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 获取登录公告内容
     */
    private void getAnnouncement() {
        // On code 0 this fills announcements and titles as parallel arrays in notice order and
        // sets showBeforeLogin from is_notice_on, with 0 as the default; any exception while
        // parsing is only logged.
        GarmeVikHttpRequest.doPost(sActivity, GarmeVikPlatformConst.URL_ANNOUNCEMENT, GarmeVikHttpParams.getAnnouncement(), new GarmeVikRequestCallback() {

            @Override
            public void onSuccess(String info) throws JSONException {
                try {
                    GarmeVikPlatformLogger.doLogger(info);
                    JSONObject response = new JSONObject(info);
                    int code = response.getInt("code");
                    GarmeVikPlatformLogger.doLogger("公告请求结果 =" + code);
                    if (code == 0) {
                        JSONObject data = new JSONObject(response.getString("data"));
                        JSONArray noticeList = data.getJSONArray("notice_list");
                        GarmeVikSDKBean.showBeforeLogin = data.optInt("is_notice_on", 0);
                        GarmeVikSDKBean.kefuQQ = data.optString("kefu_qq", "");
                        GarmeVikPlatformLogger.doLogger("公告内容=" + noticeList.toString());
                        // Both arrays take their size from notice_list, so an empty list gives
                        // empty arrays and shouldShowAnnouncement then returns false.
                        GarmeVikSDKBean.announcements = new String[noticeList.length()];
                        GarmeVikSDKBean.titles = new String[noticeList.length()];
                        for (int i = 0; i < noticeList.length(); i++) {
                            GarmeVikSDKBean.announcements[i] = noticeList.getJSONObject(i).get("msg").toString();
                            GarmeVikSDKBean.titles[i] = noticeList.getJSONObject(i).get("title").toString();
                            GarmeVikPlatformLogger.doLogger("announcements =" + GarmeVikSDKBean.announcements[i]);
                            GarmeVikPlatformLogger.doLogger("titles =" + GarmeVikSDKBean.titles[i]);
                        }
                    }
                } catch (Exception e) {
                    GarmeVikPlatformLogger.doLogger("Error=" + e.toString());
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }
}

/*
 * Adapts the aggregate SDK's calls to GarmeVikPlatform and reports each result back as a callback
 * type string plus an optional Bundle. All listener calls go through fire, which posts to the main
 * looper. init must run first with an Activity, and doLogin refuses to run until it has. A
 * successful login sets loggedIn and garmeUserId, which doPay and doSubmitACHV require and
 * doLogout clears. A pay failure produces two callbacks in order: PAY_FAIL, then report_error.
 * Four lifecycle hooks are forwarded to the platform, and the remaining hooks do nothing.
 */
package channel.huchi.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jedi.cabbagesdk.base.CabbageSDKListener;

import garmevik.jedigames.platform.GarmeVikCallback;
import garmevik.jedigames.platform.GarmeVikCerficationCallback;
import garmevik.jedigames.platform.GarmeVikPayCallback;
import garmevik.jedigames.platform.GarmeVikPlatform;
import garmevik.jedigames.platform.GarmeVikRoleInfo;
import garmevik.jedigames.platform.HuChipayInfo;

import org.json.JSONObject;

/**
 * 渠道：把聚合 SDK（CabbageSDK）的调用转给平台 SDK（GarmeVikPlatform），
 * 再把结果以 callbackType + Bundle 交回 CabbageSDK。回调都在主线程发出
 */
public class CabbageClientSDK {
    /**
     * Created lazily under the class lock by getInstance, so every caller shares one adapter and
     * its login state.
     */
    private static CabbageClientSDK sInstance;

    private CabbageSDKListener listener;
    private Activity activity;
    /**
     * Set only by a successful login callback and cleared by doLogout. Together with garmeUserId
     * it gates doPay and doSubmitACHV.
     */
    private boolean loggedIn = false;
    private String garmeUserId;
    /**
     * Bound to the main looper, so results the platform reports on other threads still reach the
     * listener on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CabbageClientSDK getInstance() {
        if (sInstance == null) {
            sInstance = new CabbageClientSDK();
        }
        return sInstance;
    }

    public void setCabbageSDKListener(CabbageSDKListener listener) {
        this.listener = listener;
    }

    public void unRegisterCabbageSDKListener() {
        listener = null;
    }

    private void fire(final String callbackType, final Bundle data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs, not when it is posted. A listener
                // removed in between gets nothing, and a null listener silently drops the result.
                if (listener != null) {
                    listener.onCallBack(callbackType, data);
                }
            }
        });
    }

    public void init(Context context) {
        // A non-Activity context fails without touching the platform and leaves activity null, so
        // a later doLogin also fails.
        if (!(context instanceof Activity)) {
            fire("INIT_FAIL", null);
            return;
        }
        activity = (Activity) context;
        GarmeVikPlatform.getInstance().init(activity);
        // Fired as soon as platform init returns, not from a platform callback.
        fire("INIT_SUCCESS", null);
    }

    public void doLogin() {
        if (activity == null) {
            Bundle fail = new Bundle();
            fail.putString("result", "-1");
            fail.putString("error_tips", "渠道未初始化");
            fire("LOGIN_FAIL", fail);
            return;
        }
        GarmeVikPlatform.getInstance().doLogin(new GarmeVikCallback() {
            @Override
            public void callback(int code, String userId, String token, String nickname, String headurl,
                                 String time, String sign, String isIdcard, int isReg) {
                Bundle data = new Bundle();
                // Any non-zero code becomes LOGIN_FAIL with the code as text, e.g. code 3 gives
                // result "3". loggedIn is left as it was.
                if (code != 0) {
                    data.putString("result", String.valueOf(code));
                    data.putString("error_tips", "登录失败");
                    fire("LOGIN_FAIL", data);
                    return;
                }
                // State is stored before LOGIN_SUCCESS is posted, so a doPay made in response to
                // that callback already sees the login.
                loggedIn = true;
                garmeUserId = userId;
                data.putString("user_id", userId);
                data.putString("token", token);
                data.putString("nickname", nickname);
                data.putString("headurl", headurl);
                data.putString("time", time);
                data.putString("sign", sign);
                data.putString("is_idcard", isIdcard);
                data.putString("is_reg", String.valueOf(isReg));
                data.putString("extend_4", "");
                fire("LOGIN_SUCCESS", data);
            }
        });
    }

    public void doPay(Bundle bundle) {
        // Read before the login check so that even the not-logged-in failure reports the order
        // number.
        final String transNo = bundle.getString("jh_trade_no");
        if (!loggedIn) {
            payFail(-1, "请先登录", transNo);
            return;
        }
        HuChipayInfo payInfo = new HuChipayInfo();
        payInfo.user_id = garmeUserId;
        payInfo.game_trade_no = transNo;
        payInfo.goods_id = bundle.getString("goods_id");
        payInfo.goods_name = bundle.getString("goods_name");
        // A missing amount defaults to "0", which becomes 0.0. A non-numeric amount throws
        // NumberFormatException out of doPay before the platform is called.
        payInfo.amount = Float.parseFloat(bundle.getString("amount", "0"));
        payInfo.role_id = bundle.getString("role_id");
        payInfo.role_name = bundle.getString("role_name");
        // Parsed as an int: "12" works, while "12.5" or "abc" throw NumberFormatException.
        payInfo.role_level = Integer.parseInt(bundle.getString("role_level", "0"));
        payInfo.server_id = bundle.getString("server_id");
        payInfo.server_name = bundle.getString("server_name");
        GarmeVikPlatform.getInstance().doPay(payInfo, new GarmeVikPayCallback() {
            // Each doPay creates its own callback object, so this flag is per order.
            private boolean isReported = false;

            @Override
            public void callback(int code, String msg) {
                // The pay page may report more than once; the game hears of each order once.
                if (isReported) {
                    return;
                }
                isReported = true;
                // Only code 0 counts as success. Every other code, including the message, goes to
                // payFail.
                if (code == 0) {
                    Bundle data = new Bundle();
                    data.putString("transNo", transNo);
                    fire("PAY_SUCCESS", data);
                } else {
                    payFail(code, msg, transNo);
                }
            }
        });
    }

    /**
     * With code -1, msg "请先登录" and transNo "T1", the result is PAY_FAIL with result "-1", then
     * report_error with content "T1:-1:请先登录". Both are posted to the same looper, so they arrive
     * in that order. The message appears only in the error report.
     */
    private void payFail(int code, String msg, String transNo) {
        Bundle data = new Bundle();
        data.putString("result", String.valueOf(code));
        data.putString("transNo", transNo);
        fire("PAY_FAIL", data);
        Bundle error = new Bundle();
        error.putString("event", "pay_fail");
        error.putString("content", transNo + ":" + code + ":" + msg);
        fire("report_error", error);
    }

    //平台没有客户端支付凭据，支付结果以平台回调为准
    public Bundle serverPayResult() {
        // Callers always get null here and must handle it.
        return null;
    }

    public void doSubmitACHV(Bundle bundle) {
        // Before login the report is dropped without any callback.
        if (!loggedIn) {
            return;
        }
        GarmeVikRoleInfo roleInfo = new GarmeVikRoleInfo();
        roleInfo.cpServerId = bundle.getString("server_id");
        roleInfo.cpUid = bundle.getString("role_id");
        // Passed through as text without parsing, unlike doPay's role_level.
        roleInfo.cpUserLevel = bundle.getString("role_level");
        roleInfo.cpVip = "0";
        roleInfo.cpUserName = bundle.getString("role_name");
        GarmeVikPlatform.getInstance().submitRoleInfo(roleInfo);
    }

    //平台没有退出确认框，由游戏自己处理退出
    public void doExitApp() {
        Bundle data = new Bundle();
        // Fired immediately, without calling the platform.
        data.putString("exit_existed", "0");
        fire("EXIT_SUCCESS", data);
    }

    public void doLogout() {
        // State is cleared and LOGOUT_SUCCESS fired whatever the platform does. activity is kept,
        // so doLogin works again without a new init.
        GarmeVikPlatform.getInstance().doLogout();
        loggedIn = false;
        garmeUserId = null;
        fire("LOGOUT_SUCCESS", null);
    }

    public void doVerify(Activity activity) {
        // Uses the Activity passed in, not the stored one. VERIFY_RESULT carries whatever the
        // platform hands back, with no status code.
        GarmeVikPlatform.getInstance().verify(activity, new GarmeVikCerficationCallback() {
            @Override
            public void resutl(String idcard_number, String idcard_name) {
                Bundle data = new Bundle();
                data.putString("idCard_number", idcard_number);
                data.putString("idCard_name", idcard_name);
                fire("VERIFY_RESULT", data);
            }
        });
    }

    public void onResume() {
        GarmeVikPlatform.getInstance().onResume();
    }

    public void onPause() {
        GarmeVikPlatform.getInstance().onPause();
    }

    public void onDestroy() {
        // Forwards to the platform method spelled onDestory.
        GarmeVikPlatform.getInstance().onDestory();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GarmeVikPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // The platform SDK has nothing for the hooks below (screen capture, the lifecycle calls it
    // does not use, and the ad-attribution "toufang" and event hooks), so on this channel they do
    // nothing.
    public void startCpaturer(Bitmap bitmap) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void login_toufang_pay(JSONObject jsonObject) {
    }

    public void creat_toufang_pay(JSONObject jsonObject) {
    }

    public void registerEvent(String userId) {
    }

    public void loginEvent(String userId) {
    }
}

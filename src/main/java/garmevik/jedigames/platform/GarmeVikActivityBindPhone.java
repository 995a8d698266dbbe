/*
 * Shows a non-cancelable dialog for binding a phone number to the account held in mUserInfo. The
 * "get code" button validates the number with isPhone and posts to URL_PHONE_CODE; on code 0 it
 * disables itself for a 60-second countdown. The bind button posts code, phone, account and token
 * to URL_BIND_PHONE. On code 0 it saves the local user record, then either opens real-name
 * verification or calls doCpLoginCallback, by the same rule as the close button, and dismisses.
 * Both requests read the phone field again when sent.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Non-cancelable dialog for binding a phone number to the current account, found in
 * GarmeVikPlatform.getInstance().mUserInfo.
 */
public  class GarmeVikActivityBindPhone extends Dialog {
    /**
     * Static, so the activity of the most recently built dialog replaces it for all instances.
     */
    static Activity sInstance;
    private String phoneNumber;
    private Button jd_btnGetVerifyCode;
    ImageView imLogo;
    int logoHeight;
    PercentRelativeLayout layout;

    public GarmeVikActivityBindPhone(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_bind_phone"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        ImageView jd_btnClose = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnClose"));
        EditText etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_bing_phone_etaccount"));
        // mUserInfo must already hold the logged-in user before the dialog is shown, since the
        // account is prefilled from it.
        etAccount.setText(GarmeVikPlatform.getInstance().mUserInfo.getUserAccount());

        // Real-name UI opens only when isIdcard is "0" and showIdcard is "1"; any other value,
        // including null, goes straight to the login callback.
        jd_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // 未实名认证 和展示实名认证界面
                if("0".equals(GarmeVikPlatform.getInstance().mUserInfo.getIsIdcard())&& "1".equals(GarmeVikPlatform.getInstance().mUserInfo.getShowIdcard())){
                    GarmeVikShowUi.showRealVerifyUI(sInstance);
                }else{
                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                }
                dismiss();
            }
        });

        Button jd_btnBindPhone = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBindPhone"));
        jd_btnBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doBindPhone();
            }
        });
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

        jd_btnGetVerifyCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnGetVerifyCode"));
        jd_btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doGetVerifyCode();
            }
        });


        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_bing_phone_logo"));
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        margin.setMargins(0, -(logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });

    }

    private void doGetVerifyCode() {
        EditText jd_editTextPhoneNumber = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPhoneNumber"));
        // The number is read at click time, so edits after sending the code are picked up by
        // doBindPhone's own read.
        phoneNumber = jd_editTextPhoneNumber.getText().toString();
        if (!GarmeVikUtil.isPhone(sInstance, phoneNumber)) {
            GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
            return;
        }
        GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_PHONE_CODE, GarmeVikHttpParams.phoneCode(1, phoneNumber, GarmeVikPlatform.getInstance().mUserInfo.getUserAccount(), GarmeVikPlatform.getInstance().mUserInfo.getUserToken()), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String info) throws JSONException {
                GarmeVikPlatformLogger.doLogger(info);
                JSONObject userInfo = new JSONObject(info);
                final int code = userInfo.getInt("code");
                // The timer is created inside runOnUiThread so its ticks and the button updates
                // run on the UI thread.
                if (code == 0) {
                    sInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //计时开始
                            new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    jd_btnGetVerifyCode.setEnabled(false);
                                    jd_btnGetVerifyCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                }

                                @Override
                                public void onFinish() {
                                    jd_btnGetVerifyCode.setEnabled(true);
                                    jd_btnGetVerifyCode.setText("获取验证码");
                                }
                            }.start();
                        }
                    });
                    // The server's msg is toasted on both success and failure codes.
                    String msg = userInfo.getString("msg");
                    GarmeVikUtil.showToast(sInstance, msg);
                } else {
                    String msg = userInfo.getString("msg");
                    GarmeVikUtil.showToast(sInstance, msg);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Network errors are only logged; the user sees no toast.
                GarmeVikPlatformLogger.doLogger(errorMsg);
            }
        });
    }

    private void doBindPhone() {
        EditText jd_editTextPhoneNumber = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPhoneNumber"));
        phoneNumber = jd_editTextPhoneNumber.getText().toString();

        EditText jd_editTextVerifyCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextVerifyCode"));
        String verifyCode = jd_editTextVerifyCode.getText().toString();
        // Only the code length is checked: 3 characters are rejected, 4 or more are sent.
        if (verifyCode.length() < 4) {
            GarmeVikUtil.showToast(sInstance, "请输入正确的验证码");
            return;
        }
        // The toast appears before the request, so it shows even if the request later fails.
        GarmeVikUtil.showToast(sInstance, "绑定中...");

        GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_BIND_PHONE, GarmeVikHttpParams.bindPhone(verifyCode, phoneNumber, GarmeVikPlatform.getInstance().mUserInfo.getUserAccount(), GarmeVikPlatform.getInstance().mUserInfo.getUserToken()), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String info) throws JSONException {
                GarmeVikPlatformLogger.doLogger(info);
                JSONObject userInfo = new JSONObject(info);
                // getInt and getString throw JSONException when a key is missing, ending onSuccess
                // before any toast or dismiss.
                int code = userInfo.getInt("code");
                final String msg = userInfo.getString("msg");
                GarmeVikUtil.showToast(sInstance, msg);

                // On success the local user record gets the bound phone, then this follows the
                // same real-name rule as the close button and dismisses.
                if (code == 0) {
                    // Saves the account with the last login password, the current date string, the
                    // phone number read in this call, the ID card fields and the token.
                    GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikPlatform.getInstance().mUserInfo.getUserAccount(), GarmeVikSDKBean.sLastLoginPwd, GarmeVikUtil.getStringDate(), phoneNumber,GarmeVikPlatform.getInstance().mUserInfo.getmIDCardNumber(),GarmeVikPlatform.getInstance().mUserInfo.getmIDCardName(), GarmeVikPlatform.getInstance().mUserInfo.getUserToken());
                    // 未实名认证，展示实名认证界面
                    if("0".equals(GarmeVikPlatform.getInstance().mUserInfo.getIsIdcard())&& "1".equals(GarmeVikPlatform.getInstance().mUserInfo.getShowIdcard())){
                        GarmeVikShowUi.showRealVerifyUI(sInstance);
                    }else{
                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                    }
                    dismiss();
                }
            }

            @Override
            public void onError(String errorMsg) {
                GarmeVikPlatformLogger.doLogger(errorMsg);
            }
        });
    }
}

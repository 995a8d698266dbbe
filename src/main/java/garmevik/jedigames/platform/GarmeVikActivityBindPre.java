/*
 * A full-screen dialog binds a phone number to the current account in two steps, and the back key
 * does not close it. The get-code button checks the typed number, stores it in phoneNumber and
 * posts a verification-code request. The bind button then posts that stored number with the typed
 * code. On a zero response code the new phone is written into one of two local user stores, chosen
 * by GarmeVikSDKBean.sCurrentPage, and the matching login screen is shown. Account, token and
 * profile values come from static GarmeVikSDKBean fields, not from parameters.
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
 * 绑定手机号页面
 */

public class GarmeVikActivityBindPre extends Dialog {

    /**
     * Set only by the get-code listener, from the phone field at the moment of that tap. The bind
     * listener reads this value, not the field's current text, so it stays null until get-code has
     * been tapped at least once.
     */
    private String phoneNumber;
    /**
     * Static, so every instance shares it and each construction overwrites it. It is the Context
     * used for resource lookups, toasts and runOnUiThread.
     */
    static Activity sInstance;
    /**
     * Measured logo height in pixels, filled in by the one-shot layout listener in onCreate.
     */
    int logoHeight;

    ImageView imLogo;
    ImageView btnBack;


    PercentRelativeLayout layout;

    private Button btnCode;
    private Button btnBind;
    private EditText etAccount;
    private EditText etPhone;
    private EditText etCode;


    /**
     * The context must be an Activity, or the cast throws ClassCastException. The dialog theme is
     * looked up by name through GarmeVikRESFinder.
     */
    public GarmeVikActivityBindPre(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_bind_phone"));
        // The window is stretched to fill the screen. setCancelable(false) stops the back key from
        // closing it, which leaves btnBack as the way out.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnClose"));
        btnCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnGetVerifyCode"));
        btnBind = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBindPhone"));
        etAccount = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_bing_phone_etaccount"));
        etPhone = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPhoneNumber"));
        etCode = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextVerifyCode"));
        imLogo = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_bing_phone_logo"));
        layout = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        // Prefills the account from shared SDK state. Both requests also take the account from
        // that state, not from this field.
        etAccount.setText(GarmeVikSDKBean.currentAccont);

        btnBack.setOnClickListener(new btnBackListener());
        btnCode.setOnClickListener(new btnCodeListener());
        btnBind.setOnClickListener(new btnBindListener());

        // The logo's height is known only after a layout pass, so the margin is applied from a
        // global layout listener.
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so it fires once. Otherwise it would reset the
                // margins and call requestLayout on every layout pass.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        // A negative top margin of half the height pulls the logo up over the top
                        // edge of its container. For example, a height of 120 px gives a top
                        // margin of -60 px.
                        margin.setMargins(0, -logoHeight / 2, 0, 0);
                        layout.requestLayout();
                    }
                });

            }
        });


    }

    /**
     * 验证码按钮监听器
     */
    private class btnCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The typed number is stored before it is checked, so even an invalid entry overwrites
            // phoneNumber. Only a string of exactly 11 characters is sent.
            phoneNumber = etPhone.getText().toString();
            if (phoneNumber.length() != 11) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
            } else {
                GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_PHONE_CODE, GarmeVikHttpParams.phoneCode(1, phoneNumber, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String info) throws JSONException {
                        GarmeVikPlatformLogger.doLogger(info);
                        JSONObject userInfo = new JSONObject(info);
                        // getInt and getString throw JSONException when a key is missing.
                        // onSuccess declares that exception, so the caller of this callback has to
                        // handle it.
                        int code = userInfo.getInt("code");
                        if (code == 0) {
                            sInstance.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Starts a 60 s countdown that ticks about once a second. The
                                    // button stays disabled and shows the whole seconds left, e.g.
                                    // 42700 ms left shows 42 after integer division. onFinish then
                                    // restores the label and enables the button.
                                    CountDownTimer cdt = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            btnCode.setEnabled(false);
                                            btnCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                        }

                                        @Override
                                        public void onFinish() {
                                            btnCode.setEnabled(true);
                                            btnCode.setText("获取验证码");
                                        }

                                    };
                                    cdt.start();
                                }
                            });
                            String msg = userInfo.getString("msg");
                            GarmeVikUtil.showToast(sInstance, msg);
                        } else {
                            String msg = userInfo.getString("msg");
                            GarmeVikUtil.showToast(sInstance, msg);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Transport errors are only logged: no toast appears and the button stays
                        // enabled.
                        GarmeVikPlatformLogger.doLogger(errorMsg);
                    }
                });
            }
        }
    }


    /**
     * 返回按钮监听器
     */
    private class btnBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the security screen first, then dismisses this dialog.
            GarmeVikShowUi.showSecurityUI(sInstance);
            dismiss();
        }
    }

    /**
     * 绑定手机按钮监听器
     */
    private class btnBindListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Rejects the tap when get-code was never tapped (phoneNumber is null) or the stored
            // number is shorter than 11 characters. The code must be at least 4 characters long.
            if (phoneNumber == null || phoneNumber.length() < 11) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
            } else if (etCode.getText().toString().length() < 4) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的验证码");
            } else {
                GarmeVikUtil.showToast(sInstance, "绑定中...");
                // Sends the typed code with the number captured at get-code time, plus the account
                // and token from shared state.
                GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_BIND_PHONE, GarmeVikHttpParams.bindPhone(etCode.getText().toString(), phoneNumber, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String info) throws JSONException {
                        GarmeVikPlatformLogger.doLogger(info);
                        JSONObject userInfo = new JSONObject(info);
                        int code = userInfo.getInt("code");
                        String msg = userInfo.getString("msg");
                        if (code == 0) {
                            GarmeVikUtil.showToast(sInstance, msg);
                            String loginTime = GarmeVikUtil.getStringDate();
                            // sCurrentPage must be non-null here, or equals throws. "phone_login"
                            // selects the phone-login store and screen; any other value selects
                            // the account-login ones.
                            if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                                // Writes the record with the new phone and the current login time,
                                // then reloads it by account before switching screens.
                                GarmeVikPhoneLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentPassword, loginTime, phoneNumber, GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken);
                                GarmeVikPhoneLocalUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.currentAccont);
                                GarmeVikShowUi.showPhoneLogin(sInstance);
                            } else {
                                GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentPassword, loginTime, phoneNumber, GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken);
                                GarmeVikLocalUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.currentAccont);
                                GarmeVikShowUi.showLoginUI(sInstance);
                            }
                            // The dialog is dismissed only on success. A non-zero code shows msg
                            // and keeps the dialog open for another try.
                            dismiss();
                        } else {
                            GarmeVikUtil.showToast(sInstance, msg);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        GarmeVikPlatformLogger.doLogger(errorMsg);
                    }
                });
            }
        }
    }
}

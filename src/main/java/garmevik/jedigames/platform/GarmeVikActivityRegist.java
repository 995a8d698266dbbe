/*
 * Runs a full-screen account registration dialog that cannot be cancelled with the back key. It
 * offers three flows, each sending a request through GarmeVikHttpRequest: requesting an SMS code
 * with a 60-second resend cooldown, registering with account, password and an optional phone plus
 * code, and a one-tap guest login. After a successful login it stores the user locally, reports to
 * GarmeVikPlatform, and then opens the bind-phone screen, opens real-name verification, or
 * finishes the game login. All views are looked up in onCreate, so no handler may run before it.
 * Every callback reaches the host through the static sInstance.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.percent.PercentRelativeLayout;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that must be built with an Activity, because the constructor casts its context to one.
 */
public class GarmeVikActivityRegist extends Dialog {

    /**
     * Static, so it holds the Activity of the dialog built most recently; every toast, lookup,
     * UI-thread post and screen switch below uses it.
     */
    static Activity sInstance;

    private EditText etAccount;
    private EditText etPassword;
    private EditText etPhoneNumber;
    private EditText etCode;
    private ImageView imLogo;
    private Button btnCode;
    /**
     * Starts as true, so registration is allowed until the checkbox reports an unchecked state,
     * whatever the layout shows at first.
     */
    private Boolean isAgreed = true;
    /**
     * Filled in once by the first global layout pass and used to pull the logo up by half its
     * height.
     */
    int logoHeight;
    PercentRelativeLayout layout;
    ViewTreeObserver vto;
    GarmeVikAutoScaleTextView tvGuest;
    CheckBox checkBox;

    public GarmeVikActivityRegist(Context context) {
        // The theme is looked up by type and name through GarmeVikRESFinder rather than through
        // generated resource constants, and so are the layout and the views in onCreate.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_register"));
        // Set after setContentView so the window fills the screen instead of wrapping the dialog
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The back key and outside touches cannot close the dialog; it closes only through the
        // back image or the dismiss calls in the login flows.
        setCancelable(false);
        etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextAccount"));
        etPassword = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"));
        tvGuest = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_guest"));
        tvGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGuestLogin();
            }
        });
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The filter strips spaces as they are typed or pasted, so a password can never hold a
        // space.
        etPassword.setFilters(new InputFilter[]{filter});

        etPhoneNumber = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_etphone"));
        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_etcode"));
        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
        btnCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_btncode"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

        Button jd_btnRegist = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_enter"));
        jd_btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegist();
            }
        });
        ImageView jd_btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBack"));
        jd_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the screen that opened registration: the phone login screen when
                // sCurrentPage is "phone_login", and the account login screen in every other case.
                if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")){
                    GarmeVikShowUi.showPhoneLogin(sInstance);
                }else {
                    GarmeVikShowUi.showLoginUI(sInstance);
                }
                dismiss();
            }
        });

        TextView jd_agreement = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_agreement"));
        // The span indices below depend on this exact text: five characters before the brackets
        // and six from the opening bracket to the closing one, eleven in all.
        String agreementContent = "注册即同意《服务条款》";
        SpannableStringBuilder spannable = new SpannableStringBuilder(agreementContent);
        // Start is 11 - 6 = 5 and end is 11, so only the bracketed terms title is clickable.
        spannable.setSpan(new agreementClickListener(), (agreementContent.length() - 6), agreementContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                Color.parseColor("#FD6464")); //设置文字颜色
        // Colours the same range, 5 to 11, as the clickable span, because updateDrawState in
        // agreementClickListener applies no link colour of its own.
        spannable.setSpan(foregroundColorSpan, 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        jd_agreement.setMovementMethod(LinkMovementMethod.getInstance());//必须设置如果不设置无法点击
        jd_agreement.setText(spannable);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Keeps isAgreed in step with the checkbox; doRegist reads it, and guest login
                // ignores it.
                isAgreed = isChecked;
            }
        });

        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_logo"));
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so it runs only once; the margin change below
                // triggers another layout pass, which would otherwise call it again.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);
                // A negative top margin of half the logo's height makes it stick out above its
                // container: a 200 px logo gets a top margin of -100.
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup.MarginLayoutParams) imLogo.getLayoutParams())
                                .setMargins(0, -(logoHeight / 2), 0, 0); // left, top, right, bottom
                        layout.requestLayout();
                    }
                });


            }
        });

        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is checked before the account, so a bad phone number is
                // reported even when the account is empty too.
                if (!GarmeVikUtil.isPhone(sInstance, etPhoneNumber.getText().toString())) {
                    GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
                    return;
                }

                if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    GarmeVikUtil.showToast(sInstance, "账号不能为空");
                    return;
                }


                // The phone, the account and an empty last argument are sent to the phone-code
                // endpoint; the leading 3 is passed through unchanged.
                GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_PHONE_CODE,
                        GarmeVikHttpParams.phoneCode(3,etPhoneNumber.getText().toString()
                                ,etAccount.getText().toString(),""), new GarmeVikRequestCallback() {
                            @Override
                            public void onSuccess(String info) throws JSONException {
                                GarmeVikPlatformLogger.doLogger(info);
                                JSONObject userInfo = new JSONObject(info);
                                int code = userInfo.getInt("code");
                                if (code == 0){
                                    // The timer is built on the UI thread so that its ticks, and
                                    // the button changes they make, run there.
                                    sInstance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A 60-second countdown that ticks every second; the
                                            // button stays disabled until onFinish enables it
                                            // again and restores its label.
                                            new CountDownTimer(60000,1000){
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    btnCode.setEnabled(false);
                                                    // Whole seconds are shown by integer division: 45300
                                                    // ms remaining shows 45.
                                                    btnCode.setText("已发送（"+(millisUntilFinished / 1000)+")");
                                                }

                                                @Override
                                                public void onFinish() {
                                                  btnCode.setEnabled(true);
                                                  btnCode.setText("获取验证码");
                                                }
                                            }.start();

                                        }
                                    });
                                }
                                // The server message is shown for every code, success or failure;
                                // optString returns an empty string when "msg" is missing.
                                String msg = userInfo.optString("msg");
                                GarmeVikUtil.showToast(sInstance, msg);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                // Network errors are only logged, and the user sees nothing.
                                GarmeVikPlatformLogger.doLogger(errorMsg);
                            }
                        });

            }
        });


    }

    /**
     * The checks run in this order: agreement, empty fields, account length, password length, then
     * the optional phone and code; the first failure shows a toast and stops before any request.
     */
    private void doRegist() {

        if (!isAgreed) {
            GarmeVikUtil.showToast(sInstance, "请先同意用户协议。");
            return;
        }

        if (TextUtils.isEmpty(etAccount.getText().toString()) || TextUtils.isEmpty(etPassword.getText().toString())) {
            GarmeVikUtil.showToast(sInstance, "账号密码不能为空");
            return;
        }
        // Both limits are inclusive: a 5-character account is rejected, while 6 and 14 characters
        // pass and 15 does not.
        if (etAccount.getText().toString().length() < 6 || etAccount.getText().toString().length() > 14) {
            GarmeVikUtil.showToast(sInstance, "账号必须为6-14位");
            return;
        }
        if (etPassword.getText().toString().length() < 6 || etPassword.getText().toString().length() > 14) {
            GarmeVikUtil.showToast(sInstance, "密码必须为6-14位");
            return;
        }

        // The phone and code are checked only when a phone is entered; with an empty phone, any
        // code is accepted and sent as it is.
        if (!TextUtils.isEmpty(etPhoneNumber.getText().toString())) {
            if (!GarmeVikUtil.isPhone(sInstance, etPhoneNumber.getText().toString())) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
                return;
            }
            if (etCode.getText().toString().length() < 4) {
                GarmeVikUtil.showToast(sInstance, "请输入正确验证码");
                return;
            }
        }

        // The code and phone are sent even when empty, so the server decides whether binding
        // happens at registration.
        GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_REGISER_ACCOUNT, GarmeVikHttpParams.registerAccount(etAccount.getText().toString(),
                etPassword.getText().toString(), etCode.getText().toString(), etPhoneNumber.getText().toString()), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String info) {
                try {
                    GarmeVikPlatformLogger.doLogger(info);

                    JSONObject userInfo = new JSONObject(info);
                    int code = userInfo.getInt("code");
                    // Only code 0 counts as success; any other code shows the server's "msg", and
                    // getString throws if that key is missing.
                    if (code == 0) {
                        GarmeVikUtil.setParam(sInstance, "LAST_LOGIN_TYPE", "login_type", "account_login");
                        // "data" is read with getString and parsed again, so it works whether the
                        // server sends it as a nested object or as JSON text.
                        JSONObject data = new JSONObject(userInfo.getString("data"));

                        // Each field read here is required: a missing key throws JSONException
                        // into the catch below, after some state may already be saved, and the
                        // dialog stays open.
                        String token = data.getString("token");
                        String phoneNumber = data.getString("phone");
                        String idCardNumber = data.getString("idcard_num");
                        String idCardName = data.getString("idcard_name");
                        // The platform gets the login data before the local record is written and
                        // before any follow-up screen is chosen.
                        GarmeVikPlatform.getInstance().loginCallback(data);
                        String loginTime = GarmeVikUtil.getStringDate();
                        GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");
                        // The typed account and password are saved with the server's token and
                        // profile fields so that later logins can reuse them.
                        GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, etAccount.getText().toString(), etPassword.getText().toString(),
                                loginTime, phoneNumber, idCardNumber, idCardName, token);

                        // Binding the phone takes priority over real-name verification; only when
                        // neither is requested does the game login finish here.
                        if (data.getString("show_bindphone").equals("1")){
                            GarmeVikShowUi.showBindPhoneUI(sInstance);
                        }else if (data.getString("show_idcard").equals("1")){
                                GarmeVikShowUi.showRealVerifyUI(sInstance);
                        }else {
                            Log.d("cwj", "doCpLoginCallback_1");
                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                        }

                        // The dialog closes in every success branch, after the next screen has
                        // been asked to open.
                        dismiss();
                    } else {
                        String msg = userInfo.getString("msg");
                        GarmeVikUtil.showToast(sInstance, msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // As with the code request, network errors are only logged.
                GarmeVikPlatformLogger.doLogger(errorMsg);
            }
        });


    }

    // 过滤密码输入中的空格
    InputFilter filter = new InputFilter() {
        // Returning null keeps the input as typed; otherwise the spaces are removed from the new
        // part only, so pasting "ab c" inserts "abc".
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (source.toString().contains(" ")) {
                return source.subSequence(start, end).toString().replace(" ", "");
            }
            return null;
        }
    };

    private void doGuestLogin() {
        // A missing or empty device uuid stops guest login before any request, with a toast asking
        // for the phone-state permission.
        if (GarmeVikSDKBean.uuid == null || GarmeVikSDKBean.uuid.isEmpty()) {
            GarmeVikUtil.showToast(sInstance, "无读取手机信息权限，无法一键登录，请打开此权限后重试。");
            return;
        }

        GarmeVikUtil.showToast(sInstance, "登录中...");

        // Guest login returns generated credentials, which are stored and then possibly shown to
        // the user before the routing below.
        GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_GUEST_REGISTER, GarmeVikHttpParams.guestrRegister(), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String info) {
                try {
                    GarmeVikPlatformLogger.doLogger(info);
                    final JSONObject userInfo = new JSONObject(info);
                    int code = userInfo.getInt("code");
                    GarmeVikPlatformLogger.doLogger("游客登录获取到的cod =" + code);
                    if (code == 0) {
                        GarmeVikUtil.setParam(sInstance, "LAST_LOGIN_TYPE", "login_type", "account_login");
                        final JSONObject data = new JSONObject(userInfo.getString("data"));
                        // Stored globally for other screens; this dialog does not read it again.
                        GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");
                        Log.d("garmevik", "showCheckIdcard =" + GarmeVikSDKBean.showCheckIdcard);
                        GarmeVikPlatform.getInstance().loginCallback(data);
                        final String strAccount = data.getString("account");
                        final String strPwd = data.getString("password");
                        final String token = data.getString("token");

                        final String phoneNumber = data.getString("phone");
                        String idCardNum;
                        // Empty ID-card fields are saved locally as "0" instead of empty strings.
                        if(TextUtils.isEmpty(data.getString("idcard_num"))){
                            idCardNum ="0";
                        }else {
                            idCardNum = data.getString("idcard_num");
                        }
                        String idCardName;
                        if(TextUtils.isEmpty(data.getString("idcard_name"))){
                            idCardName ="0";
                        }else {
                            idCardName = data.getString("idcard_name");
                        }
                        // The value is discarded; the call only makes a missing "show_idcard"
                        // throw here, before the local user is written.
                        data.getString("show_idcard");
                        GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");
                        GarmeVikPlatform.getInstance();
                        // The phone used for routing comes from GarmeVikPlatform.mUserInfo, filled
                        // after loginCallback, and not from the reply's "phone" field.
                        final String phone = GarmeVikPlatform.mUserInfo.getUserPhone();
                        final String isIdcardVerify = data.getString("is_idcard");
                        final int showUserInfo = data.getInt("show_userinfo");
                        // A final alias so the UI-thread runnable and the account dialog's close
                        // callback can read the reply.
                        final JSONObject visitorInfo = data;
                        String loginTime = GarmeVikUtil.getStringDate();
                        // The generated account and password are saved before any dialog or screen
                        // opens, so they are stored even if routing later fails.
                        GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, strAccount, strPwd, loginTime, phoneNumber, idCardNum, idCardName, token);
                        sInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When show_userinfo is 1, routing waits until the generated
                                // account and password dialog is closed; for any other value it
                                // runs at once.
                                if (showUserInfo == 1) {
                                    GarmeVikDialogAcc garmeVikDialogAcc = new GarmeVikDialogAcc(sInstance, strAccount,
                                            strPwd, new GarmeVikDialogAcc.closeCallback() {
                                        @Override
                                        public void close() {
                                            try {

                                                // A phone of 11 or more characters counts as already
                                                // bound, so binding is skipped and only the ID-card
                                                // rule applies.
                                                if (phone != null && phone.length() >= 11) {
                                                    if (visitorInfo.getString("show_idcard").equals("1")) {
                                                        // Verification is shown only when the server asks
                                                        // for it and "is_idcard" is exactly "0"; any other
                                                        // value, including null, finishes the login.
                                                        if ("0".equals(isIdcardVerify)) {
                                                            GarmeVikShowUi.showRealVerifyUI(GarmeVikActivityRegist.sInstance);
                                                            dismiss();
                                                        } else {
                                                            Log.d("cwj", "doCpLoginCallback_2");
                                                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                            dismiss();
                                                        }
                                                    } else {
                                                        Log.d("cwj", "doCpLoginCallback_3");
                                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                        dismiss();
                                                    }

                                                } else {
                                                    // Without a bound phone the checks go bind phone
                                                    // first, then verification, then finishing the
                                                    // login: an empty phone with show_bindphone "1"
                                                    // opens binding even when show_idcard is also "1".
                                                    if(visitorInfo.getString("show_bindphone").equals("1")){

                                                        doBindPhoneActivity();
                                                    }else if (visitorInfo.getString("show_idcard").equals("1")) {
                                                        if ("0".equals(isIdcardVerify)) {
                                                            Log.d("cwj", "showRealVerifyUI_3");
                                                            GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                            dismiss();
                                                        } else {
                                                            dismiss();
                                                            Log.d("cwj", "doCpLoginCallback_4");
                                                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                        }
                                                    } else {
                                                        dismiss();
                                                        Log.d("cwj", "doCpLoginCallback_5");
                                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                    }
                                                }
                                            } catch (Exception e) {

                                            }

                                        }
                                    });

                                    // Routing continues only from the close callback, so the
                                    // dialog stays open while the account dialog is showing.
                                    garmeVikDialogAcc.showDialog();
                                } else {
                                    try {
                                        // Same routing as in the close callback, run at once
                                        // because no account dialog is shown.
                                        if (phone != null && phone.length() >= 11) {
                                            if (visitorInfo.getString("show_idcard").equals("1")) {
                                                if ("0".equals(isIdcardVerify)) {
                                                    Log.d("cwj", "showRealVerifyUI_4");
                                                    GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                    dismiss();
                                                } else {
                                                    Log.d("cwj", "doCpLoginCallback_6");
                                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                    dismiss();
                                                }
                                            } else {
                                                Log.d("cwj", "doCpLoginCallback_7");
                                                GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                dismiss();
                                            }
                                        } else {
                                            if(visitorInfo.getString("show_bindphone").equals("1")){
                                                doBindPhoneActivity();
                                            }else if (visitorInfo.getString("show_idcard").equals("1")) {
                                                if ("0".equals(isIdcardVerify)) {
                                                    Log.d("cwj", "showRealVerifyUI_5");
                                                    GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                    dismiss();
                                                } else {
                                                    dismiss();
                                                    Log.d("cwj", "doCpLoginCallback_8");
                                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                }
                                            } else {
                                                dismiss();
                                                Log.d("cwj", "doCpLoginCallback_9");
                                                GarmeVikPlatform.getInstance().doCpLoginCallback();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            }
                        });


                    } else {
                        String msg = userInfo.getString("msg");
                        GarmeVikUtil.showToast(sInstance, msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(String errorMsg) {
                GarmeVikPlatformLogger.doLogger(errorMsg);
            }
        });
    }

    /**
     * Clickable span over the terms title in the agreement text.
     */
    private class agreementClickListener extends ClickableSpan {

        @Override
        public void onClick(View view) {
            // Opens the agreement as its own Activity on top of the host, leaving this dialog in
            // place underneath.
            Intent intent = new Intent(sInstance, GarmeVikActivityAgreement.class);
            sInstance.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Because super is not called, the default link colour is not applied either, so the
            // text keeps the colour from the ForegroundColorSpan.
            ds.setUnderlineText(false);  // 设置创建的ClickableSpan不显示下划线（默认显示）
        }
    }

    /**
     * Opens the bind-phone screen and then closes this dialog; both guest routing paths use it
     * when the server sets show_bindphone.
     */
    private void doBindPhoneActivity() {
        GarmeVikShowUi.showBindPhoneUI(sInstance);
        dismiss();
    }
}

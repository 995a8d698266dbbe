/*
 * Runs a full-screen, non-cancelable login dialog for phone number and password, with shortcuts to
 * guest login, registration, account security, password recovery, account login and announcements.
 * onCreate wires the views and loads the phone accounts stored on the device. It prefills the
 * fields from the switched-to or last account, and may start an automatic login. doLogin and
 * doGuestLogin post to the server, store the returned user locally and report the login through
 * GarmeVikPlatform. They then route to real-name verification, phone binding or the game's login
 * callback, depending on flags in the response. A lazily built popup, fed by getData, lets the
 * user pick or delete a stored account.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Dialog whose constructor context must be an Activity; every handler below uses that Activity
 * through the static sInstance.
 */
public class GarmeVikActivityPhoneLogin extends Dialog {

    private CheckBox checkBox;
    TextView tvAccountLogin, textViewForgetPwd;
    ImageView btnCleanAcc, btnCleanPwd;

    /**
     * Anchor for the account dropdown popup; its width becomes the popup width.
     */
    protected View accountInputRow;
    /**
     * Created on the first showAccountsChoose call and reused afterwards, so later calls only
     * toggle its visibility.
     */
    private PopupWindow pop;
    private ImageView btnAnnouncement;
    private ImageButton imbGuest;
    private ImageButton imbSecurity;
    private ImageButton imbRegister;
    private EditText jd_editTextAccount;
    private EditText jd_editTextPwd;
    private PercentRelativeLayout rl;
    /**
     * Holds the list most recently built by getData; deleteCallback removes entries from it by
     * adapter position, so its order must match what the adapter shows.
     */
    private List<PhoneAccountInfo> listAccount;
    private PhoneDropdownAdapter adapter;
    /**
     * Receives a copy of sInstance at the start of onCreate.
     */
    static Activity sInstance1;
    private GarmeVikAutoScaleTextView tvRegister;
    /**
     * Throttle window in milliseconds: a guest, security or register click within 1000 ms of the
     * last accepted one is ignored, e.g. last accepted at 5000 and next at 5800 gives 800 < 1000,
     * so nothing happens.
     */
    private final static int FAST_CLICK_DELAY_TIME = 1000;
    /**
     * The timestamps start at 0, so the first click of each kind passes the throttle because the
     * current epoch time is far above 1000.
     */
    private long guestLastClick = 0;
    private long securityLastClick = 0;
    private long registerLastClick = 0;
    private GarmeVikAutoScaleTextView tvSecurity;
    private GarmeVikAutoScaleTextView tvGuest;
    private boolean accFocus;
    private boolean pwdFocus;
    /**
     * Written in the background success callback and read later inside the UI-thread runnable that
     * shows the error dialog.
     */
    String loginErrorMsg;
    /**
     * Set by the constructor; the cast throws ClassCastException if the dialog is built with a
     * non-Activity context.
     */
    static Activity sInstance;
    /**
     * True when GarmeVikSDKBean.changeAccount is found among the stored users; it takes priority
     * over isHasLastAccount when prefilling.
     */
    private boolean isHasChangeAccount = false;
    private boolean isHasLastAccount = false;

    public GarmeVikActivityPhoneLogin(Context context) {
        // The dialog theme is looked up by resource name at runtime rather than through a
        // generated R constant.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    // Drops typed spaces from the password field
    InputFilter filter = new InputFilter() {
        // Returning null accepts the inserted text unchanged; otherwise the inserted range
        // start..end is returned with every space removed, e.g. pasting "a b c" inserts "abc".
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (source.toString().contains(" ")) {
                return source.subSequence(start, end).toString().replace(" ", "");
            } else {
                return null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Copies the Activity into the second static field before any view setup runs.
        sInstance1 = sInstance;
        super.onCreate(savedInstanceState);

        setContentView(GarmeVikRESFinder.getId(sInstance, "layout",
                "garmevik_dialog_phone_login"));
        // Makes the dialog window fill the whole screen instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The back key cannot close the dialog, so the user leaves only through its buttons or
        // after a login.
        this.setCancelable(false);
        // Records the current page in a shared static that other SDK code can read.
        GarmeVikSDKBean.sCurrentPage = "phone_login";
        // Loads the stored phone users into GarmeVikPhoneLocalUser.sLocalUsers. getData and the
        // prefill searches below read that data, so this must run first.
        GarmeVikPhoneLocalUser.readLocalUser(sInstance);
        accountInputRow = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_imageView3"));
        accountInputRow.setFocusableInTouchMode(true);

        jd_editTextAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextAccount"));
        jd_editTextPwd = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd"));
        // The password starts masked; the plaintext checkbox switches the transformation later.
        jd_editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        jd_editTextPwd.setFilters(new InputFilter[]{filter});
        rl = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_rl_login"));
        // Tapping the background closes the dropdown and clears focus from both fields. Through
        // the focus listeners, this also hides both clear buttons.
        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                jd_editTextAccount.clearFocus();
                jd_editTextPwd.clearFocus();
            }
        });
        btnCleanAcc = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_clean_acc"));
        // Each clear button stays hidden until its field has focus and holds text; the watchers
        // and focus listeners below keep that rule.
        btnCleanAcc.setVisibility(View.INVISIBLE);
        btnCleanAcc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                jd_editTextAccount.setText("");
            }
        });
        btnCleanPwd = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_clean_pwd"));
        btnCleanPwd.setVisibility(View.INVISIBLE);
        btnCleanPwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                jd_editTextPwd.setText("");
            }
        });
        btnAnnouncement = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_announcement"));
        btnAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The announcement screen opens only when at least one announcement is loaded; a
                // null or empty array shows a toast instead.
                if (null != GarmeVikSDKBean.announcements && GarmeVikSDKBean.announcements.length > 0) {
                    GarmeVikShowUi.showAnnouncementUI(sInstance, false, false);
                } else {
                    GarmeVikUtil.showToast(sInstance, "\u6682\u65e0\u516c\u544a!");
                }

            }
        });
        imbRegister = (ImageButton) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_register"));
        imbSecurity = (ImageButton) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_security"));
        imbGuest = (ImageButton) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_tourist"));
        tvRegister = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_tv_register"));
        tvSecurity = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_tv_security"));
        tvGuest = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_tv_tourist"));
        // Each icon and its label share one listener object, so a tap on either counts against the
        // same throttle timestamp.
        imbRegister.setOnClickListener(registerListener);
        tvRegister.setOnClickListener(registerListener);
        imbSecurity.setOnClickListener(securityListener);
        tvSecurity.setOnClickListener(securityListener);
        imbGuest.setOnClickListener(guestListener);
        tvGuest.setOnClickListener(guestListener);


        Button btnLogin = (Button) findViewById(GarmeVikRESFinder.getId(
                sInstance, "id", "garmevik_btnLogin"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The login button has no click throttle, so each tap posts a separate login
                // request.
                doLogin();
            }
        });
        textViewForgetPwd = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_textViewForgetPwd"));
        tvAccountLogin = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_textViewAccountLogin"));
        tvAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account-login screen first and then closes this dialog.
                GarmeVikShowUi.showLoginUI(sInstance);
                dismiss();
            }
        });

        // Widens the tap target of the small forgot-password text.
        addDefaultScreenArea(textViewForgetPwd);
        textViewForgetPwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // When the typed phone matches a stored user, the recovery screen gets
                // GarmeVikSDKBean.currentAccont; otherwise it opens with an empty account.
                boolean isExist = GarmeVikPhoneLocalUser.searchLocalUserInfoByPhone(sInstance, jd_editTextAccount.getText().toString());
                if (isExist) {
                    GarmeVikShowUi.showFindPWDUI(sInstance, GarmeVikSDKBean.currentAccont);
                } else {
                    GarmeVikShowUi.showFindPWDUI(sInstance, "");
                }
                dismiss();
            }
        });

        ImageView btnListAccount = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_btnListAccount"));

        btnListAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                jd_editTextAccount.clearFocus();
                jd_editTextPwd.clearFocus();
                // getData rebuilds the stored account list on every tap, and the dropdown opens
                // only when at least one account is stored.
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!getData().isEmpty()) {
                            showAccountsChoose();
                        }
                    }
                });
            }
        });

        jd_editTextAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the field content, so it shows for one or more
                // characters and hides when the field is emptied.
                if (jd_editTextAccount.length() < 1) {
                    btnCleanAcc.setVisibility(View.INVISIBLE);
                } else {
                    btnCleanAcc.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        jd_editTextAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes an open dropdown and shows the clear button only when there
                // is text. Losing focus always hides the button.
                if (hasFocus) {
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    }
                    if (jd_editTextAccount.length() < 1) {
                        btnCleanAcc.setVisibility(View.INVISIBLE);
                    } else {
                        btnCleanAcc.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnCleanAcc.setVisibility(View.INVISIBLE);
                }

            }
        });

        jd_editTextPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (jd_editTextPwd.length() < 1) {
                    Log.d("XCC", "onTextChanged =");
                    btnCleanPwd.setVisibility(View.INVISIBLE);
                } else {
                    btnCleanPwd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        jd_editTextPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("XCC", "jd_editTextPwd_hasFocus =" + hasFocus);

                // Same focus rule as the account field: the popup closes on focus, and the clear
                // button shows only for non-empty text while focused.
                if (hasFocus) {
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    }
                    if (jd_editTextPwd.length() < 1) {
                        btnCleanPwd.setVisibility(View.INVISIBLE);
                    } else {
                        btnCleanPwd.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnCleanPwd.setVisibility(View.INVISIBLE);
                }

            }
        });

        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_plaintext_switch"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("XCC", "isChecked =" + isChecked);
                // Toggling hides the clear button. A checked box shows the password as plain text
                // through HideReturnsTransformationMethod, and an unchecked box masks it again.
                btnCleanPwd.setVisibility(View.INVISIBLE);
                if (isChecked) {
                    jd_editTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    jd_editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Prefill with the switched-to account, else with the last logged-in one
        if (!TextUtils.isEmpty(GarmeVikSDKBean.changeAccount)) {
            // Only an account that is actually stored on the device counts, so a stale
            // changeAccount value does not prefill anything.
            isHasChangeAccount = GarmeVikPhoneLocalUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.changeAccount);
        }
        if (!TextUtils.isEmpty(GarmeVikSDKBean.sLastLoginAccount)) {
            isHasLastAccount = GarmeVikPhoneLocalUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.sLastLoginAccount);
        }

        // The switched-to account wins over the last account. The clear buttons are hidden
        // afterwards because setText has just fired the text watchers, which made them visible.
        if (isHasChangeAccount) {
            jd_editTextAccount.setText(GarmeVikSDKBean.currentPhoneNumber);
            jd_editTextPwd.setText(GarmeVikSDKBean.changePassword);
            btnCleanAcc.setVisibility(View.INVISIBLE);
            btnCleanPwd.setVisibility(View.INVISIBLE);
        } else if (isHasLastAccount) {
            jd_editTextAccount.setText(GarmeVikSDKBean.sLastPhoneNumber);
            jd_editTextPwd.setText(GarmeVikSDKBean.sLastLoginPwd);
            btnCleanAcc.setVisibility(View.INVISIBLE);
            btnCleanPwd.setVisibility(View.INVISIBLE);
        }

        Log.d("XCC", "isFirstLogin =" + GarmeVikSDKBean.isFirstLogin);
        // Auto login on first start when a last account is known
        if (GarmeVikPhoneLocalUser.sAutoLogin && GarmeVikSDKBean.isFirstLogin && null != GarmeVikSDKBean.sLastLoginAccount) {
            // The flag is cleared before logging in, so the automatic login runs once. If that
            // login fails, the failure path calls show() again to bring the dismissed dialog back.
            GarmeVikSDKBean.isFirstLogin = false;
            dismiss();
            doLogin();
        }

    }


    private View.OnClickListener guestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doGuestLogin();
        }
    };

    /**
     * Guest login needs a device uuid; without one, a toast is shown and no request is sent.
     */
    private void doGuestLogin() {
        Log.d("XCC", "doGuestLogin");
        if(GarmeVikSDKBean.uuid == null || GarmeVikSDKBean.uuid.isEmpty()) {
            Log.d("XCC", "isEmpty");
            GarmeVikUtil.showToast(sInstance, "\u65e0\u8bfb\u53d6\u624b\u673a\u4fe1\u606f\u6743\u9650\uff0c\u65e0\u6cd5\u4e00\u952e\u767b\u5f55\uff0c\u8bf7\u6253\u5f00\u6b64\u6743\u9650\u540e\u91cd\u8bd5\u3002");
            return;
        }
        // The throttle is checked after the uuid test, so a missing uuid shows its toast on every
        // tap.
        if (System.currentTimeMillis() - guestLastClick >= FAST_CLICK_DELAY_TIME) {
            Log.d("XCC", "\u6e38\u5ba2\u767b\u5f55\u767b\u5f55\u4e2d");

            guestLastClick = System.currentTimeMillis();
            // Posts the guest registration parameters. The server reply arrives in onSuccess or
            // onError, and the UI work there is pushed back onto the Activity thread.
            GarmeVikHttpRequest.doPost(sInstance,
                    GarmeVikPlatformConst.URL_GUEST_REGISTER,
                    GarmeVikHttpParams.guestrRegister(),
                    new GarmeVikRequestCallback() {
                        @Override
                        public void onSuccess(String info) {
                            try {
                                Log.d("XCC", "\u6e38\u5ba2\u767b\u5f55");
                                GarmeVikPlatformLogger.doLogger(info);
                                JSONObject userInfo = new JSONObject(info);
                                int code = userInfo.getInt("code");
                                Log.d("XCC", "\u6e38\u5ba2\u767b\u5f55\u83b7\u53d6\u5230\u7684cod =" + code);
                                GarmeVikPlatformLogger.doLogger("\u6e38\u5ba2\u767b\u5f55\u83b7\u53d6\u5230\u7684cod =" + code);
                                // A code of 0 means success; any other code shows the server's msg
                                // text in a tips dialog and leaves this dialog open.
                                if (code == 0) {
                                    // Records a last login type of "account_login" for guest
                                    // logins, while doLogin records "phone_login".
                                    GarmeVikUtil.setParam(sInstance, "LAST_LOGIN_TYPE", "login_type", "account_login");
                                    JSONObject data = new JSONObject(userInfo.getString("data"));
                                    GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");
                                    Log.d("garmevik", "showCheckIdcard =" + GarmeVikSDKBean.showCheckIdcard);
                                    // The platform is told about the login before the guest user
                                    // is written to local storage.
                                    GarmeVikPlatform.getInstance().loginCallback(data);
                                    final String strAccount = data.getString("account");
                                    final String strPwd = data.getString("password");
                                    String token = data.getString("token");
                                    String phoneNumber = data.getString("phone");
                                    // Empty idcard_num or idcard_name values are stored as "0".
                                    String idCardNum = "0", idCardName = "0";
                                    if (TextUtils.isEmpty(data.getString("idcard_num"))) {
                                        idCardNum = "0";
                                    } else {
                                        idCardNum = data.getString("idcard_num");
                                    }

                                    if (TextUtils.isEmpty(data.getString("idcard_name"))) {
                                        idCardName = "0";
                                    } else {
                                        idCardName = data.getString("idcard_name");
                                    }
                                    // The show_idcard value is not kept here. getString throws
                                    // when the key is absent, which sends control to the catch
                                    // block below before any routing happens.
                                    data.getString("show_idcard");
                                    GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");
                                    GarmeVikPlatform.getInstance();
                                    // The phone used for routing comes from
                                    // GarmeVikPlatform.mUserInfo, not from the phone field of this
                                    // response.
                                    final String phone = GarmeVikPlatform.mUserInfo.getUserPhone();
                                    final String isIdcardVerify = data.getString("is_idcard");
                                    final int showUserInfo = data.getInt("show_userinfo");
                                    Log.d("xcc", "showUserInfo =" + showUserInfo);
                                    final JSONObject visitorInfo = data;
                                    String loginTime = GarmeVikUtil.getStringDate();
                                    // Guest credentials are saved through GarmeVikLocalUser, the
                                    // account store, rather than the phone store used by doLogin.
                                    GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, strAccount, strPwd, loginTime, phoneNumber, idCardNum, idCardName, token);
                                    sInstance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When show_userinfo is 1, the generated credentials
                                            // are shown first, and routing waits until that dialog
                                            // closes. Any other value routes at once.
                                            if (showUserInfo == 1) {
                                                GarmeVikDialogAcc alert = new GarmeVikDialogAcc(sInstance, strAccount, strPwd, new GarmeVikDialogAcc.closeCallback() {

                                                    @Override
                                                    public void close() {
                                                        try {
                                                            // A phone of 11 or more characters counts as bound.
                                                            // A bound user goes to real-name verification only
                                                            // when show_idcard is "1" and is_idcard is "0";
                                                            // otherwise the game login callback runs. An unbound
                                                            // user goes to phone binding first if show_bindphone
                                                            // is "1", and otherwise gets the same idcard check.
                                                            if (null != phone && phone.length() >= 11) {
                                                                if (visitorInfo.getString("show_idcard").equals("1")) {
                                                                    if ("0".equals(isIdcardVerify)) {
                                                                        GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                                        dismiss();
                                                                    } else {
                                                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                        dismiss();
                                                                    }
                                                                } else {
                                                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                    dismiss();
                                                                }
                                                            } else {
                                                                if (visitorInfo.getString("show_bindphone").equals("1")) {
                                                                    doBindPhoneActivity();
                                                                } else if (visitorInfo.getString("show_idcard").equals("1")) {
                                                                    if ("0".equals(isIdcardVerify)) {
                                                                        GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                                        dismiss();
                                                                    } else {
                                                                        dismiss();
                                                                        GarmeVikPlatform.getInstance().doCpLoginCallback();

                                                                    }
                                                                } else {
                                                                    dismiss();
                                                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                }

                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                });
                                                alert.showDialog();
                                            } else {
                                                try {
                                                    // Same routing as in the close callback above, used
                                                    // when no account dialog is shown.
                                                    if (null != phone && phone.length() >= 11) {
                                                        if (visitorInfo.getString("show_idcard").equals("1")) {
                                                            if ("0".equals(isIdcardVerify)) {
                                                                GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                                dismiss();
                                                            } else {
                                                                GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                dismiss();
                                                            }
                                                        } else {
                                                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                            dismiss();
                                                        }
                                                    } else {
                                                        if (visitorInfo.getString("show_bindphone").equals("1")) {
                                                            doBindPhoneActivity();
                                                        } else if (visitorInfo.getString("show_idcard").equals("1")) {

                                                            if ("0".equals(isIdcardVerify)) {
                                                                GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                                dismiss();
                                                            } else {
                                                                dismiss();
                                                                GarmeVikPlatform.getInstance().doCpLoginCallback();

                                                            }
                                                        } else {
                                                            dismiss();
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
                                    // The message is kept in a field because the UI-thread
                                    // runnable reads it after this callback returns.
                                    loginErrorMsg = userInfo.getString("msg");
                                    sInstance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GarmeVikDialogTips alert = new GarmeVikDialogTips(sInstance, loginErrorMsg);
                                            alert.show();
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            // Network errors are only logged; the dialog stays open with no
                            // message to the user.
                            GarmeVikPlatformLogger.doLogger(errorMsg);
                        }
                    });
        }
    }

    private View.OnClickListener securityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Throttled like the other shortcut buttons: only one accepted click per 1000 ms.
            if (System.currentTimeMillis() - securityLastClick >= FAST_CLICK_DELAY_TIME) {
                securityLastClick = System.currentTimeMillis();
                // Only an account stored on this device may open the security page
                String inputAccount = jd_editTextAccount.getText().toString();
                boolean isExist = GarmeVikPhoneLocalUser.searchLocalUserInfoByPhone(sInstance, inputAccount);

                // An empty field, or a phone that does not match a stored user, shows a toast and
                // keeps this dialog open.
                if (TextUtils.isEmpty(inputAccount)
                        || !isExist) {
                    GarmeVikUtil.showToast(sInstance, "\u8bf7\u5148\u767b\u5f55!");

                } else {
                    GarmeVikShowUi.showSecurityUI(sInstance);
                    dismiss();
                }

            }
        }
    };


    private View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Throttled; an accepted click opens registration and closes this dialog.
            if (System.currentTimeMillis() - registerLastClick >= FAST_CLICK_DELAY_TIME) {
                registerLastClick = System.currentTimeMillis();
                GarmeVikShowUi.showRegistUI(sInstance);
                dismiss();
            }
        }
    };

    /**
     * Builds the list of locally stored phone accounts.
     */
    private List<PhoneAccountInfo> getData() {
        // Each call builds a fresh list and makes it the current listAccount. Entries missing
        // phone_number or pwd throw JSONException and are skipped, while a missing last_login_time
        // becomes an empty string.
        List<PhoneAccountInfo> data = new ArrayList<>();
        listAccount = data;
        int len = GarmeVikPhoneLocalUser.sLocalUsers.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject info = GarmeVikPhoneLocalUser.sLocalUsers.getJSONObject(i);

                String myPhoneNumber = (String) info.get("phone_number");
                String myPwd = (String) info.get("pwd");

                String lastLoginTime = "";
                if (info.has("last_login_time")) {
                    lastLoginTime = (String) info.get("last_login_time");
                }
                data.add(new PhoneAccountInfo(myPhoneNumber, myPwd, lastLoginTime));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Sets the popup height.
     */
    private void updatePopHeight() {
        listAccount.size();
        // Popup is five times the height of jd_editTextAccount
        int height = jd_editTextAccount.getHeight() * 5;

        // The height does not depend on the number of accounts, e.g. a 96 px account field gives a
        // 480 px popup. Before layout, getHeight returns 0.
        pop.setHeight(height);

    }

    /**
     * The first call inflates the list, builds the adapter and popup, and shows it below the
     * account row. Later calls only toggle the existing popup.
     */
    protected void showAccountsChoose() {
        if (pop == null) {
            View view = LayoutInflater.from(sInstance).inflate(
                    GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_account_list"), null);
            ListView listView = (ListView) view.findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_show_acc"));

            adapter = new PhoneDropdownAdapter(sInstance);

            adapter.setData(getData());
            adapter.setCallback(new DropdownListCallback() {
                @Override
                public void chooseCallback(String account, String pwd) {
                    // Picking an account closes the popup, fills both fields and hides the clear
                    // buttons that setText just made visible.
                    pop.dismiss();
                    jd_editTextAccount.setText(account);
                    jd_editTextPwd.setText(pwd);
                    btnCleanPwd.setVisibility(View.INVISIBLE);
                    btnCleanAcc.setVisibility(View.INVISIBLE);
                }

                @Override
                public void deleteCallback(String account, int position) {
                    Log.d("XCC", "position =" + position);
                    // The row is removed from listAccount by its adapter position and the adapter
                    // is refreshed. When the phone is found in storage, the stored user
                    // GarmeVikSDKBean.currentAccont is deleted, and the popup height is
                    // recalculated.
                    listAccount.remove(position);
                    adapter.setData(listAccount);
                    adapter.notifyDataSetInvalidated();
                    if (GarmeVikPhoneLocalUser.searchLocalUserInfoByPhone(sInstance, account)) GarmeVikPhoneLocalUser.delLocalUser(GarmeVikPlatform.sActivity, GarmeVikSDKBean.currentAccont);

                    updatePopHeight();
                }
            });

            // Gray divider, 1px high
            listView.setDivider(new ColorDrawable(Color.GRAY));
            listView.setDividerHeight(1);

            listView.setAdapter(adapter);
            // The popup starts with the anchor row's width and zero height; updatePopHeight sets
            // the real height. Turning clipping off lets it extend past the window edge.
            pop = new PopupWindow(view, accountInputRow.getWidth(), 0);
            pop.setClippingEnabled(false);
            updatePopHeight();
            pop.showAsDropDown(accountInputRow);
        } else {
            if (pop.isShowing()) {
                pop.dismiss();
            } else {
                // A second tap on the dropdown button while the popup is open closes it; otherwise
                // it shows again below the account row.
                pop.showAsDropDown(accountInputRow);
            }
        }
    }

    private void doLogin() {
        // Reads the field values through a fresh findViewById lookup rather than the cached field
        // references.
        final String strAccount = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_editTextAccount"))).getText().toString();
        final String strPwd = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd"))).getText().toString();
        // Rejects input when GarmeVikUtil.isPhone fails or either field is empty; a toast is shown
        // and no request is sent.
        if (!GarmeVikUtil.isPhone(sInstance, strAccount) || strAccount.isEmpty() || strPwd.isEmpty()) {
            GarmeVikUtil.showToast(sInstance, "\u624b\u673a\u53f7\u6216\u8005\u5bc6\u7801\u8f93\u5165\u6709\u8bef!");
            return;
        }

        GarmeVikHttpRequest.doPost(sInstance,
                GarmeVikPlatformConst.URL_PHONE_LOGIN,
                GarmeVikHttpParams.userPhoneLogin(
                        strAccount,
                        strPwd),
                new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String info) throws JSONException {
                        GarmeVikPlatformLogger.doLogger(info);
                        JSONObject userInfo = new JSONObject(info);
                        int code = userInfo.getInt("code");
                        if (code == 0) {
                            GarmeVikUtil.setParam(sInstance, "LAST_LOGIN_TYPE", "login_type", "phone_login");
                            // Sets a shared flag marking that a phone login succeeded, for other
                            // SDK code to read.
                            GarmeVikSDKBean.isPhoneLoginSuccess = true;
                            String loginTime = GarmeVikUtil.getStringDate();
                            JSONObject data = new JSONObject(userInfo.getString("data"));
                            GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");
                            Log.d("garmevik", "showCheckIdcard =" + GarmeVikSDKBean.showCheckIdcard);
                            String token = data.getString("token");
                            String phone = data.getString("phone");
                            String account = data.getString("account");
                            String idCardNum = "0", idCardName = "0";
                            if (TextUtils.isEmpty(data.getString("idcard_num"))) {
                                idCardNum = "0";
                            } else {
                                idCardNum = data.getString("idcard_num");
                            }

                            if (TextUtils.isEmpty(data.getString("idcard_name"))) {
                                idCardName = "0";
                            } else {
                                idCardName = data.getString("idcard_name");
                            }
                            // Stores the typed phone and typed password, not server values, next
                            // to the server's account and token, so the dropdown can offer them
                            // later.
                            GarmeVikPhoneLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, account, strPwd, loginTime, strAccount, idCardNum, idCardName, token);

                            // The platform is notified only after the user has been written to
                            // local storage.
                            GarmeVikPlatform.getInstance().loginCallback(data);

                            String isIdcardVerify = data.getString("is_idcard");
                            GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");
                            // Uses the same routing rule as guest login, with the phone taken from
                            // this response: 11 or more characters means bound, then show_idcard,
                            // is_idcard and show_bindphone choose the next screen.
                            if (null != phone && phone.length() >= 11) {
                                if (data.getString("show_idcard").equals("1")) {
                                    if ("0".equals(isIdcardVerify)) {
                                        GarmeVikShowUi.showRealVerifyUI(sInstance);
                                        dismiss();
                                    } else {
                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                        dismiss();
                                    }
                                } else {
                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                    dismiss();
                                }
                            } else {
                                if (data.getString("show_bindphone").equals("1")) {
                                    doBindPhoneActivity();
                                } else if (data.getString("show_idcard").equals("1")) {
                                    if ("0".equals(isIdcardVerify)) {
                                        dismiss();
                                        GarmeVikShowUi.showRealVerifyUI(sInstance);
                                    } else {
                                        dismiss();
                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                    }

                                } else {
                                    dismiss();
                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                }
                            }
                        } else {
                            loginErrorMsg = userInfo.getString("msg");
                            // On failure, show() brings the dialog back (it may have been
                            // dismissed by the automatic login) before the error dialog is stacked
                            // on top.
                            GarmeVikPlatform.sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    show();
                                    GarmeVikDialogTips alert = new GarmeVikDialogTips(sInstance, loginErrorMsg);
                                    alert.show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Errors are only logged; the dialog is not shown again here.
                        GarmeVikPlatformLogger.doLogger(errorMsg);
                    }
                });

    }

    // Enlarges the touch area of the view by 50px on each side
    private void addDefaultScreenArea(final View view) {
        // The view's parent must be a View, or the cast throws.
        final View parent = (View) view.getParent();
        // Posted so the work runs after layout, when getHitRect returns real bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                // Each edge moves out by 50 px, e.g. a hit rect of (10,10,210,50) becomes
                // (-40,-40,260,100). A parent holds only one TouchDelegate, so this replaces any
                // earlier one.
                bounds.top -= 50;
                bounds.bottom += 50;
                bounds.left -= 50;
                bounds.right += 50;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (view.getParent() instanceof View) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    private void doBindPhoneActivity() {
        // Opens the bind-phone screen and closes this dialog.
        GarmeVikShowUi.showBindPhoneUI(sInstance);
        dismiss();
    }

}

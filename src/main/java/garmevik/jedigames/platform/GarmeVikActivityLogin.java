/*
 * Shows a full-screen, non-cancelable login form that takes an account and password, prefilled
 * from a switched account or the last stored login, and offers register, anti-addiction, guest,
 * phone login, forgot-password and a dropdown of locally stored accounts. Account login and guest
 * login both post to the server through GarmeVikHttpRequest. On code 0 they save the user locally,
 * hand the data to GarmeVikPlatform, and then route on phone binding and then real-name status.
 * That routing leads to the bind-phone UI, the real-name UI or doCpLoginCallback, and this dialog
 * is dismissed. The host activity is kept in the static sInstance set by the constructor, and
 * every view field used by the listeners is bound in onCreate, so the dialog must be shown before
 * any handler can run.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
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
 * 自定义登录弹窗
 */
public class GarmeVikActivityLogin extends Dialog {
    /**
     * sInstance is assigned by the constructor and used for every resource lookup, toast and UI
     * switch. Being static, it is shared by all instances, so the newest dialog's activity wins.
     * sInstance1 is copied from it in onCreate.
     */
    static Activity sInstance, sInstance1;  // 当前界面的activity
    private DropdownAdapter adapter;
    private CheckBox checkBox;
    private ImageView btnAnnouncement;//公告按钮
    private ImageButton imbRegister, imbSecurity, imbGuest;
    private GarmeVikAutoScaleTextView tvRegister, tvSecurity, tvGuest;
    /**
     * The debounce window is in milliseconds. For example, clicks at t=5000 and t=5600 differ by
     * 600, which is below 1000, so the second click is ignored.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击间隔
    /**
     * Each last-click stamp starts at 0. Because currentTimeMillis is far above 1000, the first
     * click on each button always passes, and a stamp is only updated when its click is accepted.
     */
    private long guestLastClick = 0;                        // 游客登录快速登录
    private long securityLastClick = 0;                      // 防沉迷最后一次点击时间
    private long registerLastClick = 0;
    /**
     * The popup is built lazily on the first dropdown request and reused afterwards. It stays null
     * until then, which is why the background and focus handlers check for null before dismissing
     * it.
     */
    private PopupWindow pop;
    /**
     * This account input row is the anchor for the dropdown popup and also supplies its width.
     */
    private View accountInputRow;
    private boolean accFocus;
    private boolean pwdFocus;
    private EditText jd_editTextAccount;
    private EditText jd_editTextPwd;
    ImageView btnCleanPwd;
    ImageView btnCleanAcc;
    TextView textViewForgetPwd;
    TextView tvPhoneLogin;  // 手机登录 按钮
    private PercentRelativeLayout rl;
    /**
     * getData rebuilds this list on every call. The delete callback removes entries by adapter
     * position, so this list must hold the accounts in the same order as the adapter's rows.
     */
    private List<AccountInfo> listAccount;
    /**
     * The server's msg is kept in a field so the Runnable posted to the UI thread can read it
     * after onSuccess has returned.
     */
    String loginErrorMsg;


    /**
     * The context must be an Activity, because the cast below throws ClassCastException otherwise.
     * The dialog style is resolved by name at runtime through GarmeVikRESFinder.
     */
    public GarmeVikActivityLogin(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }


    // 禁止输入空格

    InputFilter filter = new InputFilter() {
        // Returning null keeps the typed text unchanged. Returning a string replaces the inserted
        // range with it, so pasting "ab c" into the password field yields "abc".
        @Override
        public CharSequence filter(CharSequence source,
                                   int start,
                                   int end,
                                   Spanned dest,
                                   int dstart,
                                   int dend) {

            // The check looks at the whole source, but only the start..end slice is cleaned and
            // returned, since that slice is what is being inserted.
            if (source.toString().contains(" ")) {
                return source.subSequence(start, end).toString().replace(" ", "");
            }
            return null;
        }
    };


    // 游客按钮单击事件
    private View.OnClickListener guestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon and the label share this listener, so both go through the same
            // guestLastClick debounce.
            doGuestLogin();
        }
    };

    /**
     * 游客登录
     */
    private void doGuestLogin(){

        // Guest login needs a device uuid. Without one the user is told to grant the phone-info
        // permission and no request is sent.
        Log.d("XCC","doGuestLogin");
        // Null and empty count the same here: either one blocks the guest request.
        if (GarmeVikSDKBean.uuid == null || GarmeVikSDKBean.uuid.isEmpty()){
            Log.d("XCC","isEmpty");
            GarmeVikUtil.showToast(sInstance,"无读取手机信息权限，无法一键登录，请打开此权限后重试。");
        }else{
            // The stamp is updated before the request goes out, so repeated taps within one second
            // of a sent request are dropped even while it is still pending.
            if (System.currentTimeMillis() - guestLastClick >= FAST_CLICK_DELAY_TIME) {
                Log.d("XCC","游客登录登录中");
                guestLastClick = System.currentTimeMillis();
                // UI work inside this callback is wrapped in runOnUiThread, so it reaches the main
                // thread whichever thread delivers the response.
                GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_GUEST_REGISTER,
                        GarmeVikHttpParams.guestrRegister(), new GarmeVikRequestCallback() {
                            @Override
                            public void onSuccess(String info) {
                                // A missing key or a non-JSON body throws inside this try, and the
                                // exception is only printed, so the user sees nothing in that
                                // case.
                                try {
                                    Log.d("XCC","游客登录");
                                    final JSONObject userInfo = new JSONObject(info);
                                    int code = userInfo.getInt("code");
                                    Log.d("XCC","游客登录获取到的cod ="+code);
                                    GarmeVikPlatformLogger.doLogger("游客登录获取到的cod ="+code);
                                    // Code 0 is success. Any other code shows the server's msg in
                                    // a tips dialog over this form, and the form stays open.
                                    if (code == 0) {
                                        // Through GarmeVikUtil.setParam, the guest path records
                                        // the same "account_login" value under LAST_LOGIN_TYPE
                                        // that the account path records.
                                        GarmeVikUtil.setParam(sInstance,
                                                "LAST_LOGIN_TYPE", "login_type", "account_login");
                                        // data arrives as a JSON string inside the response, so it
                                        // is parsed a second time. Its show_check_idcard value is
                                        // copied into the shared GarmeVikSDKBean.
                                        JSONObject data = new JSONObject(userInfo.getString("data"));
                                        GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");
                                        Log.d("garmevik","showCheckIdcard ="+GarmeVikSDKBean.showCheckIdcard);
                                        // The platform receives data before the account and
                                        // password are read. The binding check further down reads
                                        // the phone from the platform's mUserInfo after this call,
                                        // not from data.
                                        GarmeVikPlatform.getInstance().loginCallback(data);  // 登录回调
                                        final String strAccount = data.getString("account");
                                        final String strPwd = data.getString("password");
                                        // 写入本地数据
                                        String token = data.getString("token");
                                        String phoneNumber = data.getString("phone");
                                        String idCardNum;
                                        // An empty idcard_num or idcard_name is stored as "0".
                                        // getString throws JSONException when a key is absent, and
                                        // the outer catch absorbs it.
                                        if (TextUtils.isEmpty(data.getString("idcard_num"))){
                                            idCardNum = "0";
                                        }else{
                                            idCardNum = data.getString("idcard_num");
                                        }
                                        String idCardName;
                                        if(TextUtils.isEmpty(data.getString("idcard_name"))){
                                            idCardName = "0";
                                        }else{
                                            idCardName = data.getString("idcard_name");
                                        }
                                        data.getString("show_idcard");
                                        // is_force_idcard is kept globally in GarmeVikSDKBean for
                                        // later screens to read.
                                        GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");
                                        // The phone used for the binding decision comes from the
                                        // platform's user info, while phoneNumber from data is
                                        // what gets written to local storage.
                                        final String phone = GarmeVikPlatform.getInstance().mUserInfo.getUserPhone();
                                        final String isIdcardVerify = data.getString("is_idcard");
                                        // When show_userinfo is 1, the generated account dialog is
                                        // shown first and routing waits until it closes. Any other
                                        // value routes at once.
                                        final int showUserInfo = data.getInt("show_userinfo");
                                        String lastLoginTime = GarmeVikUtil.getStringDate();
                                        // A final alias of data, so the anonymous classes below
                                        // can read show_idcard and show_bindphone.
                                        final JSONObject visitorInfo = data;
                                        Log.d("xcc","showUserInfo ="+showUserInfo);
                                        // The guest account and password returned by the server
                                        // are saved locally with the login time and token, which
                                        // lets the dropdown and the prefill offer them later.
                                        GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, strAccount,
                                                strPwd, lastLoginTime, phoneNumber,idCardNum, idCardName, token);
                                        // The dialog and screen changes below must run on the
                                        // activity's UI thread.
                                        sInstance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (showUserInfo==1){
                                                    // The account dialog receives the generated
                                                    // credentials. Its close callback runs the same
                                                    // routing as the branch at the else below, so the
                                                    // two copies must be kept in step.
                                                    GarmeVikDialogAcc guestDialog = new GarmeVikDialogAcc(sInstance, strAccount, strPwd, new GarmeVikDialogAcc.closeCallback() {
                                                        @Override
                                                        public void close() {
                                                            // 执行走后续流程
                                                            try {
                                                                // 先判断是否绑定
                                                                if ((phone != null) &&(phone.length() >= 11)){
                                                                    // 已经绑定
                                                                    if (visitorInfo.getString("show_idcard").equals("1")){
                                                                        // 需要认证身份
                                                                        if ("0".equals(isIdcardVerify)){
                                                                            // 未认证
                                                                            // 跳转实名认证界面
                                                                            GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                                            // Once the real-name UI is opened, this login dialog
                                                                            // is dismissed so only the new screen remains.
                                                                            dismiss();
                                                                        }else{
                                                                            // 已认证
                                                                            // 走登录成功后续逻辑
                                                                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                            dismiss();
                                                                        }
                                                                    }else{
                                                                        // 不需要认证身份
                                                                        // 走登录成功后续逻辑
                                                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                        dismiss();
                                                                    }

                                                                }else{
                                                                    // 没有绑定
                                                                    if (visitorInfo.getString("show_bindphone").equals("1")){
                                                                        // 需要绑定
                                                                        doBindPhoneActivity();
                                                                    }else{
                                                                        // 不需要绑定
                                                                        // 走下一层逻辑
                                                                        if (visitorInfo.getString("show_idcard").equals("1")){
                                                                            // 需要认证实名
                                                                            if ("0".equals(isIdcardVerify)){
                                                                                // 未认证
                                                                                // 跳转实名认证界面
                                                                                GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                                                dismiss();
                                                                            }else{
                                                                                // 已认证
                                                                                // 走登录成功后续逻辑
                                                                                dismiss();
                                                                                GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                            }
                                                                        }else{
                                                                            // 不需要认证
                                                                            // 走登录成功后续逻辑
                                                                            dismiss();
                                                                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                        }
                                                                    }
                                                                }
                                                            }catch (Exception e){

                                                            }
                                                        }
                                                    });
                                                    // Nothing else happens until the account dialog
                                                    // closes and calls close().
                                                    guestDialog.showDialog();
                                                }else{

                                                    // Routing checks binding first. A phone of at least
                                                    // 11 characters counts as bound; bound accounts go
                                                    // to real-name if show_idcard is "1" and is_idcard
                                                    // is "0", otherwise to doCpLoginCallback. Unbound
                                                    // accounts with show_bindphone "1" go to binding;
                                                    // otherwise the same real-name check applies.
                                                    // Example: phone "", show_bindphone "0", show_idcard
                                                    // "1", is_idcard "1" leads to dismiss followed by
                                                    // doCpLoginCallback.
                                                    try {
                                                        // 先判断是否绑定
                                                        if ((phone != null) && (phone.length() >= 11)){
                                                            // 已经绑定
                                                            if (visitorInfo.getString("show_idcard").equals("1")){
                                                                // 需要认证身份
                                                                if ("0".equals(isIdcardVerify)){
                                                                    // 未认证
                                                                    // 跳转实名认证界面
                                                                    GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                                    dismiss();
                                                                }else{
                                                                    // 已认证
                                                                    // 走登录成功后续逻辑
                                                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                    dismiss();
                                                                }
                                                            }else{
                                                                // 不需要认证身份
                                                                // 走登录成功后续逻辑
                                                                GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                dismiss();
                                                            }

                                                        }else{
                                                            // 没有绑定
                                                            if (visitorInfo.getString("show_bindphone").equals("1")){
                                                                // 需要绑定
                                                                doBindPhoneActivity();
                                                            }else{
                                                                // 不需要绑定
                                                                // 走下一层逻辑
                                                                if (visitorInfo.getString("show_idcard").equals("1")){
                                                                    // 需要认证实名
                                                                    if ("0".equals(isIdcardVerify)){
                                                                        // 未认证
                                                                        // 跳转实名认证界面
                                                                        GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                                        dismiss();
                                                                    }else{
                                                                        // 已认证
                                                                        // 走登录成功后续逻辑
                                                                        dismiss();
                                                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                    }
                                                                }else{
                                                                    // 不需要认证
                                                                    // 走登录成功后续逻辑
                                                                    dismiss();
                                                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                                }
                                                            }
                                                        }
                                                    }catch (Exception e){
                                                        // A missing key here is only printed, and the dialog
                                                        // stays as it is.
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        });
                                    }else{
                                        // If msg is absent, getString throws and the outer catch
                                        // prints it, so no tip is shown.
                                        loginErrorMsg = userInfo.getString("msg");
                                        sInstance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The tips dialog opens on top of this one, so the
                                                // user can retry from the same form.
                                                new GarmeVikDialogTips(sInstance, loginErrorMsg).show();
                                            }
                                        });
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError(String errorMsg) {
                                // Request errors only reach the platform logger. The user gets no
                                // message, and another tap is accepted once a second has passed.
                                GarmeVikPlatformLogger.doLogger(errorMsg);
                            }
                        });
            }
        }
    }


    // 防沉迷按钮单击事件
    private View.OnClickListener securityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The debounce works like the guest button's, but uses its own timestamp.
            if (System.currentTimeMillis() - securityLastClick >= FAST_CLICK_DELAY_TIME) {
                securityLastClick = System.currentTimeMillis();
                String inputAccount = jd_editTextAccount.getText().toString();
                // The search uses the account currently typed in the field, which may differ from
                // the last login.
                boolean isExist = GarmeVikLocalUser.searchLocalUserInfo(sInstance,inputAccount);
                // 只有已经登录的用户才可以访问
                if (!TextUtils.isEmpty(inputAccount) && isExist){
                    // 此账号已经登陆过，可以进入
                    GarmeVikShowUi.showSecurityUI(sInstance);
                    dismiss();
                }else{
                    // 此账号还未登录过，不可以进入
                    GarmeVikUtil.showToast(sInstance,"请先登录!");
                }
            }
        }
    };

    // 注册按钮单击事件
    private View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Register uses its own stamp, so a register tap right after a guest tap is not
            // blocked.
            if (System.currentTimeMillis() - registerLastClick >= FAST_CLICK_DELAY_TIME) {
                registerLastClick = System.currentTimeMillis();
                // Navigation follows one pattern throughout: open the next UI, then dismiss this
                // dialog.
                GarmeVikShowUi.showRegistUI(sInstance);
                dismiss();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // sInstance1 is copied from sInstance before setup, so it refers to the activity this
        // dialog was built with.
        sInstance1 = sInstance;
        super.onCreate(savedInstanceState);
        // The layout and every view below are looked up by resource name through
        // GarmeVikRESFinder, not by R constants.
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_login"));
        // 设置布局参数
        Window win = this.getWindow();
        // Filling the window lets the root layout cover the whole screen, which is what makes its
        // tap-outside handler work.
        win.setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Back and outside touches do not close the dialog. Only the navigation actions and login
        // results call dismiss.
        setCancelable(false);
        // The current-page marker in GarmeVikSDKBean is set to account_login while this form is
        // showing.
        GarmeVikSDKBean.sCurrentPage = "account_login";
        // 读取本地账号
        GarmeVikLocalUser.readLocalUser(sInstance);

        // This account row also anchors the dropdown popup.
        accountInputRow = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_imageView3"));
        // 设置获取焦点
        accountInputRow.setFocusableInTouchMode(true);
        jd_editTextAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextAccount"));

        jd_editTextPwd = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd"));
        // The password starts masked. The checkbox below switches it between masked and plain
        // text.
        jd_editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Only the password field gets the no-space filter; the account field has none.
        jd_editTextPwd.setFilters(new InputFilter[]{filter});
        // 点击空白处
        rl = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_rl_login"));

        // A tap on the background closes an open dropdown and drops focus from both fields, and
        // the focus listeners then hide both clear icons.
        rl.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                jd_editTextAccount.clearFocus();
                jd_editTextPwd.clearFocus();
            }
        });

        // 清空账号图标
        btnCleanAcc = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_clean_acc"));
        // Both clear icons start hidden. After that, the text watchers and focus listeners decide
        // whether each one is visible.
        btnCleanAcc.setVisibility(View.INVISIBLE);
        // 清空账号文字
        btnCleanAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the account watcher, which hides this icon again.
                jd_editTextAccount.setText("");
            }
        });

        // 清空密码图标
        btnCleanPwd = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_clean_pwd"));
        btnCleanPwd.setVisibility(View.INVISIBLE);
        // 清空密码文字
        btnCleanPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the password watcher, which hides this icon again.
                jd_editTextPwd.setText("");
            }
        });

        // 查看公告按钮
        btnAnnouncement = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_announcement"));
        btnAnnouncement.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A null or empty announcement array gives a "no announcements" toast instead of
                // opening the announcement screen.
                if (GarmeVikSDKBean.announcements != null && GarmeVikSDKBean.announcements.length > 0) {
                    // 展示公告列表
                    GarmeVikShowUi.showAnnouncementUI(sInstance, false, false);
                } else {
                    GarmeVikUtil.showToast(sInstance, "暂无公告!");
                }
            }
        });

        // 初始化三个按钮
        imbRegister = (ImageButton) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_register"));
        // The icon and its label are bound separately but share one listener per action.
        imbSecurity = (ImageButton) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_security"));
        imbGuest = (ImageButton) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_tourist"));

        // 初始化按钮下的文字
        tvRegister = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_tv_register"));
        tvSecurity = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_tv_security"));
        tvGuest = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_tv_tourist"));

        // 单击事件监听
        imbRegister.setOnClickListener(registerListener);
        // Because the icon and label share a listener, a tap on the icon followed by a tap on the
        // label within a second counts as one click.
        tvRegister.setOnClickListener(registerListener);
        imbSecurity.setOnClickListener(securityListener);
        tvSecurity.setOnClickListener(securityListener);
        imbGuest.setOnClickListener(guestListener);
        tvGuest.setOnClickListener(guestListener);

        // The login button runs the same doLogin that auto-login uses at the end of onCreate.
        Button btnLogin = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnLogin"));
        btnLogin.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doLogin();
            }
        });

        // The forgot-password label gets an enlarged touch area before its listener is attached.
        textViewForgetPwd = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_textViewForgetPwd"));
        tvPhoneLogin = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_textViewPhoneLogin"));
        tvPhoneLogin.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarmeVikShowUi.showPhoneLogin(sInstance);
                dismiss();
            }
        });
        // The enlargement is posted to the parent and applied after layout, because the hit
        // rectangle is empty before the view has been measured.
        addDefaultScreenArea(textViewForgetPwd);
        textViewForgetPwd.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The typed account is passed on so the find-password screen can start from it.
                GarmeVikShowUi.showFindPWDUI(sInstance, jd_editTextAccount.getText().toString());
                dismiss();
            }
        });

        // The list button toggles the stored-accounts dropdown under the account row.
        ImageView btnListAccount = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnListAccount"));
        btnListAccount.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both fields drop focus first, so their clear icons hide while the list is open.
                jd_editTextAccount.clearFocus();
                jd_editTextPwd.clearFocus();
                // The work is queued on the activity's UI thread, which also defers it until this
                // click handler has returned.
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getData rebuilds listAccount from the local store. With no stored
                        // accounts, nothing opens.
                        if (!getData().isEmpty()) {
                            showAccountsChoose();
                        }
                    }
                });

            }
        });

        // 账号监听
        jd_editTextAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon is shown whenever the field has text, including text set from code.
                // That is why the prefill and dropdown code hides it again after calling setText.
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

        // 账号焦点事件
        jd_editTextAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("XCC", "jd_editTextAccount_hasFocus =" + hasFocus);
                // Focusing the account field closes the dropdown so the keyboard and the list do
                // not overlap. Losing focus always hides the clear icon.
                if (hasFocus) {
                    // 有焦点
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    }
                    if (jd_editTextAccount.length() < 1) {
                        btnCleanAcc.setVisibility(View.INVISIBLE);
                    } else {
                        btnCleanAcc.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 用户取消焦点
                    btnCleanAcc.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 密码监听
        jd_editTextPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password icon follows the same rule as the account field, shown when the
                // field is non-empty.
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

        // 密码焦点事件
        jd_editTextPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("XCC", "jd_editTextPwd_hasFocus =" + hasFocus);
                // Focus handling mirrors the account field: it closes the dropdown on focus and
                // hides the icon on blur.
                if (hasFocus) {
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    }
                    if (jd_editTextPwd.length() < 1) {
                        btnCleanPwd.setVisibility(View.INVISIBLE);
                    } else {
                        // 文本框有内容
                        // 有焦点
                        btnCleanPwd.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 无焦点
                    btnCleanPwd.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 是否展示密码监听

        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_plaintext_switch"));
        // HideReturnsTransformationMethod shows the password in plain text, and
        // PasswordTransformationMethod masks it again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("XCC", "isChecked =" + isChecked);
                // Switching visibility always hides the clear icon, whatever the field holds.
                btnCleanPwd.setVisibility(View.INVISIBLE);
                if (isChecked) {
                    jd_editTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // password visible
                } else {
                    jd_editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // password invisible
                }
            }
        });

        // Prefill priority: a switched account in changeAccount wins over the last login. For
        // example, changeAccount "abc" and a last login of "xyz" show "abc".
        Log.d("xvc", "GarmeVikSDKBean.sLastLoginAccount =" + GarmeVikSDKBean.sLastLoginAccount);

        // 设置账号密码
        if (!TextUtils.isEmpty(GarmeVikSDKBean.changeAccount)) {
            // 展示切换后的账号信息 token 密码为空
            jd_editTextAccount.setText(GarmeVikSDKBean.changeAccount);
            // setText has just fired the watcher, which made the icon visible for non-empty text.
            // This line hides it so the form opens with no icon showing.
            btnCleanAcc.setVisibility(View.INVISIBLE);
        } else {
            if (GarmeVikSDKBean.sLastLoginAccount != null) {
                // 展示最后一次成功登录的账号信息
                jd_editTextAccount.setText(GarmeVikSDKBean.sLastLoginAccount);
                btnCleanAcc.setVisibility(View.INVISIBLE);
            }
        }
        // The password is chosen separately from the account. A non-empty changePassword wins;
        // otherwise the last login's password is shown only when that account is still in the
        // local store.
        if (!TextUtils.isEmpty(GarmeVikSDKBean.changePassword)) {
            // 展示切换后的账号密码
            jd_editTextPwd.setText(GarmeVikSDKBean.changePassword);
            btnCleanPwd.setVisibility(View.INVISIBLE);
        } else {
            if (GarmeVikSDKBean.sLastLoginPwd != null) {
                // 展示最后一次成功登录的密码
                boolean isExist = GarmeVikLocalUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.sLastLoginAccount);
                if (isExist) {
                    jd_editTextPwd.setText(GarmeVikSDKBean.sLastLoginPwd);

                } else {
                    jd_editTextPwd.setText("");
                }
                // As with the account field, the icon made visible by setText is hidden again.
                btnCleanPwd.setVisibility(View.INVISIBLE);
            }
        }

        // Auto-login runs at most once: only when sAutoLogin is set, isFirstLogin is true and a
        // last account exists. The flag is cleared before the attempt.
        Log.d("XCC","isFirstLogin ="+GarmeVikSDKBean.isFirstLogin);
        // 自动登录
        if (GarmeVikLocalUser.sAutoLogin) {
            if (GarmeVikSDKBean.isFirstLogin && GarmeVikSDKBean.sLastLoginAccount != null) {
                GarmeVikSDKBean.isFirstLogin = false;
                // The form is dismissed before doLogin, so nothing flashes on screen. doLogin
                // still reads this dialog's fields, and on an error code it calls show() to bring
                // the form back.
                dismiss();
                doLogin();
            }
        }
    }

    /**
     * 获取本地账号数据
     */
    private List<AccountInfo> getData() {
        // Each call replaces listAccount with a fresh list built in store order.
        listAccount = new ArrayList<AccountInfo>();
        // sLocalUsers is read as a JSON array of objects holding account, pwd and an optional
        // last_login_time.
        int len = GarmeVikLocalUser.sLocalUsers.length();
        for (int i = 0; i < len; i++) {
            // An entry missing account or pwd throws JSONException from get and is skipped, while
            // the rest of the list still loads.
            try {
                JSONObject info = GarmeVikLocalUser.sLocalUsers.getJSONObject(i);
                String myAccount = (String) info.get("account");
                String myPwd = (String) info.get("pwd");
                String lastLoginTime;
                // A missing last_login_time becomes an empty string instead of dropping the entry.
                if (info.has("last_login_time")) {
                    lastLoginTime = (String) info.get("last_login_time");
                } else {
                    lastLoginTime = "";
                }
                listAccount.add(new AccountInfo(myAccount, myPwd, lastLoginTime));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listAccount;
    }

    /**
     * 计算下拉列表高度
     */
    private void updatePopHeight() {
        listAccount.size();
        // The popup height is fixed at five account-field heights; for example, a 120 px field
        // gives 600 px. After a deletion this runs again and gives the same height.
        pop.setHeight(5 * jd_editTextAccount.getHeight());
    }

    /**
     * 构造下拉列表列表
     */
    protected void showAccountsChoose() {
        // The popup and adapter are built on the first request only. Later requests just toggle
        // it: dismiss if showing, otherwise show again under the row.
        if (pop == null) {
            LayoutInflater inflater = LayoutInflater.from(sInstance);
            View v = inflater.inflate(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_account_list"), null);
            ListView listView = (ListView) v.findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_show_acc"));
            adapter = new DropdownAdapter(sInstance);
            // The adapter's data is set here when the popup is created and again after each
            // deletion.
            adapter.setData(getData());
            adapter.setCallback(new DropdownListCallback() {
                @Override
                public void chooseCallback(String account, String pwd) {
                    // Choosing an account fills both fields. Since setText shows the clear icons
                    // through the watchers, both icons are hidden afterwards.
                    pop.dismiss();
                    jd_editTextAccount.setText(account);
                    jd_editTextPwd.setText(pwd);
                    btnCleanPwd.setVisibility(View.INVISIBLE);
                    btnCleanAcc.setVisibility(View.INVISIBLE);
                }

                @Override
                public void deleteCallback(String account, int position) {
                    // position is the adapter row. The entry is removed from listAccount and from
                    // the local store by account name, then the list is redrawn.
                    Log.d("XCC","position ="+position);
                    listAccount.remove(position);
                    adapter.setData(listAccount);
                    adapter.notifyDataSetInvalidated();
                    // ! 移除本地账号
                    GarmeVikLocalUser.delLocalUser(GarmeVikPlatform.sActivity, account);
                    updatePopHeight();
                }
            });
            // 0xff888888 is an opaque gray divider, one pixel high.
            listView.setDivider(new ColorDrawable(0xff888888));//设置分隔线的颜色
            listView.setDividerHeight(1);
            listView.setAdapter(adapter);
            // The width comes from the anchor row, which is already laid out by the time of a
            // click. The height starts at 0 and is set just below.
            pop = new PopupWindow(v, accountInputRow.getWidth(), 0);
            // With clipping disabled, the popup can extend past the window edges when five rows do
            // not fit below the row.
            pop.setClippingEnabled(false);
            updatePopHeight();
            pop.showAsDropDown(accountInputRow);
        } else if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAsDropDown(accountInputRow);
        }
    }

    /**
     * 调用登录接口
     */
    private void doLogin() {
        // The fields are looked up again by resource name, which gives the same views held in
        // jd_editTextAccount and jd_editTextPwd, so auto-login works after dismiss.
        final String strAccount = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextAccount"))).getText().toString();
        final String strPwd = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd"))).getText().toString();
        // If either field is empty, the user gets a toast and no request is sent. Spaces cannot
        // reach the password because of the input filter.
        if (strAccount.isEmpty() || strPwd.isEmpty()) {
            GarmeVikUtil.showToast(sInstance, "账号或者密码不能为空!");
            return;
        }
        // 登录请求
        GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_LOGIN,
                GarmeVikHttpParams.userLogin(strAccount, strPwd), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String info) throws JSONException {
                        JSONObject userInfo = new JSONObject(info);
                        int code = userInfo.getInt("code");
                        // Code 0 is success. Any other code re-shows the form and displays the
                        // server's msg.
                        if (code == 0) {
                            // 记录最后一次登录方式
                            GarmeVikUtil.setParam(sInstance, "LAST_LOGIN_TYPE",
                                    "login_type", "account_login");

                            String lastLoginTime = GarmeVikUtil.getStringDate();  // 获取当前系统时间
                            // 写入本地数据
                            final JSONObject data = new JSONObject(userInfo.getString("data")); // 获取data下面的参数
                            GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");
                            Log.d("garmevik","showCheckIdcard ="+GarmeVikSDKBean.showCheckIdcard);
                            String token = data.getString("token");
                            String phone = data.getString("phone");
                            String idCardNum;
                            // An empty ID number or ID name is stored as "0", the same as in the
                            // guest path.
                            if (TextUtils.isEmpty(data.getString("idcard_num"))){
                                idCardNum = "0";
                            }else{
                                idCardNum = data.getString("idcard_num");
                            }
                            String idCardName;
                            if(TextUtils.isEmpty(data.getString("idcard_name"))){
                                idCardName = "0";
                            }else{
                                idCardName = data.getString("idcard_name");
                            }
                            // Unlike the guest path, the local write happens before the platform's
                            // loginCallback.
                            GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, strAccount,
                                    strPwd, lastLoginTime, phone,idCardNum, idCardName, token);
                            GarmeVikPlatform.getInstance().loginCallback(data);  // 登录回调

                            final String isIdcardVerify = data.getString("is_idcard");
                            // is_force_idcard is stored globally for later screens, as in the
                            // guest path.
                            GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");

                            // 先处理绑定流程，即绑定的偏先级最高，再走实名流程
                            if ((phone != null)&&(phone.length() >= 11)){
                                // 已经绑定手机了
                                // 再走实名流程
                                if (data.getString("show_idcard").equals("1")){
                                    // 需要实名
                                    if ("0".equals(isIdcardVerify)){
                                        // 未实名 则跳转实名界面
                                        GarmeVikShowUi.showRealVerifyUI(sInstance);
                                        dismiss();
                                    }else{
                                        // 走登录成功后续流程
                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                        dismiss();
                                    }
                                }else{
                                    // 不需要实名，走登录成功后续流程
                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                    dismiss();
                                }
                            }else{
                                // When show_bindphone is "1", the bind-phone screen opens and this
                                // dialog is dismissed. The real-name check is skipped on this
                                // path.
                                if (data.getString("show_bindphone").equals("1")){
                                    // 未绑定手机 且是强制绑定
                                    doBindPhoneActivity();
                                }else{
                                    // 未绑定手机，且不是强制绑定
                                    // 走后续流程
                                    // 再走实名流程
                                    if (data.getString("show_idcard").equals("1")){
                                        // 需要实名
                                        if ("0".equals(isIdcardVerify)){
                                            // 未实名 则跳转实名界面
                                            dismiss();
                                            GarmeVikShowUi.showRealVerifyUI(sInstance);
                                        }else{
                                            dismiss();
                                            // 走登录成功后续流程
                                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                                        }
                                    }else{
                                        // 不需要实名，走登录成功后续流程
                                        dismiss();
                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                    }
                                }

                            }
                        } else {
                            // The message is read before the UI thread runs the Runnable below.
                            loginErrorMsg = userInfo.getString("msg");
                            // This runs on the platform activity's UI thread. show() comes first
                            // so that a form dismissed for auto-login is visible again behind the
                            // tip.
                            GarmeVikPlatform.sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    show();
                                    new GarmeVikDialogTips(sInstance, loginErrorMsg).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Failed requests only reach the platform logger, and no message is shown
                        // to the user.
                        GarmeVikPlatformLogger.doLogger(errorMsg);
                    }
                });
    }


    /**
     * The view's touch area is widened by 50 px on every side through a TouchDelegate set on its
     * parent. A parent holds only one delegate, so setting it replaces any earlier one.
     */
    private void addDefaultScreenArea(final View view) {
        final View parent = (View) view.getParent();
        // The code is posted to the parent's queue so it runs after layout, when getHitRect
        // returns real bounds.
        parent.post(new Runnable() {
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                // The hit rect is in the parent's coordinates. For example, (10,10)-(210,50) grows
                // to (-40,-40)-(260,100).
                view.getHitRect(bounds);
                bounds.top -= 50;
                bounds.bottom += 50;
                //Top-Down Additional Touch Area (in Pixels)
                bounds.left -= 50;
                bounds.right += 50;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (view.getParent() instanceof View) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Phone binding follows the usual pattern: open the bind UI, then dismiss this dialog.
     */
    private void doBindPhoneActivity() {
        GarmeVikShowUi.showBindPhoneUI(sInstance);
        dismiss();
    }

}

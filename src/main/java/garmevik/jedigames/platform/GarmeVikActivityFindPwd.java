/*
 * Runs the forgot-password step as a full-screen, non-cancelable dialog. The account field is
 * prefilled, one button requests an SMS code, and submitting sends the account with a 4-character
 * code to the password endpoint. A successful check dismisses this dialog and opens the
 * new-password UI with the same account and code, while the back button returns to whichever login
 * page sCurrentPage names. The get-code button is locked by a 60-second countdown that starts only
 * after the server accepts the request, and the logo is lifted by half its height once laid out.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 *
 */
public class GarmeVikActivityFindPwd extends Dialog {

    /**
     * Static, so every instance shares it and each construction replaces it with the newest host
     * Activity.
     */
    static Activity sInstance;
    PercentRelativeLayout layout;
    private EditText etAcc, etCode;
    private Button jd_btnGetVerifyCode, btnSubmit;
    private ImageView imLogo;
    int logoHeight;
    /**
     * Account passed by the caller; when it is empty the account field falls back to the last
     * logged-in account.
     */
    String fgAccount;
    CharSequence charSequence;
    //定义倒计时器
    CountDownTimer downTimer;

    public GarmeVikActivityFindPwd(Context context, String account) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The context must be an Activity, or this cast throws ClassCastException.
        sInstance = (Activity) context;
        fgAccount = account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_forget_password"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        jd_btnGetVerifyCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_btncode"));
        jd_btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doGetVerifyCode();
            }
        });

        ImageView btnClose = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_back"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Goes back to the phone login page only when sCurrentPage equals "phone_login";
                // any other value leads to the normal login UI. The next page is opened before
                // this dialog is dismissed.
                if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                    GarmeVikShowUi.showPhoneLogin(sInstance);
                } else {
                    GarmeVikShowUi.showLoginUI(sInstance);
                }
                dismiss();
            }
        });
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

        btnSubmit = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_btn"));
        btnSubmit.setOnClickListener(new btnSubmitListener());
        etAcc = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_etaccount"));


        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_etcode"));
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to
        // sLastLoginAccount.
        if (TextUtils.isEmpty(fgAccount)) {
            etAcc.setText(GarmeVikSDKBean.sLastLoginAccount);
        } else {
            etAcc.setText(fgAccount);
        }

        // With an account already filled in, focus moves straight to the code field.
        if (!TextUtils.isEmpty(etAcc.getText().toString())) {
            etAcc.clearFocus();
            etCode.requestFocus();
        } else
            etAcc.requestFocus();

        TextView tvQQ = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_customer_service"));
        if (!TextUtils.isEmpty(GarmeVikSDKBean.kefuQQ)) {
            // The text is split at its first "(": the part before keeps normal size and the part
            // from "(" on is wrapped in small, e.g. "abc(xyz)" shows "abc" followed by a smaller
            // "(xyz)".
            String part1 = GarmeVikSDKBean.kefuQQ.substring(0, GarmeVikSDKBean.kefuQQ.indexOf("("));
            String part2 = GarmeVikSDKBean.kefuQQ.substring(GarmeVikSDKBean.kefuQQ.indexOf("("));
            String content = part1 + "<font><small>" + part2 + "</small></font>";
            // On API 24 and up the overload that takes flags is used; older versions only have the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.charSequence = Html.fromHtml(content, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                );
            } else {
                this.charSequence = Html.fromHtml(content);
            }
            tvQQ.setText(charSequence);
        }

        TextView textViewForgetPwd = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_tips"));
        textViewForgetPwd.setText(Html.fromHtml("提示：点击<font color='#3399ff'>“获取验证码”</font>，系统将发送验证码至您所绑定的手机，用于找回您的密码。未绑定手机号的用户请与客服取得联系。"));

        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_logo"));
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed before anything else so the margin is set once and the requestLayout
                // below does not run this listener again.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("SdkDialog", "height =" + logoHeight);
                // Example: a 100 px logo gets a top margin of -50, moving it up by half its
                // height.
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup.MarginLayoutParams) imLogo.getLayoutParams()).setMargins(0, (-logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });

    }

    /**
     * 获取短信验证码
     */
    private void doGetVerifyCode() {
        // Only an empty account is rejected here; any non-empty text is sent as the account.
        String strAccount = etAcc.getText().toString();
        if (strAccount.length() == 0) {
            GarmeVikUtil.showToast(sInstance, "请输入游戏账号!");
        } else {
            // A new 60-second timer that ticks once a second is built on every valid click, but it
            // is started only from the success callback below, so a rejected request leaves the
            // button enabled.
            downTimer = new CountDownTimer(1000 * 60, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    jd_btnGetVerifyCode.setEnabled(false);
                    // Shows the remaining whole seconds, e.g. 42,500 ms left displays 42; the
                    // button stays disabled until onFinish restores its label.
                    jd_btnGetVerifyCode.setText("已发送（" + millisUntilFinished / 1000 + ")");

                }

                @Override
                public void onFinish() {
                    jd_btnGetVerifyCode.setEnabled(true);
                    jd_btnGetVerifyCode.setText("获取验证码");
                }
            };

            // The account is passed as the third argument of phoneCode; the other arguments are
            // fixed.
            GarmeVikHttpRequest.doPost(sInstance,
                    GarmeVikPlatformConst.URL_PHONE_CODE,
                    GarmeVikHttpParams.phoneCode(2, "", strAccount, ""), new GarmeVikRequestCallback() {
                        @Override
                        public void onSuccess(String info) throws JSONException {
                            GarmeVikPlatformLogger.doLogger(info);
                            JSONObject userInfo = new JSONObject(info);
                            int code = userInfo.getInt("code");
                            // Only code 0 starts the countdown, and the start is posted to the UI
                            // thread because the timer changes the button.
                            if (code == 0) {

                                sInstance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downTimer.start();
                                    }
                                });

                            }
                            // The server's msg is shown for every parsed reply, whether or not the
                            // code was 0.
                            String msg = userInfo.getString("msg");
                            GarmeVikShowUi.showTips(sInstance, msg);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            // Request failures are only logged; the button stays enabled and no
                            // timer starts.
                            GarmeVikPlatformLogger.doLogger(errorMsg);
                        }
                    });
        }
    }

    /**
     * 验证验证码
     */
    private class btnSubmitListener implements View.OnClickListener {
        /**
         * Checks the code before the account: the code must be exactly 4 characters, then the
         * account must be non-empty, and only then is the request sent.
         */
        @Override
        public void onClick(View v) {

            // 是否输入验证码
            if (etCode.getText().toString().length() != 4) {
                GarmeVikUtil.showToast(sInstance, "请输入正确的验证码");
            } else if (TextUtils.isEmpty(etAcc.getText().toString())) {
                GarmeVikUtil.showToast(sInstance, "请输入游戏账号");

            } else {
                GarmeVikUtil.showToast(sInstance, "提交中...");

                // Sends the account and the code with an empty second argument, to the same
                // endpoint the new-password dialog later calls with the new password.
                GarmeVikHttpRequest.doPost(sInstance,
                        GarmeVikPlatformConst.URL_FOUND_PASSWORD,
                        GarmeVikHttpParams.foundPassword(etAcc.getText().toString(), "", etCode.getText().toString()), new GarmeVikRequestCallback() {
                            @Override
                            public void onSuccess(String info) throws JSONException {
                                GarmeVikPlatformLogger.doLogger(info);
                                JSONObject userInfo = new JSONObject(info);
                                int code = userInfo.getInt("code");
                                // On code 0 this dialog closes and the new-password dialog gets
                                // the account and code read from the fields at reply time; any
                                // other code shows the server's msg.
                                if (code == 0) {
                                    dismiss();
                                    GarmeVikShowUi.showNewPWDUI(sInstance, etAcc.getText().toString(), etCode.getText().toString());

                                } else {
                                    String msg = userInfo.getString("msg");
                                    GarmeVikUtil.showToast(sInstance, msg);
                                }
                            }

                            @Override
                            public void onError(String errorMsg) {
                                // Failures are only logged, so the "submitting" toast is the last
                                // thing the user sees.
                                GarmeVikPlatformLogger.doLogger(errorMsg);
                            }
                        });

            }
        }
    }

}

/*
 * Shows a full-screen phone-unbind dialog for the current account, driven entirely by static
 * fields of GarmeVikSDKBean and the hosting Activity. Pressing the code button looks the typed
 * account up in local storage, posts a code request and, on a zero response code, locks that
 * button behind a 60-second countdown. Pressing unbind posts the typed code with the stored phone
 * number and token. On a zero response code it rewrites the local user record with "0" in the
 * argument position where the certification dialog passes the phone number, opens the login UI and
 * dismisses itself. GarmeVikSDKBean.sCurrentPage decides which local store both flows use.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityUnbind extends Dialog {

    private Button btnUnbind, btnGetCode;
    private EditText etCode, etAccount;
    private Activity sInstance;
    ImageView btnBack;

    private PercentRelativeLayout layout;
    CharSequence charSequence;
    private ImageView imLogo;
    private int logoHeight;

    private GarmeVikAutoScaleTextView tvService;

    /**
     * The context must be an Activity, or the cast throws ClassCastException; that Activity is
     * used for resource lookup, toasts, requests and opening the next screens.
     */
    public GarmeVikActivityUnbind(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_unbind"));
        // Stretches the dialog window to the full screen instead of the wrap-content size the
        // theme would give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back presses and outside touches do not close the dialog, so it leaves through the back
        // button handler or a successful unbind.
        setCancelable(false);


        tvService = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_customer_service"));
        // GarmeVikSDKBean.kefuQQ must contain "(", or both substring calls throw. For "abc(xyz)",
        // part1 is "abc" and part2 is "(xyz)", which is shown in a smaller font.
        String part1 = GarmeVikSDKBean.kefuQQ.substring(0, GarmeVikSDKBean.kefuQQ.indexOf("("));
        String part2 = GarmeVikSDKBean.kefuQQ.substring(GarmeVikSDKBean.kefuQQ.indexOf("("));
        String content = part1 + "<font><small>" + part2 + "</small></font>";
        // API 24 and later take the flags overload; older releases only have the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            charSequence = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            charSequence = Html.fromHtml(content);
        }

        tvService.setText(charSequence);

        btnGetCode = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_btncode"));
        btnBack = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_back"));
        btnUnbind = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_btn"));
        etAccount = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_etaccount"));
        layout = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

        // Prefills the account; the code button reads this field, so editing it changes which
        // stored account is looked up before the code request.
        etAccount.setText(GarmeVikSDKBean.currentAccont);
        etCode = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_etcode"));

        btnGetCode.setOnClickListener(new getCodeListener());
        btnUnbind.setOnClickListener(new submitListener());
        btnBack.setOnClickListener(new backListener());

        imLogo = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_logo"));

        // The logo height is only known after layout, so the margin is set from a global layout
        // callback rather than directly in onCreate.
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call keeps the margin change below from
                // firing again on every later layout pass.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        // A negative top margin of half the logo height pulls the logo up; for a
                        // 121px logo, 121 / 2 is 60 in integer division, giving a margin of -60.
                        p.setMargins(0, -(logoHeight / 2), 0, 0);
                        // Changing margin fields does not relayout by itself, so the content
                        // layout is asked to lay out again.
                        layout.requestLayout();
                    }
                });
            }
        });
    }

    /**
     * Returns to the phone detail screen, then closes this dialog.
     */
    private class backListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            GarmeVikShowUi.showPhoneDetail(sInstance);
            dismiss();
        }
    }

    private class submitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An empty code field only shows a toast, and no request is sent.
            if (TextUtils.isEmpty(etCode.getText().toString())) {
                GarmeVikUtil.showToast(sInstance, "请输入验证码");
            } else {
                GarmeVikUtil.showToast(sInstance, "解绑中...");
                // The server receives the typed code together with
                // GarmeVikSDKBean.currentPhoneNumber and currentToken, not the account shown in
                // the form.
                GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_UNBIND_PHONE, GarmeVikHttpParams.unbindPhone(etCode.getText().toString(), GarmeVikSDKBean.currentPhoneNumber, GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String info) throws JSONException {
                        try {
                            GarmeVikPlatformLogger.doLogger(info);
                            JSONObject userInfo = new JSONObject(info);
                            int code = userInfo.getInt("code");
                            String msg = userInfo.getString("msg");
                            // A response code of 0 means success; any other code shows the
                            // server's msg after the failure text.
                            if (code == 0) {
                                GarmeVikUtil.showToast(sInstance, "解绑成功");
                                // The current date string is stored as the login time of the
                                // rewritten record.
                                String loginTime = GarmeVikUtil.getStringDate();
                                /**传入账号信息和登录时间，写入本地存储*/
                                if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                                    GarmeVikPhoneLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentPassword, loginTime, "0", GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken);
                                } else {
                                    GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentPassword, loginTime, "0", GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken);
                                }
                                // The login UI is opened before this dialog is dismissed, so the
                                // Activity never shows neither screen.
                                GarmeVikShowUi.showLoginUI(sInstance);
                                dismiss();
                            } else {
                                GarmeVikUtil.showToast(sInstance, "解绑失败" + msg);
                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
            }
        }
    }

    private class getCodeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This lookup runs before the request is built, so GarmeVikSDKBean.currentToken is read
            // only after the typed account has been looked up, in the store that matches sCurrentPage.
            if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                GarmeVikPhoneLocalUser.searchLocalUserInfo(sInstance, etAccount.getText().toString());
            } else {
                GarmeVikLocalUser.searchLocalUserInfo(sInstance, etAccount.getText().toString());
            }
            // Runs after the lookup above; the empty string is passed as the second argument as it
            // stands.
            GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_PHONE_CODE, GarmeVikHttpParams.phoneCodeWithoutToken(GarmeVikSDKBean.currentToken, ""), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String info) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(info);
                    JSONObject userInfo = new JSONObject(info);
                    int code = userInfo.getInt("code");
                    String msg = userInfo.getString("msg");
                    if (code == 0) {
                        // The timer is created and started on the UI thread, whichever thread
                        // delivers the callback, so its ticks can touch the button.
                        sInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Counts down 60000 ms in 1000 ms steps; millisUntilFinished /
                                // 1000 is integer division, so a tick at 59999 ms shows 59.
                                CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Each tick disables the button again, so a second code
                                        // request cannot be sent until onFinish re-enables it.
                                        btnGetCode.setEnabled(false);
                                        btnGetCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                    }

                                    @Override
                                    public void onFinish() {
                                        btnGetCode.setEnabled(true);
                                        btnGetCode.setText("获取验证码");
                                    }
                                };
                                timer.start();
                            }
                        });
                    }
                    // The server's msg is shown in a tip whatever the code, including after a
                    // successful request.
                    GarmeVikShowUi.showTips(sInstance, msg);
                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        }
    }
}

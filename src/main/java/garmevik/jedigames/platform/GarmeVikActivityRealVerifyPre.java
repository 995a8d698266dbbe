/*
 * Shows a full-screen, non-cancelable real-name identity check dialog over the calling activity,
 * in one of two modes chosen by the shared ID-card name in GarmeVikSDKBean. When that name is "0"
 * or empty the form is editable: submit checks the inputs, posts them with the session token,
 * saves the verified identity to a local user store and moves on to the authentication screen.
 * Otherwise the stored name and ID number are shown masked and read-only, and submit just returns
 * to the login screen. The back button opens the security screen, and the agreement link opens the
 * agreement activity.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

public class GarmeVikActivityRealVerifyPre extends Dialog {

    /**
     * Starts true, so submit passes the agreement check unless the user unticks the box; only the
     * editable mode attaches a listener that changes it.
     */
    private Boolean isAgreed = true;

    CheckBox checkBox;

    Button btnSubmit;

    ImageView btnBack;

    ImageView imLogo;

    EditText etAccount;

    EditText etRealName;

    EditText etIDCardNumber;

    PercentRelativeLayout layout;

    /**
     * Measured in the first global layout pass and used to pull the logo up by half its height.
     */
    int logoHeight;

    /**
     * Static, so every dialog instance shares the activity of the most recently constructed one;
     * all resource lookups, toasts and screen changes go through it.
     */
    static Activity sInstance;

    /**
     * The context is cast to Activity, so constructing this with a non-activity context throws
     * ClassCastException.
     */
    public GarmeVikActivityRealVerifyPre(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_certification"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // With cancel disabled, the back key does nothing; the dialog closes only through the back
        // button or a successful or read-only submit.
        setCancelable(false);

        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
        // "0" or empty means no verified identity is stored yet; equals is called before isEmpty,
        // so the name must be non-null here. The same test picks the mode again for the button
        // label and on submit.
        if (GarmeVikSDKBean.currentIDCardName.equals("0") || TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName)) {
            checkBox.setClickable(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isAgreed = isChecked;
                }
            });
        } else {
            checkBox.setClickable(false);
        }

        TextView jd_agreement = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_agreement"));
        String agreementContent = "实名认证即同意《服务条款》";
        SpannableStringBuilder spannable = new SpannableStringBuilder(agreementContent);
        // Indices 7 to 13 cover the six characters from the opening to the closing book-title mark
        // at the end of the 13-character text, so only the bracketed title is clickable and
        // recoloured.
        spannable.setSpan(new agreementClickListener(), 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FD6464"));
        spannable.setSpan(foregroundColorSpan, 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        jd_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        jd_agreement.setText(spannable);

        btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBack"));
        btnSubmit = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnRegist"));
        etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_account"));
        etRealName = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"));
        etIDCardNumber = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd2"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_content"));

        etAccount.setText(GarmeVikSDKBean.currentAccont);
        if (GarmeVikSDKBean.currentIDCardName.equals("0") || TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName)) {
            btnSubmit.setText("提交认证");
        } else {
            btnSubmit.setText("确 定");
            Log.d("garmevik", "idcardnam=" + GarmeVikSDKBean.currentIDCardName);
            Log.d("garmevik", "idcardnam=" + GarmeVikSDKBean.currentIDCardName.length());
            // Builds one asterisk per character after the first, e.g. a three-character name gives
            // "**"; a one-character name gives "" and stays unmasked.
            String replace_name = "";
            for (int i = 0; i < GarmeVikSDKBean.currentIDCardName.length() - 1; i++) {
                replace_name += "*";
            }
            Log.d("XCC", "replace_name =" + replace_name);

            // Replaces everything from index 1 to the end with the asterisks, so "ABC" becomes
            // "A**".
            StringBuilder nameBuilder = new StringBuilder(GarmeVikSDKBean.currentIDCardName);
            String newStr_name = nameBuilder.replace(1, GarmeVikSDKBean.currentIDCardName.length(), replace_name)
                    .toString();
            Log.d("XCC", "newStr_name =" + newStr_name);

            // Takes the 11 characters at indices 3 to 13; for an 18-character number, replacing
            // them leaves the first 3 and last 4 visible. A number shorter than 14 characters
            // makes substring throw.
            String replace_num = GarmeVikSDKBean.currentIDCardNumber.substring(3, 14);
            // String.replace swaps every occurrence of that 11-character run, not just the one at
            // index 3.
            String newStr_num = GarmeVikSDKBean.currentIDCardNumber.replace(replace_num, "***********");
            etRealName.setText(newStr_name);
            etIDCardNumber.setText(newStr_num);
            // Clearing both focus flags keeps the masked values from being edited in read-only
            // mode.
            etAccount.setFocusable(false);
            etAccount.setFocusableInTouchMode(false);
            etRealName.setFocusable(false);
            etRealName.setFocusableInTouchMode(false);
            etIDCardNumber.setFocusable(false);
            etIDCardNumber.setFocusableInTouchMode(false);
        }

        btnSubmit.setOnClickListener(new btnSubmitListener());

        btnBack.setOnClickListener(new btnBackListener());

        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_certification_logo"));
        // The logo height is unknown until layout, so it is read in a global layout callback
        // rather than here.
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the margin change and requestLayout below don't trigger this
                // callback again in a loop.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC","height ="+logoHeight);
                // Sets a top margin of minus half the height, e.g. 120 px gives -60, so the logo
                // overlaps the top edge of its container; requestLayout on the parent applies it.
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup.MarginLayoutParams) imLogo.getLayoutParams()).setMargins(0, -(logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });

    }

    /**
     * Editable mode checks, in order, agreement, non-empty account, name length 2 to 6 and ID
     * length exactly 18, showing a toast and stopping at the first failure; only when all pass is
     * the request sent.
     */
    private class btnSubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (GarmeVikSDKBean.currentIDCardName.equals("0") || TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName)) {
                if (isAgreed) {
                    if (!TextUtils.isEmpty(etAccount.getText().toString())) {
                        if (!TextUtils.isEmpty(etRealName.getText().toString())) {
                            // Length counts UTF-16 chars, so a name of 2 to 6 characters passes
                            // and anything outside that range gets the same toast as an empty
                            // name.
                            if (etRealName.getText().toString().length() <= 6 && etRealName.getText()
                                    .toString()
                                    .length() >= 2) {
                                if (!TextUtils.isEmpty(etIDCardNumber.getText().toString())) {
                                    // Only length is checked; the digits and check character of
                                    // the ID are not validated here.
                                    if (etIDCardNumber.getText().toString().length() == 18) {
                                        GarmeVikUtil.showToast(sInstance, "认证中...");
                                        GarmeVikHttpRequest.doPost(sInstance,
                                                GarmeVikPlatformConst.URL_ID_CARD,
                                                GarmeVikHttpParams.realIdCard(etAccount.getText().toString(), etRealName
                                                                .getText()
                                                                .toString(),
                                                        etIDCardNumber.getText().toString(),
                                                        GarmeVikSDKBean.currentToken),
                                                new GarmeVikRequestCallback() {
                                                    @Override
                                                    public void onSuccess(String info) {
                                                        try {
                                                            GarmeVikPlatformLogger.doLogger(info);
                                                            JSONObject userInfo = new JSONObject(info);
                                                            int code = userInfo.getInt("code");
                                                            String msg = userInfo.getString("msg");
                                                            // Code 0 means the server accepted the identity; any
                                                            // other code shows the server's msg and leaves the
                                                            // dialog open for another try.
                                                            if (code == 0) {
                                                                // A phone login page stores the result in the phone
                                                                // user store, any other page in the general store;
                                                                // both write the typed name and ID number, then
                                                                // reload that account's local info.
                                                                if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                                                                    GarmeVikPhoneLocalUser.writeLocalUser(sInstance,
                                                                            GarmeVikSDKBean.currentAccont,
                                                                            GarmeVikSDKBean.currentPassword,
                                                                            GarmeVikUtil.getStringDate(),
                                                                            GarmeVikSDKBean.currentPhoneNumber,
                                                                            etIDCardNumber.getText().toString(),
                                                                            etRealName.getText().toString(),
                                                                            GarmeVikSDKBean.currentToken);
                                                                    GarmeVikPhoneLocalUser.searchLocalUserInfo(sInstance,
                                                                            GarmeVikSDKBean.currentAccont);

                                                                } else {
                                                                    GarmeVikLocalUser.writeLocalUser(sInstance,
                                                                            GarmeVikSDKBean.currentAccont,
                                                                            GarmeVikSDKBean.currentPassword,
                                                                            GarmeVikUtil.getStringDate(),
                                                                            GarmeVikSDKBean.currentPhoneNumber,
                                                                            etIDCardNumber.getText().toString(),
                                                                            etRealName.getText().toString(),
                                                                            GarmeVikSDKBean.currentToken);
                                                                    GarmeVikLocalUser.searchLocalUserInfo(sInstance,
                                                                            GarmeVikSDKBean.currentAccont);
                                                                }
                                                                // "real_verify_pre" tells the authentication screen
                                                                // which page it came from; the dialog is dismissed
                                                                // only after the next screen is requested.
                                                                GarmeVikShowUi.showAuthenticationUI(sInstance,
                                                                        "real_verify_pre");
                                                                dismiss();
                                                            } else {
                                                                GarmeVikUtil.showToast(sInstance, msg);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    // Network errors are only logged, with no toast, so
                                                    // the dialog stays open showing "认证中..." as the last
                                                    // feedback.
                                                    @Override
                                                    public void onError(String errorMsg) {
                                                        GarmeVikPlatformLogger.doLogger(errorMsg);
                                                    }
                                                });
                                    } else {
                                        GarmeVikUtil.showToast(sInstance, "身份证格式错误");
                                    }
                                } else {
                                    GarmeVikUtil.showToast(sInstance, "身份证格式错误");
                                }
                            } else {
                                GarmeVikUtil.showToast(sInstance, "请输入正确姓名");
                            }
                        } else {
                            GarmeVikUtil.showToast(sInstance, "请输入正确姓名");
                        }
                    } else {
                        GarmeVikUtil.showToast(sInstance, "账号不能为空");
                    }

                } else {
                    GarmeVikUtil.showToast(sInstance, "请先同意用户协议。");
                }
            } else {
                // In read-only mode the button just confirms and returns to login without sending
                // anything.
                GarmeVikShowUi.showLoginUI(sInstance);
                dismiss();
            }
        }
    }

    /**
     * Back always leads to the security screen, whichever mode the dialog is in.
     */
    private class btnBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            GarmeVikShowUi.showSecurityUI(sInstance);
            dismiss();
        }
    }

    /**
     * Opens the agreement activity on top of the shared activity while this dialog stays open
     * beneath it.
     */
    private class agreementClickListener extends ClickableSpan {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(sInstance, GarmeVikActivityAgreement.class);
            sInstance.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Turns off the default link underline; the link colour comes from the separate
            // ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }
}

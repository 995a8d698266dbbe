/*
 * Shows a full-screen real-name certification dialog whose mode depends on
 * GarmeVikSDKBean.currentIDCardName. When it is empty or "0", the form is editable, the agreement
 * checkbox sets isAgreed, and submit validates the fields, posts them, then reports the ID number
 * and name to the caller's callback and writes them to local storage. Otherwise the name and ID
 * number are shown masked and read-only, the checkbox is not clickable and submit just dismisses.
 * The logo is pulled up by half its height after the first layout, as in the unbind dialog.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityVerify2CP extends Dialog {

    /**
     * Static, so every instance and its listeners use the Activity passed to the most recently
     * constructed dialog.
     */
    static Activity sInstance;
    ImageView btnBack;
    Button btnSubmit;
    CheckBox checkBox;
    PercentRelativeLayout layout;
    EditText etAccount, etRealName, etIDCardNumber;
    ImageView imLogo;
    int logoHeight;
    /**
     * Starts true, so submit refuses only after the checkbox has been changed to unchecked.
     */
    private Boolean isAgreed = true;
    GarmeVikCerficationCallback cerficationCallback;

    /**
     * The context must be an Activity or the cast throws; callback receives the ID number and name
     * after a successful certification.
     */
    public GarmeVikActivityVerify2CP(Context context, GarmeVikCerficationCallback callback) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
        cerficationCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_certification"));

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        checkBox = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));

        // Empty or "0" marks the account as not yet certified; the same test chooses the button
        // text below and the submit path.
        if (TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName) || GarmeVikSDKBean.currentIDCardName.equals("0")) {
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
        agreementClickListener clickable = new agreementClickListener();
        // Indices 7 to 13 cover the bracketed terms title through the end of the 13-character
        // text; changing agreementContent means changing both spans' bounds.
        spannable.setSpan(clickable, 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FD6464"));
        spannable.setSpan(span, 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        jd_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        jd_agreement.setText(spannable);

        btnBack = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBack"));
        // The back button is hidden, leaving submit as the on-screen way to close the dialog.
        btnBack.setVisibility(View.INVISIBLE);
        btnSubmit = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnRegist"));
        etAccount = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_account"));
        etRealName = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"));
        etIDCardNumber = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd2"));
        layout = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_content"));

        etAccount.setText(GarmeVikSDKBean.currentAccont);
        if (TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName) || GarmeVikSDKBean.currentIDCardName.equals("0")) {
            btnSubmit.setText("提交认证");
        } else {
            //当前账号已经实名认证
            btnSubmit.setText("确 定");
            Log.d("garmevik", "idcardnam=" + GarmeVikSDKBean.currentIDCardName);
            Log.d("garmevik", "idcardnam=" + GarmeVikSDKBean.currentIDCardName.length());
            String replace_name = "";
            // Builds length - 1 asterisks; for a 3-character name this gives "**", so the name
            // shows as its first character plus "**". A 1-character name gets no asterisks and is
            // shown unchanged.
            for (int i = 0; i < GarmeVikSDKBean.currentIDCardName.length() - 1; i++) {
                replace_name += "*";
            }
            Log.d("XCC", "replace_name =" + replace_name);
            StringBuilder nameBuilder = new StringBuilder(GarmeVikSDKBean.currentIDCardName);
            String newStr_name = nameBuilder.replace(1, GarmeVikSDKBean.currentIDCardName.length(), replace_name).toString();
            Log.d("XCC", "newStr_name =" + newStr_name);
            // Indices 3 to 13 form an 11-character run that is replaced with eleven asterisks, so
            // the stored ID number must be at least 14 characters long or substring throws.
            String replace_num = GarmeVikSDKBean.currentIDCardNumber.substring(3, 14);
            String newStr_num = GarmeVikSDKBean.currentIDCardNumber.replace(replace_num, "***********");
            etRealName.setText(newStr_name);
            etIDCardNumber.setText(newStr_num);
            // Removing focus from all three fields keeps the already certified data from being
            // edited.
            etAccount.setFocusable(false);
            etAccount.setFocusableInTouchMode(false);
            etRealName.setFocusable(false);
            etRealName.setFocusableInTouchMode(false);
            etIDCardNumber.setFocusable(false);
            etIDCardNumber.setFocusableInTouchMode(false);
        }


        btnSubmit.setOnClickListener(new btnSubmitListener());
        imLogo = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_certification_logo"));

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
                        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        p.setMargins(0, -(logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });
    }

    private class agreementClickListener extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(sInstance, GarmeVikActivityAgreement.class);
            sInstance.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    private class btnBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            GarmeVikShowUi.showSecurityUI(sInstance);
            dismiss();
        }
    }

    private class btnSubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Checks run in order and stop at the first failure: agreement, non-empty account,
            // name of 2 to 6 characters, then an ID number of exactly 18 characters. A 1-character
            // name, for example, gets the name toast even if the ID number is also wrong.
            if (TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName) || GarmeVikSDKBean.currentIDCardName.equals("0")) {
                if (!isAgreed) {
                    GarmeVikUtil.showToast(sInstance, "请先同意用户协议。");
                } else if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    GarmeVikUtil.showToast(sInstance, "账号不能为空");
                } else if (TextUtils.isEmpty(etRealName.getText().toString()) || etRealName.getText().toString().length() > 6 || etRealName.getText().toString().length() < 2) {
                    GarmeVikUtil.showToast(sInstance, "请输入正确姓名");
                } else if (TextUtils.isEmpty(etIDCardNumber.getText().toString()) || etIDCardNumber.getText().toString().length() != 18) {
                    GarmeVikUtil.showToast(sInstance, "身份证格式错误");
                } else {
                    GarmeVikUtil.showToast(sInstance, "认证中...");
                    // Posts the typed account, name and ID number with the stored token; the field
                    // values are read again when the response arrives.
                    GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_ID_CARD, GarmeVikHttpParams.realIdCard(etAccount.getText().toString(), etRealName.getText().toString(), etIDCardNumber.getText().toString(), GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                        @Override
                        public void onSuccess(String info) {
                            try {
                                GarmeVikPlatformLogger.doLogger(info);
                                JSONObject userInfo = new JSONObject(info);
                                int code = userInfo.getInt("code");
                                String msg = userInfo.getString("msg");
                                if (code == 0) {
                                    GarmeVikUtil.showToast(sInstance, "认证成功!");
                                    // The caller is told first, then the record is stored; the
                                    // values come from the fields as they read at response time.
                                    cerficationCallback.resutl(etIDCardNumber.getText().toString(), etRealName.getText().toString());//实名认证成功 回调 身份证和真实姓名

                                    // Writes to GarmeVikLocalUser whatever the current page,
                                    // keeping the stored phone number and adding the new ID number
                                    // and name, then looks the same account up again in that
                                    // store.
                                    GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentPassword, GarmeVikUtil.getStringDate(), GarmeVikSDKBean.currentPhoneNumber, etIDCardNumber.getText().toString(), etRealName.getText().toString(), GarmeVikSDKBean.currentToken);
                                    GarmeVikLocalUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.currentAccont);

                                    dismiss();

                                } else {
                                    // A non-zero code shows only the server's msg, and the dialog
                                    // stays open for another attempt.
                                    GarmeVikUtil.showToast(sInstance, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            // Request errors are only logged; the user sees nothing beyond the
                            // earlier progress toast.
                            GarmeVikPlatformLogger.doLogger(errorMsg);
                        }
                    });
                }

            } else {
                // An account that is already certified has nothing to submit, so the confirm
                // button just closes the dialog.
                dismiss();
            }
        }
    }
}

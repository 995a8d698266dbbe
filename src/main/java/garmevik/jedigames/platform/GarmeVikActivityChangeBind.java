/*
 * A full-screen dialog removes the phone bound to the current account, and the back key does not
 * close it. The user enters the old phone, requests a verification code, then submits that code.
 * The get-code step reloads the local user record for the shown account before posting. The submit
 * step posts an unbind request; on a zero response code it opens the bind-phone dialog, rewrites
 * the local record with phone "0" and closes. In both steps GarmeVikSDKBean.sCurrentPage picks
 * which of the two local user stores is used.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.percent.PercentRelativeLayout;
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

/**
 * 更换手机号页面
 */

public class GarmeVikActivityChangeBind extends Dialog {

    EditText etAccount;
    EditText etOldPhoneNum;
    EditText etCode;
    ImageView btnBack;
    Button btnGetCode;
    Button btnSubmit;
    /**
     * Static, so it is shared across instances and replaced by each construction. It is the
     * Context for lookups, toasts and runOnUiThread.
     */
    private static Activity sInstance;
    int logoHeight;

    /**
     * Holds the last server msg from the code request so the UI-thread Runnable can read it.
     */
    String errorTips;


    ImageView imLogo;
    PercentRelativeLayout layout;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public GarmeVikActivityChangeBind(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_change_bind"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        etAccount = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_etaccount"));
        // The account shown comes from shared SDK state, and getCodeListener later reads it back
        // from this field.
        etAccount.setText(GarmeVikSDKBean.currentAccont);
        etOldPhoneNum = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_etphone"));
        etCode = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_etcode"));
        btnBack = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_back"));
        btnGetCode = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_btncode"));
        btnSubmit = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_btn"));
        layout = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));


        imLogo = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_logo"));
        // The logo's height is known only after layout, so a global layout listener does the
        // adjustment and removes itself so it runs only once.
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
                        // Sets the top margin to minus half the height, e.g. a 90 px logo gets -45
                        // px, and requests a new layout so the logo shifts up.
                        margin.setMargins(0, -logoHeight / 2, 0, 0);
                        layout.requestLayout();
                    }
                });

            }
        });

        btnBack.setOnClickListener(new backListener());
        btnGetCode.setOnClickListener(new getCodeListener());
        btnSubmit.setOnClickListener(new submitListener());
    }

    private class getCodeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Rejects an empty field or one that GarmeVikUtil.isPhone refuses. Length is not
            // checked directly here, unlike in submit.
            if (TextUtils.isEmpty(etOldPhoneNum.getText().toString()) || !GarmeVikUtil.isPhone(sInstance, etOldPhoneNum.getText().toString())) {
                GarmeVikUtil.showToast(sInstance, "手机号错误");
            } else {
                // sCurrentPage must be non-null. "phone_login" reloads from the phone-login store
                // and any other value from the account store, keyed by the account text in the
                // field.
                if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                    GarmeVikPhoneLocalUser.searchLocalUserInfo(sInstance, etAccount.getText().toString());
                } else {
                    GarmeVikLocalUser.searchLocalUserInfo(sInstance, etAccount.getText().toString());
                }
                // Sends the token and the typed old phone, with no account argument.
                GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_PHONE_CODE, GarmeVikHttpParams.phoneCodeWithoutToken(GarmeVikSDKBean.currentToken, etOldPhoneNum.getText().toString()), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String info) throws JSONException {
                        GarmeVikPlatformLogger.doLogger(info);
                        JSONObject userInfo = new JSONObject(info);
                        int code = userInfo.getInt("code");
                        // msg is read before the branch, so a missing msg throws JSONException
                        // even when code is 0, and the countdown never starts.
                        errorTips = userInfo.getString("msg");
                        if (code == 0) {
                            sInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Starts a 60 s countdown. Each tick, about a second apart,
                                    // keeps the button disabled and shows the whole seconds left,
                                    // e.g. 30400 ms shows 30. onFinish re-enables the button with
                                    // its original label.
                                    CountDownTimer cdt = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            btnGetCode.setEnabled(false);
                                            btnGetCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                        }

                                        @Override
                                        public void onFinish() {
                                            btnGetCode.setEnabled(true);
                                            btnGetCode.setText("获取验证码");
                                        }

                                    };
                                    cdt.start();
                                    // The success toast is fixed text; the server's msg is shown
                                    // only for a non-zero code.
                                    GarmeVikUtil.showToast(sInstance, "验证码已发送");
                                }
                            });
                        } else {
                            sInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GarmeVikUtil.showToast(sInstance, errorTips);
                                }
                            });
                        }
                    }

                    // Transport errors are ignored, with no log and no toast.
                    @Override
                    public void onError(String errorMsg) {

                    }
                });
            }
        }
    }

    private class backListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Returns to the phone detail screen, then closes this dialog.
            GarmeVikShowUi.showPhoneDetail(sInstance);
            dismiss();
        }
    }

    private class submitListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Checks the code first, then the old phone, which must be non-empty and exactly 11
            // characters. The code has no minimum length beyond being non-empty.
            if (TextUtils.isEmpty(etCode.getText().toString())) {
                GarmeVikUtil.showToast(sInstance, "输入正确验证码");
            } else if (TextUtils.isEmpty(etOldPhoneNum.getText()) || etOldPhoneNum.getText().toString().length() != 11) {
                GarmeVikUtil.showToast(sInstance, "请输入旧的手机号");
            } else {

                GarmeVikUtil.showToast(sInstance, "更换中...");
                // Sends the typed code, the old phone and the token; no account is sent.
                GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_UNBIND_PHONE, GarmeVikHttpParams.unbindPhone(etCode.getText().toString(), etOldPhoneNum.getText().toString(), GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String info) throws JSONException {
                        // Any exception in this block is caught and discarded, including JSON
                        // parsing errors and failures in the store writes, so the dialog stays
                        // open with no message.
                        try {
                            GarmeVikPlatformLogger.doLogger(info);
                            JSONObject userInfo = new JSONObject(info);
                            int code = userInfo.getInt("code");
                            String msg = userInfo.getString("msg");
                            // A non-zero code shows the server's msg and leaves the dialog open.
                            if (code == 0) {
                                // The bind-phone dialog opens first. The local record is then
                                // rewritten with phone "0" and the same profile fields, and this
                                // dialog is dismissed last.
                                GarmeVikShowUi.showBindPre(sInstance);
                                String loginTime = GarmeVikUtil.getStringDate();
                                // sCurrentPage must be non-null. "phone_login" writes to the
                                // phone-login store and any other value to the account store.
                                if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                                    GarmeVikPhoneLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentPassword, loginTime, "0", GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken);
                                } else {
                                    GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccont, GarmeVikSDKBean.currentPassword, loginTime, "0", GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken);
                                }
                                dismiss();
                            } else {
                                GarmeVikUtil.showToast(sInstance, msg);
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
}

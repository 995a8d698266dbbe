/*
 * Shows a full-screen, non-cancelable registration dialog that collects an account, a password and
 * an optional phone number with an SMS code. The code button checks the phone and account, posts a
 * code request and, when the reply code is 0, locks itself for a 60-second countdown. The register
 * button runs doRegist, which validates the fields in a fixed order and posts the registration. On
 * success it hands the returned data to the platform, stores the user locally and routes to phone
 * binding, real-name verification or the game callback before dismissing. The activity passed to
 * the constructor is kept in a static field and used for every resource lookup, toast and screen
 * change.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class GarmeVikActivityRegistPre extends Dialog {

    /**
     * Set from the constructor's context, which must be an Activity or the cast throws
     * ClassCastException; because it is static, each newly built dialog replaces the value seen by
     * all instances and their pending callbacks.
     */
    static Activity sInstance;

    EditText etPhoneNumber;
    EditText etAccount;
    EditText etPassword;
    ImageView btnAnnouncement;
    CheckBox checkBox;
    EditText etCode;
    private Button btnCode;
    /**
     * Mirrors the agreement check box through its change listener; it starts true, so registration
     * is allowed until the box reports unchecked.
     */
    private Boolean isAgreed = true;


    public GarmeVikActivityRegistPre(Context context) {
        // The dialog theme is looked up by resource name at runtime, like every layout and view id
        // in this class.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_register_pre"));
        final Window win = getWindow();
        // Stretches the window to fill the screen, and setCancelable(false) stops back presses and
        // outside taps from closing the dialog, so it stays open until one of the dismiss calls
        // below runs.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        Log.i("XCC", "showRegistPreUI_onCreate");

        etPhoneNumber = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_etphone"));
        etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextAccount"));
        etPassword = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"));
        // The filter field is already initialised here because field initialisers run during
        // construction, before onCreate.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etPassword.setFilters(new InputFilter[]{filter});

        Button jd_btnRegist = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_enter"));
        jd_btnRegist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doRegist();
            }
        });

        // 设置用户使用协议
        TextView jd_agreement = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_agreement"));
        String agreementContent = "注册即同意《服务条款》";
        SpannableStringBuilder spannable = new SpannableStringBuilder(agreementContent);
        // Indices 5 to 11 cover 《服务条款》, the last six of the eleven characters, so only the
        // bracketed title is clickable and coloured; changing the text means changing both ranges.
        spannable.setSpan(new agreementClickListener(), 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FD6464"));
        spannable.setSpan(foregroundColorSpan, 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the span
        // would draw but never fire.
        jd_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        jd_agreement.setText(spannable);

        TextView tvHasAccount = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_has_account"));
        // The wider tap area is applied later, when the task posted to the parent runs, not at
        // this call.
        addDefaultScreenArea(tvHasAccount);
        tvHasAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转登录页面
                GarmeVikShowUi.showLoginUI(sInstance);
                dismiss();
            }
        });

        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreed = isChecked;
            }
        });

        btnAnnouncement = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_announcement"));
        btnAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GarmeVikSDKBean.announcements != null && GarmeVikSDKBean.announcements.length > 0) {
                    GarmeVikShowUi.showAnnouncementUI(sInstance, false, false);
                } else {
                    GarmeVikUtil.showToast(sInstance, "暂无公告");
                }
            }
        });

        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_etcode"));
        btnCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_btncode"));
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the account, so with both invalid the user sees only
                // the phone message; both are needed because the account is sent with the code
                // request.
                if (!GarmeVikUtil.isPhone(sInstance, etPhoneNumber.getText().toString())) {
                    GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
                } else if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    GarmeVikUtil.showToast(sInstance, "账号不能为空");
                } else {
                    //点击获取验证码
                    GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_PHONE_CODE,
                            GarmeVikHttpParams.phoneCode(
                                    3,
                                    etPhoneNumber.getText().toString(),
                                    etAccount.getText().toString(),
                                    ""), new GarmeVikRequestCallback() {
                        @Override
                        public void onSuccess(String info) throws JSONException {
                            GarmeVikPlatformLogger.doLogger(info);
                            JSONObject userInfo = new JSONObject(info);
                            int code = userInfo.getInt("code");
                            // Only a reply code of 0 starts the countdown; getInt throws
                            // JSONException if code is missing, and this method passes that on to
                            // its caller.
                            if (code == 0) {
                                // The timer is built inside runOnUiThread so its ticks and the
                                // button updates run on the activity's main thread, whichever
                                // thread delivered the reply.
                                sInstance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                btnCode.setEnabled(false);
                                                // Integer division truncates: with 59,500 ms left
                                                // the button shows 59, and the first tick, at about
                                                // 60,000 ms, shows 60.
                                                long time = millisUntilFinished / 1000;
                                                btnCode.setText("已发送（" + time + ")");
                                            }

                                            @Override
                                            public void onFinish() {
                                                // Re-enables the button so a new code can be
                                                // requested.
                                                btnCode.setEnabled(true);
                                                btnCode.setText("获取验证码");
                                            }
                                        };
                                        timer.start();
                                    }
                                });
                            }
                            // The server message is shown for every reply, successful or not;
                            // optString yields an empty string when msg is absent.
                            String msg = userInfo.optString("msg");
                            GarmeVikUtil.showToast(sInstance, msg);
                        }
                        @Override
                        public void onError(String errorMsg) {
                            // Errors are only logged; the user gets no toast and the button stays
                            // enabled.
                            GarmeVikPlatformLogger.doLogger(errorMsg);
                        }
                    });
                }
            }
        });
    }

    private void doRegist() {
        // Checks run in this order and stop at the first failure, each with its own toast:
        // agreement, both fields present, account length, password length, then the optional phone
        // block.
        if (!isAgreed) {
            GarmeVikUtil.showToast(sInstance, "请先同意用户协议。");
        } else if (TextUtils.isEmpty(etAccount.getText().toString()) || TextUtils.isEmpty(etPassword.getText().toString())) {
            GarmeVikUtil.showToast(sInstance, "账号密码不能为空");
        } else if (etAccount.getText().toString().length() < 6 || etAccount.getText().toString().length() > 14) {
            GarmeVikUtil.showToast(sInstance, "账号必须为6-14位");
        } else if ((etPassword.getText().toString().length() < 6) || (etPassword.getText().toString().length() > 14)) {
            GarmeVikUtil.showToast(sInstance, "密码必须为6-14位");
        } else {
            //注册逻辑
            if (!TextUtils.isEmpty(etPhoneNumber.getText().toString())) {
                if (!GarmeVikUtil.isPhone(sInstance, etPhoneNumber.getText().toString())) {
                    GarmeVikUtil.showToast(sInstance, "请输入正确的手机号");
                    return;
                } else if (etCode.getText().toString().length() < 4) {
                    GarmeVikUtil.showToast(sInstance, "请输入正确验证码");
                    return;
                }
            }
            // Shown before the request because the result arrives later through the callback.
            GarmeVikUtil.showToast(sInstance, "注册中...");

            //点击注册
            GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_REGISER_ACCOUNT,
                    GarmeVikHttpParams.registerAccount(
                            etAccount.getText().toString(),
                            etPassword.getText().toString(),
                            etCode.getText().toString(),
                            etPhoneNumber.getText().toString()), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String info) {
                    try {
                        GarmeVikPlatformLogger.doLogger(info);
                        JSONObject userInfo = new JSONObject(info);
                        int code = userInfo.getInt("code");
                        if (code == 0) {
                            //注册成功
                            JSONObject data = new JSONObject(userInfo.getString("data"));
                            String token = data.getString("token");
                            String phoneNumber = data.getString("phone");
                            String idCardNumber = data.getString("idcard_num");
                            String idCardName = data.getString("idcard_name");

                            // The platform callback receives the data before the local user is
                            // written and before the follow-up screen is chosen.
                            GarmeVikPlatform.getInstance().loginCallback(data);

                            String loginTime = GarmeVikUtil.getStringDate();
                            // Stored in the shared bean where other screens can read it.
                            GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");
                            // Saves the typed account and password together with the login time
                            // and the phone, ID card and token returned by the server.
                            GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity,
                                    etAccount.getText().toString(),
                                    etPassword.getText().toString(),
                                    loginTime, phoneNumber, idCardNumber, idCardName, token);

                            // Phone binding takes priority: when show_bindphone is "1" the ID card
                            // flag is not checked here, and the game's login callback runs only
                            // when neither flag is "1".
                            if (data.getString("show_bindphone").equals("1")) {
                                //强制手机认证
                                GarmeVikShowUi.showBindPhoneUI(sInstance);
                            } else if (data.getString("show_idcard").equals("1")) {
                                //强制实名认证
                                GarmeVikShowUi.showRealVerifyUI(sInstance);
                            } else {
                                GarmeVikPlatform.getInstance().doCpLoginCallback();
                            }
                            // Every successful registration dismisses the dialog, after the next
                            // screen has been requested.
                            dismiss();
                        } else {
                            // getString throws if msg is missing, which also ends in the catch.
                            String msg = userInfo.getString("msg");
                            GarmeVikUtil.showToast(sInstance, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMsg) {

                    // Failures are logged without any feedback to the user.
                    GarmeVikPlatformLogger.doLogger(errorMsg);
                }
            });
        }
    }

    /**
     * Keeps spaces out of the password: returning null accepts the inserted text unchanged, while
     * returning a string replaces it, so typing or pasting "ab c" inserts "abc".
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().contains(" "))
                return source.subSequence(start, end).toString().replace(" ", "");
            return null;
        }
    };

    /**
     * 扩大View的触摸和点击响应范围,最大不超过其父View范围
     */
    private void addDefaultScreenArea(final View view) {
        // Posting to the parent defers the work until after layout, when getHitRect returns the
        // view's real bounds.
        final View parent = (View) view.getParent();  //view的父控件
        parent.post(new Runnable() {
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds); //获取view的Hit测试区
                //设置上下左右，增加TouchSize的大小，其增加的面积原生的view是无TouchSize的
                int touchExtension = 100;
                bounds.top -= touchExtension;
                bounds.bottom += touchExtension;
                bounds.left -= touchExtension;
                bounds.right += touchExtension;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A view holds one TouchDelegate, so this replaces any delegate set earlier on the
                // same parent.
                if (View.class.isInstance(view.getParent())) {
                    //给父控件设置触摸监听
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    // 服务条款点击事件
    private class agreementClickListener extends ClickableSpan {
        @Override
        public void onClick(View v) {
            Log.d("click","");
            // Opens the agreement activity from the stored activity.
            Intent intent = new Intent(sInstance, GarmeVikActivityAgreement.class);
            sInstance.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super also skips the default link colour and underline, so the red comes
            // only from the separate ForegroundColorSpan.
            ds.setUnderlineText(false); // 去除超链接的下划线

        }
    }
}

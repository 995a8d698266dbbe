/*
 * Shows a full-screen, non-cancelable dialog that collects a name and an 18-character ID number
 * and posts them to the ID-check endpoint. The submit button runs checkUserInfo, which checks the
 * lengths locally, sends the request and, once the reply parses, opens GarmeVikActivityCheckResult
 * with the returned status and message before dismissing itself. The back button logs the platform
 * out, reopens the login UI and dismisses. After the first layout pass the logo is pulled up by
 * half its own height.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class GarmeVikActivityCheckUser extends Dialog {

    private EditText etName,etIdCardNum;
    private Button btnSubmit;
    /**
     * Host Activity taken from the constructor's context; used for resource lookup, toasts,
     * runOnUiThread and as the context of the dialogs opened from here.
     */
    private Activity sInstance;
    private PercentRelativeLayout layout;
    private ImageView imLogo,imBack;
    private int logoHeight;
    /**
     * statusCode and statusMsg are filled in the network callback and read by the Runnable posted
     * after it, so they are kept as fields.
     */
    private int statusCode;
    private String statusMsg;
    private String idCardName,idCardNumber;

    public GarmeVikActivityCheckUser(@NonNull Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // Because of this cast, the context passed in must be an Activity; any other Context fails
        // here with ClassCastException.
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_check_user"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //点击空白处不消失
        setCancelable(false);
        //初始化
        etName= (EditText) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_editTextPwd1"));//姓名
        etIdCardNum = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_editTextPwd2"));//身份证号
        btnSubmit= (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnSubmit"));//提交按钮
        imBack= (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_btnBack"));//退出登录按钮
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_content"));
        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_certification_logo"));
        // The logo's height is zero until it has been measured, so the margin is set from a
        // global-layout callback.
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed first so the adjustment happens once; otherwise the requestLayout below
                // would start another pass and call this listener again.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("SdkDialog", "height =" + logoHeight);
                // The top margin is minus half the height with integer division, e.g. a 121 px
                // logo gets -60 and moves up by 60 px.
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup.MarginLayoutParams) imLogo.getLayoutParams()).setMargins(0, (-logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {//提交按钮
            @Override
            public void onClick(View v) {
                checkUserInfo();
            }
        });
        imBack.setOnClickListener(new View.OnClickListener() {//退出登录按钮
            @Override
            public void onClick(View v) {
                // Logs out first, then posts the login UI to the UI thread, then closes this
                // dialog.
                GarmeVikPlatform.getInstance().doLogout();
                showLoginUI();
                dismiss();//取消实名弹窗
            }
        });
    }

    /**
     * Validates the name first and then the ID number, and sends the request only when both pass;
     * a failed check shows a toast and leaves the dialog open.
     */
    private void checkUserInfo() {
        idCardName = etName.getText().toString();//获取姓名
        idCardNumber = etIdCardNum.getText().toString();//获取身份证号
        // A name needs at least two characters, e.g. a one-character entry falls through to the
        // toast below.
        if(!idCardName.isEmpty() && idCardName.length()>=2){
            // Only the length is checked: exactly 18 characters, whatever they are.
            if(!idCardNumber.isEmpty() && idCardNumber.length() == 18){
                //身份证验证数据
                GarmeVikHttpRequest.doPost(sInstance,
                        GarmeVikPlatformConst.URL_CHECK_IDCARD,
                        GarmeVikHttpParams.checkUserInfo(idCardName,idCardNumber),
                        new GarmeVikRequestCallback() {
                            @Override
                            public void onSuccess(String info) throws JSONException {
                                try {
                                    GarmeVikPlatformLogger.doLogger(info);
                                    JSONObject userInfo = new JSONObject(info);
                                    // The reply's data value is read as a string and parsed again
                                    // as its own JSON object, which holds status and status_msg.
                                    JSONObject data = new JSONObject(userInfo.getString("data"));
                                    statusCode = data.getInt("status");
                                    statusMsg = data.getString("status_msg");
                                    sInstance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new GarmeVikActivityCheckResult(sInstance,statusCode,statusMsg).show();
                                            dismiss();//实名弹窗消失
                                        }
                                    });
                                } catch (Exception e) {
                                    // An error while parsing the reply is only logged, so no
                                    // result dialog opens and this dialog stays up.
                                    GarmeVikPlatformLogger.doLogger(e.toString());
                                }
                            }

                            @Override
                            public void onError(String errorMsg) {
                                // A failed request is only logged, with no message to the user,
                                // and the dialog stays open for another try.
                                GarmeVikPlatformLogger.doLogger(errorMsg);
                            }
                        });

            }else{
                GarmeVikUtil.showToast(sInstance,"身份证身份证号码不正确");
            }
        }else{
            GarmeVikUtil.showToast(sInstance,"请输入正确姓名");
        }
    }

    private void showLoginUI() {
        sInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikShowUi.showLoginUI(sInstance);
            }
        });
    }

}

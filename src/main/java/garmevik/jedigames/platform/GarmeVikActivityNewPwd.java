/*
 * Sets a new password for an account that has passed the SMS-code step, shown as a full-screen,
 * non-cancelable dialog. Both password fields are masked and strip spaces as text is entered.
 * doChangePwd checks the length and that the two entries match, then posts the account, the new
 * password and the stored code. On success it saves the account and new password to the
 * phone-login or normal local store according to sCurrentPage, records them in GarmeVikSDKBean and
 * returns to the login UI, while the close button goes back to the forgot-password dialog for the
 * same account.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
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
 * 修改密码
 * 
 */
public class GarmeVikActivityNewPwd extends Dialog{

	/**
	 * sInstance, currentAccount and verifyCode are static, so all instances share them and each
	 * construction overwrites them with its own arguments.
	 */
	static Activity sInstance;
	InputFilter filter;
	EditText etPassword,etPasswordConfirm;
	PercentRelativeLayout layout;
	ImageView imLogo;
	int logoHeight;
	static String currentAccount;
	private static String verifyCode;
	public GarmeVikActivityNewPwd (Context context,String account,String code) {
		super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
		sInstance = (Activity) context;
		currentAccount = account;
		verifyCode = code ;
		// One filter instance is shared by both password fields.
		filter = new InputFilter() {
			// 判断空格
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

				// Returning null keeps the entered text as is; when it contains a space, the
				// inserted range comes back without spaces, e.g. pasting "ab c" inserts "abc".
				if (source.toString().contains(" "))
					return source.subSequence(start, end).toString().replace(" ", "");
				return null;
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GarmeVikRESFinder.getId(sInstance, "layout","garmevik_dialog_new_password"));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		setCancelable(false);

		//型密码框
		etPassword = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id","garmevik_editTextPwd1"));
		etPasswordConfirm  = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id","garmevik_editTextPwd2"));
		etPassword.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		etPasswordConfirm.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// setFilters replaces any filters declared in the layout, so only this one applies to each
		// field.
		etPassword.setFilters(new InputFilter[] { filter });
		etPasswordConfirm.setFilters(new InputFilter[] { filter });

		Button btnChangePwd = (Button)findViewById(GarmeVikRESFinder.getId(sInstance, "id","garmevik_btnChangePwd"));

		layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
		btnChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				doChangePwd();
			}
		});

		ImageView jd_btnClose = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance,"id", "garmevik_btnClose"));
		jd_btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				// Dismisses first, then reopens forgot-password with the stored account so that
				// its account field is prefilled.
				GarmeVikShowUi.showFindPWDUI(sInstance,currentAccount);
			}
		});
		imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_new_password_logo"));
		ViewTreeObserver vto = imLogo.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Removed first so the margin is set once and the requestLayout below does not
				// call this listener again.
				imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				logoHeight = imLogo.getHeight();
				Log.d("SdkDialog", "height =" + logoHeight);
				// Example: a 90 px logo gets a top margin of -45, moving it up by half its height.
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
 * 修改密码
 */
private void doChangePwd() {
	// The fields are found again by the same ids used in onCreate and read at click time.
	String strPwd1 = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id","garmevik_editTextPwd1"))).getText().toString();
	String strPwd2 = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id","garmevik_editTextPwd2"))).getText().toString();
	// 密码长度校验
	if (strPwd1.length() < 6) {
		// Checks run in order: fewer than 6 characters fails first, e.g. "abc12" is rejected even
		// if both fields match, and only then must the two entries be equal.
		GarmeVikUtil.showToast(sInstance, "密码至少需要6位");
		// 两次输入密码一致性验证
	} else if (!strPwd1.equals(strPwd2)) {
		GarmeVikUtil.showToast(sInstance, "两次密码不一致，请重新输入!");
			} else {

		// 修改密码
		GarmeVikUtil.showToast(sInstance, "修改中...");

				// Same endpoint as the code check, now with the new password as the second
				// argument and the code saved at construction.
				GarmeVikHttpRequest.doPost(sInstance,
                        GarmeVikPlatformConst.URL_FOUND_PASSWORD,
                        GarmeVikHttpParams.foundPassword(currentAccount, strPwd1, verifyCode), new GarmeVikRequestCallback() {
                            @Override
                            public void onSuccess(String info) throws JSONException {
                                GarmeVikPlatformLogger.doLogger(info);
                                JSONObject userInfo = new JSONObject(info);
                                int code = userInfo.getInt("code");
                                if (code == 0) {
                                    String loginTime = GarmeVikUtil.getStringDate();
                                    // The store written depends on the page the flow started from:
                                    // "phone_login" uses GarmeVikPhoneLocalUser and any other
                                    // value uses GarmeVikLocalUser. Both look up the account
                                    // first, then write it with the new password, the current
                                    // login time and the phone, ID and token values held in
                                    // GarmeVikSDKBean.
                                    if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                                        GarmeVikPhoneLocalUser.searchLocalUserInfo(sInstance, currentAccount);
                                        // 写入本地文件
                                        GarmeVikPhoneLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, currentAccount, strPwd1, loginTime, GarmeVikSDKBean.currentPhoneNumber, GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken);

                                    } else {
                                        GarmeVikLocalUser.searchLocalUserInfo(sInstance, currentAccount);
                                        // 写入本地文件
                                        GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, currentAccount, strPwd1, loginTime,GarmeVikSDKBean.currentPhoneNumber,GarmeVikSDKBean.currentIDCardNumber,GarmeVikSDKBean.currentIDCardName,GarmeVikSDKBean.currentToken);
                                    }

                                    // 重置密码，则保存修改后的密码信息
                                    GarmeVikSDKBean.changeAccount = currentAccount;
                                    // The new account and password are stored in the shared
                                    // GarmeVikSDKBean fields before the login UI is shown.
                                    GarmeVikSDKBean.changePassword = strPwd1;
                                    GarmeVikUtil.showToast(sInstance, "密码修改成功!");
                                    GarmeVikShowUi.showLoginUI(sInstance);
                                    dismiss();
                                } else {
                                    // Any non-zero code shows the server's msg and leaves the
                                    // dialog open.
                                    String msg = userInfo.getString("msg");
                                    GarmeVikUtil.showToast(sInstance, msg);
                                }
                            }

                            @Override
                            public void onError(String errorMsg) {
                                // Failures are only logged, and the dialog stays open.
                                GarmeVikPlatformLogger.doLogger(errorMsg);
                            }
                        });

	}
}
}

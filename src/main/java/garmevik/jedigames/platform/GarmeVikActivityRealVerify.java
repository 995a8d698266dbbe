/*
 * Runs a full-screen real-name verification dialog that cannot be cancelled. The account field
 * shows the last login account read-only, the user types a name and an ID number, and doRealVerify
 * checks them locally before posting them with the last login token. A success reply stores the
 * account with its ID details locally and moves on to the authentication screen, while a failure
 * reply shows the server's message. The back control either asks for confirmation and returns to
 * login when ID verification is forced, or reports login for an already logged-in user and closes.
 * The logo is lifted by half its height once layout is done.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class GarmeVikActivityRealVerify extends Dialog {

	ImageView imLogo;
	PercentRelativeLayout layout;
	CheckBox checkBox;
	EditText etAccount;
	int logoHeight;
	private String idCardName, idCardNumber;
	/**
	 * Static, so all instances share it and it holds the Activity passed to the most recently
	 * constructed dialog; the constructor's cast requires an Activity context.
	 */
	static Activity sInstance;
	/**
	 * Starts true and changes only through the checkbox listener, so verification proceeds unless
	 * the box is actively unchecked.
	 */
	private Boolean isAgreed = true;
	private boolean mIsRealNameAuthSuccess;

	public GarmeVikActivityRealVerify(Context context) {
		super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
		this.sInstance = (Activity) context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_certification"));
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setCancelable(false);// 用户不能通过点击Dialog的边框区域或者按BACK按键来销毁本Dialog

		Button jd_btnRegist = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnRegist"));
		jd_btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doRealVerify();
			}
		});

		checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAgreed = isChecked;
			}
		});

		TextView jd_agreement = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_agreement"));
		String agreementContent = "实名认证即同意《服务条款》";
		SpannableStringBuilder spannable = new SpannableStringBuilder(agreementContent);
		// Offsets 7 to 13 cover exactly 《服务条款》 at the end of agreementContent. They must be updated if
		// that text changes.
		spannable.setSpan(new agreementClickListener(), 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		//设置前景色
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FD6464"));
		spannable.setSpan(span, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it the
		// terms link would not respond.
		jd_agreement.setMovementMethod(LinkMovementMethod.getInstance());
		jd_agreement.setText(spannable);

		ImageView jd_btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBack"));
		jd_btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//关闭弹框，退回到登录页面。
				Log.d("XCC", "isForceIdcard =" + GarmeVikSDKBean.isForceIdcard);
				// Forced verification: the dialog closes only if the user confirms the alert,
				// which clears isFirstLogin and opens the login screen; the cancel button does
				// nothing, leaving this dialog open.
				if (GarmeVikSDKBean.isForceIdcard == 1) {
					sInstance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(sInstance);
							builder.setMessage("请实名认证后继续游戏。若退出实名认证界面，将会返回到登陆界面");
							builder.setCancelable(true);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									GarmeVikSDKBean.isFirstLogin = false;
									GarmeVikShowUi.showLoginUI(sInstance);
									dismiss();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}
					});
				} else {
					// Optional verification: a logged-in user's login is reported through
					// doCpLoginCallback before the dialog closes; otherwise it simply closes.
					if (GarmeVikSDKBean.isLogined) {
						Log.d("cwj", "real_doCpLoginCallback_1");
						GarmeVikPlatform.getInstance().doCpLoginCallback();
					}
					dismiss();
				}

			}
		});

		layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_content"));
		etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_account"));
		// Clearing both focus flags makes the field read-only, so the submitted account is always
		// the sLastLoginAccount shown here.
		etAccount.setFocusable(false);
		etAccount.setFocusableInTouchMode(false);
		etAccount.setText(GarmeVikSDKBean.sLastLoginAccount);
		imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_certification_logo"));
		ViewTreeObserver vto = imLogo.getViewTreeObserver();
		// Runs once after the first layout, when the logo's height is known; a 100 px logo gets a
		// -50 px top margin, and requestLayout on the parent applies it.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				/**获取logo高度*/
				imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				logoHeight = imLogo.getHeight();
				Log.d("XCC", "height =" + logoHeight);
				sInstance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 将logo上移自身高度的一半
						ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
						marginLayoutParams.setMargins(0, -(logoHeight / 2), 0, 0);
						layout.requestLayout();
					}
				});
			}
		});
	}


	private class agreementClickListener extends ClickableSpan {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(sInstance, GarmeVikActivityAgreement.class);
			sInstance.startActivity(intent);
		}
		/**
		 * Turning the underline off leaves the terms styled only by the red ForegroundColorSpan
		 * set in onCreate.
		 */
		public void updateDrawState(TextPaint ds) {
			//设置下划线的开关
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast:
	 * agreement, account, name, ID number, then token. The request is sent only when every check
	 * passes.
	 */
	private void doRealVerify() {
		// 真实姓名
		idCardName = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"))).getText().toString();
		// 身份证号码
		idCardNumber = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd2"))).getText().toString();
		if (!isAgreed) {//如果未同意协议
			GarmeVikUtil.showToast(sInstance, "请先同意用户协议。");
		} else if (TextUtils.isEmpty(etAccount.getText().toString())) {//账号是否为空
			GarmeVikUtil.showToast(sInstance, "账号不能为空");
		} else if (!idCardName.isEmpty() && idCardName.length() >= 2) {//真实姓名不能为空并且大于等于2
			if (idCardNumber.isEmpty()) {
				GarmeVikUtil.showToast(sInstance, "身份证身份证号码不能为空");
			} else if (idCardNumber.length() != 18) {
				GarmeVikUtil.showToast(sInstance, "非法身份证号");
			} else {
				Log.d("XCC", "realVerify_token empty =" + TextUtils.isEmpty(GarmeVikSDKBean.sLastToken));
				// The token from the last login is sent with the request; without it the user is
				// asked to log in again and nothing is posted.
				if (TextUtils.isEmpty(GarmeVikSDKBean.sLastToken)) {
					GarmeVikUtil.showToast(sInstance, "请重新登录");
				} else {
					GarmeVikUtil.showToast(sInstance, "认证中...");
					GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_ID_CARD, GarmeVikHttpParams.realIdCard(
							etAccount.getText().toString(), idCardName, idCardNumber,
							GarmeVikSDKBean.sLastToken), new GarmeVikRequestCallback() {
						@Override
						public void onSuccess(String info) {
							try {
								GarmeVikPlatformLogger.doLogger(info);
								JSONObject userInfo = new JSONObject(info);
								// Code 0 means success; any other code shows the reply's msg text
								// and keeps the dialog open for another attempt.
								int code = userInfo.getInt("code");
								if (code == 0) {//认证成功
									mIsRealNameAuthSuccess = true;
									// A successful phone login is saved through
									// GarmeVikPhoneLocalUser and every other case through
									// GarmeVikLocalUser; both get the account, last password,
									// current date string, phone number, the ID number and name
									// just entered, and the token.
									if(GarmeVikSDKBean.sCurrentPage.equals("phone_login")
											&& GarmeVikSDKBean.isPhoneLoginSuccess){
										GarmeVikPhoneLocalUser.writeLocalUser(sInstance, GarmeVikPlatform.
												getInstance().mUserInfo.getUserAccount(), GarmeVikSDKBean.sLastLoginPwd,
												GarmeVikUtil.getStringDate(), GarmeVikPlatform.
														getInstance().mUserInfo.getmPhoneNumber(),
												idCardNumber,idCardName,GarmeVikPlatform.getInstance().mUserInfo.getUserToken());
									}else{
										GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikPlatform.
												getInstance().mUserInfo.getUserAccount(), GarmeVikSDKBean.sLastLoginPwd,
												GarmeVikUtil.getStringDate(), GarmeVikPlatform.
														getInstance().mUserInfo.getmPhoneNumber(),
												idCardNumber,idCardName,GarmeVikPlatform.getInstance().mUserInfo.getUserToken());
									}
									// Only a successful verification opens the authentication
									// screen, passing "real_verify", and closes this dialog.
									GarmeVikShowUi.showAuthenticationUI(sInstance, "real_verify");
									dismiss();
								} else {
									GarmeVikUtil.showToast(sInstance, userInfo.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onError(String errorMsg) {
							// Request errors are only logged, so the user is left with the earlier
							// "认证中..." toast and the dialog stays open.
							GarmeVikPlatformLogger.doLogger(errorMsg);
						}
					});
				}
			}
		} else {
			GarmeVikUtil.showToast(sInstance, "请输入正确姓名");
		}
	}
}

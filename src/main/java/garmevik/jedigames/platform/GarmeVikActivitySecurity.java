/*
 * Shows a full-screen, non-cancelable security-center dialog that reports whether a phone is bound
 * and whether real-name verification is done, reading both from static fields of GarmeVikSDKBean.
 * Each status picks red or grey for both its label and its icon, and the labels are rendered from
 * small HTML snippets. Tapping the phone row, the verification row or the back button opens
 * another screen through GarmeVikShowUi and then dismisses this dialog. After the first layout the
 * logo is shifted up by half its height.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

/**
 * 安全中心Dialog
 */

public class GarmeVikActivitySecurity extends Dialog {


    /**
     * Set from the constructor's context, which must be an Activity; because it is static, each
     * new dialog overwrites it for all instances.
     */
    static Activity sInstance;

    ImageView btnBack;
    ImageView imLogo;
    ImageView imPhone;
    ImageView imCertification;

    View viewPhone;
    View viewCertification;

    GarmeVikAutoScaleTextView tvPhone;
    GarmeVikAutoScaleTextView tvCertification;

    PercentRelativeLayout layout;

    public GarmeVikActivitySecurity(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_security"));
        final Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back presses and outside taps cannot close the dialog; it closes through the three click
        // handlers below.
        setCancelable(false);

        btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_back"));
        viewPhone = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_part"));
        viewCertification = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_certification_part"));

        imPhone = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_imphone"));
        imCertification = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_imcertification"));

        tvPhone = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_tvphone"));
        tvCertification = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_tvcertification"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

        btnBack.setOnClickListener(new btnBackClickListener());
        viewPhone.setOnClickListener(new viewPhoneClickListener());
        viewCertification.setOnClickListener(new viewCertificationClickListener());

        String phoneMsg;
        CharSequence charSequencePhone;
        // A stored phone of "0" or an empty string counts as unbound; the phone row's click
        // handler uses the same test, so the label and the screen it opens agree.
        if (!GarmeVikSDKBean.currentPhoneNumber.equals("0") && !TextUtils.isEmpty(GarmeVikSDKBean.currentPhoneNumber)) {
            phoneMsg = "<font color='#FD6464'>绑定手机<small>(已绑定)</small></font>";
            imPhone.setColorFilter(Color.parseColor("#FD6464"));
        } else {
            phoneMsg = "<font color='#B7B7B7'>绑定手机<small>(未绑定)</small></font>";
            imPhone.setColorFilter(Color.parseColor("#B7B7B7"));

        }
        // FROM_HTML_MODE_COMPACT exists from API 24; older devices fall back to the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            charSequencePhone = Html.fromHtml(phoneMsg, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            charSequencePhone = Html.fromHtml(phoneMsg);
        }
        tvPhone.setText(charSequencePhone);
        String idCardMsg;
        CharSequence charSequenceIDCard;
        // The ID card uses the same "0"-or-empty test to mean not verified.
        if (!GarmeVikSDKBean.currentIDCardNumber.equals("0") && !TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardNumber)) {
            idCardMsg = "<font color='#FD6464'>实名认证<small>(已认证)</small></font>";
            imCertification.setColorFilter(Color.parseColor("#FD6464"));
        } else {
            idCardMsg = "<font color='#B7B7B7'>实名认证<small>(未认证)</small></font>";
            imCertification.setColorFilter(Color.parseColor("#B7B7B7"));

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            charSequenceIDCard = Html.fromHtml(idCardMsg, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            charSequenceIDCard = Html.fromHtml(idCardMsg);
        }
        tvCertification.setText(charSequenceIDCard);

        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_logo"));
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the margin is set once; otherwise the
                // layout pass triggered by requestLayout would call it again.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The height is known only after layout; a 120-pixel logo gets a top margin of
                // -60, pulling it up by half its height.
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        margin.setMargins(0, -(logoHeight / 2), 0, 0);
                        // Changing the margin object alone does not trigger a new layout;
                        // requestLayout on the content layout applies it.
                        layout.requestLayout();
                    }
                });

            }
        });

    }

    /**
     * Written only by the layout listener above, so it stays 0 until the logo has been measured.
     */
    int logoHeight;

    private class viewPhoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An unbound phone goes to the binding flow and a bound one to the detail screen.
            if (GarmeVikSDKBean.currentPhoneNumber.equals("0") || TextUtils.isEmpty(GarmeVikSDKBean.currentPhoneNumber)) {
                GarmeVikShowUi.showBindPre(sInstance);
            } else {
                GarmeVikShowUi.showPhoneDetail(sInstance);
            }
            dismiss();
        }
    }

    private class viewCertificationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The verification row opens the ID card screen whatever the current status.
            GarmeVikShowUi.showIDCardInfo(sInstance);
            dismiss();
        }
    }

    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back returns to the login screen that sCurrentPage names: "phone_login" leads to the
            // phone login, any other value to the account login.
            if (GarmeVikSDKBean.sCurrentPage.equals("phone_login")) {
                GarmeVikShowUi.showPhoneLogin(sInstance);
            } else {
                GarmeVikShowUi.showLoginUI(sInstance);
            }
            dismiss();
        }
    }
}

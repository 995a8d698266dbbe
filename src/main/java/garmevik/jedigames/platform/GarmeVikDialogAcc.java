/*
 * Shows a full-screen dialog that cannot be cancelled and displays an account and a password. A
 * tap on the copy link puts both lines on the clipboard, and the confirm button dismisses the
 * dialog and then calls the supplied closeCallback. The constructor keeps the context as a static
 * Activity, which later serves the resource lookups, the clipboard, the toast and the UI-thread
 * post. After the first layout pass, the logo's height is measured once and the logo is pulled up
 * by half of that height through a negative top margin.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GarmeVikDialogAcc extends Dialog {


    private String accountInfo;

    private String passwordInfo;

    private TextView account;
    private TextView password;
    private TextView infoCopy;

    private Button btnConfirm;

    /**
     * Called on confirm right after dismiss(), with no null check, so a null callback throws on
     * that click.
     */
    private closeCallback callback;

    interface closeCallback {
        void close();
    }

    /**
     * The context must be an Activity, because the cast below throws ClassCastException otherwise.
     */
    public GarmeVikDialogAcc(Context context, String accountInfo, String passwordInfo, closeCallback callback) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
        this.accountInfo = accountInfo;
        this.passwordInfo = passwordInfo;
        this.callback = callback;
    }

    /**
     * Static, so every instance shares it and the most recently constructed dialog's Activity is
     * used for all lookups.
     */
    static Activity sInstance;

    ImageView imLogo;

    int logoHeight;

    PercentRelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, ids and style are resolved by name at runtime through GarmeVikRESFinder rather
        // than through generated R constants.
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_guest_info"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back presses and outside touches are ignored, so in this class the confirm button is the
        // only path that calls dismiss().
        setCancelable(false);
        account = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_account"));
        password= (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_password"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        account.setText("账号 : " + accountInfo);
        password.setText("密码 : " + passwordInfo);
        infoCopy = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_guest_copy"));
        // The OR keeps the paint's existing flags and adds only the underline.
        infoCopy.getPaint().setFlags(infoCopy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
        btnConfirm = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_confirm"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the callback runs with the dialog already going
                // away.
                GarmeVikDialogAcc.this.dismiss();
                callback.close();

            }
        });

        infoCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) sInstance.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the displayed texts, label prefixes included, joined by three spaces; for
                // example, account "a1" and password "p1" give the account line, three spaces,
                // then the password line.
                clipboard.setText(account.getText().toString() + "   " + password.getText().toString());
                GarmeVikUtil.showToast(sInstance, "复制成功");
            }
        });


        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_guest_logo"));
        //测量高度
        final ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //视图树变化引起重绘时该接口被回调
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The height is read here because it is 0 until layout has run.
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);

                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The logo's layout params must be MarginLayoutParams, which they are
                        // under the PercentRelativeLayout parent. For example, a measured height
                        // of 120 gives a top margin of -60.
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        lp.setMargins(0, -(logoHeight / 2), 0, 0);
                        // Requests a new layout pass so the changed margin takes effect.
                        layout.requestLayout();
                    }
                });
            }
        });

    }

    /**
     * The first show() triggers onCreate(), which inflates the views and binds the values passed
     * in.
     */
    public void showDialog() {
        show();
    }


}

/*
 * A full-screen dialog shows a certification result passed to its constructor, and the back key
 * does not close it. A result of 1 labels the button to enter the game; tapping it closes the
 * dialog and calls callbackData2CP on GarmeVikPlatform. Any other value labels it to return to
 * verification; tapping it opens a new GarmeVikActivityCheckUser dialog and closes this one. The
 * logo is raised by half its height after the first layout.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

/**
 * 认证结果页面
 */

public class GarmeVikActivityCheckResult extends Dialog {
    private GarmeVikAutoScaleTextView tvResult;
    private Button btnSubmit;
    private Activity sInstance;
    private ImageView imLogo;
    private int logoHeight;
    /**
     * Static, like resultMsg, so each construction overwrites both for all instances. An instance
     * created earlier but shown later displays the latest values.
     */
    private static int resultCode;
    private static String resultMsg;
    private PercentRelativeLayout layout;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public GarmeVikActivityCheckResult(Context context, int result, String msg) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        resultCode = result;
        resultMsg = msg;
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_check_result"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        tvResult = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_check_result"));
        btnSubmit = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnSubmit"));
        layout = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_content"));
        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_certification_logo"));
        // Runs once after layout because the listener removes itself. It then sets the logo's top
        // margin to minus half its height, e.g. 100 px gives -50 px.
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
                        margin.setMargins(0, -logoHeight / 2, 0, 0);
                        layout.requestLayout();
                    }
                });

            }
        });
        //判断认证结果，设置相应文字
        if (resultCode == 1) {
            // Only exactly 1 counts as success; 0, negative values and every other code take the
            // failure branch.
            btnSubmit.setText("进入游戏");
            btnSubmit.setOnClickListener(successListener);
        } else {
            btnSubmit.setText("返回验证");
            btnSubmit.setOnClickListener(failedListener);
        }
        tvResult.setText(resultMsg);
    }


    /**
     * Both listener fields are set when the object is constructed, before onCreate, so they are
     * non-null when onCreate attaches them.
     */
    private View.OnClickListener successListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            // dismiss is called before the platform callback.
            GarmeVikPlatform.getInstance().callbackData2CP();
        }
    };

    private View.OnClickListener failedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Inside runOnUiThread, the new verification dialog is shown before this one is
            // dismissed.
            sInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GarmeVikActivityCheckUser checkUser = new GarmeVikActivityCheckUser(sInstance);
                    checkUser.show();
                    dismiss();
                }
            });
        }
    };
}

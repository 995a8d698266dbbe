/*
 * Shows a non-cancelable, full-screen dialog with one button. Clicking it calls doCpLoginCallback
 * when the name given to the constructor is "real_verify", otherwise opens the login UI, then
 * dismisses. The logo is shifted up by half its measured height after the first layout. sInstance
 * and name are static, so each new instance overwrites the values every existing instance reads.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

public class GarmeVikActivityAuthentication extends Dialog {
    private static Activity sInstance;
    private Button btnSuccess;
    ImageView imLogo;
    int logoHeight;
    PercentRelativeLayout layout;
    static String name;

    public GarmeVikActivityAuthentication(Context context,String activityName) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
        name = activityName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_authentication_pass"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        btnSuccess = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_authentication_pass_btn"));
        btnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with name.equals means the constructor argument must not be null.
                if(name.equals("real_verify")){
                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                }else{
                    GarmeVikShowUi.showLoginUI(sInstance);
                }

                dismiss();
            }
        });

        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_authentication_pass_logo"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once after layout: a 100 px logo gets a -50 top margin, and requestLayout
                // on the container applies it.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        margin.setMargins(0, -(logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });
    }
}

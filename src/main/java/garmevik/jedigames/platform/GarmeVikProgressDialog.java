/*
 * Modal progress dialog styled with garmevik_sdk_dialog; onCreate looks up its layout and message
 * view by name, and showDialog shows it and then sets the text. The user cannot dismiss it, since
 * it is not cancelable and ignores Back, so callers close it with removeDiaog.
 */
package garmevik.jedigames.platform;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * progress提示框
 */

public class GarmeVikProgressDialog extends Dialog {

    protected TextView progress_msg;
    protected Context mContext;

    public GarmeVikProgressDialog(Context context, AttributeSet attributeSet) {
        super(context, GarmeVikResourcesManager.getStyleId(context, "garmevik_sdk_dialog"));
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int resId_root_view = GarmeVikRESFinder.getId(mContext, "layout", "garmevik_sdk_progress_dialog");
        View progress_Dialog = View.inflate(mContext, resId_root_view, null);

        this.setCancelable(false);
        this.setContentView(progress_Dialog);
        // 在构建出dialog后，才能findViewById 否则找不到控件
        progress_msg = (TextView) findViewById(GarmeVikRESFinder.getId(mContext, "id", "garmevik_sdk_progress_msg"));
    }

    /**
     * This empty override keeps the Back key from closing the dialog.
     */
    @Override
    public void onBackPressed() {
    }


    public void showDialog(String msg) {
        try {
            Log.d("missc", "name =" + mContext.getClass().getSimpleName());
            // show comes first because the first show runs onCreate, where progress_msg is
            // assigned; any exception is printed, not thrown.
            show();
            progress_msg.setText(msg);
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    public void removeDiaog() {
        // cancel also dismisses the dialog.
        this.cancel();
    }


}

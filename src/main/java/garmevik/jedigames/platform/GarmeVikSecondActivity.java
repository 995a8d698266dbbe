/*
 * Shows the user id passed in through the "userId" Intent extra and offers logout and a fixed test
 * payment through GarmeVikPlatform. The layout and view are found by resource name at runtime
 * through GarmeVikResourcesManager.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class GarmeVikSecondActivity extends Activity {
    String userId;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_second"));
        // getStringExtra returns null when the extra is missing, so the label then reads "用户id
        // =null" and the payment carries a null user_id.
        userId = getIntent().getStringExtra("userId");
        tvContent = (TextView) GarmeVikResourcesManager.getViewTypeId(this, "textView3");

        tvContent.setText("用户id =" + userId);
    }

    /**
     * The View parameter matches the signature Android needs for click handlers declared in layout
     * XML. finish() closes this screen right after the logout call returns.
     */
    public void doLogout(View view) {
        GarmeVikPlatform.getInstance().doLogout();
        finish();
    }

    public void doPay(View view) {
        HuChipayInfo payInfo = new HuChipayInfo();
        payInfo.user_id = userId;
        payInfo.goods_id = "1";
        payInfo.goods_name = "test";
        payInfo.amount = 0.01f;
        // The trade number is the current time in milliseconds, so two payments started in the
        // same millisecond share one number.
        payInfo.game_trade_no = getPayOrderNum();
        Log.d("HUCHIHUCHI", "payInfo.game_trade_no =" + payInfo.game_trade_no);
        payInfo.server_id = "12";
        payInfo.server_name = "一区";
        payInfo.role_id = "11";
        payInfo.role_name = "枫落熙";
        payInfo.role_level = 99;
        GarmeVikPlatform.getInstance().doPay(payInfo, new GarmeVikPayCallback() {
            @Override
            public void callback(int code, String msg) {
                // The result is shown as a toast against this activity and is not acted on
                // further.
                GarmeVikUtil.showToast(GarmeVikSecondActivity.this, "支付结果code=" + code + "; msg=" + msg);
            }
        });
    }

    private String getPayOrderNum() {
        return String.valueOf(new Date().getTime());
    }
}

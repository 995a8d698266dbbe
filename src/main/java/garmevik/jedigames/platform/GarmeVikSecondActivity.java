package garmevik.jedigames.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows the user id received from the launching screen and offers logout and a test payment for
 * that user.
 */
public class GarmeVikSecondActivity extends Activity {
    String userid;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_second"));
        // The extra is read once here. If "userId" is absent it is null, and the label then reads
        // "用户id =null".
        userid = getIntent().getStringExtra("userId");
        tvContent = (TextView) GarmeVikResourcesManager.getViewTypeId(this, "textView3");

        tvContent.setText("用户id =" + userid);
    }

    public void doLogout(View view) {
        GarmeVikPlatform.getInstance().doLogout();
        // Logout is requested before the screen closes, so the platform state is cleared while
        // this activity still exists.
        finish();
    }

    public void doPay(View view) {
        HuChipayInfo mpayInfo = new HuChipayInfo();
        mpayInfo.user_id = userid;
        mpayInfo.goods_id = "1";
        mpayInfo.goods_name = "test";
        mpayInfo.amount = 0.01f;
        // Order number is the current epoch milliseconds as text, e.g. 1700000000000 gives
        // "1700000000000". Two payments started in the same millisecond share a number.
        mpayInfo.game_trade_no = getPayOrderNum();
        Log.d("HUCHIHUCHI", "payInfo.game_trade_no =" + mpayInfo.game_trade_no);
        mpayInfo.server_id = "12";
        mpayInfo.server_name = "一区";
        mpayInfo.role_id = "11";
        mpayInfo.role_name = "枫落熙";
        mpayInfo.role_level = 99;
        GarmeVikPlatform.getInstance().doPay(mpayInfo, new GarmeVikPayCallback() {
            @Override
            public void callback(int code, String msg) {
                GarmeVikUtil.showToast(GarmeVikSecondActivity.this, "支付结果code=" + code + "; msg=" + msg);
            }
        });
    }

    private String getPayOrderNum() {
        Date d = new Date();
        String order = String.valueOf(d.getTime());
        return order;
    }
}

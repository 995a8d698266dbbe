/*
 * Entry activity that starts the SDK and demonstrates its calls. onCreate may turn on debug mode,
 * initializes GarmeVikPlatform, builds the layout and wires the login and logout buttons. A login
 * callback records the user id and opens GarmeVikSecondActivity, which later payments use. Resume,
 * pause, destroy and activity results are forwarded to the platform after the framework's own
 * handling.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikStartActivity extends Activity {


    /**
     * The instance field feeds doPay and is null until a login callback fires. The static copy is
     * written at the same time but is not read in this class.
     */
    private String user_id;
    private static String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String json = "{\"a\":100,\"b\":\"100\"}";
        try {
            JSONObject ob = new JSONObject(json);
            // The returned value is discarded. setDebug(true) runs only when this lookup does not
            // throw JSONException.
            ob.getString("a");
            GarmeVikPlatform.setDebug(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
//        init garmevik platform
        GarmeVikPlatform.getInstance().init(this);
        // The layout is set after platform init, so init runs before any view exists.
        setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_start"));

        Button btnStart = (Button) GarmeVikResourcesManager.getViewTypeId(this, "btnStart");
        Button btnLogout = (Button) GarmeVikResourcesManager.getViewTypeId(this, "btnLogout");

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarmeVikPlatform.getInstance().doLogout();
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        // When this activity is launched into a task that already has a root activity, it closes
        // itself. Platform init and the button wiring above have still run by that point.
        if (!isTaskRoot()) {
            finish();
        }
    }

    public void doPay(View view) {
        HuChipayInfo huChipayInfo = new HuChipayInfo();
        huChipayInfo.amount = 0.01f;
        huChipayInfo.game_trade_no = getPayOrderNum();
        // game_trade_no and goods_id come from separate clock reads, so they can differ by a
        // millisecond.
        huChipayInfo.goods_id = getPayOrderNum();
        huChipayInfo.role_id = "23242432";
        huChipayInfo.goods_name = "ssss";
        huChipayInfo.role_level = 12;
        huChipayInfo.role_name = "test";
        huChipayInfo.server_id = "342";
        huChipayInfo.server_name= "test";
        // user_id stays null unless doLogin's callback has already run on this instance.
        huChipayInfo.user_id= user_id;
        GarmeVikPlatform.getInstance().doPay(huChipayInfo,new GarmeVikPayCallback() {
            @Override
            public void callback(int code, String msg) {
                Log.d("XCC", "code = "+code);
            }
        });
    }

    /**
     * The callback does the same thing on every call, whatever code it receives: it stores the id,
     * logs it, shows a toast and starts GarmeVikSecondActivity with the "userId" extra that
     * activity reads.
     */
    public void doLogin() {
        GarmeVikPlatform.getInstance().doLogin(new GarmeVikCallback() {
            @Override
            public void callback(int code, String userId, String token, String nickname
                    , String headurl, String time, String sign, String isIdcard, int isReg) {
                userid = userId;

                GarmeVikPlatformLogger.doLogger("cp_get_data:code =" + code + ";token=" + token + ";userId=" + userId
                        + ";nickname=" + nickname + ";headurl=" + headurl + ";time=" + time + ";sign=" + sign + ";isReg=" + isReg);
                GarmeVikUtil.showToast(GarmeVikStartActivity.this, "登录成功，点击进入游戏!");
                user_id = userId;
                startActivity(new Intent(GarmeVikStartActivity.this, GarmeVikSecondActivity.class).putExtra("userId", userId));

            }
        });
    }

    /**
     * The guest login callback only logs. It stores no id and opens no screen, so doPay keeps its
     * earlier user_id.
     */
    public void doGuestLogin(View view) {
        GarmeVikPlatform.getInstance().doGuestLogin(new GarmeVikCallback() {
            @Override
            public void callback(int code, String userId, String token, String nickname
                    , String headurl, String time, String sign, String isIdcard, int isReg) {
                GarmeVikPlatformLogger.doLogger("cp_get_data:code =" + code + ";token=" + token + ";userId=" + userId
                        + ";nickname=" + nickname + ";headurl=" + headurl + ";time=" + time + ";sign=" + sign + ";isReg=" + isReg);
            }
        });
    }


    /**
     * Passing this activity lets the platform show its verification UI here. The result arrives
     * through resutl with the ID number and name.
     */
    public void doVerify(View view) {
        GarmeVikPlatform.getInstance().verify(this,new GarmeVikCerficationCallback() {
            @Override
            public void resutl(String idcard_number, String idcard_name) {
                Log.d("garmevik","cp cerficationCallback ={" + idcard_number+"}{" +idcard_name+"}");
            }
        });
    }



    @Override
    protected void onStop() {
        super.onStop();
        Log.d("XCC", "onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("XCC", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("XCC", "onResume");
        // Each lifecycle hook calls super first and then notifies the platform, so the platform
        // always sees the activity already in its new state.
        GarmeVikPlatform.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("XCC", "onPause");
        GarmeVikPlatform.getInstance().onPause();
    }

    private String getPayOrderNum() {
        return String.valueOf(new Date().getTime());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("XCC", "onDestroy");
        GarmeVikPlatform.getInstance().onDestory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded whatever the requestCode, so the platform must ignore codes it did
        // not start.
        GarmeVikPlatform.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

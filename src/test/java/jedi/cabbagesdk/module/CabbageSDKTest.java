/*
 * Follows CabbageSDK's main jobs as a game calls them, each test beginning with CabbageGame.start
 * and most of them with a platform login followed by aggregator login. The assertions look at both
 * backends: CabbageBackend records users, orders, order queries and error reports, and
 * PlatformBackend records accounts, orders and role reports. Counts taken before an action let a
 * test wait for growth without depending on earlier tests. payOnPage carries a pay through to the
 * platform's GarmeVikWebView and maps the platform order number back to the aggregator's trade
 * number.
 */
package jedi.cabbagesdk.module;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import garmevik.jedigames.platform.GarmeVikFloatView;
import garmevik.jedigames.platform.GarmeVikWebView;
import garmevik.jedigames.platform.StandinSupport;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;
import standin.CabbageBackend;
import standin.PlatformBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of CabbageSDK as a game calls them: login, pay, role report, the account calls. */
@RunWith(RobolectricTestRunner.class)
public class CabbageSDKTest {
    /**
     * A static initialiser starts it before any test reaches CabbageSDK.
     */
    private static final CabbageBackend backend = StandinSupport.cabbage();

    @Test
    public void loginThroughChannelAndAggregator() throws Exception {
        CabbageGame game = CabbageGame.start();
        // Snapshot of the count before login; it has to grow afterwards, which shows that login
        // also queries pending orders.
        int queries = backend.orderQueries.size();
        game.login();

        JSONObject result = game.results.get("LOGIN_SUCCESS");
        assertEquals("0", result.getString("result"));
        assertEquals("3001", result.getString("game_id"));
        // The platform's user ID for the new account is the key that CabbageBackend maps to its
        // own user ID.
        String channelUser = StandinSupport.backend().find(game.account).userId;
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals((int) backend.users.get(channelUser), data.getInt("user_id"));
        // Set to 1 because CabbageGame registers a fresh account for every login.
        assertEquals(1, data.getInt("is_reg"));
        StandinSupport.waitFor("pending orders", () -> backend.orderQueries.size() > queries);
    }

    @Test
    public void payOnThePlatformPageAsThePageReports() throws Exception {
        CabbageGame game = CabbageGame.start();
        game.login();
        // Taken after login so that only queries caused by the pay make the count grow.
        int queries = backend.orderQueries.size();

        String tradeNo = payOnPage(game, 0, "支付成功");
        JSONObject success = game.waitFor("PAY_SUCCESS");
        assertEquals("0", success.getString("result"));
        assertEquals(tradeNo, success.getString("msg"));
        // The aggregator stores the amount exactly as the bundle passed it, as the string "6".
        assertEquals("6", backend.orders.get(tradeNo).get("amount"));
        StandinSupport.waitFor("order poll", () -> backend.orderQueries.size() > queries);

        // Code 1 from the page turns into PAY_FAIL, with the trade number carried as the message.
        tradeNo = payOnPage(game, 1, "用户取消");
        JSONObject fail = game.waitFor("PAY_FAIL");
        assertEquals("1", fail.getString("result"));
        assertEquals(tradeNo, fail.getString("msg"));
        // The error report's content is tradeNo:code:msg, for example "T1:1:用户取消".
        String report = tradeNo + ":1:用户取消";
        StandinSupport.waitFor("error report", () -> backend.errorReports.stream().anyMatch(r -> report.equals(r.get("content"))));
    }

    /** pay(bundle) up to the platform's pay page, which then reports; gives the aggregator's trade no. */
    private static String payOnPage(CabbageGame game, int code, String msg) throws Exception {
        // Starts the pay, catches the page intent, feeds the page result, then finds the platform
        // order whose order_no matches the one in the page URL and returns that order's
        // game_trade_no. It fails when no order matches.
        game.pay("6");
        Intent[] page = new Intent[1];
        StandinSupport.waitFor("pay page", () -> (page[0] = shadowOf(game.activity).getNextStartedActivity()) != null);
        Robolectric.buildActivity(GarmeVikWebView.class, page[0]).setup().get().onPayResult(code, msg);
        // The greedy .* keeps the text after the last "order_no=".
        String orderNo = page[0].getStringExtra("url").replaceAll(".*order_no=", "");
        for (java.util.Map<String, String> order : StandinSupport.backend().orders) {
            if (order.get("order_no").equals(orderNo)) {
                return order.get("game_trade_no");
            }
        }
        throw new AssertionError("no platform order " + orderNo);
    }

    @Test
    public void submitACHVReachesRoleReport() throws Exception {
        CabbageGame game = CabbageGame.start();
        game.login();
        PlatformBackend platform = StandinSupport.backend();
        // The first report sent after this point lands at index reports, and the assertions below
        // read it there.
        int reports = platform.roleReports.size();

        CabbageSDK.getsInst().submitACHV(role(2));
        StandinSupport.waitFor("role report", () -> platform.roleReports.size() > reports);
        assertEquals("r1", platform.roleReports.get(reports).get("role_id"));
        assertEquals("剑客", platform.roleReports.get(reports).get("role_name"));
        assertEquals("30", platform.roleReports.get(reports).get("role_level"));
        // The report carries the platform's user ID for the account that is logged in.
        assertEquals(platform.find(game.account).userId, platform.roleReports.get(reports).get("user_id"));
    }

    /**
     * Fixed role values that the assertions here and in CabbageSDKBranchesTest depend on; only the
     * data type changes.
     */
    static CabbageSDKACHV role(int dataType) {
        CabbageSDKACHV achv = new CabbageSDKACHV();
        achv.setRoleId("r1");
        achv.setRoleName("剑客");
        achv.setLevel(30);
        achv.setServerID("s1");
        achv.setServerName("一区");
        achv.setDataType(dataType);
        return achv;
    }

    @Test
    public void verifyAuthorizeLifecycleLogoutAndExit() throws Exception {
        CabbageGame game = CabbageGame.start();
        game.login();
        CabbageSDK sdk = CabbageSDK.getsInst();

        // verify shows the certification dialog, which is filled in below and submitted with its
        // register button.
        sdk.verify(game.activity);
        StandinSupport.waitFor("idle", () -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(game.id("garmevik_radio_button"))).setChecked(true);
        ((EditText) dialog.findViewById(game.id("garmevik_editTextPwd1"))).setText("张三");
        ((EditText) dialog.findViewById(game.id("garmevik_editTextPwd2"))).setText("11010519491231002X");
        dialog.findViewById(game.id("garmevik_btnRegist")).performClick();
        JSONObject verify = game.waitFor("VERIFY_RESULT");
        assertEquals("11010519491231002X", verify.getString("idCard_number"));
        assertEquals("张三", verify.getString("idCard_name"));
        // The name reaches the platform's account record as well as the game's callback.
        assertEquals("张三", StandinSupport.backend().find(game.account).idcardName);

        // CAMERA is granted and RECORD_AUDIO is not, and each result is asserted straight away
        // with no waiting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        sdk.Authorize(Manifest.permission.CAMERA, false);
        assertTrue(game.results.containsKey("AUTHORIZATION_SUCCESS"));
        sdk.Authorize(Manifest.permission.RECORD_AUDIO, false);
        assertTrue(game.results.containsKey("AUTHORIZATION_FAIL"));

        // The float view shows some time after login, so the test waits for it before checking
        // that pause hides it and resume shows it again.
        StandinSupport.waitFor("float shown", () -> GarmeVikFloatView.ISSHOW);
        sdk.onPause(game.activity);
        assertFalse(GarmeVikFloatView.ISSHOW);
        sdk.onResume(game.activity);
        assertTrue(GarmeVikFloatView.ISSHOW);

        sdk.logout();
        game.waitFor("LOGOUT_SUCCESS");
        sdk.exitApp();
        // exit_existed comes back as the string "0".
        assertEquals("0", game.waitFor("EXIT_SUCCESS").getString("exit_existed"));
    }

    @Test
    public void recreatedActivityGetsTheChannelCallbacks() throws Exception {
        CabbageGame game = CabbageGame.start();
        CabbageSDK sdk = CabbageSDK.getsInst();
        // The callback from start() stays registered, so EXIT_SUCCESS still reaches the first game
        // object after the activity is recreated.
        sdk.onDestroy(game.activity);
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate(recreated, Arrays.asList(Manifest.permission.READ_PHONE_STATE));
        sdk.onResume(recreated);
        sdk.exitApp();
        assertEquals("0", game.waitFor("EXIT_SUCCESS").getString("exit_existed"));
        // onCreate with the new activity makes it CabbageSDK.uiActivity.
        assertSame(recreated, CabbageSDK.uiActivity);
    }
}

/*
 * Runs the aggregator's failure and alternative paths through the CabbageGame harness against
 * CabbageBackend: a login whose platform token goes stale in the middle of the flow, a pay with
 * amount "0", an order reply with no switchPay, switchPay set to 1 opening CabbageWebView, and the
 * debug alert dialogs. The backend field lives for the whole class, so each test that changes
 * switchPay puts it back to 0 in a finally block and the other tests see the default.
 */
package jedi.cabbagesdk.module;

import android.app.AlertDialog;
import android.content.Intent;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import garmevik.jedigames.platform.StandinSupport;
import jedi.cabbagesdk.module.view.CabbageWebView;
import standin.CabbageBackend;
import standin.PlatformBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The aggregator's refusals, its own pay page (switch_pay 1) and the debug dialog. */
@RunWith(RobolectricTestRunner.class)
public class CabbageSDKBranchesTest {
    /**
     * A static initialiser starts it before any test reaches CabbageSDK.
     */
    private static final CabbageBackend backend = StandinSupport.cabbage();

    @Test
    public void loginRefusedByTheAggregator() throws Exception {
        CabbageGame game = CabbageGame.start();
        PlatformBackend platform = StandinSupport.backend();
        // The account signs in elsewhere once the platform has answered: its token is stale.
        game.loginUntil("LOGIN_FAIL", () -> platform.find(game.account).token = "elsewhere");
        // Here the failure's result is a string, whereas the pay refusal below reports an int
        // code.
        assertEquals("4001", game.results.get("LOGIN_FAIL").getString("result"));
        assertEquals("渠道登录校验失败", game.results.get("LOGIN_FAIL").getString("msg"));
        // The failure has to be the only outcome, with no success recorded next to it.
        assertTrue(!game.results.containsKey("LOGIN_SUCCESS"));
    }

    @Test
    public void payRefusedByTheAggregator() throws Exception {
        CabbageGame game = CabbageGame.start();
        game.login();
        // The amount "0" is what makes the aggregator refuse with code 4003.
        game.pay("0");
        JSONObject fail = game.waitFor("PAY_FAIL");
        assertEquals(4003, fail.getInt("code"));
        assertEquals("支付金额错误", fail.getString("msg"));
    }

    @Test
    public void orderReplyWithoutSwitchPayFailsThePay() throws Exception {
        CabbageGame game = CabbageGame.start();
        game.login();
        // With null, the order reply has no switchPay field, and the pay fails with result "-1".
        backend.switchPay = null;
        try {
            game.pay("6");
            assertEquals("-1", game.waitFor("PAY_FAIL").getString("result"));
        } finally {
            backend.switchPay = 0;
        }
    }

    @Test
    public void switchPayOpensTheAggregatorPage() throws Exception {
        CabbageGame game = CabbageGame.start();
        game.login();
        // Counted beforehand so the last assertion can show that the aggregator's own page adds no
        // platform order.
        int platformOrders = StandinSupport.backend().orders.size();
        backend.switchPay = 1;
        try {
            game.pay("6");
            Intent[] page = new Intent[1];
            // getNextStartedActivity consumes the intent, so the lambda keeps it in page[0] the
            // moment it appears.
            StandinSupport.waitFor("pay page", () -> (page[0] = shadowOf(game.activity).getNextStartedActivity()) != null);
            assertEquals(CabbageWebView.class.getName(), page[0].getComponent().getClassName());
            // Because .* is greedy, this keeps everything after the last "jh_trade_no=", so
            // "...&jh_trade_no=T9" gives "T9".
            String tradeNo = page[0].getStringExtra("url").replaceAll(".*jh_trade_no=", "");
            assertTrue(backend.orders.containsKey(tradeNo));
            // Invokes the page's result directly with code 0 and the trade number, just as the
            // page would report it.
            Robolectric.buildActivity(CabbageWebView.class, page[0]).setup().get().onPayResult(0, tradeNo);
            JSONObject success = game.waitFor("PAY_SUCCESS");
            assertEquals("0", success.getString("result"));
            assertEquals(tradeNo, success.getString("msg"));
            assertEquals(platformOrders, StandinSupport.backend().orders.size());
        } finally {
            backend.switchPay = 0;
        }
    }

    @Test
    public void debugDialogShowsTitleAndFields() throws Exception {
        CabbageGame game = CabbageGame.start();
        // Set before login so that the login success also shows an alert dialog.
        CabbageSDKAPP.is_show_debug_ui = "true";
        game.login();
        assertEquals("登录成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        CabbageSDK.getsInst().submitACHV(CabbageSDKTest.role(3));
        // Since the condition is always true, this amounts to a single idle pass that lets the
        // dialog appear.
        StandinSupport.waitFor("idle", () -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("角色升级", shadowOf(dialog).getTitle().toString());
        String fields = shadowOf(dialog).getMessage().toString();
        // The message lists each field as "label =value", and these four come from role(3)'s fixed
        // values.
        assertTrue(fields, fields.contains("角色Id =r1") && fields.contains("角色名 =剑客")
                && fields.contains("服务器ID =s1") && fields.contains("角色等级 =30"));
    }
}

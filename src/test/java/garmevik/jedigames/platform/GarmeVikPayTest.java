/*
 * Exercises paying from the demo launcher and the second activity through to the game's pay
 * callback, as well as role reports and the one-time activation report. Most tests log in as a
 * guest and then call doPay or press the launcher's pay button. payPage catches the
 * GarmeVikWebView intent this starts, builds that activity, and checks it loads the pay URL of the
 * newest backend order. The page's outcomes are then fed in directly, through its bridge methods
 * or the WebView client's callbacks. The tests wait for a log line, a toast or the callback list
 * to show the result. Backend lists are read by size before and after, so records left by earlier
 * tests don't change the counts.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.StandinSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay from the demo, the pay page's calls, role reports, the second screen and activation. */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikPayTest {
    /**
     * Static; orders, roleReports and activations grow across tests, which is why tests read sizes
     * first or take the last entry.
     */
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void launcherPayOpensOrderPageAndPaidResultClosesIt() {
        GarmeVikStartActivity launcher = guestLogin();
        // The new order lands at this index: with 3 orders already stored, it is orders.get(3).
        int orders = backend.orders.size();
        click(launcher, "支付");
        GarmeVikWebView page = payPage(launcher);
        assertEquals(orders + 1, backend.orders.size());
        // The launcher button's order reaches the backend with the amount as the string 0.01.
        assertEquals("0.01", backend.orders.get(orders).get("amount"));
        // The page's loading dialog, as the WebView reports the page starting and finishing.
        WebView web = webView(page);
        // Robolectric's WebView loads no page, so the client's start and finish callbacks are
        // called directly to drive the loading dialog.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog must be the platform's progress dialog, already showing, with 正在加载
        // among its texts.
        assertTrue(loading instanceof GarmeVikProgressDialog && loading.isShowing());
        assertTrue(Launcher.texts(loading.getWindow().getDecorView(), new ArrayList<String>()).contains("正在加载"));
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertFalse(loading.isShowing());

        // Code 0 from the page; the launcher's callback logs it under the XCC tag, which is how
        // the test sees that it arrived.
        page.onPayResult(0, "支付成功");
        waitFor("game's callback", () -> logged("XCC", "code = 0"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void secondScreenPays() {
        // Logs in with a registered account rather than as a guest, so the callback intent carries
        // a real userId to the second activity.
        GarmeVikStartActivity launcher = LoginSteps.launch().get();
        LoginSteps.register(launcher, "payer01", "pass1234", "");
        LoginSteps.submit(LoginSteps.openLogin(launcher), "payer01", "pass1234");
        Intent intent = LoginSteps.waitGameCallback(launcher);
        // The second screen is built from the same intent the login callback started.
        GarmeVikSecondActivity second = Robolectric.buildActivity(GarmeVikSecondActivity.class, intent).setup().get();

        click(second, "支付");
        GarmeVikWebView page = payPage(launcher);
        // The newest order belongs to the logged-in user.
        assertEquals(intent.getStringExtra("userId"), backend.orders.get(backend.orders.size() - 1).get("user_id"));
        page.onPayResult(0, "支付成功");
        // The second screen reports the pay result as a toast holding both the code and the
        // message.
        waitFor("pay result toast", () -> "支付结果code=0; msg=支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void roleInfoReachesBackend() {
        guestLogin();
        // Count before submitting; the new report is at this index.
        int reports = backend.roleReports.size();
        GarmeVikRoleInfo role = new GarmeVikRoleInfo();
        role.cpServerId = "s7";
        role.cpUid = "r42";
        role.cpUserLevel = "35";
        role.cpVip = "3";
        role.cpUserName = "枫落熙";
        // The report arrives later, hence the wait. Each role field maps to a backend key:
        // cpServerId to server_id, cpUid to role_id, cpUserLevel to role_level, cpVip to vip,
        // cpUserName to role_name. The logged-in user's id is sent as user_id.
        GarmeVikPlatform.getInstance().submitRoleInfo(role);
        waitFor("role report", () -> backend.roleReports.size() > reports);
        Map<String, String> sent = backend.roleReports.get(reports);
        assertEquals(GarmeVikPlatform.mUserInfo.getUserId(), sent.get("user_id"));
        assertEquals("s7", sent.get("server_id"));
        assertEquals("r42", sent.get("role_id"));
        assertEquals("35", sent.get("role_level"));
        assertEquals("3", sent.get("vip"));
        assertEquals("枫落熙", sent.get("role_name"));
    }

    @Test
    public void firstStartReportsActivationOnce() {
        Activity first = Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();
        // Activation is done once is_activation holds 1 in the GarmeVik_SDK_ACTIVATION
        // preferences.
        waitFor("activation stored", () -> "1".equals(first.getSharedPreferences("GarmeVik_SDK_ACTIVATION", 0)
                .getString("is_activation", null)));
        int reports = backend.activations.size();
        // A second start with the flag already stored. Idling the main looper 61 seconds and then
        // letting worker threads answer gives any delayed report the chance to arrive, and none
        // may.
        Robolectric.buildActivity(GarmeVikStartActivity.class).setup();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        sleepAndIdle();
        // Compared with the count taken after the first activation, so only a repeated report
        // fails the test.
        assertEquals(reports, backend.activations.size());
    }

    @Test
    public void payBranches() throws Exception {
        final List<String> results = new ArrayList<>();
        // Each result is recorded as code and message joined by a space: 2001 and 支付金额错误 become
        // "2001 支付金额错误".
        GarmeVikPayCallback callback = (code, msg) -> results.add(code + " " + msg);

        // Before login only a toast.
        GarmeVikStartActivity launcher = Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();
        // Forced false after setup, in case the static flag is still set from an earlier login.
        GarmeVikPlatform.isLogined = false;
        int orders = backend.orders.size();
        GarmeVikPlatform.getInstance().doPay(payInfo(1f), callback);
        waitFor("login toast", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Gives worker threads time to answer before asserting that no callback ran and no order
        // was created.
        sleepAndIdle();
        assertTrue(results.isEmpty());
        assertEquals(orders, backend.orders.size());

        // A refused order: the server's code to the game, its message in the tips dialog.
        launcher = guestLogin();
        // The backend refuses amount 0 with code 2001.
        GarmeVikPlatform.getInstance().doPay(payInfo(0f), callback);
        waitFor("refusal", () -> !results.isEmpty());
        // remove(0) empties the list again, so the next wait on a non-empty list sees only the
        // next result.
        assertEquals("2001 支付金额错误", results.remove(0));
        waitFor("tips dialog", () -> ShadowDialog.getLatestDialog() instanceof GarmeVikDialogTips);
        assertTrue(Launcher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>())
                .contains("支付金额错误"));

        // The page's back button passes its code on.
        GarmeVikPlatform.getInstance().doPay(payInfo(6f), callback);
        GarmeVikWebView page = payPage(launcher);
        // onBack's code and message go straight to the game's callback, and the page finishes.
        page.onBack(2, "用户取消");
        waitFor("onBack result", () -> !results.isEmpty());
        assertEquals("2 用户取消", results.remove(0));
        assertTrue(page.isFinishing());

        // WeChat is reported from the installed apps; Alipay answers unpaid, then the back key fails.
        GarmeVikPlatform.getInstance().doPay(payInfo(6f), callback);
        page = payPage(launcher);
        // False until a package named com.tencent.mm is installed in the shadow package manager;
        // the check reads the installed packages on each call.
        assertFalse(page.isExistedWx());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wx);
        assertTrue(page.isExistedWx());
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // clientPay gets the pay string and a return URL. The answer logged under xcc with
        // resultStatus 6001 leaves the page on its current URL rather than the appended return
        // URL, and sends no result to the game.
        page.clientPay("app_id=1&biz_content=order", url + "&back=1");
        waitFor("alipay answer", () -> logged("xcc", "resultStatus =6001"));
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        assertTrue(results.isEmpty());
        // The back key after the unpaid attempt reports -1 with 支付失败.
        page.onBackPressed();
        waitFor("back key result", () -> !results.isEmpty());
        assertEquals("-1 支付失败", results.remove(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageKeepsOtherSitesOutAndFailsWhenNothingLoads() {
        final List<String> results = new ArrayList<>();
        GarmeVikStartActivity launcher = guestLogin();
        GarmeVikPlatform.getInstance().doPay(payInfo(6f), (code, msg) -> results.add(code + " " + msg));
        GarmeVikWebView page = payPage(launcher);
        WebView web = webView(page);
        String help = backend.baseUrl() + "/help.html";
        // A link under the backend's base URL is loaded in the same WebView, and the client claims
        // it by returning true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, help));
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
        // A link to another site opens in the browser, away from the page's pay calls.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/news");
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
        // The other site goes to an ACTION_VIEW intent started from the pay page.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/news", browser.getDataString());
        // The page fails to load: the game hears of it.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", help);
        waitFor("load error result", () -> !results.isEmpty());
        assertEquals("-1 支付失败", results.remove(0));
        assertTrue(page.isFinishing());

        // Android 4.4.4's client loads a link itself, once.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "4.4.4");
        GarmeVikPlatform.getInstance().doPay(payInfo(6f), (code, msg) -> results.add(code + " " + msg));
        web = webView(payPage(launcher));
        // On that version the link is still claimed and loaded once, as getLastLoadedUrl shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, help));
        assertEquals(help, shadowOf(web).getLastLoadedUrl());

        // No network: nothing loads, and the back key still gives the game its result.
        GarmeVikPlatform.getInstance().doPay(payInfo(6f), (code, msg) -> results.add(code + " " + msg));
        // Waits for the start intent before cutting the network, so only the page's own load sees
        // no connection.
        waitFor("pay page", () -> peekStarted(launcher, GarmeVikWebView.class));
        shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page = Robolectric.buildActivity(GarmeVikWebView.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // With no active network the page loads no URL at all.
        assertNull(webView(page).getUrl());
        page.onBackPressed();
        waitFor("back key result", () -> !results.isEmpty());
        assertEquals("-1 支付失败", results.remove(0));
        assertTrue(page.isFinishing());
        click(launcher, "注销");
    }

    /** Logs in with the launcher's 游客登录 button (no dialog). */
    private static GarmeVikStartActivity guestLogin() {
        // The static login flag is reset after setup, so the wait needs the login from this click,
        // not one left from before.
        GarmeVikStartActivity launcher = Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();
        GarmeVikPlatform.isLogined = false;
        click(launcher, "游客登录");
        waitFor("guest login", () -> GarmeVikPlatform.isLogined);
        return launcher;
    }

    /** Waits for the pay page the order opens and runs it; checks it loads the order's pay URL. */
    private static GarmeVikWebView payPage(Activity launcher) {
        // Peeks rather than takes, so the wait can check again; the intent is taken only once it
        // is the pay page.
        waitFor("pay page", () -> peekStarted(launcher, GarmeVikWebView.class));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        GarmeVikWebView page = Robolectric.buildActivity(GarmeVikWebView.class, intent).setup().get();
        Map<String, String> order = backend.orders.get(backend.orders.size() - 1);
        // Both the url extra and the WebView's first load must equal the base URL plus
        // /pay.html?order_no= and the newest order's number: order_no A1 gives
        // .../pay.html?order_no=A1.
        String url = backend.baseUrl() + "/pay.html?order_no=" + order.get("order_no");
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        return page;
    }

    private static boolean peekStarted(Activity activity, Class<?> cls) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // False when nothing has been started; otherwise compares the started component's class
        // name.
        return next != null && cls.getName().equals(next.getComponent().getClassName());
    }

    private static WebView webView(Activity page) {
        // Finds the WebView by its resource name through the platform's resources manager.
        return (WebView) GarmeVikResourcesManager.getViewTypeId(page, "garmevik_web_view");
    }

    private static HuChipayInfo payInfo(float amount) {
        HuChipayInfo info = new HuChipayInfo();
        info.amount = amount;
        // nanoTime gives each order in a run its own game trade number.
        info.game_trade_no = "T" + System.nanoTime();
        info.goods_id = "1";
        info.goods_name = "元宝";
        info.server_id = "1";
        info.server_name = "一区";
        info.role_id = "7";
        info.role_name = "test";
        info.role_level = 1;
        return info;
    }

    private static void click(Activity activity, String text) {
        // Clicks the view LoginSteps.withText finds with this text, searching from the window's
        // decor view.
        LoginSteps.withText(activity.getWindow().getDecorView(), text).performClick();
    }

    private static boolean logged(String tag, String msg) {
        // True when any log entry under the tag has exactly this message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> msg.equals(item.msg));
    }

    /** Lets worker threads answer anything they were going to. */
    private static void sleepAndIdle() {
        try {
            // 300 ms lets background requests finish; idling the main looper afterwards runs
            // whatever they posted back.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
    }
}

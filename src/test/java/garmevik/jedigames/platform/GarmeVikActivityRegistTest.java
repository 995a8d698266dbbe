/*
 * Drives registration from the login dialog, the phone login dialog, the pre-login register screen
 * and direct calls to GarmeVikShowUi, against the shared backend. The @Before step resets the
 * SDK's last-login statics and the config, so each test starts with no saved login and with the
 * bind-phone and real-name steps off. The register helper fills whichever register dialog is
 * showing, requests an SMS code, types the code the backend recorded and waits for the game
 * callback. Other tests check where back leads, the agreement page and its load watchdog, and the
 * input refusals that add no account.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.click;
import static garmevik.jedigames.platform.LoginSteps.launch;
import static garmevik.jedigames.platform.LoginSteps.openLogin;
import static garmevik.jedigames.platform.LoginSteps.shown;
import static garmevik.jedigames.platform.LoginSteps.type;
import static garmevik.jedigames.platform.LoginSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration: from the login and phone-login dialogs, the pre-login screen, the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityRegistTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Before
    public void freshInstall() {
        // The SDK keeps these in statics; a new install starts without a last login.
        GarmeVikSDKBean.sLastLoginAccount = null;
        GarmeVikSDKBean.sLastLoginPwd = null;
        // Bind phone and real-name off means a successful registration goes straight to the game
        // callback; tests switch them on where needed.
        backend.config.put("show_bindphone", "0");
        backend.config.put("show_idcard", "0");
        backend.config.put("show_userinfo", 1);
    }

    @Test
    public void registersWithPhoneFromLoginDialogAndReachesGame() {
        Activity game = launch().get();
        openLogin(game);
        click(shown(GarmeVikActivityLogin.class), "garmevik_login_register");
        register(game, "newplayer1", "secret01", "13800000001");

        // Registration ends in the game callback, which starts GarmeVikSecondActivity from the
        // launcher.
        assertTrue(shadowOf(game).getNextStartedActivity().getComponent().getClassName().endsWith("GarmeVikSecondActivity"));
        assertEquals("13800000001", backend.find("newplayer1").phone);
        // The new account is saved locally, its password and phone become the current ones, and
        // the last login type is recorded as an account login.
        assertTrue(GarmeVikLocalUser.searchLocalUserInfo(GarmeVikPlatform.sActivity, "newplayer1"));
        assertEquals("secret01", GarmeVikSDKBean.currentPassword);
        assertEquals("13800000001", GarmeVikSDKBean.currentPhoneNumber);
        assertEquals("account_login", GarmeVikUtil.getParam(game, "LAST_LOGIN_TYPE", "login_type", ""));
    }

    @Test
    public void registerFromPhoneLoginGoesToBindPhoneOrRealNameWhenAsked() {
        openLogin(launch().get());
        click(shown(GarmeVikActivityLogin.class), "garmevik_textViewPhoneLogin");
        click(shown(GarmeVikActivityPhoneLogin.class), "garmevik_login_register");
        // The config is changed after the dialog is open, so it is read when registration is
        // submitted, not when the screen opens.
        backend.config.put("show_bindphone", "1");
        fill(shown(GarmeVikActivityRegist.class), "nophone01", "secret01");
        click(shown(GarmeVikActivityRegist.class), "garmevik_login_enter");
        StandinSupport.waitFor("bind phone step", () -> shown(GarmeVikActivityBindPhone.class) != null);
        assertNotNull(backend.find("nophone01"));

        // The bind-phone dialog is dismissed by hand and the register screen reopened directly, so
        // the second case starts from the same screen with only the real-name step on.
        shown(GarmeVikActivityBindPhone.class).dismiss();
        GarmeVikShowUi.showRegistUI(GarmeVikPlatform.sActivity);
        backend.config.put("show_bindphone", "0");
        backend.config.put("show_idcard", "1");
        fill(shown(GarmeVikActivityRegist.class), "noname01", "secret01");
        click(shown(GarmeVikActivityRegist.class), "garmevik_login_enter");
        StandinSupport.waitFor("real-name step", () -> shown(GarmeVikActivityRealVerify.class) != null);
        assertNotNull(backend.find("noname01"));
    }

    @Test
    public void backReturnsToTheDialogItCameFromAndGuestLinkLogsIn() {
        Activity game = launch().get();
        openLogin(game);
        click(shown(GarmeVikActivityLogin.class), "garmevik_login_register");
        // Back closes the register screen and shows the login dialog it came from, leaving no
        // register dialog behind.
        click(shown(GarmeVikActivityRegist.class), "garmevik_btnBack");
        assertNotNull(shown(GarmeVikActivityLogin.class));
        assertEquals(null, shown(GarmeVikActivityRegist.class));

        click(shown(GarmeVikActivityLogin.class), "garmevik_textViewPhoneLogin");
        click(shown(GarmeVikActivityPhoneLogin.class), "garmevik_login_register");
        // From the phone login dialog, back returns to that dialog instead of the account one.
        click(shown(GarmeVikActivityRegist.class), "garmevik_btnBack");
        assertNotNull(shown(GarmeVikActivityPhoneLogin.class));

        click(shown(GarmeVikActivityPhoneLogin.class), "garmevik_login_register");
        int before = backend.accounts.size();
        // The register screen's guest link creates exactly one account, shows its details and
        // after confirmation reaches the game with a last-login account whose name starts with
        // "yk".
        click(shown(GarmeVikActivityRegist.class), "garmevik_register_guest");
        StandinSupport.waitFor("guest account shown", () -> shown(GarmeVikDialogAcc.class) != null);
        click(shown(GarmeVikDialogAcc.class), "garmevik_confirm");
        StandinSupport.waitFor("game callback", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(before + 1, backend.accounts.size());
        assertTrue(GarmeVikSDKBean.sLastLoginAccount.startsWith("yk"));
    }

    @Test
    public void agreementLinkOpensProtocolPageThatCloses() {
        Activity game = launch().get();
        openLogin(game);
        click(shown(GarmeVikActivityLogin.class), "garmevik_login_register");
        TextView link = (TextView) view(shown(GarmeVikActivityRegist.class), "garmevik_agreement");
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class);
        spans[0].onClick(link);

        Intent intent = shadowOf(game).getNextStartedActivity();
        // The count of timer threads is taken before the page opens so the watchdog's thread can
        // be seen ending.
        long timers = StandinSupport.timerThreads();
        Activity page = Robolectric.buildActivity(GarmeVikActivityAgreement.class, intent).setup().get();
        WebView web = (WebView) GarmeVikResourcesManager.getViewTypeId(page, "garmevik_webView1");
        assertEquals(backend.baseUrl() + "/protocol.html", shadowOf(web).getLastLoadedUrl());
        // The load's watchdog ends once the page has loaded, and when the page closes first.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        StandinSupport.waitFor("the watchdog to end", () -> StandinSupport.timerThreads() == timers);
        GarmeVikResourcesManager.getViewTypeId(page, "garmevik_btnClose").performClick();
        assertTrue(page.isFinishing());

        // A second page is destroyed after its load started but before it finished; the watchdog
        // must end on destroy too.
        ActivityController<GarmeVikActivityAgreement> closed = Robolectric.buildActivity(GarmeVikActivityAgreement.class, intent).setup();
        web = (WebView) GarmeVikResourcesManager.getViewTypeId(closed.get(), "garmevik_webView1");
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        closed.destroy();
        StandinSupport.waitFor("the watchdog to end", () -> StandinSupport.timerThreads() == timers);
    }

    @Test
    public void preLoginRegisterScreenRegistersAndHasAccountGoesToLogin() {
        Activity game = launch().get();
        openLogin(game);
        // The login dialog is dismissed first, so the pre-login screen is the only one showing.
        shown(GarmeVikActivityLogin.class).dismiss();
        GarmeVikShowUi.showRegistPreUI(game);
        // The has-account link swaps the pre-login screen for the login dialog.
        click(shown(GarmeVikActivityRegistPre.class), "garmevik_register_has_account");
        assertNotNull(shown(GarmeVikActivityLogin.class));
        assertEquals(null, shown(GarmeVikActivityRegistPre.class));

        shown(GarmeVikActivityLogin.class).dismiss();
        GarmeVikShowUi.showRegistPreUI(game);
        // The register helper falls back to the pre-login screen when no GarmeVikActivityRegist
        // dialog is showing.
        register(game, "preplayer1", "secret01", "13800000002");
        assertEquals("13800000002", backend.find("preplayer1").phone);
        assertTrue(GarmeVikLocalUser.searchLocalUserInfo(GarmeVikPlatform.sActivity, "preplayer1"));
    }

    @Test
    public void refusalsRegisterNothing() {
        openLogin(launch().get());
        click(shown(GarmeVikActivityLogin.class), "garmevik_login_register");
        Dialog reg = shown(GarmeVikActivityRegist.class);
        int before = backend.accounts.size();

        // A 5-character password is refused with a 6-to-14-character toast.
        fill(reg, "refused01", "12345");
        click(reg, "garmevik_login_enter");
        assertEquals("密码必须为6-14位", ShadowToast.getTextOfLatestToast());

        fill(reg, "refused01", "secret01");
        ((CheckBox) view(reg, "garmevik_radio_button")).setChecked(false);
        click(reg, "garmevik_login_enter");
        assertEquals("请先同意用户协议。", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(reg, "garmevik_radio_button")).setChecked(true);

        // A 5-digit phone is refused both when registering and when asking for a code.
        type(reg, "garmevik_register_etphone", "12345");
        type(reg, "garmevik_register_etcode", "1234");
        click(reg, "garmevik_login_enter");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        click(reg, "garmevik_register_btncode");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(reg, "garmevik_register_etphone", "13800000003");
        click(reg, "garmevik_register_btncode");
        StandinSupport.waitFor("code sent", () -> backend.codes.containsKey("13800000003"));
        // Whichever of 1234 and 4321 differs from the code the backend sent is typed, so the code
        // is wrong whatever was sent.
        String wrong = backend.codes.get("13800000003").equals("1234") ? "4321" : "1234";
        type(reg, "garmevik_register_etcode", wrong);
        click(reg, "garmevik_login_enter");
        StandinSupport.waitFor("refusal", () -> ShadowToast.showedToast("验证码错误"));

        // No account was added by any refusal and the register dialog is still open.
        assertEquals(before, backend.accounts.size());
        assertTrue(reg.isShowing());
    }

    /** Fills the open register screen with a phone, asks for the code, types it and registers. */
    static void register(Activity game, String account, String password, String phone) {
        // Uses the register dialog if one is showing, otherwise the pre-login screen, since both
        // carry the same field ids.
        Dialog reg = shown(GarmeVikActivityRegist.class) != null ? shown(GarmeVikActivityRegist.class)
                : shown(GarmeVikActivityRegistPre.class);
        fill(reg, account, password);
        type(reg, "garmevik_register_etphone", phone);
        // An old code for this phone is removed first, so the wait below can only end on the code
        // sent by this request.
        backend.codes.remove(phone);
        click(reg, "garmevik_register_btncode");
        StandinSupport.waitFor("SMS code", () -> backend.codes.containsKey(phone));
        type(reg, "garmevik_register_etcode", backend.codes.get(phone));
        click(reg, "garmevik_login_enter");
        // Success is the game callback starting an activity from the given activity, after which
        // the register dialog must be closed.
        StandinSupport.waitFor("game callback", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertFalse(reg.isShowing());
    }

    /**
     * Types the account and the first password field; other fields keep whatever they held.
     */
    static void fill(Dialog d, String account, String password) {
        type(d, "garmevik_editTextAccount", account);
        type(d, "garmevik_editTextPwd1", password);
    }
}

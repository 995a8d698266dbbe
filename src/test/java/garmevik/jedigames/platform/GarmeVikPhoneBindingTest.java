/*
 * Drives the phone-binding dialog that can follow a login, and the security centre opened from the
 * login and phone-login dialogs. Before each test both post-login switches are turned off and the
 * demo launcher is started, so each test turns on only the steps it needs. Accounts are registered
 * with one shared password and logged in through LoginSteps, and verification codes are read from
 * the backend's codes map after a dialog asks for one. Each bind, change or unbind is checked both
 * on the backend account and in the local account store, where 0 means no phone. Whether the game
 * was called back is read from the launcher's started-activity queue.
 */
package garmevik.jedigames.platform;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.click;
import static garmevik.jedigames.platform.LoginSteps.press;
import static garmevik.jedigames.platform.LoginSteps.submit;
import static garmevik.jedigames.platform.LoginSteps.text;
import static garmevik.jedigames.platform.LoginSteps.type;
import static garmevik.jedigames.platform.StandinSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone binding after login, and the security centre: bind, change and unbind a phone. */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikPhoneBindingTest {
    /**
     * Static; switches a test turns on stay on until start() writes 0 again before the next test.
     */
    private static final PlatformBackend backend = StandinSupport.backend();
    /**
     * One password for every account registered here, so the helpers take only the account name.
     */
    private static final String PWD = "pass1234";
    /**
     * The current test's launcher; its started-activity queue shows the game callback.
     */
    private GarmeVikStartActivity activity;

    @Before
    public void start() {
        // The string 0 turns both post-login steps off; tests that need one put 1 before logging
        // in.
        backend.config.put("show_bindphone", "0");
        backend.config.put("show_idcard", "0");
        activity = LoginSteps.launch().get();
        // The login dialog would log the last account in by itself, as on a new start.
        GarmeVikSDKBean.isFirstLogin = false;
    }

    @Test
    public void loginWithoutPhoneBindsOneThenGoesToRealName() {
        // Both on: the phone is bound first, then the real-name dialog follows.
        backend.config.put("show_bindphone", "1");
        backend.config.put("show_idcard", "1");
        register("bindone01", null);
        login("bindone01");
        GarmeVikActivityBindPhone bind = LoginSteps.waitShown(GarmeVikActivityBindPhone.class);
        // The bind dialog shows the logged-in account name.
        assertEquals("bindone01", text(bind, "garmevik_bing_phone_etaccount"));
        // code() fills in the phone, asks for a code and returns it; that code is then typed as
        // the verification code.
        type(bind, "garmevik_editTextVerifyCode", code(bind, "13811112222", "garmevik_editTextPhoneNumber", "garmevik_btnGetVerifyCode"));
        click(bind, "garmevik_btnBindPhone");
        LoginSteps.waitShown(GarmeVikActivityRealVerify.class);
        // The bind dialog must be closed once the real-name dialog shows.
        assertFalse(bind.isShowing());
        assertEquals("13811112222", backend.find("bindone01").phone);
        // localPhone reads the locally stored account, so the number must be saved on the device
        // as well as on the backend.
        assertEquals("13811112222", localPhone("bindone01"));
    }

    @Test
    public void closingTheBindDialogGoesOnToTheGameUnbound() {
        backend.config.put("show_bindphone", "1");
        register("bindnot01", null);
        login("bindnot01");
        click(LoginSteps.waitShown(GarmeVikActivityBindPhone.class), "garmevik_btnClose");
        waitFor("game callback", this::gameCalledBack);
        // Closing skips binding, so the backend and the store both keep 0.
        assertEquals("0", backend.find("bindnot01").phone);
        assertEquals("0", localPhone("bindnot01"));
    }

    @Test
    public void securityCentreBindsChangesAndUnbindsFromLoginDialog() {
        register("secure01", null);
        GarmeVikActivitySecurity security = securityFromLogin("secure01");
        // A fresh account shows 未绑定 for the phone and 未认证 for certification.
        assertTrue(text(security, "garmevik_security_tvphone").contains("未绑定"));
        assertTrue(text(security, "garmevik_security_tvcertification").contains("未认证"));
        // Back returns to the login dialog, which reopens the security centre. An unbound phone
        // part leads to the pre-bind dialog, and closing that returns to the security centre.
        click(security, "garmevik_security_back");
        click(LoginSteps.waitShown(GarmeVikActivityLogin.class), "garmevik_login_security");
        click(LoginSteps.waitShown(GarmeVikActivitySecurity.class), "garmevik_phone_part");
        click(LoginSteps.waitShown(GarmeVikActivityBindPre.class), "garmevik_btnClose");
        click(LoginSteps.waitShown(GarmeVikActivitySecurity.class), "garmevik_phone_part");
        bindPre("13812345678");
        // Binding from the security centre ends in the login dialog.
        LoginSteps.waitShown(GarmeVikActivityLogin.class);
        assertEquals("13812345678", backend.find("secure01").phone);
        assertEquals("13812345678", localPhone("secure01"));

        GarmeVikActivityPhoneDetail detail = detailFromLogin();
        // Masked as the first four digits, four asterisks, then the last three: 13812345678
        // becomes 1381****678.
        assertEquals("1381****678", text(detail, "garmevik_phone_tvphone"));
        assertEquals("账号secure01已绑定手机号", text(detail, "garmevik_phone_tvaccount"));
        click(detail, "garmevik_phone_change");
        GarmeVikActivityChangeBind change = LoginSteps.waitShown(GarmeVikActivityChangeBind.class);
        // A change first needs a code sent to the current number.
        type(change, "garmevik_change_bind_etcode", code(change, "13812345678", "garmevik_change_bind_etphone", "garmevik_change_bind_btncode"));
        click(change, "garmevik_change_bind_btn");
        LoginSteps.waitShown(GarmeVikActivityBindPre.class);
        // The backend clears the number as soon as the change is verified, before any new one is
        // bound.
        assertEquals("0", backend.find("secure01").phone);
        // The bind page opens before the old number is cleared from the store.
        waitFor("store", () -> "0".equals(localPhone("secure01")));
        bindPre("13987654321");
        LoginSteps.waitShown(GarmeVikActivityLogin.class);
        assertEquals("13987654321", backend.find("secure01").phone);

        click(detailFromLogin(), "garmevik_phone_unbind");
        GarmeVikActivityUnbind unbind = LoginSteps.waitShown(GarmeVikActivityUnbind.class);
        assertEquals("secure01", text(unbind, "garmevik_unbind_etaccount"));
        // Unbinding sends the code to the bound number with no phone field to fill, so code() gets
        // null for it.
        type(unbind, "garmevik_unbind_etcode", code(unbind, "13987654321", null, "garmevik_unbind_btncode"));
        click(unbind, "garmevik_unbind_btn");
        LoginSteps.waitShown(GarmeVikActivityLogin.class);
        assertEquals("0", backend.find("secure01").phone);
        assertEquals("0", localPhone("secure01"));
    }

    @Test
    public void securityCentreFromPhoneLoginAndItsBackButtons() {
        // Registered with a phone, so the account can log in through the phone-login dialog with
        // number and password.
        register("phonesec01", "13700001111");
        click(openLogin(), "garmevik_textViewPhoneLogin");
        GarmeVikActivityPhoneLogin phoneLogin = LoginSteps.waitShown(GarmeVikActivityPhoneLogin.class);
        type(phoneLogin, "garmevik_editTextAccount", "13700001111");
        type(phoneLogin, "garmevik_editTextPwd", PWD);
        click(phoneLogin, "garmevik_btnLogin");
        waitFor("game callback", this::gameCalledBack);
        // After logout, the launcher's start opens the phone-login dialog again.
        press(activity, "btnLogout");
        press(activity, "btnStart");
        phoneLogin = LoginSteps.waitShown(GarmeVikActivityPhoneLogin.class);
        type(phoneLogin, "garmevik_editTextAccount", "13700001111");
        // Typing the number is enough to open the security centre, because this login saved the
        // phone account locally.
        click(phoneLogin, "garmevik_login_security");
        GarmeVikActivitySecurity security = LoginSteps.waitShown(GarmeVikActivitySecurity.class);
        assertTrue(text(security, "garmevik_security_tvphone").contains("已绑定"));
        // Each back button on the detail, unbind and change dialogs returns to the dialog it came
        // from.
        click(security, "garmevik_phone_part");
        click(LoginSteps.waitShown(GarmeVikActivityPhoneDetail.class), "garmevik_phone_back");
        click(LoginSteps.waitShown(GarmeVikActivitySecurity.class), "garmevik_phone_part");
        click(LoginSteps.waitShown(GarmeVikActivityPhoneDetail.class), "garmevik_phone_unbind");
        click(LoginSteps.waitShown(GarmeVikActivityUnbind.class), "garmevik_unbind_back");
        click(LoginSteps.waitShown(GarmeVikActivityPhoneDetail.class), "garmevik_phone_change");
        click(LoginSteps.waitShown(GarmeVikActivityChangeBind.class), "garmevik_change_bind_back");
        click(LoginSteps.waitShown(GarmeVikActivityPhoneDetail.class), "garmevik_phone_change");

        GarmeVikActivityChangeBind change = LoginSteps.waitShown(GarmeVikActivityChangeBind.class);
        type(change, "garmevik_change_bind_etcode", code(change, "13700001111", "garmevik_change_bind_etphone", "garmevik_change_bind_btncode"));
        click(change, "garmevik_change_bind_btn");
        // Waits until the phone store finds the account and reports the number cleared;
        // searchLocalUserInfo fills currentPhoneNumber as it searches.
        waitFor("store", () -> GarmeVikPhoneLocalUser.searchLocalUserInfo(activity, "phonesec01") && "0".equals(GarmeVikSDKBean.currentPhoneNumber));
        bindPre("13700002222");
        // A change started from phone login ends in the phone-login dialog.
        phoneLogin = LoginSteps.waitShown(GarmeVikActivityPhoneLogin.class);
        assertEquals("13700002222", backend.find("phonesec01").phone);
        GarmeVikPhoneLocalUser.searchLocalUserInfo(activity, "phonesec01");
        assertEquals("13700002222", GarmeVikSDKBean.currentPhoneNumber);

        // The new number now opens the security centre, and its back button returns to phone
        // login.
        type(phoneLogin, "garmevik_editTextAccount", "13700002222");
        click(phoneLogin, "garmevik_login_security");
        click(LoginSteps.waitShown(GarmeVikActivitySecurity.class), "garmevik_security_back");
        LoginSteps.waitShown(GarmeVikActivityPhoneLogin.class);
    }

    @Test
    public void unbindFromPhoneLoginAfterAnAutoLogin() {
        register("phoneub01", "13700003333");
        click(openLogin(), "garmevik_textViewPhoneLogin");
        submit(LoginSteps.waitShown(GarmeVikActivityPhoneLogin.class), "13700003333", PWD);
        waitFor("game callback", this::gameCalledBack);
        // A new start logs in by phone by itself; only the phone store is read on that path.
        LoginSteps.restart();
        press(activity, "btnStart");
        waitFor("auto-login", this::gameCalledBack);
        press(activity, "btnLogout");
        press(activity, "btnStart");
        // After the automatic phone login and a logout, the phone-login dialog's security entry
        // still works for this account.
        click(LoginSteps.waitShown(GarmeVikActivityPhoneLogin.class), "garmevik_login_security");
        click(LoginSteps.waitShown(GarmeVikActivitySecurity.class), "garmevik_phone_part");
        click(LoginSteps.waitShown(GarmeVikActivityPhoneDetail.class), "garmevik_phone_unbind");
        GarmeVikActivityUnbind unbind = LoginSteps.waitShown(GarmeVikActivityUnbind.class);
        type(unbind, "garmevik_unbind_etcode", code(unbind, "13700003333", null, "garmevik_unbind_btncode"));
        click(unbind, "garmevik_unbind_btn");
        waitFor("toast", () -> ShadowToast.showedToast("解绑成功"));
        // The login dialog follows, as its last step; the next test must not get it.
        LoginSteps.waitShown(GarmeVikActivityLogin.class);
        assertEquals("0", backend.find("phoneub01").phone);
        // Read through the phone store, the only store the automatic login path reads.
        GarmeVikPhoneLocalUser.searchLocalUserInfo(activity, "phoneub01");
        assertEquals("0", GarmeVikSDKBean.currentPhoneNumber);
    }

    @Test
    public void refusalsWrongCodesAndAccountsNotSavedHere() {
        register("refuse01", "13600001111");
        GarmeVikActivityLogin login = openLogin();
        type(login, "garmevik_editTextAccount", "refuse01");
        // The account isn't saved locally until it has logged in here, so a toast asks to log in
        // first and no security dialog opens.
        click(login, "garmevik_login_security");
        waitFor("toast", () -> "请先登录!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoginSteps.shown(GarmeVikActivitySecurity.class));
        click(login, "garmevik_textViewPhoneLogin");
        GarmeVikActivityPhoneLogin phoneLogin = LoginSteps.waitShown(GarmeVikActivityPhoneLogin.class);
        type(phoneLogin, "garmevik_editTextAccount", "13600001111");
        // Cleared so the next wait can't pass on the earlier toast with the same text.
        ShadowToast.reset();
        click(phoneLogin, "garmevik_login_security");
        waitFor("toast", () -> "请先登录!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoginSteps.shown(GarmeVikActivitySecurity.class));

        // Unbind with a wrong code keeps the phone.
        click(securityFromLogin("refuse01"), "garmevik_phone_part");
        click(LoginSteps.waitShown(GarmeVikActivityPhoneDetail.class), "garmevik_phone_unbind");
        GarmeVikActivityUnbind unbind = LoginSteps.waitShown(GarmeVikActivityUnbind.class);
        // A code is requested, so the backend has one, but a different value is typed.
        code(unbind, "13600001111", null, "garmevik_unbind_btncode");
        type(unbind, "garmevik_unbind_etcode", "0000");
        click(unbind, "garmevik_unbind_btn");
        waitFor("toast", () -> ShadowToast.showedToast("解绑失败验证码错误"));
        // The dialog stays open after the refusal.
        assertTrue(unbind.isShowing());
        assertEquals("13600001111", backend.find("refuse01").phone);
        assertEquals("13600001111", localPhone("refuse01"));

        // Post-login binding with a wrong code stores nothing.
        backend.config.put("show_bindphone", "1");
        register("refuse02", null);
        login("refuse02");
        GarmeVikActivityBindPhone bind = LoginSteps.waitShown(GarmeVikActivityBindPhone.class);
        code(bind, "13600002222", "garmevik_editTextPhoneNumber", "garmevik_btnGetVerifyCode");
        type(bind, "garmevik_editTextVerifyCode", "0000");
        click(bind, "garmevik_btnBindPhone");
        waitFor("toast", () -> ShadowToast.showedToast("验证码错误"));
        assertTrue(bind.isShowing());
        assertEquals("0", backend.find("refuse02").phone);
        assertEquals("0", localPhone("refuse02"));
        // No game callback while the bind dialog remains.
        assertFalse(gameCalledBack());
    }

    private void register(String account, String phone) {
        // A null phone registers the account with an empty phone string.
        LoginSteps.register(activity, account, PWD, phone == null ? "" : phone);
    }

    private GarmeVikActivityLogin openLogin() {
        return LoginSteps.openLogin(activity);
    }

    private void login(String account) {
        submit(openLogin(), account, PWD);
    }

    /** Logs in (so the account is saved here), logs out, and opens the security centre. */
    private GarmeVikActivitySecurity securityFromLogin(String account) {
        login(account);
        waitFor("game callback", this::gameCalledBack);
        // Logs out first; the security centre then opens for the account typed into the login
        // dialog.
        press(activity, "btnLogout");
        GarmeVikActivityLogin login = openLogin();
        type(login, "garmevik_editTextAccount", account);
        click(login, "garmevik_login_security");
        return LoginSteps.waitShown(GarmeVikActivitySecurity.class);
    }

    private GarmeVikActivityPhoneDetail detailFromLogin() {
        // Starts from the login dialog the previous step ended in, and expects a bound phone.
        click(LoginSteps.waitShown(GarmeVikActivityLogin.class), "garmevik_login_security");
        GarmeVikActivitySecurity security = LoginSteps.waitShown(GarmeVikActivitySecurity.class);
        assertTrue(text(security, "garmevik_security_tvphone").contains("已绑定"));
        click(security, "garmevik_phone_part");
        return LoginSteps.waitShown(GarmeVikActivityPhoneDetail.class);
    }

    private void bindPre(String phone) {
        GarmeVikActivityBindPre pre = LoginSteps.waitShown(GarmeVikActivityBindPre.class);
        type(pre, "garmevik_editTextVerifyCode", code(pre, phone, "garmevik_editTextPhoneNumber", "garmevik_btnGetVerifyCode"));
        click(pre, "garmevik_btnBindPhone");
    }

    /** Types the phone (if a field is given), asks for a code, and returns the code the phone got. */
    private String code(Dialog dialog, String phone, String phoneField, String button) {
        // Drops any old code for this phone, so the wait ends only on the code sent after this
        // click.
        backend.codes.remove(phone);
        if (phoneField != null) {
            type(dialog, phoneField, phone);
        }
        click(dialog, button);
        waitFor("code for " + phone, () -> backend.codes.containsKey(phone));
        return backend.codes.get(phone);
    }

    private String localPhone(String account) {
        // searchLocalUserInfo fills GarmeVikSDKBean.currentPhoneNumber, which is read right after;
        // its return value is ignored here.
        GarmeVikLocalUser.searchLocalUserInfo(activity, account);
        return GarmeVikSDKBean.currentPhoneNumber;
    }

    /** The demo's login callback starts the second activity; this takes that start. */
    private boolean gameCalledBack() {
        // Takes the next started intent off the queue, so each start counts once; true only when
        // it starts the second activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && GarmeVikSecondActivity.class.getName().equals(next.getComponent().getClassName());
    }
}

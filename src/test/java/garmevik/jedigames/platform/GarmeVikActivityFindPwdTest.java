/*
 * Exercises password recovery through the dialogs against the backend, which records each sent SMS
 * code in backend.codes by phone. The first test checks that the new password is prefilled into
 * the login dialog, saved in the local store, and is the only one that then logs in. The second
 * checks that a phoneless account and a wrong code each show the server's message, and that the
 * wrong code leaves the stored password unchanged.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.click;
import static garmevik.jedigames.platform.LoginSteps.launch;
import static garmevik.jedigames.platform.LoginSteps.openLogin;
import static garmevik.jedigames.platform.GarmeVikActivityRegistTest.fill;
import static garmevik.jedigames.platform.GarmeVikActivityRegistTest.register;
import static garmevik.jedigames.platform.LoginSteps.shown;
import static garmevik.jedigames.platform.LoginSteps.text;
import static garmevik.jedigames.platform.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password recovery: forgot link → code to the bound phone → new password → login. */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityFindPwdTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() {
        Activity game = newAccount("forgetful1", "oldpass01", "13900000001");
        Dialog login = shown(GarmeVikActivityLogin.class);
        type(login, "garmevik_editTextAccount", "forgetful1");
        click(login, "garmevik_textViewForgetPwd");

        Dialog find = shown(GarmeVikActivityFindPwd.class);
        // The account typed into the login dialog carries over into the recovery dialog.
        assertEquals("forgetful1", text(find, "garmevik_forget_password_etaccount"));
        assertTrue(text(find, "garmevik_forget_password_customer_service").contains("800000000"));
        type(find, "garmevik_forget_password_etcode", askCode(find, "13900000001"));
        click(find, "garmevik_forget_password_btn");
        StandinSupport.waitFor("new password dialog", () -> shown(GarmeVikActivityNewPwd.class) != null);

        Dialog newPwd = shown(GarmeVikActivityNewPwd.class);
        type(newPwd, "garmevik_editTextPwd1", "newpass01");
        type(newPwd, "garmevik_editTextPwd2", "newpass01");
        click(newPwd, "garmevik_btnChangePwd");
        StandinSupport.waitFor("login dialog", () -> shown(GarmeVikActivityLogin.class) != null);
        login = shown(GarmeVikActivityLogin.class);
        assertEquals("forgetful1", text(login, "garmevik_editTextAccount"));
        assertEquals("newpass01", text(login, "garmevik_editTextPwd"));
        // Reading the local store loads the saved password into GarmeVikSDKBean.currentPassword,
        // so this checks that the local copy was updated too.
        GarmeVikLocalUser.searchLocalUserInfo(GarmeVikPlatform.sActivity, "forgetful1");
        assertEquals("newpass01", GarmeVikSDKBean.currentPassword);

        type(login, "garmevik_editTextPwd", "oldpass01");
        click(login, "garmevik_btnLogin");
        StandinSupport.waitFor("old password refused", () -> tips("密码错误"));
        // Nothing started means the game callback did not run; newAccount consumed the earlier
        // start, so any entry here would be new.
        assertNull(shadowOf(game).peekNextStartedActivity());
        type(shown(GarmeVikActivityLogin.class), "garmevik_editTextPwd", "newpass01");
        click(shown(GarmeVikActivityLogin.class), "garmevik_btnLogin");
        StandinSupport.waitFor("game callback", () -> shadowOf(game).peekNextStartedActivity() != null);
    }

    @Test
    public void noBoundPhoneOrAWrongCodeShowsTheServersMessage() {
        // With no phone the password argument is unused, and the account is registered with
        // secret01.
        newAccount("phoneless1", null, null);
        shown(GarmeVikActivityLogin.class).dismiss();
        GarmeVikShowUi.showFindPWDUI(GarmeVikPlatform.sActivity, "phoneless1");
        click(shown(GarmeVikActivityFindPwd.class), "garmevik_forget_password_btncode");
        StandinSupport.waitFor("server's message", () -> tips("该账号未绑定手机，无法找回密码"));
        shown(GarmeVikActivityFindPwd.class).dismiss();

        newAccount("mistyped01", "secret01", "13900000002");
        shown(GarmeVikActivityLogin.class).dismiss();
        GarmeVikShowUi.showFindPWDUI(GarmeVikPlatform.sActivity, "mistyped01");
        Dialog find = shown(GarmeVikActivityFindPwd.class);
        String code = askCode(find, "13900000002");
        // Picks whichever of two codes differs from the real one, so the typed code is always
        // wrong.
        type(find, "garmevik_forget_password_etcode", code.equals("1234") ? "4321" : "1234");
        click(find, "garmevik_forget_password_btn");
        StandinSupport.waitFor("server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shown(GarmeVikActivityNewPwd.class));
        // The backend still holds the original password, so the wrong code changed nothing.
        assertEquals("secret01", backend.find("mistyped01").password);
    }

    /** Registers (with the phone when given), logs out and opens the login dialog again. */
    private static Activity newAccount(String account, String password, String phone) {
        Activity game = launch().get();
        GarmeVikSDKBean.isFirstLogin = false; // no auto-login of an account registered before
        openLogin(game);
        click(shown(GarmeVikActivityLogin.class), "garmevik_login_register");
        if (phone != null) {
            register(game, account, password, phone);
        } else {
            fill(shown(GarmeVikActivityRegist.class), account, "secret01");
            click(shown(GarmeVikActivityRegist.class), "garmevik_login_enter");
            StandinSupport.waitFor("game callback", () -> shadowOf(game).peekNextStartedActivity() != null);
        }
        // Consumes the activity the registration callback started, so later
        // peekNextStartedActivity checks see only new starts.
        shadowOf(game).getNextStartedActivity();
        GarmeVikResourcesManager.getViewTypeId(game, "btnLogout").performClick();
        GarmeVikResourcesManager.getViewTypeId(game, "btnStart").performClick();
        return game;
    }

    private static String askCode(Dialog find, String phone) {
        // Removing any earlier code lets the wait below detect the fresh one instead of a code
        // left from another test.
        backend.codes.remove(phone);
        click(find, "garmevik_forget_password_btncode");
        StandinSupport.waitFor("SMS code", () -> backend.codes.containsKey(phone));
        StandinSupport.waitFor("tips", () -> tips("成功"));
        // Dismissing the success tips means a later tips() check cannot match this dialog.
        shown(GarmeVikDialogTips.class).dismiss();
        return backend.codes.get(phone);
    }

    private static boolean tips(String msg) {
        Dialog tips = shown(GarmeVikDialogTips.class);
        // Null-safe, so it can be polled before any tips dialog exists.
        return tips != null && text(tips, "garmevik_content_2").equals(msg);
    }
}

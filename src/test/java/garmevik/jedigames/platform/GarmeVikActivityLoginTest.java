/*
 * Drives the SDK's account login dialog end to end under Robolectric through the LoginSteps
 * helpers, checking toasts, dialog text, the intent handed to the game and the backend's recorded
 * state. Each test starts the launcher activity, registers accounts through the UI, then presses
 * the launcher's start button. The third test depends on call order: logging in keeper01 and then
 * keeper02 makes keeper02 the last login, so after restart() the first press logs it in with no
 * dialog, and a second press shows the dialog prefilled instead of logging in again.
 */
package garmevik.jedigames.platform;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityLoginTest {
    /**
     * Static, so every test in the class reads and writes the same backend that StandinSupport
     * returns, including its accounts, reports and config.
     */
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void accountLoginReachesTheGameAfterEmptyFieldAndWrongPasswordAreRefused() {
        GarmeVikStartActivity a = launch().get();
        register(a, "player01", "secret01", "");
        press(a, "btnStart");
        GarmeVikActivityLogin login = waitShown(GarmeVikActivityLogin.class);

        // An empty password is refused before any request: only a toast appears and no tips dialog
        // is opened.
        submit(login, "player01", "");
        assertEquals("账号或者密码不能为空!", ShadowToast.getTextOfLatestToast());

        // A wrong password reaches the backend, whose message appears in a tips dialog while the
        // login dialog stays open; the tips button must be clicked to dismiss it before the next
        // attempt.
        submit(login, "player01", "wrong999");
        GarmeVikDialogTips tips = waitShown(GarmeVikDialogTips.class);
        assertEquals("密码错误", text(tips, "garmevik_content_2"));
        assertTrue(login.isShowing());
        click(tips, "garmevik_dialog_tips_btn");

        submit(login, "player01", "secret01");
        // waitGameCallback returns the intent started for the game activity, and its userId extra
        // must match the id the backend assigned at registration.
        Intent second = waitGameCallback(a);
        String userId = backend.find("player01").userId;
        assertEquals(userId, second.getStringExtra("userId"));
        assertFalse(login.isShowing());
        // The login report reaches the backend asynchronously, so it is polled for rather than
        // asserted at once.
        StandinSupport.waitFor("login report", () -> backend.loginReports.stream().anyMatch(r -> userId.equals(r.get("user_id"))));
        // Building the second activity from the callback intent checks that the userId extra is
        // rendered into textView3 after the fixed prefix.
        GarmeVikSecondActivity s = Robolectric.buildActivity(GarmeVikSecondActivity.class, second).setup().get();
        assertEquals("用户id =" + userId, ((TextView) GarmeVikResourcesManager.getViewTypeId(s, "textView3")).getText());
    }

    @Test
    public void guestLoginShowsTheNewAccountFirstAndTheLauncherGuestButtonGoesStraightOn() {
        GarmeVikStartActivity a = launch().get();
        press(a, "btnStart");
        click(waitShown(GarmeVikActivityLogin.class), "garmevik_login_tourist");
        GarmeVikDialogAcc info = waitShown(GarmeVikDialogAcc.class);
        // Guest names are generated by the backend, so the account is read back from the dialog
        // label by stripping its prefix.
        String account = text(info, "garmevik_account").replace("账号 : ", "");
        assertEquals("密码 : " + backend.find(account).password, text(info, "garmevik_password"));
        assertTrue(GarmeVikLocalUser.searchLocalUserInfo(a, account));
        // No game callback may start until the user confirms the new-account dialog.
        assertNull(shadowOf(a).peekNextStartedActivity());
        click(info, "garmevik_confirm");
        assertEquals(backend.find(account).userId, waitGameCallback(a).getStringExtra("userId"));

        press(a, "btnLogout");
        // The new guest account is found by position: get(before) picks it only while
        // backend.accounts iterates in insertion order. The log line must carry code 0 and that
        // account's userId, and no account dialog may be shown.
        int before = backend.accounts.size();
        withText(a.getWindow().getDecorView(), "游客登录").performClick();
        StandinSupport.waitFor("the game's callback", () -> backend.accounts.size() > before && ShadowLog.getLogsForTag("garmevik").stream()
                .anyMatch(l -> l.msg.matches("cp_get_data:code =0;.*;userId=" + new ArrayList<>(backend.accounts.values()).get(before).userId + ";.*")));
        assertNull(shown(GarmeVikDialogAcc.class));
    }

    @Test
    public void savedAccountsFillTheDialogAutoLoginOnceAndTheDropDownPicksAndDeletesForGood() throws Exception {
        GarmeVikStartActivity a = launch().get();
        register(a, "keeper01", "secret01", "");
        register(a, "keeper02", "secret02", "");
        login(a, "keeper01", "secret01");
        press(a, "btnLogout");
        login(a, "keeper02", "secret02");

        // restart() runs before the press so the saved last login is used; the press goes straight
        // to the game callback with keeper02's id.
        restart();
        press(a, "btnStart");
        assertEquals(backend.find("keeper02").userId, waitGameCallback(a).getStringExtra("userId"));

        String token = backend.find("keeper02").token;
        press(a, "btnStart");
        GarmeVikActivityLogin login = waitShown(GarmeVikActivityLogin.class);
        // The sleep and the idle wait give any second automatic login a chance to run; the dialog
        // still showing and the unchanged token prove it did not.
        Thread.sleep(300);
        StandinSupport.waitFor("idle", () -> true);
        assertTrue(login.isShowing());
        assertEquals(token, backend.find("keeper02").token);
        assertEquals("keeper02", text(login, "garmevik_editTextAccount"));
        assertEquals("secret02", text(login, "garmevik_editTextPwd"));

        // The drop-down holds both saved accounts; row 0 is keeper01 with the relative last-login
        // label shown for a login made moments ago.
        ListView list = dropDown(login);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("keeper01", text(row, "garmevik_text_account"));
        assertEquals("上次登陆时间：刚刚", text(row, "garmevik_tv_show_login_time"));
        // Picking a row fills both fields with that account's saved password, not just its name.
        row.findViewById(id("garmevik_rl_acc")).performClick();
        assertEquals("keeper01", text(login, "garmevik_editTextAccount"));
        assertEquals("secret01", text(login, "garmevik_editTextPwd"));

        list = dropDown(login);
        // The close button on row 1 deletes that saved account, and the open list shrinks at once.
        row(list, 1).findViewById(id("garmevik_close_row")).performClick();
        assertEquals(1, list.getAdapter().getCount());

        restart();
        // With isFirstLogin cleared after restart the press shows the dialog instead of logging
        // in, so the list can prove the deletion outlived the restart.
        GarmeVikSDKBean.isFirstLogin = false;
        press(a, "btnStart");
        list = dropDown(waitShown(GarmeVikActivityLogin.class));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("keeper01", text(row(list, 0), "garmevik_text_account"));
    }
}

/*
 * Repeats the saved-login checks of the account login tests for the phone login dialog, reached
 * from the account dialog's phone link. Once the last login was made by phone, later presses of
 * the launcher's start button open the phone dialog directly, prefilled with the last number. The
 * first test also shows that the phone dialog's guest button creates an account that lands in the
 * account store; the second checks a single automatic login after restart and a drop-down whose
 * deletions survive the next restart.
 */
package garmevik.jedigames.platform;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityPhoneLoginTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void phoneLoginFromTheLinkThenDoLoginOpensItAgainAndItsGuestButtonWorks() {
        GarmeVikStartActivity a = launch().get();
        register(a, "phoner01", "phonepw1", "13800000001");
        press(a, "btnStart");
        GarmeVikActivityLogin login = waitShown(GarmeVikActivityLogin.class);
        // Opening phone login closes the account dialog rather than stacking on top of it.
        click(login, "garmevik_textViewPhoneLogin");
        GarmeVikActivityPhoneLogin phone = waitShown(GarmeVikActivityPhoneLogin.class);
        assertFalse(login.isShowing());
        submit(phone, "13800000001", "phonepw1");
        assertEquals(backend.find("phoner01").userId, waitGameCallback(a).getStringExtra("userId"));

        press(a, "btnLogout");
        // restart() with isFirstLogin cleared stops the automatic login, so the press shows a
        // dialog; it is the phone one because the last login was by phone.
        restart();
        GarmeVikSDKBean.isFirstLogin = false;
        press(a, "btnStart");
        phone = waitShown(GarmeVikActivityPhoneLogin.class);
        assertEquals("13800000001", text(phone, "garmevik_editTextAccount"));

        click(phone, "garmevik_login_tourist");
        GarmeVikDialogAcc info = waitShown(GarmeVikDialogAcc.class);
        String guest = text(info, "garmevik_account").replace("账号 : ", "");
        click(info, "garmevik_confirm");
        assertEquals(backend.find(guest).userId, waitGameCallback(a).getStringExtra("userId"));
        // The guest created from the phone dialog is saved in the account store, not the phone
        // store.
        assertTrue(GarmeVikLocalUser.searchLocalUserInfo(a, guest));
    }

    @Test
    public void savedPhonesAutoLoginOnceAndTheDropDownPicksAndDeletesForGood() throws Exception {
        GarmeVikStartActivity a = launch().get();
        register(a, "phoner11", "phonepw1", "13800000011");
        register(a, "phoner12", "phonepw2", "13800000012");
        press(a, "btnStart");
        click(waitShown(GarmeVikActivityLogin.class), "garmevik_textViewPhoneLogin");
        submit(waitShown(GarmeVikActivityPhoneLogin.class), "13800000011", "phonepw1");
        waitGameCallback(a);
        press(a, "btnLogout");
        // After a phone login and logout, the next press opens the phone dialog without going
        // through the account dialog.
        press(a, "btnStart");
        submit(waitShown(GarmeVikActivityPhoneLogin.class), "13800000012", "phonepw2");
        waitGameCallback(a);

        restart();
        // After restart the first press logs in the last phone user, phoner12, automatically.
        press(a, "btnStart");
        assertEquals(backend.find("phoner12").userId, waitGameCallback(a).getStringExtra("userId"));
        String token = backend.find("phoner12").token;
        press(a, "btnStart");
        GarmeVikActivityPhoneLogin phone = waitShown(GarmeVikActivityPhoneLogin.class);
        // The sleep and idle wait leave room for a second automatic login; the open dialog and the
        // unchanged token show none happened.
        Thread.sleep(300);
        StandinSupport.waitFor("idle", () -> true);
        assertTrue(phone.isShowing());
        assertEquals(token, backend.find("phoner12").token);
        assertEquals("13800000012", text(phone, "garmevik_editTextAccount"));

        // Both saved phones are listed, with the other number, 13800000011, in row 0.
        ListView list = dropDown(phone);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("13800000011", text(row, "garmevik_text_account"));
        // Picking a row fills the number and that phone's saved password.
        row.findViewById(id("garmevik_rl_acc")).performClick();
        assertEquals("13800000011", text(phone, "garmevik_editTextAccount"));
        assertEquals("phonepw1", text(phone, "garmevik_editTextPwd"));
        list = dropDown(phone);
        // Deleting row 1 shrinks the list at once; the restart below shows it stays deleted.
        row(list, 1).findViewById(id("garmevik_close_row")).performClick();
        assertEquals(1, list.getAdapter().getCount());

        restart();
        GarmeVikSDKBean.isFirstLogin = false;
        press(a, "btnStart");
        list = dropDown(waitShown(GarmeVikActivityPhoneLogin.class));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("13800000011", text(row(list, 0), "garmevik_text_account"));
    }
}

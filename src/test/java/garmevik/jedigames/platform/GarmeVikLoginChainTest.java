/*
 * Drives a real login from the launcher and checks the two steps that can come between a
 * successful login and the game's login callback. Each test turns on one backend config switch,
 * logs in through LoginSteps, and puts the switch back in a finally block. The notice test expects
 * the notice activity to open first, and the game callback only after the notice is closed. The
 * real-name test walks the check dialog twice: once with a rejected ID number, once with an
 * accepted one, and only then does the callback arrive.
 */
package garmevik.jedigames.platform;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What follows a login before the game's callback: the notice and the real-name gate. */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikLoginChainTest {
    /**
     * Static, so config written by one test is still there for the next test in this class unless
     * it is put back.
     */
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void aNoticeUrlOpensTheNoticeAndClosingItGoesOnToTheGame() {
        GarmeVikStartActivity a = launch().get();
        register(a, "notice01", "secret01", "");
        String url = backend.baseUrl() + "/notice.html";
        // Set only around the login itself; the finally block puts the empty value back even when
        // the login or the wait fails.
        backend.config.put("notice_url", url);
        try {
            submit(openLogin(a), "notice01", "secret01");
            // Waits on isLogined, not on a started activity, because the notice start is read
            // afterwards from the launcher's started-activity queue.
            StandinSupport.waitFor("login", () -> GarmeVikPlatform.isLogined);
        } finally {
            backend.config.put("notice_url", "");
        }
        // Moves the main looper's clock on by 500 ms, so work posted with a delay up to that long
        // runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(GarmeVikNotice.class.getName(), intent.getComponent().getClassName());
        GarmeVikNotice notice = Robolectric.buildActivity(GarmeVikNotice.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
        // Nothing else is started yet: the game callback waits until the notice closes.
        assertNull(shadowOf(a).peekNextStartedActivity());

        // Clicking the 关闭 text must both finish the notice and release the pending game callback,
        // whose userId has to match the backend's record for notice01.
        withText(root, "关闭").performClick();
        assertTrue(notice.isFinishing());
        assertEquals(backend.find("notice01").userId, waitGameCallback(a).getStringExtra("userId"));
    }

    @Test
    public void theRealNameGateSendsAWrongIdBackToTheCheckAndLetsARightOneIntoTheGame() {
        GarmeVikStartActivity a = launch().get();
        register(a, "idcheck1", "secret01", "");
        // Integer 1 here, and the reset below writes 0.
        backend.config.put("show_check_idcard", 1);
        try {
            submit(openLogin(a), "idcheck1", "secret01");
            GarmeVikActivityCheckUser check = waitShown(GarmeVikActivityCheckUser.class);
            // A number the check rejects: the result dialog shows the error text, and its button
            // leads back to the check instead of into the game.
            GarmeVikActivityCheckResult result = checkId(check, "110105194912310021");
            assertEquals("身份信息有误，请重新填写", text(result, "garmevik_check_result"));
            assertEquals("返回验证", text(result, "garmevik_btnSubmit"));
            // No game callback after a rejected check.
            assertNull(shadowOf(a).peekNextStartedActivity());
            click(result, "garmevik_btnSubmit");

            // Same name, and a number that differs only in its last character; this one passes,
            // and the backend stores it as the account's ID number.
            result = checkId(waitShown(GarmeVikActivityCheckUser.class), "11010519491231002X");
            assertEquals("实名认证通过，祝您游戏愉快", text(result, "garmevik_check_result"));
            assertEquals("进入游戏", text(result, "garmevik_btnSubmit"));
            click(result, "garmevik_btnSubmit");
        } finally {
            backend.config.put("show_check_idcard", 0);
        }
        assertEquals(backend.find("idcheck1").userId, waitGameCallback(a).getStringExtra("userId"));
        assertEquals("11010519491231002X", backend.find("idcheck1").idcardNum);
    }

    /**
     * Fills in the name and the ID number, submits, and returns the result dialog that replaces
     * the check. The check dialog must already be closed, so each call starts from a freshly shown
     * check dialog.
     */
    private static GarmeVikActivityCheckResult checkId(GarmeVikActivityCheckUser check, String idNumber) {
        type(check, "garmevik_editTextPwd1", "张三");
        type(check, "garmevik_editTextPwd2", idNumber);
        click(check, "garmevik_btnSubmit");
        GarmeVikActivityCheckResult result = waitShown(GarmeVikActivityCheckResult.class);
        assertFalse(check.isShowing());
        return result;
    }
}

/*
 * Drives the start flow under Robolectric with the backend's notice switch on. The first test
 * walks the two-page announcement shown before the login dialog. It then checks the "not today"
 * choice, stored as the next midnight under TIME_RECORD/night_time, which keeps the announcement
 * away until that time passes. The second covers reopening the announcement from the login dialog
 * and its place between a guest login and the game callback.
 */
package garmevik.jedigames.platform;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityAnnouncementTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    static {
        // Set in the static initializer so the switch is on before any test launches the start
        // activity.
        backend.config.put("is_notice_on", 1);
    }

    @Test
    public void doLoginShowsTheAnnouncementsFirstAndNotTodayKeepsThemAwayUntilMidnight() {
        GarmeVikStartActivity a = launch().get();
        press(a, "btnStart");
        GarmeVikActivityAnnouncement ann = waitShown(GarmeVikActivityAnnouncement.class);
        assertNull(shown(GarmeVikActivityLogin.class));
        assertEquals("开服公告", text(ann, "garmevik_title"));
        assertEquals("新服今日10点开启，欢迎进入游戏！", page(ann).getText().toString());
        assertEquals(2, ((LinearLayout) view(ann, "garmevik_ll_dot")).getChildCount());
        // A leftward drag of 200 pixels moves to the second page.
        swipe(page(ann), 300, 100);
        assertEquals("维护公告", text(ann, "garmevik_title"));
        assertEquals("每周二凌晨维护两小时。", page(ann).getText().toString());

        // Checking the radio button before closing is what records the midnight timestamp asserted
        // below.
        click(ann, "garmevik_radio_button");
        click(ann, "garmevik_announcement_btn");
        assertFalse(ann.isShowing());
        waitShown(GarmeVikActivityLogin.class).dismiss();
        assertEquals(GarmeVikUtil.getTimesnight(), GarmeVikUtil.getParam(a, "TIME_RECORD", "night_time", 0L));

        restart();
        press(a, "btnStart");
        waitShown(GarmeVikActivityLogin.class).dismiss();
        assertNull(shown(GarmeVikActivityAnnouncement.class));

        // Moving the stored midnight back a day puts it in the past, so the announcement returns,
        // and closing it without the radio button stores 0.
        GarmeVikUtil.setParam(a, "TIME_RECORD", "night_time", GarmeVikUtil.getTimesnight() - 24 * 3600 * 1000L);
        restart();
        press(a, "btnStart");
        ann = waitShown(GarmeVikActivityAnnouncement.class);
        click(ann, "garmevik_announcement_btn");
        assertEquals(0L, GarmeVikUtil.getParam(a, "TIME_RECORD", "night_time", 0L));
    }

    @Test
    public void theLoginDialogsButtonShowsThemAndAfterALoginTheyShowOnceBeforeTheCallback() {
        GarmeVikStartActivity a = launch().get();
        press(a, "btnStart");
        click(waitShown(GarmeVikActivityAnnouncement.class), "garmevik_announcement_btn");
        GarmeVikActivityLogin login = waitShown(GarmeVikActivityLogin.class);
        click(login, "garmevik_login_announcement");
        GarmeVikActivityAnnouncement ann = waitShown(GarmeVikActivityAnnouncement.class);
        assertEquals("开服公告", text(ann, "garmevik_title"));
        click(ann, "garmevik_announcement_btn");
        assertFalse(ann.isShowing());
        // Closing the announcement returns to the same login dialog instance, not a new one.
        assertEquals(login, shown(GarmeVikActivityLogin.class));
        login.dismiss();

        restart();
        int[] calls = new int[1];
        GarmeVikCallback game = (code, userId, token, nickname, headurl, time, sign, isIdcard, isReg) -> calls[0]++;
        GarmeVikPlatform.getInstance().doGuestLogin(game);
        ann = waitShown(GarmeVikActivityAnnouncement.class);
        // The game callback is held back while the announcement is showing.
        assertEquals(0, calls[0]);
        click(ann, "garmevik_announcement_btn");
        StandinSupport.waitFor("callback after the announcement", () -> calls[0] == 1);
        assertNull(shown(GarmeVikActivityLogin.class));

        // A second guest login without a restart skips the announcement and calls back directly.
        GarmeVikPlatform.getInstance().doGuestLogin(game);
        StandinSupport.waitFor("second callback", () -> calls[0] == 2);
        assertNull(shown(GarmeVikActivityAnnouncement.class));
    }

    /** The page text. Robolectric's ViewAnimator shadow keeps its own displayed index, so the
     *  switcher's setText always fills getNextView() there. */
    private static TextView page(GarmeVikActivityAnnouncement ann) {
        return (TextView) ((TextSwitcher) view(ann, "garmevik_announcement_content")).getNextView();
    }

    /**
     * Only down and up events, 10 ms apart at a fixed y of 100, with no move events in between;
     * any swipe detection sees just these two points.
     */
    private static void swipe(View v, float fromX, float toX) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}

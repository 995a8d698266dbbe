/*
 * Checks the float button and the user centre it opens, across login and both logouts, in one test
 * because the float view is a singleton. The first part checks edge sliding, timer cleanup and
 * window removal before any login; a tap then only gives a not-logged-in toast. After login a tap
 * opens the centre in a WebView dialog and hides the button until the centre closes, and pausing
 * the launcher hides it too. Logging out from the second activity or the launcher removes the
 * button, and payment is then refused with no order recorded.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The float button and user centre after a login, and both logouts (launcher, second activity).
 * One method: the float button is a singleton bound to the first test's window manager.
 */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikFloatViewTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void theFloatOpensTheCentreOnlyAfterLoginAndBothLogoutsCloseItAndRefusePay() throws Exception {
        ActivityController<GarmeVikStartActivity> c = launch();
        GarmeVikStartActivity a = c.get();
        GarmeVikFloatView f = GarmeVikFloatView.getInstance(a);
        f.show(a);
        // A release 5 px from the left edge slides to it, two quick releases leave no timer behind,
        // and a close() in a slide, after hide() or before the attach leaves no window.
        View v = floatButton();
        // The timer-thread count before any slide, so later waits can prove each slide timer has
        // ended.
        long timers = StandinSupport.timerThreads();
        // A release 5 px from the left edge makes the button slide until its window x reaches 0.
        release(v, 5);
        StandinSupport.waitFor("the left edge", () -> ((WindowManager.LayoutParams) v.getLayoutParams()).x == 0);
        release(v, 100);
        release(v, 0);
        StandinSupport.waitFor("no slide timer", () -> StandinSupport.timerThreads() <= timers);
        // close() during a slide must end the slide timer and remove the window, leaving
        // floatButton() null.
        release(v, 100);
        f.close();
        StandinSupport.waitFor("no slide timer", () -> StandinSupport.timerThreads() <= timers);
        assertNull(floatButton());
        f.show(a);
        floatButton();
        f.hide();
        f.close();
        assertNull(floatButton());
        f.show(a);
        f.close();
        assertNull(floatButton());
        // An activity with no window yet: the attach is given up, and a later show() still works.
        f.show(Robolectric.buildActivity(Activity.class).create().get());
        f.sendMsgToHidePop();
        // Six seconds of main-looper time let delayed messages, such as the one queued by
        // sendMsgToHidePop, run before the next show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        f.show(a);
        assertEquals(View.VISIBLE, floatButton().getVisibility());
        tap(floatButton());
        // Before login a tap only shows a toast and opens no centre.
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

        register(a, "floater1", "secret01", "");
        submit(openLogin(a), "floater1", "secret01");
        GarmeVikSecondActivity second = Robolectric.buildActivity(GarmeVikSecondActivity.class, waitGameCallback(a)).setup().get();
        View button = floatButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        tap(button);
        Dialog centre = centre();
        // The centre loads the backend's float_url, and the button stays hidden until the centre
        // closes.
        assertEquals(backend.config.get("float_url"), shadowOf(webView(centre)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, button.getVisibility());
        closeCentre(centre);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Pausing the launcher hides the button and resuming shows it again.
        c.pause();
        assertEquals(View.INVISIBLE, button.getVisibility());
        c.resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        // Logging out from the second activity finishes it and removes the float button.
        withText(second.getWindow().getDecorView(), "注销").performClick();
        assertTrue(second.isFinishing());
        assertPayRefused(a);

        // float_show_now makes the centre open on its own after login; the finally resets it even
        // if the login fails, so it cannot leak into later logins.
        backend.config.put("float_show_now", 1);
        try {
            login(a, "floater1", "secret01");
        } finally {
            backend.config.put("float_show_now", 0);
        }
        // The centre shown now is a new dialog, not the one closed earlier.
        assertNotEquals(centre, centre());
        closeCentre(centre());
        assertEquals(View.VISIBLE, floatButton().getVisibility());
        press(a, "btnLogout");
        assertPayRefused(a);
    }

    /**
     * After logout the button is gone, the pay button gives a login toast, and the backend holds
     * no order.
     */
    private static void assertPayRefused(GarmeVikStartActivity a) {
        assertNull(floatButton());
        withText(a.getWindow().getDecorView(), "支付").performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        StandinSupport.waitFor("no order", () -> true);
        assertTrue(backend.orders.isEmpty());
    }

    /** A press moved dx px to the right and a release. */
    private static void release(View v, int dx) {
        // Press at (10, 10), move dx px to the right and release there; the event times are 0, 5
        // and 10 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    /** A tap; then the button slides to the edge (a timer thread, 16 ms a step). */
    private static void tap(View v) throws InterruptedException {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // The sleep gives the slide timer time to move the button before the main looper is
        // drained.
        Thread.sleep(400);
        StandinSupport.waitFor("tap", () -> true);
    }

    private static Dialog centre() {
        // The centre is the latest dialog whose content view's first child is a WebView.
        StandinSupport.waitFor("user centre", () -> webView(ShadowDialog.getLatestDialog()) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void closeCentre(Dialog centre) {
        // Back closes the centre; closing it makes the button visible again, as the test asserts
        // after each call.
        centre.onBackPressed();
        StandinSupport.waitFor("centre closed", () -> !centre.isShowing());
    }

    private static WebView webView(Dialog d) {
        // Returns null for a null dialog or when the content's first child is not a WebView, so
        // centre() can poll it safely.
        View content = d == null ? null : ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof WebView ? (WebView) content : null;
    }
}

/*
 * A single test checks what CabbageGame.start leaves behind: the config values in CabbageSDKAPP,
 * GarmeVikPlatform bound to the game's activity, exactly one activation on CabbageBackend carrying
 * the game ID and the SDK's uuid, and FIRST_AUTHORIZATION_SUCCESS as the only code the game
 * receives.
 */
package jedi.cabbagesdk.module;

import android.os.Looper;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import garmevik.jedigames.platform.GarmeVikPlatform;
import garmevik.jedigames.platform.StandinSupport;
import standin.CabbageBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Start: permissions, CabbageSDKAPP, the channel's init, the first activation, FIRST_AUTHORIZATION_SUCCESS. */
@RunWith(RobolectricTestRunner.class)
public class CabbageSDKStartTest {
    private static final CabbageBackend backend = StandinSupport.cabbage();

    @Test
    public void startInitsChannelReportsActivationOnceAndAuthorizesOnce() throws Exception {
        CabbageGame game = CabbageGame.start();

        assertEquals("demo_cabbage_key", CabbageSDKAPP.appKey);
        assertEquals("3001", CabbageSDKAPP.gameID);
        assertEquals("garmevik", CabbageSDKAPP.thirdChannelFlag);
        assertEquals("garmevik.jedigames.platform", CabbageSDKAPP.packageName);
        // Identity, not equality: the platform has to hold the very activity that the game started
        // with.
        assertSame(game.activity, GarmeVikPlatform.sActivity);
        StandinSupport.waitFor("activation", () -> !backend.activations.isEmpty());
        assertEquals("3001", backend.activations.get(0).get("game_id"));
        assertEquals(CabbageSDKAPP.uuid, backend.activations.get(0).get("uuid"));

        // The report again 3 s on, and the game's next onResume, change nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Gives worker threads time to send a second report, if there is one, before the count is
        // checked.
        Thread.sleep(500);
        // A second onResume must not trigger another activation or any other callback.
        CabbageSDK.getsInst().onResume(game.activity);
        assertEquals(1, backend.activations.size());
        // The list has to match exactly, so any additional code would fail the test.
        assertEquals(Arrays.asList("FIRST_AUTHORIZATION_SUCCESS"), game.codes);
    }
}

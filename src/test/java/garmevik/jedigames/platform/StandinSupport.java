package garmevik.jedigames.platform;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.CabbageBackend;
import standin.PlatformBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend stand-ins, and waiting on the main looper for the SDK's HTTP replies.
 */
public class StandinSupport {

    public static PlatformBackend backend() {
        try {
            return PlatformBackend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both stand-ins (the aggregator's starts the platform's); call it in a static field initialiser,
     * before any SDK class loads: the aggregator's host constant is read once.
     */
    public static CabbageBackend cabbage() {
        try {
            return CabbageBackend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live java.util.Timer threads (a slide, a watchdog, a poll). */
    public static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Runs the main looper until the condition holds (the worker threads answer meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

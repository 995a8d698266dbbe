/*
 * Checks under Robolectric that launching GarmeVikStartActivity loads the SDK keys and IDs into
 * GarmeVikSDKBean's statics, labels the start button, and then, off the main thread, fetches
 * announcements and reports an activation to PlatformBackend. It also checks that
 * GarmeVikHttpRequest.doPost hands a non-200 status to the callback's onError. Results that arrive
 * asynchronously are awaited with StandinSupport.waitFor, which idles the main looper until they
 * show up.
 */
package garmevik.jedigames.platform;

import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import standin.PlatformBackend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikStartActivityTest {
    /**
     * Started during class initialisation, before any test builds an activity; the first test
     * reads its notices and activations.
     */
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void appStartsShowsLauncherAndFetchesAnnouncements() {
        // setup() runs create, start and resume, so the statics asserted below are already filled
        // in by the time it returns.
        GarmeVikStartActivity activity = Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();

        assertEquals("demo_app_key", GarmeVikSDKBean.appKey);
        assertEquals("1001", GarmeVikSDKBean.gameID);
        assertEquals("2001", GarmeVikSDKBean.productId);
        Button btnStart = (Button) GarmeVikResourcesManager.getViewTypeId(activity, "btnStart");
        assertEquals("登录", btnStart.getText().toString());

        // The reply lands on a worker thread; waitFor idles the main looper every 20 ms for up to
        // 10 s so that main-thread callbacks get to run.
        StandinSupport.waitFor("announcements", () -> GarmeVikSDKBean.announcements != null);
        // One title per backend notice, so with three notices the array length is three.
        assertEquals(backend.notices.size(), GarmeVikSDKBean.titles.length);
        assertEquals("开服公告", GarmeVikSDKBean.titles[0]);
        assertEquals("客服QQ：800000000(工作日 9:00-18:00)", GarmeVikSDKBean.kefuQQ);
        StandinSupport.waitFor("activation", () -> !backend.activations.isEmpty());
    }

    @Test
    public void aServerErrorReachesTheRequestsOnError() throws Exception {
        // Port 0 makes the OS pick a free port, which is read back below to build the URL.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // A length of -1 sends no body, so every path gets a bare 503.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        // A one-element array lets the anonymous callback store its answer in a local variable.
        String[] error = new String[1];
        GarmeVikHttpRequest.doPost(Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get(),
                "http://127.0.0.1:" + down.getAddress().getPort() + "/api/user/login", "", new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String info) {
                        error[0] = "success: " + info;
                    }

                    @Override
                    public void onError(String errorMsg) {
                        error[0] = errorMsg;
                    }
                });
        StandinSupport.waitFor("the request's answer", () -> error[0] != null);
        down.stop(0);
        // onError gets the status appended to this prefix, so a 503 becomes "Error http code:503".
        assertEquals("Error http code:503", error[0]);
    }
}

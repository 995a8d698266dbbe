package garmevik.jedigames.platform;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformBackend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikStartActivityTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void appStartsShowsLauncherAndFetchesAnnouncements() {
        GarmeVikStartActivity activity = Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();

        assertEquals("demo_app_key", GarmeVikSDKBean.appKey);
        assertEquals("1001", GarmeVikSDKBean.gameID);
        assertEquals("2001", GarmeVikSDKBean.productId);
        Button btnStart = (Button) GarmeVikResourcesManager.getViewTypeId(activity, "btnStart");
        assertEquals("登录", btnStart.getText().toString());

        StandinSupport.waitFor("announcements", () -> GarmeVikSDKBean.announcements != null);
        assertEquals(backend.notices.size(), GarmeVikSDKBean.titles.length);
        assertEquals("开服公告", GarmeVikSDKBean.titles[0]);
        assertEquals("客服QQ：800000000(工作日 9:00-18:00)", GarmeVikSDKBean.kefuQQ);
        StandinSupport.waitFor("activation", () -> !backend.activations.isEmpty());
    }
}

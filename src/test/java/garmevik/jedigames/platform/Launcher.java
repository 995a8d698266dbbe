/*
 * Each step of start() waits on the one before: it builds the activity, waits until the
 * announcements have arrived, and then reads the decor view twice, first for its text and then for
 * its pixels. texts walks the view tree depth first and collects the text of every shown TextView,
 * buttons included. savePng draws the view into a bitmap of the view's laid-out size. The NATIVE
 * graphics mode makes that drawing produce real pixels.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.PlatformBackend;

/**
 * The start: runs the backend stand-in, starts the demo app as Android would (the application,
 * then the launcher activity), saves the screen as target/launcher.png and prints its texts.
 * Run with: mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        PlatformBackend backend = StandinSupport.backend();
        System.out.println("backend stand-in at " + backend.baseUrl());
        Activity activity = Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();
        // Waiting here makes sure the printed count and the captured screen include the fetched
        // announcements.
        StandinSupport.waitFor("announcements", () -> GarmeVikSDKBean.announcements != null);
        System.out.println("announcements fetched: " + GarmeVikSDKBean.titles.length);
        System.out.println("screen texts: " + texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
        System.out.println("screen saved to " + savePng(activity.getWindow().getDecorView(), "launcher.png"));
    }

    /**
     * Walks the tree in pre-order, so texts come out in layout order, and appends to the list it
     * was given, which it also returns. isShown leaves out any view that is hidden itself or sits
     * under a hidden ancestor.
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static File savePng(View view, String name) throws Exception {
        // Uses the size from the layout that setup() performed; a view that was never laid out has
        // zero width and height, and createBitmap rejects those.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder has to exist
        // already for the stream to open.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

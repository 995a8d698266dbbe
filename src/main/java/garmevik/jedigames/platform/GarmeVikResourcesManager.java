/*
 * Thin wrappers that fix the resource type passed to GarmeVikRESFinder. getViewTypeId also finds
 * the view in the activity's current layout, returning null when no such view is there.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Activity 使用的资源查找
 */
public class GarmeVikResourcesManager {
    public static int getLayoutId(Context context, String name) {
        return GarmeVikRESFinder.getId(context, "layout", name);
    }

    public static int getStyleId(Context context, String name) {
        return GarmeVikRESFinder.getId(context, "style", name);
    }

    public static View getViewTypeId(Activity activity, String name) {
        return activity.findViewById(GarmeVikRESFinder.getId(activity, "id", name));
    }
}

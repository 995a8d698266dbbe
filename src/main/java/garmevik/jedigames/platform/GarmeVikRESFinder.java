/*
 * Looks up an id in the app's own package; getIdentifier returns 0 when nothing matches.
 */
package garmevik.jedigames.platform;

import android.content.Context;

/**
 * 按名称查找资源 id（layout、id、style）
 */
public class GarmeVikRESFinder {
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

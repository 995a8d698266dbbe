/*
 * A Dialog using the garmevik_ui_doalog style, with the garmevik_http_loading layout as its
 * content; both are looked up by name through GarmeVikRESFinder. The context must be an Activity,
 * because the constructor casts it.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class GarmeVikLoading extends Dialog {
    private static Activity sInstance;
    public GarmeVikLoading(@NonNull Context context) {
        super(context, GarmeVikRESFinder.getId(context,"style","garmevik_ui_doalog"));
        this.sInstance=(Activity) context;

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_http_loading"));
    }
}

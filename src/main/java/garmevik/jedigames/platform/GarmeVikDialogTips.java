/*
 * Shows a dialog that cannot be cancelled, with a fixed black title and the constructor's message
 * in grey, both built as HTML. Only its button dismisses it. The context must be an Activity,
 * since the constructor casts it.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GarmeVikDialogTips extends Dialog {

    private String content;
    private TextView tvTitle;
    GarmeVikAutoScaleTextView tvMessage;
    private Button btn;

    private Activity sInstance;


    public GarmeVikDialogTips(Context context, String msg) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
        this.content = msg;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_tips"));
        // Back presses and outside touches do not close it, so the button is the way out.
        setCancelable(false);
        tvTitle = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_content_1"));
        tvMessage = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_content_2"));
        btn = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_dialog_tips_btn"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarmeVikDialogTips.this.dismiss();
            }
        });

        CharSequence title;
        CharSequence message;
        String titleHtml = "<font color='#000000'><big>提示</big></font>";
        // The message is inserted into the HTML without escaping, so tags inside msg are parsed as
        // markup; for example, "<b>x</b>" shows a bold x.
        String messageHtml = "<font color='#696969'><normal>" + content + "</normal></font>";
        // From API 24 on, the overload that takes a mode flag is used, because the single-argument
        // fromHtml is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title = Html.fromHtml(titleHtml, Html.FROM_HTML_MODE_COMPACT);
            message = Html.fromHtml(messageHtml, Html.FROM_HTML_MODE_COMPACT);
        } else {
            title = Html.fromHtml(titleHtml);
            message = Html.fromHtml(messageHtml);
        }
        tvTitle.setText(title);
        tvMessage.setText(message);
    }

}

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

/**
 * Non-cancelable dialog with a fixed "提示" title and the given message. Only its button closes it.
 */
public class GarmeVikDialogTips extends Dialog {

    private String content;
    private TextView tvContent_1;
    GarmeVikAutoScaleTextView tvContent_2;
    private Button btn;

    private Activity sInstance;


    public GarmeVikDialogTips(Context context, String msg) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The context must be an Activity or this cast throws.
        sInstance = (Activity) context;
        this.content = msg;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_tips"));
        setCancelable(false);
        tvContent_1 = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_content_1"));
        tvContent_2 = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_content_2"));
        btn = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_dialog_tips_btn"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarmeVikDialogTips.this.dismiss();
            }
        });

        CharSequence charSequenceContent_1;
        CharSequence charSequenceContent_2;
        String msg_1 = "<font color='#000000'><big>提示</big></font>";
        // The message is inserted without escaping, so any tags in it are parsed as HTML.
        String msg_2 = "<font color='#696969'><normal>" + content + "</normal></font>";
        // The two-argument fromHtml exists only from API 24; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            charSequenceContent_1 = Html.fromHtml(msg_1, Html.FROM_HTML_MODE_COMPACT);
            charSequenceContent_2 = Html.fromHtml(msg_2, Html.FROM_HTML_MODE_COMPACT);
        } else {
            charSequenceContent_1 = Html.fromHtml(msg_1);
            charSequenceContent_2 = Html.fromHtml(msg_2);
        }
        tvContent_1.setText(charSequenceContent_1);
        tvContent_2.setText(charSequenceContent_2);
    }

}

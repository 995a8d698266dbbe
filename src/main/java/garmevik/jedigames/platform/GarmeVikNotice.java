/*
 * Builds its UI in code: a full-screen WebView with JavaScript enabled and a close button in the
 * top-end corner. It loads the logged-in user's notice URL. Both the button and the back key go
 * through close, which finishes the activity and then calls callback2CP, so login continues only
 * after the notice is dismissed.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.view.View;

/**
 * 登录后的通知页：显示用户的 notice_url，关闭后继续登录流程（callback2CP）
 */
public class GarmeVikNotice extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button btnClose = new Button(this);
        btnClose.setText("关闭");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(btnClose, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // With no user info the page stays blank but can still be closed.
        if (GarmeVikPlatform.mUserInfo != null) {
            webView.loadUrl(GarmeVikPlatform.mUserInfo.getNoticeUrl());
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back goes through close and the login flow still resumes.
        close();
    }

    private void close() {
        finish();
        GarmeVikPlatform.getInstance().callback2CP();
    }
}

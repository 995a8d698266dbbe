/*
 * Shows the agreement page in a full-window WebView with a close button, and gives up if loading
 * stalls. onCreate sizes the window, wires the button, installs a WebViewClient, loads the
 * agreement URL and shows a loading indicator. Each page start replaces the shared mTimer with a
 * new watchdog. After mTimeout and then every second, the watchdog checks progress on the UI
 * thread. If progress is below 100, it hides the indicator, shows a timeout toast and finishes.
 * Finishing a page, or destroying the activity, cancels the watchdog.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class GarmeVikActivityAgreement extends Activity {

    private Dialog mDialog;
    private WebView mWebView;
    /**
     * Milliseconds, 20 seconds, before the watchdog's first progress check.
     */
    private long mTimeout=20000;
    private Timer mTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_agreement"));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets both dimensions to MATCH_PARENT so the window fills its parent.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        Button btnClose = (Button) GarmeVikResourcesManager.getViewTypeId(this, "garmevik_btnClose");
        btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        mWebView = (WebView)GarmeVikResourcesManager.getViewTypeId(this, "garmevik_webView1");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        // 设置Web视图
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link in this same WebView; returning true tells the WebView
                // the client has handled it.
                view.loadUrl(url);// 载入网页
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the indicator shown at the end of onCreate; the loaded page needs no
                // watchdog.
                GarmeVikUtil.hideHttpLoading(GarmeVikActivityAgreement.this);
                if (mTimer != null) {
                    mTimer.cancel();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cancelling and purging the old timer first leaves only one watchdog alive when a
                // redirect or new link starts another page.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                mTimer = new Timer();
                TimerTask tt = new TimerTask() {

                    @Override
                    public void run() {
                        // TimerTask runs on the timer's background thread, and the WebView must be
                        // read on the UI thread, so the check is posted there.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Example: a page still at 80 percent after 20 seconds fails this
                                // check on the first run. A page at 100 lets the timer keep
                                // repeating until it is cancelled.
                                if (mWebView.getProgress() < 100) {
                                    mTimer.cancel();
                                    mTimer.purge();
                                    GarmeVikUtil.hideHttpLoading(GarmeVikActivityAgreement.this);
                                    GarmeVikUtil.showToast(GarmeVikActivityAgreement.this, "请求超时,请重新尝试");
                                    finish();
                                }
                            }
                        });
                    }
                };
                // The first run comes after mTimeout ms, and later runs repeat every 1000 ms.
                mTimer.schedule(tt, mTimeout, 1000);
            }
        });
        mWebView.loadUrl(GarmeVikPlatformConst.URL_AGREEMENT);
        
        // onPageFinished or the watchdog hides this indicator again.
        GarmeVikUtil.showHttpLoading(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending watchdog so no further check is scheduled after the activity is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}

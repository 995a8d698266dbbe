/*
 * Builds one dialog and WebView on the first show and reuses both; each show reloads the URL. A
 * page's file request stores its callback and starts the chooser. onActivityResult then hands the
 * parsed URIs back and clears the callback.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 用户中心：在全屏窗口中打开登录用户的 float_url，关闭后（仍在登录时）重新显示浮点按钮。
 * 页面选择文件时以请求码 88888 打开选择器，结果经 GarmeVikPlatform.onActivityResult 转回这里
 */
public class GarmeVikShowCenter {
    static final int REQUEST_CODE_FILE = 88888;

    private Activity mActivity;
    private Dialog dialog;
    private WebView webView;
    /**
     * The pending chooser callback. At most one is held, and it is cleared once delivered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public GarmeVikShowCenter(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        if (dialog == null) {
            webView = new WebView(mActivity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                    // Returning true means this client must call the callback itself, which
                    // onActivityResult does.
                    filePathCallback = callback;
                    mActivity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE);
                    return true;
                }
            });
            dialog = new Dialog(mActivity, GarmeVikRESFinder.getId(mActivity, "style", "garmevik_ui_doalog"));
            dialog.setContentView(webView);
            // Set after setContentView so the window fills the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // isLogined is read at dismiss time, so logging out while the center is open
                    // keeps the float view hidden.
                    if (GarmeVikPlatform.isLogined) {
                        GarmeVikFloatView.getInstance(mActivity).display();
                    }
                }
            });
        }
        // The URL is read from GarmeVikPlatform.mUserInfo on every show, so it follows the current
        // user.
        webView.loadUrl(GarmeVikPlatform.mUserInfo.getFloatUrl());
        dialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the platform can forward every result
        // here.
        if (requestCode != REQUEST_CODE_FILE || filePathCallback == null) {
            return;
        }
        // On cancel parseResult yields null. Passing null still completes the request, so the page
        // can ask again.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Cleared so a later result cannot reach an already-answered request.
        filePathCallback = null;
    }
}

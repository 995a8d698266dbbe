/*
 * Hosts the pay page in a full-screen WebView with JavaScript and DOM storage on, loading the url
 * extra from the starting Intent. Either a page callback or a back press at the first history
 * entry ends the activity through report.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jedi.cabbagesdk.module.CabbageSDK;

/**
 * 聚合支付页（switch_pay 为 1 时打开 switch_pay_url）。页面通过 JS 对象 Cabbage 回报结果，
 * 结果经 CabbageSDK.doCpPayCallback 交给游戏；在首页按返回键算作支付失败
 */
public class CabbageWebView extends Activity {
    private WebView webView;
    private String payUrl;
    private boolean isReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(this, "Cabbage");
        // A plain WebViewClient keeps link navigation inside this view, which the back-press
        // history logic relies on.
        webView.setWebViewClient(new WebViewClient());
        payUrl = getIntent().getStringExtra("url");
        webView.loadUrl(payUrl);
    }

    //页面 JS 回报支付结果，code 为 0 表示成功
    @JavascriptInterface
    public void onPayResult(int code, String msg) {
        report(code, msg);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            report(-1, "支付失败");
        }
    }

    private void report(int code, String msg) {
        // isReported makes the game hear one result even if the page reports and the user then
        // presses back; finish still runs on every call.
        if (!isReported) {
            isReported = true;
            CabbageSDK.getsInst().doCpPayCallback(code, msg);
        }
        finish();
    }
}

/*
 * Hosts a payment web page in a WebView and connects it to native payment. Page script calls the
 * "Garmevik" JavaScript interface to report a result, go back, check for the wx app, or start an
 * Alipay SDK payment; that payment runs on a worker thread and returns through mHandler on the
 * main thread. One of two WebViewClient variants routes each navigation. Non-http schemes go to
 * external apps, wx.tenpay.com pages get realm as their referrer, pages on payUrl's host and the
 * Alipay mobile cashier stay in the view, and anything else goes to the browser. The flags
 * isPayState, wxPayLoaded, isCancel, isJumpAliPay and payMethod link these callbacks with onResume
 * and onBackPressed, which decide when to report failure through doCpPayCallback and finish.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*****************
 * 描述:支付Activity
 */
public class GarmeVikWebView extends Activity {
    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    private GarmeVikProgressDialog progressDlg;
    private WebView webView;
    /**
     * Comes from the intent extra "url". It is the page reloaded after wx, after Alipay app jumps,
     * after back presses and for repeated non-http links, and its host decides which http(s) links
     * stay inside the view.
     */
    private String payUrl;
    /**
     * Set by clientPay along with clientUrl; kept static, so the last order is shared by every
     * instance of this activity.
     */
    private static String orderInfo = "";
    /**
     * After status 9000, the result string is appended to this URL as the "alipay" query parameter
     * and the URL is loaded back into the page.
     */
    private static String clientUrl = "";
    private int count = 0;
    /**
     * Set to "wx" when navigation reaches wx.tenpay.com and cleared in onResume. It decides
     * whether a failed external launch is reported as a missing wx app.
     */
    private String payMethod = "";
    /**
     * True once the wx page has been loaded. Later wx requests are then ignored, and onResume
     * reloads payUrl and clears the flag.
     */
    private boolean wxPayLoaded;
    private boolean isAndroid443Or444;
    /**
     * Set when script reports code 0 or Alipay returns 9000. Once it is set, back just finishes
     * and a load error finishes without a failure callback.
     */
    private boolean isPayState = false;
    /**
     * Sent as the Referer header (commonClient), or used as the base URL of the redirect page
     * (for443Or444Client), when the wx page is opened.
     */
    private String realm = "http://sdk.platform.example";
    /**
     * Becomes true after the first non-http URL is launched externally. From then on, such URLs
     * reload payUrl instead, except alipays links in commonClient.
     */
    private boolean isCancel = false;
    /**
     * Set when an alipays app link is intercepted. The next mobile cashier page is then replaced
     * by payUrl and the flag is cleared.
     */
    private boolean isJumpAliPay = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取布局方法:GarmeVikResourcesManager.getLayoutId()
        setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_webview"));
        //获取WebView
        webView = (WebView) GarmeVikResourcesManager.getViewTypeId(this, "garmevik_web_view");
        if (webView == null) {
            //webView加载失败
            GarmeVikPlatformLogger.doLogger("webView null");
        } else {
            GarmeVikPlatformLogger.doLogger("webView load");
            //获取支付页面的url
            payUrl = getIntent().getExtras().getString("url");
            GarmeVikPlatformLogger.doLogger("WebView_url:" + payUrl);
            showWebView(payUrl);
        }
    }

    /**
     * 描述:加载支付页面
     */
    private void showWebView(String url) {
        // When offline only a toast is shown: the page is not loaded and no payment callback
        // fires.
        if (!GarmeVikUtil.isNetworkConnected(this)) {
            GarmeVikUtil.showToast(this, "请检查网络是否连接");
        } else {
            //打开javascript支持
            webView.getSettings().setJavaScriptEnabled(true);
            // 为了适配高分辨率手机,为了显示的更好
            webView.getSettings().setUseWideViewPort(true);
            // 初始化缩放大小
            webView.getSettings().setLoadWithOverviewMode(true);
            // 设置内置的缩放控件。
            // 若为false，则该WebView不可缩放
            webView.getSettings().setBuiltInZoomControls(false);
            //支持js界面弹窗
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            //不支持缩放
            webView.getSettings().setSupportZoom(false);
            //隐藏掉滚动条
            webView.setHorizontalScrollBarEnabled(false);
            //打开DOM存储
            webView.getSettings().setDomStorageEnabled(true);
            webView.setVerticalScrollBarEnabled(false);
            //页面JS调用支付的入口
            webView.addJavascriptInterface(this, "Garmevik");
            webView.setWebChromeClient(new WebChromeClient());
            //判断当前手机系统版本
            if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                webView.setWebViewClient(new for443Or444Client());
            } else {
                webView.setWebViewClient(new commonClient());
            }
            webView.loadUrl(url);
        }
    }

    /**
     * 描述:打开loading
     */
    public void showProgressDialog (String msg) {
        if (progressDlg == null) {
            progressDlg = new GarmeVikProgressDialog(this, null);
        }
        progressDlg.showDialog(msg);
    }

    /**
     * 描述:loading结束
     */
    public void removeProgressDialog () {
        if (progressDlg != null) {
            progressDlg.removeDiaog();
        }
    }

    /**
     * 描述:页面JS支付回调
     */
    @JavascriptInterface
    public void onPayResult (int code, String msg) {
        Log.d("XCC","onPayResult----isPayState =:" +isPayState+ "---code =" +code+ "---msg =" +msg);
        // Only code 0 marks the payment as done, but every code is forwarded to the game's
        // callback before the activity closes.
        if (code == 0) {
            isPayState = true;
        }
        Log.d("MISSC","onPayResult ="+code+msg);
        //回调CP支付结果
        GarmeVikPlatform.getInstance().doCpPayCallback(code,msg);
        //结束当前页面
        finish();
    }

    /**
     * 描述:点击back按钮
     */
    @JavascriptInterface
    public void onBack (int code, String msg) {
        // Forwards the page's code as is and leaves isPayState unchanged.
        Log.d("XCC","onBack----isPayState =:" +isPayState+ "---code =" +code+ "---msg =" +msg);
        //回调CP支付结果
        GarmeVikPlatform.getInstance().doCpPayCallback(code,msg);
        //结束当前页面
        finish();
    }


    /**
     * 描述:检查手机是否存在微信支付
     */
    @JavascriptInterface
    public boolean isExistedWx () {
        return GarmeVikAppExisted.isWeixinAvilible(this);
    }


    /**
     * 描述:调起支付宝支付
     */
    @JavascriptInterface
    public void clientPay (final String payInfo, String url) {
        orderInfo = payInfo;
        clientUrl = url;
        Log.d("xcc_alipay_info", "orderInfo =" + orderInfo);
        Log.d("xcc_alipay_info", "client_url =" + clientUrl);
        //这里开线程进行支付宝支付
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(GarmeVikWebView.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                //结果封装全局的messege
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                //传递message进行支付的处理
                mHandler.sendMessage(msg);
            }
        };
        //执行支付宝支付的线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 描述:返回当前页面标识
     */
    @JavascriptInterface
    public String page () {
        return "pay";
    }

    private static final int SDK_PAY_FLAG = 1;
    //支付宝Message的message处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    //封装支付的对象
                    GarmeVikPayResult payResult = new GarmeVikPayResult((Map<String, String>) msg.obj);
                    //获取专属的字符串对象
                    String resultInfo = payResult.getResult();
                    Log.d("xcc","ali_resultInfo ="+resultInfo);
                    //对结果进行处理
                    String resultStatus = payResult.getResultStatus();
                    Log.d("xcc","resultStatus ="+resultStatus);
                    //-------支付成功-------
                    if (TextUtils.equals(resultStatus, "9000")) {
                        isPayState = true;
                        //支付成功后把结果回传给页面
                        Log.d("xcc","zfb_9000="+clientUrl + "?alipay=" + resultInfo);
                        webView.loadUrl(clientUrl + "?alipay=" + resultInfo);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 描述:点击返回的时候对出url进行处理
     */
    @Override
    public void onBackPressed() {
        Log.d("xcc_onBackPressed","webView.getUrl()=" +webView.getUrl());
        Log.d("xcc_onBackPressed","payUrl" + payUrl);
        // Checked in order: once paid, back just closes.
        if(isPayState){
            finish();
        }else if(webView.getUrl() == null || webView.getUrl().equals(payUrl)){
            GarmeVikPlatform.getInstance().doCpPayCallback(-1,"支付失败");
            finish();
        }else {
            webView.loadUrl(payUrl);
        }
    }

    /**
     * 描述:打开过微信支付页面后回到这里时重新加载支付页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("XCC","onResume =");
        Log.d("XCC","p=" +wxPayLoaded);
        payMethod = "";
        // On return from the wx flow, the payment page is reloaded once.
        if(wxPayLoaded){
            webView.loadUrl(payUrl);
            wxPayLoaded = false;
        }
    }

    /**
     * Client for most Android releases; it also handles alipays app links and Alipay cashier pages
     * that follow such a jump.
     */
    class commonClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("XCC","commonClient_shouldOverrideUrlLoading =" +url);
            if(!url.startsWith("http:") && !url.startsWith("https:")){
                //跳转支付宝客户端
                if(url.startsWith("alipays://platformapi/startApp")){
                    isJumpAliPay =true;
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                    if(list.size() == 0){
                        GarmeVikUtil.showToast(GarmeVikWebView.this,"请您安装支付宝后再进行支付");
                    }else {
                        startActivity(intent);
                    }
                }else if(isCancel){
                    view.loadUrl(payUrl);
                }else {
                    // startActivity throws when no app handles the scheme. Failure is then
                    // reported with code 1, and the activity closed, only if payMethod is "wx";
                    // otherwise the error is ignored and isCancel stays false.
                    try {
                        Log.d("XCC","url =" +url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        isCancel = true;
                    }catch (Exception e){
                        if ("wx".equals(payMethod)) {
                            //返回支付失败的状态
                            GarmeVikPlatform.getInstance().doCpPayCallback(1,"用户未安装微信");
                            GarmeVikUtil.showToast(GarmeVikWebView.this,"请您安装微信后使用微信支付");
                            finish();
                        }
                    }


                }
            }else {
                if(url.startsWith("https://wx.tenpay.com/")){
                    payMethod = "wx";
                    // The wx page is loaded only once; later requests for it are swallowed because
                    // the method still returns true.
                    if(!wxPayLoaded){
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer",realm);
                        view.loadUrl(url, extraHeaders);
                        wxPayLoaded = true;
                    }
                }else if(url.startsWith("https://mclient.alipay.com/cashier/mobilepay.htm") && isJumpAliPay){
                    view.loadUrl(payUrl);
                    isJumpAliPay = false;
                }else if(Uri.parse(payUrl).getHost().equals(Uri.parse(url).getHost()) || url.startsWith("https://mclient.alipay.com/")){
                    view.loadUrl(url);
                }else {
                    //支付页面和支付宝以外的网页交给浏览器打开，不能调用本页面的支付接口
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
            // Returning true stops the WebView's own navigation, so each branch above loads,
            // launches or drops the URL itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            removeProgressDialog();
        }
        // webview加载失败监听
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error closes the activity; failure is reported only if payment was not
            // already marked done.
            super.onReceivedError(view, errorCode, description, failingUrl);
            removeProgressDialog();
            if (!isPayState) {
                GarmeVikPlatform.getInstance().doCpPayCallback(-1,"支付失败");
            }
            finish();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on each page start and removed by onPageFinished or onReceivedError.
            showProgressDialog("正在加载");
        }
    }
    /**
     * Same routing as commonClient without the alipays and cashier-return branches. The wx page is
     * opened through a script redirect whose page has realm as its base URL.
     */
    class for443Or444Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            Log.d("XCC","for443Or444Client_shouldOverrideUrlLoading =" +url);
            if(!url.startsWith("http:") && !url.startsWith("https:")){
                if(isCancel){
                    Log.d("XCC","isCancle =" +payUrl);
                    view.loadUrl(payUrl);
                }else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        isCancel = true;
                    }catch (Exception e){
                        if ("wx".equals(payMethod)) {
                            //返回支付失败的状态
                            GarmeVikPlatform.getInstance().doCpPayCallback(1,"用户未安装微信");
                            GarmeVikUtil.showToast(GarmeVikWebView.this,"请您安装微信后使用微信支付");
                            finish();
                        }
                        // Returns at once so the failed launch does not fall through.
                        return true;
                    }

                }
            }else {
                if(url.startsWith("https://wx.tenpay.com/")){
                    payMethod = "wx";
                    if(!wxPayLoaded){
                        // Embeds the wx URL in a one-line script page loaded with realm as its
                        // base URL, so the redirect starts from realm.
                        String html = "<script>\n" +
                                "window.location.href=\"" + url + "\";\n" +
                                "</script>";
                        view.loadDataWithBaseURL(realm, html, "text/html", "utf-8", null);
                        wxPayLoaded = true;
                    }
                }else if(Uri.parse(payUrl).getHost().equals(Uri.parse(url).getHost()) || url.startsWith("https://mclient.alipay.com/")){
                    view.loadUrl(url);
                }else {
                    //支付页面和支付宝以外的网页交给浏览器打开，不能调用本页面的支付接口
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }

            }
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            removeProgressDialog();
        }
        // webview加载失败监听
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            removeProgressDialog();
            if (!isPayState) {
                GarmeVikPlatform.getInstance().doCpPayCallback(-1,"支付失败");
            }
            finish();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog("正在加载");
        }
    }
}

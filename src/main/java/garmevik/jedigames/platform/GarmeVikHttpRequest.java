/*
 * Sends a POST body to a URL on a new background thread and hands the decoded response text, or an
 * error message, to a GarmeVikRequestCallback. doPost shows the platform loading indicator before
 * starting the thread and hides it in the finally block. The announcement, first-up and
 * create-order URLs run without the indicator. changeInputStream turns the response stream into a
 * String.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GarmeVikHttpRequest {
    private static String sUserAgent = null;

    public static void doPost(final Activity activity, final String url, final String params, final GarmeVikRequestCallback callback) {
        // The same three-URL check is repeated in the finally block. A URL added here must also be
        // added there, or the indicator will be shown and never hidden.
        if(!url.equals(GarmeVikPlatformConst.URL_ANNOUNCEMENT) && !url.equals(GarmeVikPlatformConst.URL_FIRST_UP) && !url.equals(GarmeVikPlatformConst.URL_CREATE_ORDER)) {
            GarmeVikUtil.showHttpLoading(activity);
        }
        // The callbacks run on this worker thread, not on the thread that called doPost.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {

                    URL requestUrl = new URL(url);
                    GarmeVikPlatformLogger.doLogger("Http请求链接：" + requestUrl);
                    conn = (HttpURLConnection) requestUrl.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(params.getBytes("UTF-8"));

                    int code = conn.getResponseCode();
                    // Only status 200 counts as success. Any other code, for example 404, gives
                    // onError the text "Error http code:404".
                    if (code == HttpURLConnection.HTTP_OK) {
                        String response = changeInputStream(conn.getInputStream(), "UTF-8");
                        GarmeVikPlatformLogger.doLogger("Http请求得到的数据：" + response);
                        callback.onSuccess(response);
                    } else {
                        GarmeVikUtil.showToast(activity, String.format("Error http code:%d", code));
                        callback.onError(String.format("Error http code:%d", code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, from a malformed URL to a read error, reaches onError with only
                    // the exception message. That message becomes the text "null" when the
                    // exception has none.
                    callback.onError(String.format("%s", e.getMessage()));
                    Log.d("garmevik","onError ="+String.format("%s", e.getMessage()));

                }finally {
                    if(!url.equals(GarmeVikPlatformConst.URL_ANNOUNCEMENT) && !url.equals(GarmeVikPlatformConst.URL_FIRST_UP) && !url.equals(GarmeVikPlatformConst.URL_CREATE_ORDER))
                    {
                        GarmeVikUtil.hideHttpLoading(activity);
                    }
                    if(sDialog !=null) {
                        sDialog.dismiss();
                    }
                    sDialog = null;
                }
            }
        }.start();
    }

    /**
     * Reads the stream in 1024-byte chunks until end of stream, then decodes all the bytes at once
     * with the given charset, so multi-byte characters split across chunks still decode correctly.
     * The stream is closed only when reading succeeds.
     */
    private static String changeInputStream(InputStream inputStream, String encode) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        String result = null;
        while ((len = inputStream.read(data)) != -1) {
            outputStream.write(data, 0, len);
        }
        result = new String(outputStream.toByteArray(), encode);
        inputStream.close();
        return result;
    }

    private static String getUserAgent(Context context) {
        if (sUserAgent == null) {
            WebView mWv = new WebView(context);
            mWv.layout(0, 0, 0, 0);
            WebSettings ws = mWv.getSettings();
            sUserAgent = ws.getUserAgentString();
        }
        return sUserAgent;
    }

    private  static Dialog  sDialog;


}

/*
 * Runs one GET per call on a new thread and hands the outcome to the callback on the main thread.
 * Success needs HTTP 200, a JSON body and a code field of 0. A timeout, a non-200 status, bad JSON
 * or a missing code all become the fail code with a built JSON of code -1 and the exception
 * message.
 */
package jedi.cabbagesdk.module.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.json.JSONObject;

/**
 * 聚合后台的 GET 请求：在工作线程发送，在主线程回调。
 * 回复的 code 为 0 时回调 HTTP_REQUEST_SUCCESS，否则回调 " HTTP_REQUEST_FAIL"（带前导空格），
 * 其 JSON 一定有 code 和 msg
 */
public class CabbageHttp {
    public static final String HTTP_REQUEST_SUCCESS = "HTTP_REQUEST_SUCCESS";
    public static final String HTTP_REQUEST_FAIL = " HTTP_REQUEST_FAIL";
    private static final int TIMEOUT_MS = 15000;

    public void sendGet(final String url, final String params, int flag, final CabbageSDKCallback callback) {
        new Thread() {
            @Override
            public void run() {
                String code;
                JSONObject result;
                HttpURLConnection conn = null;
                try {
                    // params is appended after ? as given; no encoding is done here.
                    conn = (HttpURLConnection) new URL(url + "?" + params).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    int status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        throw new IllegalStateException("Error http code:" + status);
                    }
                    result = new JSONObject(read(conn.getInputStream()));
                    // getInt throws when code is missing or not numeric, which sends the reply
                    // down the failure path; a code of 2 keeps the server's JSON but reports the
                    // fail constant.
                    code = result.getInt("code") == 0 ? HTTP_REQUEST_SUCCESS : HTTP_REQUEST_FAIL;
                    // Guarantees a msg key, empty when the server sent none.
                    result.put("msg", result.optString("msg", ""));
                } catch (Exception e) {
                    CabbageLog.debug("CabbageHttp", url + " : " + e);
                    code = HTTP_REQUEST_FAIL;
                    result = new JSONObject();
                    try {
                        result.put("code", -1);
                        // A 500 reply gives msg "Error http code:500"; a null exception message
                        // becomes the text null.
                        result.put("msg", String.valueOf(e.getMessage()));
                    } catch (Exception ignored) {
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String resultCode = code;
                final JSONObject resultJson = result;
                // The callback runs on the main thread, once per request, after the connection is
                // closed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultCode, resultJson);
                    }
                });
            }
        }.start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        // Decoding only after all chunks are collected keeps a multi-byte UTF-8 character that is
        // split across two 1024-byte reads intact.
        return new String(out.toByteArray(), "UTF-8");
    }
}

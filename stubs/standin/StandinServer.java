/*
 * Stand-in backends (sign-in and billing services that cannot be had here): the plumbing shared
 * by PlatformBackend and CabbageBackend. One small HTTP server on 127.0.0.1 that reads the form
 * body (POST) or the query (GET), checks the request's sign with the game's key and answers
 * {"code":0,"msg":...,"data":...}, or a code other than 0 with a msg.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import garmevik.jedigames.platform.GarmeVikMD5;

import org.json.JSONObject;

abstract class StandinServer implements HttpHandler {
    /** A refusal: the message goes back to the client with this code. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final String appKey;

    StandinServer(String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers one API call: the reply's data, or a Refusal. */
    abstract Object api(String path, Map<String, String> params) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        String type = "application/json; charset=utf-8";
        if (path.endsWith(".html")) {
            type = "text/html; charset=utf-8";
            reply = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + path.substring(1) + "</h3></body></html>";
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = parseForm(query != null ? query : read(exchange.getRequestBody()));
            JSONObject json = new JSONObject();
            try {
                synchronized (this) {
                    checkSign(params);
                    Object data = api(path, params);
                    json.put("code", 0).put("msg", "成功").put("data", data == null ? new JSONObject() : data);
                }
            } catch (Refusal r) {
                json = reply(r.code, r.getMessage());
            } catch (Exception e) {
                json = reply(500, String.valueOf(e));
            }
            reply = json.toString();
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject reply(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkSign(Map<String, String> params) {
        Map<String, Object> signed = new HashMap<String, Object>(params);
        String sign = (String) signed.remove("sign");
        // Empty values were sent for nulls; the client signs only non-null values.
        signed.values().removeIf(v -> "".equals(v));
        if (sign == null || !sign.equals(GarmeVikMD5.md5(signed, appKey))) {
            throw new Refusal(1, "签名错误");
        }
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (body == null || body.isEmpty()) {
            return params;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /** The amount must be a number above 0. */
    static void requireAmount(Map<String, String> params, int refusalCode) {
        float amount;
        try {
            amount = Float.parseFloat(need(params, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Refusal(refusalCode, "支付金额错误");
        }
    }

    static String need(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(2, "缺少参数 " + key);
        }
        return value;
    }
}

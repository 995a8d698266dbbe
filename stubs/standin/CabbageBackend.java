/*
 * Stand-in for the aggregator's backend (a sign-in and billing service that cannot be had here).
 * It checks a channel login against the platform stand-in's token, keeps one aggregator user per
 * channel user, makes orders, and records error reports and activations. It confirms no payment:
 * a client's pay result for a known order is answered "not paid".
 * `switchPay` is the per-game setting a real backend keeps (pay on the aggregator's own page); for
 * a game that has none (null) the order reply holds no switch_pay.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CabbageBackend extends StandinServer {
    public static final String APP_KEY = "demo_cabbage_key";

    private static CabbageBackend sInstance;

    private final PlatformBackend platform;
    /** Aggregator user id by channel user id. */
    public final Map<String, Integer> users = new HashMap<>();
    public final Map<String, Map<String, String>> orders = new HashMap<>();
    public final List<Map<String, String>> errorReports = new ArrayList<>();
    public final List<Map<String, String>> activations = new ArrayList<>();
    /** The queries for pending orders (after a login, and the poll after a pay). */
    public final List<Map<String, String>> orderQueries = new ArrayList<>();
    public Integer switchPay = 0;
    private int nextUserId = 50001;

    /** Starts the stand-in (and the platform's) once per process and points the client code at it. */
    public static synchronized CabbageBackend start() throws IOException {
        if (sInstance == null) {
            sInstance = new CabbageBackend(PlatformBackend.start());
            System.setProperty("cabbage.url_host", sInstance.baseUrl());
        }
        return sInstance;
    }

    private CabbageBackend(PlatformBackend platform) throws IOException {
        super(APP_KEY);
        this.platform = platform;
    }

    @Override
    Object api(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/api/user/login":
                return login(p);
            case "/api/pay/create":
                return createOrder(p);
            case "/api/pay/client_callback":
                knownOrder(p);
                throw new Refusal(4005, "订单未支付");
            case "/api/pay/orders_call_client":
                return pendingOrders(p);
            case "/api/log/error":
                errorReports.add(p);
                return null;
            case "/api/user/first_up":
                activations.add(p);
                return null;
            default:
                throw new Refusal(404, "接口不存在 " + path);
        }
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String channelUser = need(p, "user_id");
        boolean valid = false;
        synchronized (platform) {
            for (PlatformBackend.Account acc : platform.accounts.values()) {
                valid |= acc.userId.equals(channelUser) && acc.token.equals(p.get("token"));
            }
        }
        if (!valid) {
            throw new Refusal(4001, "渠道登录校验失败");
        }
        boolean isNew = !users.containsKey(channelUser);
        if (isNew) {
            users.put(channelUser, nextUserId++);
        }
        return new JSONObject().put("user_id", users.get(channelUser)).put("is_reg", isNew ? 1 : 0);
    }

    private void requireUser(Map<String, String> p) {
        if (!users.containsValue(parseInt(p.get("jh_userid")))) {
            throw new Refusal(4002, "用户未登录");
        }
    }

    private JSONObject createOrder(Map<String, String> p) throws Exception {
        requireUser(p);
        requireAmount(p, 4003);
        String tradeNo = "JH" + System.currentTimeMillis() + orders.size();
        Map<String, String> order = new HashMap<>(p);
        order.put("jh_trade_no", tradeNo);
        orders.put(tradeNo, order);
        return new JSONObject().put("sdk_info", "").put("jh_trade_no", tradeNo)
                .put("jh_callback_url", baseUrl() + "/api/pay/notify").put("params", "")
                .put("switch_pay", switchPay).put("switch_pay_url", baseUrl() + "/cabbage_pay.html?jh_trade_no=" + tradeNo);
    }

    private Map<String, String> knownOrder(Map<String, String> p) {
        Map<String, String> order = orders.get(need(p, "jh_trade_no"));
        if (order == null) {
            throw new Refusal(4004, "订单不存在");
        }
        return order;
    }

    /** The user's orders. */
    private JSONArray pendingOrders(Map<String, String> p) {
        requireUser(p);
        orderQueries.add(p);
        JSONArray pending = new JSONArray();
        for (Map<String, String> order : orders.values()) {
            if (order.get("jh_userid").equals(p.get("jh_userid"))) {
                pending.put(order.get("jh_trade_no"));
            }
        }
        return pending;
    }

    private static Integer parseInt(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

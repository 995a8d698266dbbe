/*
 * Stand-in for the game platform's backend (a sign-in and billing service that cannot be had
 * here). State lives in memory: accounts with password, phone, ID card and token, guest accounts,
 * SMS codes (made up, printed, and kept for tests), orders and the reports received. The switches
 * in `config` are the per-game settings a real backend keeps (which steps follow a login, the
 * announcements, the pages it hands out).
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformBackend extends StandinServer {
    public static final String APP_KEY = "demo_app_key";

    public static class Account {
        public String account;
        public String password;
        public String userId;
        public String token = "";
        public String phone = "0";
        public String idcardNum = "0";
        public String idcardName = "0";
    }

    private static PlatformBackend sInstance;

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> codes = new HashMap<>();
    public final List<Map<String, String>> orders = new ArrayList<>();
    public final List<Map<String, String>> activations = new ArrayList<>();
    public final List<Map<String, String>> loginReports = new ArrayList<>();
    public final List<Map<String, String>> roleReports = new ArrayList<>();
    /** Per-game settings sent with every login; a test may change them. */
    public final Map<String, Object> config = new HashMap<>();
    public final List<String[]> notices = new ArrayList<>();
    private final Random random = new Random();
    private int nextUserId = 10001;

    /** Starts the stand-in once per process and points the client code at it. */
    public static synchronized PlatformBackend start() throws IOException {
        if (sInstance == null) {
            sInstance = new PlatformBackend();
            System.setProperty("garmevik.url_host", sInstance.baseUrl());
        }
        return sInstance;
    }

    private PlatformBackend() throws IOException {
        super(APP_KEY);
        config.put("show_check_idcard", 0);
        config.put("show_bindphone", "0");
        config.put("show_idcard", "0");
        config.put("is_force_idcard", 0);
        config.put("show_userinfo", 1);
        config.put("float_url", baseUrl() + "/float.html");
        config.put("float_show_now", 0);
        config.put("notice_url", "");
        config.put("is_notice_on", 0);
        notices.add(new String[]{"开服公告", "新服今日10点开启，欢迎进入游戏！"});
        notices.add(new String[]{"维护公告", "每周二凌晨维护两小时。"});
    }

    @Override
    Object api(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/api/user/start_up":
                return startUp();
            case "/api/user/first_up":
                activations.add(p);
                return null;
            case "/api/user/login":
                return login(find(need(p, "account")), need(p, "password"));
            case "/api/login/phone":
                return login(byPhone(need(p, "phone")), need(p, "password"));
            case "/api/user/register_guest":
                return registerGuest();
            case "/api/user/register_account":
                return registerAccount(p);
            case "/api/user/phone_code":
                return phoneCode(p);
            case "/api/user/bind_phone":
                return bindPhone(p);
            case "/api/user/unbind_phone":
                return unbindPhone(p);
            case "/api/user/found":
                return found(p);
            case "/api/user/idcard":
                return idcard(p);
            case "/api/user/check_idcard":
                return checkIdcard(p);
            case "/api/pay/create":
                return createOrder(p);
            case "/api/data/login":
                loginReports.add(p);
                return null;
            case "/api/data/role":
                roleReports.add(p);
                return null;
            default:
                throw new Refusal(404, "接口不存在 " + path);
        }
    }

    private JSONObject startUp() throws Exception {
        JSONArray list = new JSONArray();
        for (String[] notice : notices) {
            list.put(new JSONObject().put("title", notice[0]).put("msg", notice[1]));
        }
        return new JSONObject().put("notice_list", list).put("is_notice_on", config.get("is_notice_on"))
                .put("kefu_qq", "客服QQ：800000000(工作日 9:00-18:00)");
    }

    public Account find(String account) {
        Account acc = accounts.get(account);
        if (acc == null) {
            throw new Refusal(1001, "账号不存在");
        }
        return acc;
    }

    private Account byPhone(String phone) {
        for (Account acc : accounts.values()) {
            if (acc.phone.equals(phone)) {
                return acc;
            }
        }
        throw new Refusal(1001, "该手机号未绑定账号");
    }

    private Account withToken(Map<String, String> p) {
        Account acc = find(need(p, "account"));
        if (!acc.token.equals(p.get("token"))) {
            throw new Refusal(1003, "登录已失效，请重新登录");
        }
        return acc;
    }

    private JSONObject login(Account acc, String password) throws Exception {
        if (!acc.password.equals(password)) {
            throw new Refusal(1002, "密码错误");
        }
        return userData(acc, 0);
    }

    private JSONObject userData(Account acc, int isReg) throws Exception {
        acc.token = Long.toHexString(random.nextLong());
        String time = Long.toString(System.currentTimeMillis() / 1000);
        JSONObject data = new JSONObject()
                .put("account", acc.account).put("user_id", acc.userId).put("token", acc.token)
                .put("phone", acc.phone).put("nickname", acc.account).put("headurl", "")
                .put("sign", garmevik.jedigames.platform.GarmeVikMD5.md5(acc.userId + acc.token + time + APP_KEY))
                .put("time", time).put("is_idcard", "0".equals(acc.idcardNum) ? "0" : "1")
                .put("idcard_num", acc.idcardNum).put("idcard_name", acc.idcardName).put("is_reg", isReg);
        for (Map.Entry<String, Object> entry : config.entrySet()) {
            if (!entry.getKey().equals("is_notice_on")) {
                data.put(entry.getKey(), entry.getValue());
            }
        }
        return data;
    }

    private Account newAccount(String account, String password) {
        Account acc = new Account();
        acc.account = account;
        acc.password = password;
        acc.userId = String.valueOf(nextUserId++);
        accounts.put(account, acc);
        return acc;
    }

    private JSONObject registerGuest() throws Exception {
        String account;
        do {
            account = "yk" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(account));
        String password = Integer.toString(10000000 + random.nextInt(90000000));
        Account acc = newAccount(account, password);
        return userData(acc, 1).put("password", password);
    }

    private JSONObject registerAccount(Map<String, String> p) throws Exception {
        String account = need(p, "account");
        String password = need(p, "password");
        if (account.length() < 6 || account.length() > 14 || password.length() < 6 || password.length() > 14) {
            throw new Refusal(1004, "账号和密码须为6-14位");
        }
        if (accounts.containsKey(account)) {
            throw new Refusal(1005, "账号已存在");
        }
        String phone = p.get("phone");
        if (phone != null && !phone.isEmpty()) {
            checkCode(phone, p.get("code"));
            requirePhoneFree(phone);
        }
        Account acc = newAccount(account, password);
        if (phone != null && !phone.isEmpty()) {
            acc.phone = phone;
        }
        return userData(acc, 1);
    }

    private void requirePhoneFree(String phone) {
        for (Account acc : accounts.values()) {
            if (acc.phone.equals(phone)) {
                throw new Refusal(1006, "该手机号已绑定其他账号");
            }
        }
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Refusal(1007, "验证码错误");
        }
    }

    private Object phoneCode(Map<String, String> p) {
        int type = Integer.parseInt(need(p, "type"));
        String phone;
        switch (type) {
            case 1:
                withToken(p);
                phone = need(p, "phone");
                requirePhoneFree(phone);
                break;
            case 2:
                phone = find(need(p, "account")).phone;
                if ("0".equals(phone)) {
                    throw new Refusal(1008, "该账号未绑定手机，无法找回密码");
                }
                break;
            case 3:
                phone = need(p, "phone");
                requirePhoneFree(phone);
                break;
            case 7:
                Account acc = withToken(p);
                if ("0".equals(acc.phone)) {
                    throw new Refusal(1008, "该账号未绑定手机");
                }
                if (p.get("phone") != null && !p.get("phone").isEmpty() && !p.get("phone").equals(acc.phone)) {
                    throw new Refusal(1009, "手机号与绑定的不一致");
                }
                phone = acc.phone;
                break;
            default:
                throw new Refusal(2, "验证码类型错误");
        }
        String code = Integer.toString(1000 + random.nextInt(9000));
        codes.put(phone, code);
        System.out.println("[platform stand-in] SMS code for " + phone + ": " + code);
        return null;
    }

    private Object bindPhone(Map<String, String> p) {
        Account acc = withToken(p);
        String phone = need(p, "phone");
        checkCode(phone, p.get("code"));
        requirePhoneFree(phone);
        acc.phone = phone;
        codes.remove(phone);
        return null;
    }

    private Object unbindPhone(Map<String, String> p) {
        Account acc = withToken(p);
        if (!acc.phone.equals(p.get("phone"))) {
            throw new Refusal(1009, "手机号与绑定的不一致");
        }
        checkCode(acc.phone, p.get("code"));
        codes.remove(acc.phone);
        acc.phone = "0";
        return null;
    }

    private Object found(Map<String, String> p) {
        Account acc = find(need(p, "account"));
        checkCode(acc.phone, p.get("code"));
        String password = p.get("password");
        if (password != null && !password.isEmpty()) {
            if (password.length() < 6 || password.length() > 14) {
                throw new Refusal(1004, "密码须为6-14位");
            }
            acc.password = password;
            codes.remove(acc.phone);
        }
        return null;
    }

    private Object idcard(Map<String, String> p) {
        Account acc = withToken(p);
        String name = need(p, "name");
        String card = need(p, "card");
        if (!isIdCard(card)) {
            throw new Refusal(1010, "身份证号码有误");
        }
        acc.idcardName = name;
        acc.idcardNum = card;
        return null;
    }

    private JSONObject checkIdcard(Map<String, String> p) throws Exception {
        Account acc = withToken(p);
        String name = p.get("name");
        String card = p.get("card");
        boolean pass = name != null && name.length() >= 2 && isIdCard(card);
        if (pass) {
            acc.idcardName = name;
            acc.idcardNum = card;
        }
        return new JSONObject().put("status", pass ? 1 : 0)
                .put("status_msg", pass ? "实名认证通过，祝您游戏愉快" : "身份信息有误，请重新填写");
    }

    /** 18 characters, 17 digits and a check character (digit or X) that matches them. */
    public static boolean isIdCard(String card) {
        if (card == null || !card.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(card.charAt(17));
    }

    private JSONObject createOrder(Map<String, String> p) throws Exception {
        withToken(p);
        requireAmount(p, 2001);
        Map<String, String> order = new HashMap<>(p);
        String orderNo = "GV" + System.currentTimeMillis() + orders.size();
        order.put("order_no", orderNo);
        orders.add(order);
        return new JSONObject().put("order_no", orderNo).put("amount", p.get("amount")).put("can_switch", 1)
                .put("switch_pay_url", baseUrl() + "/pay.html?order_no=" + orderNo);
    }
}

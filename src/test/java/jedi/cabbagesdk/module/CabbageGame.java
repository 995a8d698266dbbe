package jedi.cabbagesdk.module;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import garmevik.jedigames.platform.GarmeVikHttpParams;
import garmevik.jedigames.platform.GarmeVikPlatformConst;
import garmevik.jedigames.platform.GarmeVikRESFinder;
import garmevik.jedigames.platform.GarmeVikSDKBean;
import garmevik.jedigames.platform.StandinSupport;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game's activity using CabbageSDK as the README shows, against both stand-ins. It keeps what
 * the SDK hands the game: the codes in order and the last data of each.
 */
class CabbageGame implements CabbageSDKCallback {
    final List<String> codes = new ArrayList<>();
    final Map<String, JSONObject> results = new HashMap<>();
    Activity activity;
    String account;

    @Override
    public void onResult(String code, JSONObject jsonObject) {
        codes.add(code);
        results.put(code, jsonObject);
    }

    /** The game starts: callback, onCreate with its permissions granted, onResume. */
    static CabbageGame start() {
        CabbageGame game = new CabbageGame();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.activity = Robolectric.buildActivity(Activity.class).setup().get();
        CabbageSDK.isInit = false; // a test's new activity starts the SDK again
        CabbageSDK.getsInst().setCabbageSDKCallback(game);
        CabbageSDK.getsInst().onCreate(game.activity, Arrays.asList(Manifest.permission.READ_PHONE_STATE));
        CabbageSDK.getsInst().onResume(game.activity);
        return game;
    }

    /** login(): the platform's login dialog with a newly registered account, then the aggregator. */
    void login() throws Exception {
        loginUntil("LOGIN_SUCCESS", null);
    }

    /** As login(); `between` runs once the platform has answered, before the aggregator is asked. */
    void loginUntil(String code, Runnable between) throws Exception {
        account = "cab" + (100000 + new Random().nextInt(900000));
        post(GarmeVikPlatformConst.URL_REGISER_ACCOUNT, GarmeVikHttpParams.registerAccount(account, "pass1234", "", ""));
        CabbageSDK.getsInst().login();
        StandinSupport.waitFor("idle", () -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("garmevik_editTextAccount"))).setText(account);
        ((EditText) dialog.findViewById(id("garmevik_editTextPwd"))).setText("pass1234");
        GarmeVikSDKBean.isLogined = false; // set again once the platform answers
        dialog.findViewById(id("garmevik_btnLogin")).performClick();
        if (between != null) {
            long end = System.currentTimeMillis() + 10000;
            while (!GarmeVikSDKBean.isLogined && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            between.run();
        }
        waitFor(code);
    }

    void pay(String amount) {
        Bundle bundle = new Bundle();
        bundle.putString("goods_id", "g60");
        bundle.putString("goods_name", "60元宝");
        bundle.putString("amount", amount);
        bundle.putString("role_id", "r1");
        bundle.putString("role_name", "剑客");
        bundle.putString("role_level", "30");
        bundle.putString("server_id", "s1");
        bundle.putString("server_name", "一区");
        CabbageSDK.getsInst().pay(bundle);
    }

    JSONObject waitFor(final String code) {
        StandinSupport.waitFor(code, () -> results.containsKey(code));
        return results.get(code);
    }

    int id(String name) {
        return GarmeVikRESFinder.getId(activity, "id", name);
    }

    /** A request to the platform as its client sends one (a player registering elsewhere). */
    static void post(String url, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(params.getBytes("UTF-8"));
        }
        conn.getInputStream().close();
    }
}

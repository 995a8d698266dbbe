package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the login tests: the launcher, the dialogs' views, accounts made by requests. */
class LoginSteps {

    /** Starts the launcher, with the SDK's statics as a new process has them. */
    static ActivityController<GarmeVikStartActivity> launch() {
        ActivityController<GarmeVikStartActivity> c = Robolectric.buildActivity(GarmeVikStartActivity.class).setup();
        StandinSupport.waitFor("announcements", () -> GarmeVikSDKBean.announcements != null);
        restart();
        return c;
    }

    /** What a restart of the game clears; the saved accounts (preferences) stay. */
    static void restart() {
        GarmeVikPlatform.getInstance().doLogout();
        GarmeVikSDKBean.isFirstLogin = true;
        GarmeVikSDKBean.hasShowAnnouncement = false;
        GarmeVikSDKBean.sLastLoginAccount = GarmeVikSDKBean.sLastLoginPwd = GarmeVikSDKBean.sLastPhoneNumber = null;
        GarmeVikLocalUser.sLocalUsers = GarmeVikPhoneLocalUser.sLocalUsers = null;
    }

    static void press(Activity a, String id) {
        GarmeVikResourcesManager.getViewTypeId(a, id).performClick();
    }

    /** The view showing this text (e.g. a button wired by android:onClick). */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int id(String name) {
        return GarmeVikRESFinder.getId(RuntimeEnvironment.getApplication(), "id", name);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Dialog d, String id) {
        return (T) d.findViewById(id(id));
    }

    static void click(Dialog d, String id) {
        view(d, id).performClick();
        StandinSupport.waitFor("click", () -> true);
    }

    static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    static String text(View row, String id) {
        return ((TextView) row.findViewById(id(id))).getText().toString();
    }

    static void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    /** The latest showing dialog of that class, or null. */
    static <T extends Dialog> T shown(Class<T> cls) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return cls.cast(dialogs.get(i));
            }
        }
        return null;
    }

    static <T extends Dialog> T waitShown(Class<T> cls) {
        StandinSupport.waitFor(cls.getSimpleName(), () -> shown(cls) != null);
        return shown(cls);
    }

    /** Fills a login dialog (account or phone) and presses its login button. */
    static void submit(Dialog login, String account, String pwd) {
        type(login, "garmevik_editTextAccount", account);
        type(login, "garmevik_editTextPwd", pwd);
        click(login, "garmevik_btnLogin");
    }

    /** The game's login callback: the launcher then starts GarmeVikSecondActivity with the id. */
    static Intent waitGameCallback(Activity launcher) {
        StandinSupport.waitFor("the game's callback", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent second = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GarmeVikSecondActivity.class.getName(), second.getComponent().getClassName());
        return second;
    }

    /** The launcher's 登录 button: the account login dialog. */
    static GarmeVikActivityLogin openLogin(Activity launcher) {
        press(launcher, "btnStart");
        return waitShown(GarmeVikActivityLogin.class);
    }

    static String login(Activity launcher, String account, String pwd) {
        submit(openLogin(launcher), account, pwd);
        return waitGameCallback(launcher).getStringExtra("userId");
    }

    /** A registration request as the app builds it, with an SMS code when a phone is given. */
    static void register(Activity a, String account, String pwd, String phone) {
        String code = "";
        if (!phone.isEmpty()) {
            post(a, GarmeVikPlatformConst.URL_PHONE_CODE, GarmeVikHttpParams.phoneCode(3, phone, account, ""));
            code = StandinSupport.backend().codes.get(phone);
        }
        post(a, GarmeVikPlatformConst.URL_REGISER_ACCOUNT, GarmeVikHttpParams.registerAccount(account, pwd, code, phone));
    }

    private static void post(Activity a, String url, String params) {
        String[] reply = new String[1];
        GarmeVikHttpRequest.doPost(a, url, params, new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String body) {
                reply[0] = body;
            }

            @Override
            public void onError(String errorMsg) {
                reply[0] = errorMsg;
            }
        });
        StandinSupport.waitFor(url, () -> reply[0] != null);
        assertTrue(reply[0], reply[0].contains("\"code\":0"));
    }

    /** Opens the saved-account drop-down; returns its list. */
    static ListView dropDown(Dialog login) {
        click(login, "garmevik_btnListAccount");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return (ListView) pop.getContentView().findViewById(id("garmevik_show_acc"));
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The float button once attached (500 ms after it is asked to show), or null. */
    static View floatButton() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG) {
                return v;
            }
        }
        return null;
    }
}

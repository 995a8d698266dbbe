package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test steps of the login jobs: the launcher, the dialogs' views, accounts made by requests. */
class LoginSteps {

    /** Starts the launcher and clears the SDK's statics as a new process would have them. */
    static ActivityController<GarmeVikStartActivity> launch() {
        ActivityController<GarmeVikStartActivity> c = Robolectric.buildActivity(GarmeVikStartActivity.class).setup();
        StandinSupport.waitFor("announcements", () -> GarmeVikSDKBean.announcements != null);
        restart();
        return c;
    }

    /** The statics a restart of the game clears; the saved accounts (preferences) stay. */
    static void restart() {
        GarmeVikPlatform.getInstance().doLogout();
        GarmeVikSDKBean.isFirstLogin = true;
        GarmeVikSDKBean.hasShowAnnouncement = false;
        GarmeVikSDKBean.sLastLoginAccount = GarmeVikSDKBean.sLastLoginPwd = GarmeVikSDKBean.sLastPhoneNumber = null;
        GarmeVikLocalUser.sLocalUsers = GarmeVikPhoneLocalUser.sLocalUsers = null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Dialog d, String id) {
        return (T) d.findViewById(GarmeVikRESFinder.getId(d.getContext(), "id", id));
    }

    static void click(Dialog d, String id) {
        view(d, id).performClick();
        StandinSupport.waitFor("click", () -> true);
    }

    static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** The latest dialog of that class that is showing, or null. */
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

    /** Fills the login dialog (account or phone) and presses its login button. */
    static void submit(Dialog login, String account, String pwd) {
        ((TextView) view(login, "garmevik_editTextAccount")).setText(account);
        ((TextView) view(login, "garmevik_editTextPwd")).setText(pwd);
        click(login, "garmevik_btnLogin");
    }

    /** The game's callback: the launcher then opens GarmeVikSecondActivity with the user's id. */
    static Intent waitGameCallback(Activity launcher) {
        Intent[] found = new Intent[1];
        StandinSupport.waitFor("the game's login callback", () -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(launcher).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(GarmeVikSecondActivity.class.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Account login from the launcher's button; returns the id the game got. */
    static String login(Activity launcher, String account, String pwd) {
        GarmeVikResourcesManager.getViewTypeId(launcher, "btnStart").performClick();
        submit(waitShown(GarmeVikActivityLogin.class), account, pwd);
        return waitGameCallback(launcher).getStringExtra("userId");
    }

    /** A registration request as the app builds it (with an SMS code when a phone is given). */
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

    static int id(String name) {
        return GarmeVikRESFinder.getId(RuntimeEnvironment.getApplication(), "id", name);
    }

    /** Opens the saved-account drop-down and returns its list. */
    static ListView dropDown(Dialog login) {
        click(login, "garmevik_btnListAccount");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return (ListView) pop.getContentView().findViewById(id("garmevik_show_acc"));
    }
}

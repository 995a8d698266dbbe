package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.StandinSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Steps the real-name tests share: the launcher, an account, the login dialog, the dialogs' views. */
class RealNameSteps {
    /** Check characters computed from PlatformBackend.isIdCard's weights, not guessed. */
    static final String ID_1 = "11010519491231002X";
    static final String ID_2 = "440304199003075716";

    static GarmeVikStartActivity launcher() {
        return Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();
    }

    /** A registration request made with the SDK's own request code. */
    static void register(PlatformBackend backend, Activity activity, String account, String password) {
        post(activity, GarmeVikPlatformConst.URL_REGISER_ACCOUNT, GarmeVikHttpParams.registerAccount(account, password, "", ""));
        waitFor("registration", () -> backend.accounts.containsKey(account));
    }

    /** A request whose reply the test reads from the stand-in. */
    static void post(Activity activity, String url, String params) {
        GarmeVikHttpRequest.doPost(activity, url, params, new GarmeVikRequestCallback() {
            public void onSuccess(String info) {
            }

            public void onError(String errorMsg) {
            }
        });
    }

    /** The launcher's login button, then the account and password typed into the login dialog. */
    static void logIn(GarmeVikStartActivity launcher, String account, String password) {
        GarmeVikResourcesManager.getViewTypeId(launcher, "btnStart").performClick();
        Dialog login = shown(GarmeVikActivityLogin.class);
        type(login, "garmevik_editTextAccount", account);
        type(login, "garmevik_editTextPwd", password);
        view(login, "garmevik_btnLogin").performClick();
    }

    static <T extends Dialog> T shown(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(GarmeVikRESFinder.getId(dialog.getContext(), "id", id));
    }

    static String text(Dialog dialog, String id) {
        return RealNameSteps.<EditText>view(dialog, id).getText().toString();
    }

    static void type(Dialog dialog, String id, String text) {
        RealNameSteps.<EditText>view(dialog, id).setText(text);
    }

    /** Name and ID number typed into the certification dialog, then its submit button. */
    static void submit(Dialog certification, String name, String idNumber) {
        type(certification, "garmevik_editTextPwd1", name);
        type(certification, "garmevik_editTextPwd2", idNumber);
        view(certification, "garmevik_btnRegist").performClick();
    }

    /** The launcher's login callback (the game's) starts the second activity with the user id. */
    static String gameCallbackUserId(Activity launcher) {
        waitFor("the game's login callback", () -> {
            Intent next = shadowOf(launcher).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(GarmeVikSecondActivity.class.getName());
        });
        return shadowOf(launcher).getNextStartedActivity().getStringExtra("userId");
    }

    /** The account's record in the account store, read back as the login dialog reads it. */
    static void readAccountStore(Activity launcher, String account) {
        GarmeVikLocalUser.readLocalUser(launcher);
        GarmeVikLocalUser.searchLocalUserInfo(launcher, account);
    }
}

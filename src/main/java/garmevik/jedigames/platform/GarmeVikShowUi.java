/*
 * Opens each SDK dialog (login, register, password recovery, phone binding, real-name checks,
 * announcements, tips) by posting its construction and show() to the given Activity's UI thread.
 * runOnUiThread runs the Runnable at once when called on the UI thread and queues it otherwise.
 * Some methods first store their arguments in the static fields below, and the Runnable reads
 * those fields only when it runs. Other methods capture final parameters instead. Every call
 * builds a new dialog object, and nothing here checks whether one is already showing.
 */
package garmevik.jedigames.platform;

import android.app.Activity;

public class GarmeVikShowUi {

    /**
     * These fields carry arguments from the calling thread into the posted Runnable. They hold the
     * most recent call's values, shared by all pending Runnables.
     */
    static String findPwdAccount;
    static String newPwdAccount;
    static String newPwdCode;
    static boolean announcementForced;
    static boolean announcementCancelable;
    static String name;

    /**
     * All methods here are package-private and static, so only classes in this package can open
     * these dialogs.
     */
    static void showLoginUI(final Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityLogin loginDialog = new GarmeVikActivityLogin(activity);
                loginDialog.show();
            }
        });
    }

    static void showBindPhoneUI(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityBindPhone bindPhoneDialog = new GarmeVikActivityBindPhone(activity);
                bindPhoneDialog.show();
            }
        });
    }

    static void showFindPWDUI(final Activity activity, String account) {
        // The dialog reads findPwdAccount when the Runnable runs, not when this method is called.
        // If two calls from a background thread are queued before either runs, both dialogs get
        // the second account.
        findPwdAccount = account;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityFindPwd findPwdDialog = new GarmeVikActivityFindPwd(activity, findPwdAccount);
                findPwdDialog.show();
            }
        });
    }

    static void showNewPWDUI(final Activity activity, String account, String code) {
        // Account and code share the same overwrite rule as findPwdAccount: a later call before the
        // dialog is built replaces both values.
        newPwdAccount = account;
        newPwdCode = code;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityNewPwd newPwdDialog = new GarmeVikActivityNewPwd(activity, newPwdAccount, newPwdCode);
                newPwdDialog.show();
            }
        });
    }

    static void showRealVerifyUI(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityRealVerify realVerifyDialog = new GarmeVikActivityRealVerify(activity);
                realVerifyDialog.show();
            }
        });
    }

    static void showRegistUI(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityRegist registDialog = new GarmeVikActivityRegist(activity);
                registDialog.show();
            }
        });
    }

    static void showRegistPreUI(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityRegistPre registPreDialog = new GarmeVikActivityRegistPre(activity);
                registPreDialog.show();
            }
        });
    }

    static void showSecurityUI(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivitySecurity securityDialog = new GarmeVikActivitySecurity(activity);
                securityDialog.show();
            }
        });
    }

    static void showAnnouncementUI(final Activity activity, boolean forced, boolean cancelable) {
        // The two flags are stored together and read together, so a later queued call replaces
        // both before the earlier dialog is built.
        announcementForced = forced;
        announcementCancelable = cancelable;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityAnnouncement announcementDialog = new GarmeVikActivityAnnouncement(activity, announcementForced, announcementCancelable);
                announcementDialog.show();
            }
        });
    }

    static void showAuthenticationUI(final Activity activity, String activityName) {
        // name follows the same rule: the last value written before the Runnable runs is the one
        // the authentication dialog receives.
        name = activityName;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityAuthentication authenticationDialog = new GarmeVikActivityAuthentication(activity, name);
                authenticationDialog.show();
            }
        });
    }

    /**
     * The method name says ID card info, but it builds GarmeVikActivityRealVerifyPre.
     */
    static void showIDCardInfo(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityRealVerifyPre realVerify = new GarmeVikActivityRealVerifyPre(activity);
                realVerify.show();
            }
        });
    }

    /**
     * The callback is passed as a final parameter, not through a static field, so each queued call
     * keeps its own callback.
     */
    static void showVerifyUI(final Activity activity, final GarmeVikCerficationCallback cerficationCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityVerify2CP realVerify = new GarmeVikActivityVerify2CP(activity, cerficationCallback);
                realVerify.show();
            }
        });
    }

    static void showPhoneDetail(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityPhoneDetail phoneDetail = new GarmeVikActivityPhoneDetail(activity);
                phoneDetail.show();
            }
        });
    }

    static void showUnbindPhone(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityUnbind unbind = new GarmeVikActivityUnbind(activity);
                unbind.show();
            }
        });
    }

    static void showChangePhone(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityChangeBind changeBind = new GarmeVikActivityChangeBind(activity);
                changeBind.show();
            }
        });
    }

    static void showBindPre(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityBindPre bindPre = new GarmeVikActivityBindPre(activity);
                bindPre.show();
            }
        });
    }

    static void showPhoneLogin(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikActivityPhoneLogin phoneLogin = new GarmeVikActivityPhoneLogin(activity);
                phoneLogin.show();
            }
        });
    }

    /**
     * msg is captured per call, so queued tips each keep their own text.
     */
    static void showTips(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikDialogTips tips = new GarmeVikDialogTips(activity, msg);
                tips.show();
            }
        });
    }
}

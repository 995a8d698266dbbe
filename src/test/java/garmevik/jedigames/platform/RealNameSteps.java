package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;

import static garmevik.jedigames.platform.LoginSteps.click;
import static garmevik.jedigames.platform.LoginSteps.type;

/** What the real-name tests add to LoginSteps: ID numbers, the certification dialog, the account store. */
class RealNameSteps {
    /** Check characters computed from PlatformBackend.isIdCard's weights, not guessed. */
    static final String ID_1 = "11010519491231002X";
    static final String ID_2 = "440304199003075716";

    /** Name and ID number typed into the certification dialog, then its submit button. */
    static void submit(Dialog certification, String name, String idNumber) {
        type(certification, "garmevik_editTextPwd1", name);
        type(certification, "garmevik_editTextPwd2", idNumber);
        click(certification, "garmevik_btnRegist");
    }

    /** The account's record in the account store, read back as the login dialog reads it. */
    static void readAccountStore(Activity launcher, String account) {
        GarmeVikLocalUser.readLocalUser(launcher);
        GarmeVikLocalUser.searchLocalUserInfo(launcher, account);
    }
}

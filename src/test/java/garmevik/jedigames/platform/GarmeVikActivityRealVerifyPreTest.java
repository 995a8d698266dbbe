/*
 * Reaches real-name verification from the security centre instead of after login: the account
 * typed into the login dialog is the one the centre and the verify dialog act on. The first visit
 * shows the account with empty fields and submits a name and number, which the backend and the
 * account store both record. A second visit shows the stored name and number masked, a confirm
 * label on the button, and back returns to the security centre.
 */
package garmevik.jedigames.platform;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.*;
import static garmevik.jedigames.platform.RealNameSteps.ID_1;
import static garmevik.jedigames.platform.RealNameSteps.readAccountStore;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityRealVerifyPreTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void securityCentreVerifiesASavedAccountThenShowsItMasked() {
        GarmeVikStartActivity launcher = launch().get();
        register(launcher, "rvuser03", "secret03", "");
        login(launcher, "rvuser03", "secret03");
        press(launcher, "btnLogout");
        // After the logout, this press shows the login dialog rather than logging in, and the
        // helper below starts from it.
        press(launcher, "btnStart");

        Dialog verify = certificationFromSecurityCentre();
        assertEquals("rvuser03", text(verify, "garmevik_et_account"));
        RealNameSteps.submit(verify, "王小明", ID_1);
        Dialog pass = waitShown(GarmeVikActivityAuthentication.class);
        assertEquals(ID_1, backend.accounts.get("rvuser03").idcardNum);
        readAccountStore(launcher, "rvuser03");
        assertEquals(ID_1, GarmeVikSDKBean.currentIDCardNumber);
        assertEquals("王小明", GarmeVikSDKBean.currentIDCardName);
        click(pass, "garmevik_authentication_pass_btn");

        // On the second visit the fields show the saved values masked, keeping only the first name
        // character and the first three and last four characters of the number.
        verify = certificationFromSecurityCentre();
        assertEquals("王**", text(verify, "garmevik_editTextPwd1"));
        assertEquals("110***********002X", text(verify, "garmevik_editTextPwd2"));
        assertEquals("确 定", text(verify, "garmevik_btnRegist"));
        click(verify, "garmevik_btnBack");
        waitShown(GarmeVikActivitySecurity.class);
    }

    /** From the login dialog: the saved account, the security centre, its real-name row. */
    private static Dialog certificationFromSecurityCentre() {
        Dialog login = waitShown(GarmeVikActivityLogin.class);
        type(login, "garmevik_editTextAccount", "rvuser03");
        click(login, "garmevik_login_security");
        click(waitShown(GarmeVikActivitySecurity.class), "garmevik_certification_part");
        return waitShown(GarmeVikActivityRealVerifyPre.class);
    }
}

package garmevik.jedigames.platform;

import android.app.Dialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.RealNameSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityRealVerifyPreTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void securityCentreVerifiesASavedAccountThenShowsItMasked() {
        GarmeVikStartActivity launcher = launcher();
        register(backend, launcher, "rvuser03", "secret03");
        logIn(launcher, "rvuser03", "secret03");
        gameCallbackUserId(launcher);
        GarmeVikResourcesManager.getViewTypeId(launcher, "btnLogout").performClick();
        GarmeVikResourcesManager.getViewTypeId(launcher, "btnStart").performClick();

        Dialog verify = certificationFromSecurityCentre();
        assertEquals("rvuser03", text(verify, "garmevik_et_account"));
        submit(verify, "王小明", ID_1);
        Dialog pass = shown(GarmeVikActivityAuthentication.class);
        assertEquals(ID_1, backend.accounts.get("rvuser03").idcardNum);
        readAccountStore(launcher, "rvuser03");
        assertEquals(ID_1, GarmeVikSDKBean.currentIDCardNumber);
        assertEquals("王小明", GarmeVikSDKBean.currentIDCardName);
        view(pass, "garmevik_authentication_pass_btn").performClick();

        verify = certificationFromSecurityCentre();
        assertEquals("王**", text(verify, "garmevik_editTextPwd1"));
        assertEquals("110***********002X", text(verify, "garmevik_editTextPwd2"));
        assertEquals("确 定", RealNameSteps.<Button>view(verify, "garmevik_btnRegist").getText().toString());
        view(verify, "garmevik_btnBack").performClick();
        shown(GarmeVikActivitySecurity.class);
    }

    /** From the login dialog: the saved account, the security centre, its real-name row. */
    private static Dialog certificationFromSecurityCentre() {
        Dialog login = shown(GarmeVikActivityLogin.class);
        type(login, "garmevik_editTextAccount", "rvuser03");
        view(login, "garmevik_login_security").performClick();
        view(shown(GarmeVikActivitySecurity.class), "garmevik_certification_part").performClick();
        return shown(GarmeVikActivityRealVerifyPre.class);
    }
}

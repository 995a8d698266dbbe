package garmevik.jedigames.platform;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.RealNameSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityRealVerifyTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void afterLoginTheUserVerifiesAndGoesOnToTheGame() {
        backend.config.put("show_idcard", "1");
        GarmeVikStartActivity launcher = launcher();
        register(backend, launcher, "rvuser01", "secret01");

        logIn(launcher, "rvuser01", "secret01");
        Dialog verify = shown(GarmeVikActivityRealVerify.class);
        assertEquals("rvuser01", text(verify, "garmevik_et_account"));
        submit(verify, "张三丰", ID_1);

        Dialog pass = shown(GarmeVikActivityAuthentication.class);
        PlatformBackend.Account account = backend.accounts.get("rvuser01");
        assertEquals(ID_1, account.idcardNum);
        assertEquals("张三丰", account.idcardName);
        readAccountStore(launcher, "rvuser01");
        assertEquals(ID_1, GarmeVikSDKBean.currentIDCardNumber);
        assertEquals("张三丰", GarmeVikSDKBean.currentIDCardName);

        view(pass, "garmevik_authentication_pass_btn").performClick();
        assertEquals(account.userId, gameCallbackUserId(launcher));
    }
}

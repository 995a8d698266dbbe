/*
 * Walks the plain real-name path: with show_idcard set to "1", logging in from the login dialog
 * opens the verify dialog prefilled with the account. Submitting a name and number makes the
 * backend record both and opens the authentication pass dialog; reading the account store then
 * puts them into GarmeVikSDKBean's current ID fields. Only the pass dialog's button goes on to the
 * game callback.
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
public class GarmeVikActivityRealVerifyTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void afterLoginTheUserVerifiesAndGoesOnToTheGame() {
        backend.config.put("show_idcard", "1");
        GarmeVikStartActivity launcher = launch().get();
        register(launcher, "rvuser01", "secret01", "");

        // openLogin opens the login dialog from the launcher, and submit logs in, which brings up
        // the verify dialog rather than the game callback.
        submit(openLogin(launcher), "rvuser01", "secret01");
        Dialog verify = waitShown(GarmeVikActivityRealVerify.class);
        assertEquals("rvuser01", text(verify, "garmevik_et_account"));
        RealNameSteps.submit(verify, "张三丰", ID_1);

        Dialog pass = waitShown(GarmeVikActivityAuthentication.class);
        PlatformBackend.Account account = backend.accounts.get("rvuser01");
        assertEquals(ID_1, account.idcardNum);
        assertEquals("张三丰", account.idcardName);
        // Reading the account store for this account fills the current ID number and name, proving
        // the verified values were saved locally as well as on the backend.
        readAccountStore(launcher, "rvuser01");
        assertEquals(ID_1, GarmeVikSDKBean.currentIDCardNumber);
        assertEquals("张三丰", GarmeVikSDKBean.currentIDCardName);

        // The game callback comes only after the pass dialog's button is clicked, carrying the
        // backend's userId.
        click(pass, "garmevik_authentication_pass_btn");
        assertEquals(account.userId, waitGameCallback(launcher).getStringExtra("userId"));
    }
}

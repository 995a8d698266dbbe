/*
 * Checks verification requested by the game through GarmeVikPlatform.verify after a login: the SDK
 * shows its own verify dialog prefilled with the logged-in account and with the back button
 * hidden. Submitting a name and number closes the dialog and passes both to the game's callback,
 * and the backend and the account store record the same number and name.
 */
package garmevik.jedigames.platform;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.*;
import static garmevik.jedigames.platform.RealNameSteps.ID_2;
import static garmevik.jedigames.platform.RealNameSteps.readAccountStore;
import static garmevik.jedigames.platform.StandinSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityVerify2CPTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void theGameAsksForVerificationAndGetsNumberAndName() {
        GarmeVikStartActivity launcher = launch().get();
        register(launcher, "rvuser04", "secret04", "");
        login(launcher, "rvuser04", "secret04");

        // A two-element array lets the lambda hand the number and name back to the test.
        final String[] got = new String[2];
        GarmeVikPlatform.getInstance().verify(launcher, (number, name) -> {
            got[0] = number;
            got[1] = name;
        });
        Dialog verify = waitShown(GarmeVikActivityVerify2CP.class);
        assertEquals("rvuser04", text(verify, "garmevik_et_account"));
        // The back button is hidden, so this dialog can only end by a successful submit.
        assertEquals(View.INVISIBLE, view(verify, "garmevik_btnBack").getVisibility());
        RealNameSteps.submit(verify, "赵六", ID_2);

        // The callback runs after the backend answers, so the dialog closing is polled for before
        // the array is checked.
        waitFor("the dialog to close", () -> !verify.isShowing());
        assertEquals(ID_2, got[0]);
        assertEquals("赵六", got[1]);
        assertEquals(ID_2, backend.accounts.get("rvuser04").idcardNum);
        readAccountStore(launcher, "rvuser04");
        assertEquals(ID_2, GarmeVikSDKBean.currentIDCardNumber);
        assertEquals("赵六", GarmeVikSDKBean.currentIDCardName);
    }
}

/*
 * Checks that with the backend's show_idcard set to "1", a phone login is followed by the
 * real-name dialog, and that after verification the name and ID number are saved in the phone
 * store: the backend records the number, and reading the phone store puts both values into
 * GarmeVikSDKBean's current ID fields.
 */
package garmevik.jedigames.platform;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.LoginSteps.*;
import static garmevik.jedigames.platform.RealNameSteps.ID_1;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityRealVerifyPhoneTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void afterPhoneLoginTheIdIsStoredInThePhoneStore() {
        // A config value of "1" makes real-name verification follow the login; set before launch
        // so the login flow sees it.
        backend.config.put("show_idcard", "1");
        GarmeVikStartActivity launcher = launch().get();
        register(launcher, "rvuser05", "secret05", "13800138005");

        press(launcher, "btnStart");
        click(waitShown(GarmeVikActivityLogin.class), "garmevik_textViewPhoneLogin");
        submit(waitShown(GarmeVikActivityPhoneLogin.class), "13800138005", "secret05");
        RealNameSteps.submit(waitShown(GarmeVikActivityRealVerify.class), "钱七", ID_1);

        waitShown(GarmeVikActivityAuthentication.class);
        assertEquals(ID_1, backend.accounts.get("rvuser05").idcardNum);
        // The phone store is read first, and the search for the account then sets the current ID
        // number and name that the next two lines assert on.
        GarmeVikPhoneLocalUser.readLocalUser(launcher);
        GarmeVikPhoneLocalUser.searchLocalUserInfo(launcher, "rvuser05");
        assertEquals(ID_1, GarmeVikSDKBean.currentIDCardNumber);
        assertEquals("钱七", GarmeVikSDKBean.currentIDCardName);
    }
}

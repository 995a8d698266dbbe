package garmevik.jedigames.platform;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.RealNameSteps.*;
import static garmevik.jedigames.platform.StandinSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityRealVerifyPhoneTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void afterPhoneLoginTheIdIsStoredInThePhoneStore() {
        backend.config.put("show_idcard", "1");
        GarmeVikStartActivity launcher = launcher();
        post(launcher, GarmeVikPlatformConst.URL_PHONE_CODE, GarmeVikHttpParams.phoneCode(3, "13800138005", "", ""));
        waitFor("the SMS code", () -> backend.codes.containsKey("13800138005"));
        post(launcher, GarmeVikPlatformConst.URL_REGISER_ACCOUNT, GarmeVikHttpParams
                .registerAccount("rvuser05", "secret05", backend.codes.get("13800138005"), "13800138005"));
        waitFor("registration", () -> backend.accounts.containsKey("rvuser05"));

        GarmeVikResourcesManager.getViewTypeId(launcher, "btnStart").performClick();
        view(shown(GarmeVikActivityLogin.class), "garmevik_textViewPhoneLogin").performClick();
        Dialog phoneLogin = shown(GarmeVikActivityPhoneLogin.class);
        type(phoneLogin, "garmevik_editTextAccount", "13800138005");
        type(phoneLogin, "garmevik_editTextPwd", "secret05");
        view(phoneLogin, "garmevik_btnLogin").performClick();
        submit(shown(GarmeVikActivityRealVerify.class), "钱七", ID_1);

        shown(GarmeVikActivityAuthentication.class);
        assertEquals(ID_1, backend.accounts.get("rvuser05").idcardNum);
        GarmeVikPhoneLocalUser.readLocalUser(launcher);
        GarmeVikPhoneLocalUser.searchLocalUserInfo(launcher, "rvuser05");
        assertEquals(ID_1, GarmeVikSDKBean.currentIDCardNumber);
        assertEquals("钱七", GarmeVikSDKBean.currentIDCardName);
    }
}

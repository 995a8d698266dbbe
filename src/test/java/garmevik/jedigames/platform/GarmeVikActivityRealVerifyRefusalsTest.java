package garmevik.jedigames.platform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformBackend;

import static garmevik.jedigames.platform.RealNameSteps.*;
import static garmevik.jedigames.platform.StandinSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GarmeVikActivityRealVerifyRefusalsTest {
    private static final PlatformBackend backend = StandinSupport.backend();

    @Test
    public void badInputIsRefusedAndBackingOutIsForcedOrGoesOnUnverified() {
        backend.config.put("show_idcard", "1");
        backend.config.put("is_force_idcard", 1);
        GarmeVikStartActivity launcher = launcher();
        register(backend, launcher, "rvuser02", "secret02");
        logIn(launcher, "rvuser02", "secret02");
        Dialog verify = shown(GarmeVikActivityRealVerify.class);

        submit(verify, "", ID_2);
        assertEquals("请输入正确姓名", ShadowToast.getTextOfLatestToast());
        submit(verify, "李四", ID_2.substring(0, 17));
        assertEquals("非法身份证号", ShadowToast.getTextOfLatestToast());
        submit(verify, "李四", ID_2.substring(0, 17) + "5");
        waitFor("the stand-in's refusal", () -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", backend.accounts.get("rvuser02").idcardNum);
        assertTrue(verify.isShowing());

        TextView agreement = view(verify, "garmevik_agreement");
        Spanned link = (Spanned) agreement.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals(GarmeVikActivityAgreement.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // Forced: backing out asks, and confirming returns to the login dialog without the game's callback.
        view(verify, "garmevik_btnBack").performClick();
        AlertDialog confirm = shown(AlertDialog.class);
        assertEquals("请实名认证后继续游戏。若退出实名认证界面，将会返回到登陆界面",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog login = shown(GarmeVikActivityLogin.class);
        assertNull(shadowOf(launcher).peekNextStartedActivity());

        // Not forced: backing out goes on to the game's callback unverified.
        backend.config.put("is_force_idcard", 0);
        type(login, "garmevik_editTextAccount", "rvuser02");
        type(login, "garmevik_editTextPwd", "secret02");
        view(login, "garmevik_btnLogin").performClick();
        view(shown(GarmeVikActivityRealVerify.class), "garmevik_btnBack").performClick();
        assertEquals(backend.accounts.get("rvuser02").userId, gameCallbackUserId(launcher));
        assertEquals("0", backend.accounts.get("rvuser02").idcardNum);
    }
}

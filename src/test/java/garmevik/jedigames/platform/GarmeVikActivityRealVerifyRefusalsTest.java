/*
 * Checks the refusals of the real-name dialog shown after login with verification forced by the
 * backend's config. An empty name and a 17-character number are refused locally by toasts; an
 * 18-character number reaches the backend, whose refusal leaves the stored number at "0" and the
 * dialog open. The agreement link starts the agreement activity. Backing out while forced asks
 * first and returns to the login dialog with no game callback; after the config is switched to not
 * forced, backing out goes on to the game unverified.
 */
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

import static garmevik.jedigames.platform.LoginSteps.*;
import static garmevik.jedigames.platform.RealNameSteps.ID_2;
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
        // show_idcard is a string and is_force_idcard a number; both are set before launch and
        // read on each login.
        backend.config.put("show_idcard", "1");
        backend.config.put("is_force_idcard", 1);
        GarmeVikStartActivity launcher = launch().get();
        register(launcher, "rvuser02", "secret02", "");
        submit(openLogin(launcher), "rvuser02", "secret02");
        Dialog verify = waitShown(GarmeVikActivityRealVerify.class);

        // Local check: an empty name gives a toast and no request.
        RealNameSteps.submit(verify, "", ID_2);
        assertEquals("请输入正确姓名", ShadowToast.getTextOfLatestToast());
        // Cutting the number to 17 characters is refused locally with an invalid-number toast.
        RealNameSteps.submit(verify, "李四", ID_2.substring(0, 17));
        assertEquals("非法身份证号", ShadowToast.getTextOfLatestToast());
        // Eighteen characters pass the local check, so the refusal arrives from the backend later
        // and the toast must be polled for; the stored number stays "0".
        RealNameSteps.submit(verify, "李四", ID_2.substring(0, 17) + "5");
        waitFor("the stand-in's refusal", () -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", backend.accounts.get("rvuser02").idcardNum);
        assertTrue(verify.isShowing());

        TextView agreement = view(verify, "garmevik_agreement");
        Spanned link = (Spanned) agreement.getText();
        // The first clickable span in the agreement text starts GarmeVikActivityAgreement from the
        // launcher.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals(GarmeVikActivityAgreement.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // Forced: backing out asks, and confirming returns to the login dialog without the game's callback.
        click(verify, "garmevik_btnBack");
        AlertDialog confirm = waitShown(AlertDialog.class);
        assertEquals("请实名认证后继续游戏。若退出实名认证界面，将会返回到登陆界面",
                shadowOf(confirm).getMessage().toString());
        // Confirming returns to the login dialog, and no activity start is queued on the launcher,
        // so the game never hears of the login.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog login = waitShown(GarmeVikActivityLogin.class);
        assertNull(shadowOf(launcher).peekNextStartedActivity());

        // Not forced: backing out goes on to the game's callback unverified.
        backend.config.put("is_force_idcard", 0);
        // The config change takes effect on this next login because it is read per login, not at
        // launch.
        submit(login, "rvuser02", "secret02");
        click(waitShown(GarmeVikActivityRealVerify.class), "garmevik_btnBack");
        assertEquals(backend.accounts.get("rvuser02").userId, waitGameCallback(launcher).getStringExtra("userId"));
        assertEquals("0", backend.accounts.get("rvuser02").idcardNum);
    }
}

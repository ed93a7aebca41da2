package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.ScreenRider.dialogTexts;
import static via.rider.activities.ScreenRider.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.frontend.entity.auth.WhoAmI;

/** The rider's payment jobs, run through the screens the app starts for them. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void aFriendsPromoCodeAddsRideCredit() {
        WhoAmI friend = ScreenRider.create("Ann");
        ScreenRider.signIn("Bob");

        PromoCodesActivity screen = submitPromoCode("R" + friend.getId());

        String shown = dialogTexts();
        assertTrue("shown: " + shown, shown.contains("ride credit added"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(String.valueOf(result.getExtras()), result.getStringExtra(
                "via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE").contains("5"));
    }

    @Test
    public void anUnknownPromoCodeIsRefused() {
        ScreenRider.signIn("Cid");

        PromoCodesActivity screen = submitPromoCode("NOSUCHCODE");

        String shown = dialogTexts();
        assertTrue("shown: " + shown, shown.contains("not valid"));
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse("the screen stays open for another code", screen.isFinishing());
    }

    /** Opens the promo code screen as the ride credit screen does, types the code and submits it. */
    private static PromoCodesActivity submitPromoCode(String code) {
        PromoCodesActivity screen = Robolectric.buildActivity(PromoCodesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PromoCodesActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.promo_code_et)).setText(code);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.findViewById(R.id.toolbarDone).performClick());
        waitUntil(() -> dialogTexts() != null);
        assertNotNull("no answer shown for " + code, dialogTexts());
        return screen;
    }
}

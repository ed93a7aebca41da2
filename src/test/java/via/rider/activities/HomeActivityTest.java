package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import via.rider.ViaRiderApplication;
import via.rider.fragments.WelcomeFragment;
import via.rider.managers.AppSettings;
import via.rider.repository.CredentialsRepository;

/** The app starts from the manifest and the launcher reaches its first screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void newRiderSeesTheWelcomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ViaRiderApplication);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.home_fragment_container) instanceof WelcomeFragment);
    }

    @Test
    public void signedInRiderGoesOnToTheMapScreen() {
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(7L, "token");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AppSettings.getInstance(activity).getActivityClass().getName(),
                next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

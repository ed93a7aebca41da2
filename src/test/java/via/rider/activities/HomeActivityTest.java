/*
 * Builds HomeActivity in the Robolectric application and checks where the launcher goes first. A
 * rider with no saved credentials sees WelcomeFragment, whose four pages show the community image
 * only on the last one. A rider with saved credentials is sent, after the launcher's backend
 * request, to the activity class AppSettings names, and HomeActivity finishes. BackendStandIn runs
 * for the class's tests.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import start.Screenshot;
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
        // Robolectric built the app's own application class, so the app's start-up code ran before
        // the screen was built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ViaRiderApplication);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Fragment commits run later on the main thread, so the looper is idled before the
        // container is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.home_fragment_container) instanceof WelcomeFragment);
    }

    @Test
    public void welcomePagesShowTheCommunityOnTheLastPageOnly() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.welcome_pager);
        // The pager has four pages, so index 3 is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, communityImageOnPage(pager, 0).getVisibility());

        // Passing false jumps to the page without a smooth scroll.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, communityImageOnPage(pager, 3).getVisibility());
        Screenshot.save(activity, "WelcomeLastPage");
    }

    private static View communityImageOnPage(ViewPager pager, int page) {
        // The adapter hands back the fragment for the page. requireView throws if that fragment
        // has no view yet.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return fragment.requireView().findViewById(R.id.ivPeopleCommunity);
    }

    @Test
    public void signedInRiderGoesOnToTheMapScreen() {
        // Saving an id and token makes the launcher treat the rider as signed in.
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(7L, "token");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The launcher asks the backend for the rider configuration first.
        Intent next = ScreenRider.waitForNextActivity(activity);
        assertNotNull(next);
        assertEquals(AppSettings.getInstance(activity).getActivityClass().getName(),
                next.getComponent().getClassName());
        // The launcher closes itself once it has started the next screen.
        assertTrue(activity.isFinishing());
    }
}

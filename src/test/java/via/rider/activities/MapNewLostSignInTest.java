package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.CredentialsRepository;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.states.AuthErrorState;

/** A sign-in the backend no longer takes, found on the state machine's map screen, signs the rider out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewLostSignInTest extends MapNewBackend {

    @Test
    public void aRefusedSignInOnTheMapSignsTheRiderOut() {
        WhoAmI rider = ScreenRider.signIn("Lia");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher screen sends the signed-in rider on to the map; this checks where it goes,
        // and the map is built from that intent afterwards.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Intent next = ScreenRider.waitForNextActivity(home);
        assertEquals(MapActivityNew.class.getName(), next.getComponent().getClassName());
        // Meanwhile the backend stopped taking the sign-in the app holds (a token it no longer knows).
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(rider.getId(), "revoked");
        // The map is built only after the credentials are replaced, so its requests carry the
        // revoked token.
        MapActivityNew map = Robolectric.buildActivity(MapActivityNew.class, next).setup().get();
        // Waits up to 20 s for the sign-out's restart; peek leaves the intent in place for
        // getNextStartedActivity below.
        MapScreenTest.run(() -> shadowOf(map).peekNextStartedActivity() != null, 20_000);

        // The machine's auth error comes back to the screen, which signs out as every screen does on
        // an AuthError: the sign-in is dropped and the app starts over at its launcher.
        assertTrue(RiderStateMachine.getInstance().getState() instanceof AuthErrorState);
        Intent restart = shadowOf(map).getNextStartedActivity();
        assertNotNull("the rider was not signed out", restart);
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // Signing out must also drop the stored credentials.
        assertFalse(new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().isPresent());
        assertTrue(ViaRiderApplication.getInstance().isAuthErrorLogout());
    }
}

package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.ScreenRider.waitForNextActivity;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import io.reactivex.Single;
import via.rider.exception.GeocodeException;
import via.rider.managers.AppSettings;
import via.rider.model.AddressEntity;
import via.rider.model.ProposalDeeplink;
import via.rider.util.AddressResultForwarder;
import via.rider.util.DeeplinkNotificationCustomizer;
import via.rider.util.address.finder.AddressResult;

/** Links and push taps: DeeplinkingActivity hands them to the launcher, which takes a signed-in rider to the map. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void aBookingLinkReachesTheMapWithItsTrip() {
        // The launcher takes only a signed-in rider on to the map, so each routing test signs in
        // first.
        ScreenRider.signIn("Hal");
        // The link names each endpoint and gives its coordinates, plus a passenger count of 2. The
        // assertions expect all of these back in the map's ProposalDeeplink extra.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("rider://book?origin=Home&origin_lat=40.7128&origin_lng=-74.006"
                        + "&destination=Work&destination_lat=40.758&destination_lng=-73.9855&passengers_count=2"));

        Intent map = throughLauncher(link);

        ProposalDeeplink trip = map.getParcelableExtra("proposal_deeplink_extra");
        assertEquals("Home", trip.getPickupAddress());
        assertEquals("Work", trip.getDestinationAddress());
        assertEquals(2, trip.getPassengersCount());
        // The coordinate is a double, so it is compared within 1e-6 rather than exactly.
        assertEquals(40.758, trip.getDestinationLatLng().getLat(), 1e-6);
    }

    /** A link's pickup or dropoff whose lookup finds no address fails its resolution rather than waiting on. */
    @Test
    public void aLookupThatFindsNoAddressFails() {
        // A Single must end in success or error. Forwarding a result whose entity is null has to
        // end it with GeocodeException, which test() captures without blocking.
        Single.<AddressEntity>create(e -> new AddressResultForwarder(e).onResult(new AddressResult((AddressEntity) null)))
                .test().assertError(GeocodeException.class);
    }

    @Test
    public void aRateRidePushOpensTheMapOnTheRatingPage() throws Exception {
        ScreenRider.signIn("Ida");
        Bundle push = new Bundle();
        push.putString("type", "rate");
        push.putString("ride_id", "1234");
        push.putString("push_title", "How was your ride?");
        NotificationCompat.Builder notification = new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "rides");
        // The customizer sets the notification's content intent from the push bundle, and the
        // built notification's contentIntent is the tap.
        new DeeplinkNotificationCustomizer().customize(notification, push);
        PendingIntent tap = notification.build().contentIntent;

        // The shadow reveals the intent the PendingIntent would launch, so the tap can be replayed
        // through the launcher.
        Intent map = throughLauncher(shadowOf(tap).getSavedIntent());

        assertEquals("rate_ride_page", map.getStringExtra("page"));
        assertEquals("1234", map.getStringExtra("ride_id"));
        assertTrue(map.getBooleanExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA", false));
    }

    @Test
    public void aLaterRateRidePushOpensItsOwnRide() throws Exception {
        ratePushTap("1234");
        // Sleeping 2 ms means the two taps are not built within the same millisecond.
        Thread.sleep(2);

        PendingIntent later = ratePushTap("5678");

        // Android matches PendingIntents that differ only in extras, so this checks that the later
        // tap carries its own ride id and not the first one's.
        assertEquals("5678", shadowOf(later).getSavedIntent().getStringExtra("ride_id"));
    }

    /** The tap action of a rate push for the ride, as the customizer sets it on the notification. */
    private static PendingIntent ratePushTap(String rideId) {
        Bundle push = new Bundle();
        push.putString("type", "rate");
        push.putString("ride_id", rideId);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "rides");
        new DeeplinkNotificationCustomizer().customize(notification, push);
        return notification.build().contentIntent;
    }

    /** Starts DeeplinkingActivity with the intent and follows it through the launcher; returns the map's intent. */
    private static Intent throughLauncher(Intent intent) {
        // Aims the intent explicitly at DeeplinkingActivity, which is the same whether it came
        // from a link or a push.
        intent.setClassName(RuntimeEnvironment.getApplication(), DeeplinkingActivity.class.getName());
        DeeplinkingActivity deeplinking = Robolectric.buildActivity(DeeplinkingActivity.class, intent).setup().get();
        // The deeplinking screen must start HomeActivity and finish itself instead of staying in
        // the back stack.
        Intent home = waitForNextActivity(deeplinking);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(deeplinking.isFinishing());

        HomeActivity launcher = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent map = waitForNextActivity(launcher);
        // The map's class is read from AppSettings rather than fixed here, so the check holds
        // whichever map activity the settings name.
        assertEquals(AppSettings.getInstance(RuntimeEnvironment.getApplication()).getActivityClass().getName(),
                map.getComponent().getClassName());
        return map;
    }
}

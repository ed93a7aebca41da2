package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.JobSteps.clientInfo;
import static via.rider.activities.JobSteps.send;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.ProposalsRequest;
import via.rider.frontend.request.StartVerificationRequest;
import via.rider.frontend.request.VerificationCheckRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.repository.CredentialsRepository;

/** Sets up a rider with the backend stand-in as the app's own requests would, for the screen tests. */
final class ScreenRider {

    private static final AtomicInteger PHONES = new AtomicInteger(5550500);
    static final LatLng HOME = new LatLng(40.7128, -74.0060);
    static final LatLng WORK = new LatLng(40.7580, -73.9855);

    private ScreenRider() {
    }

    static String newPhone() {
        // The first call gives "+12125550501".
        return "+1212" + PHONES.incrementAndGet();
    }

    /** Creates an account through the sign-up requests; does not sign the app in. */
    static WhoAmI create(String first) {
        return create(first, "+1", newPhone());
    }

    /** Creates an account for a phone of the country with this calling code. */
    static WhoAmI create(String first, String countryCode, String phone) {
        send(new StartVerificationRequest(null, phone, countryCode, VerificationType.SMS, null, clientInfo(),
                JobSteps::answer, JobSteps::answer, "phone"));
        send(new VerificationCheckRequest(null, phone, countryCode, BackendStandIn.verificationCode(phone), null,
                clientInfo(), JobSteps::answer, JobSteps::answer, "phone"));
        RiderInfo info = new RiderInfo(new PersonName(first, "Rider", null),
                new ContactDetails(phone.substring(1) + "@example.com", phone, null, false, false),
                "secret", null, null, null, null, null, null);
        Object created = send(new CreateAccountRequest(info, clientInfo(), null, HOME,
                JobSteps::answer, JobSteps::answer, "en"));
        return ((CreateAccountResponse) created).getWhoAmI();
    }

    /** Creates an account and signs the app in with it, as a finished login leaves the app. */
    static WhoAmI signIn(String first) {
        return signIn(create(first));
    }

    static WhoAmI signIn(WhoAmI rider) {
        // Saved credentials are what leave the app signed in; the account itself already exists.
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(rider.getId(), rider.getAuthToken());
        return rider;
    }

    /** Asks for a ride from HOME to WORK as the booking screen does; returns the proposal. */
    static ProposalResponse propose(WhoAmI rider) {
        RideRequest ride = new RideRequest(rider.getId(), new EnteredLocation(HOME, "Home", "Home", true),
                new EnteredLocation(WORK, "Work", "Work", true), 1, null, null, null, null);
        return (ProposalResponse) send(new ProposalsRequest(rider, null, ride, null, clientInfo(), true, true, null,
                true, true, true, true, true, true, JobSteps::answer, JobSteps::answer));
    }

    /** Books a ride from HOME to WORK; returns its id. */
    static Long bookRide(WhoAmI rider) {
        Long proposalId = propose(rider).getProposal().getProposalId();
        // The proposal must be accepted to become a booked ride with an id.
        Object booked = send(new AcceptProposalRequest(rider, null, proposalId, RideSupplier.VIA, clientInfo(),
                null, null, null, JobSteps::answer, JobSteps::answer));
        return ((AcceptProposalResponse) booked).getRideDetails().getRideId();
    }

    /** The rider's account as the backend holds it now. */
    static GetAccountResponse account(WhoAmI rider) {
        return (GetAccountResponse) send(new GetAccountRequest(rider, null, clientInfo(), false,
                JobSteps::answer, JobSteps::answer));
    }

    /** Cancels a booked ride, so it moves into the rider's history. */
    static void cancelRide(WhoAmI rider, Long rideId) {
        send(new CancelRideRequest(rider, null, rideId, clientInfo(), RideSupplier.VIA,
                JobSteps::answer, JobSteps::answer));
    }

    /** Another rider's past ride from Home to Work makes both places known to the Google stand-in. */
    static void knownPlaces() {
        // A separate rider is used, so the test rider's own history stays empty.
        WhoAmI other = create("Ola");
        cancelRide(other, bookRide(other));
    }

    /** The device reports the rider at this place. */
    static void standAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first, so the app is allowed to read the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Stamped with the current time so the fix reads as fresh.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The texts a view tree shows, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view's whole subtree is skipped, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialog on screen, or null when none shows. */
    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts; null also when it has been dismissed.
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
    }

    /** The dialog of the type on screen, if one shows. */
    static Dialog shownDialog(Class<? extends Dialog> type) {
        // Searches every shown dialog, since the wanted one need not be the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** The first text field in a view tree (a custom input keeps its field inside). */
    static EditText firstEditText(View v) {
        // Depth-first in child order, so the first field laid out wins.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The phone login screen, opened as the welcome screen opens it. */
    static LoginPhoneActivity openPhoneLogin() {
        LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class,
                LoginPhoneActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** Types the phone on the phone login screen, taps on, and returns the screen it starts. */
    static Intent typePhoneOnLoginScreen(LoginPhoneActivity login, String phone) {
        ((EditText) login.findViewById(R.id.cell_phone)).setText(phone);
        ShadowLooper.idleMainLooper();
        // The layout shows either the toolbar button or the continue button; whichever is shown is
        // tapped.
        View go = login.findViewById(R.id.toolbar_button).isShown()
                ? login.findViewById(R.id.toolbar_button) : login.findViewById(R.id.btnContinue);
        assertTrue(go.performClick());
        Intent next = waitForNextActivity(login);
        assertNotNull("the login screen opened nothing", next);
        return next;
    }

    /** Types the phone on the login screen, taps on, and opens the code screen it starts. */
    static EnterVerificationCodeActivity openCodeScreen(String phone) {
        LoginPhoneActivity login = openPhoneLogin();
        Intent next = typePhoneOnLoginScreen(login, phone);
        assertEquals(EnterVerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        // The login screen adds "+1" to the typed phone, so the code is looked up under that.
        assertNotNull("no code was texted to " + phone, BackendStandIn.verificationCode("+1" + phone));
        JobSteps.screenshot(login, "PhoneLogin");
        EnterVerificationCodeActivity screen = Robolectric.buildActivity(EnterVerificationCodeActivity.class, next)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static Intent waitForNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in an array the lambda can
        // write to.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper while the backend answers, until the condition holds or 15 s pass. */
    static void waitUntil(BooleanSupplier condition) {
        // On timeout the method just returns; callers assert the condition themselves.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                // The pause lets the backend's threads answer between looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared.
                Thread.currentThread().interrupt();
            }
        }
        // One last pass runs work posted by the final answer.
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the type in the tree under view, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // A view that is not a group ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

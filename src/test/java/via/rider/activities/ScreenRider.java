package via.rider.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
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
import via.rider.infra.frontend.BaseRequest;
import via.rider.repository.CredentialsRepository;
import via.rider.util.ClientInfoFactory;

/** Sets up a rider with the backend stand-in as the app's own requests would, for the screen tests. */
final class ScreenRider {

    private static final AtomicInteger PHONES = new AtomicInteger(5550500);
    static final LatLng HOME = new LatLng(40.7128, -74.0060);
    static final LatLng WORK = new LatLng(40.7580, -73.9855);

    private ScreenRider() {
    }

    static String newPhone() {
        return "+1212" + PHONES.incrementAndGet();
    }

    /** Creates an account through the sign-up requests; does not sign the app in. */
    static WhoAmI create(String first) {
        String phone = newPhone();
        send(new StartVerificationRequest(null, phone, "+1", VerificationType.SMS, null, clientInfo(),
                ScreenRider::answer, ScreenRider::answer, "phone"));
        send(new VerificationCheckRequest(null, phone, "+1", BackendStandIn.verificationCode(phone), null,
                clientInfo(), ScreenRider::answer, ScreenRider::answer, "phone"));
        RiderInfo info = new RiderInfo(new PersonName(first, "Rider", null),
                new ContactDetails(phone.substring(1) + "@example.com", phone, null, false, false),
                "secret", null, null, null, null, null, null);
        Object created = send(new CreateAccountRequest(info, clientInfo(), null, HOME,
                ScreenRider::answer, ScreenRider::answer, "en"));
        return ((CreateAccountResponse) created).getWhoAmI();
    }

    /** Creates an account and signs the app in with it, as a finished login leaves the app. */
    static WhoAmI signIn(String first) {
        WhoAmI rider = create(first);
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(rider.getId(), rider.getAuthToken());
        return rider;
    }

    /** Books a ride from HOME to WORK; returns its id. */
    static Long bookRide(WhoAmI rider) {
        RideRequest ride = new RideRequest(rider.getId(), new EnteredLocation(HOME, "Home", "Home", true),
                new EnteredLocation(WORK, "Work", "Work", true), 1, null, null, null, null);
        Object proposals = send(new ProposalsRequest(rider, null, ride, null, clientInfo(), true, true, null,
                true, true, true, true, true, true, ScreenRider::answer, ScreenRider::answer));
        Long proposalId = ((ProposalResponse) proposals).getProposal().getProposalId();
        Object booked = send(new AcceptProposalRequest(rider, null, proposalId, RideSupplier.VIA, clientInfo(),
                null, null, null, ScreenRider::answer, ScreenRider::answer));
        return ((AcceptProposalResponse) booked).getRideDetails().getRideId();
    }

    /** The rider's account as the backend holds it now. */
    static GetAccountResponse account(WhoAmI rider) {
        return (GetAccountResponse) send(new GetAccountRequest(rider, null, clientInfo(), false,
                ScreenRider::answer, ScreenRider::answer));
    }

    /** Cancels a booked ride, so it moves into the rider's history. */
    static void cancelRide(WhoAmI rider, Long rideId) {
        send(new CancelRideRequest(rider, null, rideId, clientInfo(), RideSupplier.VIA,
                ScreenRider::answer, ScreenRider::answer));
    }

    /** The texts a view tree shows, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
    }

    /** The first text field in a view tree (a custom input keeps its field inside). */
    static EditText firstEditText(View v) {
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

    static Intent waitForNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper while the backend answers, until the condition holds or 15 s pass. */
    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static final AtomicReference<Object> ANSWER = new AtomicReference<>();

    private static void answer(Object o) {
        ANSWER.set(o);
    }

    private static Object send(BaseRequest<?, ?> request) {
        ANSWER.set(null);
        request.send();
        waitUntil(() -> ANSWER.get() != null);
        assertNotNull("no answer from " + request.getClass().getSimpleName(), ANSWER.get());
        return ANSWER.get();
    }

    private static via.rider.frontend.entity.clientinfo.ClientInfo clientInfo() {
        return new ClientInfoFactory(RuntimeEnvironment.getApplication()).buildClientInfo();
    }
}

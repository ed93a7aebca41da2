/*
 * Drives the app's request classes against a local backend that BackendStandIn starts once for the
 * whole class on port 8765. Each test signs up its own fresh phone number, so no test sees
 * another's rides. Both listeners of every request write into the shared `answer` reference.
 * `send` clears that reference, sends the request and pumps the main looper until either the
 * parsed response or an error object arrives. Each test then checks the answer's type. The helpers
 * follow the app's order: start verification, check the texted code, create the account, get
 * proposals, accept one.
 */
package via.rider.frontend.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import via.rider.frontend.entity.auth.AccountType;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.DoubleBookingError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.util.ClientInfoFactory;

/** The app's request classes reach the backend and bring back its answers and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class RiderApiTest {

    /**
     * Numbers come from one counter shared by all tests in the class, so each phone number is new.
     * The first call to newPhone gives "+12125550101".
     */
    private static final AtomicInteger PHONES = new AtomicInteger(5550100);
    private static final LatLng HOME = new LatLng(40.7128, -74.0060);
    private static final LatLng WORK = new LatLng(40.7580, -73.9855);

    /**
     * The success listener and the error listener both store here, so null means no answer yet.
     * JUnit makes a new test instance for each test, so this reference is never shared between
     * tests.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before any test. stopBackend shuts the backend down after the last test.
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void signInByPhoneWithTheTextedCode() {
        String phone = newPhone();
        startVerification(phone);

        // The code is read back from the backend, as if the rider had read it from the text
        // message.
        Object checked = checkCode(phone, BackendStandIn.verificationCode(phone));

        assertTrue(String.valueOf(checked), ((VerificationResponse) checked).isSuccess());
    }

    @Test
    public void wrongVerificationCodeIsAUserError() {
        String phone = newPhone();
        startVerification(phone);
        // Always sends a code that differs from the issued one: "1111" when the issued code is
        // "0000", and "0000" otherwise.
        String wrong = "0000".equals(BackendStandIn.verificationCode(phone)) ? "1111" : "0000";

        Object checked = checkCode(phone, wrong);

        assertTrue(String.valueOf(checked), checked instanceof PhoneVerificationUserError);
        // The phone number itself was accepted; only the code was wrong.
        assertFalse(((PhoneVerificationUserError) checked).isIllegalPhone());
    }

    @Test
    public void proposalsForAPickupAndDropoff() {
        WhoAmI rider = signUp();

        Object proposals = getProposals(rider, HOME, WORK);

        assertNotNull(String.valueOf(proposals), ((ProposalResponse) proposals).getProposal().getProposalId());
    }

    @Test
    public void proposalsWithPickupAtTheDropoffAreRefused() {
        WhoAmI rider = signUp();

        // Pickup and dropoff are the same point.
        Object proposals = getProposals(rider, HOME, HOME);

        assertTrue(String.valueOf(proposals), proposals instanceof RideRequestRefused);
    }

    @Test
    public void bookingAProposalGivesARide() {
        WhoAmI rider = signUp();

        Object booked = book(rider, proposalId(rider));

        assertNotNull(String.valueOf(booked), ((AcceptProposalResponse) booked).getRideDetails().getRideId());
    }

    @Test
    public void bookingASecondRideWhileOneIsActiveIsRefused() {
        WhoAmI rider = signUp();
        // The first booking leaves the rider with an active ride. The second proposal is fetched
        // after that booking, so only the booking step can refuse it.
        book(rider, proposalId(rider));

        Object second = book(rider, proposalId(rider));

        assertTrue(String.valueOf(second), second instanceof DoubleBookingError);
    }

    @Test
    public void historyShowsABookedRide() {
        WhoAmI rider = signUp();
        Long rideId = rideId(rider);

        Object details = send(new RideHistoryDetailsRequest(rider, rideId, null, clientInfo(),
                answer::set, answer::set));

        assertEquals(String.valueOf(details), rideId,
                ((RideHistoryDetailsResponse) details).getRideHistoryDetails().getRideId());
    }

    @Test
    public void historyOfAnUnknownRideIsNoSuchRide() {
        WhoAmI rider = signUp();

        // An id the test expects no ride to have.
        Object details = send(new RideHistoryDetailsRequest(rider, 999999L, null, clientInfo(),
                answer::set, answer::set));

        assertTrue(String.valueOf(details), details instanceof NoSuchRide);
    }

    @Test
    public void supportListsActionsForARide() {
        WhoAmI rider = signUp();
        Long rideId = rideId(rider);

        Object actions = send(new SupportActionsListRequest(rider, null, clientInfo(), "1", rideId,
                answer::set, answer::set));

        assertFalse(String.valueOf(actions), ((GetSupportActionsListResponse) actions).getActions().isEmpty());
    }

    @Test
    public void supportWithAStaleSignInIsAnAuthError() {
        WhoAmI rider = signUp();
        Long rideId = rideId(rider);
        // Same rider id as the real account, but with a token the backend never issued.
        WhoAmI stale = new WhoAmI(AccountType.RIDER, rider.getId(), "stale-token");

        Object actions = send(new SupportActionsListRequest(stale, null, clientInfo(), "1", rideId,
                answer::set, answer::set));

        assertTrue(String.valueOf(actions), actions instanceof AuthError);
    }

    // ---------------------------------------------------------------- the app's calls, in order

    private static String newPhone() {
        return "+1212" + PHONES.incrementAndGet();
    }

    private static ClientInfo clientInfo() {
        // Built fresh for every request from the Robolectric application.
        return new ClientInfoFactory(RuntimeEnvironment.getApplication()).buildClientInfo();
    }

    private void startVerification(String phone) {
        Object started = send(new StartVerificationRequest(null, phone, "+1", VerificationType.SMS, null,
                clientInfo(), answer::set, answer::set, "phone"));
        // Fails here, so that no later step runs on a verification that never started.
        assertTrue(String.valueOf(started), ((VerificationResponse) started).isSuccess());
    }

    /** As EnterVerificationCodeActivity sends it: phone, country code, then the code. */
    private Object checkCode(String phone, String code) {
        return send(new VerificationCheckRequest(null, phone, "+1", code, null, clientInfo(),
                answer::set, answer::set, "phone"));
    }

    private WhoAmI signUp() {
        String phone = newPhone();
        startVerification(phone);
        // The result is not checked. Account creation below depends on this step having succeeded.
        checkCode(phone, BackendStandIn.verificationCode(phone));
        RiderInfo info = new RiderInfo(new PersonName("Ada", "Rider", null),
                new ContactDetails(phone.substring(1) + "@example.com", phone, null, false, false),
                "secret", null, null, null, null, null, null);
        Object created = send(new CreateAccountRequest(info, clientInfo(), null, HOME,
                answer::set, answer::set, "en"));
        // The returned id and token identify the rider in every later request.
        return ((CreateAccountResponse) created).getWhoAmI();
    }

    /** As ProposalsRepository sends it. */
    private Object getProposals(WhoAmI rider, LatLng from, LatLng to) {
        // Both points are wrapped as entered locations labelled "From" and "To".
        RideRequest ride = new RideRequest(rider.getId(), new EnteredLocation(from, "From", "From", true),
                new EnteredLocation(to, "To", "To", true), 1, null, null, null, null);
        return send(new ProposalsRequest(rider, null, ride, null, clientInfo(), true, true, null,
                true, true, true, true, true, true, answer::set, answer::set));
    }

    private Long proposalId(WhoAmI rider) {
        // If the backend refuses, the answer is an error object, and this cast fails the test with
        // a ClassCastException.
        return ((ProposalResponse) getProposals(rider, HOME, WORK)).getProposal().getProposalId();
    }

    private Object book(WhoAmI rider, Long proposalId) {
        return send(new AcceptProposalRequest(rider, null, proposalId, RideSupplier.VIA, clientInfo(), null, null,
                null, answer::set, answer::set));
    }

    private Long rideId(WhoAmI rider) {
        // Makes a full proposal-then-book round trip and keeps only the new ride's id.
        return ((AcceptProposalResponse) book(rider, proposalId(rider))).getRideDetails().getRideId();
    }

    /** Sends the request and runs the main looper until one of its listeners has answered. */
    private Object send(BaseRequest<?, ?> request) {
        // Cleared first, so an answer left over from the previous request is not taken as this
        // one's.
        answer.set(null);
        request.send();
        // Waits up to 15 seconds in total.
        long deadline = System.currentTimeMillis() + 15_000;
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            // Runs the tasks queued on the main looper, which is where the listeners get called.
            // The short sleep gives other threads time to make progress between passes.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. From then on each sleep throws at once, so the loop
                // spins without pausing until an answer arrives or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // On timeout, the failure message names the request class that got no answer.
        assertNotNull("no answer from " + request.getClass().getSimpleName(), answer.get());
        return answer.get();
    }
}

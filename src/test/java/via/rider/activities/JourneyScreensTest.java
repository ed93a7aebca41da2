package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.JobSteps.shown;
import static via.rider.activities.ScreenRider.dialogTexts;
import static via.rider.activities.ScreenRider.waitUntil;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.analytics.logs.trip.publictransport.PublicTransportTimetableImperssionAnalyticsLog;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.adapters.PrescheduledRecurringRidesAdapter;
import via.rider.frontend.entity.payment.AccountContext;
import via.rider.frontend.entity.ride.recurring.DisplayTime;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.ScheduleBanner;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.request.BookRecurringPreScheduledRideRequest;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.WheelTimePicker;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.PoiType;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.repository.ViaRiderDatabaseManager;
import via.rider.repository.entities.PoiEntity;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.PublicTransportTimetableResponse;

/** The rider's journey screens: a multi-leg route, concessions, sharing a referral code. */
@RunWith(RobolectricTestRunner.class)
public class JourneyScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class. The wheelchair test stops it and starts it again on the same
        // port.
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theRouteScreenShowsTheProposedLegs() {
        // propose needs the signed-in rider and returns a proposal whose UUID, id, expiry and
        // request id feed the route intent.
        ProposalResponse proposals = ScreenRider.propose(ScreenRider.signIn("Rae"));

        Intent intent = MultilegRouteActivity.createIntent(RuntimeEnvironment.getApplication(),
                proposals.getProposal().getProposalUUID(), null, "USD", proposals.getProposal().getProposalId(),
                proposals.getProposal().getTimeToExpiry(), 60L, null, proposals.getRequestId(), "proposal");
        MultilegRouteActivity screen = JobSteps.start(MultilegRouteActivity.class, intent);
        RecyclerView legs = screen.findViewById(R.id.recyclerView);
        // The legs load asynchronously, so the test waits for an adapter with at least one row
        // before it asserts.
        waitUntil(() -> legs.getAdapter() != null && legs.getAdapter().getItemCount() > 0);

        JobSteps.screenshot(screen, "MultilegRoute");
        String shown = shown(screen);
        assertTrue(shown, shown.contains("Home") && shown.contains("Work"));
        // dialogTexts returns null when no dialog is showing, so this asserts that no error dialog
        // appeared.
        assertEquals(null, dialogTexts());
    }

    @Test
    public void aRouteForAnUnknownProposalIsRefusedAndTheScreenCloses() {
        ScreenRider.signIn("Yan");

        MultilegRouteActivity screen = JobSteps.start(MultilegRouteActivity.class, MultilegRouteActivity.createIntent(
                RuntimeEnvironment.getApplication(), "no-such-proposal", null, "USD", 1L, 60.0, 60L, null, null, "proposal"));
        waitUntil(() -> dialogTexts() != null);

        assertTrue("shown: " + dialogTexts(), String.valueOf(dialogTexts()).contains("No such proposal"));
        // Pressing the dialog's positive button must close the route screen, which is checked once
        // the looper has run.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBookedFutureRideIsListedAndCanBeCancelled() {
        WhoAmI rider = ScreenRider.signIn("Una");
        ProposalResponse proposal = ScreenRider.propose(rider);
        // Pickup is in epoch seconds, 600 s (ten minutes) from now. Dropoff is 900 s after pickup.
        long pickup = System.currentTimeMillis() / 1000 + 600;
        // The ride is booked with a direct request so the list screen has something to show.
        // JobSteps::answer receives both the success and the failure callback.
        JobSteps.send(new BookRecurringPreScheduledRideRequest(rider, null, proposal.getProposal().getProposalUUID(), null,
                new PrescheduledRecurringSeriesRideDetails(pickup, pickup + 900, "pickup", null, null, null, null, null),
                new PrescheduledRecurringSeriesDetails(home(), work(), 1, RecurringType.OT, null, null, null),
                null, null, JobSteps.clientInfo(), null, null, new AccountContext(null), JobSteps::answer, JobSteps::answer));

        // Opened as the side menu does, outside the proposal flow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyNextJourneysActivity.class)
                .putExtra(MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA, false)
                .putExtra(MyNextJourneysActivity.ORIGIN_EXTRA, "side_menu");
        MyNextJourneysActivity screen = JobSteps.start(MyNextJourneysActivity.class, intent);
        RecyclerView rides = screen.findViewById(R.id.prescheduledRides);
        waitUntil(() -> rides.getAdapter() != null && rides.getAdapter().getItemCount() > 0);
        // Laying out the list creates row views, without which getChildAt(0) has nothing to
        // return.
        JobSteps.layout(rides);
        JobSteps.screenshot(screen, "MyNextJourneys");
        String shown = shown(screen);
        assertTrue(shown, shown.contains("Home") && shown.contains("Work"));

        // Tapping cancel on the first row must first ask for confirmation. Only after the positive
        // button does the test wait for the list to empty.
        assertTrue(rides.getChildAt(0).findViewById(R.id.tvCancelRide).performClick());
        waitUntil(() -> dialogTexts() != null);
        assertNotNull("no confirmation asked", dialogTexts());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick());
        waitUntil(() -> rides.getAdapter().getItemCount() == 0);

        assertEquals(0, rides.getAdapter().getItemCount());
    }

    @Test
    public void cancellingAScheduledRideWithoutATimeTakesItOffTheList() {
        PrescheduledRecurringSeriesRide untimed = ride(1, null);
        // Three rides in series 1, where the first has no pickup time. Removing it must leave the
        // other two.
        PrescheduledRecurringRidesAdapter adapter = ridesAdapter(untimed, ride(2, 1_900_000_000L), ride(3, 1_900_090_000L));

        adapter.removeRide(untimed);

        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void refreshingTheScheduledRidesTellsTheListOnlyTheRowsThatChanged() {
        PrescheduledRecurringRidesAdapter adapter = ridesAdapter(ride(1, 1_900_000_000L), ride(2, 1_900_090_000L));
        // The counter starts at 2 and moves only on insert and remove notifications. If the
        // adapter reported the refresh as a whole-data change, the counter would stay at 2 against
        // 3 items.
        int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { rows[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { rows[0] -= count; }
        });

        // Series 1 now holds three rides. The third is 180,000 s (two days and four hours) after
        // the first, so it is a new row that must be announced as inserted.
        adapter.updateRides(Collections.singletonList(new PrescheduledRecurringSeries(1L, null, 3)),
                Arrays.asList(ride(1, 1_900_000_000L), ride(2, 1_900_090_000L), ride(3, 1_900_180_000L)), true);

        assertEquals(3, adapter.getItemCount());
        assertEquals(adapter.getItemCount(), rows[0]);
    }

    @Test
    public void aScheduledRideWhoseSeriesIsUnknownGetsNoRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No series list is given, so the one ride belongs to no known series.
        PrescheduledRecurringRidesAdapter adapter = new PrescheduledRecurringRidesAdapter(activity,
                Collections.emptyList(), Collections.singletonList(ride(1, 1_900_000_000L)), null, null, false);
        PrescheduledRecurringRidesAdapter.RideViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);

        // Binding a ride whose series is missing hides the row rather than failing.
        adapter.bindViewHolder(row, 0);

        assertEquals(View.GONE, row.itemView.getVisibility());
    }

    @Test
    public void cancellingASeriesAlsoDropsItsRidesOnOtherDays() {
        PrescheduledRecurringRidesAdapter adapter = ridesAdapter(ride(1, 1_900_000_000L), ride(2, 1_900_090_000L));
        // The selected date is in milliseconds, at ride 1's pickup. Ride 2 is 90,000 s (25 hours)
        // later, on another day and outside the filter.
        adapter.setSelectedDate(new Date(1_900_000_000_000L));

        adapter.removeSeries(new PrescheduledRecurringSeries(1L, null, 2));
        // Clearing the date shows every remaining ride. A count of 0 proves ride 2 went with the
        // series even though its day was filtered out.
        adapter.setSelectedDate(null);

        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void anEditedScheduledRideWithANewCostIsRedrawn() {
        PrescheduledRecurringRidesAdapter adapter = ridesAdapter(ride(1, 1_900_000_000L));
        // Counts rows reported as changed. The edit keeps the pickup time, so exactly one change
        // notification is expected.
        int[] changed = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count) { changed[0] += count; }
        });
        PrescheduledRecurringSeriesRide edited = ride(1, 1_900_000_000L);
        edited.getPrescheduledRecurringSeriesRideDetails().setRideCost("$5");

        adapter.updateRides(Collections.emptyList(), Collections.singletonList(edited), false);

        assertEquals(1, changed[0]);
    }

    @Test
    public void anEditedScheduledRideWithANewTimeReplacesItsRow() {
        PrescheduledRecurringRidesAdapter adapter = ridesAdapter(ride(1, 1_900_000_000L));

        // The same ride id moved 3,600 s (one hour) later. The count staying at 1 means the old
        // row was replaced, not kept next to a new one.
        adapter.updateRides(Collections.emptyList(), Collections.singletonList(ride(1, 1_900_003_600L)), false);

        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void anEditedSeriesShowsItsNewRideOnTheChosenDay() {
        PrescheduledRecurringRidesAdapter adapter = ridesAdapter(ride(1, 1_900_000_000L));
        adapter.setSelectedDate(new Date(1_900_000_000_000L));

        // Ride 2 is 600 s after ride 1, on the same chosen day, so it must appear beside ride 1: 2
        // rows.
        adapter.updateRides(Collections.emptyList(), Arrays.asList(ride(1, 1_900_000_000L), ride(2, 1_900_000_600L)), false);

        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void anEditedSeriesNoLongerHoldingARideOnAnotherDayDropsIt() {
        PrescheduledRecurringRidesAdapter adapter = ridesAdapter(ride(1, 1_900_000_000L), ride(2, 1_900_090_000L));
        adapter.setSelectedDate(new Date(1_900_000_000_000L));

        // The update leaves out ride 2, which sits 25 hours later on another day. After the date
        // filter is cleared, only ride 1 remains.
        adapter.updateRides(Collections.emptyList(), Collections.singletonList(ride(1, 1_900_000_000L)), false);
        adapter.setSelectedDate(null);

        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void anEditedSeriesIsListedWholeWhileAllRidesAreShown() {
        PrescheduledRecurringRidesAdapter adapter = ridesAdapter(ride(1, 1_900_000_000L));
        adapter.setSelectedDate(new Date(1_900_000_000_000L));
        // With the date filter cleared, the selected date no longer limits the list. So ride 2, 25
        // hours later, still counts toward the expected 2.
        adapter.setDateFilterCleared(true);

        adapter.updateRides(Collections.emptyList(), Arrays.asList(ride(1, 1_900_000_000L), ride(2, 1_900_090_000L)), false);

        assertEquals(2, adapter.getItemCount());
    }

    /** The scheduled-rides list of one series, as the scheduled rides screen builds it. */
    private static PrescheduledRecurringRidesAdapter ridesAdapter(PrescheduledRecurringSeriesRide... rides) {
        // The one series gets a ride count equal to the number of rides passed in.
        return new PrescheduledRecurringRidesAdapter(Robolectric.buildActivity(Activity.class).setup().get(),
                Collections.singletonList(new PrescheduledRecurringSeries(1L, null, rides.length)),
                Arrays.asList(rides), null, null, false);
    }

    /** A ride of series 1 picked up at the given epoch second, or with no time when null. */
    private static PrescheduledRecurringSeriesRide ride(long id, Long pickup) {
        // Dropoff is 900 s after pickup, and stays null when pickup is null. The same pair fills
        // the ride's single display time.
        Long dropoff = pickup == null ? null : pickup + 900;
        return new PrescheduledRecurringSeriesRide(id, new PrescheduledRecurringSeriesRideDetails(pickup, dropoff, "pickup",
                null, null, null, null, Collections.singletonList(new DisplayTime("", pickup, dropoff))), 1L, null);
    }

    @Test
    public void aStationsTimetableOffersDeparturesToPickFrom() {
        ScreenRider.signIn("Wes");
        // The station is stored in the app database before the timetable screen opens on it.
        PoiEntity station = new PoiEntity("Central Station", 40.75, -73.99, "Central Station", "Central", null,
                "station-1", PoiType.STATION, false, true, true, false, null, null, null, null, null, null, 300);
        ViaRiderDatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getDatabase().getPoiDao()
                .insertAll(Collections.singletonList(station));

        // The station's own position is passed as both location arguments.
        PublicTransportTimetableActivity screen = JobSteps.start(PublicTransportTimetableActivity.class,
                PublicTransportTimetableActivity.createIntent(RuntimeEnvironment.getApplication(), station,
                        station.getLatLng(), station.getLatLng(), false, true));
        RecyclerView departures = screen.findViewById(R.id.rvPublicTransportLines);
        waitUntil(() -> departures.getAdapter() != null && departures.getAdapter().getItemCount() > 0);
        JobSteps.layout(departures);
        JobSteps.screenshot(screen, "PublicTransportTimetable");
        assertTrue(shown(screen), shown(screen).contains("Central Station") && shown(screen).contains("Line 1"));

        // Selecting the first departure must finish the screen with a result. The result's end
        // timestamp is compared in milliseconds and must lie in the future.
        assertTrue(departures.getChildAt(0).findViewById(R.id.btnSelect).performClick());

        assertTrue(screen.isFinishing());
        long departure = shadowOf(screen).getResultIntent().getLongExtra("public_transport_ride_end_timestamp", 0);
        assertTrue("departure " + departure, departure > System.currentTimeMillis());
    }

    @Test
    public void aTimetableImpressionCountsAllDeparturesAndThoseThatCanBePicked() {
        // The two banners differ in their boolean flag and in having a select label or a "Full"
        // label. The log counts both as departures, but only the first as one that can be picked.
        ScheduleBanner open = new ScheduleBanner("Line 1", null, "bus", 0, 600, true, "Select", null);
        ScheduleBanner full = new ScheduleBanner("Line 2", null, "bus", 0, 600, false, null, "Full");
        PublicTransportTimetableImperssionAnalyticsLog log = new PublicTransportTimetableImperssionAnalyticsLog(
                new PublicTransportTimetableResponse(null, null, null, new ArrayList<>(Arrays.asList(open, full)),
                        "UTC", null, null), "Central Station", 0, true, null);

        // The log's parameter values are strings, so the counts are compared as "2" and "1".
        assertEquals("2", log.getParameters().get("total_departure_times"));
        assertEquals("1", log.getParameters().get("optional_departure_times"));
    }

    @Test
    public void theSchedulePickerConfirmsTheOfferedSlotItOpensOn() {
        ScreenRider.signIn("Xia");
        // Rounds down to the current 900 s quarter hour, adds two quarters and converts to
        // milliseconds. For example, at 10:07 it gives 10:30, which lies 15 to 30 minutes ahead.
        long slot = (System.currentTimeMillis() / 1000 / 900 + 2) * 900 * 1000;

        SchedulePickerActivity screen = openSchedulePicker(new Intent(RuntimeEnvironment.getApplication(),
                SchedulePickerActivity.class).putExtra(SchedulePickerActivity.EXTRA_DEFAULT_TIME, slot));
        JobSteps.screenshot(screen, "SchedulePicker");
        assertTrue(screen.findViewById(R.id.btnSetPickupTime).performClick());

        RideSchedule schedule = pickedSchedule(screen);
        assertNotNull("no schedule picked", schedule);
        // Confirming without touching the wheel must return exactly the default slot, as a
        // one-time ride.
        assertEquals(slot, schedule.getStartTime().getTime());
        assertEquals(RecurringType.OT, schedule.getRecurringSeriesType());
    }

    @Test
    public void confirmingTheSchedulePickerUntouchedMeansRideNow() {
        ScreenRider.signIn("Yul");

        SchedulePickerActivity screen = openSchedulePicker(new Intent(RuntimeEnvironment.getApplication(),
                SchedulePickerActivity.class));
        assertTrue(screen.findViewById(R.id.btnSetPickupTime).performClick());

        // With no default time, confirming untouched returns no schedule at all, which the caller
        // reads as ride now.
        assertEquals(null, pickedSchedule(screen));
    }

    @Test
    public void theTimeWheelGivenNoSlotListOffersNow() {
        WheelTimePicker wheel = new WheelTimePicker(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // With no slot list supplied, the wheel must offer "now".
        wheel.setTimeSlots(null, 900L, null, 0);
        assertTrue(wheel.isShowNow());
    }

    /** Opens the picker as the booking flow does and waits for the backend's slots. */
    private static SchedulePickerActivity openSchedulePicker(Intent intent) {
        // The origin extra says the booking flow opened the picker. The scheduler view becomes
        // visible only once the backend's slots have loaded.
        SchedulePickerActivity screen = JobSteps.start(SchedulePickerActivity.class,
                intent.putExtra(MyNextJourneysActivity.EXTRA_ORIGIN, "book_ride"));
        waitUntil(() -> JobSteps.visible(screen, R.id.rlSchedulerView));
        // Puts any dialog text into the failure message, so a load error is shown when the slots
        // never appear.
        assertTrue("the slots never loaded: " + dialogTexts(), JobSteps.visible(screen, R.id.rlSchedulerView));
        return screen;
    }

    /** The schedule the picker handed back when it closed. */
    private static RideSchedule pickedSchedule(SchedulePickerActivity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The chosen schedule comes back as a Serializable extra under this full key, and the
        // extra may be absent.
        return (RideSchedule) shadowOf(screen).getResultIntent()
                .getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
    }

    @Test
    public void switchingAConcessionOnIsStoredAndConfirmed() {
        ScreenRider.signIn("Sam");

        ConcessionsActivity screen = JobSteps.start(ConcessionsActivity.class);
        RecyclerView list = screen.findViewById(R.id.concessionsRecyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        JobSteps.layout(list);
        JobSteps.screenshot(screen, "Concessions");
        assertTrue(shown(screen), shown(screen).contains("Senior"));

        // The first row is the Senior concession. Setting the switch pressed before clicking
        // matches the state a real touch leaves it in.
        Switch senior = list.getChildAt(0).findViewById(R.id.switchConcession);
        senior.setPressed(true);
        assertTrue(senior.performClick());
        waitUntil(() -> dialogTexts() != null);

        // A confirmation dialog appears. After a fresh layout the switch must still be on, so
        // rebinding the row does not reset it.
        assertTrue("shown: " + dialogTexts(), String.valueOf(dialogTexts()).contains("Senior concession on"));
        JobSteps.layout(list);
        assertTrue(((Switch) list.getChildAt(0).findViewById(R.id.switchConcession)).isChecked());
    }

    @Test
    public void aWheelchairChangeThatFailsIsUndoneAndShownAsAnError() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Wes");
        // Stores the rider's account in app settings so the screen and the account manager have a
        // profile whose wheelchair flag can be read.
        via.rider.ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(ScreenRider.account(rider));

        // The screen opens with the wheelchair option not required.
        ConcessionsActivity screen = JobSteps.start(ConcessionsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ConcessionsActivity.class).putExtra("extraConcessionsActivityWavInfo", new WavInfo(false, "Wheelchair")));
        RecyclerView list = screen.findViewById(R.id.concessionsRecyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        JobSteps.layout(list);
        Switch wav = list.getChildAt(0).findViewById(R.id.switchConcession);
        assertTrue(shown(screen), shown(screen).contains("Wheelchair"));

        // With no backend to answer, the profile update fails.
        BackendStandIn.stop();
        try {
            wav.setPressed(true);
            assertTrue(wav.performClick());
            // The edit container showing again means the screen has left its loading state after
            // the failure.
            waitUntil(() -> JobSteps.visible(screen, R.id.edit_concession_container));
        } finally {
            BackendStandIn.start(8765);
        }
        assertTrue("the screen stayed loading", JobSteps.visible(screen, R.id.edit_concession_container));
        // After the failed update the stored profile must still say wheelchair not required, and
        // the switch must be rolled back to off.
        assertFalse(via.rider.ViaRiderApplication.getInstance().getAccountManager().getAccountResponse2()
                .getRiderAccount().getRiderProfile().isWavRequired());
        JobSteps.layout(list);
        assertFalse(((Switch) list.getChildAt(0).findViewById(R.id.switchConcession)).isChecked());
    }

    @Test
    public void spreadTheLoveSharesTheRidersCode() {
        WhoAmI rider = ScreenRider.signIn("Tom");

        SpreadTheLoveActivity screen = openSpreadTheLove();
        JobSteps.screenshot(screen, "SpreadTheLove");
        // The referral code checked here is "R" followed by the rider's id.
        assertTrue(shown(screen), shown(screen).contains("R" + rider.getId()));

        assertTrue(screen.findViewById(R.id.share_btn).performClick());
        // Sharing starts a chooser. The actual send intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull("sharing opened nothing", chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("R" + rider.getId()));
    }

    @Test
    public void tappingTheReferralCodeCopiesTheCodeAlone() {
        WhoAmI rider = ScreenRider.signIn("Oz");

        SpreadTheLoveActivity screen = openSpreadTheLove();
        assertTrue(screen.findViewById(R.id.tv_referral_code).performClick());

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the bare code, not the longer share text.
        assertEquals("R" + rider.getId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Opens the referral screen and waits until its share button shows. */
    private static SpreadTheLoveActivity openSpreadTheLove() {
        SpreadTheLoveActivity screen = JobSteps.start(SpreadTheLoveActivity.class,
                SpreadTheLoveActivity.createIntent(RuntimeEnvironment.getApplication(), null, true));
        // The share button showing means the referral data has loaded.
        waitUntil(() -> JobSteps.visible(screen, R.id.share_btn));
        return screen;
    }

    private static EnteredLocation home() {
        // Both endpoints take their positions from ScreenRider and are named after them for the
        // booking request.
        return new EnteredLocation(ScreenRider.HOME, "Home", "Home", true);
    }

    private static EnteredLocation work() {
        return new EnteredLocation(ScreenRider.WORK, "Work", "Work", true);
    }
}

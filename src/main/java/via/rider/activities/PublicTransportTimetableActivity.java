/*
 * Shows the public transport timetable for one stored point of interest and returns the rider's
 * choice to the caller. createIntent packs the POI id, origin, destination and two flags. onCreate
 * restores these from the intent or from saved state and loads the POI from the repository, and
 * finishes when none is found. Each onResume, and each date or time picked in the line selection
 * view, sends a timetable request for timetableTimestamp. A response is bound into the view; an
 * error shows a dialog that closes the screen. Choosing a departure or manual time finishes with
 * RESULT_OK and the POI's location details.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.trip.publictransport.PublicTransportManualSelectTimeAnalyticsLog;
import via.rider.analytics.logs.trip.publictransport.PublicTransportSelectDepartureTimeAnalyticsLog;
import via.rider.analytics.logs.trip.publictransport.PublicTransportTimetableImperssionAnalyticsLog;
import via.rider.analytics.logs.trip.publictransport.PublicTransportTimetableUpdateScheduleAnalyticsLog;
import via.rider.components.pubtrans.PublicTransportLineSelectionView;
import via.rider.frontend.entity.ride.ScheduleBanner;
import via.rider.frontend.request.PublicTransportTimetableRequest;
import via.rider.frontend.request.api.PoiTimetableRequest;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.entities.PoiEntity;
import via.rider.tracking.MParticleTracker;

public class PublicTransportTimetableActivity extends ToolbarActivity {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(PublicTransportTimetableActivity.class);

    private Long timetableTimestamp; // The time currently displayed
    private String poiId;
    private PoiEntity poi;
    /**
     * This is null until the first date or time selection, so the first load never logs a schedule
     * update.
     */
    private Long previousTimestamp; // The time displayed before the last date/time selection
    private LatLng origin;
    private LatLng destination;
    /**
     * Passed both to the timetable request and to the view when the timetable is bound.
     */
    private boolean readOnly;
    private boolean pickup;
    private PublicTransportLineSelectionView lineSelectionView;

    /**
     * Only the POI id travels in the intent, and the entity is looked up again from the repository
     * in onCreate.
     */
    public static Intent createIntent(Context context, PoiEntity poi, LatLng origin, LatLng destination,
                                      boolean readOnly, boolean pickupPoint) {
        Intent intent = new Intent(context, PublicTransportTimetableActivity.class);
        intent.putExtra("poi_id", poi.getPoiId());
        intent.putExtra("origin", origin);
        intent.putExtra("destination", destination);
        intent.putExtra("timetable_read_only", readOnly);
        intent.putExtra("timetable_pickup", pickupPoint);
        return intent;
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_public_transport_timetable;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar_public_transport_timetable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lineSelectionView = findViewById(R.id.view_timetable);
        lineSelectionView.setDateTimeListener(new PublicTransportLineSelectionView.DateTimeListener() {
            @Override
            public long getTimestamp() {
                return timetableTimestamp;
            }

            @Override
            public void onDateTimeSelected(long timestamp) {
                // The earlier time is kept so that showTimetable and showError can tell whether
                // the selection actually changed the time.
                previousTimestamp = timetableTimestamp;
                timetableTimestamp = timestamp;
                loadTimetable();
            }
        });

        lineSelectionView.setListeners(this::onDepartureSelected, this::onManualSelectTime);

        // Check if an intent or state is available for PoiId and use it to get the Poi from the database.
        if (savedInstanceState == null) {
            // A fresh start shows the timetable from the current time.
            timetableTimestamp = System.currentTimeMillis();
            Intent intent = getIntent();
            if (intent != null) {
                Bundle intentData = intent.getExtras();
                if (intentData != null) {
                    poiId = intentData.getString("poi_id", null);
                    origin = intentData.getParcelable("origin");
                    destination = intentData.getParcelable("destination");
                    readOnly = intentData.getBoolean("timetable_read_only", false);
                    // When an extra is missing, readOnly defaults to false and pickup defaults to
                    // true.
                    pickup = intentData.getBoolean("timetable_pickup", true);
                }
            }
        } else {
            // onSaveInstanceState always writes this key, so restored state has the time that was
            // last displayed.
            timetableTimestamp = savedInstanceState.getLong("timetable_from_timestamp");
            poiId = savedInstanceState.getString("poi_id", null);
            origin = savedInstanceState.getParcelable("origin");
            destination = savedInstanceState.getParcelable("destination");
            readOnly = savedInstanceState.getBoolean("timetable_read_only", false);
            pickup = savedInstanceState.getBoolean("timetable_pickup", true);
        }

        if (poiId != null) {
            poi = ViaRiderApplication.getInstance().getRepositoryManager().getPoiRepository().getPoiById(poiId);
        }
        // A missing id or an unknown POI closes the screen. Finishing inside onCreate skips
        // onResume, so loadTimetable never runs without a POI.
        if (poi == null) {
            LOGGER.error("PoiEntity is null, finishing PublicTransportTimetableActivity");
            finish();
            return;
        }
        lineSelectionView.setTitle(poi.getDescription());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timetable is reloaded on every resume, including when returning from another screen.
        loadTimetable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("timetable_from_timestamp", timetableTimestamp);
        outState.putString("poi_id", poiId);
        outState.putParcelable("origin", origin);
        outState.putParcelable("destination", destination);
        outState.putBoolean("timetable_read_only", readOnly);
        outState.putBoolean("timetable_pickup", pickup);
    }

    /**
     * Departure start and end times are added only when a banner was chosen. The POI's walking
     * time, location and description are always returned.
     */
    private void finishWithResult(@Nullable ScheduleBanner clickedBanner) {
        Intent intent = new Intent();
        if (clickedBanner != null) {
            intent.putExtra("public_transport_ride_timestamp",
                    clickedBanner.getFromTimestampInMillis());
            intent.putExtra("public_transport_ride_end_timestamp",
                    clickedBanner.getToTimestampInMillis());
        }
        intent.putExtra("walking_time_to_wlp", poi.getWalkingTimeToWlp());
        intent.putExtra("poi_location", poi.getLatLng());
        intent.putExtra("description", poi.getDescription());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadTimetable() {
        // The view shows the requested time and a loading state until the response or error
        // arrives.
        lineSelectionView.setTime(timetableTimestamp);
        lineSelectionView.showLoading();

        // Origin and destination are converted from Google's LatLng type to the frontend type. A
        // null point is passed as null.
        new PublicTransportTimetableRequest(
                new PoiTimetableRequest(
                        getCredentialsOrNull(),
                        getCityId(),
                        getClientInfo(),
                        poiId,
                        origin != null ? via.rider.frontend.entity.location.LatLng.fromGoogle(origin) : null,
                        destination != null ? via.rider.frontend.entity.location.LatLng.fromGoogle(destination) : null,
                        timetableTimestamp,
                        poi.getWalkingTimeToWlp(),
                        readOnly),
                this::showTimetable,
                this::showError
        ).send();
    }

    private void showTimetable(PublicTransportTimetableResponse timetableResponse) {
        lineSelectionView.bindTimetable(timetableResponse, timetableTimestamp, readOnly, pickup);
        MParticleTracker.getInstance().trackAnalyticsLog(new PublicTransportTimetableImperssionAnalyticsLog(
                timetableResponse, poi.getDescription(), timetableTimestamp, true, null));
        // The longValue call forces a numeric comparison instead of a comparison of Long objects.
        // Example: previous 10:00, now 10:30 logs an update; picking 10:00 again over a displayed
        // 10:00 logs none.
        if ( previousTimestamp != null && previousTimestamp != timetableTimestamp.longValue()) {
            // The user actually requested an update
            MParticleTracker.getInstance().trackAnalyticsLog(new PublicTransportTimetableUpdateScheduleAnalyticsLog(
                    poi.getDescription(), previousTimestamp, timetableTimestamp, true, null));
        }
    }

    private void showError(APIError error) {
        // The failed impression and any schedule update are logged only when the dialog is
        // dismissed. The screen then closes, so any load error ends the timetable screen.
        showErrorDialog(error, (dialog, which) -> {
            // Track the error where the user dismisses the error dialog.
            MParticleTracker.getInstance().trackAnalyticsLog(new PublicTransportTimetableImperssionAnalyticsLog(
                    null, poi.getDescription(), timetableTimestamp, false, error.getFrontendError()));

            if (previousTimestamp != null && previousTimestamp != timetableTimestamp.longValue()) {
                // The user actually requested an update
                MParticleTracker.getInstance().trackAnalyticsLog(new PublicTransportTimetableUpdateScheduleAnalyticsLog(
                        poi.getDescription(), previousTimestamp, timetableTimestamp, false, error.getFrontendError()));
            }

            finish();
        });
    }

    /**
     * Manual time selection returns only the POI details, with no departure times.
     */
    private void onManualSelectTime(View view) {
        MParticleTracker.getInstance().trackAnalyticsLog(new PublicTransportManualSelectTimeAnalyticsLog(poi.getDescription(), timetableTimestamp));
        finishWithResult(null);
    }

    /**
     * The chosen banner's start, end and footer are logged before they are returned to the caller.
     */
    private void onDepartureSelected(ScheduleBanner clickedBanner) {
        MParticleTracker.getInstance().trackAnalyticsLog(new PublicTransportSelectDepartureTimeAnalyticsLog(
                poi.getDescription(), timetableTimestamp, clickedBanner.getFromTimestampInMillis(), clickedBanner.getToTimestampInMillis(), clickedBanner.getFooter()));
        finishWithResult(clickedBanner);
    }
}

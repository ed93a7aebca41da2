/*
 * Supplies the colors for a calendar of prescheduled recurring rides and sends analytics events
 * for that screen. Colors come from the display-status map held by RiderConfigurationRepository,
 * looked up by a ride's displayStatus. Until setStatusConfigs has stored a non-empty status map,
 * every dot gets the unselected-dot color and getBadgeColor returns null. The impression event
 * fires at most once per ViewModel and carries whatever setSource stored beforehand, so the source
 * should be set before trackImpression is first called. The cancel-tracking methods keep no state
 * and only forward to the shared tracker.
 */
package via.rider.activities.nextrides

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import hall.georgia.R
import java.util.Date
import java.util.concurrent.TimeUnit
import via.rider.analytics.logs.preschedule.NextRidesImpression
import via.rider.analytics.logs.trip.CancelPrescheduledRideAnalyticsLog
import via.rider.analytics.logs.trip.CancelPrescheduledRideConfirmationAnalyticsLog
import via.rider.analytics.logs.trip.CancelPrescheduledRideImpressionAnalyticsLog
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails
import via.rider.infra.logging.ViaLogger
import via.rider.repository.RiderConfigurationRepository
import via.rider.tracking.MParticleTracker
import via.rider.util.DateUtils2

class NextRidesViewModel : ViewModel() {
    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(
            NextRidesViewModel::class.java
        )
    }

    /**
     * Keyed by DisplayStatusInfo.type. Only whether it is null or empty is checked; the colors
     * themselves are read from the repository map.
     */
    private var statusMap: Map<String?, DisplayStatusInfo>? = null

    private var statusList: List<DisplayStatusInfo>? = null

    private var source: String? = null

    /**
     * Cleared by the first trackImpression call and never set back to true, so later calls send
     * nothing.
     */
    private var impressionPending: Boolean = true

    /**
     * Falls back to the unselected-dot color when the status map is unset, the ride has no
     * displayStatus, the repository map lacks that key, the entry has no color, or the color
     * string cannot be parsed.
     */
    private fun resolveDotColor(
        rideDetails: PrescheduledRecurringSeriesRideDetails,
        appConfigStatusMap: HashMap<String, DisplayStatusInfo>,
        context: Context
    ): Int {
        var color: Int = ContextCompat.getColor(context, R.color.scheduled_rides_calendar_unselected_dot)
        if (statusMap != null) {
            val displayStatus: CharSequence? = rideDetails.displayStatus
            if (!displayStatus.isNullOrEmpty() && appConfigStatusMap.containsKey(displayStatus.toString())) {
                val statusInfo: DisplayStatusInfo? = appConfigStatusMap[displayStatus.toString()]
                if (statusInfo?.color != null) {
                    color = parseColorOrDefault(statusInfo.color!!, color)
                }
            }
        }
        return color
    }

    /**
     * A parse failure, such as a malformed hex string, is logged and yields defaultColor instead
     * of throwing.
     */
    private fun parseColorOrDefault(color: String, defaultColor: Int): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            NextRidesViewModel.Companion.logger.error("Failed to addBadgeColor", e)
            defaultColor
        }
    }

    /**
     * Unlike getDotColorsForDate, this returns null rather than a default color when no badge
     * color can be resolved, so callers can tell the two cases apart.
     */
    fun getBadgeColor(rideDetails: PrescheduledRecurringSeriesRideDetails?, context: Context): Int? {
        val appConfigStatusMap: HashMap<String, DisplayStatusInfo> =
            RiderConfigurationRepository.getInstance(context).displayStatusMap
        if (statusMap == null || statusMap!!.isEmpty() == true || appConfigStatusMap == null || appConfigStatusMap.isEmpty() || rideDetails == null || rideDetails.displayStatus.isNullOrEmpty()
        ) {
            return null
        }
        return resolveDotColor(rideDetails, appConfigStatusMap, context)
    }

    /**
     * Returns one color per ride that starts on the given day, in the order of rides. A null rides
     * list gives an empty result.
     */
    fun getDotColorsForDate(date: Date?, context: Context, rides: List<PrescheduledRecurringSeriesRide>?): List<Int?> {
        val dotColors: MutableList<Int?> = ArrayList<Int?>()
        val appConfigStatusMap: HashMap<String, DisplayStatusInfo> =
            RiderConfigurationRepository.getInstance(context).displayStatusMap
        for (ride: PrescheduledRecurringSeriesRide in rides ?: emptyList()) {
            val rideDetails: PrescheduledRecurringSeriesRideDetails? = ride.prescheduledRecurringSeriesRideDetails
            val startTs: Long? = rideDetails?.firstOpeningTimeSlotsTs
            if (rideDetails != null && startTs != null) {
                // The timestamp is in seconds and is converted to milliseconds; for example,
                // 1,700,000,000 becomes 1,700,000,000,000 ms.
                val startTime: Date = Date(TimeUnit.SECONDS.toMillis(startTs.toLong()))
                if (DateUtils2.isSameDay(date, startTime)) {
                    dotColors.add(resolveDotColor(rideDetails, appConfigStatusMap, context))
                }
            }
        }
        return dotColors
    }

    /**
     * Like the other cancel-tracking methods, this labels the event with "next_rides" and passes
     * null for the two fields that follow.
     */
    fun trackCancelImpression(
        proposalUUID: String?,
        rideId: Long?
    ) {
        MParticleTracker.getInstance().trackAnalyticsLog(
            CancelPrescheduledRideAnalyticsLog(
                "next_rides",
                null,
                null,
                proposalUUID,
                rideId
            )
        )
    }

    fun trackCancelPrescheduledRide(
        proposalUUID: String?,
        rideId: Long?,
        seriesId: Long?,
        options: String
    ) {
        MParticleTracker.getInstance().trackAnalyticsLog(
            CancelPrescheduledRideImpressionAnalyticsLog(
                "next_rides",
                null,
                null,
                proposalUUID,
                rideId,
                seriesId,
                options
            )
        )
    }

    fun trackCancelConfirmation(
        proposalUUID: String?,
        rideId: Long?,
        seriesId: Long?,
        selectedOption: String
    ) {
        MParticleTracker.getInstance().trackAnalyticsLog(
            CancelPrescheduledRideConfirmationAnalyticsLog(
                "next_rides",
                null,
                null,
                proposalUUID,
                rideId,
                seriesId,
                selectedOption
            )
        )
    }

    fun trackImpression(nextRides: List<PrescheduledRecurringSeriesRide>?) {
        if (impressionPending) {
            // Null and empty lists both report a count of zero.
            val nextRidesCount = nextRides?.takeIf { it.isNotEmpty() }?.size ?: 0
            MParticleTracker.getInstance().trackAnalyticsLog(NextRidesImpression(source, nextRidesCount))
            impressionPending = false
        }
    }

    fun setStatusConfigs(list: List<DisplayStatusInfo>?) {
        this.statusList = list
        // When two infos share the same type, associateBy keeps the last one.
        this.statusMap = list?.associateBy { it.type }
    }

    fun setSource(source: String?) {
        this.source = source
    }
}

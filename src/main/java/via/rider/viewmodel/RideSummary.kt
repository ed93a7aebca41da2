/*
 * An immutable snapshot of one ride's identifiers and status flags, where every field defaults to
 * null or false so callers pass only the fields they know.
 */
package via.rider.viewmodel

import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideSupplier

class RideSummary(
    val rideId: Long? = null,
    val rideSupplier: RideSupplier? = null,
    val isAccepted: Boolean = false,
    val isCancelled: Boolean = false,
    val isPrescheduled: Boolean = false,
    val isDriverAssigned: Boolean = false,
    val rideInfo: RideInfo? = null,
    val isHelpSupportVisible: Boolean = false,
    val isTripActive: Boolean = false,
    val riderPendingAcceptance: Boolean = false,
    val callAccessibleFlow: Boolean = false
)

/*
 * Lists the booking-flow steps in order, each with its header string resource.
 */
package via.rider.components.tracking

import androidx.annotation.StringRes
import hall.georgia.R

enum class BookingFlowTrackingStep(@StringRes val titleId: Int) {
  DETAILS(R.string.details_header),
  SCHEDULE(R.string.scheduler_header),
  LOADER(R.string.loader_header),
  EXTRA_PASSENGERS(R.string.passengers_header),
  PROPOSALS(R.string.proposals_header),
  ;

  companion object {
    @JvmStatic
    fun containsType(s: String?) = BookingFlowTrackingStep.values().any { it.name == s }

    /**
     * Returns null instead of letting valueOf throw for null or unknown names; matching is exact
     * and case-sensitive.
     */
    @JvmStatic
    fun convertToType(s: String?) = if (s != null && BookingFlowTrackingStep.containsType(s)) valueOf(s) else null
  }
}

/*
 * Holds one leg with its display flags; rules return changed copies of it.
 */
package via.rider.activities.nextrides

import via.rider.frontend.entity.ride.recurring.LegPreview

data class LegPreviewConfiguration(
    val legPreview: LegPreview,
    val shouldShow: Boolean = true,
    val shouldShowBadge: Boolean = true,
    val shouldShowArrow: Boolean = true
)

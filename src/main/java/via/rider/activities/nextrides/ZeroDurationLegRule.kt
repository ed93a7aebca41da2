/*
 * Removes walking legs whose duration is exactly zero, and runs whatever the measured width.
 */
package via.rider.activities.nextrides

import via.rider.frontend.entity.ride.recurring.LegPreview

class ZeroDurationLegRule : LegRule() {
    
    override fun apply(legs: List<LegPreviewConfiguration>): List<LegPreviewConfiguration> = 
        legs.filterDisplayable().filter { it.shouldShow }
    
    private fun List<LegPreviewConfiguration>.filterDisplayable(): List<LegPreviewConfiguration> {
        return map { leg ->
            leg.copy(shouldShow = isDisplayable(leg.legPreview))
        }
    }
    
    private fun isDisplayable(leg: LegPreview): Boolean {
        return if (leg.isWalkingType) {
            // A null duration is not 0, so a walking leg with a null duration stays.
            leg.duration != 0
        } else {
            true
        }
    }
    
    override fun isAlwaysApplied(): Boolean = true
}

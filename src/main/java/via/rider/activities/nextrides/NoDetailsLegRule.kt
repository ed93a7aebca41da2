/*
 * Hides the badge of every leg, leaving only icon, duration and arrow.
 */
package via.rider.activities.nextrides

class NoDetailsLegRule : LegRule() {
    
    override fun apply(legs: List<LegPreviewConfiguration>): List<LegPreviewConfiguration> = 
        legs.map { leg ->
            leg.copy(shouldShowBadge = false)
        }
}

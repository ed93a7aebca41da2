/*
 * Keeps a leg's badge only when it was already shown and no icon URL is set, so badges with a
 * service or line icon are hidden.
 */
package via.rider.activities.nextrides

class IconlessLegRule : LegRule() {
    
    override fun apply(legs: List<LegPreviewConfiguration>): List<LegPreviewConfiguration> {
        return legs.map { leg ->
            leg.copy(shouldShowBadge = isIconlessBadge(leg))
        }
    }
    
    private fun isIconlessBadge(leg: LegPreviewConfiguration): Boolean {
        val shouldShowBadge = leg.shouldShowBadge
        val legPreview = leg.legPreview
        
        return if (shouldShowBadge) {
            // Both URLs are checked whatever the leg type.
            if (legPreview.serviceIconUrl.isNullOrEmpty()) {
                legPreview.lineIconUrl.isNullOrEmpty()
            } else {
                false
            }
        } else {
            false
        }
    }
}

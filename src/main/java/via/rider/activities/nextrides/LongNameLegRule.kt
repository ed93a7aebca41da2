/*
 * Hides the badge of a leg whose badge would be a name alone, with no icon, longer than six
 * characters; every other leg keeps its current badge flag.
 */
package via.rider.activities.nextrides

class LongNameLegRule : LegRule() {
    
    companion object {
        private fun isLongNameOnly(leg: LegPreviewConfiguration): Boolean {
            val shouldShowBadge = leg.shouldShowBadge
            val legPreview = leg.legPreview
            
            // VIA legs are judged by their service icon and name, others by their line icon and
            // name.
            val newShouldShowBadge = if (legPreview.isViaType) {
                val iconUrl = legPreview.serviceIconUrl
                if (iconUrl.isNullOrEmpty()) {
                    val name = legPreview.serviceName
                    // A 7-character name with no icon hides the badge, while a 3-character name or
                    // no name leaves the flag as it was.
                    if (name.isNullOrEmpty() || name.length <= 6) shouldShowBadge else false
                } else {
                    shouldShowBadge
                }
            } else {
                val iconUrl = legPreview.lineIconUrl
                if (iconUrl.isNullOrEmpty()) {
                    val name = legPreview.lineName
                    if (name.isNullOrEmpty() || name.length <= 6) shouldShowBadge else false
                } else {
                    shouldShowBadge
                }
            }
            return newShouldShowBadge
        }
    }
    
    override fun apply(legs: List<LegPreviewConfiguration>): List<LegPreviewConfiguration> {
        return legs.map { leg ->
            leg.copy(shouldShowBadge = isLongNameOnly(leg))
        }
    }
}

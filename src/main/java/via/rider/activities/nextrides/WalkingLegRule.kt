/*
 * Drops walking legs that sit between two other legs and returns only the legs still shown.
 */
package via.rider.activities.nextrides

class WalkingLegRule : LegRule() {
    
    override fun apply(legs: List<LegPreviewConfiguration>): List<LegPreviewConfiguration> {
        return legs.mapIndexed { index, leg ->
            leg.copy(shouldShow = isVisibleInSequence(legs, index, leg))
        }.filter { it.shouldShow }
    }
    
    private fun isVisibleInSequence(
        legs: List<LegPreviewConfiguration>,
        index: Int,
        leg: LegPreviewConfiguration
    ): Boolean {
        val legPreview = leg.legPreview
        // Positions are taken in the list this rule receives, so walk, bus, walk, train loses only
        // the walk at index 2.
        return if (legPreview.isWalkingType) {
            // Walking legs are kept only at the start or the end
            index == 0 || index == legs.lastIndex
        } else {
            true
        }
    }
}

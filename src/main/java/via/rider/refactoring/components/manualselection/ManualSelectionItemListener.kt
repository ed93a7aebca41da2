/*
 * Callback that receives the labeled location a user tapped in the list.
 */
package via.rider.refactoring.components.manualselection

import via.rider.frontend.entity.ride.LabeledLocation

interface ManualSelectionItemListener {
    fun onItemSelected(item: LabeledLocation)
}

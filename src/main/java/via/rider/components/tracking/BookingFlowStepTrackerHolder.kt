/*
 * Keeps one process-wide StepProgressTracker, built on the first getInstance call; the volatile
 * field and the synchronized recheck stop racing first calls from building two trackers.
 */
package via.rider.components.tracking

class BookingFlowStepTrackerHolder : StepProgressTracker() {

  companion object {
    /**
     * Internal singleton instance.
     */
    @Volatile
    private var instance: BookingFlowStepTrackerHolder? = null

    /**
     * Double-checked locking access to the singleton.
     */
    @JvmStatic
    fun getInstance(): BookingFlowStepTrackerHolder =
      instance ?: synchronized(this) {
        instance ?: BookingFlowStepTrackerHolder().also { created -> instance = created }
      }
  }
}

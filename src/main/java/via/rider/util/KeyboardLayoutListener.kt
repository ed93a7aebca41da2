package via.rider.util

/**
 * Interface to be notified on padding changes.
 */
interface KeyboardLayoutListener {
    /**
     * Called just after the bottom padding of the content view changes.
     */
    fun onAfterPaddingChange()
    /**
     * Called just before the bottom padding of the content view changes.
     */
    fun onBeforePaddingChange()
}

package via.rider.dialog.data

import android.view.View
import via.rider.infra.entity.announcement.Announcement
import via.rider.listeners.AnnouncementButtonActionListener

/**
 * What the screen needs to show an announcement dialog: the announcement, the listener of its
 * buttons and the listener of a tap that dismisses it.
 */
class AnnouncementDialogData private constructor(
    val announcement: Announcement?,
    val dismissClickListener: View.OnClickListener?,
    val buttonActionListener: AnnouncementButtonActionListener?
) {

    /**
     * Every part defaults to null, and build never checks, so an unset part stays null.
     */
    class Builder {
        private var announcement: Announcement? = null
        private var dismissClickListener: View.OnClickListener? = null
        private var buttonActionListener: AnnouncementButtonActionListener? = null

        fun announcement(announcement: Announcement?) = apply { this.announcement = announcement }

        fun dismissClickListener(listener: View.OnClickListener?) = apply { dismissClickListener = listener }

        fun buttonActionListener(listener: AnnouncementButtonActionListener?) = apply { buttonActionListener = listener }

        /**
         * Each call makes a new instance from the current values, so the builder can be reused.
         */
        fun build() = AnnouncementDialogData(announcement, dismissClickListener, buttonActionListener)
    }

    companion object {
        /**
         * JvmStatic lets Java call builder() without going through Companion.
         */
        @JvmStatic
        fun builder() = Builder()
    }
}

package via.rider.dialog.data

import android.content.DialogInterface
import via.rider.infra.entity.announcement.Announcement
import via.rider.listeners.AnnouncementButtonActionListener

/**
 * What the screen needs to show an announcement dialog the rider can dismiss: the announcement,
 * the listener of its buttons and the listener told when it is dismissed.
 */
class DismissibleAnnouncementDialogData private constructor(
    val announcement: Announcement?,
    val buttonActionListener: AnnouncementButtonActionListener?,
    val dismissListener: DialogInterface.OnDismissListener?
) {

    /**
     * Every part defaults to null, and build never checks, so an unset part stays null in the
     * result.
     */
    class Builder {
        private var announcement: Announcement? = null
        private var buttonActionListener: AnnouncementButtonActionListener? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null

        fun announcement(announcement: Announcement?) = apply { this.announcement = announcement }

        fun buttonActionListener(listener: AnnouncementButtonActionListener?) = apply { buttonActionListener = listener }

        fun dismissListener(listener: DialogInterface.OnDismissListener?) = apply { dismissListener = listener }

        /**
         * Each call makes a new instance from the values set so far. Later setter calls do not
         * change data already built.
         */
        fun build() = DismissibleAnnouncementDialogData(announcement, buttonActionListener, dismissListener)
    }

    companion object {
        /**
         * JvmStatic lets Java call builder() directly on the class.
         */
        @JvmStatic
        fun builder() = Builder()
    }
}

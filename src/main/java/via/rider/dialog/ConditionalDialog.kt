/*
 * Dialog base whose show() displays the dialog only when isAvailable() from Availability returns
 * true, else nothing.
 */
package via.rider.dialog

import android.app.Activity

import via.rider.callbacks.Availability
import via.rider.infra.dialog.BaseDialog

abstract class ConditionalDialog(activity: Activity, theme: Int) : BaseDialog(activity, theme), Availability {

    override fun show() {
        if (isAvailable()) {
            super.show()
        }

    }
}

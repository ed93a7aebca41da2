/*
 * A vertical layout with a button that calls PermissionUtils.openAppSettings and then notifies an
 * optional listener of the click.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import hall.georgia.R
import via.rider.util.PermissionUtils

class QrChangeSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: ChangeSettingsListener? = null

    fun setQrChangeSettingsListener(qrChangeSettingsListener: ChangeSettingsListener?) {
        listener = qrChangeSettingsListener
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_qr_scan_change_settings, this, true)

        // Settings are opened before the listener is called, and with no listener set the click
        // still opens settings.
        findViewById<CustomButton>(R.id.changeSettingsButton).setOnClickListener {
            PermissionUtils.openAppSettings(context)
            listener?.onChangeSettingsClicked()
        }
    }

    interface ChangeSettingsListener {
        fun onChangeSettingsClicked()
    }
}

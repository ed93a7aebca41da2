/*
 * Pairs an agreement with mutable UI state, defaulting to unchecked and a black color int.
 */
package via.rider.frontend.entity.rider.configurations

import android.graphics.Color
import androidx.annotation.ColorInt

data class AgreementDetailsUiData(
    val agreementDetails: AgreementDetails?,
    var isChecked: Boolean = false,
    @param:ColorInt var checkboxColor: Int = Color.BLACK
)

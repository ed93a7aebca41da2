/*
 * Provides a variant of PassengerElementView that inflates its own layout and makes itself
 * focusable, including in touch mode. It also attaches PlusOneTypeAccessibilityDelegate, so screen
 * readers do not offer a click action even though the view is clickable.
 */
package via.rider.components.passengers

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import hall.georgia.R

class PlusOneTypeElementView
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PassengerElementView(context, attrs, defStyleAttr) {

    override fun initLayout(context: Context) {
        inflate(context, layoutResourceId, this)

        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        // Set after the clickable flags, because the delegate strips the click action from the
        // node info those flags would otherwise produce.
        ViewCompat.setAccessibilityDelegate(this, PlusOneTypeAccessibilityDelegate())
    }

    override fun getLayoutResourceId() = R.layout.plus_one_type_element_view
}

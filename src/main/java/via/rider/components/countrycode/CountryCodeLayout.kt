/*
 * Inflates the country code layout into this LinearLayout when it is constructed, then makes
 * TalkBack announce the view as a button whose click action reads the tap-to-select-country-code
 * string.
 */
package via.rider.components.countrycode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import hall.georgia.R
import via.rider.infra.utils.AccessibilityUtils

/**
 * A preconfigured layout with `country_code_layout` layout.
 */
class CountryCodeLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Passing true for attachToRoot makes the inflated children direct children of this view.
        LayoutInflater.from(context).inflate(R.layout.country_code_layout, this, true)
        val stringTap: String = resources.getString(R.string.talkback_tap_to_select_country_code)
        AccessibilityUtils.changeTalkBackActionClick(stringTap, this)
        AccessibilityUtils.changeTalkBackViewClassNameToButton(this)
    }

}

package via.rider.util

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import hall.georgia.R
import java.text.DecimalFormat
import kotlin.jvm.JvmStatic

@Suppress("unused")
object TextDisplayUtil : StringUtils2() {

    private val twoDecimalFormat = DecimalFormat("0.00")

    /**
     * Trims text.
     *
     * @param string String.
     * @return String trimmed.
     */
    @JvmStatic
    fun trimText(string: String): String {
        // This trims every character at or below a space, which includes control characters, not
        // just whitespace.
        return string.trim { it <= ' ' }
    }

    @JvmStatic
    fun replaceDashWithTalkbackText(
        message: String,
        context: Context
    ): String? {
        // An empty message gives null rather than an empty string.
        return if (TextUtils.isEmpty(message)) {
            null
        } else {
            val talkbackString = context.getString(R.string.talkback_until)
            // Every dash is replaced, not just the first. For example, "9-10" becomes "9" +
            // talkback_until + "10".
            message.replace("-", talkbackString)
        }
    }

    /**
     * Formats cents value to dollars and cents: #.00.
     *
     * @param cents Int.
     * @return String formatted.
     */
    @JvmStatic
    fun formatCents2(cents: Int): String {
        // Zero and negative amounts both give "0". Whole dollars have no decimals: 500 gives "5".
        // Otherwise two decimals are used: 250 gives "2.50".
        return if (cents <= 0) {
            0.toString()
        } else if (cents % 100 == 0) {
            (cents / 100).toString()
        } else {
            twoDecimalFormat.format(cents/100.0)
        }.toString()
    }

    /**
     * Get string resource by name.
     *
     * @param context Context.
     * @param name String.
     * @return String from resource, null if not found.
     */
    @JvmStatic
    fun getStringResourceByName(context: Context, name: String): String? {
        val resId = context.resources.getIdentifier(name, "string", context.packageName)
        // getIdentifier returns 0 when no string resource has that name.
        return if (resId == 0) {
            null
        } else context.getString(resId)
    }

    /**
     * Hides the values of the keys in the array in the query string.
     *
     * @param url String where query parameters will be redacted.
     * @param valuesToHide The list of parameter names whose values will be redacted.
     * @return The string where the query values are redacted.
     */

    @JvmStatic
    fun hideQueryParameters(url: String, valuesToHide: List<String>) : String {
        // A blank url or an empty list of names gives an empty string, not the original url.
        if (url.isBlank() || valuesToHide.isEmpty()) {
            return ""
        }

        val uri = Uri.parse(url)

        val parameterNames = uri.queryParameterNames
        // The query is rebuilt from scratch, and parameters are appended in the order given by
        // queryParameterNames.
        val newUri = uri.buildUpon().clearQuery()

        parameterNames.forEach { paramName ->
            val value = if (valuesToHide.contains(paramName)) {
                    "HIDDEN"
                } else {
                    // getQueryParameter returns only the first value, so repeated parameters end
                    // up as repeated copies of their first value.
                    uri.getQueryParameter(paramName)
                }
            newUri.appendQueryParameter(paramName, value)
        }
        return newUri.build().toString()
    }

    /**
     * Utility extension Set text view, if parameter is empty it hides the view.
     *
     * @param text String to set.
     */
    @JvmStatic
    fun bindTextOrHide(text: String?, textView: TextView) {
        // Both null and "" hide the view. Any other text makes the view visible again.
        if (text.isNullOrEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = text
        }
    }

    fun setTextOrHide(textView: TextView, text: String?) {
        bindTextOrHide(text, textView)
    }
}

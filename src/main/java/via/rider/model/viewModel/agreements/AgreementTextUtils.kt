/*
 * Builds agreement text from an agreement's description fragments. One function joins the fragment
 * values into plain text. The other rebuilds the same text and colors and bolds each fragment
 * whose font type mentions hyperlink. Both skip fragments with null values in the same way, so the
 * span offsets line up with the text.
 */
package via.rider.model.viewModel.agreements

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.webkit.URLUtil
import androidx.annotation.ColorInt
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

fun AgreementDetailsUiData.getAgreementTextWithColor(@ColorInt color: Int):SpannableString {
    val bold = StyleSpan(Typeface.BOLD)

    val str = SpannableString(getAgreementText())
    var startIndex = 0;
    var endIndex: Int
    agreementDetails?.let { agreementDetails ->
        agreementDetails.agreementDescriptionList?.let { agreementDescriptionList ->
            for (agreementDescription in agreementDescriptionList) {
                agreementDescription.value?.let { value ->
                    endIndex = startIndex + value.length
                    // apply hyperlink color
                    if (agreementDescription.fontType?.contains("hyperlink") == true) {
                        AgreementsViewModel.logger.debug(String.format("Setting span for agreement hyperlink text from index %s to %s", startIndex, endIndex))
                        str.setSpan(ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        str.setSpan(bold, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    startIndex = endIndex;
                }
            }
        }
    }

    return str;
}

fun AgreementDetailsUiData.getAgreementText():String {

    val sb = StringBuilder();
    agreementDetails?.let { agreementDetails ->
        agreementDetails.agreementDescriptionList?.let { agreementDescriptionList ->
            for (agreementDescription in agreementDescriptionList) {
                agreementDescription.value?.let { value ->
                    sb.append(value);
                }
            }
        }
    }
    return sb.toString();
}

/**
 * Returns false when the item, its details or its URL is missing, or when the URL is not valid.
 */
fun hasValidUrl(agreementItem: AgreementDetailsUiData?): Boolean {
    val url = agreementItem?.agreementDetails?.url
    return URLUtil.isValidUrl(url)
}

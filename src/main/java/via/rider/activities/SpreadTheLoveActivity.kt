/*
 * Shows the referral sharing screen. On creation it looks up the progress layout, shows it, and
 * asks ShareConfigurationManager for the share configuration. If fetchShareConfigurations reports
 * an error, a second request goes through getShareConfigurations; if that also fails, the header
 * is bound with no subtitle and no share button. Each outcome ends in bindHeader, which shows the
 * title, the subtitle, the referral code row and the share button, and then the progress layout is
 * hidden. The promo code that is shown, copied and logged comes from
 * shareConfigurationRepository's sharing response, while the free-rides flag comes from the intent
 * extra that createIntent writes.
 */
package via.rider.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.aldabex.mobile.fortersdk.models.TrackType
import hall.georgia.R
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.account.ShareAppButtonAnalyticsLog
import via.rider.callbacks.ShareConfigurationCallback
import via.rider.components.CustomButton
import via.rider.components.CustomTextView
import via.rider.frontend.entity.social.ReferralSharingOption
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.managers.ShareConfigurationManager
import via.rider.tracking.MParticleTracker
import via.rider.util.ActivityUtils
import via.rider.util.AldabexTracker

class SpreadTheLoveActivity : ToolbarActivity() {

    /**
     * Set once by initProgressView. showProgress dereferences it with !!, so it must be assigned
     * before any progress toggle.
     */
    private var progressView: View? = null

    private fun initViews() {
        // Order matters here: loadShareConfigurations calls showProgress(true) straight away, and
        // that would throw on a null progressView if this line ran second.
        initProgressView()

        loadShareConfigurations()
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the hidden progress layout takes up no space.
     */
    private fun showProgress(toShowProgressView: Boolean) {
        if (toShowProgressView) {
            progressView!!.visibility = View.VISIBLE
        } else {
            progressView!!.visibility = View.GONE
        }
    }

    /**
     * Fills the referral button with two coloured runs: the label in color_grey100, then a space,
     * then the promo code in colorPrimary. When the free-rides extra is false, the button is made
     * INVISIBLE, which keeps its space in the layout, and it gets no click handler.
     */
    private fun bindPromoCode() {
        val tvReferralCode = findViewById<CustomButton>(R.id.tv_referral_code)

        if (isFreeRidesEnabled) {
            val share_your_referral_code = getString(R.string.share_your_referral_code)
            val shareYourReferralCodeSpannable: Spannable = SpannableString(share_your_referral_code)
            shareYourReferralCodeSpannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this, R.color.color_grey100
                    )
                ), 0, shareYourReferralCodeSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // setText replaces any earlier content, so binding again starts from the label rather
            // than adding a second copy after the old text.
            tvReferralCode.setText(shareYourReferralCodeSpannable)
            tvReferralCode.append(" ")


            val promoCode: Spannable = SpannableString(getPromoCode())
            promoCode.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this, R.color.colorPrimary
                    )
                ), 0, promoCode.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvReferralCode.append(promoCode)

            tvReferralCode.visibility = View.VISIBLE
            tvReferralCode.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Only the code goes to the clipboard, not the label in front of it.
                    val promoCode = getPromoCode()
                    // With an empty code, for example when getPromoCode falls back to the empty
                    // string, a tap does nothing: no event is logged, nothing is written to the
                    // clipboard and no toast is shown.
                    if (!TextUtils.isEmpty(promoCode)) {
                        AldabexTracker.logAldabexEvent(
                            TrackType.SHARE, "COPY_REFERRAL_CODE"
                        )
                        // The clip is labelled "promo_code" and holds only the bare code string.
                        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val clip =
                            ClipData.newPlainText("promo_code", promoCode)
                        clipboard.setPrimaryClip(clip)


                        Toast.makeText(
                            this@SpreadTheLoveActivity,
                            getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            })
        } else {
            tvReferralCode.visibility = View.INVISIBLE
        }
    }

    /**
     * Shows the share button only when the native message is non-empty and a native option exists;
     * otherwise the button is GONE. A tap first logs a ShareAppButtonAnalyticsLog with the current
     * screen, the "native" channel and the promo code, and then passes the message to
     * ActivityUtils.shareText.
     */
    private fun bindShareButton(nativeShareString: String?, isNativeShareEnabled: Boolean) {
        val shareBtn = findViewById<View>(R.id.share_btn)
        if (!TextUtils.isEmpty(nativeShareString) && isNativeShareEnabled) {
            findViewById<View>(R.id.share_btn).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View?) {
                    MParticleTracker.getInstance().trackAnalyticsLog(
                        ShareAppButtonAnalyticsLog(
                            accessFromScreen,
                            getShareChannel(),
                            getPromoCode()
                        )
                    )
                    ActivityUtils.shareText(
                        this@SpreadTheLoveActivity,
                        nativeShareString
                    )
                }
            })
            shareBtn.visibility = View.VISIBLE
        } else {
            shareBtn.visibility = View.GONE
        }
    }

    /**
     * A null or empty subtitle hides the view with GONE. The view is made visible only when there
     * is text to show.
     */
    private fun bindSubTitle(subTitleStr: String?) {
        val tvScreenSubTitle: CustomTextView = findViewById(R.id.tvScreenSubTitle)
        if (TextUtils.isEmpty(subTitleStr)) {
            tvScreenSubTitle.visibility = View.GONE
        } else {
            tvScreenSubTitle.text = subTitleStr
            tvScreenSubTitle.visibility = View.VISIBLE
        }
    }

    private fun showTitle() {
        val tvScreenTitle: CustomTextView = findViewById(R.id.tvScreenTitle)
        tvScreenTitle.visibility = View.VISIBLE
    }

    /**
     * Runs once per configuration result, including the failure path, where every argument is null
     * or false. The title is always shown, and each of the other parts decides its own visibility.
     */
    private fun bindHeader(
        subTitleStr: String?,
        nativeShareString: String?,
        isNativeShareEnabled: Boolean
    ) {
        showTitle()
        bindSubTitle(subTitleStr)
        bindPromoCode()
        bindShareButton(nativeShareString, isNativeShareEnabled)
    }

    private val accessFromScreen: AccessFromScreenEnum
        /**
         * if free rides enabled then access from screen should be changed
         *
         * @return value of AccessFromScreenEnum
         */
        get() {
            // This is the same intent flag that decides whether the referral code row is shown.
            return if (isFreeRidesEnabled) AccessFromScreenEnum.FreeRides else AccessFromScreenEnum.Share
        }

    /**
     * Fixed value. The only share path on this screen is the native option in bindShareButton.
     */
    private fun getShareChannel(): String {
        return "native"
    }

    /**
     * Returns the first option whose type equals "Native" exactly, matching case. A null list or
     * no match gives null, and both hasNativeShare and getNativeShareMessage treat null as no
     * native sharing.
     */
    private fun findNativeShareOption(sharingDetailsResponse: GetShareConfigurationsResponse): ReferralSharingOption? {
        val referralSharingOptions: MutableList<ReferralSharingOption>? =
            sharingDetailsResponse.getReferralSharingOptions()
        if (referralSharingOptions != null) {
            for (referralSharingOption in referralSharingOptions) {
                if (referralSharingOption.type == "Native") {
                    return referralSharingOption
                }
            }
        }
        return null
    }

    /**
     * Reads the code from the sharing response stored in shareConfigurationRepository, not from
     * the PromoCodeExtra intent extra. The Supplier result goes through ObjectUtils.resolve, and
     * an absent value becomes the empty string.
     */
    private fun getPromoCode(): String {
        return ObjectUtils.resolve(object : Supplier<String> {
            override fun get(): String? {
                val sharingResponse = shareConfigurationRepository.sharingResponse
                return sharingResponse!!.promoCode
            }
        }).orElse("")
    }

    /**
     * Returns null when there is no native option or the option has no message; bindShareButton
     * then hides the button.
     */
    private fun getNativeShareMessage(sharingDetailsResponse: GetShareConfigurationsResponse): String? {
        val referralSharingOption =
            findNativeShareOption(sharingDetailsResponse)
        return referralSharingOption?.shareMessage
    }

    private fun initProgressView() {
        progressView = findViewById(R.id.progress_layout)
    }

    private val isFreeRidesEnabled: Boolean
        /**
         * return if a free ride is enabled for user
         *
         * @return true/false
         */
        get() = getIntent().getBooleanExtra("FreeRidesEnabledExtra", false)

    private fun hasNativeShare(response: GetShareConfigurationsResponse): Boolean {
        return findNativeShareOption(response) != null
    }

    /**
     * Shows progress, then requests the configuration. Every branch below ends with bindHeader
     * followed by showProgress(false), so the progress layout is cleared whether the calls succeed
     * or fail.
     */
    private fun loadShareConfigurations() {
        showProgress(true)

        val shareConfigurationManager = ShareConfigurationManager()
        shareConfigurationManager.fetchShareConfigurations(
            this,
            getCredentialsOrNull(), true,
            object : ShareConfigurationCallback {
                override fun onShareConfigurationLoaded(response: GetShareConfigurationsResponse) {
                    bindHeader(
                        response.shareMessage,
                        getNativeShareMessage(response),
                        hasNativeShare(response)
                    )
                    showProgress(false)
                }

                override fun onShareConfigurationError(throwable: Throwable) {
                    // Fallback request through a fresh manager using getShareConfigurations, with
                    // the same credentials and flag as the first attempt.
                    val shareConfigurationManager = ShareConfigurationManager()
                    shareConfigurationManager.getShareConfigurations(
                        this@SpreadTheLoveActivity, getCredentialsOrNull(), true,
                        object : ShareConfigurationCallback {
                            override fun onShareConfigurationLoaded(response: GetShareConfigurationsResponse) {
                                bindHeader(
                                    response.shareMessage,
                                    getNativeShareMessage(response),
                                    hasNativeShare(response)
                                )
                                showProgress(false)
                            }

                            override fun onShareConfigurationError(throwable: Throwable) {
                                // Both requests failed. The subtitle and the share button are
                                // hidden, while the title and the referral code row still show;
                                // the code part may be empty.
                                bindHeader(null, null, false)
                                showProgress(false)
                            }
                        })
                }
            })
    }

    override fun getToolbarTitleKey(): String = "via.rider.repository.SHARE_TOOLBAR_TITLE"

    override fun getHomeIndicatorResId(): Int = R.drawable.ic_back_arrow

    override fun getLayoutResId(): Int = R.layout.spread_the_love

    override fun getToolbarResId(): Int = R.id.toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Logged before the views are set up, so the event is recorded even if loading fails
        // later.
        AnalyticsLogger.logCustomEvent("Opening the referral screen")

        LOG.debug("onCreate()")
        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow closes the screen; any other item goes to the base class.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private val LOG = ViaLogger.getLogger(
            SpreadTheLoveActivity::class.java
        )

        /**
         * Creates the intent that opens SpreadTheLoveActivity
         *
         * @param context     context
         * @param promoCode   represent promo code for share
         * @param freeRideExt represent free ride
         * @return the intent for SpreadTheLoveActivity
         */
        @JvmStatic
        fun createIntent(context: Context?, promoCode: String?, freeRideExt: Boolean): Intent {
            // The promo code extra is added only for a non-empty code. The free-rides flag is
            // always written, so isFreeRidesEnabled reads the caller's value rather than its false
            // default.
            val i = Intent(context, SpreadTheLoveActivity::class.java)
            if (!TextUtils.isEmpty(promoCode)) {
                i.putExtra("PromoCodeExtra", promoCode)
            }
            i.putExtra("FreeRidesEnabledExtra", freeRideExt)
            return i
        }
    }
}

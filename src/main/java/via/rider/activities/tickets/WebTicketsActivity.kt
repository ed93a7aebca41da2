/*
 * Shows a ticketing web page in a WebView and connects its script to native purchase, dialogs and
 * analytics. buildIntent packs the title, URL, allowed script domains, source and ids into extras;
 * onCreate reads them, loads the page and then creates the view model. The page calls methods on
 * the inner bridge class, and most of them first check the current URL against the allowed
 * domains. Replies go back to the page through evaluateJavascript calls such as
 * sendPurchaseResult. currentUrl, isActive and isBackEnabled are shared between WebViewClient
 * callbacks, bridge calls and the activity's own UI handling.
 */
package via.rider.activities.tickets

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Nullable
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import hall.georgia.R
import java.lang.reflect.Type
import org.json.JSONObject
import via.rider.activities.BasePaymentActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.tickets.PurchaseTicketDialogAnalyticsEvent
import via.rider.analytics.logs.tickets.PurchaseTicketResultAnalyticsEvent
import via.rider.components.CustomTextView
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.error.TException
import via.rider.frontend.response.WebVerificationResponse
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.managers.AppSettings
import via.rider.model.payments.NonceCreationException
import via.rider.model.payments.PaymentRequest
import via.rider.model.payments.TechnicalIssueException
import via.rider.repository.CredentialsRepository
import via.rider.tracking.MParticleTracker
import via.rider.tracking.events.GenericEventLog
import via.rider.util.DialogUtils
import via.rider.webbridge.CredentialsJsBridgeHelper
import via.rider.webbridge.CredentialsWebBridge
import via.rider.webbridge.ExtendedWebViewHost
import via.rider.webbridge.WebViewHelper
import via.rider.webbridge.WebViewUrlChecker

class WebTicketsActivity : BasePaymentActivity(), ExtendedWebViewHost {


    /**
     * Holds the logger, the extra keys and the intent factories; the same key constants are used
     * by buildIntent to write extras and by the activity to read them back.
     */
    companion object WebTicketsActivityCompanion {
        private val logger = ViaLogger.getLogger(WebTicketsActivity::class.java)

        /**
         * Shared by buildIntent and getAllowedJavaScriptUrlList, so both must keep using this
         * constant for the domain list to survive the round trip.
         */
        private const val EXTRA_JAVASCRIPT_ALLOWED_DOMAINS =
            "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS"

        private const val EXTRA_WEB_TICKETS_ACTIVITY_TITLE =
            "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_TITLE"
        private const val EXTRA_WEB_TICKETS_ACTIVITY_URL_TO_LOAD =
            "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_URL_TO_LOAD"

        private const val EXTRA_WEB_TICKETS_ACTIVITY_SOURCE =
            "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_SOURCE"

        private const val EXTRA_WEB_TICKETS_ACTIVITY_REQUEST_ID =
            "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_REQUEST_ID"

        private const val EXTRA_WEB_TICKETS_ACTIVITY_PROPOSAL_ID =
            "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_PROPOSAL_ID"

        private const val EXTRA_WEB_TICKETS_ACTIVITY_IS_ACTIVE =
            "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_IS_ACTIVE"

        /**
         * Uses buildIntent's defaults: the ids become the literal string "null", isActive is false
         * and the intent is not single-top.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            response: WebVerificationResponse,
            afse: AccessFromScreenEnum
        ): Intent {
            return buildIntent(context, response, afse)
        }

        /**
         * The ids default to the four-letter string "null", not to a null reference, matching the
         * field defaults used in analytics events.
         */
        @JvmStatic
        fun buildIntent(
            context: Context,
            response: WebVerificationResponse,
            source: AccessFromScreenEnum = AccessFromScreenEnum.NotAvailable,
            requestId: String? = "null",
            proposalId: String? = "null",
            isActive: Boolean? = false,
            isSingleTop: Boolean = false,
        ): Intent {
            val intent = Intent(context, WebTicketsActivity::class.java)
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_TITLE, response.title)
            intent.putStringArrayListExtra(
                EXTRA_JAVASCRIPT_ALLOWED_DOMAINS,
                response.javaScriptAllowedDomains
            )
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_URL_TO_LOAD, response.url)
            // The enum goes in as a Serializable, which is why readIntentExtras reads it back with
            // getSerializableExtra and a cast.
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_SOURCE, source)
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_REQUEST_ID, requestId)
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_PROPOSAL_ID, proposalId)
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_IS_ACTIVE, isActive)

            // Assigning flags replaces any flags already set; this is harmless here because the
            // intent was just created, so the result is exactly FLAG_ACTIVITY_SINGLE_TOP.
            if (isSingleTop) {
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            return intent
        }
    }

    private lateinit var toolbarTitle: CustomTextView
    /**
     * Stays null when the extra is missing, in which case initViews loads nothing.
     */
    private var urlToLoad: String? = null
    private lateinit var progressLayout: View
    private lateinit var webView: WebView
    private lateinit var viewModel: TicketPurchaseViewModel
    /**
     * Set at every page start by the WebViewClient and read back through getUpdatedWebViewUrl and
     * currentPageUrl when script calls are checked against the allowed domains.
     */
    private var currentUrl: String = ""
    /**
     * Starts from the intent extra, is overwritten by onTicketValidationFinishedMessage and is
     * reported to the page by sendTicketActivated.
     */
    private var isActive = false;
    /**
     * Cleared by sendRemoveTicketConfirmed and set again when the page calls onLoading(false);
     * while false, back presses are ignored.
     */
    private var isBackEnabled = true

    /**
     * The source and both ids are attached to every analytics event this activity sends.
     */
    private var source: AccessFromScreenEnum = AccessFromScreenEnum.NotAvailable
    private var requestId: String = "null"
    private var proposalId: String = "null"


    /**
     * Bridge calls arrive on a WebView background thread, so visibility changes are posted to the
     * UI thread instead of touching the view directly.
     */
    private fun showProgressOnUi(show: Boolean) {
        logger.info("showProgressOnUI: $show")
        runOnUiThread { setProgressVisibility(show) }
    }

    private fun setToolbarTitle(title: String?) {
        toolbarTitle.text = title
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(TicketPurchaseViewModel::class.java)
    }

    /**
     * Finds the views, sets the title from the intent and starts the first page load with the
     * progress layout visible.
     */
    private fun initViews() {
        toolbarTitle = findViewById(R.id.toolbar_title)

        val title = intentTitle
        setToolbarTitle(title)
        progressLayout = findViewById(R.id.progress_layout)
        webView = findViewById(R.id.webview)
        urlToLoad = intent.getStringExtra(EXTRA_WEB_TICKETS_ACTIVITY_URL_TO_LOAD)

        val appSettings = AppSettings.getInstance(this)
        // With an empty server base URL the activity finishes without loading anything; finish
        // does not return early from onCreate, so initViewModel still runs.
        if (TextUtils.isEmpty(appSettings.serverBaseUrl)) {
            finish()
        } else {
            // The progress shown here is hidden again by onPageFinished or by either error
            // callback.
            setProgressVisibility(true)
            configureWebView(webView)
            logger.debug("Loading URL: $urlToLoad")
            urlToLoad?.let { webView.loadUrl(it) }
        }
    }

    private fun setProgressVisibility(isShowProgress: Boolean) {
        if (isShowProgress) {
            progressLayout.visibility = View.VISIBLE
        } else {
            progressLayout.visibility = View.GONE
        }
    }


    /**
     * Order: install the client, enable script, add the bridge, lock file and content access,
     * enable DOM storage, then wipe history, form data, cache and cookies so each opening starts
     * without stored session state.
     */
    private fun configureWebView(webView: WebView) {
        webView.setWebViewClient(createWebViewClient())
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = isJavaScriptEnabled
        addJavascriptBridge()

        // Reads the same settings object as webSettings above, since getWebView returns the field
        // that is passed in here.
        val settings = getWebView().settings
        settings.allowContentAccess = false
        settings.allowFileAccess = false

        settings.domStorageEnabled = true


        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)
        // CookieManager is a process-wide singleton, so this clears cookies for every WebView in
        // the app; flush then writes the emptied store to disk.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

    }

    /**
     * Script sees the bridge under the class's simple name, "WebviewJsInterface", so renaming the
     * inner class changes the name the page must call.
     */
    private fun addJavascriptBridge() {
        getWebView().addJavascriptInterface(
            WebviewJsInterface(),
            WebviewJsInterface::class.java.simpleName
        )
    }

    val isJavaScriptEnabled: Boolean
        get() = true

    /**
     * When the intent has no extras all four fields keep their defaults; a missing id becomes the
     * string "null" through toString on a null value, and a missing flag reads as false.
     */
    private fun readIntentExtras() {
        val extras = intent?.extras
        extras?.let {
            source = intent?.getSerializableExtra(EXTRA_WEB_TICKETS_ACTIVITY_SOURCE) as AccessFromScreenEnum
            requestId = it.getString(EXTRA_WEB_TICKETS_ACTIVITY_REQUEST_ID).toString()
            proposalId = it.getString(EXTRA_WEB_TICKETS_ACTIVITY_PROPOSAL_ID).toString()
            isActive = it.getBoolean(EXTRA_WEB_TICKETS_ACTIVITY_IS_ACTIVE)
        }
    }

    /**
     * On failure the page is told false, an error dialog is shown, and one fail event is logged.
     */
    private fun createErrorObserver(): Observer<Exception> {

        return Observer { exception ->
            logger.error("Failed to get response for purchase Tickets", exception)

            sendPurchaseResult(false)
            showErrorDialog(exception, CancelNoOpListener)
            // The exception is rethrown only to dispatch on its type: a TException contributes its
            // uuid, any other exception logs the string "null". TException has to be caught first
            // for its uuid to be used.
            try {
                throw exception
            } catch (e: TException) {
                // Track purchase TException fail result for the current purchase
                MParticleTracker.getInstance().trackAnalyticsLog(
                    PurchaseTicketResultAnalyticsEvent(
                        source,
                        "fail",
                        e.uuid,
                        requestId,
                        proposalId
                    )
                )
            } catch (e: Exception) {
                // Track purchase Exception fail result for the current purchase
                MParticleTracker.getInstance().trackAnalyticsLog(
                    PurchaseTicketResultAnalyticsEvent(
                        source,
                        "fail",
                        "null",
                        requestId,
                        proposalId
                    )
                )
            }
        }

    }

    /**
     * On confirm, checks connectivity, requests a payment nonce for the ticket map and amount, and
     * on success starts the purchase with three observers attached.
     */
    private fun createPurchaseDialogListener(
        purchaseTicketMap: Map<String, Int>,
        amountInCents: Int,
        currency: String
    ): DialogInterface.OnClickListener {

        return DialogInterface.OnClickListener { _, _ ->
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showConnectionErrorWithListener(this, null)
            } else {
                showProgressOnUi(true)
                // Built from the converted amount in cents and the currency passed in from
                // onPurchaseMake.
                val paymentRequest = PaymentRequest(amountInCents, currency, false, false)
                addDisposable(
                    requestNonceForDetails(
                        paymentRequest,
                        PaymentAction.PURCHASE_TICKET,
                        "",
                        purchaseTicketMap
                    ).subscribe(
                        { nonce ->
                            showProgressOnUi(false)
                            // The purchase starts on the UI thread and receives the activity plus
                            // the loading, result and error observers. An empty nonce holder is
                            // passed on as null through orElse.
                            runOnUiThread {
                                viewModel.purchaseTickets(
                                    credentialsOrNull,
                                    cityId,
                                    clientInfo,
                                    nonce.orElse(null),
                                    purchaseTicketMap,
                                    this,
                                    createPurchaseLoadingObserver(),
                                    createPurchaseResultObserver(),
                                    createErrorObserver()
                                )
                            }

                        },
                        { throwable ->
                            logger.error("Unable to generate nonce")

                            // No message when the nonce request carries a cancel code
                            if (throwable != null && !(throwable is NonceCreationException && throwable.cancelRequestCode != null)) {
                                // A nonce failure that carries a cancel request code shows no
                                // alert. A TechnicalIssueException shows the server error, and any
                                // other failure shows the payment error. The progress is hidden in
                                // every case.
                                if (throwable is TechnicalIssueException) {
                                    DialogUtils.showAlert(
                                        this,
                                        getString(R.string.error_server)
                                    )
                                } else {
                                    DialogUtils.showAlert(
                                        this,
                                        getString(R.string.gpay_regular_error)
                                    )
                                }
                            }
                            showProgressOnUi(false)
                        }
                    )
                )
            }
        }
    }

    /**
     * Cancel button of the purchase confirmation; the dialog just closes and no request is made.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // No-op
        }
    }

    /**
     * Unlike showProgressOnUi, this sets visibility directly without posting to the UI thread.
     */
    private fun createPurchaseLoadingObserver(): Observer<Boolean> {
        return Observer { progress -> setProgressVisibility(progress) }
    }


    /**
     * On success, logs a "success" event with the response uuid, then reports true to the page.
     */
    private fun createPurchaseResultObserver(): Observer<PurchaseTicketsResponse> {
        return Observer {
            // Track purchase result for the current purchase
            MParticleTracker.getInstance().trackAnalyticsLog(
                PurchaseTicketResultAnalyticsEvent(
                    source,
                    "success",
                    it.uuid,
                    requestId,
                    proposalId
                )
            )

            sendPurchaseResult(true)
        }
    }

    private val intentTitle: String?
        get() = intent.getStringExtra(EXTRA_WEB_TICKETS_ACTIVITY_TITLE)

    private fun getWebView(): WebView {
        return webView
    }

    /**
     * isUrlOverridden links three callbacks. Example: a page starts, a redirect goes through
     * shouldOverrideUrlLoading and sets the flag, and the first page's finish keeps the spinner
     * up. The redirect target's start then clears the flag, and its finish hides the spinner.
     */
    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            // Set when a navigation is overridden, cleared on the next page start
            private var isUrlOverridden = false
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (!isUrlOverridden) {
                    showProgressOnUi(false)
                }
                logger.info("Web tickets finished: $url")
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (!isUrlOverridden) {
                    logger.info("Web tickets page started: $url")
                }
                // currentUrl changes as soon as a navigation starts, so URL checks follow the page
                // being loaded, even before it finishes.
                setCurrentUrl(url)
                showProgressOnUi(true)
                isUrlOverridden = false
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // The spinner is hidden on both load errors and HTTP errors, so a failed request
                // does not leave it showing.
                super.onReceivedError(view, request, error)
                showProgressOnUi(false)
                logger.error("Web tickets onReceivedError" + error.description)
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                showProgressOnUi(false)
                logger.error("Web tickets onReceivedHttpError $errorResponse")
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                logger.info("shouldOverrideUrlLoading: " + request.url)
                isUrlOverridden = true
                // super returns false, so the WebView still loads the URL itself; this override
                // only logs it and sets the flag.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * Calls the page function with a bare boolean, such as sendPurchaseResult(true) or
     * sendPurchaseResult(false).
     */
    fun sendPurchaseResult(purchaseResult: Boolean) {
        logger.info("JavascriptInterface app to flutter sendPurchaseResult $purchaseResult")
        webView.evaluateJavascript("javascript: sendPurchaseResult($purchaseResult)", null)
    }

    fun sendRemoveTicketConfirmed(ticketId: String?) {
        logger.info("JavascriptInterface app to flutter sendRemoveTicketMessageConfirmed with ticketId $ticketId")
        // JSONObject.quote wraps and escapes the text as a script string literal; ticket id 42
        // becomes sendRemoveTicketMessageConfirmed("42").
        webView.evaluateJavascript("javascript: sendRemoveTicketMessageConfirmed(${JSONObject.quote(ticketId.toString())})", null)
        showProgressOnUi(true)
        // Back stays blocked until the page reports onLoading(false).
        isBackEnabled = false
    }

    fun sendTicketValidationResult(validationStatus: String) {
        logger.info("JavascriptInterface app to flutter sendTicketValidationFinishedMessageConfirmed ")
        // The status is quoted the same way, so quotes or backslashes in it cannot break the
        // script call.
        webView.evaluateJavascript("javascript: sendTicketValidationFinishedMessageConfirmed(${JSONObject.quote(validationStatus)})", null)
    }

    fun sendTicketActivated() {
        logger.info("JavascriptInterface app to flutter sendTicketActivated $isActive")
        // Sends the current isActive value, either the one from the intent or the one last set by
        // a validation message.
        webView.evaluateJavascript("javascript: sendTicketActivated($isActive)", null)
    }

    fun setBackEnabled(backEnabled: Boolean) {
        isBackEnabled = backEnabled
    }

    private object CancelNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            // No-op
        }
    }

    private object RemoveTicketCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            // No-op
        }
    }

    fun setTicketActive(active: Boolean) {
        isActive = active
    }

    fun setCurrentUrl(url: String) {
        currentUrl = url
    }

    /**
     * Returns null when the intent carries no domain list; the bridge's own list method delegates
     * here.
     */
    override fun getAllowedJavaScriptUrlList(): ArrayList<String>? {
            if (intent.hasExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS)) {
                return intent.getStringArrayListExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS)
            }
            return null
        }

    val currentPageUrl: String
        get() = currentUrl

    override fun getUpdatedWebViewUrl(): String = currentUrl

    /**
     * Passes this activity to WebViewUrlChecker, which has access to the domain list and the
     * current URL above.
     */
    override fun isAllowedJavaScriptUrl(): Boolean = WebViewUrlChecker.isUrlAllowed(this)

    /**
     * While isBackEnabled is false the press does nothing. Otherwise back first steps through the
     * WebView's history, which configureWebView cleared, and leaves the activity only when there
     * is nothing to go back to.
     */
    override fun onBackPressed() {
        logger.debug("onBackPressed isBackEnabled: $isBackEnabled canGoBack: ${webView.canGoBack()}")
        if (isBackEnabled) {
            logger.debug("onBackPressed canGoBack: ${webView.canGoBack()}")
            if (webView.canGoBack()) {
                webView.goBack()
            } else
                super.onBackPressed()
        }
    }

    override fun getLayoutResId(): Int = R.layout.web_content
    override fun getToolbarTitleKey(): String = "via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE"
    override fun getHomeIndicatorResId(): Int = R.drawable.ic_back_arrow
    override fun getToolbarResId(): Int = R.id.toolbar

    /**
     * Extras are read before any page loads, so source and ids are set before the page can call
     * the bridge. The view model is created after the load starts and is used only after a
     * purchase is confirmed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentExtras()
        initViews()
        initViewModel()
    }

    override fun reload() {
        WebViewHelper.bind(this)
    }

    /**
     * The toolbar's home arrow goes through onBackPressed, so it follows the same isBackEnabled
     * rule as the system back press.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    inner class WebviewJsInterface : CredentialsWebBridge {

        override fun getCredentialsRepository(): CredentialsRepository =
            this@WebTicketsActivity.credentialsRepository

        override fun getAllowedJavaScriptUrlList(): ArrayList<String>? =
            this@WebTicketsActivity.getAllowedJavaScriptUrlList()

        override fun getUpdatedWebViewUrl(): String = this@WebTicketsActivity.currentPageUrl

        @Nullable
        override fun isAllowedJavaScriptUrl(): Boolean = WebViewUrlChecker.isUrlAllowed(this)

        @JavascriptInterface
        override fun getWhosAsking(): String = CredentialsJsBridgeHelper.getWhosAsking(this)



        /**
         * Opens the add-ticket screen with the source's value; calls from pages that are not
         * allowed are ignored.
         */
        @JavascriptInterface
        fun onScanTicket() {
            logger.info("JavascriptInterface onScanTicket ")
            if (!isAllowedJavaScriptUrl) {
                return
            }
            startActivitySlide(AddTicketActivity.Companion.createIntent(this@WebTicketsActivity, source.value))

        }

        /**
         * purchaseData must be a JSON object whose values are whole numbers; for example {"x":2}
         * gives a map with x mapped to 2. The amount in dollars is converted to cents and the
         * currency is fixed to USD.
         */
        @JavascriptInterface
        fun onPurchaseMake(purchaseData: String, amountInDollars: Double) {
            logger.info("JavascriptInterface onPurchaseMake called, with purchaseData: $purchaseData" + "amount: $amountInDollars, currency; " + "USD")
            if (!isAllowedJavaScriptUrl) {
                return
            }

            val gSon = Gson()
            // A TypeToken keeps the generic map type at runtime; Gson cannot recover it from the
            // erased Map class alone.
            val mapType: Type = object : TypeToken<Map<String, Int>>() {}.type
            try {
                val purchaseTicketMap: Map<String, Int> = gSon.fromJson(purchaseData, mapType)
                logger.info("JavascriptInterface onPurchaseMake called, with purchaseDataMap: $purchaseTicketMap")
                // Track purchase Dialog event
                MParticleTracker.getInstance().trackAnalyticsLog(
                    PurchaseTicketDialogAnalyticsEvent(
                        source,
                        requestId,
                        proposalId
                    )
                )
                DialogUtils.showAlertWithTwoButtons(
                    this@WebTicketsActivity,
                    getString(R.string.activity_web_tickets_purchase_confirmation_message),
                    getString(R.string.confirm),
                    createPurchaseDialogListener(
                        purchaseTicketMap,
                        convertToCents(amountInDollars),
                        "USD"
                    ),
                    getString(R.string.cancel),
                    NoOpClickListener,
                    false
                )
            } catch (e: java.lang.Exception) {
                logger.error("onEvent exception", e)
            }
        }

        /**
         * Shows the page's own labels in a confirmation dialog; confirming sends the ticket id
         * back and locks the back button.
         */
        @JavascriptInterface
        fun onRemoveTicketMessage(
            title: String?,
            body: String?,
            removeButton: String?,
            cancelButton: String?,
            ticketId: String?
        ) {
            logger.info("JavascriptInterface onRemoveTicketMessage title: $title,body: $body,removeButtonLabel: $removeButton, cancelButtonLabel: $cancelButton, ticketId: $ticketId")

            // A null or empty ticket id shows nothing, so sendRemoveTicketConfirmed never receives
            // an empty id from this path.
            if (isAllowedJavaScriptUrl && !ticketId.isNullOrEmpty()) {
                runOnUiThread {
                    DialogUtils.showFullAlert(
                        this@WebTicketsActivity,
                        title,
                        body,
                        removeButton,
                        DialogInterface.OnClickListener { _, _ -> sendRemoveTicketConfirmed(ticketId) },
                        cancelButton,
                        RemoveTicketCancelListener,
                        true
                    )
                }
            }
        }

        @JavascriptInterface
        fun getTicketActivated() {
            logger.info("JavascriptInterface getTicketActivated ")
            if (isAllowedJavaScriptUrl) {
                runOnUiThread { sendTicketActivated() }
            }
        }

        @JavascriptInterface
        fun onError(showPopup: Boolean, errorMessage: String) {
            if (isAllowedJavaScriptUrl) {
                logger.error("JavascriptInterface onError called, error: $errorMessage; showPopUp: $showPopup")
                // The page's message text is shown as is, and only when showPopup is true;
                // otherwise the error is just logged.
                if (showPopup) {
                    DialogUtils.showAlert(this@WebTicketsActivity, errorMessage)
                }
            }
        }

        @JavascriptInterface
        fun onEvent(analyticsAttributes: String) {
            if (isAllowedJavaScriptUrl) {
                logger.info("JavascriptInterface onEvent called, analyticsAttr: $analyticsAttributes")

                // An empty string is skipped without parsing; malformed JSON is logged by the
                // catch below and sends no events.
                if (!TextUtils.isEmpty(analyticsAttributes)) {
                    val gSon = Gson()
                    val mapType: Type =
                        object : TypeToken<Map<String, Map<String, String>>>() {}.type
                    try {
                        val map = gSon.fromJson<MutableMap<String, MutableMap<String, String>>>(
                            analyticsAttributes,
                            mapType
                        )
                        for ((key, value) in map) {
                            value["source"] = source.value
                            value["request_id"] = requestId
                            value["proposal_id"] = proposalId
                            MParticleTracker.getInstance().trackAnalyticsLog(
                                GenericEventLog(key, value as Map<String, String>)
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        logger.error("onEvent exception", e)
                    }
                }
            }
        }

        @JavascriptInterface
        fun onTitleChange(title: String) {
            logger.info("JavascriptInterface onTitleChange called, with title: $title")
            if (isAllowedJavaScriptUrl) {
                runOnUiThread { setToolbarTitle(title) }
            }
        }

        @JavascriptInterface
        fun onLoading(show: Boolean) {
            if (!show) {
                setBackEnabled(true)
            }
            if (isAllowedJavaScriptUrl) {
                logger.info("JavascriptInterface onLoading called, isLoading: $show")
                showProgressOnUi(show)
            }
        }

        @JavascriptInterface
        fun onCancel() {
            logger.info("JavascriptInterface onCancel")
            if (isAllowedJavaScriptUrl) {
                runOnUiThread { finish() }
            }
        }

        @JavascriptInterface
        fun onTicketValidationFinishedMessage(
            title: String?,
            body: String?,
            buttonLable: String?,
            validationStatus: String,
            isActivated: Boolean
        ) {
            // The result is set to RESULT_OK and the activation flag is stored before the dialog
            // appears, so both hold even if the user leaves without pressing the button. Pressing
            // it sends the validation status back to the page.
            logger.info("JavascriptInterface onTicketValidationFinishedMessage title: $title,body: $body,buttonLabel: $buttonLable, validationStatus: $validationStatus")
            if (!isAllowedJavaScriptUrl) {
                return
            }
            val intent = Intent()
            setResult(Activity.RESULT_OK, intent)
            setTicketActive(isActivated)

            runOnUiThread {
                DialogUtils.showTitledAlertWithListener(
                    this@WebTicketsActivity,
                    title,
                    body,
                    buttonLable,
                    DialogInterface.OnClickListener { _, _ ->
                        sendTicketValidationResult(validationStatus)
                    })
            }

        }
    }
}

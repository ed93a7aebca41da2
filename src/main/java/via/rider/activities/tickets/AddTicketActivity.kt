/*
 * Lets a rider add an existing ticket by scanning its QR code, or fall back to a web page for
 * manual entry. onCreate must build the result observer before initViewModel, because the view
 * model's add-ticket LiveData is only observed when that observer exists. Each scanned code goes
 * to TicketsViewModel.addExistingTicket. The LiveData states then drive the progress overlay, the
 * error and announcement dialogs, and scan restarts. onResume re-checks camera permission every
 * time and switches between the scanner and the settings view. Web ticket pages open through a
 * WebVerificationRequest whose URL launches WebTicketsActivity under request code 27.
 */
package via.rider.activities.tickets

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import hall.georgia.R
import via.rider.activities.ToolbarActivity
import via.rider.activities.ViaRiderActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.tickets.TicketAddResultEvent
import via.rider.analytics.logs.tickets.TicketAddScreenActionClick
import via.rider.analytics.logs.tickets.TicketAddScreenImpression
import via.rider.components.BarcodeAnalyzer
import via.rider.components.CustomButton
import via.rider.components.CustomTextView
import via.rider.components.QrBasicScanView
import via.rider.components.QrChangeSettingsView
import via.rider.frontend.entity.rider.e.ScanTicketDetails
import via.rider.frontend.request.WebVerificationRequest
import via.rider.frontend.response.WebVerificationResponse
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.model.viewModel.statusmapB.TicketsViewModel
import via.rider.tracking.MParticleTracker
import via.rider.util.DialogUtils
import via.rider.util.PermissionUtils
import via.rider.infra.interfaces.ActionCallback

class AddTicketActivity : ToolbarActivity() {
    /**
     * Null until initViewModel runs; scan callbacks use safe calls, so a scan before then submits
     * nothing.
     */
    private var ticketsViewModel: TicketsViewModel? = null
    /**
     * Must be assigned by initResultObserver before initViewModel, otherwise no observer is
     * attached to the add-ticket LiveData.
     */
    private var resultObserver: Observer<Resource<AddExistingTicketResponse>>? = null
    private var progressView: View? = null
    private var scanView: QrBasicScanView? = null
    private var settingsView: QrChangeSettingsView? = null
    /**
     * The same instance issues the camera request in updateScanViews and receives the results
     * forwarded from onRequestPermissionsResult.
     */
    private val permissionHelper = PermissionUtils()

    private class QrScanListener(private val activity: AddTicketActivity) :
        BarcodeAnalyzer.BarcodeListener {
        // Empty codes are ignored. Otherwise the frame is marked as detected and the code is sent
        // as one "qr_scan" detail, with credentials, city and client info read from the activity
        // at scan time.
        override fun onBarcodeScanned(qrCode: String) {
            if (qrCode.isNotEmpty()) {
                activity.scanView?.setDetectedFrame(true)
                try {
                    activity.ticketsViewModel?.addExistingTicket(
                        activity.credentialsOrNull,
                        activity.cityId,
                        activity.clientInfo,
                        listOf(ScanTicketDetails("qr_scan", qrCode))
                    )
                } catch (e: Exception) {
                }
            }
        }
    }

    private class PermissionChangeListener(private val activity: AddTicketActivity) :
        QrChangeSettingsView.ChangeSettingsListener {
        /**
         * Only records an analytics action; the permission flow itself is re-run by
         * updateScanViews in onResume.
         */
        override fun onChangeSettingsClicked() {
            activity.trackScreenAction("change_permissions")
        }
    }

    /**
     * Missing ticket details yield the literal string "null", which matches the placeholder
     * trackScanFailure sends. Present details return their id, which may itself be null.
     */
    private fun getTicketId(data: AddExistingTicketResponse): String? {
        return if (data.ticketsDetails == null) {
            "null"
        } else {
            data.ticketsDetails?.id
        }
    }

    /**
     * Only an activated flag of exactly true gives "Yes"; missing details or a null flag give
     * "No".
     */
    private fun formatActivated(data: AddExistingTicketResponse) =
        if (data.ticketsDetails?.activated == true) "Yes" else "No"

    companion object {
        private val logger = ViaLogger.getLogger(AddTicketActivity::class.java)
        private const val ADD_TICKET_SOURCE_EXTRA_KEY = "AddTicketSourceExtra"

        @JvmStatic
        fun createIntent(activity: ViaRiderActivity?, addTicketSource: String?): Intent {
            val intent = Intent(activity, AddTicketActivity::class.java)
            intent.putExtra(ADD_TICKET_SOURCE_EXTRA_KEY, addTicketSource)
            return intent
        }
    }


    private class RescanClickListener(private val activity: AddTicketActivity) :
        DialogInterface.OnClickListener {
        /**
         * Scanning resumes only when the rider presses the dialog button, so codes are not
         * submitted while the dialog is open.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.scanView?.restartScanning()
        }
    }

    private class ConfirmClickListener(
        private val activity: AddTicketActivity,
        private val response: AddExistingTicketResponse
    ) : DialogInterface.OnClickListener {
        /**
         * Keeps the response so that confirming a "validated" announcement opens the rider's
         * tickets.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.onTicketActivated(response)
        }
    }

    private fun onTicketActivated(response: AddExistingTicketResponse) {
        val ticketDetails = response.ticketsDetails
        // Missing details or a missing flag count as not activated.
        val isActivated = ticketDetails?.activated ?: false
        logger.debug("Status.SUCCESS activated: $isActivated")
        // For the RIDER_TICKETS stage, openWebTickets finishes this activity once
        // WebTicketsActivity is launched.
        openWebTickets(WebTicketsStage.RIDER_TICKETS, isActivated, true)
    }

    private fun initScanViews() {
        scanView = findViewById(R.id.qrScanView)
        scanView?.setQrScanResultListener(QrScanListener(this))

        settingsView = findViewById(R.id.qrChangeSettingsView)
        settingsView?.setQrChangeSettingsListener(PermissionChangeListener(this))
    }

    private fun initResultObserver() {
        // LOADING shows the progress overlay while the add-ticket call runs. Statuses other than
        // LOADING, ERROR and SUCCESS fall into the empty else branch and change nothing.
        resultObserver = Observer { response ->
            when (response.status) {
                Status.LOADING -> {
                    setProgressVisibility(true)
                }
                Status.ERROR -> {
                    setProgressVisibility(false)
                    // Scanning restarts when the rider dismisses the error dialog, not while it is
                    // open.
                    showErrorDialog(response.error, RescanClickListener(this@AddTicketActivity))
                    trackScanFailure()
                }
                Status.SUCCESS -> {
                    // A SUCCESS with no data returns early, without hiding progress or restarting
                    // the scanner.
                    val ticketData = response.data ?: return@Observer
                    trackScanResult(ticketData)
                    // A dialog is shown only when the announcement has both a non-empty title and
                    // a non-empty body. For example, status "validated" with title and body gives
                    // a dialog whose button opens the rider's tickets. Any other status gives a
                    // dialog whose button restarts scanning.
                    ticketData.announcement?.let { announcement ->
                        if (!announcement.body.isNullOrEmpty() && !announcement.title.isNullOrEmpty()) {
                            if (ticketData.validationStatus == "validated") {
                                // In this branch progress stays visible, and openWebTickets shows
                                // it again when the button is pressed.
                                showAnnouncement(ticketData, ConfirmClickListener(this, ticketData))
                            } else {
                                showAnnouncement(ticketData, RescanClickListener(this))
                                setProgressVisibility(false)
                            }
                            return@Observer
                        }
                    }

                    // With no usable announcement, the overlay is hidden and scanning restarts at
                    // once.
                    setProgressVisibility(false)
                    scanView?.restartScanning()
                }
                else -> {
                }
            }
        }
    }

    private fun trackScreenAction(action: String) {
        // The source extra may be null; it is passed through to the event as is.
        MParticleTracker.getInstance().trackAnalyticsLog(
            TicketAddScreenActionClick(
                intent.getStringExtra(ADD_TICKET_SOURCE_EXTRA_KEY),
                action
            )
        )
    }

    private fun trackScanFailure() {
        // A failed scan has no response, so fixed values are sent: "null" status, "No" activated
        // and "null" ticket id.
        MParticleTracker.getInstance().trackAnalyticsLog(
            TicketAddResultEvent(
                intent.getStringExtra(ADD_TICKET_SOURCE_EXTRA_KEY),
                "scan",
                "null",
                "No",
                "null"
            )
        )
    }

    private fun trackScreenImpression() {
        // "Yes" only when every camera permission is granted at the moment the screen is created.
        val permissionsMode = if (PermissionUtils.hasPermissions(this, *PermissionUtils.CAMERA_PERMISSIONS)) "Yes" else "No"
        MParticleTracker.getInstance().trackAnalyticsLog(
            TicketAddScreenImpression(
                intent.getStringExtra(ADD_TICKET_SOURCE_EXTRA_KEY),
                permissionsMode
            )
        )
    }

    private fun trackScanResult(data: AddExistingTicketResponse?) {
        data ?: return
        MParticleTracker.getInstance().trackAnalyticsLog(
            TicketAddResultEvent(
                intent.getStringExtra(ADD_TICKET_SOURCE_EXTRA_KEY),
                "scan",
                data.validationStatus,
                formatActivated(data),
                getTicketId(data)
            )
        )
    }

    private fun showAnnouncement(
        data: AddExistingTicketResponse,
        onClickListener: DialogInterface.OnClickListener
    ) {
        val announcement = data.announcement
        if (announcement != null) {
            val title = announcement.title
            val message = announcement.body
            // Only the first button's label is used; the rider's choice always goes to the single
            // listener.
            val buttonTitle = announcement.buttons[0].label
            DialogUtils.showTitledAlertWithListener(
                this,
                title,
                message,
                buttonTitle,
                onClickListener
            )
        }
    }

    private fun showManualEntryLayout() {
        // onCreate starts the screen in this state, and updateScanViews moves to the scanner once
        // permission is granted.
        settingsView?.visibility = View.VISIBLE

        // The camera is turned off as well as hidden, so nothing is scanned in manual-entry mode.
        scanView?.setCameraEnabled(false)
        scanView?.visibility = View.GONE
    }

    private fun setProgressVisibility(toShowProgressView: Boolean) {
        progressView?.visibility = if (toShowProgressView) View.VISIBLE else View.GONE
    }

    private fun showScanner() {
        scanView?.let { scanView ->
            scanView.restartScanning()
            scanView.setCameraEnabled(true)
            scanView.visibility = View.VISIBLE
        }
        settingsView?.visibility = View.GONE
    }

    private fun updateScanViews() {
        // A permanent denial goes straight to manual entry, because the system would not show the
        // request dialog anyway.
        if (permissionHelper.areAllPermissionsPermanentlyDenied(Manifest.permission.CAMERA)) {
            logger.debug("updateScanViews allPermissionDeniedPermanently")
            showManualEntryLayout()
        } else {
            logger.debug("updateScanViews requestPermissionsAndValidateResult")

            // When a rationale is due, no request is made and the manual layout is shown. The
            // settings view then offers the way to grant permission.
            if (PermissionUtils.shouldShowRationale(this, Manifest.permission.CAMERA)) {
                showManualEntryLayout()
                return
            }
            // Request code 8. A grant shows the scanner. A denial shows manual entry only if the
            // camera is now permanently denied; otherwise the current layout stays.
            permissionHelper.requestPermissionsWithCallback(this, 8,
                ActionCallback<Boolean> { result ->
                    logger.debug("updateScanViews  result: $result")
                    if (result) {
                        showScanner()
                    } else {
                        if (permissionHelper.areAllPermissionsPermanentlyDenied(Manifest.permission.CAMERA)) {
                            logger.debug("updateScanViews  allPermissionDeniedPermanently2 ")
                            showManualEntryLayout()
                        }
                    }
                },
                *PermissionUtils.CAMERA_PERMISSIONS
            )
        }
    }

    private fun initViewModel() {
        // The view model is scoped to this activity, and the observer is bound to its lifecycle,
        // so updates stop once it is destroyed.
        ticketsViewModel = ViewModelProvider(this)[TicketsViewModel::class.java]
        if (resultObserver != null && ticketsViewModel != null) {
            ticketsViewModel?.getAddExistingTicketLiveData()?.observe(this, resultObserver!!)
        }
    }

    private fun initViews() {
        val enterManuallyButton: CustomTextView = findViewById(R.id.tvEnterManually)
        // Opens the ADD_TICKET web stage and turns the torch off. This screen stays open, so a
        // RESULT_OK from the web page later closes it.
        enterManuallyButton.setOnClickListener {
            trackScreenAction("enter_details_manually")
            openWebTickets(WebTicketsStage.ADD_TICKET)
            scanView?.setTorchEnabled(false)
        }

        progressView = findViewById(R.id.progress_layout)
        val toolbarButton = findViewById<CustomButton>(R.id.toolbar_button)
        // The toolbar button is kept out of accessibility navigation.
        toolbarButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        initScanViews()
    }

    override fun getLayoutResId(): Int {
        return R.layout.scan_ticket_activity
    }

    override fun getToolbarResId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleKey(): String {
        return "via.rider.repository.SCAN_TICKET_TOOLBAR_TITLE"
    }

    override fun getHomeIndicatorResId(): Int {
        return R.drawable.ic_back_arrow
    }

    private val accessFromScreen: AccessFromScreenEnum
        get() {
            val source = intent.getStringExtra(ADD_TICKET_SOURCE_EXTRA_KEY)
            // A case-sensitive match with SideMenu's value gives SideMenu. A null or any other
            // source gives ScanTicket.
            return if (source.equals(AccessFromScreenEnum.SideMenu.value, ignoreCase = false)) {
                AccessFromScreenEnum.SideMenu
            } else {
                AccessFromScreenEnum.ScanTicket
            }
        }

    /**
     * receive Tickets webView URL from WebVerification Request.
     */
    fun openWebTickets(stage: WebTicketsStage, activated: Boolean = false, forceReinitialize: Boolean = false) {
        // Progress stays visible until the response or error listener hides it.
        setProgressVisibility(true)
        val listener: ResponseListener<WebVerificationResponse> =
            object : ResponseListener<WebVerificationResponse> {
                override fun onResponse(response: WebVerificationResponse?) {
                    // A null response skips the whole block, including hiding the progress
                    // overlay.
                    response?.let {
                        if (it.url.isNotEmpty()) {
                            // Request code 27 lets onActivityResult close this screen when the web
                            // page returns RESULT_OK.
                            startActivityForResultSlide(
                                WebTicketsActivity.buildIntent(
                                    this@AddTicketActivity, response, accessFromScreen,
                                    null, null, activated, forceReinitialize
                                ),
                                27
                            )
                            // RIDER_TICKETS closes this screen right away. ADD_TICKET keeps it
                            // open, so the rider can return to scanning.
                            if (stage == WebTicketsStage.RIDER_TICKETS) {
                                finish()
                            }
                        } else {
                            // An empty URL cannot be opened, so a generic server error is shown
                            // instead.
                            DialogUtils.showAlert(
                                this@AddTicketActivity,
                                getString(R.string.error_server),
                            )
                        }
                        setProgressVisibility(false)
                    }
                }
            }

        val request = WebVerificationRequest(
            clientInfo,
            cityId,
            stage.stage,
            LocaleUtils.getLocale(this), null,
            object : ErrorListener {
                // Unlike a scan error, scanning restarts right away rather than when the dialog is
                // dismissed, since no listener is passed.
                override fun onErrorResponse(error: APIError) {
                    setProgressVisibility(false)
                    logger.error("on startWebTicketsActivity WebVerificationDetailsRequest.onError$error")
                    showErrorDialog(error, null)
                    setProgressVisibility(false)
                    scanView?.restartScanning()
                }
            }, listener
        )
        request.send()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from the web tickets page closes this screen; any other result returns
        // the rider to it.
        if (requestCode == 27) {
            if (resultCode == RESULT_OK) {
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate()")
        trackScreenImpression()
        // The observer is created first, because initViewModel attaches it only if it already
        // exists.
        initResultObserver()
        initViewModel()
        initViews()
        showManualEntryLayout()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets permissionHelper run the callback that updateScanViews registered for
        // request code 8.
        permissionHelper.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onResume() {
        // Runs on every resume, so a permission granted in system settings shows the scanner when
        // the rider returns.
        updateScanViews()
        super.onResume()
    }
}

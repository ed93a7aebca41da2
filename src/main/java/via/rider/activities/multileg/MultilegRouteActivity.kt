/*
 * Shows a multi-leg trip itinerary built from a proposal fetched through MultilegViewModel, with
 * one call-to-action button whose behaviour depends on the response: buy a ticket, cancel a
 * prescheduled ride, accept or dismiss the proposals, or open an external app. onCreate inflates
 * the layout, shows LOADING, creates the view model, reads the intent extras and fetches the
 * proposal. The proposal observer then binds the headers, legs and button, logs an impression and,
 * for multi_providers proposals, starts an expiry timer that ends in a dialog. While the ride is
 * ACCEPTED or BOARDED, a heartbeat loop polls between onResume and onStop; it closes the screen
 * when the ride disappears and refetches silently once it is BOARDED. Outcomes go back to the
 * caller through setResult, often as a boolean extra that names the choice.
 */
package via.rider.activities.multileg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import kotlin.math.roundToLong

import hall.georgia.R
import via.rider.ViewIds
import via.rider.activities.ViaRiderActivity
import via.rider.activities.tickets.WebTicketsActivity
import via.rider.activities.tickets.WebTicketsStage
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.trip.CancelPrescheduledRideAnalyticsLog
import via.rider.analytics.logs.trip.CancelPrescheduledRideConfirmationAnalyticsLog
import via.rider.analytics.logs.trip.CancelPrescheduledRideImpressionAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportBuyTicketAnalyticsLog
import via.rider.components.CustomButton
import via.rider.components.CustomTextView
import via.rider.frontend.entity.directions.CallToAction
import via.rider.frontend.entity.directions.MultiLegHeader
import via.rider.frontend.entity.directions.MultiLegViewWrapper
import via.rider.frontend.entity.directions.TimeAndZone
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.error.PrescheduledRideStatusError
import via.rider.frontend.request.WebVerificationRequest
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.HeartBeatResponse
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.refactoring.components.IntervalCountdownTimer
import via.rider.tracking.MParticleTracker
import via.rider.util.ActivityUtils
import via.rider.util.DateUtils2
import via.rider.util.DialogUtils
import via.rider.util.TextDisplayUtil
import via.rider.util.ViewVisibilityUtils

/**
 * State lives in mutable fields that readIntentExtras fills once; most stay null when their extra
 * is absent.
 */
class MultilegRouteActivity : ViaRiderActivity() {

    /**
     * Replaced with a new Handler on every heartbeat tick; stopHeartBeat clears pending posts on
     * whichever one is current.
     */
    private var heartBeatHandler: Handler? = null

    /**
     * Delay between heartbeats in milliseconds: null until read from HEART_BEAT_DELAY, 30000 if
     * still null on the first tick, and 10000 once the ride is boarded.
     */
    private var heartBeatDelay: Int? = null
    /**
     * Seconds left on the proposal when the intent was built; null means the full duration, which
     * showProposalTimer then fills in.
     */
    private var proposalTimerRemainsSeconds: Long? = null
    /**
     * Total proposal lifetime in seconds; Bundle.getDouble gives 0.0 when the extra is absent, and
     * any value not above zero disables the timer.
     */
    private var proposalTimerDuration: Double? = null
    /**
     * Guards startHeartBeat so that a second call while the loop runs does not start another chain
     * of posts.
     */
    private var heartBeatsRunning = false
    /**
     * Wall-clock time when the extras were read; showProposalTimer subtracts the time since then
     * from the remaining seconds.
     */
    private var proposalStartMillis: Long = 0
    /**
     * At most one of these two is set at a time: the animator when system animations are enabled,
     * the countdown timer otherwise.
     */
    private var proposalTimerAnimator: ValueAnimator? = null
    /**
     * The timer's callbacks compare themselves with this field and do nothing once a newer timer
     * or releaseProposalTimer has replaced it.
     */
    private var proposalCountDownTimer: IntervalCountdownTimer? = null

    private var interModalData: InterModalData? = null
    private var proposalId: Long? = null
    private var proposalUuid: String? = null
    private var proposalType: String? = null
    /**
     * Set by whichever call-to-action binder ran last, and sent with the itinerary impression log.
     */
    private var actionType: String? = null
    private var requestId: String? = null
    private var source: String? = null

    private lateinit var viewModel: MultilegViewModel

    /**
     * Each run sends one heartbeat and schedules itself again, so the loop continues until
     * stopHeartBeat removes the pending post or the activity is finishing.
     */
    private val heartBeatRunnable: Runnable = object : Runnable {
        override fun run() {
            LOGGER.debug("heartBeat.run()")
            if (!isFinishing) {
                requestHeartBeat()
                // Handler() binds to the looper of the calling thread, so the repost runs on the
                // same thread as this run.
                heartBeatHandler = Handler()
                if (heartBeatDelay == null) heartBeatDelay = 30000
                heartBeatHandler?.postDelayed(this, heartBeatDelay!!.toLong())
            }
        }
    }

    /**
     * Asks for confirmation before cancelling; only the yes button logs the confirmation and calls
     * cancelRide, while no just logs.
     */
    private fun showCancelRideDialog(rideId: Long) {
        DialogUtils.showAlertWithTwoButtons(
            this,
            this.getString(R.string.cancel_ride_dialog_title),
            this.getString(R.string.yes), { dialog, which ->
                LOGGER.debug("onRideCancelClick: cancel single event: yes click: ride id = $rideId")
                // The confirmation is logged before the request goes out, so it is recorded even
                // if the cancellation fails.
                trackCancelRideConfirmation(rideId)
                cancelRide(rideId)
            },
            this.getString(R.string.no), { dialog, which ->
                LOGGER.debug("onRideCancelClick: cancel single event: no click: ride id = $rideId")
            },
            false
        )
    }

    /**
     * Cancels through the view model with the progress overlay and a cancel-specific error
     * observer; on success the screen closes with RESULT_OK and no extras.
     */
    private fun cancelRide(rideId: Long) {
        viewModel.observeCancelPrescheduledRide(
            getCredentialsOrNull(),
            getCityId(),
            getClientInfo(),
            rideId,
            this,
            createProgressObserver(),
            Observer<CancelPrescheduledRecurringSeriesRideResponse> { response ->
                LOGGER.debug("cancelRide response: $response , close the activity")
                setResult(RESULT_OK)
                finish()
            },
            createCancelRideErrorObserver()
        )
    }

    /**
     * Switches the visible sections between the three screen states. LOADING hides everything and
     * sets the top bar elevation to 0; ERROR keeps the header and shows the error page with its
     * retry text; LOADED shows the top bar group, header, list and action area and hides the error
     * page.
     */
    private fun updateViewState(state: State) {
        when (state) {
            State.LOADING -> {
                // INVISIBLE rather than GONE keeps the top bar group and header taking up their
                // space in the layout while hidden.
                findViewById<Group>(ViewIds.multiLegTopBarGroup).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(ViewIds.llHeader).visibility = View.INVISIBLE
                findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.rlBtnAction).visibility = View.GONE
                findViewById<CustomButton>(ViewIds.btnAction).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.llErrorPage).visibility = View.GONE
                ViewCompat.setElevation(findViewById(ViewIds.topBarContainer), 0f)
            }
            State.ERROR -> {
                findViewById<Group>(ViewIds.multiLegTopBarGroup).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(ViewIds.llHeader).visibility = View.VISIBLE
                findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.rlBtnAction).visibility = View.GONE
                findViewById<CustomButton>(ViewIds.btnAction).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.llErrorPage).visibility = View.VISIBLE
                ViewCompat.setElevation(
                    findViewById(ViewIds.topBarContainer),
                    this.resources.getDimensionPixelSize(R.dimen.view_default_elevation).toFloat()
                )
            }
            State.LOADED -> {
                findViewById<Group>(ViewIds.multiLegTopBarGroup).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.llHeader).visibility = View.VISIBLE
                findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.rlBtnAction).visibility = View.VISIBLE
                findViewById<CustomButton>(ViewIds.btnAction).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.llErrorPage).visibility = View.GONE
                ViewCompat.setElevation(
                    findViewById(ViewIds.topBarContainer),
                    this.resources.getDimensionPixelSize(R.dimen.view_default_elevation).toFloat()
                )
            }
        }
    }

    /**
     * Returns RESULT_OK with the given key set to true; the keys used here are CLOSE_PROPOSALS,
     * REQUEST_PROPOSALS_AGAIN and RESET_TO_DROPOFF.
     */
    private fun finishWithResult(key: String?) {
        val result = Intent()
        result.putExtra(key, true)
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * A ride-status error shows its own message in an alert, and shows nothing when that message
     * is null or empty; every other exception goes to the generic error dialog.
     */
    private fun createCancelRideErrorObserver(): Observer<Exception> {
        return Observer<Exception> { e ->
            LOGGER.debug("Failed to cancelRide $e")
            if (e is PrescheduledRideStatusError) {
                val message = e.message
                if (message != null && !TextUtils.isEmpty(message)) {
                    DialogUtils.showAlertWithListener(
                        this@MultilegRouteActivity,
                        message
                    ) { dialog, which -> LOGGER.debug("Exception in cancel ride: $message") }
                }
            } else {
                showErrorDialog(e, null)
            }
        }
    }

    /**
     * Copies the launch extras into fields using the same keys that createIntent writes. Absent
     * values differ by type: strings and the boxed timer and delay extras become null, proposal_id
     * becomes 0 and PROPOSAL_TIMER_DURATION becomes 0.0.
     */
    private fun readIntentExtras() {
        val intent = this.intent
        // Without an intent or extras, every field keeps its initial value and proposalStartMillis
        // stays 0.
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                proposalUuid = bundle.getString("proposal_uuid", null)
                // The view model only receives the uuid when it is non-empty.
                if (proposalUuid != null && proposalUuid!!.isNotEmpty()) {
                    viewModel.setProposalUuid(proposalUuid)
                }
                // The ride data, when present, decides the header layout and whether heartbeats
                // run. The proposal type read next defaults to multi_leg_public_transportation, so
                // only an explicit multi_providers value enables the expiry timer and the
                // accept-proposals action.
                interModalData =
                    bundle.getSerializable("inter_modal_data") as InterModalData?
                proposalType = bundle.getString(
                    "proposal_type",
                    "multi_leg_public_transportation"
                )
                proposalId = bundle.getLong("proposal_id")
                proposalTimerDuration = bundle.getDouble("PROPOSAL_TIMER_DURATION")
                // The remaining-seconds and delay extras use bundle.get with a nullable cast, so
                // an absent value stays null instead of becoming 0. The start time recorded right
                // after anchors the timer's elapsed-time calculation.
                proposalTimerRemainsSeconds =
                    bundle.get("PROPOSAL_TIMER_REMAINS_SECONDS") as Long?
                heartBeatDelay = bundle.get("HEART_BEAT_DELAY") as Int?
                proposalStartMillis = System.currentTimeMillis()
                requestId = bundle.getString("request_id")
                source = bundle.getString("source")
            }
        }
    }

    /**
     * A failed proposal fetch shows the error dialog and leaves through onBackPressed once the
     * user clicks it.
     */
    private fun createProposalErrorObserver(): Observer<Exception> {
        return Observer<Exception> { e ->
            LOGGER.error("Failed to get multi leg response", e)
            showErrorDialog(
                e,
                DialogInterface.OnClickListener { dialog, which -> onBackPressed() })
        }
    }

    /**
     * Compares the locally known ride status with the status in the heartbeat response. Nothing
     * happens while the local status is null or unchanged. A null status in the response closes
     * the screen with RESULT_OK. BOARDED swaps in the new ride data, refetches silently and
     * shortens the heartbeat to 10 seconds. Any other new status is ignored; local ACCEPTED with
     * response BOARDED takes the BOARDED path.
     */
    private fun createHeartBeatObserver(): Observer<HeartBeatResponse> {
        return Observer<HeartBeatResponse> { response: HeartBeatResponse ->
            val status =
                if (interModalData != null) interModalData!!.rideStatus else null
            val updatedInterModalData = response.interModalData
            val rideDetails = response.currentRideDetails
            val statusFromResponse = rideDetails?.rideStatus
            if (status != null && status !== statusFromResponse) {
                if (statusFromResponse == null) {
                    LOGGER.info("Finished ride, close the activity")
                    setResult(RESULT_OK)
                    this.finish()
                } else if (statusFromResponse === RideStatus.BOARDED) {
                    LOGGER.info("Boarded the ride, update legs")
                    if (updatedInterModalData != null) {
                        // The new data is stamped with BOARDED before it is stored, so
                        // fetchProposal sends BOARDED and the proposal observer picks the boarded
                        // headers.
                        updatedInterModalData.rideStatus = statusFromResponse
                    }
                    interModalData = updatedInterModalData
                    // silent = true leaves out the progress overlay and error observer for this
                    // background refresh.
                    fetchProposal(silent = true)
                    heartBeatDelay = 10000
                    // A restart is needed because startHeartBeat does nothing while the loop is
                    // marked running. Stopping first lets the new 10000 ms delay take effect, and
                    // the restart also sends a heartbeat right away.
                    restartHeartBeat()
                }
            }
        }
    }

    private fun createProgressObserver(): Observer<Boolean> {
        return Observer { show: Boolean ->
            setProgressVisible(
                show
            )
        }
    }

    /**
     * Binds the whole screen from one proposal response: headers chosen by ride status, then legs
     * and the action button, then the impression log and, for multi-provider proposals, the expiry
     * timer. It runs for the first fetch, every retry and the silent refetch after boarding.
     */
    private fun createProposalObserver(): Observer<MultilegProposalResponse> {
        return Observer { response ->
            val interModalData = interModalData
            if (interModalData != null) {
                val status = interModalData.rideStatus
                if (status != null) {
                    // ACCEPTED shows the main and secondary headers from the ride data. BOARDED
                    // shows the ride's main header with the response's ETA header. Other statuses
                    // show only the response's scheduled header and hide the ETA row. Without ride
                    // data, both response headers are shown.
                    when (status) {
                        RideStatus.ACCEPTED -> {
                            bindMainHeaderFromLegs(interModalData)
                            bindSecondaryHeaderFromLegs(interModalData)
                        }
                        RideStatus.BOARDED -> {
                            bindMainHeaderFromLegs(interModalData)
                            bindEtaHeader(response.etadHeader)
                        }
                        else -> {
                            bindScheduledHeader(response.scheduledHeader)
                            findViewById<LinearLayout>(ViewIds.llEtaAndDuration).visibility = View.GONE
                        }
                    }
                } else {
                    bindScheduledHeader(response.scheduledHeader)
                    findViewById<LinearLayout>(ViewIds.llEtaAndDuration).visibility = View.GONE
                }
            } else {
                bindScheduledHeader(response.scheduledHeader)
                bindEtaHeader(response.etadHeader)
            }

            // Provider ids come from each leg's type. A leg without a type is still listed, but it
            // is not counted as a provider and cannot become the selected leg.
            val providerIds = ArrayList<String>()
            var numberOfLegs = 0
            var selectedLegNumber: Int? = null
            var serviceProviderIdSelected: String? = null
            if (response.legs != null && response.legs!!.isNotEmpty()) {
                val legs: MutableList<MultiLegViewWrapper> = ArrayList()
                for ((index, leg) in response.legs!!.withIndex()) {
                    val id = leg?.type
                    if (id != null) {
                        providerIds.add(id)
                        if (leg?.isCurrent == true) {
                            // Leg numbers are 1-based for the log: if the second of three legs is
                            // current, selectedLegNumber is 2. A later current leg overwrites an
                            // earlier one.
                            selectedLegNumber = index + 1
                            serviceProviderIdSelected = leg?.type
                        }
                    }
                    legs.add(MultiLegViewWrapper(leg))
                }
                // A copy, so the header and footer items can be added without changing legs.
                val legsWithHeaders: MutableList<MultiLegViewWrapper> = legs.toMutableList()

                // LOADED makes the action container visible before bindCallToAction runs, which
                // may hide it again when the call to action is missing or is a cancel action
                // without a ride id.
                updateViewState(State.LOADED)
                // Counted before the header and footer are added, so three legs give numberOfLegs
                // 3 although the list ends up with 5 items.
                numberOfLegs = legsWithHeaders.size
                bindCallToAction(
                    response.callToAction,
                    numberOfLegs,
                    requestId,
                    proposalUuid,
                    response.rideId
                )

                // The list gets a header item at index 0 holding the requested pickup title, and a
                // footer item at the end holding the requested dropoff title.
                val headerItem = MultiLegViewWrapper()
                headerItem.setHeader(true)
                headerItem.requestedTitle = response.requestedPickupTitle
                legsWithHeaders.add(0, headerItem)

                val footerItem = MultiLegViewWrapper()
                footerItem.setFooter(true)
                footerItem.requestedTitle = response.requestedDropoffTitle
                legsWithHeaders.add(footerItem)

                findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView).updateLegs(
                    legsWithHeaders,
                    this.interModalData?.rideStatus,
                    response.tripPrice,
                    response.disclaimer
                )
            } else {
                // A null or empty leg list counts as an error; the retry text refetches with the
                // progress overlay and the error dialog.
                updateViewState(State.ERROR)
                findViewById<CustomTextView>(ViewIds.tvRetry).setOnClickListener { fetchProposal() }
            }

            // Logged on both paths. On the error path numberOfLegs is 0, the provider list is
            // empty and actionType keeps whatever an earlier response set.
            viewModel.logTripItineraryImpression(
                numberOfLegs,
                providerIds,
                proposalId,
                proposalUuid,
                requestId,
                source,
                selectedLegNumber,
                serviceProviderIdSelected,
                this.interModalData,
                proposalType,
                actionType
            )
            // Every response restarts the timer for multi-provider proposals, including after an
            // error. startProposalTimer releases any running timer first, so a refetch does not
            // stack timers.
            if (isMultiProvidersProposal) {
                showProposalTimer()
            }
        }
    }

    /**
     * Full display width in pixels, read again on every access.
     */
    private val screenWidth: Int
        get() {
            val wm = this.getSystemService(WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size.x
        }

    /**
     * multi_providers proposals get the expiry timer, and the accept-proposals action for a call
     * to action without a url or package name.
     */
    private val isMultiProvidersProposal: Boolean
        get() = "multi_providers" == proposalType

    /**
     * A silent fetch passes no progress or error observer, but the proposal observer is always
     * attached. The current ride status name is sent along, or null when there is no ride data.
     */
    private fun fetchProposal(silent: Boolean = false) {
        val progressObserver = when (!silent) {
            true -> {
                createProgressObserver()
            }
            else -> {
                null
            }
        }
        val errorObserver = when (!silent) {
            true -> {
                createProposalErrorObserver()
            }
            else -> {
                null
            }
        }
        val rideStatus = this.interModalData?.rideStatus?.name
        viewModel.observeMultilegProposal(
            getCredentialsOrNull(),
            getCityId(),
            getClientInfo(),
            this,
            progressObserver,
            createProposalObserver(),
            errorObserver,
            rideStatus
        )
    }

    /**
     * Order matters: the view model must exist before readIntentExtras hands it the proposal uuid,
     * and the extras must be read before fetchProposal reads the ride status.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MultilegViewModel::class.java)

        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { v: View? -> onBackPressed() }

        readIntentExtras()
        fetchProposal()
    }

    /**
     * All three cancel logs use the trip_details screen name plus the source, proposal id and uuid
     * read from the intent.
     */
    private fun trackCancelRideAnalytics(rideId: Long) {
        MParticleTracker.getInstance().trackAnalyticsLog(
            CancelPrescheduledRideAnalyticsLog(
                "trip_details",
                source,
                proposalId,
                proposalUuid,
                rideId
            )
        )
    }

    /**
     * The only caller here passes a null serieId and single_ride as options.
     */
    private fun trackCancelRideImpression(rideId: Long, serieId: Long?, options: String) {
        MParticleTracker.getInstance().trackAnalyticsLog(
            CancelPrescheduledRideImpressionAnalyticsLog(
                "trip_details",
                source,
                proposalId,
                proposalUuid,
                rideId,
                serieId,
                options
            )
        )
    }

    /**
     * Logs the yes click in the cancel dialog, with no series id and the single_ride option.
     */
    private fun trackCancelRideConfirmation(rideId: Long) {
        MParticleTracker.getInstance().trackAnalyticsLog(
            CancelPrescheduledRideConfirmationAnalyticsLog(
                "trip_details",
                source,
                proposalId,
                proposalUuid,
                rideId,
                null,
                "single_ride"
            )
        )
    }

    /**
     * Each access builds a new lambda; the check is a plain string comparison against the
     * call-to-action type.
     */
    private val isCancelRideType: (String?) -> Boolean
        get() = { type -> type == "CANCEL_RIDE" }

    private val isBuyTicketType: (String?) -> Boolean
        get() = { type -> type == "BUY_TICKET" }

    /**
     * Shows a shrinking progress bar and calls onFinished when it runs out. The bar's full width
     * is the screen width minus twice margin_left_ab_style, and currentTimeFraction is the time
     * already elapsed in milliseconds, not a fraction. With system animations disabled, a
     * one-second IntervalCountdownTimer resizes the bar on each tick; otherwise a ValueAnimator
     * shrinks the width linearly from full to 0.
     */
    private fun startProposalTimer(
        durationMillis: Long,
        currentTimeFraction: Long,
        onFinished: Observer<Boolean>
    ) {
        LOGGER.debug("onProposalTimerStarted new: show progress currentTimeFraction: $currentTimeFraction")
        // Releasing first keeps at most one timer alive, so an earlier timer cannot also fire the
        // expiry dialog.
        releaseProposalTimer()
        val screenWidth =
            this.screenWidth - resources.getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 2
        val endWidth = 0
        // The animator is given -fromWidth, so the animation starts at the full positive width.
        val fromWidth = -screenWidth
        if (!ViewVisibilityUtils.areAnimationsEnabled(applicationContext)) {
            val countDownTimer: IntervalCountdownTimer = object :
                IntervalCountdownTimer(durationMillis, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    if (proposalCountDownTimer !== this) return
                    val pane = findViewById<FrameLayout>(ViewIds.flProposalProgressContainer)
                    pane.visibility = View.VISIBLE
                    // Width is proportional to the time left: with a 60000 ms duration, 20000 ms
                    // left and a 900 px bar, the bar is 300 px wide.
                    val progress = screenWidth * (millisUntilFinished.toDouble() / durationMillis)
                    val layoutParams = findViewById<View>(ViewIds.proposalProgress).layoutParams
                    layoutParams.width = progress.toInt()
                    findViewById<View>(ViewIds.proposalProgress).layoutParams = layoutParams
                }

                override fun onFinish() {
                    // Skipping while finishing avoids showing the expiry dialog on a closing
                    // activity.
                    if (proposalCountDownTimer !== this || isFinishing) return
                    onFinished.onChanged(true)
                }
            }
            proposalCountDownTimer = countDownTimer
            countDownTimer.adjustTarget(currentTimeFraction)
            countDownTimer.start()
        } else {
            val animator = ValueAnimator.ofInt(-fromWidth, endWidth)
            proposalTimerAnimator = animator
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener { valueAnimator ->
                val width = valueAnimator.animatedValue as Int
                val layoutParams = findViewById<View>(ViewIds.proposalProgress).layoutParams
                layoutParams.width = width
                findViewById<View>(ViewIds.proposalProgress).layoutParams = layoutParams
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    val pane = findViewById<FrameLayout>(ViewIds.flProposalProgressContainer)
                    pane.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: Animator) {
                    // Fires when the animation completes; releaseProposalTimer strips this
                    // listener before cancelling.
                    onFinished.onChanged(true)
                }
            })
            animator.duration = durationMillis
            // Setting the play time before start resumes the animation part way: 20000 ms into
            // 60000 ms leaves two thirds of the full width.
            animator.setCurrentPlayTime(currentTimeFraction)
            animator.start()
        }
    }

    /**
     * Stops whichever timer is running and forgets it. It runs before every new timer and from
     * onDestroy, and does nothing when no timer is running.
     */
    private fun releaseProposalTimer() {
        val countDownTimer = proposalCountDownTimer
        proposalCountDownTimer = null
        // cancel() calls onFinish, which the timer skips once it is no longer the current one.
        countDownTimer?.cancel()
        // Listeners are removed before cancel because ValueAnimator.cancel also reports
        // onAnimationEnd, which would otherwise show the expiry dialog.
        proposalTimerAnimator?.removeAllListeners()
        proposalTimerAnimator?.removeAllUpdateListeners()
        proposalTimerAnimator?.cancel()
        proposalTimerAnimator = null
    }

    private fun restartHeartBeat() {
        LOGGER.debug("restartHeartBeat()")
        stopHeartBeat()
        startHeartBeat()
    }

    /**
     * Sends one heartbeat for proposalId, with a new observer on every call.
     */
    private fun requestHeartBeat() {
        viewModel.sendHeartBeat(
            getCredentialsOrNull(),
            getCityId(),
            proposalId,
            this,
            createHeartBeatObserver()
        )
    }

    /**
     * Called from onResume, so polling resumes only for an ACCEPTED or BOARDED ride; a screen
     * without ride data or with another status never polls.
     */
    private fun resumeHeartBeatIfActive() {
        if (interModalData != null) {
            val status = interModalData!!.rideStatus
            if (status != null && (status === RideStatus.ACCEPTED || status === RideStatus.BOARDED)) {
                startHeartBeat()
            }
        }
    }

    /**
     * Returns ACCEPT_PROPOSALS true and ORIGIN legs_details as result extras. actionType is set
     * when the click handler is bound, not when the button is clicked.
     */
    private fun setAcceptProposalsAction() {
        findViewById<CustomButton>(ViewIds.btnAction).setOnClickListener {
            val result = Intent()
            result.putExtra("ACCEPT_PROPOSALS", true)
            result.putExtra("ORIGIN", "legs_details")
            setResult(RESULT_OK, result)
            finish()
        }
        actionType = "book"
    }

    /**
     * Cancellation swaps in the no-background button and hides the regular one. A click logs the
     * cancel tap and impression, then opens the confirmation dialog.
     */
    private fun setCancelRideAction(rideId: Long) {
        findViewById<CustomButton>(ViewIds.btnActionNoBackground).visibility = View.VISIBLE
        findViewById<CustomButton>(ViewIds.btnAction).visibility = View.GONE
        findViewById<CustomButton>(ViewIds.btnActionNoBackground).setOnClickListener {
            trackCancelRideAnalytics(rideId)
            trackCancelRideImpression(rideId, null, "single_ride")
            showCancelRideDialog(rideId)
        }
        actionType = "cancel_ride"
    }

    /**
     * Dismissing logs a buy-ticket event with false as its first argument (the open-app path
     * passes true), then closes with CLOSE_PROPOSALS.
     */
    private fun setDismissAction(proposalUuid: String?, numberOfLegs: Int, buttonText: String?) {
        findViewById<CustomButton>(ViewIds.btnAction).setOnClickListener {
            MParticleTracker.getInstance()
                .trackAnalyticsLog(
                    PublicTransportBuyTicketAnalyticsLog(
                        false,
                        proposalUuid,
                        numberOfLegs,
                        buttonText
                    )
                )
            finishWithResult("CLOSE_PROPOSALS")
        }
        actionType = "dismiss"
    }

    /**
     * The null itemAnimator means list updates, such as the silent refetch after boarding, are not
     * animated.
     */
    private fun initViews() {
        updateViewState(State.LOADING)
        findViewById<MultilegRouteRecyclerView>(ViewIds.recyclerView).itemAnimator = null
    }

    /**
     * Main and scheduled headers write to the same title and time views, so whichever the proposal
     * observer binds last wins. A time with a timestamp takes precedence over the plain text.
     */
    private fun bindMainHeader(mainHeader: MultiLegHeader?) {
        if (mainHeader != null) {
            TextDisplayUtil.setTextOrHide(findViewById<TextView>(ViewIds.tvScheduledTitle), mainHeader.label)
            if (mainHeader.time != null) {
                bindTime(mainHeader.time, findViewById<TextView>(ViewIds.tvScheduledTime))
            } else {
                TextDisplayUtil.setTextOrHide(findViewById<TextView>(ViewIds.tvScheduledTime), mainHeader.text)
            }
        }
    }

    private fun bindMainHeaderFromLegs(interModalData: InterModalData) {
        val interModalLegHeaders = interModalData.legHeaders
        if (interModalLegHeaders != null) {
            bindMainHeader(interModalLegHeaders.main)
        }
    }

    /**
     * Used by the proposal and cancel flows through createProgressObserver, and by startWebTickets
     * directly.
     */
    private fun setProgressVisible(show: Boolean) {
        findViewById<RelativeLayout>(ViewIds.rlProgressLayout).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun bindScheduledHeader(scheduledHeader: MultiLegHeader?) {
        if (scheduledHeader != null) {
            TextDisplayUtil.setTextOrHide(findViewById<TextView>(ViewIds.tvScheduledTitle), scheduledHeader.label)
            if (scheduledHeader.time != null) {
                bindTime(scheduledHeader.time, findViewById<TextView>(ViewIds.tvScheduledTime))
            } else {
                TextDisplayUtil.setTextOrHide(findViewById<TextView>(ViewIds.tvScheduledTime), scheduledHeader.text)
            }
        }
    }

    /**
     * Secondary and ETA headers share the ETA title and arrival views, just as the main and
     * scheduled headers share theirs.
     */
    private fun bindSecondaryHeader(secondaryHeader: MultiLegHeader?) {
        if (secondaryHeader != null) {
            TextDisplayUtil.setTextOrHide(findViewById<TextView>(ViewIds.tvEtaTitle), secondaryHeader.label)
            if (secondaryHeader.time != null) {
                bindTime(secondaryHeader.time, findViewById<TextView>(ViewIds.tvArrivalEtaTime))
            } else {
                TextDisplayUtil.setTextOrHide(findViewById<TextView>(ViewIds.tvArrivalEtaTime), secondaryHeader.text)
            }
        }
    }

    private fun bindSecondaryHeaderFromLegs(interModalData: InterModalData) {
        val interModalLegHeaders = interModalData.legHeaders
        if (interModalLegHeaders != null) {
            bindSecondaryHeader(interModalLegHeaders.secondary)
        }
    }

    private fun bindEtaHeader(etaHeader: MultiLegHeader?) {
        if (etaHeader != null) {
            TextDisplayUtil.setTextOrHide(findViewById<TextView>(ViewIds.tvEtaTitle), etaHeader.label)
            if (etaHeader.time != null) {
                bindTime(etaHeader.time, findViewById<TextView>(ViewIds.tvArrivalEtaTime))
            } else {
                TextDisplayUtil.setTextOrHide(findViewById<TextView>(ViewIds.tvArrivalEtaTime), etaHeader.text)
            }
        }
    }

    /**
     * Hides the view when there is no time or no timestamp; otherwise formats the timestamp in the
     * given time zone.
     */
    private fun bindTime(time: TimeAndZone?, textView: TextView) {
        if (time == null) {
            textView.visibility = View.GONE
        } else if (time.timestamp == null) {
            textView.visibility = View.GONE
        } else {
            textView.text = DateUtils2.formatTimeWithZone(time.timestamp!!, time.timezone)
        }
    }

    /**
     * Picks the button behaviour from the call to action, checked in this order: BUY_TICKET,
     * CANCEL_RIDE, a call to action with neither url nor package name, and finally opening an
     * external app. A null call to action hides the action area. For example, CANCEL_RIDE with a
     * null rideId hides the area even after button text was set.
     */
    private fun bindCallToAction(
        callToAction: CallToAction?,
        numberOfLegs: Int,
        requestId: String?,
        proposalUuid: String?,
        rideId: Long?
    ) {
        if (callToAction != null) {
            // Both buttons get the text, so it is ready whichever one the branch below shows.
            // Empty text leaves the area's visibility as updateViewState set it.
            if (callToAction.buttonText != null && callToAction.buttonText!!.isNotEmpty()) {
                findViewById<CustomButton>(ViewIds.btnAction).text = callToAction.buttonText
                findViewById<CustomButton>(ViewIds.btnActionNoBackground).text = callToAction.buttonText
                setActionButtonVisible(true)
            }
            when {
                this.isBuyTicketType(callToAction.type) -> {
                    findViewById<CustomButton>(ViewIds.btnAction).setOnClickListener { v: View? ->
                        startWebTickets(
                            requestId,
                            proposalUuid
                        )
                    }
                    actionType = "buy_ticket"
                }
                this.isCancelRideType(callToAction.type) -> {
                    if (rideId != null) {
                        setCancelRideAction(rideId)
                    } else {
                        setActionButtonVisible(false)
                    }
                }
                (callToAction.url == null || callToAction.url!!.isEmpty()) && (callToAction.packageName == null || callToAction.packageName!!.isEmpty()) -> {
                    // Reached only when the type is neither BUY_TICKET nor CANCEL_RIDE and both
                    // url and package name are null or empty.
                    if (isMultiProvidersProposal) {
                        // in this case it is accept proposal CTA
                        setAcceptProposalsAction()
                    } else {
                        setDismissAction(proposalUuid, numberOfLegs, callToAction.buttonText)
                    }
                }
                else -> {
                    // Any call to action reaching this branch has a url or a package name; after
                    // logging, the click passes both to ActivityUtils.openApp.
                    findViewById<CustomButton>(ViewIds.btnAction).setOnClickListener {
                        MParticleTracker.getInstance()
                            .trackAnalyticsLog(
                                PublicTransportBuyTicketAnalyticsLog(
                                    true,
                                    proposalUuid,
                                    numberOfLegs,
                                    callToAction.buttonText
                                )
                            )
                        ActivityUtils.openApp(
                            this@MultilegRouteActivity.applicationContext,
                            callToAction.packageName,
                            callToAction.url
                        )
                    }
                    actionType = "open_url"
                }
            }
        } else {
            setActionButtonVisible(false)
        }
    }

    private fun setActionButtonVisible(visible: Boolean) {
        findViewById<RelativeLayout>(ViewIds.rlBtnAction).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Runs the first heartbeat synchronously and lets the runnable schedule the rest; the flag is
     * set only after that first run.
     */
    private fun startHeartBeat() {
        LOGGER.debug("startHeartBeat() heartbeatsRunning=$heartBeatsRunning")
        if (!heartBeatsRunning) {
            heartBeatRunnable.run()
            heartBeatsRunning = true
        }
    }

    /**
     * Works in whole seconds rounded from the duration. Duration 60.0, remains 45 and 5000 ms
     * since the extras were read give timerDuration 60000, expireMillis 40000 and 20000 ms elapsed
     * for startProposalTimer. Without a remains extra the full duration is assumed, so only the
     * time spent on this screen counts as elapsed.
     */
    private fun showProposalTimer() {
        if (proposalTimerDuration != null && proposalTimerDuration!! > 0) {
            val timerDuration = proposalTimerDuration!!.roundToLong() * 1000
            if (proposalTimerRemainsSeconds == null) {
                proposalTimerRemainsSeconds = proposalTimerDuration!!.roundToLong()
            }
            // Becomes negative once the time since start exceeds the remaining time; the elapsed
            // value passed on then exceeds the duration.
            val expireMillis =
                proposalTimerRemainsSeconds!! * 1000 - (System.currentTimeMillis() - proposalStartMillis)
            LOGGER.debug(
                "timerDuration: " + proposalTimerDuration +
                        ", secondsToExpiry: " + timerDuration +
                        ", timerRemainsSeconds: " + proposalTimerRemainsSeconds
            )
            startProposalTimer(
                timerDuration,
                timerDuration - expireMillis,
                object : Observer<Boolean> {
                    // On expiry the user is asked whether to request proposals again: yes returns
                    // REQUEST_PROPOSALS_AGAIN and no returns RESET_TO_DROPOFF.
                    override fun onChanged(isFinished: Boolean) {
                        DialogUtils.showAlertWithTwoButtons(
                            this@MultilegRouteActivity,
                            getString(R.string.proposal_expired),
                            getString(R.string.yes), { dialog, which ->
                                finishWithResult("REQUEST_PROPOSALS_AGAIN")
                            },
                            getString(R.string.no), { dialog, which ->
                                finishWithResult("RESET_TO_DROPOFF")
                            },
                            false
                        )
                    }
                })
        }
    }

    /**
     * Requests a web verification for the PURCHASE_TICKETS stage with the proposal uuid and the
     * current locale, showing the progress overlay until either listener runs. A response with a
     * url opens the web tickets screen, passing the request id and the proposal id as a string. A
     * null response or an empty url shows a server-error alert.
     */
    private fun startWebTickets(requestId: String?, proposalUuid: String?) {
        setProgressVisible(true)
        WebVerificationRequest(
            getClientInfo(),
            getCityId(),
            WebTicketsStage.PURCHASE_TICKETS.stage,
            LocaleUtils.getLocale(this),
            proposalUuid,
            object : ErrorListener {
                override fun onErrorResponse(error: APIError) {
                    setProgressVisible(false)
                    LOGGER.error("startWebTicketsActivity.onError$error")
                    showErrorDialog(error, null)
                }
            },
            object : ResponseListener<WebVerificationResponse> {
                override fun onResponse(response: WebVerificationResponse?) {
                    setProgressVisible(false)
                    if (response != null && !TextUtils.isEmpty(response.url)) {
                        startActivitySlide(
                            WebTicketsActivity.buildIntent(
                                this@MultilegRouteActivity,
                                response,
                                AccessFromScreenEnum.Booking,
                                requestId,
                                if (proposalId != null) proposalId.toString() else null
                            )
                        )
                    } else {
                        DialogUtils.showAlert(
                            this@MultilegRouteActivity,
                            getString(R.string.error_server)
                        )
                    }
                }
            }).send()
    }

    /**
     * Clears the flag and every pending post on the current handler, so the next startHeartBeat
     * begins a new chain.
     */
    private fun stopHeartBeat() {
        LOGGER.debug("stopHeartBeat")
        heartBeatsRunning = false
        heartBeatHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * The three layouts that updateViewState switches between.
     */
    enum class State {
        LOADING, LOADED, ERROR
    }

    /**
     * The layout must be set before initViews and initViewModel look up views; LOADING is shown
     * before the first fetch begins.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multileg_route)
        initViews()
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        resumeHeartBeatIfActive()
    }

    /**
     * Polling stops whenever the screen stops being visible, and onResume restarts it only for an
     * active ride.
     */
    override fun onStop() {
        super.onStop()
        stopHeartBeat()
    }

    /**
     * The proposal timer is released before super.onDestroy, so none of its callbacks run against
     * the views afterwards.
     */
    override fun onDestroy() {
        releaseProposalTimer()
        super.onDestroy()
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(
            MultilegRouteActivity::class.java
        )

        /**
         * Builds the launch intent with the keys readIntentExtras expects. modality is stored as
         * proposal_type, so passing multi_providers enables the expiry timer.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            proposalUuid: String?,
            interModalData: InterModalData?,
            modality: String?,
            proposalId: Long?,
            timerDuration: Double?,
            timerRemainsSeconds: Long?,
            heartBeatDelay: Int?,
            requestId: String?,
            source: String?
        ): Intent {
            val intent = Intent(context, MultilegRouteActivity::class.java)
            intent.putExtra("inter_modal_data", interModalData)
            intent.putExtra("proposal_uuid", proposalUuid)
            intent.putExtra("proposal_id", proposalId)
            intent.putExtra("proposal_type", modality)
            intent.putExtra("PROPOSAL_TIMER_DURATION", timerDuration)
            intent.putExtra("PROPOSAL_TIMER_REMAINS_SECONDS", timerRemainsSeconds)
            intent.putExtra("HEART_BEAT_DELAY", heartBeatDelay)
            intent.putExtra("request_id", requestId)
            intent.putExtra("source", source)
            return intent
        }
    }
}

/*
 * Shows the details step of a booking flow as two collapsible sections: a travel reason wheel
 * picker and pickup and dropoff notes. displayStep collapses both sections, optionally clears
 * data, then hands an observer to the parent's handleFlowStep; that observer shows or hides each
 * section by feature toggle and, for travel reasons, subscribes to the shared
 * TravelReasonsViewModel, whose progress, response and error observers drive the skeleton, the
 * picker items and error handling. Section title taps go through onClick, which holds a tap while
 * the keyboard is open and replays it once the keyboard listener reports the keyboard closed.
 * Picks and note text are written to repositories as they change, and callers learn of readiness
 * and height changes through the observers they register.
 */
package via.rider.components.details

import android.animation.LayoutTransition
import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.model.LatLng
import com.mparticle.MParticle
import hall.georgia.R
import java.util.Collections
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.activities.CommonBaseMapActivity
import via.rider.callbacks.CorePayloadProvider
import via.rider.components.CheckableImageView
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.CustomTypefaceSpan
import via.rider.components.prescheduling.BookingFlowHeaderView
import via.rider.components.tracking.BookingFlowStepTrackerHolder
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.eventbus.event.EnabledEvent
import via.rider.eventbus.event.PingEvent
import via.rider.frontend.entity.ride.TravelReason
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.KeyboardUtils
import via.rider.managers.AppSettings
import via.rider.repository.FeatureToggleRepository
import via.rider.repository.NotesRepository
import via.rider.repository.TravelReasonRepository
import via.rider.statemachine.RiderStateMachine
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTravelReasonResponseEvent
import via.rider.statemachine.events.proposal.preschedule.error.TravelReasonErrorEvent
import via.rider.util.DialogUtils
import via.rider.util.FontLoader
import via.rider.util.KeyboardVisibilityUtils
import via.rider.util.TextDisplayUtil
import via.statemachine.Event

/**
 * Acts as its own click listener for both section title rows, so onClick is the single entry point
 * for expanding or collapsing a section.
 */
class BookingDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BookingFlowHeaderView(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Obtained from a ViewModelProvider scoped to the hosting FragmentActivity, so any other
     * holder of that activity scope gets the same instance and the same travel reasons data.
     */
    private lateinit var viewModel: TravelReasonsViewModel
    /**
     * Set only when the rider picks a reason in the wheel picker and cleared by resetState;
     * isReadyToProceed depends on it being non-null while the travel reason toggle is on.
     */
    var travelReason: TravelReason? = null
    private var enableNextButtonObserver: Observer<Boolean>? = null
    /**
     * Title row tapped while the keyboard was open, kept until the keyboard closes so the tap can
     * be replayed; cleared by the replay and on detach.
     */
    private var clickedView: View? = null
    /**
     * True between a tap that hid the keyboard and the keyboard-closed callback, so only one
     * replay is scheduled per held tap.
     */
    private var clickPending = false
    /**
     * Invoked with null purely as a signal that this view's content height may have changed, after
     * section toggles, progress changes and visibility updates.
     */
    private var viewHeightChangeObserver: Observer<Void>? = null

    init {
        // Inflation must come first because every findViewById call in setupListeners and the rest
        // of the class needs the inflated children.
        LayoutInflater.from(context).inflate(R.layout.booking_details_layout, this, true)
        // The cast fails with a ClassCastException if the view is created with a context that is
        // not a FragmentActivity.
        viewModel = ViewModelProvider(context as FragmentActivity).get(
            TravelReasonsViewModel::class.java
        )
        setupListeners()
        // if trip state machine flag is enabled then add keyboard listener to the view
        if (AppSettings.getInstance(context).isTripStateMachineEnabled) {
            // With the flag off, a keyboard listener is attached only through
            // setActivityForErrorDialog, which registers it on the activity instead.
            KeyboardVisibilityUtils.addKeyboardListenerForView(
                this, createKeyboardListener()
            )
        }
    }

    /**
     * Builds the listener that completes a held tap: when the keyboard reports closed and a tap is
     * held, the flag is cleared at once so a repeated close event cannot schedule a second replay,
     * and the runnable reads clickedView only when it runs after 10 ms. The lambda returns false
     * to KeyboardVisibilityUtils in every case.
     */
    private fun createKeyboardListener(): KeyboardVisibilityUtils.KeyboardListener {
        return KeyboardVisibilityUtils.KeyboardListener { isOpen: Boolean, keyboardHeightInPx: Int ->
            // When the keyboard closes and a click is pending, replay that click after a short delay
            if (!isOpen) {
                if (clickPending && clickedView != null) {
                    clickPending = false
                    ActivityUtil.scheduleOnMainThread(
                        ClearClickedViewRunnable(this),
                        10L
                    )
                }
            }
            false
        }
    }

    /**
     * The three observer properties are getters, so each call passes newly created Observer
     * instances bound to the activity's lifecycle; this runs every time updateSectionVisibility
     * shows the travel reason section.
     */
    private fun observeViewModel() {
        viewModel.observeTravelReasons(
            context as LifecycleOwner,
            this.progressObserver,
            this.responseObserver,
            this.errorObserver
        )
    }

    /**
     * With collapsing true the notes section is forced closed and its selector unchecked; with
     * false the content visibility and the selector state are both flipped. Either way the title
     * row's TalkBack text is rebuilt from the new selector state.
     */
    private fun toggleNotesSection(collapsing: Boolean) {
        if (collapsing) {
            findViewById<LinearLayout>(ViewIds.llNotesContent).visibility = GONE
            findViewById<CheckableImageView>(ViewIds.civNotesSelector).isChecked = false
        } else {
            findViewById<LinearLayout>(ViewIds.llNotesContent).let { llSection ->
                llSection.visibility = when (llSection.visibility) {
                    VISIBLE -> GONE
                    else -> VISIBLE
                }
            }
            findViewById<CheckableImageView>(ViewIds.civNotesSelector).let { civNotesSelector ->
                civNotesSelector.isChecked = !civNotesSelector.isChecked
            }
        }
        LOGGER.debug("notesClicked civNotesSelector.isChecked ${findViewById<CheckableImageView>(ViewIds.civNotesSelector).isChecked}")
        updateSectionAccessibility(
            findViewById(ViewIds.civNotesSelector),
            findViewById(ViewIds.rlNotesTitle),
            findViewById(ViewIds.tvNotesTitle),
            findViewById(ViewIds.tvSubtitle)
        )
    }

    /**
     * Tells the trip state machine that the travel reason stage is done; with the flag off nothing
     * is sent. It fires after travel reasons load and when only notes are shown.
     */
    private fun dispatchPrescheduleEvent() {
        val isStateMachineEnabled = AppSettings.getInstance(context).isTripStateMachineEnabled
        if (isStateMachineEnabled) {
            RiderStateMachine.getInstance()
                .dispatch(
                    Event.Builder(
                        PrescheduleTravelReasonResponseEvent::class.java
                    )
                )
        }
    }

    /**
     * Keeps the two sections as an accordion: 0 toggles travel reason and forces notes closed, 1
     * does the reverse. Any other id changes nothing but still notifies the height observer.
     */
    private fun onSectionClicked(sectionId: Int) {
        if (sectionId == 0) {
            //travel reason clicked
            toggleTravelReasonSection(false)
            toggleNotesSection(true)
        } else if (sectionId == 1) {
            //notes clicked
            toggleNotesSection(false)
            toggleTravelReasonSection(true)
        }
        // Height observer is told after both toggles, so it sees the final layout of both
        // sections.
        viewHeightChangeObserver?.onChanged(null)
    }

    private fun notifyEnableNextButton() {
        // Pushes the current isReadyToProceed value, e.g. false after resetState when the travel
        // reason toggle is on and nothing is picked.
        enableNextButtonObserver?.onChanged(isReadyToProceed)
    }

    private fun registerKeyboardListener() {
        KeyboardVisibilityUtils.addKeyboardListener(
            activity,
            createKeyboardListener()
        )
    }

    /**
     * Content description joins title, subtitle and the expanded or collapsed word, while the
     * click action label names what a tap would do: collapse when checked, expand when not.
     */
    private fun updateSectionAccessibility(
        selectorView: CheckableImageView,
        titleLayout: ViewGroup,
        titleView: TextView,
        subtitleView: TextView
    ) {
        if (selectorView.isChecked) {
            titleLayout.contentDescription = context.getString(
                R.string.talkback_three_values,
                titleView.text,
                subtitleView.text,
                context.getString(R.string.talkback_expanded)
            )
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(
                context.getString(R.string.talkback_collapse),
                titleLayout
            )
        } else {
            titleLayout.contentDescription = context.getString(
                R.string.talkback_three_values,
                titleView.text,
                subtitleView.text,
                context.getString(R.string.talkback_collapsed)
            )
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(
                context.getString(R.string.talkback_expand),
                titleLayout
            )
        }
    }

    private fun setupListeners() {
        // Disappearing animation is turned off so a section being hidden vanishes at once while
        // appearing content still animates; the same instance is shared by both containers.
        val layoutTransition = LayoutTransition().apply {
            disableTransitionType(LayoutTransition.DISAPPEARING)
        }
        findViewById<LinearLayout>(ViewIds.llContainer).layoutTransition = layoutTransition

        findViewById<ScrollView>(ViewIds.svDetailsMain).layoutTransition = layoutTransition

        // Starts with no held tap, matching the state onDetachedFromWindow restores.
        clickPending = false
        clickedView = null

        findViewById<RelativeLayout>(ViewIds.rlTravelReasonTitle).setOnClickListener(this)
        findViewById<TravelReasonsWheelPicker>(ViewIds.travelReasonsWheelPicker).setOnTravelReasonSelectionListener(object :
            TravelReasonsWheelPicker.TravelReasonSelectionListener {
            // Logs the pick, saves its type to TravelReasonRepository, updates title and subtitle,
            // then stores the reason and enables the next button directly, which matches
            // isReadyToProceed now that travelReason is non-null.
            override fun onTravelReasonSelected(travelReasonDetails: TravelReason) {
                AnalyticsLogger.logCustomProperty(
                    "travel_reason_click",
                    MParticle.EventType.Transaction,
                    Collections.singletonMap(
                        "travel_reason_click",
                        travelReasonDetails.travelReasonType
                    )
                )
                TravelReasonRepository.getInstance(context).save(travelReasonDetails.travelReasonType)
                updateTravelReasonTitle(travelReasonDetails)
                updateTravelReasonSubtitle(true)
                travelReason = travelReasonDetails
                enableNextButtonObserver?.onChanged(true)
            }
        })

        findViewById<RelativeLayout>(ViewIds.rlNotesTitle).setOnClickListener(this)

        findViewById<CustomEditText>(ViewIds.cetNotesPickup).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit is copied to NotesRepository immediately, so the repository always
            // mirrors the field, including text set by restoreNotes and resetState.
            override fun afterTextChanged(s: Editable?) {
                NotesRepository.getInstance(context).pickupNotes = s.toString()
            }
        })

        findViewById<CustomEditText>(ViewIds.cetNotesDropoff).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                NotesRepository.getInstance(context).dropoffNotes = s.toString()
            }
        })
    }

    /**
     * Same collapse-or-flip rule as the notes section; when the content becomes visible the
     * picker's default selection is reset to its current selected item before the selector state
     * flips.
     */
    private fun toggleTravelReasonSection(collapsing: Boolean) {
        if (collapsing) {
            findViewById<LinearLayout>(ViewIds.llTravelReasonContent).visibility = GONE
            findViewById<CheckableImageView>(ViewIds.civTravelReasonSelector).isChecked = false
        } else {
            findViewById<LinearLayout>(ViewIds.llTravelReasonContent).let { llSection ->
                llSection.visibility = when (llSection.visibility) {
                    VISIBLE -> GONE
                    else -> VISIBLE
                }
                if (llSection.visibility == VISIBLE) {
                    llSection.findViewById<TravelReasonsWheelPicker>(ViewIds.travelReasonsWheelPicker)
                        .setDefaultSelection(
                            llSection.findViewById<TravelReasonsWheelPicker>(
                                ViewIds.travelReasonsWheelPicker
                            ).selectedItem
                        )
                }
            }
            findViewById<CheckableImageView>(ViewIds.civTravelReasonSelector).let { civTravelReasonSelector ->
                civTravelReasonSelector.isChecked = !civTravelReasonSelector.isChecked
            }
        }

        updateSectionAccessibility(
            findViewById(ViewIds.civTravelReasonSelector),
            findViewById(ViewIds.rlTravelReasonTitle),
            findViewById(ViewIds.tvTravelReasonTitle),
            findViewById(ViewIds.tvTravelReasonSubtitle)
        )
    }

    /**
     * Fills both note fields from NotesRepository; each setText fires the watchers, which write
     * the same values back.
     */
    private fun restoreNotes() {
        findViewById<EditText>(ViewIds.cetNotesPickup).setText(
            NotesRepository.getInstance(
                context
            ).pickupNotes
        )
        findViewById<EditText>(ViewIds.cetNotesDropoff).setText(
            NotesRepository.getInstance(
                context
            ).dropoffNotes
        )
    }

    /**
     * Appends the optional label to the notes title and styles only that label. Example: title
     * "Notes" and label "(optional)" give "Notes (optional)", start 6 and end 16. indexOf finds
     * the first match, so the spans land inside the title if the label text also appears there.
     * Any failure is logged and the title is left as it was.
     */
    private fun updateNotesTitle() {
        try {
            val notesTitle = context.getString(R.string.notes_title)
            val optionalText = context.getString(R.string.optional)
            val combinedText = "$notesTitle $optionalText"
            val spannable = SpannableStringBuilder(combinedText)
            val start = combinedText.indexOf(optionalText)
            val end = start + optionalText.length
            val typefaceRegular =
                FontLoader.getTypefaceById(context, R.string.typeface_regular)
            spannable.setSpan(
                CustomTypefaceSpan(typefaceRegular),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            @ColorInt val optionalTextColor =
                ContextCompat.getColor(context, R.color.colorPrimary)
            spannable.setSpan(
                ForegroundColorSpan(optionalTextColor),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            @Px val textSize =
                context.resources.getDimensionPixelSize(R.dimen.optional_text_size)
            // Size span is inclusive at both ends, unlike the typeface and colour spans, so text
            // inserted at its edges would also take the smaller size.
            spannable.setSpan(
                AbsoluteSizeSpan(textSize),
                start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            findViewById<CustomTextView>(ViewIds.tvNotesTitle).text = spannable
        } catch (e: Exception) {
            LOGGER.error("Failed to updateNotesTitle", e)
        }
    }

    private fun updateTravelReasonSubtitle(hasSelectedTravelReason: Boolean) {
        if (hasSelectedTravelReason) {
            findViewById<CustomTextView>(ViewIds.tvTravelReasonSubtitle).setText(R.string.change_travel_reason)
        } else {
            findViewById<CustomTextView>(ViewIds.tvTravelReasonSubtitle).setText(R.string.select_from_options)
        }
    }

    /**
     * Builds the title as the selection label followed by the chosen reason and sets the regular
     * typeface on the reason part only; as in updateNotesTitle, indexOf picks the first
     * occurrence, so a reason that also appears inside the label is styled there.
     */
    private fun updateTravelReasonTitle(travelReasonDetails: TravelReason) {
        try {
            val selectionLabel = context.getString(R.string.travel_reason_with_selection)
            val reason = travelReasonDetails.travelReasonText
            val combinedText = "$selectionLabel $reason"
            val spannable = SpannableStringBuilder(combinedText)
            val start = combinedText.indexOf(reason)
            val end = start + reason.length
            val typefaceRegular =
                FontLoader.getTypefaceById(context, R.string.typeface_regular)
            spannable.setSpan(
                CustomTypefaceSpan(typefaceRegular),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<CustomTextView>(ViewIds.tvTravelReasonTitle).text = spannable
        } catch (e: Exception) {
            LOGGER.error("Failed to updateTravelReasonTitle", e)
        }
    }

    /**
     * Hides the whole travel reason section, then either dispatches TravelReasonErrorEvent with
     * the exception as payload to the state machine or shows an alert. On dismissal the alert lets
     * the flow proceed with the next button enabled when notes are enabled; otherwise it posts
     * PingEvent if the step tracker has not finished, or EnabledEvent if it has.
     */
    private val errorObserver: Observer<Exception>
        get() = Observer { exception ->
            LOGGER.error("Failed to get travel reasons response", exception)
            findViewById<RelativeLayout>(ViewIds.rlTravelReasonTitle).visibility = GONE
            findViewById<LinearLayout>(ViewIds.llTravelReasonContent).visibility = GONE
            val isStateMachineEnabled =
                AppSettings.getInstance(context).isTripStateMachineEnabled
            if (isStateMachineEnabled) {
                RiderStateMachine.getInstance().dispatch(
                    Event.Builder(TravelReasonErrorEvent::class.java)
                        .setPayload(exception)
                )
            } else {
                // Falls back to the generic server error text when the exception has a null or
                // empty message.
                val message = if (TextUtils.isEmpty(exception.message)) {
                    context.getString(R.string.error_server)
                } else {
                    exception.message
                }
                DialogUtils.showAlertWithListener(
                    activity, message
                ) { dialog, which ->
                    if (FeatureToggleRepository(context).isPickupAndDropoffNotesEnabled) {
                        //proceed
                        showProgress(false)
                        enableNextButtonObserver?.onChanged(true)
                    } else {
                        if (!BookingFlowStepTrackerHolder.getInstance()
                                .isFinished()
                        ) {
                            ViaRiderApplication.getInstance().eventBus
                                .post(PingEvent())
                        } else {
                            ViaRiderApplication.getInstance().eventBus
                                .post(EnabledEvent())
                        }
                    }
                }
            }
        }

    /**
     * Skeleton and content visibility follow the view model's loading flag.
     */
    private val progressObserver: Observer<Boolean>
        get() = Observer { show -> showProgress(show) }

    /**
     * Dispatches the preschedule event before filling the picker; a null reasons list returns from
     * the observer early, leaving the picker's items unchanged.
     */
    private val responseObserver: Observer<TravelReasonResponse>
        get() = Observer { travelReasonResponse ->
            dispatchPrescheduleEvent()
            findViewById<TravelReasonsWheelPicker>(ViewIds.travelReasonsWheelPicker).setItems(
                travelReasonResponse.travelReasonDetailsList ?: return@Observer
            )
        }

    /**
     * Clears the picked reason, picker items, title, subtitle and both note fields. Clearing the
     * fields triggers the watchers, so NotesRepository.drop runs last, after those writes, and the
     * next button is notified before that.
     */
    private fun resetState() {
        travelReason = null
        findViewById<TravelReasonsWheelPicker>(ViewIds.travelReasonsWheelPicker).setItems(emptyList())
        findViewById<CustomTextView>(ViewIds.tvTravelReasonTitle).text = context.getString(R.string.travel_reason)
        updateTravelReasonSubtitle(false)
        findViewById<EditText>(ViewIds.cetNotesPickup).setText(null)
        findViewById<EditText>(ViewIds.cetNotesDropoff).setText(null)
        notifyEnableNextButton()
        NotesRepository.getInstance(context).drop()
    }

    /**
     * Travel reasons on: subscribe to the view model and show the title row. Off: hide progress
     * and the title row, and when notes are on show the content and dispatch the preschedule event
     * immediately, since no travel reason response will dispatch it.
     */
    private fun updateSectionVisibility(showTravelReason: Boolean, showNotes: Boolean) {
        if (showTravelReason) {
            observeViewModel()
            findViewById<RelativeLayout>(ViewIds.rlTravelReasonTitle).visibility = VISIBLE
        } else {
            showProgress(false)
            findViewById<RelativeLayout>(ViewIds.rlTravelReasonTitle).visibility = GONE
            if (showNotes) {
                findViewById<ScrollView>(ViewIds.svDetailsMain).visibility = VISIBLE
                dispatchPrescheduleEvent()
            }
        }
        // Header texts, notes row visibility, notes title and restored notes are applied for every
        // toggle combination.
        setInitialHeaderTexts()
        findViewById<RelativeLayout>(ViewIds.rlNotesTitle).visibility =
            if (showNotes) VISIBLE else GONE
        updateNotesTitle()
        restoreNotes()
        viewHeightChangeObserver?.onChanged(null)
    }

    /**
     * Maps the tapped title row's resource id to the section index used by onSectionClicked; taps
     * on other views are ignored.
     */
    private fun onSectionTitleClicked(v: View) {
        when (v.id) {
            R.id.rlNotesTitle -> {
                onSectionClicked(1)
            }

            R.id.rlTravelReasonTitle -> {
                onSectionClicked(0)
            }
        }
    }


    /**
     * Returns the keyboard visibility state.
     *
     * @return true if keyboard is visible, false otherwise.
     */
    private val isKeyboardOpened: Boolean
        get() {
            // State machine path reads the flag from the current state's payload, which must be a
            // CorePayloadProvider or the cast throws; the other path reports false when no
            // activity has been set.
            return if (AppSettings.getInstance(context).isTripStateMachineEnabled) {
                val payload =
                    RiderStateMachine.getInstance().state.payload as CorePayloadProvider
                payload.corePayload.isKeyboardOpen
            } else {
                activity != null && KeyboardVisibilityUtils.isKeyboardShown(activity)
            }
        }

    /**
     * True while the loading skeleton is shown, which showProgress keeps in step with the loading
     * state.
     */
    val isSkeletonVisible: Boolean
        get() = findViewById<BookingDetailsSkeletonView>(ViewIds.detailsSkeletonView).visibility == VISIBLE

    /**
     * Each address goes to TextDisplayUtil.bindTextOrHide with its notes label, and the
     * coordinates are stored in the parent's fields.
     */
    fun setAddresses(
        originAddress: String?,
        destinationAddress: String?,
        originLatLng: LatLng?,
        destinationLatLng: LatLng?
    ) {
        TextDisplayUtil.bindTextOrHide(
            originAddress,
            findViewById<CustomTextView>(ViewIds.tvNotesPickupAddress)
        )
        TextDisplayUtil.bindTextOrHide(destinationAddress, findViewById<CustomTextView>(ViewIds.tvNotesDropoffAddress))
        this.originLatLng = originLatLng
        this.destinationLatLng = destinationLatLng
    }

    override val step: BookingFlowTrackingStep
        get() = BookingFlowTrackingStep.DETAILS

    /**
     * Uses isFirstStep also as makeTimeslotsMethodsRequest, so a first step requests timeslot
     * methods and later steps do not.
     */
    fun displayStep(clearData: Boolean, isFirstStep: Boolean) {
        displayStep(clearData, isFirstStep, isFirstStep)
    }

    /**
     * Makes the view visible, collapses both sections, optionally clears data and refreshes
     * TalkBack text before the parent runs the flow step with continueFlow false. Both toggles are
     * read once here, and the observer later applies those captured values through
     * updateSectionVisibility.
     */
    fun displayStep(
        clearData: Boolean,
        isFirstStep: Boolean,
        makeTimeslotsMethodsRequest: Boolean
    ) {
        visibility = VISIBLE

        val isTravelReasonsEnabled =
            FeatureToggleRepository(context).isShowTravelReasonPopup
        val isNotesEnabled =
            FeatureToggleRepository(context).isPickupAndDropoffNotesEnabled

        findViewById<CheckableImageView>(ViewIds.civTravelReasonSelector).isChecked = false
        findViewById<CheckableImageView>(ViewIds.civNotesSelector).isChecked = false
        findViewById<LinearLayout>(ViewIds.llTravelReasonContent).visibility = GONE
        findViewById<LinearLayout>(ViewIds.llNotesContent).visibility = GONE

        if (clearData) {
            resetState()
        }

        updateSectionAccessibility(
            findViewById(ViewIds.civTravelReasonSelector),
            findViewById(ViewIds.rlTravelReasonTitle),
            findViewById(ViewIds.tvTravelReasonTitle),
            findViewById(ViewIds.tvTravelReasonSubtitle)
        )
        updateSectionAccessibility(
            findViewById(ViewIds.civNotesSelector),
            findViewById(ViewIds.rlNotesTitle),
            findViewById(ViewIds.tvNotesTitle),
            findViewById(ViewIds.tvSubtitle)
        )
        super.handleFlowStep(isFirstStep = isFirstStep,
            observer = Observer {
                updateSectionVisibility(
                    isTravelReasonsEnabled,
                    isNotesEnabled
                )
            },
            makeTimeslotsMethodsRequest = makeTimeslotsMethodsRequest,
            continueFlow = false)
    }

    /**
     * Reads the live field text, not the repository copy.
     */
    val pickupNotes: String
        get() = findViewById<CustomEditText>(ViewIds.cetNotesPickup).text.toString()
    val dropoffNotes: String
        get() = findViewById<CustomEditText>(ViewIds.cetNotesDropoff).text.toString()

    override val flowTrackingHeader: BookingFlowTrackingHeaderView
        get() = findViewById(ViewIds.flowTrackingHeader)

    /**
     * Loading swaps the scroll content for the animated skeleton and back; the height observer is
     * told each time because the two views can differ in height.
     */
    override fun showProgress(show: Boolean) {
        findViewById<ScrollView>(ViewIds.svDetailsMain).visibility =
            if (show) GONE else VISIBLE
        findViewById<BookingDetailsSkeletonView>(ViewIds.detailsSkeletonView).let { skeletonView ->
            skeletonView.visibility = if (show) VISIBLE else GONE
            if (show) skeletonView.playAnimation() else skeletonView.hideAnimations()
        }
        viewHeightChangeObserver?.onChanged(null)
    }

    /**
     * If the keyboard is open the tap is held and the keyboard hidden, and the section toggles
     * only when the keyboard listener replays it; otherwise the section toggles at once.
     */
    override fun onClick(v: View?) {
        v?.let {
            if (isKeyboardOpened) {
                clickPending = true
                clickedView = v
                KeyboardUtils.hideKeyboard(context, v)
            } else {
                onSectionTitleClicked(v)
            }
        }
    }

    /**
     * Dropping the held tap here makes any replay still scheduled do nothing.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clickPending = false
        clickedView = null
    }

    /**
     * Stores the activity used by error dialogs and keyboard checks and registers an activity
     * keyboard listener on every call.
     */
    fun setActivityForErrorDialog(activity: CommonBaseMapActivity) {
        this.activity = activity
        registerKeyboardListener()
    }

    /**
     * Sends the current readiness right away so the caller's button starts in the correct state.
     */
    fun setEnableNextButtonObserver(observer: Observer<Boolean>) {
        enableNextButtonObserver = observer
        notifyEnableNextButton()
    }

    /**
     * Stored only; nothing is sent until the next toggle, progress or visibility change.
     */
    fun setOnViewHeightChangeObserver(observer: Observer<Void>) {
        viewHeightChangeObserver = observer
    }

    /**
     * Reads the toggle on every call: with the travel reason popup off it is always true,
     * otherwise true only once a reason has been picked.
     */
    val isReadyToProceed: Boolean
        get() = when {
            !FeatureToggleRepository(context).isShowTravelReasonPopup -> true
            travelReason != null -> true
            else -> false
        }


    /**
     * Nested class used by the keyboard listener to replay a held tap; it reads clickedView when
     * it runs, so a clear on detach in between cancels the replay.
     */
    private class ClearClickedViewRunnable(private val view: BookingDetailsView) : Runnable {
        override fun run() {
            // Replays the tap through onSectionTitleClicked, skipping the keyboard check in
            // onClick, and then clears the held view.
            view.clickedView?.let {
                view.onSectionTitleClicked(it)
                view.clickedView = null
            }
        }
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(BookingDetailsView::class.java)
    }
}

/*
 * Shows a post-ride dialog that collects a star rating, optional labels and a free-text comment,
 * and an optional tip, then passes them to a RideRequestCallback. onCreate sets up two screens: a
 * first screen with server-provided texts and a rating bar, and a second screen with its own
 * rating bar, label chips and a comment field. Tipping controls appear only when the response
 * carries tip options and the rider has not opted out. A positive first rating runs
 * submitFeedback, which slides to the second screen; Submit runs the same method, which sends the
 * second bar's rating, or sends no rating if the first screen is still up without one. On the
 * second screen, the tell-more link and the back icon swap between chips and comment field through
 * paired fade animator sets.
 */
package via.rider.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.RateLabelAdapter;
import via.rider.callbacks.RideRequestCallback;
import via.rider.callbacks.TipSelectionListener;
import via.rider.components.CustomButton;
import via.rider.components.CustomRatingBar;
import via.rider.components.CustomTextView;
import via.rider.components.FeedbackEditText;
import via.rider.components.tipping.TippingView;
import via.rider.frontend.entity.ride.PopupActionButton;
import via.rider.frontend.entity.ride.RateLabel;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.StarDetails;
import via.rider.frontend.entity.ride.TipOption;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.TippingOptOutRepository;
import via.rider.util.DialogUtils;
import via.rider.util.GooglePayUtils;
import via.rider.util.KeyboardVisibilityUtils;

/**
 * Acts as both dialog and click listener. onClick handles the tell-more link, the skip text and
 * the back icon, while Submit, Skip and both rating bars use lambdas.
 */
public class RateYourRideAndTippingDialog extends BaseDialog implements View.OnClickListener {

    private static final ViaLogger LOG = ViaLogger.getLogger(RateYourRideAndTippingDialog.class);

    /**
     * Duration in milliseconds for the screen slide and for each fade set; the label fade in
     * onSecondRatingChanged uses its own 400 ms.
     */
    private static final int ANIMATION_DURATION = 300;

    private CustomButton submitButton;
    private CustomButton skipButton;

    /**
     * Chip list of labels for the current star count. It is re-anchored under different headers as
     * the second screen swaps between chips and comment field.
     */
    private RecyclerView labelsList;
    private RateLabelAdapter labelsAdapter;
    private CustomTextView secondHeader;
    /**
     * Its text is sent as the comment and, when non-empty, replaces the tell-more link text.
     */
    protected FeedbackEditText feedbackInput;
    private CustomButton tellMoreButton;

    /**
     * Skip exists both as this text and as skipButton, and both end in finishFeedback.
     */
    private TextView skipText;

    private ImageView backIcon;

    private NestedScrollView scrollView;
    /**
     * Top gradient, visible only while the scroll view is scrolled away from its top.
     */
    private View gradientView;

    private ImageView rateIcon;

    /**
     * The two screens sit side by side horizontally. The one not shown is parked one dialog width
     * to the left or right through setX.
     */
    private LinearLayout firstView;
    private CustomRatingBar firstRatingBar;
    private CustomTextView titleText;
    private CustomTextView subTitleText;
    private CustomTextView bodyText;

    private RelativeLayout secondView;
    private CustomRatingBar secondRatingBar;
    private CustomTextView tellMoreHeader;

    private TippingView tippingView;
    private View tippingSeparator;
    /**
     * Receives submit and cancel events; when it is null, submitting and finishing do nothing.
     */
    private RideRequestCallback callback;
    /**
     * Server data for texts, star details and tipping. It may be null, and most readers check for
     * that first.
     */
    private PostRideDataResponse feedbackResponse;

    /**
     * Natural width of the second rating bar, measured once in initSecondView and used for the
     * bar's sideways slide in animateScreenSwap.
     */
    private int ratingBarWidth;
    private FrameLayout progressContainer;
    /**
     * Used only in analytics maps. The impression log reads it in onCreate, so it must be set
     * before the dialog is shown, or String.valueOf records the text null.
     */
    private Long rideId;

    /**
     * Stored for outside callers through its setter and getter; no method here reads it.
     */
    private boolean ratingSaved;

    private enum RateScreen {
        FIRST, SECOND
    }

    public RateYourRideAndTippingDialog(Activity activity, PostRideDataResponse feedbackResponse,
                                        RideRequestCallback callback) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.callback = callback;
        this.feedbackResponse = feedbackResponse;
    }

    private ObjectAnimator createAlphaAnimator(View view, boolean enterAnimation) {
        // With enterAnimation true this fades from noAlpha to fullAlpha, otherwise the reverse.
        // createReverseAlphaAnimator gives the opposite direction for the same flag, so one flag
        // fades one group in while the other fades out.
        return ObjectAnimator.ofFloat(view, "alpha", (enterAnimation ? RiderConsts.noAlpha : RiderConsts.fullAlpha), (enterAnimation ? RiderConsts.fullAlpha : RiderConsts.noAlpha));
    }

    private void submitFeedback() {
        // Reached both from a positive first rating and from Submit, so the first-screen branch
        // decides whether this call advances or submits.
        TippingOptOutRepository tippingOptOutRepository = new TippingOptOutRepository(getContext());

        Boolean optOutSelected = null;
        // The opt-out choice is stored before any branching, so it is saved even when this call
        // only advances to the second screen. When opt-out is not offered or is already stored,
        // optOutSelected stays null and is sent as null.
        if (tippingView.canOptOut() && !tippingOptOutRepository.isTippingOptedOut()) {
            optOutSelected = tippingView.isOptOutChecked();
            tippingOptOutRepository.setTippingOptOut(optOutSelected);
        }

        Integer rating = getRatingValue(firstRatingBar);
        String comment = feedbackInput.getText().toString();
        // The labels are null only if the adapter was never created; initSecondView creates it
        // during onCreate.
        List<RateLabel> labels = labelsAdapter != null ? labelsAdapter.getSelectedLabels() : null;
        // A negative position means no option is selected and becomes null: -1 is sent as null,
        // while 2 stays 2.
        Integer tipSelectionIndex = tippingView.getSelectedItemPosition() >= 0 ? tippingView.getSelectedItemPosition() : null;
        String landingPage = tippingView.getSelectedTippingText();
        Integer customTipCents = tippingView.getCustomTipCents();
        String customTipText = tippingView.getTipAmount();

        // The first view's visibility marks the active screen; showSecondScreenLayout makes it
        // INVISIBLE once the slide ends.
        if (firstView.getVisibility() == View.VISIBLE) {
            if (rating == null) {
                // No rating was given on the first screen, submit without one
                proceedWithSubmittingFeedback(rating, comment, labels, tipSelectionIndex, customTipCents, landingPage, customTipText, optOutSelected);
            } else {
                // A rating was given, move on to the second screen
                showScreen(RateScreen.SECOND);
            }
        } else {
            // The second screen is shown, submit with its rating
            rating = getRatingValue(secondRatingBar);

            proceedWithSubmittingFeedback(rating, comment, labels, tipSelectionIndex, customTipCents, landingPage, customTipText, optOutSelected);
        }
    }

    private ChipsLayoutManager createChipsLayoutManager() {
        // Builds the label list's ChipsLayoutManager through the library builder chain with fixed
        // arguments.
        ChipsLayoutManager.b builder = ChipsLayoutManager.H(getContext());
        builder.b(1);
        builder.d(true);
        ChipsLayoutManager.c chipsLayoutManager = builder.c(6);
        chipsLayoutManager.e(true);
        return chipsLayoutManager.a();
    }

    private ObjectAnimator createReverseAlphaAnimator(View view, boolean enterAnimation) {
        return ObjectAnimator.ofFloat(view, "alpha", (enterAnimation ? RiderConsts.fullAlpha : RiderConsts.noAlpha), (enterAnimation ? RiderConsts.noAlpha : RiderConsts.fullAlpha));
    }

    private Integer getRatingValue(CustomRatingBar ratingBar) {
        // Maps an unrated bar to null, so zero stars means no rating: a bar at 0 gives null, and a
        // bar at 4 gives 4.
        return ratingBar.getRating() == 0 ? null : ratingBar.getRating();
    }

    private String getCurrencyCode() {
        // The currency sent with a submission is the tipping params currency passed through
        // GooglePayUtils.toCurrencyCode, or USD when the response or its tipping params are
        // missing.
        return feedbackResponse != null && feedbackResponse.getTippingParams() != null ? GooglePayUtils.toCurrencyCode(feedbackResponse.getTippingParams().getCurrency()) : "USD";
    }

    private void initFirstView() {
        // Title, subtitle and body are set only when the whole feedback-info chain is present;
        // otherwise the layout's own texts stay.
        firstView = findViewById(R.id.llRateRideFirstView);
        titleText = findViewById(R.id.tvRateRideTitle);
        titleText.setTextColor(ContextCompat.getColor(mActivity, getRateHeaderColor(getRideSupplier())));
        subTitleText = findViewById(R.id.tvRateRideSubTitle);
        bodyText = findViewById(R.id.tvRateRideBody);
        firstRatingBar = findViewById(R.id.ride_rating);
        firstRatingBar.setRideSupplier(getRideSupplier());

        if (feedbackResponse != null) {
            if (feedbackResponse.getFeedbackParams() != null) {
                if (feedbackResponse.getFeedbackParams().getFeedbackInfo() != null) {
                    titleText.setText(feedbackResponse.getFeedbackParams().getFeedbackInfo().getTitle());
                    subTitleText.setText(feedbackResponse.getFeedbackParams().getFeedbackInfo().getSubTitle());
                    bodyText.setText(feedbackResponse.getFeedbackParams().getFeedbackInfo().getBody());
                }
            }
        }

        // The listener uses labelsList and tippingView, which onCreate assigns later. Both must
        // exist before any rating change is delivered.
        firstRatingBar.setOnRatingChangeListener(rating -> onFirstRatingChanged(rating));
    }

    private void initSecondView() {
        // The adapter is themed by supplier and is given its labels in onSecondRatingChanged.
        labelsAdapter = new RateLabelAdapter(getRideSupplier());
        labelsList = findViewById(R.id.rvRateLabels);
        labelsList.setLayoutManager(createChipsLayoutManager());
        labelsList.setAdapter(labelsAdapter);

        secondView = findViewById(R.id.llRateRideSecondView);

        secondHeader = findViewById(R.id.tvSecondRateScreenHeader);
        secondHeader.setTextColor(ContextCompat.getColor(mActivity, getRateHeaderColor(getRideSupplier())));

        feedbackInput = findViewById(R.id.ride_comments);

        secondRatingBar = findViewById(R.id.ride_rating_second_screen);
        secondRatingBar.setRideSupplier(getRideSupplier());
        // measure(0, 0) passes UNSPECIFIED specs, so the bar reports its natural width before any
        // layout pass; that width is kept in ratingBarWidth.
        secondRatingBar.measure(0, 0);
        ratingBarWidth = secondRatingBar.getMeasuredWidth();

        tellMoreHeader = findViewById(R.id.tvTellMoreHeader);
        tellMoreHeader.setTextColor(ContextCompat.getColor(mActivity, getRateHeaderColor(getRideSupplier())));

        tellMoreButton = findViewById(R.id.tvRateTellMore);
        // OR-ing in the underline flag keeps any paint flags already set on the link.
        tellMoreButton.setPaintFlags(tellMoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tellMoreButton.setOnClickListener(this);

        secondRatingBar.setOnRatingChangeListener(rating -> onSecondRatingChanged(rating));
    }

    private boolean isTippingOptedOut() {
        // Reads the stored opt-out flag through a fresh repository on each call.
        return new TippingOptOutRepository(getContext()).isTippingOptedOut();
    }

    /**
     * A positive rating shows the labels, switches the tipping header from setupTippingView's
     * disabled look to the supplier theme, and calls submitAfterTipping(false). That call always
     * reaches submitFeedback, which slides to the second screen once the first bar holds a rating.
     * A zero rating only hides the labels.
     */
    private void onFirstRatingChanged(int rating) {
        LOG.debug("CHECK_ANIMATION, setOnRatingChangeListener");
        labelsList.setVisibility(rating > 0 ? View.VISIBLE : View.GONE);
        if (rating > 0) {
            tippingView.setExpandIcon(getTippingExpandIcon(getRideSupplier()));
            tippingView.setHeaderTextColor(getTippingHeaderColor(getRideSupplier()));
            submitAfterTipping(false);
            submitButton.setEnabled(true);
        }
    }

    /**
     * Refreshes the second screen for the new star count. Labels, placeholder, headers and link
     * text come from that star's details, but text the rider already typed is kept as the link
     * text. When getStarDetails returns null, for example for zero stars, only the labels'
     * visibility and fade change.
     */
    private void onSecondRatingChanged(int rating) {
        labelsList.setVisibility(rating > 0 ? View.VISIBLE : View.GONE);
        ObjectAnimator labelsListTransitionAnimator = ObjectAnimator.ofFloat(labelsList, "alpha", RiderConsts.noAlpha, RiderConsts.fullAlpha);
        labelsListTransitionAnimator.reverse();
        labelsListTransitionAnimator.setDuration(400L);
        labelsListTransitionAnimator.start();

        StarDetails starDetails = getStarDetails(rating);
        if (starDetails != null) {
            labelsAdapter.setLabels(starDetails.getLabels());
            tellMoreButton.setText(TextUtils.isEmpty(feedbackInput.getText().toString()) ? starDetails.getFreeTextPrompt() : feedbackInput.getText().toString());
            feedbackInput.setHint(starDetails.getFreeTextPlaceholder());
            tellMoreHeader.setText(starDetails.getFreeTextTitle());
            secondHeader.setText(starDetails.getTitle());
        }
    }

    //region LISTENERS
    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        // Finishes the host activity, which leaves without submitting and without calling the
        // callback.
        mActivity.finish();
    }

    /**
     * onCreate makes the dialog non-cancelable by back press or outside touch, so this runs only
     * when cancel() is called.
     */
    private void onCancelDialog(DialogInterface dialogInterface) {
        finishFeedback();
    }

    private void onSubmitClicked(View view) {
        // Passes true so that a pending custom tip is awaited before submitting.
        submitAfterTipping(true);
    }

    private void onSkipClicked(View view) {
        finishFeedback();
    }
    //endregion LISTENERS

    private Boolean hasTippingParams() {
        // Used only in onCreate's debug log, where it goes to ObjectUtils.resolveOrElse with false
        // as the other value; hasTippingObjects is used the same way.
        return feedbackResponse.getTippingParams() != null;
    }

    private Boolean hasTippingObjects() {
        return feedbackResponse.getTippingParams().getTippingObjects() != null;
    }

    /**
     * Back asks for confirmation instead of closing. Yes finishes the activity through
     * onExitConfirmed; No has no listener, so this dialog stays. Nothing happens when mActivity is
     * null.
     */
    @Override
    public void onBackPressed() {
        Activity activity = mActivity;
        if (activity != null) {
            DialogUtils.showAlertWithTwoButtons(mActivity,
                    activity.getString(R.string.wish_to_exit_review),
                    activity.getString(R.string.yes),
                    (dialog, which) -> onExitConfirmed(dialog, which),
                    activity.getString(R.string.no), null, true);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRateTellMore:
                // The forward swap starts before focus is requested here; applyFeedbackInputState
                // requests focus again when the fade-in ends.
                animateScreenSwap(true);
                if (TextUtils.isEmpty(feedbackInput.getText())) {
                    feedbackInput.requestFocus();
                    KeyboardUtils.forceShowKeyboard(feedbackInput, mActivity);
                }
                break;

            case R.id.tvSkip:
                finishFeedback();
                break;

            case R.id.ivBackIcon:
                // The keyboard is hidden first because the comment field is about to fade out and
                // become INVISIBLE.
                KeyboardUtils.hideKeyboard(mActivity, feedbackInput);
                animateScreenSwap(false);
                // The link text is chosen in this order: typed comment, then the current star's
                // free-text prompt, then the localized default. For example, an empty comment at 3
                // stars with details present shows the 3-star prompt.
                String defaultLabel = ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.rate_ride_tell_more_link);
                String buttonLabel = defaultLabel;

                if (secondRatingBar != null) {
                    StarDetails starDetail = getStarDetails(secondRatingBar.getRating());
                    if (starDetail != null) {
                        buttonLabel = starDetail.getFreeTextPrompt();
                    }
                }
                String feedbackText = feedbackInput.getText().toString();
                if (!TextUtils.isEmpty(feedbackText)) {
                    buttonLabel = feedbackText;
                }
                tellMoreButton.setText(buttonLabel);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.debug("RateYourRideAndTippingDialog:onCreate");
        // getLayoutResId is public and not final, so a subclass can supply another layout with the
        // same view ids.
        setContentView(getLayoutResId());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        }

        // These two calls block cancel by outside touch and by back; back is instead handled by
        // onBackPressed.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setOnCancelListener(dialogInterface -> onCancelDialog(dialogInterface));

        gradientView = findViewById(R.id.topWhiteGradient);
        scrollView = findViewById(R.id.svContent);
        rateIcon = findViewById(R.id.ivRate);
        rateIcon.setImageResource(getRateHeaderIcon(getRideSupplier()));

        // Both screens are bound before showScreen(FIRST), which moves and hides views from each
        // of them.
        initFirstView();
        initSecondView();

        tippingSeparator = findViewById(R.id.tippingTopSeparator);
        tippingView = findViewById(R.id.feedbackTippingView);
        tippingView.setParentActivity(mActivity);
        submitButton = findViewById(R.id.btnSubmitFeedback);
        submitButton.setBackgroundResource(getSubmitButtonBackground(getRideSupplier()));
        submitButton.setOnClickListener(view -> onSubmitClicked(view));

        skipButton = findViewById(R.id.btnSkipFeedback);
        skipButton.setOnClickListener(view -> onSkipClicked(view));

        TippingOptOutRepository tippingOptOutRepository = new TippingOptOutRepository(getContext());
        // Skip becomes visible only when the rider has not opted out and the tipping view both
        // allows and enables opt-out; otherwise it keeps the layout's visibility.
        if (!tippingOptOutRepository.isTippingOptedOut() &&
                tippingView.isOptOutAllowed() &&
                tippingView.isOptOutFeatureEnabled()) {
            skipButton.setVisibility(View.VISIBLE);
        }

        // Tipping is shown only for a non-null response with tipping objects and no stored
        // opt-out. setupTippingView depends on this check because it reads the tipping params with
        // no checks of its own.
        if (!isTippingOptedOut() && feedbackResponse != null && feedbackResponse.getTippingParams() != null && feedbackResponse.getTippingParams().getTippingObjects() != null) {
            LOG.debug("onCreate: showing tipping view");
            setupTippingView();
            tippingSeparator.setVisibility(View.VISIBLE);
            setTippingVisibility(View.VISIBLE);
        } else {
            LOG.debug(String.format("onCreate: mFeedbackParamsResponse != null = %1$s, mFeedbackParamsResponse.getTippingParams() != null = "
                            + "%2$s,mFeedbackParamsResponse.getTippingParams().getTippingObjects() != null = %3$s",
                    feedbackResponse != null,
                    ObjectUtils.resolveOrElse(this::hasTippingParams, false),
                    ObjectUtils.resolveOrElse(this::hasTippingObjects, false)
            ));
            tippingSeparator.setVisibility(View.GONE);
            setTippingVisibility(View.GONE);
        }

        progressContainer = findViewById(R.id.flProgressContainer);
        // The empty listener makes the overlay consume taps, so controls beneath it cannot be
        // pressed while it is shown.
        progressContainer.setOnClickListener(view -> {
        });

        // Get submit button text from server
        if (feedbackResponse != null) {
            if (feedbackResponse.getFeedbackParams() != null
                    && feedbackResponse.getFeedbackParams().getFeedbackInfo() != null
                    && feedbackResponse.getFeedbackParams().getFeedbackInfo().getButtons() != null
                    && !feedbackResponse.getFeedbackParams().getFeedbackInfo().getButtons().isEmpty()) {
                // Only the first server button is used, and only its label, which becomes the
                // Submit text.
                PopupActionButton postRideFeedbackButtons = feedbackResponse.getFeedbackParams().getFeedbackInfo().getButtons().get(0);
                submitButton.setText(postRideFeedbackButtons.getLabel());
            }
        }

        skipText = findViewById(R.id.tvSkip);
        skipText.setOnClickListener(this);

        backIcon = findViewById(R.id.ivBackIcon);
        backIcon.setOnClickListener(this);

        // The window is stretched to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Starts on the first screen, with the second screen parked one dialog width to the right.
        showScreen(RateScreen.FIRST);
        // The cast picks NestedScrollView's own scroll listener type for the lambda.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
        KeyboardVisibilityUtils.addKeyboardListener(mActivity, (keyboardVisible, keyboardHeight)
                -> onKeyboardChanged(keyboardVisible, keyboardHeight)
        );
    }

    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The gradient is hidden at scrollY 0 and shown at any other offset.
        gradientView.setVisibility(scrollY == 0 ? View.GONE : View.VISIBLE);
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private boolean onKeyboardChanged(boolean visible, int height) {
        // On every keyboard change, shown or hidden, this scrolls to the bottom on the main thread
        // after 300 ms.
        ActivityUtil.scheduleOnMainThread(() -> scrollToBottom(), 300);
        return false;
    }

    private void submitIfTippingReady(Boolean tippingSelected) {
        // A null or false result from the custom tip flow drops the submission; only true
        // continues into submitFeedback.
        if (tippingSelected != null && tippingSelected) {
            submitFeedback();
        }
    }

    public void setRideId(Long rideId) {
        this.rideId = rideId;
    }

    public void dismissIfShowing() {
        // Dismisses only while the host activity exists and is not finishing and the dialog is
        // showing, so callers need no checks of their own.
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    protected void setTippingVisibility(int visibility) {
        // Protected so a subclass can change how the tipping area is shown.
        tippingView.setVisibility(visibility);
    }

    private void onConnectionDialogDismissed(DialogInterface dialogInterface, int which) {
        // Re-enables Submit, which proceedWithSubmittingFeedback made unclickable before checking
        // connectivity.
        submitButton.setClickable(true);
    }

    public void setRatingSaved(boolean ratingSaved) {
        this.ratingSaved = ratingSaved;
    }

    public boolean getRatingSaved() {
        return ratingSaved;
    }

    // Hides the progress overlay and lets the submit button be clicked again
    public void resetSubmitState() {
        // No method here calls this. After onRequestSubmitted, the overlay stays up and Submit
        // stays unclickable until an outside call or finishFeedback hides the overlay.
        progressContainer.setVisibility(View.GONE);
        submitButton.setClickable(true);
    }

    private void applyFeedbackInputState(boolean secondScreenEnabled, boolean labelsVisible) {
        // Final state after the input fade set ends or is cancelled: header, comment field and
        // back icon become fully shown or INVISIBLE, and the labels are changed only when labels
        // were selected. Entering the input state always focuses the field, and forces the
        // keyboard only when the field is empty.
        tellMoreHeader.setAlpha(secondScreenEnabled ? RiderConsts.fullAlpha : RiderConsts.noAlpha);
        backIcon.setAlpha(secondScreenEnabled ? RiderConsts.fullAlpha : RiderConsts.noAlpha);
        feedbackInput.setAlpha(secondScreenEnabled ? RiderConsts.fullAlpha : RiderConsts.noAlpha);
        tellMoreHeader.setVisibility(secondScreenEnabled ? View.VISIBLE : View.INVISIBLE);
        feedbackInput.setVisibility(secondScreenEnabled ? View.VISIBLE : View.INVISIBLE);
        backIcon.setVisibility(secondScreenEnabled ? View.VISIBLE : View.INVISIBLE);
        if (labelsVisible) {
            LOG.debug("CHECK_ANIMATION, I_FINISHED, showFeedbackInput = " + secondScreenEnabled);
            LOG.debug("CHECK_ANIMATION, I_FINISHED, labels_alpha = " + labelsList.getAlpha());
            labelsList.setAlpha(secondScreenEnabled ? RiderConsts.fullAlpha : RiderConsts.noAlpha);
            labelsList.setVisibility(secondScreenEnabled ? View.VISIBLE : View.GONE);
        }
        if (secondScreenEnabled) {
            if (TextUtils.isEmpty(feedbackInput.getText())) {
                feedbackInput.requestFocus();
                KeyboardUtils.forceShowKeyboard(feedbackInput, mActivity);
            } else {
                feedbackInput.requestFocus();
            }
        }
    }

    private void applyLabelsState(boolean showFeedbackInput) {
        // Final state after the chip fade set: the link and second header mirror the input
        // controls, and the labels are shown when returning to chips and GONE when moving to the
        // input.
        tellMoreButton.setAlpha(showFeedbackInput ? RiderConsts.noAlpha : RiderConsts.fullAlpha);
        secondHeader.setAlpha(showFeedbackInput ? RiderConsts.noAlpha : RiderConsts.fullAlpha);
        tellMoreButton.setVisibility(showFeedbackInput ? View.INVISIBLE : View.VISIBLE);
        secondHeader.setVisibility(showFeedbackInput ? View.INVISIBLE : View.VISIBLE);
        LOG.debug("CHECK_ANIMATION, L_FINISHED, showFeedbackInput = " + showFeedbackInput);
        LOG.debug("CHECK_ANIMATION, L_FINISHED, labels_alpha = " + labelsList.getAlpha());
        labelsList.setAlpha(showFeedbackInput ? RiderConsts.noAlpha : RiderConsts.fullAlpha);
        labelsList.setVisibility(showFeedbackInput ? View.GONE : View.VISIBLE);
    }

    //region ANIMATED SCREEN SWAP
    private void showSecondScreenLayout() {
        // Snaps to the second screen's end state and swaps the second bar in for the first, which
        // the slide has moved to the second bar's y.
        secondView.setX(0.0F);
        firstView.setX(-mDialogWidth);
        secondView.setVisibility(View.VISIBLE);
        firstView.setVisibility(View.INVISIBLE);
        firstRatingBar.setVisibility(View.INVISIBLE);
        secondRatingBar.setVisibility(View.VISIBLE);
    }

    private void finishFeedback() {
        // Skip text, Skip button and cancel all lead here. Without a callback nothing happens and
        // the dialog stays open.
        if (callback != null) {
            progressContainer.setVisibility(View.GONE);
            callback.onCancel();
        }
    }

    /**
     * Swaps the second screen between chip mode and comment mode. labelsA fades the comment
     * controls in for true, and labelsT fades the chip controls out; both reverse for false. Going
     * forward, labelsT runs with the star motion and labelsA follows; going back the order flips,
     * so the outgoing group always fades before the incoming one.
     */
    private void animateScreenSwap(final boolean showFeedbackInput) {
        // Computed once at the start, hasLabels decides whether the labels join the input group
        // and are moved under the tell-more header.
        final boolean hasLabels = labelsAdapter != null && labelsAdapter.getSelectedLabels() != null && !labelsAdapter.getSelectedLabels().isEmpty();

        // Creating two animator sets. One with all of the fade in animations
        // of the views, and one with all of the fade out animations.
        ObjectAnimator htf = createAlphaAnimator(tellMoreHeader, showFeedbackInput);
        ObjectAnimator ftf = createAlphaAnimator(feedbackInput, showFeedbackInput);
        ObjectAnimator bif = createAlphaAnimator(backIcon, showFeedbackInput);
        ObjectAnimator ltf = createAlphaAnimator(labelsList, showFeedbackInput);

        ObjectAnimator mtf = createReverseAlphaAnimator(tellMoreButton, showFeedbackInput);
        ObjectAnimator fsst = createReverseAlphaAnimator(secondHeader, showFeedbackInput);
        ObjectAnimator ltt = createReverseAlphaAnimator(labelsList, showFeedbackInput);

        AnimatorSet labelsA = new AnimatorSet();
        if (hasLabels) {
            labelsA.playTogether(htf, ftf, bif, ltf);
        } else {
            labelsA.playTogether(htf, ftf, bif);
        }

        labelsA.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                LOG.debug("CHECK_ANIMATION, I_START, showFeedbackInput = " + showFeedbackInput);
                LOG.debug("CHECK_ANIMATION, I_START, labels_alpha = " + labelsList.getAlpha());

                // With selected labels, the list is anchored under the tell-more header and the
                // comment field under the list, so the chosen labels stay above the field.
                if (showFeedbackInput && hasLabels) {
                    RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) labelsList.getLayoutParams());
                    params.addRule(RelativeLayout.BELOW, R.id.tvTellMoreHeader);
                    labelsList.setLayoutParams(params);

                    RelativeLayout.LayoutParams feedbackParams = ((RelativeLayout.LayoutParams) feedbackInput.getLayoutParams());
                    feedbackParams.addRule(RelativeLayout.BELOW, R.id.rvRateLabels);
                    feedbackInput.setLayoutParams(feedbackParams);
                }

                // Set the initial alpha values, to reverse the views animations
                tellMoreHeader.setAlpha(showFeedbackInput ? RiderConsts.noAlpha : RiderConsts.fullAlpha);
                feedbackInput.setAlpha(showFeedbackInput ? RiderConsts.noAlpha : RiderConsts.fullAlpha);
                backIcon.setAlpha(showFeedbackInput ? RiderConsts.noAlpha : RiderConsts.fullAlpha);
                tellMoreHeader.setVisibility(View.VISIBLE);
                feedbackInput.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                if (hasLabels) {
                    labelsList.setAlpha(showFeedbackInput ? RiderConsts.noAlpha : RiderConsts.fullAlpha);
                    labelsList.setVisibility(View.VISIBLE);
                }

                // setSelectable gets true here, only on the forward swap; labelsT's start passes
                // false on the way back.
                if (labelsAdapter != null && showFeedbackInput) {
                    labelsAdapter.setSelectable(showFeedbackInput);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                applyFeedbackInputState(showFeedbackInput, hasLabels);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                applyFeedbackInputState(showFeedbackInput, hasLabels);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Not used nor implemented
            }
        });

        AnimatorSet labelsT = new AnimatorSet();
        labelsT.playTogether(mtf, fsst, ltt);

        labelsT.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                LOG.debug("CHECK_ANIMATION, L_START, showFeedbackInput = " + showFeedbackInput);
                LOG.debug("CHECK_ANIMATION, L_START, labels_alpha = " + labelsList.getAlpha());

                // Going back restores the chip layout: labels under the second header, and the
                // comment field under the tell-more header.
                if (!showFeedbackInput) {
                    RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) labelsList.getLayoutParams());
                    params.addRule(RelativeLayout.BELOW, R.id.tvSecondRateScreenHeader);
                    labelsList.setLayoutParams(params);

                    RelativeLayout.LayoutParams feedbackParams = ((RelativeLayout.LayoutParams) feedbackInput.getLayoutParams());
                    feedbackParams.addRule(RelativeLayout.BELOW, R.id.tvTellMoreHeader);
                    feedbackInput.setLayoutParams(feedbackParams);
                }

                // Set the initial alpha values, to reverse the views animations
                tellMoreButton.setAlpha(showFeedbackInput ? RiderConsts.fullAlpha : RiderConsts.noAlpha);
                secondHeader.setAlpha(showFeedbackInput ? RiderConsts.fullAlpha : RiderConsts.noAlpha);
                tellMoreButton.setVisibility(View.VISIBLE);
                secondHeader.setVisibility(View.VISIBLE);
                // labelsList is animated by both sets, so its starting alpha is reset to match
                // this set's direction before the fade.
                labelsList.setAlpha(showFeedbackInput ? RiderConsts.fullAlpha : RiderConsts.noAlpha);
                labelsList.setVisibility(View.VISIBLE);

                if (labelsAdapter != null && !showFeedbackInput) {
                    labelsAdapter.setSelectable(showFeedbackInput);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                applyLabelsState(showFeedbackInput);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                applyLabelsState(showFeedbackInput);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Not used nor implemented
            }
        });

        labelsA.setDuration(ANIMATION_DURATION);
        labelsT.setDuration(ANIMATION_DURATION);

        // Each star is ratingBarWidth / 5 wide, using integer division. With width 250 and 3
        // stars, going forward gives newWidth 250 and oldWidth 150, so the bar moves right by (250
        // - 150) / 2 = 50 px; going back it moves 50 px left.
        AnimatorSet starA = secondRatingBar.animateRatingChange(showFeedbackInput);
        int newWidth = showFeedbackInput ? ratingBarWidth : (ratingBarWidth / 5) * secondRatingBar.getRating();
        int oldWidth = showFeedbackInput ? (ratingBarWidth / 5) * secondRatingBar.getRating() : ratingBarWidth;
        ObjectAnimator hm = ObjectAnimator.ofFloat(secondRatingBar, "x", secondRatingBar.getX(),
                secondRatingBar.getX() + ((float) ((newWidth - oldWidth)) / 2f));

        AnimatorSet starAP = new AnimatorSet();
        starAP.playTogether(starA, hm);
        starAP.setDuration(ANIMATION_DURATION);

        // Forward: the chips fade out alongside the star motion, then the comment controls fade
        // in.
        if (showFeedbackInput) {
            // Creating one final animator. It plays the two strings of animators set
            AnimatorSet finalAnimation = new AnimatorSet();
            finalAnimation.playTogether(labelsT, starAP);

            AnimatorSet fullAnimation = new AnimatorSet();
            fullAnimation.playSequentially(finalAnimation, labelsA);
            fullAnimation.start();
        } else {
            AnimatorSet finalAnimation = new AnimatorSet();
            finalAnimation.playTogether(labelsA, starAP);

            AnimatorSet fullAnimation = new AnimatorSet();
            fullAnimation.playSequentially(finalAnimation, labelsT);
            fullAnimation.start();
        }
    }
    //endregion ANIMATED SCREEN SWAP

    private void showScreen(RateScreen screen) {
        switch (screen) {
            case FIRST:
                backIcon.setVisibility(View.GONE);
                firstRatingBar.setVisibility(View.VISIBLE);
                secondRatingBar.setVisibility(View.INVISIBLE);
                // The second view is parked one dialog width to the right, ready to slide in.
                secondView.setX(mDialogWidth);
                firstView.setX(0.0F);
                firstView.setVisibility(View.VISIBLE);
                secondView.setVisibility(View.INVISIBLE);
                break;

            case SECOND:
                // The second bar gets the first rating before the slide, because submitFeedback
                // reads the second bar once this screen is active.
                secondRatingBar.setRate(firstRatingBar.getRating());
                backIcon.setVisibility(View.GONE);
                animateToSecondScreen();
                break;
        }
    }

    private void animateToSecondScreen() {
        // The first view slides out to the left and the second slides in from the right, while the
        // first bar moves to the second bar's y. The bars swap at the end, so the rating appears
        // to travel between screens.
        ObjectAnimator firstToSecondAnimator = ObjectAnimator.ofFloat(firstView, "x", 0.0F, -mDialogWidth);
        ObjectAnimator secondToFirstAnimator = ObjectAnimator.ofFloat(secondView, "x", mDialogWidth, 0.0F);

        // Both y values come from the current layout, so this needs views that have already been
        // laid out.
        float firstRatingY = firstRatingBar.getY();
        float secondRatingY = secondRatingBar.getY();

        ObjectAnimator moveRatingBar = ObjectAnimator.ofFloat(firstRatingBar, "y", firstRatingY, secondRatingY);
        moveRatingBar.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The second view is reset to the right edge and shown as the motion begins,
                // matching the start value of its x animator.
                secondView.setX(mDialogWidth);
                secondView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showSecondScreenLayout();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                showSecondScreenLayout();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Not used nor implemented
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(firstToSecondAnimator, secondToFirstAnimator, moveRatingBar);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }

    @Nullable
    private StarDetails getStarDetails(int rating) {
        // Star details are stored one per star, in order, so rating n uses index n - 1. With five
        // entries, 3 returns the third entry, while 0 or 6 returns null, as does a missing or
        // empty list.
        return rating > 0 && feedbackResponse != null && feedbackResponse.getFeedbackParams() != null
                && feedbackResponse.getFeedbackParams().getFeedbackStarsDetailsList() != null
                && !feedbackResponse.getFeedbackParams().getFeedbackStarsDetailsList().isEmpty()
                && feedbackResponse.getFeedbackParams().getFeedbackStarsDetailsList().size() >= rating ?
                feedbackResponse.getFeedbackParams().getFeedbackStarsDetailsList().get(rating - 1) : null;
    }

    private void submitAfterTipping(boolean tipping) {
        // With tipping true and a custom tip selected, submission waits: a callback is registered,
        // and submitFeedback runs only when it reports true. In every other case, including every
        // first-rating change (which passes false), submitFeedback runs at once.
        if (tippingView.isCustomTipSelected() && tipping) {
            tippingView.setCustomTipCallback(tippingSelected -> submitIfTippingReady(tippingSelected));
        } else {
            submitFeedback();
        }
    }

    private void proceedWithSubmittingFeedback(@Nullable Integer rating, String comment,
                                               @Nullable List<RateLabel> labels, @Nullable Integer tipSelectionIndex,
                                               @Nullable Integer customTipCents, String landingPage, String customTipText,
                                               Boolean optOutSelected) {

        // Submit is made unclickable first, so taps while a submission is pending do not reach
        // here. Offline, a connection error is shown whose answer re-enables Submit. Online, the
        // progress overlay is shown and every value plus the currency code goes to
        // onRequestSubmitted. Without a callback nothing happens.
        if (callback != null) {
            submitButton.setClickable(false);
            if (!ConnectivityUtils.isConnected(mActivity)) {
                DialogUtils.showConnectionErrorWithListener(mActivity, (dialogInterface, which) -> onConnectionDialogDismissed(dialogInterface, which));

            } else {
                progressContainer.setVisibility(View.VISIBLE);
                callback.onRequestSubmitted(rating,
                        comment, labels, tipSelectionIndex,
                        customTipCents, landingPage, customTipText, getCurrencyCode(), optOutSelected);
            }
        }
    }

    //region HEADER THEMING
    public int getRateHeaderIcon(@Nullable RideSupplier rideSupplier) {
        // Shared taxi gets its own icon, and any other supplier or null gets the default; the
        // other theming helpers follow the same rule.
        if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
            return R.drawable.ic_rate_ride_header_st;
        }
        return R.drawable.ic_rate_ride_header;
    }

    protected int getRateHeaderColor(@Nullable RideSupplier rideSupplier) {
        if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
            return R.color.shared_taxi_yellow;
        }
        return R.color.colorPrimary;
    }

    protected RideSupplier getRideSupplier() {
        // Falls back to VIA when the response or its feedback params are missing. A null supplier
        // inside the params is passed on, and the theming helpers treat null as the default.
        return feedbackResponse != null && feedbackResponse.getFeedbackParams() != null
                ? feedbackResponse.getFeedbackParams().getRideSupplier() : RideSupplier.VIA;
    }
    //endregion HEADER THEMING

    protected void setupTippingView() {
        // Update TippingView UI
        tippingView.setTippingCurrency(TextUtils.isEmpty(feedbackResponse.getTippingParams().getCurrency()) ?
                getContext().getResources().getString(R.string.custom_tip_default_currency) : feedbackResponse.getTippingParams().getCurrency());
        // Fills the tipping view from the tipping params, with the currency falling back to a
        // string resource when it is empty. Only onCreate calls this, after its null checks.
        tippingView.setHeaderText(feedbackResponse.getTippingParams().getTitle());
        List<TipOption> items = feedbackResponse.getTippingParams().getTippingObjects();

        // When present, the manual tip entry is appended after the server options, so it is the
        // last item given to setTippingOptions.
        if (feedbackResponse.getTippingParams().getManualTippingObject() != null) {
            items.add(feedbackResponse.getTippingParams().getManualTippingObject());
        }

        tippingView.setTippingOptions(items);

        tippingView.setTippingListener(new TipSelectionListener() {
            @Override
            public void setTipEnabled(boolean tipEnabled) {
                // Expand and collapse are each logged with the ride id.
                AnalyticsLogger.logCustomProperty(tipEnabled ? "tipping_view_expand" : "tipping_view_collapse", MParticle.EventType.Other, new HashMap<String, String>() {
                    {
                        put("ride_id", String.valueOf(rideId));
                    }
                });
            }

            @Override
            public void onTipSelected(@Nullable Integer position, @Nullable Integer fareFactor, @Nullable TipOption item) {
                // Choosing a tip scrolls to the bottom, shows the option's subtext and enables
                // Submit, so a tip choice enables Submit just as a positive rating does.
                scrollView.fullScroll(View.FOCUS_DOWN);
                tippingView.setSubHeaderText(item.getSubtext());

                AnalyticsLogger.logCustomProperty("tipping_view_option_tap", MParticle.EventType.Other, new HashMap<String, String>() {
                    {
                        put("ride_id", String.valueOf(rideId));
                        put("selected_index", String.valueOf(position));
                        put("value", item.getTitle());
                        // ride_status is the ordinal of FINISHED as a string, not its name.
                        put("ride_status", String.valueOf(RideStatus.FINISHED.ordinal()));
                    }
                });
                submitButton.setEnabled(true);
            }
        });

        // The server's preselected index is applied only outside opt-out mode. When opt-out is
        // both enabled and allowed, or nothing is preselected, the selection is cleared so no tip
        // is chosen by default.
        boolean optionOutMode = tippingView.isOptOutFeatureEnabled() && tippingView.isOptOutAllowed();
        if (feedbackResponse.getTippingParams().isPreSelected() && !optionOutMode) {
            tippingView.setSelectedItemPosition(feedbackResponse.getTippingParams().getChosenIndex());
        } else {
            tippingView.clearSelection();
        }

        AnalyticsLogger.logCustomProperty("tipping_view_impression", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("ride_status", String.valueOf(RideStatus.FINISHED.ordinal()));
                put("expanded", tippingView.isOptionsExpanded() ? "True" : "False");
                put("ride_id", String.valueOf(rideId));
                put("ride_phase", "feedback_screen");
                put("default_tip_index", String.valueOf(feedbackResponse.getTippingParams().getChosenIndex()));
                // displayed_options is added only for a non-empty list, as the list's string form,
                // such as [a, b].
                if (!feedbackResponse.getTippingParams().getTippingObjects().isEmpty()) {
                    List<String> optionsTitles = new ArrayList<>();
                    for (TipOption tipOption : feedbackResponse.getTippingParams().getTippingObjects()) {
                        optionsTitles.add(tipOption.getTitle());
                    }
                    put("displayed_options", String.valueOf(optionsTitles));
                }
            }
        });

        if (!TextUtils.isEmpty(feedbackResponse.getTippingParams().getDriverPhotoUrl())) {
            tippingView.loadDriverPhoto(feedbackResponse.getTippingParams().getDriverPhotoUrl());
            tippingView.setDriverImageVisibility(View.VISIBLE);
        } else {
            tippingView.setDriverImageVisibility(View.GONE);
        }

        // The disabled expand icon and muted header color hold until the first positive rating,
        // when onFirstRatingChanged applies the supplier theme.
        tippingView.setExpandIcon(R.drawable.ic_expand_tipping_disabled);
        tippingView.setHeaderTextColor(R.color.rate_ride_subinfo_text_color);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // On a window state change, the announcement is built by hand: title, subtitle and body
        // when non-empty, then the submit and close labels, each followed by the divider. super is
        // not called for this event type, so only this text is added.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String announcementText = "";
            String divider = mActivity.getResources().getString(R.string.talkback_divider);
            if (!TextUtils.isEmpty(titleText.getText())) {
                announcementText += titleText.getText();
                announcementText += divider;
            }
            if (!TextUtils.isEmpty(subTitleText.getText())) {
                announcementText += subTitleText.getText();
                announcementText += divider;
            }
            if (!TextUtils.isEmpty(bodyText.getText())) {
                announcementText += bodyText.getText();
                announcementText += divider;
            }
            announcementText += mActivity.getResources().getString(R.string.submit);
            announcementText += divider;
            announcementText += mActivity.getResources().getString(R.string.button_close);
            announcementText += divider;

            event.getText().add(announcementText);

            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    @DrawableRes
    protected int getTippingExpandIcon(@Nullable RideSupplier rideSupplier) {
        if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
            return R.drawable.ic_expand_tipping_st;
        }
        return R.drawable.ic_expand_tipping;
    }

    protected int getSubmitButtonBackground(@Nullable RideSupplier rideSupplier) {
        if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
            return R.drawable.btn_submit_rate_st;
        }
        return R.drawable.btn_submit_rate;
    }

    protected int getTippingHeaderColor(@Nullable RideSupplier rideSupplier) {
        if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
            return R.color.tipping_header_color_st;
        }

        return R.color.tipping_header_color;
    }

    public int getLayoutResId() {
        // Used by onCreate for setContentView; a replacement layout needs every view id looked up
        // here.
        return R.layout.rate_your_ride_layout;
    }

}

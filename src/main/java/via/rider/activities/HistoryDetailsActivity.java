/*
 * Shows the details of one past ride payment event and offers a way to report an issue with it.
 * onCreate reads the event and its ride details from the launching intent. It builds an info card
 * from the date, passengers, sub-service, addresses, driver and payment sections, then adds the
 * card to the root layout. The paymentEvent field is the shared state: it is assigned before the
 * card is built, the binders and the icon choice read it, and the support flow uses its nested
 * ride id. Pressing the issue button either loads support actions into a bottom sheet or falls
 * back to the feedback email path, and a successful action swaps the issue prompt for a verified
 * mark.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Collections;

import hall.georgia.R;
import via.rider.activities.support.BaseSupportActivity;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.support.HistoryDetailsSupportBottomSheet;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlatformConfigManager;
import via.rider.util.StringUtils2;
import via.rider.util.DateUtils2;
import via.rider.util.DialogUtils;
import via.rider.util.address.AddressFormatter;

/**
 * Activity whose layout, toolbar id and home indicator come from the overrides below; it is the
 * issue button's click listener, and onClick filters by view id.
 */
public class HistoryDetailsActivity extends BaseSupportActivity implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(HistoryDetailsActivity.class);

    /**
     * Event being shown; it is assigned only when both history extras are on the intent, so it
     * stays null on the no-connection path or when either extra is missing. The card binders run
     * only after it has been assigned; the other readers check it for null.
     */
    @Nullable
    private PaymentEvent paymentEvent;
    private LinearLayout rootLayout;
    private View supportContainer;
    /**
     * Progress overlay shown while support actions load; both the success and the error callback
     * hide it again, and onToggled also drives it.
     */
    private View progressBar;
    private CustomTextView toolbarTitle;
    /**
     * Bottom sheet listing support actions; back presses and action selection close it first when
     * it is open.
     */
    private HistoryDetailsSupportBottomSheet supportSheet;
    private CustomButton issueButton;

    /**
     * These two views form the verified mark that replaces the issue header and button after a
     * support action succeeds.
     */
    private ImageView noShowLogo;
    private CustomTextView noShowText;
    private CustomTextView issueHeader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The support container is forced visible whatever its state in the layout.
        supportContainer = findViewById(R.id.llHistoryDetailsSupportContainer);
        supportContainer.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.rlProgressBar);
        rootLayout = (LinearLayout) findViewById(R.id.history_details_root);
        supportSheet = findViewById(R.id.hdbsSupportOptions);
        noShowLogo = findViewById(R.id.ivHistoryDetailsReviewingNoShowLogo);
        noShowText = findViewById(R.id.ivHistoryDetailsReviewingNoShowText);
        issueHeader = findViewById(R.id.tvHistoryDetailsIssueHeader);
        issueButton = findViewById(R.id.tvHistoryDetailsIssueButton);
        issueButton.setOnClickListener(this);

        // With the no-connection flag set, only the error dialog is shown and the rest of setup is
        // skipped; dismissing it finishes the activity through onNoConnectionDismissed, so none of
        // the views below get content.
        if (getIntent().hasExtra("extra_no_connection") &&
                getIntent().getBooleanExtra("extra_no_connection", false)) {
            DialogUtils.showConnectionErrorWithListener(this, this::onNoConnectionDismissed);
            return;
        }

        // The event must be stored before buildInfoCard runs, because the date, sub-service, icon
        // and payment binders read the field rather than a parameter. Both extras are required;
        // with only the details extra the card is never built and paymentEvent stays null.
        if (getIntent().hasExtra("extra_history_element") &&
                getIntent().hasExtra("extra_history_details_element")) {
            paymentEvent = (PaymentEvent) getIntent().getSerializableExtra("extra_history_element");
            buildInfoCard((RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element"));
        }

        // Runs independently of the block above, so the toolbar title and support texts are set
        // even when the event extra is missing and no card was built.
        if (getIntent().hasExtra("extra_history_details_element")) {
            RideHistoryDetails details = (RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element");

            // Express rides, identified by the VIA_EXPRESS supplier, get their own toolbar title;
            // any other or missing supplier uses the generic one.
            if (toolbar != null) {
                toolbarTitle = toolbar.findViewById(R.id.tvHistoryDetailsToolbarTitle);
                toolbarTitle.setText(isExpressRide(details) ? R.string.history_express_detail_toolbar_title : R.string.history_detail_toolbar_title);
            }

            // When the ride carries a live support component, its title and button text replace
            // the default issue header and button labels from the layout.
            if (details.getLiveSupportComponent() != null) {
                issueHeader.setText(details.getLiveSupportComponent().getTitle());
                issueButton.setText(details.getLiveSupportComponent().getButtonTitle());
            }
        }
    }

    /**
     * Inflates the info card, fills each section, and only then attaches the card to the root
     * layout, since inflateLayout does not attach it. The payment section is shown only when the
     * ride has a non-empty cost string, an event is present and billing is enabled; otherwise it
     * is hidden.
     */
    private void buildInfoCard(@NonNull RideHistoryDetails rideHistoryDetails) {
        View infoCardLayout = inflateLayout(R.layout.history_details_info_card);

        View eventTimeSection = infoCardLayout.findViewById(R.id.rlHistoryDetailsEventTime);
        View addressesSection = infoCardLayout.findViewById(R.id.rlHistoryDetailsAddresses);
        View driverInfoSection = infoCardLayout.findViewById(R.id.llHistoryDetailsDriverInfo);
        View paymentInfoSection = infoCardLayout.findViewById(R.id.llHistoryDetailsPaymentInfo);

        bindDateAndPassengers(rideHistoryDetails, eventTimeSection);
        bindSubService(infoCardLayout);
        bindAddresses(rideHistoryDetails, addressesSection);
        bindDriverInfo(rideHistoryDetails, driverInfoSection);

        if (!TextUtils.isEmpty(rideHistoryDetails.getRideCostStr()) &&
                paymentEvent != null && PlatformConfigManager.BillingHelper.hasBilling()) {
            bindPaymentInfo(paymentEvent, rideHistoryDetails, paymentInfoSection);
        } else {
            paymentInfoSection.setVisibility(View.GONE);
        }

        rootLayout.addView(infoCardLayout);
    }

    /**
     * Fills date, time, passenger count and passenger icon. Date and time use the event's nested
     * pickup timestamp when there are nested details and the timestamp is positive; otherwise they
     * use the event timestamp. For example, a pickup timestamp of 0 falls back to the event time.
     */
    private void bindDateAndPassengers(@NonNull RideHistoryDetails rideHistoryDetails, @NonNull View eventSection) {
        CustomTextView dateTextView = eventSection.findViewById(R.id.tvHistoryDetailsDate);
        CustomTextView timeTextView = eventSection.findViewById(R.id.tvHistoryDetailsTime);
        CustomTextView passengersTextView = eventSection.findViewById(R.id.tvHistoryDetailsPassengersAmount);
        ImageView passengersIcon = eventSection.findViewById(R.id.ivHistoryDetailsPassengersIcon);

        passengersIcon.setImageResource(getPassengersIconRes(rideHistoryDetails));

        if (paymentEvent.getRideHistoryDetails() != null && paymentEvent.getRideHistoryDetails().getPickupTs() > 0D) {
            dateTextView.setText(DateUtils2.formatDate(paymentEvent.getRideHistoryDetails().getPickupTs()));
            timeTextView.setText(getString(R.string.support_action_ride_time, DateUtils2.formatTime(paymentEvent.getRideHistoryDetails().getPickupTs())));
        } else {
            dateTextView.setText(DateUtils2.formatDate(paymentEvent.getEventTs()));
            timeTextView.setText(getString(R.string.support_action_ride_time, DateUtils2.formatTime(paymentEvent.getEventTs())));
        }

        // Counts above one use the plural string with the number; a count of 1, 0 or a negative
        // count all use the single-passenger text. For 3 passengers the text is the plural string
        // with 3 and the icon is the three-passenger one.
        passengersTextView.setText(rideHistoryDetails.getPassengersCount() > 1 ?
                getString(R.string.history_details_multiple_passengers, rideHistoryDetails.getPassengersCount()) :
                getString(R.string.history_details_one_passenger));
    }

    /**
     * Shows the event's sub-service label, hiding the view when the resolved value is null or
     * empty.
     */
    private void bindSubService(View infoCardSection) {
        CustomTextView subServiceTextView = infoCardSection.findViewById(R.id.history_event_subservice);
        String subService = ObjectUtils.resolveOrNull(this::getSubService);
        if (!TextUtils.isEmpty(subService)) {
            subServiceTextView.setText(subService);
            subServiceTextView.setVisibility(View.VISIBLE);
        } else {
            subServiceTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the event-type icon. Only when both address lists are non-null and non-empty does it
     * set the first origin and the first destination, each with its country suffix stripped. If
     * either list is missing or empty, neither text is set and the views keep their layout text.
     */
    private void bindAddresses(@NonNull RideHistoryDetails rideHistoryDetails, @NonNull View addressesSection) {
        ImageView addressesIcon = addressesSection.findViewById(R.id.ivHistoryDetailsEventLogo);
        CustomTextView originTextView = addressesSection.findViewById(R.id.tvHistoryDetailsOrigin);
        CustomTextView destinationTextView = addressesSection.findViewById(R.id.tvHistoryDetailsDestination);

        addressesIcon.setImageResource(getEventIconRes());

        if (rideHistoryDetails.getDestinationAddress() != null && rideHistoryDetails.getOriginAddress() != null &&
                !rideHistoryDetails.getDestinationAddress().isEmpty() && !rideHistoryDetails.getOriginAddress().isEmpty()) {
            originTextView.setText(AddressFormatter.stripCountrySuffix(rideHistoryDetails.getOriginAddress().get(0)));
            destinationTextView.setText(AddressFormatter.stripCountrySuffix(rideHistoryDetails.getDestinationAddress().get(0)));
        }
    }

    /**
     * Driver info is behind a feature toggle. When the toggle is on, the full line uses the light
     * typeface and the driver name is passed as the part to style in the medium typeface. When it
     * is off, the whole section is hidden.
     */
    private void bindDriverInfo(@NonNull RideHistoryDetails rideHistoryDetails, @NonNull View driverInfoSection) {
        if (featureToggleRepository.showDriverInfoInWaitForRide()) {
            CustomTextView driverNameTextView = driverInfoSection.findViewById(R.id.tvHistoryDetailsDriverName);

            Spannable boldDriverName = StringUtils2.buildTypefaceSpannable(this,
                    getString(R.string.history_details_driver, rideHistoryDetails.getDriverName()),
                    Collections.singletonList(rideHistoryDetails.getDriverName()),
                    R.string.typeface_light, R.string.typeface_medium);

            driverNameTextView.setText(boldDriverName);
            driverInfoSection.setVisibility(View.VISIBLE);
        } else {
            driverInfoSection.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the payment section from the event's direct amount, its ride-credit amount and the
     * total. The sign of each amount picks the rows: positive direct amounts use the refund rows
     * and refunded wording, negative ones use the charge rows and charged-to wording. A direct
     * amount that is exactly zero or null shows neither row.
     */
    private void bindPaymentInfo(@NonNull PaymentEvent event,
                                 @NonNull RideHistoryDetails rideHistoryDetails,
                                 @NonNull View paymentInfoSection) {
        CustomTextView totalTextView = paymentInfoSection.findViewById(R.id.tvHistoryDetailsTotal);
        TextView totalValueTextView = paymentInfoSection.findViewById(R.id.tvHistoryDetailsTotalValue);
        CustomTextView cardValueTextView;
        CustomTextView cardTextView;
        CustomTextView creditValueTextView;
        CustomTextView creditTextView;
        LinearLayout directAmountPlaceholder;
        TextView realAmountPlaceholder;

        // A null direct amount skips both direct rows; the value is unboxed only after this null
        // check.
        if (event.getDirectAmount() != null) {
            double directAmount = event.getDirectAmount();
            if (directAmount > 0) {
                directAmountPlaceholder = paymentInfoSection.findViewById(R.id.history_cc_positive_value_failed_tv);
                realAmountPlaceholder = paymentInfoSection.findViewById(R.id.history_cc_failed_positive_payment_placeholder);
                RelativeLayout directAmountLayout = paymentInfoSection.findViewById(R.id.hist_details_cc_positive);
                cardValueTextView = paymentInfoSection.findViewById(R.id.history_cc_positive_value_tv);
                cardTextView = paymentInfoSection.findViewById(R.id.history_cc_positive_info_tv);

                // For a failed event the failure label is shown, the amount turns red, and the
                // real-amount placeholder becomes INVISIBLE so it still takes its space. For a
                // successful event both placeholders are GONE.
                directAmountPlaceholder.setVisibility(event.isFailed() ? View.VISIBLE : View.GONE);
                realAmountPlaceholder.setVisibility(event.isFailed() ? View.INVISIBLE : View.GONE);
                directAmountLayout.setVisibility(View.VISIBLE);
                cardValueTextView.setText(event.getDirectAmountStr());
                cardValueTextView.setTextColor(event.isFailed() ?
                        ContextCompat.getColor(this, R.color.colorHistoryCardRed) :
                        ContextCompat.getColor(this, R.color.breakdown_text_color));
                // Refund wording depends on the method: cards and Google Pay name the card's last
                // four digits, wallets and generic methods use the wallet wording, and PayPal has
                // its own string. Any other or missing type gets the plain refunded text. When the
                // digits are empty, an empty string is put into the template.
                if (event.getPaymentMethodType() != null) {
                    switch (event.getPaymentMethodType()) {
                        case CREDIT_CARD:
                        case GOOGLE_PAY:
                            Spannable bold = StringUtils2.buildTypefaceSpannable(
                                    this,
                                    getString(R.string.history_details_refunded_to_card,
                                            !TextUtils.isEmpty(event.getCardFourDigits()) ? event.getCardFourDigits() : ""),
                                    Collections.singletonList(event.getCardFourDigits()),
                                    R.string.typeface_light, R.string.typeface_medium);
                            cardTextView.setText(bold);
                            break;
                        case WALLET:
                        case GENERIC_PAYMENT_METHOD:
                            cardTextView.setText(StringUtils2.buildTypefaceSpannable(
                                    this,
                                    getString(R.string.history_details_charged_to_wallet_last_four_digits,
                                            !TextUtils.isEmpty(event.getCardFourDigits()) ? event.getCardFourDigits() : ""),
                                    Collections.singletonList(event.getCardFourDigits()),
                                    R.string.typeface_light, R.string.typeface_medium));
                            break;
                        case PAYPAL:
                            cardTextView.setText(R.string.history_details_refunded_to_paypal);
                            break;
                        default:
                            cardTextView.setText(R.string.history_details_refunded);
                            break;
                    }
                } else {
                    cardTextView.setText(R.string.history_details_refunded);
                }
                // Called after both texts are set, because the accessibility description is built
                // from their current text.
                setPaymentContentDescription(cardValueTextView, cardTextView);
            } else if (event.getDirectAmount() < 0) {
                directAmountPlaceholder = paymentInfoSection.findViewById(R.id.history_cc_negative_value_failed_tv);
                realAmountPlaceholder = paymentInfoSection.findViewById(R.id.history_cc_failed_payment_placeholder);
                RelativeLayout layoutCC = paymentInfoSection.findViewById(R.id.hist_details_cc_negative);
                cardValueTextView = paymentInfoSection.findViewById(R.id.history_cc_negative_value_tv);
                cardTextView = paymentInfoSection.findViewById(R.id.history_cc_negative_info_tv);

                directAmountPlaceholder.setVisibility(event.isFailed() ?
                        View.VISIBLE : View.GONE);
                realAmountPlaceholder.setVisibility(event.isFailed() ?
                        View.INVISIBLE : View.GONE);
                layoutCC.setVisibility(View.VISIBLE);
                cardValueTextView.setText(event.getDirectAmountStr());
                cardValueTextView.setTextColor(event.isFailed() ?
                        ContextCompat.getColor(this, R.color.colorHistoryCardRed) :
                        ContextCompat.getColor(this, R.color.breakdown_text_color));
                // Without a method type, the plain card-charge text with empty digits is used.
                if (event.getPaymentMethodType() != null) {
                    String paymentMethodName = event.getPaymentMethodName();
                    // With no method name, the wording comes from the method type alone; with a
                    // name, the name-based templates below are used instead.
                    if (TextUtils.isEmpty(paymentMethodName)) {
                        switch (event.getPaymentMethodType()) {
                            case CREDIT_CARD:
                                Spannable bold = StringUtils2.buildTypefaceSpannable(
                                        this,
                                        getString(R.string.history_details_charged_to_card,
                                                !TextUtils.isEmpty(event.getCardFourDigits()) ? event.getCardFourDigits() : ""),
                                        Collections.singletonList(event.getCardFourDigits()),
                                        R.string.typeface_light, R.string.typeface_bold);
                                cardTextView.setText(bold);
                                break;
                            case CASH:
                                cardTextView.setText(R.string.history_details_charged_to_cash);
                                break;
                            case WALLET:
                            case GENERIC_PAYMENT_METHOD:
                                if (TextUtils.isEmpty(event.getCardFourDigits())) {
                                    cardValueTextView.setText(R.string.history_details_charged_to_wallet);
                                } else {
                                    Spannable boldWallet = StringUtils2.buildTypefaceSpannable(
                                            this,
                                            getString(R.string.history_details_charged_to_wallet_last_four_digits,
                                                    !TextUtils.isEmpty(event.getCardFourDigits()) ? event.getCardFourDigits() : ""),
                                            Collections.singletonList(event.getCardFourDigits()),
                                            R.string.typeface_light, R.string.typeface_bold);
                                    cardTextView.setText(boldWallet);
                                }
                                break;
                            case PAYPAL:
                                cardTextView.setText(R.string.history_details_charged_to_paypal);
                                break;
                            case OPAL_PAY:
                                cardTextView.setText(R.string.history_details_charged_to_opalpay);
                                break;
                            case VOUCHER:
                                cardValueTextView.setText(R.string.history_details_charged_to_voucher);
                                break;
                            case SEPA:
                            	cardValueTextView.setText(R.string.history_details_charged_to_sepa);
                            	break;
                            default:
                                cardTextView.setText(getString(R.string.history_details_charged_to_card, ""));
                                break;
                        }
                    } else {
                        // Credit cards, wallets and generic methods get the template with both the
                        // method name and the last four digits, with the digits styled bold. Any
                        // other type names only the method.
                        if (event.getPaymentMethodType().equals(PaymentMethodType.CREDIT_CARD)) {
                            Spannable bold = StringUtils2.buildTypefaceSpannable(
                                    this,
                                    getString(R.string.history_details_charged_to_card_template,
                                            paymentMethodName,
                                            !TextUtils.isEmpty(event.getCardFourDigits()) ? event.getCardFourDigits() : ""),
                                    Collections.singletonList(event.getCardFourDigits()),
                                    R.string.typeface_light, R.string.typeface_bold);
                            cardTextView.setText(bold);
                        } else {
                            if (event.getPaymentMethodType().equals(PaymentMethodType.WALLET) ||
                                    event.getPaymentMethodType().equals(PaymentMethodType.GENERIC_PAYMENT_METHOD)) {
                                cardTextView.setText(StringUtils2.buildTypefaceSpannable(
                                        this,
                                        getString(R.string.history_details_charged_to_card_template,
                                                paymentMethodName,
                                                !TextUtils.isEmpty(event.getCardFourDigits()) ? event.getCardFourDigits() : ""),
                                        Collections.singletonList(event.getCardFourDigits()),
                                        R.string.typeface_light, R.string.typeface_bold));
                            } else {
                                cardTextView.setText(getString(R.string.history_details_charged_to_template, paymentMethodName));
                            }
                        }
                    }
                } else {
                    cardTextView.setText(getString(R.string.history_details_charged_to_card, ""));
                }
                setPaymentContentDescription(cardValueTextView, cardTextView);
            }
        }
        // Ride credit follows the same sign rule as the direct amount, with separate positive and
        // negative rows, and zero shows no row. Only the value text is set here; the label text is
        // not set in this method.
        if (event.getCreditAmount() != null) {
            RelativeLayout creditLayout;
            if (event.getCreditAmount() > 0) {
                creditLayout = paymentInfoSection.findViewById(R.id.hist_details_ride_credit_positive);
                creditTextView = paymentInfoSection.findViewById(R.id.history_ride_credit_positive_info_tv);
                creditValueTextView = paymentInfoSection.findViewById(R.id.history_ride_credit_positive_value_tv);

                creditLayout.setVisibility(View.VISIBLE);
                creditValueTextView.setText(event.getCreditAmountStr());
                setPaymentContentDescription(creditValueTextView, creditTextView);
            } else if (event.getCreditAmount() < 0) {
                creditLayout = paymentInfoSection.findViewById(R.id.hist_details_ride_credit_negative);
                creditTextView = paymentInfoSection.findViewById(R.id.history_ride_credit_negative_info_tv);
                creditValueTextView = paymentInfoSection.findViewById(R.id.history_ride_credit_negative_value_tv);

                creditLayout.setVisibility(View.VISIBLE);
                creditValueTextView.setText(event.getCreditAmountStr());
                setPaymentContentDescription(creditValueTextView, creditTextView);
            }
        }
        // The total label depends on whether the event is post-ride. The value passes the
        // paymentEvent field, which buildInfoCard has already checked is non-null, so the event's
        // amount string is used rather than the ride cost.
        totalTextView.setText(event.isPostRide() ?
                R.string.history_details_total_post_ride : R.string.history_details_total_pre_ride);
        totalValueTextView.setText(getTotalAmountText(paymentEvent, rideHistoryDetails));
        paymentInfoSection.setVisibility(View.VISIBLE);
    }

    /**
     * Overrides the base hook with the event's ride id; it returns null when there is no event or
     * the event has no nested details.
     */
    @Override
    @Nullable
    protected Long getRideId() {
        return paymentEvent != null && paymentEvent.getRideHistoryDetails() != null ?
                Long.valueOf(paymentEvent.getRideHistoryDetails().getRideId()) : null;
    }

    /**
     * Null details or a null supplier count as not express.
     */
    private boolean isExpressRide(RideHistoryDetails okDetails) {
        return okDetails != null && okDetails.getRideSupplier() != null && okDetails.getRideSupplier().equals(RideSupplier.VIA_EXPRESS);
    }

    private String getSubService() {
        return paymentEvent.getSubService();
    }

    /**
     * Prefers the event's amount string, falls back to the ride cost string when there is no
     * event, and returns an empty string when both arguments are null. A non-null event with a
     * null amount string yields null, not the ride cost.
     */
    protected String getTotalAmountText(PaymentEvent paymentEvent, RideHistoryDetails rideHistoryDetails) {
        String rideCost = "";
        if (paymentEvent != null) {
            rideCost = paymentEvent.getAmountStr();
        } else if (rideHistoryDetails != null) {
            rideCost = rideHistoryDetails.getRideCostStr();
        }
        return rideCost;
    }

    /**
     * Dialog dismiss callback for the no-connection path; it closes the screen, since nothing was
     * loaded.
     */
    private void onNoConnectionDismissed(DialogInterface d, int i) {
        finish();
    }

    /**
     * Success callback of loadSupportActions. It hides the progress overlay first. A null or empty
     * action list falls back to the feedback email path and logs that fallback; otherwise the
     * actions go into the sheet with onSupportActionSelected as the selection handler.
     */
    private void onSupportActionsLoaded(GetSupportActionsListResponse response) {
        progressBar.setVisibility(View.GONE);
        logger.error("HistorySupport: response received");
        if (response.getActions() == null || response.getActions().isEmpty()) {
            sendUsFeedback(null, issueButton);
            logIncidentClick("fallback_email");
        } else {
            supportSheet.populateOptions(response.getActions(), this::onSupportActionSelected);
        }
    }

    /**
     * Any load error takes the same email fallback as an empty list, after hiding the progress
     * overlay.
     */
    private void onSupportActionsError(APIError error) {
        logger.error("HistorySupport: get support actions list error");
        progressBar.setVisibility(View.GONE);
        sendUsFeedback(null, issueButton);
        logIncidentClick("fallback_email");
    }

    @Override
    public void onSupportActionSelected(@NonNull SupportAction action) {
        logger.debug("HistorySupport: onSupportActionClick");
        if (supportSheet.isOpen()) {
            supportSheet.animateHide();
        }
        super.onSupportActionSelected(action);
    }

    @Override
    public void onToggled(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (supportSheet.isOpen()) {
            supportSheet.animateHide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getHomeIndicatorResId() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.history_details_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * Picks the address icon from the event type. For RIDE, waived is checked before failed, so a
     * post-ride event that is both waived and failed gets the waived icon. A post-ride event that
     * is neither waived nor failed gets the recharge icon, and a pre-ride one gets the plain ride
     * icon. A null event or an unlisted type also uses the plain ride icon.
     */
    @DrawableRes
    private int getEventIconRes() {
        if (paymentEvent != null) {
            switch (paymentEvent.getPaymentEventType()) {
                case RIDE:
                    if (paymentEvent.isPostRide() && paymentEvent.isWaived()) {
                        return R.drawable.ic_history_waived_ride;
                    } else if (paymentEvent.isPostRide() && !paymentEvent.isFailed()) {
                        return R.drawable.ic_history_recharge;
                    }
                    return R.drawable.ic_history_ride;
                case RIDE_CANCEL:
                    return paymentEvent.isPostRide() ?
                            R.drawable.ic_history_recharge :
                            R.drawable.ic_history_ride_cancelled;
                case RIDE_PASSENGER_COUNT_CHANGE:
                    return R.drawable.ic_history_plus_passengers;
                case REFUND:
                    return R.drawable.ic_history_refund_credit;
                case RIDE_NO_SHOW:
                    return R.drawable.ic_history_no_show;
                default:
                    return R.drawable.ic_history_ride;
            }
        } else {
            return R.drawable.ic_history_ride;
        }
    }

    /**
     * One icon per count from 1 to 4; any other count, including 0 and anything above 4, gets the
     * four-plus icon.
     */
    @DrawableRes
    private int getPassengersIconRes(@NonNull RideHistoryDetails rideHistoryDetails) {
        switch (rideHistoryDetails.getPassengersCount()) {
            case 1:
                return R.drawable.ic_passengers_one_black;
            case 2:
                return R.drawable.ic_passengers_two_black;
            case 3:
                return R.drawable.ic_passengers_three_black;
            case 4:
                return R.drawable.ic_passengers_four_black;
            default:
                return R.drawable.ic_passengers_four_plus_black;
        }
    }

    /**
     * Inflates against rootLayout so the card gets that parent's layout params, but with
     * attachToRoot false, so the caller must add the view itself.
     */
    private View inflateLayout(int layout) {
        return LayoutInflater.from(rootLayout.getContext()).inflate(layout, rootLayout, false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvHistoryDetailsIssueButton) {
            if (featureToggleRepository.showAdditionalSupportOptions()) {
                requestSupportActions(paymentEvent);
            } else {
                sendUsFeedback(null, issueButton);
                logIncidentClick("fallback_email");
            }
        }
    }

    /**
     * Loads support actions for the event's ride, reporting to onSupportActionsLoaded or
     * onSupportActionsError.
     */
    private void requestSupportActions(@Nullable PaymentEvent paymentEvent) {
        Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
        // Support actions are requested only when online, with an event and stored credentials;
        // otherwise the email fallback is used. The event's nested details must also be present.
        if (ConnectivityUtils.isConnected(this) && paymentEvent != null && credentials.isPresent()
                && paymentEvent.getRideHistoryDetails() != null) {
            // Stays visible until one of the two callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);
            loadSupportActions(credentials.get(),
                    paymentEvent.getRideHistoryDetails().getRideId(),
                    this::onSupportActionsLoaded,
                    this::onSupportActionsError);
        } else {
            sendUsFeedback(null, issueButton);
            logIncidentClick("fallback_email");
        }
    }

    @Override
    protected void onSupportActionExecuted(boolean success) {
        logger.debug("HistorySupport: onSupportActionExecuted, success == " + success);
        showVerifiedMark(success);
    }

    /**
     * The two groups are mutually exclusive: showing the mark hides the issue header and button,
     * and hiding it brings them back.
     */
    private void showVerifiedMark(boolean show) {
        logger.debug("HistorySupport: show the V mark. show == " + show);
        noShowLogo.setVisibility(show ? View.VISIBLE : View.GONE);
        noShowText.setVisibility(show ? View.VISIBLE : View.GONE);
        issueHeader.setVisibility(show ? View.GONE : View.VISIBLE);
        issueButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the talkback text from the receiver label and the amount, in that order, and sets it
     * on the amount view only.
     */
    private void setPaymentContentDescription(CustomTextView amountInfo, CustomTextView amountReceiver) {
        amountInfo.setContentDescription(getString(R.string.talkback_history_payment, amountReceiver.getText(), amountInfo.getText()));
    }
}

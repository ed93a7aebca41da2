/*
 * Shows payment history in a RecyclerView as one card per calendar day, with each card listing
 * that day's events. The constructor and addEvents first drop events already held. sortAndGroup
 * then orders allEvents, splits them into per-day lists and orders those lists into groupedEvents.
 * onBindViewHolder fills a card header with the day and credit balance, then builds one row per
 * event through createEventView, which picks a bind method and an enum entry for icon and texts.
 * When a LoadMoreListener is set, one extra trailing position acts as a hidden trigger that calls
 * onLoadMore with pendingAmount, and loadingMore blocks repeat calls until setLoadingMore clears
 * it.
 */
package via.rider.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.PaymentEventListener;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.PaymentEventType;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.managers.AccountManager;
import via.rider.managers.PlatformConfigManager;
import via.rider.util.DateUtils2;
import via.rider.util.ProfileUtils;
import via.rider.util.address.AddressFormatter;

/**
 * Each adapter position is one day's group from groupedEvents, except the extra trailing position
 * that exists only while a LoadMoreListener is set.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.EventViewHolder> {

    /**
     * Every event received so far, after duplicate removal; sortAndGroup rebuilds groupedEvents
     * from it whenever it changes.
     */
    private List<PaymentEvent> allEvents;
    /**
     * One list per distinct day string from DateUtils2.formatDay, ordered by the timestamp of each
     * list's first event, larger first.
     */
    private List<List<PaymentEvent>> groupedEvents;

    private PaymentEventListener eventListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Set when the trailing item requests more data, so later binds of that item don't call
     * onLoadMore again; cleared only through setLoadingMore.
     */
    private boolean loadingMore;
    /**
     * Passed to onLoadMore; stays 0 until setPendingAmount is called.
     */
    private double pendingAmount = 0;
    private static final ViaLogger logger = ViaLogger.getLogger(HistoryAdapter.class);

    /**
     * When false, the credit value and label are hidden on every card, the same as when billing is
     * absent.
     */
    private boolean showCreditInfo = true;

    /**
     * Called when the trailing placeholder item is bound, receiving the current pendingAmount.
     */
    public interface LoadMoreListener {
        void onLoadMore(double amount);
    }

    /**
     * removeDuplicates returns data itself here because allEvents is still null, so the caller's
     * list becomes allEvents and is sorted in place by sortAndGroup; data must not be null, since
     * the sort runs on it.
     */
    public HistoryAdapter(List<PaymentEvent> data, PaymentEventListener eventListener) {
        this.allEvents = removeDuplicates(data);
        sortAndGroup();
        this.eventListener = eventListener;
    }

    /**
     * Forwards the tapped event to the listener when one was given; with a null listener a tap
     * does nothing.
     */
    private void onEventClicked(PaymentEvent paymentEvent, View historyCard) {
        if (eventListener != null) {
            eventListener.onPaymentEvent(paymentEvent);
        }
    }

    /**
     * Holds the views of one day card; setIsRecyclable(false) stops RecyclerView from handing this
     * holder to another position.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public CustomTextView dateView;
        public CustomTextView creditValueView;
        public CustomTextView creditLabelView;
        private LinearLayout bodyContainer;
        private CardView cardView;

        public EventViewHolder(View v) {
            super(v);
            setIsRecyclable(false);
            dateView = v.findViewById(R.id.history_event_date);
            cardView = v.findViewById(R.id.card_view);
            creditValueView = v.findViewById(R.id.history_event_remaining_credit_value);
            creditLabelView = v.findViewById(R.id.history_event_remaining_credit);
            bodyContainer = v.findViewById(R.id.history_element_body_container);
        }
    }

    /**
     * Icon, title and two info texts for rows drawn with the amount-and-info layout; which info
     * text is used depends on whether the event carries card digits.
     */
    protected enum HistoryCardInfoDetailView {
        MANUAL_PAYMENT(R.drawable.ic_history_manual_payment, R.string.history_manual_payment,
                R.string.history_charged_info_text, R.string.history_charged_info_text_with_card), //1 - text without credit info id, 2 - credit info id
        REFUND(R.drawable.ic_history_refund_credit, R.string.history_manual_payment_refunded,
                R.string.history_refund_info_text, R.string.history_refund_info_text_with_card), //1 - text without credit info id, 2 - credit info id

        CREDIT_PURCHASE(R.drawable.ic_history_credit_purchase, R.string.history_credit_purchase,
                R.string.history_charged_info_text, R.string.history_charged_info_text_with_card), //1 - text without credit info id, 2 - credit info id
        REFUND_CREDIT(R.drawable.ic_history_refund_credit, R.string.history_refund_credit,
                R.string.history_refund_info_text, R.string.history_refund_info_text_with_card), //1 - text without credit info id, 2 - credit info id

        VIAPASS_PURCHASE(R.drawable.ic_history_via_pass, R.string.history_viapass_purchase,
                R.string.history_charged_info_text, R.string.history_charged_info_text_with_card), //1 - text without credit info id, 2 - credit info id
        REFUND_VIAPASS(R.drawable.ic_history_refund_credit, R.string.history_refund_viapass,
                R.string.history_refund_info_text, R.string.history_refund_info_text_with_card), //1 - text without credit info id, 2 - credit info id

        TICKETS_PURCHASED(R.drawable.ic_history_ticket, R.string.history_tickets_purchased,
                R.string.history_charged_info_text, R.string.history_charged_info_text_with_card), //1 - text without credit info id, 2 - credit info id
        TICKETS_ADDED_SCANNED(R.drawable.ic_history_ticket, R.string.history_tickets_added,
                R.string.history_no_charging, R.string.history_no_charging), //1 - text without credit info id, 2 - credit info id
        TICKETS_ADDED_MANUALLY(R.drawable.ic_history_ticket, R.string.history_tickets_added,
                R.string.history_no_charging, R.string.history_no_charging); //1 - text without credit info id, 2 - credit info id

        private int iconId;
        private int titleId;
        private int textWithoutCreditInfoId; //with 1 param in text: amount
        private int textWithCreditInfoId; //with 2 params in text: amount and card last digits

        HistoryCardInfoDetailView(int iconId, int titleId, int textWithoutCreditInfoId, int textWithCreditInfoId) {
            this.iconId = iconId;
            this.titleId = titleId;
            this.textWithoutCreditInfoId = textWithoutCreditInfoId;
            this.textWithCreditInfoId = textWithCreditInfoId;
        }

        private int getTextWithCreditInfoId() {
            return textWithCreditInfoId;
        }

        private int getTextWithoutCreditInfoId() {
            return textWithoutCreditInfoId;
        }

        public int getIconId() {
            return iconId;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    /**
     * Icon and title for rows drawn with the simpler amount layout through bindDefaultDetail.
     */
    protected enum HistoryDefaultDetailView {
        BONUS(R.drawable.ic_history_bonus, R.string.history_bonus),
        COMPENSATION(R.drawable.ic_history_compensation, R.string.history_compensation),
        REVOKE(R.drawable.ic_history_revoke, R.string.history_revoke),
        RIDE_REFUNDED(R.drawable.ic_history_waived_ride, R.string.history_ride_refunded),
        RIDE_CHARGED(R.drawable.ic_history_recharge, R.string.history_charged),
        RIDE_CANCEL(R.drawable.ic_history_ride_cancelled, R.string.history_ride_cancelled),
        CANCELLATION_REFUNDED(R.drawable.ic_history_recharge, R.string.history_cancellation_refunded),
        CANCELLATION_CHARGED(R.drawable.ic_history_recharge, R.string.history_cancellation_charged),
        RIDE_NO_SHOW(R.drawable.ic_history_no_show, R.string.history_ride_no_show),
        NO_SHOW_REFUNDED(R.drawable.ic_history_no_show, R.string.history_ride_no_show_refunded),
        NO_SHOW_CHARGED(R.drawable.ic_history_no_show, R.string.history_no_show_charged),
        RIDE_PASSENGER_COUNT_CHANGE(R.drawable.ic_history_plus_passengers, R.string.history_passengers_count_change);

        private int iconId;
        private int titleId;

        HistoryDefaultDetailView(int iconId, int titleId) {
            this.iconId = iconId;
            this.titleId = titleId;
        }

        public int getIconId() {
            return iconId;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    /**
     * Sets the card margins by position, handles the trailing load-more item, then rebuilds the
     * card body from the day's events with the latest first.
     */
    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {

        // The dimensions are read as floats and cut to whole pixels by the int cast.
        int marginTopBottomMiddle = (int) ViaRiderApplication.getInstance2().getResources().getDimension(R.dimen.history_margin_top_bottom_middle);
        int marginTopBottomFirstLast = (int) ViaRiderApplication.getInstance2().getResources().getDimension(R.dimen.history_margin_top_bottom_first_last);
        int marginLeftRight = (int) ViaRiderApplication.getInstance2().getResources().getDimension(R.dimen.history_margin_left_rigth);

        FrameLayout.LayoutParams paramsView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Position 0 is checked first, so with a single group that card gets the larger top margin
        // and the middle bottom margin. Without a listener and with four groups, position 3 equals
        // size minus one and gets the larger bottom margin.
        if (position == 0) {
            paramsView.setMargins(marginLeftRight, marginTopBottomFirstLast, marginLeftRight, marginTopBottomMiddle);
        } else {
            if (position == groupedEvents.size() - (loadMoreListener != null ? 2 : 1)) {
                paramsView.setMargins(marginLeftRight, marginTopBottomMiddle, marginLeftRight, marginTopBottomFirstLast);
            } else {
                paramsView.setMargins(marginLeftRight, marginTopBottomMiddle, marginLeftRight, marginTopBottomMiddle);
            }
        }
        holder.cardView.setLayoutParams(paramsView);

        // The placeholder is hidden and serves only to trigger loading; its bind returns before
        // any group lookup, since that position has no group.
        if (loadMoreListener != null) {
            if (position == getItemCount() - 1) {
                // loadingMore stays true until setLoadingMore(false), so rebinding the placeholder
                // while a load is pending does nothing.
                if (!loadingMore) {
                    logger.info("Load more");
                    holder.itemView.setVisibility(View.GONE);
                    loadingMore = true;
                    loadMoreListener.onLoadMore(pendingAmount);
                }
                return;
            } else {
                // Every non-placeholder position is made visible.
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }
        List<PaymentEvent> eventList = groupedEvents.get(position);

        if (eventList != null && !eventList.isEmpty()) {
            // Sorts the day's list in place by timestamp difference, larger timestamp first, so
            // index 0 is the latest event; the difference is turned into an int for the comparator
            // result.
            Collections.sort(eventList, (o1, o2) -> Double.valueOf(o2.getEventTs() - o1.getEventTs()).intValue());

            // The header balance is the credit balance reported on the day's latest event.
            String credit = eventList.get(0).getCreditBalance();
            holder.creditValueView.setText(credit);

            // The header uses the event time, matching how events are grouped by day. A post-ride
            // charge shows the ride's pickup date on its own row instead.
            holder.dateView.setText(DateUtils2.formatDay(eventList.get(0).getEventTs()));

            // clear previous events
            holder.bodyContainer.removeAllViews();

            // i counts views actually added, so the divider is hidden on the first added row even
            // when earlier events were null or produced no view.
            int i = 0;
            for (PaymentEvent event : eventList) {

                if (event != null) {
                    View eventView = createEventView(event, holder);
                    // createEventView returns null for event types it has no case for, and those
                    // events are skipped.
                    if (eventView != null) {
                        if (i == 0) {
                            if (eventView.findViewById(R.id.divider) != null)
                                eventView.findViewById(R.id.divider).setVisibility(View.GONE);
                        }
                        i++;
                        holder.bodyContainer.addView(eventView);

                        // Only ride, cancellation, no-show, passenger-count and refund rows are
                        // tappable, and TalkBack announces them as buttons.
                        if (event.getPaymentEventType() == PaymentEventType.RIDE ||
                                event.getPaymentEventType() == PaymentEventType.RIDE_CANCEL ||
                                event.getPaymentEventType() == PaymentEventType.RIDE_NO_SHOW ||
                                event.getPaymentEventType() == PaymentEventType.RIDE_PASSENGER_COUNT_CHANGE ||
                                event.getPaymentEventType() == PaymentEventType.REFUND) {
                            eventView.setOnClickListener(view -> onEventClicked(event, view));
                            AccessibilityUtils.changeTalkBackViewClassNameToButton(eventView);
                        }
                    }
                }
            }

        }

        // Runs for every card, including empty groups, and hides the balance when billing is
        // unavailable or showCreditInfo is false.
        if (!PlatformConfigManager.BillingHelper.hasBilling() || !showCreditInfo) {
            holder.creditValueView.setVisibility(View.GONE);
            holder.creditLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one day card without attaching it; every position, including the placeholder, uses
     * this same card layout.
     */
    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_card, viewGroup, false);
        return new EventViewHolder(v);
    }

    /**
     * Besides setting padding, this binds the event time, the post-ride date and the business-ride
     * marker, so every bind method that calls it fills those rows too.
     */
    private void applyPadding(View eventView, PaymentEvent event) {
        bindPostRideDate(eventView, event);
        bindBusinessRide(eventView, event);

        RelativeLayout historyElement = eventView.findViewById(R.id.history_top_view);

        // Non-personal ride events use the larger vertical padding, and every other event uses the
        // middle padding. RIDE events without ride history details use the middle padding.
        boolean isInfo = PaymentEventType.RIDE.equals(event.getPaymentEventType()) && event.getRideHistoryDetails() != null && !PersonaType.PERSONAL.equals(event.getRideHistoryDetails().getPersonaType());

        int padding;
        // A null persona type also counts as non-personal here, since PERSONAL.equals(null) is
        // false.
        if (isInfo) {
            padding = eventView.getContext().getResources().getDimensionPixelSize(R.dimen.history_margin_top_bottom_first_last);
        } else {
            padding = eventView.getContext().getResources().getDimensionPixelSize(R.dimen.history_margin_top_bottom_middle);
        }
        // Only top and bottom padding change; left and right keep the layout's values.
        historyElement.setPadding(historyElement.getPaddingLeft(), padding, historyElement.getPaddingRight(), padding);
    }

    /**
     * Shows the event's time of day and gives TalkBack a phrase built from that same text.
     */
    private void setEventTime(CustomTextView eventTime, PaymentEvent event) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Double.valueOf(event.getEventTs()).longValue());
        eventTime.setText(DateUtils2.formatTime(event.getEventTs()));
        eventTime.setContentDescription(getString(R.string.talkback_at, eventTime.getText()));
    }

    /**
     * For post-ride events with a positive pickup timestamp, shows the pickup date beside the
     * time; any other event hides that view.
     */
    private void bindPostRideDate(View eventView, PaymentEvent event) {
        CustomTextView eventTime = eventView.findViewById(R.id.history_event_time);
        setEventTime(eventTime, event);

        CustomTextView tvDateForPostEvent = eventView.findViewById(R.id.tvDateForPostEvent);

        if (event.isPostRide() && event.getRideHistoryDetails() != null && event.getRideHistoryDetails().getPickupTs() > 0) {
            String dateForPostEvent = DateUtils2.formatPickupDate(event.getRideHistoryDetails().getPickupTs());
            tvDateForPostEvent.setText(dateForPostEvent);

            tvDateForPostEvent.setVisibility(View.VISIBLE);
        } else {
            tvDateForPostEvent.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the business marker when ProfileUtils classifies the event as business and hides it
     * otherwise.
     */
    private void bindBusinessRide(View eventView, PaymentEvent event) {
        View llHistoryBusinessRide = eventView.findViewById(R.id.llHistoryBusinessRide);
        if (ProfileUtils.isBusinessEvent(event)) {
            llHistoryBusinessRide.setVisibility(View.VISIBLE);
        } else {
            llHistoryBusinessRide.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty sub-service text hides the row.
     */
    private void bindSubService(View eventView, String subService) {
        CustomTextView eventTime = eventView.findViewById(R.id.history_event_subservice);
        if (!TextUtils.isEmpty(subService)) {
            eventTime.setText(subService);
            eventTime.setVisibility(View.VISIBLE);
        } else {
            eventTime.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same layout as bindCardInfoDetail, but keeps the amount column visible and colored.
     * The info text takes the server description when there is one, else a formatted amount, with
     * card digits when present.
     */
    protected View bindCreditInfoDetail(PaymentEvent event, EventViewHolder holderData, HistoryCardInfoDetailView eventInfo) {
        AccountManager appSettings = ViaRiderApplication.getInstance2().getAppSettings();
        View eventView = inflateDetail(holderData, R.layout.history_card_detail_with_amount_and_info_view);
        ImageView imageView = eventView.findViewById(R.id.ivIcon);
        imageView.setImageResource(eventInfo.getIconId());
        CustomTextView title = eventView.findViewById(R.id.tvTitle);
        // The title format gets the subscription title as its argument; a title with no
        // placeholder leaves the extra argument unused.
        title.setText(getString(eventInfo.getTitleId(), appSettings.getBuySubscriptionTitle()));

        CustomTextView amountText = eventView.findViewById(R.id.tvHistoryEventPaymentAmount);
        amountText.setVisibility(View.VISIBLE);
        amountText.setText(getAmountText(event));
        colorAmount(event, amountText);

        TextView infoSign = eventView.findViewById(R.id.history_amount_info);
        // A non-null description is used even when it is empty; only null falls back to the built
        // text.
        if (event.getEventDescription() != null) {
            infoSign.setText(event.getEventDescription());
        } else {
            if (TextUtils.isEmpty(event.getCardFourDigits())) {
                // Example: an amount of -1250 prints as 12.5, because formatAmount divides by 100
                // and drops the sign.
                infoSign.setText(getString(eventInfo.getTextWithoutCreditInfoId(), formatAmount(event.getAmount().doubleValue())));
            } else {
                infoSign.setText(getString(eventInfo.getTextWithCreditInfoId(), formatAmount(event.getAmount().doubleValue()), event.getCardFourDigits()));
            }
        }

        applyPadding(eventView, event);
        bindSubService(eventView, event.getSubService());
        return eventView;
    }

    /**
     * Draws the simple row with icon, title and signed amount, plus a chevron that bonus,
     * compensation and revoke rows hide.
     */
    protected View bindDefaultDetail(PaymentEvent event, EventViewHolder holderData, HistoryDefaultDetailView eventInfo) {
        View eventView = inflateDetail(holderData, R.layout.history_card_detail_with_amount_view);
        ImageView imageView = eventView.findViewById(R.id.ivIcon);
        imageView.setImageResource(eventInfo.getIconId());
        CustomTextView title = eventView.findViewById(R.id.tvTitle);
        title.setText(eventInfo.getTitleId());

        ImageView arrow = eventView.findViewById(R.id.ivArrow);
        if (eventInfo == HistoryDefaultDetailView.BONUS ||
                eventInfo == HistoryDefaultDetailView.COMPENSATION ||
                eventInfo == HistoryDefaultDetailView.REVOKE) {
            arrow.setVisibility(View.GONE);
        } else {
            arrow.setVisibility(View.VISIBLE);
        }

        CustomTextView amountText = eventView.findViewById(R.id.tvHistoryEventPaymentAmount);
        amountText.setText(getAmountText(event));
        colorAmount(event, amountText);

        applyPadding(eventView, event);
        bindSubService(eventView, event.getSubService());
        return eventView;
    }

    /**
     * Same layout as bindCreditInfoDetail, but the amount column is hidden, so the amount shows
     * only inside the info text.
     */
    protected View bindCardInfoDetail(PaymentEvent event, EventViewHolder holderData, HistoryCardInfoDetailView eventInfo) {
        AccountManager appSettings = ViaRiderApplication.getInstance2().getAppSettings();
        View eventView = inflateDetail(holderData, R.layout.history_card_detail_with_amount_and_info_view);
        ImageView imageView = eventView.findViewById(R.id.ivIcon);
        imageView.setImageResource(eventInfo.getIconId());
        CustomTextView title = eventView.findViewById(R.id.tvTitle);
        title.setText(getString(eventInfo.getTitleId(), appSettings.getBuySubscriptionTitle()));

        CustomTextView amountText = eventView.findViewById(R.id.tvHistoryEventPaymentAmount);
        amountText.setVisibility(View.GONE);

        TextView infoSign = eventView.findViewById(R.id.history_amount_info);
        if (event.getEventDescription() != null) {
            infoSign.setText(event.getEventDescription());
        } else {
            if (TextUtils.isEmpty(event.getCardFourDigits())) {
                infoSign.setText(getString(eventInfo.getTextWithoutCreditInfoId(), formatAmount(event.getAmount().doubleValue())));
            } else {
                infoSign.setText(getString(eventInfo.getTextWithCreditInfoId(), formatAmount(event.getAmount().doubleValue()), event.getCardFourDigits()));
            }
        }

        applyPadding(eventView, event);
        bindSubService(eventView, event.getSubService());
        return eventView;
    }

    /**
     * Shows the referral amount and names the referrer when present, else the referee; with
     * neither name the user line keeps its layout text. getReferralDetails must be non-null for
     * REFERRAL events.
     */
    protected View bindReferralView(PaymentEvent event, EventViewHolder holderData) {
        View eventView = inflateDetail(holderData, R.layout.history_card_refferal_view);

        CustomTextView amountText = eventView.findViewById(R.id.tvHistoryEventPaymentAmount);
        TextView referralUser = eventView.findViewById(R.id.history_referral_user);
        amountText.setText(getAmountText(event));
        colorAmount(event, amountText);

        if (!TextUtils.isEmpty(event.getReferralDetails().getReferrerName())) {
            referralUser.setText(getString(R.string.history_referral_user_referrer, event.getReferralDetails().getReferrerName()));
        } else if (!TextUtils.isEmpty(event.getReferralDetails().getRefereeName())) {
            referralUser.setText(getString(R.string.history_referral_user_referee, event.getReferralDetails().getRefereeName()));
        }

        applyPadding(eventView, event);
        return eventView;
    }

    /**
     * Picks the shared-taxi icon when the ride supplier is SHARED_TAXI and the standard ride icon
     * for any other or missing supplier.
     */
    public int getRideIconId(PaymentEvent event) {
        int rideIconRes;

        if (!isViaExpress(event) && isSharedTaxi(event)) {
            rideIconRes = R.drawable.ic_history_ride_st;
        } else {
            rideIconRes = R.drawable.ic_history_ride;
        }

        return rideIconRes;
    }

    /**
     * Builds the full ride row with origin, destination, icon, amount and failed-payment notice.
     * Address and sub-service rows are filled only when both address lists are present and
     * non-empty.
     */
    protected View bindRideView(PaymentEvent event, EventViewHolder holderData) {
        View eventView = inflateDetail(holderData, R.layout.history_card_ride_view);

        //fill origin and destination
        RideHistoryDetails rideHistoryDetails = event.getRideHistoryDetails();
        if (rideHistoryDetails != null && event.getRideHistoryDetails().getDestinationAddress() != null
                && event.getRideHistoryDetails().getOriginAddress() != null
                && !event.getRideHistoryDetails().getOriginAddress().isEmpty()
                && !event.getRideHistoryDetails().getDestinationAddress().isEmpty()) {

            TextView origin = eventView.findViewById(R.id.history_ride_origin);
            TextView destination = eventView.findViewById(R.id.history_ride_destination);

            // Only the first address entry is shown, with its country suffix removed by
            // AddressFormatter.
            String originString = AddressFormatter.stripCountrySuffix(event.getRideHistoryDetails().getOriginAddress().get(0));
            origin.setText(originString);
            origin.setContentDescription(getString(R.string.talkback_from_origin, originString));

            String destinationString = AddressFormatter.stripCountrySuffix(event.getRideHistoryDetails().getDestinationAddress().get(0));
            destination.setText(destinationString);
            destination.setContentDescription(getString(R.string.talkback_to_destination, destinationString));

            bindSubService(eventView, event.getSubService());
        }

        ((ImageView) eventView.findViewById(R.id.ivRideIcon)).setImageResource(getRideIconId(event));

        CustomTextView amountText = eventView.findViewById(R.id.tvHistoryEventPaymentAmount);
        amountText.setText(getAmountText(event));
        // Dark text is the starting color; the branches below may replace it.
        amountText.setTextColor(ContextCompat.getColor(eventView.getContext(), R.color.history_text_dark));
        LinearLayout failedPayment = eventView.findViewById(R.id.history_ride_failed_container);

        // Waived rides skip both the failure and coloring branches, so the failed container keeps
        // its layout visibility and no paid or received description is set.
        if (event.isWaived()) {
            amountText.setText(event.getAmountStr());
        } else {
            // Failed payments show the failure notice and turn the amount red; colorAmount is not
            // called, so TalkBack gets no paid or received phrase.
            if (event.isFailed()) {
                failedPayment.setVisibility(View.VISIBLE);
                amountText.setTextColor(ContextCompat.getColor(eventView.getContext(), R.color.colorHistoryCardRed));
            } else {
                failedPayment.setVisibility(View.GONE);
                colorAmount(event, amountText);
            }
        }

        applyPadding(eventView, event);
        // The express label uses the same supplier check as the icon choice.
        eventView.findViewById(R.id.tvViaExpressLabel).setVisibility(isViaExpress(event) ? View.VISIBLE : View.GONE);
        return eventView;
    }

    /**
     * Maps each event type to a bind method and enum entry; for rides, cancellations and no-shows
     * the post-ride, waived and failed flags also steer the choice. Types without a case return
     * null.
     */
    protected View createEventView(PaymentEvent event, EventViewHolder holderData) {
        switch (event.getPaymentEventType()) {
            case RIDE:
                // Example: a post-ride waived ride becomes RIDE_REFUNDED; a post-ride ride that is
                // neither waived nor failed becomes RIDE_CHARGED; a post-ride failed ride, or any
                // ride that isn't post-ride, gets the full ride view.
                if (event.isPostRide() && event.isWaived()) {
                    return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.RIDE_REFUNDED);
                }
                if (event.isPostRide() && !event.isFailed()) {
                    return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.RIDE_CHARGED);
                }
                return bindRideView(event, holderData);
            case RIDE_CANCEL:
                // For cancellations, the waived flag matters only after the ride; a cancellation
                // that isn't post-ride is RIDE_CANCEL whatever its waived flag.
                if (event.isPostRide()) {
                    if (event.isWaived()) {
                        return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.CANCELLATION_REFUNDED);
                    }
                    return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.CANCELLATION_CHARGED);
                } else {
                    return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.RIDE_CANCEL);
                }
            case RIDE_NO_SHOW:
                if (event.isPostRide() && event.isWaived()) {
                    return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.NO_SHOW_REFUNDED);
                }
                if (event.isPostRide()) {
                    return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.NO_SHOW_CHARGED);
                }
                return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.RIDE_NO_SHOW);
            case RIDE_PASSENGER_COUNT_CHANGE:
                return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.RIDE_PASSENGER_COUNT_CHANGE);
            case BONUS:
                return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.BONUS);
            case COMPENSATION:
                return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.COMPENSATION);
            case CREDIT_PURCHASE:
                return bindCreditInfoDetail(event, holderData, HistoryCardInfoDetailView.CREDIT_PURCHASE);
            case MANUAL_PAYMENT:
                return bindCardInfoDetail(event, holderData, HistoryCardInfoDetailView.MANUAL_PAYMENT);
            case REFERRAL:
                return bindReferralView(event, holderData);
            case REVOKE:
                return bindDefaultDetail(event, holderData, HistoryDefaultDetailView.REVOKE);
            case REFUND:
                return bindCardInfoDetail(event, holderData, HistoryCardInfoDetailView.REFUND);
            case REFUND_CREDIT:
                return bindCreditInfoDetail(event, holderData, HistoryCardInfoDetailView.REFUND_CREDIT);
            case SUBSCRIPTION_PURCHASE:
                return bindCreditInfoDetail(event, holderData, HistoryCardInfoDetailView.VIAPASS_PURCHASE);
            case SUBSCRIPTION_REFUND:
                return bindCreditInfoDetail(event, holderData, HistoryCardInfoDetailView.REFUND_VIAPASS);
            case TICKETS_PURCHASED:
                return bindCardInfoDetail(event, holderData, HistoryCardInfoDetailView.TICKETS_PURCHASED);
            case TICKETS_ADDED_SCANNED:
                return bindCardInfoDetail(event, holderData, HistoryCardInfoDetailView.TICKETS_ADDED_SCANNED);
            case TICKETS_ADDED_MANUALLY:
                return bindCardInfoDetail(event, holderData, HistoryCardInfoDetailView.TICKETS_ADDED_SCANNED);
            default:
                break;
        }
        return null;
    }

    /**
     * Treats an amount string that starts with + after trimming as money received, shown in the
     * primary color; anything else reads as paid in dark text. Example: " +5.00" counts as
     * received. getAmountStr must be non-null.
     */
    private void colorAmount(PaymentEvent event, @NonNull CustomTextView amountText) {
        if (event.getAmountStr().trim().startsWith("+")) {
            amountText.setTextColor(ContextCompat.getColor(amountText.getContext(), R.color.colorPrimary));
            amountText.setContentDescription(getString(R.string.talkback_received, amountText.getText()));
        } else {
            amountText.setTextColor(ContextCompat.getColor(amountText.getContext(), R.color.history_text_dark));
            amountText.setContentDescription(getString(R.string.talkback_paid, amountText.getText()));
        }
    }

    /**
     * Collects each distinct formatted day; HashSet order is arbitrary, which is why sortAndGroup
     * sorts the groups afterwards.
     */
    private List<String> getDistinctDates(List<PaymentEvent> myList) {
        Set<String> stringSet = new HashSet<>();
        for (PaymentEvent paymentEvent : myList) {
            stringSet.add(DateUtils2.formatDay(paymentEvent.getEventTs()));
        }
        return new ArrayList<>(stringSet);
    }

    /**
     * Compares formatted day strings without regard to case and keeps the input order, so groups
     * built from the sorted allEvents keep that order.
     */
    private List<PaymentEvent> filterByDate(String date, List<PaymentEvent> myList) {
        List<PaymentEvent> paymentsSorted = new ArrayList<>();
        for (PaymentEvent paymentEvent : myList) {
            if (DateUtils2.formatDay(paymentEvent.getEventTs()).equalsIgnoreCase(date)) {
                paymentsSorted.add(paymentEvent);
            }
        }
        return paymentsSorted;
    }

    /**
     * False for a null event, missing ride details or a missing supplier.
     */
    private boolean isSharedTaxi(PaymentEvent paymentEvent) {
        return paymentEvent != null && paymentEvent.getRideHistoryDetails() != null && paymentEvent.getRideHistoryDetails().getRideSupplier() != null
                && paymentEvent.getRideHistoryDetails().getRideSupplier().equals(RideSupplier.SHARED_TAXI);
    }

    /**
     * False for a null event, missing ride details or a missing supplier.
     */
    private boolean isViaExpress(PaymentEvent paymentEvent) {
        return paymentEvent != null && paymentEvent.getRideHistoryDetails() != null && paymentEvent.getRideHistoryDetails().getRideSupplier() != null
                && paymentEvent.getRideHistoryDetails().getRideSupplier().equals(RideSupplier.VIA_EXPRESS);
    }

    /**
     * Sorts allEvents, reuses or creates groupedEvents, fills it with one list per day, then sorts
     * the groups by their first event. Example: events at 10:00 and 18:00 on one day and 09:00 the
     * next day give two groups, with the later day first. Each day makes its own pass over
     * allEvents, so the work grows with days times events.
     */
    private void sortAndGroup() {
        Collections.sort(allEvents, (o1, o2) -> Double.valueOf(o2.getEventTs() - o1.getEventTs()).intValue());
        if (groupedEvents == null) {
            groupedEvents = new ArrayList<>();
        }
        groupedEvents.clear();

        for (String date : getDistinctDates(allEvents)) {
            List<PaymentEvent> singleDateGroup = filterByDate(date, allEvents);
            groupedEvents.add(singleDateGroup);
        }

        Collections.sort(groupedEvents, (list1, list2) -> {
            // Null or empty groups compare as equal; lists from filterByDate hold at least one
            // event, since each date came from an event.
            if (list1 == null || list1.isEmpty() || list2 == null || list2.isEmpty()) {
                return 0;
            }
            return Double.valueOf(list2.get(0).getEventTs() - list1.get(0).getEventTs()).intValue();
        });
    }

    /**
     * The value is forwarded on the next onLoadMore call; setting it does not trigger a rebind.
     */
    public void setPendingAmount(double pendingAmount) {
        this.pendingAmount = pendingAmount;
    }

    /**
     * Setting false lets the next bind of the placeholder call onLoadMore again.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * A non-null listener adds the placeholder position to getItemCount; no notify call is made
     * here.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Appends only events not already held, regroups everything and redraws every card. When
     * allEvents was null, removeDuplicates returns newEvents itself, which addAll then copies into
     * the new list. Duplicates are checked only against events already held, not within newEvents.
     */
    public void addEvents(List<PaymentEvent> newEvents) {
        if (allEvents == null) {
            allEvents = new ArrayList<>();
        }
        allEvents.addAll(removeDuplicates(newEvents));
        sortAndGroup();
        notifyDataSetChanged();
    }

    /**
     * Resolves strings through the application's localized resources rather than a view context.
     */
    private String getString(int resId, Object... formatArgs) {
        return ViaRiderApplication.getInstance2().getLocalizedResources().getString(resId, formatArgs);
    }

    /**
     * Treats amount as cents: divides by 100, drops the sign and prints up to two decimals, so
     * 1999 gives 19.99 and 500 gives 5.
     */
    private String formatAmount(double amount) {
        double doubleAmount = Math.abs(amount / 100);
        return new DecimalFormat("0.##").format(doubleAmount);
    }

    /**
     * With no events held yet, the input list itself is returned rather than a copy; otherwise a
     * new list holds only the events absent from allEvents.
     */
    private List<PaymentEvent> removeDuplicates(List<PaymentEvent> newEvents) {
        List<PaymentEvent> result = new ArrayList<>();
        if (allEvents == null || allEvents.isEmpty()) {
            return newEvents;
        }
        for (PaymentEvent event : newEvents) {
            if (!containsEvent(allEvents, event)) {
                result.add(event);
            }
        }
        return result;
    }

    /**
     * Linear scan over events using isSameEvent; a null or empty list holds nothing.
     */
    private boolean containsEvent(List<PaymentEvent> events, PaymentEvent event) {
        if (events == null || events.isEmpty()) {
            return false;
        }
        for (PaymentEvent shown : events) {
            if (isSameEvent(shown, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates against bodyContainer to get its layout params but does not attach;
     * onBindViewHolder adds the view.
     */
    private View inflateDetail(EventViewHolder holderData, int id) {
        return LayoutInflater.from(holderData.bodyContainer.getContext()).inflate(id, holderData.bodyContainer, false);
    }

    /**
     * Two events count as the same when their toString output matches, so the result depends on
     * what PaymentEvent.toString includes.
     */
    private boolean isSameEvent(PaymentEvent event1, PaymentEvent event2) {
        return event1.toString().equals(event2.toString());
    }

    /**
     * Protected hook that the amount columns read from; the waived-ride branch and colorAmount use
     * getAmountStr directly instead.
     */
    protected String getAmountText(PaymentEvent event) {
        return event.getAmountStr();
    }

    /**
     * Zero while groupedEvents is null; otherwise one per day plus one placeholder when a
     * load-more listener is set, so three days with a listener give 4.
     */
    @Override
    public int getItemCount() {
        return groupedEvents != null ? (groupedEvents.size() + (loadMoreListener != null ? 1 : 0)) : 0;
    }
}

/*
 * Models one entry of the payment history, read from JSON through the annotated constructor, with
 * every value fixed once built. Money appears both as numbers and as ready-made text, so logic can
 * use the numbers while display shows the server's strings. The event's kind is a
 * PaymentEventType, and two optional parts hang off it: ReferralDetails, defined here, and
 * RideHistoryDetails for the ride concerned. Each getter carries the same key as its constructor
 * parameter, so writing the object back out keeps the same field names.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * One event of the rider's payment history (a ride charge, cancellation, refund...): amounts,
 * how it was paid and the ride it belongs to.
 */
public class PaymentEvent implements Serializable {

    /**
     * Under Jackson's default settings, a value that is not one of PaymentEventType's constants
     * makes parsing fail.
     */
    private final PaymentEventType paymentEventType;
    /**
     * A boxed Long, so an absent timestamp reads as null rather than 0.
     */
    private final Long eventTs;
    private final String eventDescription;
    /**
     * Each numeric amount has a *Str twin. Both are kept exactly as received, and the text is
     * never derived from the number here, so whether they agree is up to the sender.
     */
    private final Integer amount;
    private final String amountStr;
    private final Integer creditAmount;
    private final String creditAmountStr;
    private final Integer directAmount;
    private final String directAmountStr;
    /**
     * The balance arrives only as text, so there is no number in this class to compute with.
     */
    private final String creditBalance;
    /**
     * Kept as a string so that leading zeros survive: "0042" stays four characters, where an int
     * would become 42.
     */
    private final String cardFourDigits;
    private final PaymentMethodType paymentMethodType;
    private final String paymentMethodName;
    /**
     * Both nested parts stay null when the JSON has no referral or no ride for this event; callers
     * must check before reading them.
     */
    private final ReferralDetails referralDetails;
    private final RideHistoryDetails rideHistoryDetails;
    private final String subService;
    /**
     * Primitive booleans: under Jackson's default settings an absent flag reads as false, so a
     * flag the server did not send cannot be told apart from false.
     */
    private final boolean failed;
    private final boolean postRide;
    private final boolean waived;

    @JsonCreator
    public PaymentEvent(@JsonProperty("payment_event_type") PaymentEventType paymentEventType,
                        @JsonProperty("event_ts") Long eventTs,
                        @JsonProperty("event_description") String eventDescription,
                        @JsonProperty("amount") Integer amount,
                        @JsonProperty("amount_str") String amountStr,
                        @JsonProperty("credit_amount") Integer creditAmount,
                        @JsonProperty("credit_amount_str") String creditAmountStr,
                        @JsonProperty("direct_amount") Integer directAmount,
                        @JsonProperty("direct_amount_str") String directAmountStr,
                        @JsonProperty("credit_balance") String creditBalance,
                        @JsonProperty("card_four_digits") String cardFourDigits,
                        @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                        @JsonProperty("payment_method_name") String paymentMethodName,
                        @JsonProperty("referral_details") ReferralDetails referralDetails,
                        @JsonProperty("ride_history_details") RideHistoryDetails rideHistoryDetails,
                        @JsonProperty("sub_service") String subService,
                        @JsonProperty("failed") boolean failed,
                        @JsonProperty("post_ride") boolean postRide,
                        @JsonProperty("waived") boolean waived) {
        this.paymentEventType = paymentEventType;
        this.eventTs = eventTs;
        this.eventDescription = eventDescription;
        this.amount = amount;
        this.amountStr = amountStr;
        this.creditAmount = creditAmount;
        this.creditAmountStr = creditAmountStr;
        this.directAmount = directAmount;
        this.directAmountStr = directAmountStr;
        this.creditBalance = creditBalance;
        this.cardFourDigits = cardFourDigits;
        this.paymentMethodType = paymentMethodType;
        this.paymentMethodName = paymentMethodName;
        this.referralDetails = referralDetails;
        this.rideHistoryDetails = rideHistoryDetails;
        this.subService = subService;
        this.failed = failed;
        this.postRide = postRide;
        this.waived = waived;
    }

    @JsonProperty("payment_event_type")
    public PaymentEventType getPaymentEventType() {
        return paymentEventType;
    }

    @JsonProperty("event_ts")
    public Long getEventTs() {
        return eventTs;
    }

    @JsonProperty("event_description")
    public String getEventDescription() {
        return eventDescription;
    }

    @JsonProperty("amount")
    public Integer getAmount() {
        return amount;
    }

    @JsonProperty("amount_str")
    public String getAmountStr() {
        return amountStr;
    }

    @JsonProperty("credit_amount")
    public Integer getCreditAmount() {
        return creditAmount;
    }

    @JsonProperty("credit_amount_str")
    public String getCreditAmountStr() {
        return creditAmountStr;
    }

    @JsonProperty("direct_amount")
    public Integer getDirectAmount() {
        return directAmount;
    }

    @JsonProperty("direct_amount_str")
    public String getDirectAmountStr() {
        return directAmountStr;
    }

    @JsonProperty("credit_balance")
    public String getCreditBalance() {
        return creditBalance;
    }

    @JsonProperty("card_four_digits")
    public String getCardFourDigits() {
        return cardFourDigits;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    @JsonProperty("payment_method_name")
    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    @JsonProperty("referral_details")
    public ReferralDetails getReferralDetails() {
        return referralDetails;
    }

    @JsonProperty("ride_history_details")
    public RideHistoryDetails getRideHistoryDetails() {
        return rideHistoryDetails;
    }

    @JsonProperty("sub_service")
    public String getSubService() {
        return subService;
    }

    /**
     * The annotation keeps the JSON key as "failed" instead of leaving it to name-based detection
     * of the is-prefixed getter.
     */
    @JsonProperty("failed")
    public boolean isFailed() {
        return failed;
    }

    @JsonProperty("post_ride")
    public boolean isPostRide() {
        return postRide;
    }

    @JsonProperty("waived")
    public boolean isWaived() {
        return waived;
    }

    /**
     * Who referred whom, for a referral credit event.
     */
    public static class ReferralDetails implements Serializable {

        /**
         * ReferralDetails implements Serializable so that a PaymentEvent holding one can still go
         * through Java serialization; either name may be null if the JSON omits it.
         */
        private final String referrerName;
        private final String refereeName;

        @JsonCreator
        public ReferralDetails(@JsonProperty("referrer_name") String referrerName,
                               @JsonProperty("referee_name") String refereeName) {
            this.referrerName = referrerName;
            this.refereeName = refereeName;
        }

        @JsonProperty("referrer_name")
        public String getReferrerName() {
            return referrerName;
        }

        @JsonProperty("referee_name")
        public String getRefereeName() {
            return refereeName;
        }
    }
}

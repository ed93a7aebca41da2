/*
 * Carries the rider's balance both as a number of ride credits and as a display string, along with
 * the auto-refill flag, the billing type and the multi-currency message. Every field is final and
 * is set only by the Jackson creator, and each getter writes its value back under the same key.
 * RiderAccount reads the billing type from here.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.payment.BillingType;

/**
 * The rider's ride credit balance, how it is shown, whether it refills itself, how the rider is
 * billed and the message shown when the balance is kept in several currencies.
 */
public class AccountBalance implements Serializable {

    /**
     * A boxed Integer, so a missing key leaves it null. It is never derived from balanceAsString,
     * and the two are not checked against each other.
     */
    private final Integer balanceRideCredit;
    private final String balanceAsString;
    /**
     * Null when the key is absent, so unboxing it without a check fails.
     */
    private final Boolean doAutoRefill;
    private final BillingType billingType;
    private final String multiCurrencyMessage;

    @JsonCreator
    public AccountBalance(@JsonProperty("balance_ride_credit") Integer balanceRideCredit,
                          @JsonProperty("balance_as_string") String balanceAsString,
                          @JsonProperty("do_auto_refill") Boolean doAutoRefill,
                          @JsonProperty("billing_type") BillingType billingType,
                          @JsonProperty("multi_currency_message") String multiCurrencyMessage) {
        this.balanceRideCredit = balanceRideCredit;
        this.balanceAsString = balanceAsString;
        this.doAutoRefill = doAutoRefill;
        this.billingType = billingType;
        this.multiCurrencyMessage = multiCurrencyMessage;
    }

    @JsonProperty("balance_ride_credit")
    public Integer getBalanceRideCredit() {
        return balanceRideCredit;
    }

    @JsonProperty("balance_as_string")
    public String getBalanceAsString() {
        return balanceAsString;
    }

    @JsonProperty("do_auto_refill")
    public Boolean getDoAutoRefill() {
        return doAutoRefill;
    }

    @JsonProperty("billing_type")
    public BillingType getBillingType() {
        return billingType;
    }

    @JsonProperty("multi_currency_message")
    public String getMultiCurrencyMessage() {
        return multiCurrencyMessage;
    }
}

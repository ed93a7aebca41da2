/*
 * Gathers the rider's account as the server sends it: profile, balance, activation flag, active
 * subscription, email verification state, payment methods and referral code. It is built by the
 * Jackson creator and written back under the same keys. Only the profile and the email
 * verification state can be replaced after construction, through their setters; every other field
 * is final. getBillingType reaches into the balance, so callers need not null-check the balance
 * themselves.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.purchase.Subscription;
import via.rider.frontend.entity.verification.EmailVerificationState;

/**
 * The rider's account: profile, balance, subscription, payment methods and verification state.
 */
public class RiderAccount implements Serializable {

    /**
     * Not final, so setRiderProfile can swap in a new profile on this same account object, and
     * anyone holding the account then sees the new one.
     */
    private RiderProfile riderProfile;
    private final AccountBalance accountBalance;
    private final Boolean activated;
    private final Subscription activeSubscription;
    /**
     * Not final either, so setEmailVerificationState can change the state without building a new
     * account.
     */
    private EmailVerificationState emailVerificationState;
    /**
     * Stored as received, so it may be null when the key is absent; the constructor makes no copy.
     */
    private final List<PaymentMethodDetails> paymentMethodDetails;
    private final String referralCode;

    @JsonCreator
    public RiderAccount(@JsonProperty("rider_profile") RiderProfile riderProfile,
                        @JsonProperty("account_balance") AccountBalance accountBalance,
                        @JsonProperty("activated") Boolean activated,
                        @JsonProperty("active_subscription") Subscription activeSubscription,
                        @JsonProperty("email_verification_state") EmailVerificationState emailVerificationState,
                        @JsonProperty("payment_method_details") List<PaymentMethodDetails> paymentMethodDetails,
                        @JsonProperty("referral_code") String referralCode) {
        this.riderProfile = riderProfile;
        this.accountBalance = accountBalance;
        this.activated = activated;
        this.activeSubscription = activeSubscription;
        this.emailVerificationState = emailVerificationState;
        this.paymentMethodDetails = paymentMethodDetails;
        this.referralCode = referralCode;
    }

    @JsonProperty("rider_profile")
    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    public void setRiderProfile(RiderProfile riderProfile) {
        this.riderProfile = riderProfile;
    }

    @JsonProperty("account_balance")
    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    @JsonProperty("activated")
    public Boolean getActivated() {
        return activated;
    }

    @JsonProperty("active_subscription")
    public Subscription getActiveSubscription() {
        return activeSubscription;
    }

    @JsonProperty("email_verification_state")
    public EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }

    public void setEmailVerificationState(EmailVerificationState emailVerificationState) {
        this.emailVerificationState = emailVerificationState;
    }

    @JsonProperty("payment_method_details")
    public List<PaymentMethodDetails> getPaymentMethodDetails() {
        return paymentMethodDetails;
    }

    @JsonProperty("referral_code")
    public String getReferralCode() {
        return referralCode;
    }

    /**
     * The billing type of the account's balance, or null when there is no balance.
     */
    @JsonIgnore
    public BillingType getBillingType() {
        // Returns null both when there is no balance and when the balance has no billing type, so
        // a null result does not tell the two cases apart.
        return accountBalance != null ? accountBalance.getBillingType() : null;
    }
}

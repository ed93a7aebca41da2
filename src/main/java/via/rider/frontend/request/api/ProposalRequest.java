/*
 * Sends a chosen proposal along with the shared asker, city and client fields. It can also carry a
 * ride supplier, payment nonce details, and an expense code and note. The constructor fills the
 * superclass's supported-features list with a single fixed entry, so every instance advertises
 * that feature without the caller setting it.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.ride.RideSupplier;

public class ProposalRequest extends BaseRequest2 {
    private final Long proposalId;
    /**
     * The ride supplier and the nonce details are left out of the JSON when null. The proposal id
     * and the expense fields have no such rule.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final RideSupplier rideSupplier;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    private PaymentMethodNonce2 mNonceDetails;
    private final String expenseCode;
    private final String expenseNote;

    @JsonCreator
    public ProposalRequest(
            @JsonProperty("whos_asking") WhoAmI whoAmI,
             @JsonProperty("city_id") Long cityId,
             @JsonProperty("proposal_id") Long proposalId,
             @JsonProperty("ride_supplier")  RideSupplier rideSupplier,
             @JsonProperty("client_details") ClientInfo clientInfo,
             @JsonProperty("nonce_details") PaymentMethodNonce2 paymentMethodNonce,
             @JsonProperty("expense_code")String expenseCode,
             @JsonProperty("expense_note")String expenseNote) {
        super(whoAmI, cityId, clientInfo);
        this.proposalId = proposalId;
        this.rideSupplier = rideSupplier;
        mNonceDetails = paymentMethodNonce;
        this.expenseCode = expenseCode;
        this.expenseNote = expenseNote;
        // Replaces any earlier list with an immutable one-element list. A later call to
        // setSupportedFeatures can still swap the list, but adding to the returned list throws
        // UnsupportedOperationException.
        setSupportedFeatures(Collections.singletonList("SKIP_BILLING_2.0"));
    }

    @JsonProperty("expense_code")
    public String getExpenseCode() {
        return expenseCode;
    }

    @JsonProperty("expense_note")
    public String getExpenseNote() {
        return expenseNote;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("nonce_details")
    public PaymentMethodNonce2 getNonceDetails() {
        return mNonceDetails;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}

/*
 * Holds a ride-proposal reply from the server. It carries a single proposal, a list of proposal
 * containers, supplier, pricing, currency and expense-code data, and the providers that were
 * unavailable. The Jackson constructor sets all of these once. Three display values are never read
 * from JSON: cost disclaimer, frequency header and header text. They stay null until a caller sets
 * them through the setters, so readers of those getters must handle null. proposal and
 * rideSupplier are protected, so subclasses can read them directly.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.ExpenseCodeDetails;
import via.rider.frontend.entity.ride.ExpenseCodeType;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;
import via.rider.frontend.entity.ride.UnavailableProviderInfo;
import via.rider.infra.frontend.response.BaseResponse;

public class ProposalResponse extends BaseResponse {

    private final List<RideProposalContainer> proposals;
    protected final RideProposal proposal;
    protected final RideSupplier rideSupplier;
    /**
     * This field and the next two are filled only through their setters, after deserialization.
     */
    private FrequencyHeader mFrequencyHeader;
    private String mHeaderText;
    private String mCostDisclaimer;

    /**
     * Jackson fills this through the constructor and also writes it on serialization; NON_NULL
     * drops the key when the value is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("pricing_message")
    private String mPricingMessage;

    private final String currencyCode;
    /**
     * A primitive, so a missing zoom_time_in_seconds key gives 0 rather than null under Jackson's
     * default settings.
     */
    private final int zoomTimeInSeconds;
    private final ExpenseCodeType expenseCodeType;
    private final ExpenseCodeDetails expenseCodeDetails;

    /**
     * Null when the unavailable_providers key is absent; the constructor stores the received list
     * itself, not a copy.
     */
    @Nullable
    private final List<UnavailableProviderInfo> mUnavailableProviders;
    /**
     * Not final, but there is no setter, so only the constructor assigns it.
     */
    private String requestId;

    @JsonCreator
    public ProposalResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("proposal") RideProposal proposal,
            @JsonProperty("proposals") List<RideProposalContainer> proposals,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier,
            @JsonProperty("pricing_message") String pricingMessage,
            @JsonProperty("currency_code") String currencyCode,
            @JsonProperty("zoom_time_in_seconds") int zoomTimeInSeconds,
            @JsonProperty("expense_code_type") ExpenseCodeType expenseCodeType,
            @JsonProperty("expense_code_details") ExpenseCodeDetails expenseCodeDetails,
            @JsonProperty("unavailable_providers") List<UnavailableProviderInfo> unavailableProviders,
            @JsonProperty("request_id") String requestId
    ) {
        super(uuid);
        this.proposals = proposals;
        this.proposal = proposal;
        this.rideSupplier = rideSupplier;
        mPricingMessage = pricingMessage;
        this.currencyCode = currencyCode;
        this.zoomTimeInSeconds = zoomTimeInSeconds;
        this.expenseCodeType = expenseCodeType;
        this.expenseCodeDetails = expenseCodeDetails;
        mUnavailableProviders = unavailableProviders;
        this.requestId = requestId;
    }

    public String getCostDisclaimer() {
        return mCostDisclaimer;
    }

    @JsonProperty("currency_code")
    public String getCurrencyCode() {
        return currencyCode;
    }

    @JsonProperty("expense_code_details")
    public ExpenseCodeDetails getExpenseCodeDetails() {
        return expenseCodeDetails;
    }

    @JsonProperty("expense_code_type")
    public ExpenseCodeType getExpenseCodeType() {
        return expenseCodeType;
    }

    public FrequencyHeader getFrequencyHeader() {
        return mFrequencyHeader;
    }

    /**
     * Null until setHeaderText has been called on this instance.
     */
    @Nullable
    public String getHeaderText() {
        return mHeaderText;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }

    @JsonProperty("proposal")
    public RideProposal getProposal() {
        return proposal;
    }

    @JsonProperty("proposals")
    public List<RideProposalContainer> getProposals() {
        return proposals;
    }

    /**
     * Has no JsonProperty, unlike most getters here; the value comes from the request_id
     * constructor parameter.
     */
    public String getRequestId() {
        return requestId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    /**
     * Returns the same list instance the constructor received, so changes made through it show up
     * on later reads.
     */
    @JsonProperty("unavailable_providers")
    @Nullable
    public List<UnavailableProviderInfo> getUnavailableProviders() {
        return mUnavailableProviders;
    }

    @JsonProperty("zoom_time_in_seconds")
    public int getZoomTimeInSeconds() {
        return zoomTimeInSeconds;
    }

    /**
     * Any of these setters may be called at any time, and a later call overwrites the earlier
     * value.
     */
    public void setCostDisclaimer(String costDisclaimer) {
        mCostDisclaimer = costDisclaimer;
    }

    public void setFrequencyHeader(FrequencyHeader frequencyHeader) {
        mFrequencyHeader = frequencyHeader;
    }

    public void setHeaderText(String headerText) {
        mHeaderText = headerText;
    }


}

/*
 * Jackson model of one ride offer: identifiers, the nested RideInfo, issue and expiry timestamps,
 * display labels, feature flags, the supplier and the currency. The creator maps each snake_case
 * key to a field, and the annotated getters write the same keys back. Most fields are final; only
 * the proposal type, the time-to-expiry value and the scheduled-rides flag can change after
 * construction, through their setters.
 */
package via.rider.frontend.entity.ride;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RideProposal implements Serializable {
    protected final RideInfo rideInfo;
    protected final Long proposalId;
    /**
     * Not read from JSON by the creator; it stays false until setScheduledRidesProposal is called.
     */
    private boolean isScheduledRidesProposal;
    private final Long prescheduledRideId;
    private final String proposalUUID;
    protected final Double issueTime;
    protected final Double expiryTime;
    /**
     * Non-final so setTimeToExpiry can replace the value received, while issueTime and expiryTime
     * stay fixed.
     */
    protected Double timeToExpiry;

    /**
     * NON_NULL lets Jackson leave this key out when it is null; the getter turns null into false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected final Boolean isSharedTaxiBeta;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected final Boolean isNew;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("is_highway")
    protected final Boolean isHighWay;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected final String mDescriptionLabel;

    /**
     * Primitive, so a response without is_low_emission yields false rather than null, and the same
     * holds for is_qr_badge_displayed and show_public_transport_wfr.
     */
    private final boolean isLowEmission;
    private final boolean mIsQrBadgeDisplayed;

    private String mProposalType;
    private final DoEtaInfo doEtaInfo;
    private final String rideCategoryLabel;
    private final RideSupplier rideSupplier;
    private final boolean showPublicTransportWfr;
    private final String callToActionButtonText;
    private final String currency;

    @JsonCreator
    public RideProposal(@JsonProperty("proposal_id") Long proposalId,
                        @JsonProperty("prescheduled_ride_id") Long prescheduledRideId,
                        @JsonProperty("proposal_uuid") String proposalUUID,
                        @JsonProperty("ride_info") RideInfo rideInfo,
                        @JsonProperty("issue_ts") Double issueTime,
                        @JsonProperty("expiry_ts") Double expiryTime,
                        @JsonProperty("time_to_expiry") Double timeToExpiry,
                        @JsonProperty("is_shared_taxi_beta") Boolean isSharedTaxiBeta,
                        @JsonProperty("is_new") Boolean isNew,
                        @JsonProperty("is_highway") Boolean isHighWay,
                        @JsonProperty("description_label") String descriptionLabel,
                        @JsonProperty("is_low_emission") boolean isLowEmission,
                        @JsonProperty("is_qr_badge_displayed") boolean isQrBadgeDisplayed,
                        @JsonProperty("type") String proposalType,
                        @JsonProperty("dropoff_eta_info") DoEtaInfo doEtaInfo,
                        @JsonProperty("ride_category_label") String rideCategoryLabel,
                        @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                        @JsonProperty("call_to_action_button_text") String callToActionButtonText,
                        @JsonProperty("show_public_transport_wfr") boolean showPublicTransportWfr,
                        @JsonProperty("currency") String currency) {
        // Every argument is stored as received with no validation or defaulting, so missing boxed
        // values stay null.
        this.proposalId = proposalId;
        this.prescheduledRideId = prescheduledRideId;
        this.proposalUUID = proposalUUID;
        this.rideInfo = rideInfo;
        this.issueTime = issueTime;
        this.expiryTime = expiryTime;
        this.timeToExpiry = timeToExpiry;
        this.isSharedTaxiBeta = isSharedTaxiBeta;
        this.isNew = isNew;
        this.isHighWay = isHighWay;
        this.mDescriptionLabel = descriptionLabel;
        this.isLowEmission = isLowEmission;
        this.mIsQrBadgeDisplayed = isQrBadgeDisplayed;
        this.mProposalType = proposalType;
        this.doEtaInfo = doEtaInfo;
        this.rideCategoryLabel = rideCategoryLabel;
        this.rideSupplier = rideSupplier;
        this.showPublicTransportWfr = showPublicTransportWfr;
        this.callToActionButtonText = callToActionButtonText;
        this.currency = currency;
    }

    @JsonProperty("call_to_action_button_text")
    @Nullable
    public String getCallToActionButtonText() {
        return callToActionButtonText;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @JsonProperty("description_label")
    public String getDescriptionLabel() {
        return mDescriptionLabel;
    }

    @JsonProperty("dropoff_eta_info")
    public DoEtaInfo getDoEtaInfo() {
        return doEtaInfo;
    }

    @JsonProperty("expiry_ts")
    public Double getExpiryTime() {
        return expiryTime;
    }

    @JsonProperty("issue_ts")
    public Double getIssueTime() {
        return issueTime;
    }

    @JsonProperty("prescheduled_ride_id")
    @Nullable
    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("type")
    @Nullable
    public String getProposalType() {
        return mProposalType;
    }

    @Nullable
    public String getProposalUUID() {
        return proposalUUID;
    }

    @JsonProperty("ride_category_label")
    public String getRideCategoryLabel() {
        return rideCategoryLabel;
    }

    @JsonProperty("ride_info")
    public RideInfo getRideInfo() {
        return rideInfo;
    }

    @JsonProperty("ride_supplier")
    @Nullable
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("time_to_expiry")
    public Double getTimeToExpiry() {
        return timeToExpiry;
    }

    /**
     * Returns the boxed value as stored, so callers must handle null when is_highway was absent,
     * unlike isNew and isSharedTaxiBeta.
     */
    @JsonProperty("is_highway")
    public Boolean isHighWay() {
        return isHighWay;
    }

    @JsonProperty("is_low_emission")
    public boolean isLowEmission() {
        return isLowEmission;
    }

    /**
     * Null-safe: a null isNew short-circuits to false, while Boolean.TRUE passes the check and
     * unboxes to true.
     */
    @JsonProperty("is_new")
    public boolean isNew() {
        return isNew != null && isNew;
    }

    @JsonProperty("is_qr_badge_displayed")
    public boolean isQrBadgeDisplayed() {
        return mIsQrBadgeDisplayed;
    }

    /**
     * Reads the client-side flag that only setScheduledRidesProposal changes; nothing in the
     * creator feeds it.
     */
    public boolean isScheduledRidesProposal() {
        return isScheduledRidesProposal;
    }

    @JsonProperty("is_shared_taxi_beta")
    public boolean isSharedTaxiBeta() {
        return isSharedTaxiBeta != null && isSharedTaxiBeta;
    }

    @JsonProperty("show_public_transport_wfr")
    public boolean isShowPublicTransportWfr() {
        return showPublicTransportWfr;
    }

    /**
     * Replaces the value received under type, and getProposalType reports the new value from then
     * on.
     */
    public void setProposalType(String proposalType) {
        mProposalType = proposalType;
    }

    public void setScheduledRidesProposal(boolean scheduledRidesProposal) {
        isScheduledRidesProposal = scheduledRidesProposal;
    }

    /**
     * Accepts null, which getTimeToExpiry then returns as is.
     */
    public void setTimeToExpiry(Double timeToExpiry) {
        this.timeToExpiry = timeToExpiry;
    }
}

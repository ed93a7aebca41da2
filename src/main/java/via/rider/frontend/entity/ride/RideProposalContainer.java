/*
 * Wraps one ride proposal as it arrives in JSON, together with its type, supplier, announcement,
 * display labels, info text, drop-off ETA data and several display flags. Jackson fills all
 * fourteen fields through the annotated constructor, and each getter writes its value back under
 * the same key, so the object can be read and written with matching keys. All fields are final and
 * there are no setters, so a built instance does not change.
 */
package via.rider.frontend.entity.ride;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

public class RideProposalContainer {
    private final ProposalType proposalType;
    private final RideProposal proposal;
    private final RideSupplier rideSupplier;
    private final Announcement announcement;
    /**
     * The JSON key for this flag is is_2nd_proposal; the constructor parameter and the getter must
     * keep that exact spelling for the mapping to work.
     */
    private final boolean isSecondProposal;
    private final String currency;
    private final String categoryLabel;
    /**
     * Mapped to the key is_wav_private in both directions, although the Java name is only isWav.
     */
    private final boolean isWav;
    private final String rideCategoryLabel;
    private final InfoText proposalInfoText;
    /**
     * Filled from the key dropoff_eta_info and written back under the same key.
     */
    private final DoEtaInfo doEtaInfo;
    private final boolean isAirportExpress;

    private final boolean showPublicTransportWfr;
    private final String callToActionButtonText;

    /**
     * The four boolean parameters are primitives, so under Jackson's default settings a missing
     * key gives false rather than null. The object parameters stay null when their keys are
     * absent.
     */
    @JsonCreator
    public RideProposalContainer(@JsonProperty("proposal_type") ProposalType proposalType,
                                 @JsonProperty("proposal") RideProposal proposal,
                                 @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                                 @JsonProperty("announcement") Announcement announcement,
                                 @JsonProperty("is_2nd_proposal") boolean isSecondProposal,
                                 @JsonProperty("currency") String currency,
                                 @JsonProperty("category_label") String categoryLabel,
                                 @JsonProperty("is_wav_private") boolean isWav,
                                 @JsonProperty("ride_category_label") String rideCategoryLabel,
                                 @JsonProperty("proposal_info_text") InfoText proposalInfoText,
                                 @JsonProperty("dropoff_eta_info") DoEtaInfo doEtaInfo,
                                 @JsonProperty("is_airport_express") boolean isAirportExpress,
                                 @JsonProperty("show_public_transport_wfr") boolean showPublicTransportWfr,
                                 @JsonProperty("call_to_action_button_text") String callToActionButtonText) {
        this.proposalType = proposalType;
        this.proposal = proposal;
        this.rideSupplier = rideSupplier;
        this.announcement = announcement;
        this.isSecondProposal = isSecondProposal;
        this.currency = currency;
        this.categoryLabel = categoryLabel;
        this.isWav = isWav;
        this.rideCategoryLabel = rideCategoryLabel;
        this.proposalInfoText = proposalInfoText;
        this.doEtaInfo = doEtaInfo;
        this.isAirportExpress = isAirportExpress;
        this.showPublicTransportWfr = showPublicTransportWfr;
        this.callToActionButtonText = callToActionButtonText;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }

    /**
     * Marked nullable, so callers must handle a proposal that carries no button text.
     */
    @JsonProperty("call_to_action_button_text")
    @Nullable
    public String getCallToActionButtonText() {
        return callToActionButtonText;
    }

    @JsonProperty("category_label")
    public String getCategoryLabel() {
        return categoryLabel;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @JsonProperty("dropoff_eta_info")
    public DoEtaInfo getDoEtaInfo() {
        return doEtaInfo;
    }

    @JsonProperty("proposal")
    public RideProposal getProposal() {
        return proposal;
    }

    @JsonProperty("proposal_info_text")
    public InfoText getProposalInfoText() {
        return proposalInfoText;
    }

    @JsonProperty("proposal_type")
    public ProposalType getProposalType() {
        return proposalType;
    }

    @JsonProperty("ride_category_label")
    public String getRideCategoryLabel() {
        return rideCategoryLabel;
    }

    /**
     * Marked nullable, so callers need a null check before they use the supplier.
     */
    @JsonProperty("ride_supplier")
    @Nullable
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("is_airport_express")
    public boolean isAirportExpress() {
        return isAirportExpress;
    }

    @JsonProperty("is_2nd_proposal")
    public boolean isSecondProposal() {
        return isSecondProposal;
    }

    @JsonProperty("show_public_transport_wfr")
    public boolean isShowPublicTransportWfr() {
        return showPublicTransportWfr;
    }

    @JsonProperty("is_wav_private")
    public boolean isWav() {
        return isWav;
    }

    /**
     * Builds a debug string from the fields, using each nested object's own toString. It quotes
     * the currency and the two label strings. The callToActionButtonText field is not included.
     */
    @JsonIgnore
    @Override
    public String toString() {
        return "RideProposalContainer{" +
                "proposalType=" + proposalType +
                ", proposal=" + proposal +
                ", rideSupplier=" + rideSupplier +
                ", announcement=" + announcement +
                ", isSecondProposal=" + isSecondProposal +
                ", currency='" + currency + '\'' +
                ", categoryLabel='" + categoryLabel + '\'' +
                ", isWav=" + isWav +
                ", rideCategoryLabel='" + rideCategoryLabel + '\'' +
                ", proposalInfoText=" + proposalInfoText +
                ", doEtaInfo=" + doEtaInfo +
                ", isAirportExpress=" + isAirportExpress +
                ", showPublicTransportWfr=" + showPublicTransportWfr +
                '}';
    }
}

/*
 * Request for ride proposals. It wraps a RideRequest with a pricing scheme id, the ab_tests map
 * and a set of support flags. Jackson maps each constructor argument by its JSON name. Boxed flags
 * marked NON_NULL are left out of the written JSON when null, while second_proposal_support is
 * primitive and always written. The constructor also fixes the declared feature list, and sandbox
 * and support_flex are written as constant true values that no argument controls.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.RideRequest;

public class RideProposalRequest extends BaseRequest2 {

    private final RideRequest rideRequest;
    private final Long pricingSchemeId;
    /**
     * Primitive, so a missing second_proposal_support key reads as false and the value is always
     * written.
     */
    private final boolean secondProposalSupport;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final Boolean supportMultipleProposals;

    /**
     * Wildcard value type, so any value objects can be passed and Jackson writes each entry by its
     * runtime type; a null map is omitted.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("ab_tests")
    private final Map<String, ?> mABValues;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_shared_taxi")
    private final Boolean supportSharedTaxi;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_via_express")
    private final Boolean supportViaExpress;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_announcement")
    private final Boolean supportAnnouncement;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_via_private")
    private final Boolean supportViaPrivate;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_mandatory_expense")
    private final Boolean supportMandatoryExpense;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("support_public_transport")
    private final Boolean supportPublicTransport;

    /**
     * Jackson matches these arguments by JSON name, not position; callers in code should note that
     * several Boolean parameters sit side by side, so swapping a pair still compiles.
     */
    @JsonCreator
    public RideProposalRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("ride_request") RideRequest rideRequest,
                               @JsonProperty("pricing_scheme_id") Long pricingSchemeId,
                               @JsonProperty("client_details") ClientInfo clientInfo,
                               @JsonProperty("second_proposal_support") boolean secondProposalSupport,
                               @JsonProperty("support_multiple_proposals") Boolean supportMultipleProposals,
                               @JsonProperty("ab_tests") Map<String, ?> abValues,
                               @JsonProperty("support_shared_taxi") Boolean supportSharedTaxi,
                               @JsonProperty("support_via_express") Boolean supportViaExpress,
                               @JsonProperty("support_announcement") Boolean supportAnnouncement,
                               @JsonProperty("support_via_private") Boolean supportViaPrivate,
                               @JsonProperty("support_mandatory_expense") Boolean supportMandatoryExpense,
                               @JsonProperty("support_public_transport") Boolean supportPublicTransport) {
        super(whosAsking, cityId, clientInfo);
        this.rideRequest = rideRequest;
        this.pricingSchemeId = pricingSchemeId;
        this.secondProposalSupport = secondProposalSupport;
        this.supportMultipleProposals = supportMultipleProposals;
        mABValues = abValues;
        this.supportSharedTaxi = supportSharedTaxi;
        this.supportViaExpress = supportViaExpress;
        this.supportAnnouncement = supportAnnouncement;
        this.supportViaPrivate = supportViaPrivate;
        this.supportMandatoryExpense = supportMandatoryExpense;
        this.supportPublicTransport = supportPublicTransport;
        // The same six names are passed on every construction, Jackson's included, so no caller
        // can choose a different set through this constructor. Arrays.asList returns a fixed-size
        // list, so adding or removing names later would throw.
        List<String> supportedFeatures = Arrays.asList("MULTI_LEG",
          "SKIP_BILLING_2.0",
          "INTER_MODAL",
          "PROPOSAL_ANNOUNCEMENT",
          "AUTONOMOUS_VEHICLE",
          "PUBLIC_TRANSPORT_BUY_TICKET");
        setSupportedFeatures(supportedFeatures);
    }

    @JsonProperty("ab_tests")
    public Map<String, ?> getABValues() {
        return mABValues;
    }

    @JsonProperty("pricing_scheme_id")
    public Long getPricingSchemeId() {
        return pricingSchemeId;
    }

    @JsonProperty("ride_request")
    public RideRequest getRideRequest() {
        return rideRequest;
    }

    @JsonProperty("support_public_transport")
    public Boolean getSupportPublicTransport() {
		return supportPublicTransport;
	}

    /**
     * Although these is getters read like predicates, they return a boxed Boolean that may be
     * null; the JsonProperty annotation, not the is prefix, sets the written name.
     */
    @JsonProperty("support_announcement")
    public Boolean isAnnouncementSupported() {
        return supportAnnouncement;
    }

    @JsonProperty("support_mandatory_expense")
    public Boolean isMandatoryExpenseSupported() {
        return supportMandatoryExpense;
    }

    @JsonProperty("second_proposal_support")
    public boolean isSecondProposalSupported() {
        return secondProposalSupport;
    }

    @JsonProperty("support_shared_taxi")
    public Boolean isSharedTaxiSUpported() {
        return supportSharedTaxi;
    }

    @JsonProperty("support_multiple_proposals")
    public Boolean isSupportMultipleProposals() {
        return supportMultipleProposals;
    }

    @JsonProperty("support_via_express")
    public Boolean isViaExpressSupported() {
        return supportViaExpress;
    }

    @JsonProperty("support_via_private")
    public Boolean isViaPrivateSupported() {
        return supportViaPrivate;
    }

    /**
     * Constant true, backed by no field or argument, so every written proposal request carries
     * sandbox set to true.
     */
    @JsonProperty("sandbox")
    public boolean getSandbox() {
        return true;
    }

    /**
     * Likewise constant, so every written request declares support_flex as true.
     */
    @JsonProperty("support_flex")
    public boolean getSupportFlex() {
        return true;
    }
}

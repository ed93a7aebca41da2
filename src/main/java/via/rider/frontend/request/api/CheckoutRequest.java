/*
 * Carries a checkout call to the server as a JSON body, with each getter bound by Jackson to a
 * snake_case key. The three constructors cover three shapes of the same request. The client
 * details go to the ServiceRequest parent, and the other values live in private fields. Those
 * fields are set only in the constructors and are not reassigned anywhere in this class. A field
 * that a constructor does not take stays null, and its getter returns null.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.purchase.PurchaseRequest;

public class CheckoutRequest extends ServiceRequest {

    /**
     * Holds the env value. It is filled only by the first two constructors, so it stays null in
     * the proposal-based form.
     */
    private String mEnv;
    private Long mCityId;
    private String mStage;
    private Map<String, String> mExtraDetails;
    private String mProposalUuid;
    private String mCurrentLocale;
    private PurchaseRequest mPaymentDetails;

    /**
     * Form without extra parameters or a proposal id, so getExtraDetails and getProposalUuid
     * return null for an object built here.
     */
    @JsonCreator
    public CheckoutRequest(@JsonProperty("client_details") ClientInfo clientDetails,
                           @JsonProperty("env") String env,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("stage") String stage,
                           @JsonProperty("current_locale") String currentLocale,
                           @JsonProperty("payment_details") PurchaseRequest paymentDetails) {
        super(clientDetails);
        this.mEnv = env;
        this.mCityId = cityId;
        this.mStage = stage;
        this.mCurrentLocale = currentLocale;
        this.mPaymentDetails = paymentDetails;
    }

    /**
     * Same as the first form, plus the extra_params map. The map is assigned by reference, so
     * later changes the caller makes to it show through getExtraDetails.
     */
    @JsonCreator
    public CheckoutRequest(@JsonProperty("client_details") ClientInfo clientDetails,
                           @JsonProperty("env") String env,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("stage") String stage,
                           @JsonProperty("extra_params") Map<String, String> extraDetails,
                           @JsonProperty("current_locale") String currentLocale,
                           @JsonProperty("payment_details") PurchaseRequest paymentDetails) {
        super(clientDetails);
        this.mEnv = env;
        this.mCityId = cityId;
        this.mStage = stage;
        this.mCurrentLocale = currentLocale;
        this.mPaymentDetails = paymentDetails;
        this.mExtraDetails = extraDetails;
    }

    /**
     * Proposal-based form that takes only city, stage and proposal id. Env, locale, extra params
     * and payment details stay null.
     */
    @JsonCreator
    public CheckoutRequest(@JsonProperty("client_details") ClientInfo clientDetails,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("stage") String stage,
                           @JsonProperty("proposal_uuid") String proposalUuid) {
        super(clientDetails);
        this.mCityId = cityId;
        this.mStage = stage;
        this.mProposalUuid = proposalUuid;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("current_locale")
    public String getCurrentLocale() {
        return mCurrentLocale;
    }

    @JsonProperty("env")
    public String getEnv() {
        return mEnv;
    }

    @JsonProperty("extra_params")
    public Map<String, String> getExtraDetails() {
        return mExtraDetails;
    }

    /**
     * Named getPaymentRequest but serialized under payment_details, the same key the constructors
     * read it from.
     */
    @JsonProperty("payment_details")
    public PurchaseRequest getPaymentRequest() {
        return mPaymentDetails;
    }

    @JsonProperty("proposal_uuid")
    public String getProposalUuid() {
        return mProposalUuid;
    }

    @JsonProperty("stage")
    public String getStage() {
        return mStage;
    }
}

/*
 * Carries the rider's account data from the server, together with the purchase options, promo
 * codes, personas and other details that come with it. Jackson builds it through the annotated
 * constructor, and each getter repeats the same key, so writing the object back produces the same
 * names. Four values can be replaced afterwards through setters: message, personas, rider account
 * and wav info. An instance can therefore hold values that differ from the parsed response.
 * Implementing Serializable lets the object go through Java serialization, which also serializes
 * every object it holds.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.BuySubscriptionInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.purchase.PromoCodeInfo;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings;
import via.rider.frontend.entity.rider.services.ActiveSubService;
import via.rider.infra.frontend.response.BaseResponse;

public class GetAccountResponse extends BaseResponse implements Serializable {
    private RiderAccount riderAccount;
    private List<CreditPurchaseOption> creditPurchaseOptions;
    private BuyRidesInfo buyRidesInfo;
    private String message;
    private String appUrl;
    private String braintreePublicKey;
    /**
     * Plain int, so with Jackson's default settings an absent waive_surcharge_threshold key
     * arrives as 0, not null. server_provider behaves the same way.
     */
    private int waiveSurchargeThreshold;
    private List<SubscriptionPurchaseOption> subscriptionPurchaseOptions;
    /**
     * The only final field, and it has no setter, so it keeps the value it was parsed with.
     */
    private final BuySubscriptionInfo buySubscriptionInfo;
    private Personas personas;
    private int serverProvider;
    /**
     * With NON_NULL, the concessions_setting key is left out of written JSON when the value is
     * null, instead of being written as an explicit null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("concessions_setting")
    private GetAccountConcessionsSettings concessionSettings;
    private PromoCodeInfo mPromoCodeInfo;

    private List<ActiveSubService> activeSubServices;

    /**
     * The same NON_NULL rule is placed on both this field and its getter, so wav_info is omitted
     * when null whichever accessor Jackson picks.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("wav_info")
    private WavInfo mWavInfo;

    /**
     * Several keys differ from the Java names: credit_purchase_options_new feeds
     * creditPurchaseOptions, bt_public_key feeds the public key field, and promo_codes_info feeds
     * mPromoCodeInfo. The concessions_setting key is singular.
     */
    @JsonCreator
    public GetAccountResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("rider_account") RiderAccount riderAccount,
                              @JsonProperty("credit_purchase_options_new") List<CreditPurchaseOption> creditPurchaseOptions,
                              @JsonProperty("buy_rides_info") BuyRidesInfo buyRidesInfo,
                              @JsonProperty("message") String message,
                              @JsonProperty("app_url") String appUrl,
                              @JsonProperty("bt_public_key") String braintreePublicKey,
                              @JsonProperty("waive_surcharge_threshold") int waiveSurchargeThreshold,
                              @JsonProperty("subscription_purchase_options") List<SubscriptionPurchaseOption> subscriptionPurchaseOptions,
                              @JsonProperty("buy_subscription_info") BuySubscriptionInfo buySubscriptionInfo,
                              @JsonProperty("personas") Personas personas,
                              @JsonProperty("server_provider") int serverProvider,
                              @JsonProperty("promo_codes_info") PromoCodeInfo promoCodeInfo,
                              @JsonProperty("wav_info") WavInfo wavInfo,
                              @JsonProperty("concessions_setting") GetAccountConcessionsSettings concessionSettings,
                              @JsonProperty("active_sub_services") List<ActiveSubService> activeSubServices) {
        super(uuid);
        this.riderAccount = riderAccount;
        this.creditPurchaseOptions = creditPurchaseOptions;
        this.buyRidesInfo = buyRidesInfo;
        this.message = message;
        this.appUrl = appUrl;
        this.braintreePublicKey = braintreePublicKey;
        this.waiveSurchargeThreshold = waiveSurchargeThreshold;
        this.subscriptionPurchaseOptions = subscriptionPurchaseOptions;
        this.buySubscriptionInfo = buySubscriptionInfo;
        this.personas = personas;
        this.serverProvider = serverProvider;
        this.mPromoCodeInfo = promoCodeInfo;
        this.mWavInfo = wavInfo;
        this.concessionSettings = concessionSettings;
        this.activeSubServices = activeSubServices;
    }

    @JsonProperty("active_sub_services")
    public List<ActiveSubService> getActiveSubServices() {
        return activeSubServices;
    }

    @JsonProperty("app_url")
    public String getAppUrl() {
        return appUrl;
    }

    @JsonProperty("bt_public_key")
    public String getBraintreePublicKey() {
        return braintreePublicKey;
    }

    @JsonProperty("buy_rides_info")
    public BuyRidesInfo getBuyRidesInfo() {
        return buyRidesInfo;
    }

    @JsonProperty("buy_subscription_info")
    public BuySubscriptionInfo getBuySubscriptionInfo() {
        return buySubscriptionInfo;
    }

    @JsonProperty("concessions_setting")
    public GetAccountConcessionsSettings getConcessionSettings() {
        return concessionSettings;
    }

    @JsonProperty("credit_purchase_options_new")
    public List<CreditPurchaseOption> getCreditPurchaseOptions() {
        return creditPurchaseOptions;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return personas;
    }

    @JsonProperty("promo_codes_info")
    public PromoCodeInfo getPromoCodeInfo() {
        return mPromoCodeInfo;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    @JsonProperty("server_provider")
    public int getServerProvider() {
        return serverProvider;
    }

    @JsonProperty("subscription_purchase_options")
    public List<SubscriptionPurchaseOption> getSubscriptionPurchaseOptions() {
        return subscriptionPurchaseOptions;
    }

    @JsonProperty("waive_surcharge_threshold")
    public int getWaiveSurchargeThreshold() {
        return waiveSurchargeThreshold;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("wav_info")
    public WavInfo getWavInfo() {
        return mWavInfo;
    }

    @JsonIgnore
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Replaces the personas on an existing response, so later calls to getPersonas return the new
     * value rather than the parsed one.
     */
    public void setPersonas(Personas personas) {
        this.personas = personas;
    }

    /**
     * Swaps in a different rider account after parsing. getRiderAccount returns whatever was set
     * last.
     */
    public void setRiderAccount(RiderAccount riderAccount) {
        this.riderAccount = riderAccount;
    }

    /**
     * Ignored by Jackson, like setMessage. If wav info is set to null here, the NON_NULL rule
     * leaves wav_info out when the object is next written.
     */
    @JsonIgnore
    public void setWavInfo(WavInfo wavInfo) {
        this.mWavInfo = wavInfo;
    }
}

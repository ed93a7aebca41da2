/*
 * Bundles the data for one payment step with a provider. It holds the provider both as an enum and
 * as a raw server string, plus provider-specific client data, the action, a purchase id, an amount
 * kept as text, the payment method type and a ticket map. All values arrive through the
 * constructor and are only read back through getters, each mapped to its own JSON key. The shared
 * asker, city and client fields come from BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.ProviderClientData;
import via.rider.frontend.entity.purchase.PaymentAction;

public class PaymentClientDataRequest extends BaseRequest2 {
    private PaymentProviderType mPaymentProvider;
    /**
     * Raw server-side provider name, sent under server_payment_provider next to the enum. The two
     * are stored independently and nothing here checks that they agree.
     */
    private String mServerPaymentProviderString;
    private ProviderClientData mProviderClientData;
    private PaymentAction mPaymentAction;
    private String mPurchaseId;
    /**
     * The amount is kept and sent as a string, so whatever formatting the caller chose, for
     * example "12.50", goes out unchanged. No parsing or rounding happens here.
     */
    private String mAmount;
    private PaymentMethodType mPaymentMethodType;
    /**
     * Ticket counts keyed by string. The map reference passed in is stored and returned as is, so
     * later changes made by the caller appear in the serialized request.
     */
    private final Map<String,Integer> mTickets;

    public PaymentClientDataRequest(@JsonProperty("whos_asking") WhoAmI whoAmI,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("client_details") ClientInfo clientInfo,
                                    @JsonProperty("payment_provider") PaymentProviderType paymentProviderType,
                                    @JsonProperty("server_payment_provider") String serverPaymentProviderType,
                                    @JsonProperty("client_data") ProviderClientData providerClientData,
                                    @JsonProperty("payment_action") PaymentAction paymentAction,
                                    @JsonProperty("purchase_id") String purchaseId,
                                    @JsonProperty("amount") String amount,
                                    @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                                    @JsonProperty("tickets") Map<String,Integer> tickets) {
        super(whoAmI,cityId, clientInfo);
        mPaymentProvider = paymentProviderType;
        mServerPaymentProviderString = serverPaymentProviderType;
        mProviderClientData = providerClientData;
        mPaymentAction = paymentAction;
        mPurchaseId = purchaseId;
        mAmount = amount;
        mPaymentMethodType = paymentMethodType;
        mTickets = tickets;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return mAmount;
    }

    @JsonProperty("payment_action")
    public PaymentAction getPaymentAction() {
        return mPaymentAction;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderType getPaymentProvider() {
        return mPaymentProvider;
    }

    @JsonProperty("client_data")
    public ProviderClientData getProviderClientData() {
        return mProviderClientData;
    }

    @JsonProperty("purchase_id")
    public String getPurchaseId() {
        return mPurchaseId;
    }

    @JsonProperty("server_payment_provider")
    public String getServerPaymentProviderType() {
        return mServerPaymentProviderString;
    }

    @JsonProperty("tickets")
    public Map<String,Integer> getTickets() {
        return mTickets;
    }

    @Override
    public String toString() {
        // Prints only the payment-specific fields; the asker, city and client data from the
        // superclass are not included.
        return "PaymentClientDataReq{" +
                "mPaymentProvider=" + mPaymentProvider + "mServerPaymentProviderString=" + mServerPaymentProviderString +
                ", mProviderClientData=" + mProviderClientData +
                ", mPaymentAction=" + mPaymentAction +
                ", mPurchaseId='" + mPurchaseId + '\'' +
                ", mAmount='" + mAmount + '\'' +
                ", mPaymentMethodType=" + mPaymentMethodType +
                ", mTickets=" + mTickets +
                '}';
    }
}

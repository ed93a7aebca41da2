/*
 * Describes one stored payment method of the rider as received from the backend. Jackson builds it
 * through the annotated constructor from seventeen JSON keys. The class has no setters, so an
 * instance is fixed once parsed, although eight fields (type, card details, default flag, id,
 * email, the two generic flags and the redeem flag) are not declared final. Getters mirror the
 * JSON keys for writing the object back out. The removal, skip-authorization-on-booking and
 * create-session-before-charge flags have getters without JSON annotations.
 */
package via.rider.frontend.entity.payment;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;

public class PaymentMethodDetails implements Serializable {

    /**
     * Stays null when payment_method_type is absent, or when its value matches no code, since
     * PaymentMethodType.forValue returns null then.
     */
    private PaymentMethodType mPaymentMethodType;
    @JsonProperty("credit_card_details")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private ViewableCardDetails mViewableCardDetails;
    /**
     * A primitive boolean is never null, so the NON_NULL rule never drops is_default from output;
     * a missing key reads as false.
     */
    @JsonProperty("is_default")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private boolean mIsDefault;
    /**
     * Boxed Long, so a missing id stays null and NON_NULL leaves it out of written JSON instead of
     * sending 0.
     */
    @JsonProperty("id")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Long mId;
    @JsonProperty("payment_method_name")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private final String mName;
    @JsonProperty("payment_method_email")
    private String mEmail;
    private boolean mGenericPaymentMethod;
    private boolean mGenericNativePaymentMethod;
    private boolean mSupportsRedeem;
    /**
     * Typed provider as parsed by Jackson; the raw backend string is kept separately in
     * mServerPaymentProviderString under server_payment_provider.
     */
    @JsonProperty("payment_provider")
    private final PaymentProviderType mPaymentProviderType;
    private final boolean mRemovePaymentMethod;
    private final boolean mTransactionWebViewAuth;
    private final boolean mSkipAuthorizationOnBooking;
    private final String mSmallIconUrl;
    private final String mLargeIconUrl;
    private final boolean mCreatePaymentSessionBeforeCharge;
    @JsonProperty("server_payment_provider")
    private final String mServerPaymentProviderString;

    /**
     * Parameter order differs from field order: the server provider string comes before the
     * web-view, skip-authorization and removal flags. Direct callers must follow this list, while
     * Jackson matches arguments by key.
     */
    @JsonCreator
    public PaymentMethodDetails(@JsonProperty("payment_method_type") PaymentMethodType paymentMethod,
                                @JsonProperty("credit_card_details") ViewableCardDetails viewableCardDetails,
                                @JsonProperty("is_default") boolean isDefault,
                                @JsonProperty("id") Long id,
                                @JsonProperty("payment_method_name") String name,
                                @JsonProperty("payment_method_email") String email,
                                @JsonProperty("generic_payment_method") boolean isGenericPaymentMethod,
                                @JsonProperty("is_generic_native_payment_method") boolean isGenericNativePaymentMethod,
                                @JsonProperty("supports_redeem") boolean supportsRedeem,
                                @JsonProperty("payment_provider") PaymentProviderType paymentProviderType,
                                @JsonProperty("server_payment_provider") String serverPaymentProviderString,
                                @JsonProperty("should_open_webview_before_transaction") boolean transactionWebViewAuth,
                                @JsonProperty("skip_authorization_on_booking") boolean skipAuthorizationOnBooking,
                                @JsonProperty("can_remove_payment_method") boolean removePaymentMethod,
                                @JsonProperty("small_icon_url") String smallIconUrl,
                                @JsonProperty("large_icon_url") String largeIconUrl,
                                @JsonProperty("create_payment_session_before_charge") boolean createPaymentSessionBeforeCharge) {
        mPaymentMethodType = paymentMethod;
        mViewableCardDetails = viewableCardDetails;
        mIsDefault = isDefault;
        mId = id;
        mName = name;
        mEmail = email;
        mGenericPaymentMethod = isGenericPaymentMethod;
        mGenericNativePaymentMethod = isGenericNativePaymentMethod;
        mSupportsRedeem = supportsRedeem;
        mPaymentProviderType = paymentProviderType;
        mRemovePaymentMethod = removePaymentMethod;
        mTransactionWebViewAuth = transactionWebViewAuth;
        mSkipAuthorizationOnBooking = skipAuthorizationOnBooking;
        mSmallIconUrl = smallIconUrl;
        mLargeIconUrl = largeIconUrl;
        mCreatePaymentSessionBeforeCharge = createPaymentSessionBeforeCharge;
        mServerPaymentProviderString = serverPaymentProviderString;
    }

    /**
     * Reports the can_remove_payment_method flag given at construction, which is false when the
     * key was absent.
     */
    public boolean canRemovePaymentMethod() {
        return mRemovePaymentMethod;
    }

    /**
     * May be null when the backend sent no payment_method_email; unlike id, no NON_NULL rule
     * applies to this key.
     */
    @Nullable
    @JsonProperty("payment_method_email")
    public String getEmail() {
        return mEmail;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("large_icon_url")
    public String getLargeIconUrl() {
        return mLargeIconUrl;
    }

    @JsonProperty("payment_method_name")
    public String getName() {
        return mName;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethod() {
        return mPaymentMethodType;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderType getPaymentProviderType() {
        return mPaymentProviderType;
    }

    /**
     * Returns the raw server provider string, not a PaymentProviderType; getPaymentProviderType
     * gives the typed value.
     */
    @JsonProperty("server_payment_provider")
    public String getServerPaymentProviderType() {
        return mServerPaymentProviderString;
    }

    @JsonProperty("small_icon_url")
    public String getSmallIconUrl() {
        return mSmallIconUrl;
    }

    /**
     * Null for methods parsed without credit_card_details, and NON_NULL then omits the key when
     * writing.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("credit_card_details")
    public ViewableCardDetails getViewableCardDetails() {
        return mViewableCardDetails;
    }

    public boolean isCreatePaymentSessionBeforeCharge() {
        return mCreatePaymentSessionBeforeCharge;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("is_default")
    public boolean isDefault() {
        return mIsDefault;
    }

    @JsonProperty("is_generic_native_payment_method")
    public boolean isGenericNativePaymentMethod() {
        return mGenericNativePaymentMethod;
    }

    @JsonProperty("generic_payment_method")
    public boolean isGenericPaymentMethod() {
        return mGenericPaymentMethod;
    }

    public boolean isSkipAuthorizationOnBooking() {
        return mSkipAuthorizationOnBooking;
    }

    @JsonProperty("supports_redeem")
    public boolean isSupportsRedeem() {
        return mSupportsRedeem;
    }

    @JsonProperty("should_open_webview_before_transaction")
    public boolean isTransactionWebViewAuth() {
        return mTransactionWebViewAuth;
    }

}

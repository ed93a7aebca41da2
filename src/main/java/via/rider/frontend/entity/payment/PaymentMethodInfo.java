/*
 * Describes a payment method the rider can add, as offered by the backend. It covers the type,
 * display name, purchase link, redeem and generic flags, provider, zip requirement, dynamic form
 * fields and icons. Jackson creates it through the fifteen-argument @JsonCreator constructor, and
 * two shorter constructors delegate to it with false or null for the omitted values. The
 * input_fields list is not a constructor argument and is filled afterwards through
 * setDynamicInputFields; the payment type and provider string can also be replaced through
 * setters. Two instances are equal when their payment method types are equal, so a set keeps one
 * entry per type.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentMethodInfo implements Serializable {

    @JsonProperty("dynamic_fields")
    private List<GenericPaymentField> mDynamicFields;
    /**
     * Assigned only through setDynamicInputFields, so it is null until that setter runs. Each map
     * in the list holds string keys and string values.
     */
    @JsonProperty("input_fields")
    private ArrayList<Map<String, String>> mDynamicInputFields;
    /**
     * Not final because setPaymentMethodType may replace it after construction. Doing so also
     * changes the results of equals and hashCode, so an instance changed while held in a
     * hash-based set or map will no longer be found under its old hash.
     */
    private PaymentMethodType mPaymentMethodType;
    private final String mName;
    @JsonProperty("purchase_link")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private final String mPurchaseLink;
    @JsonProperty("purchase_link_text")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private final String mPurchaseLinkText;
    private final boolean mSupportRedeem;
    private final String mPromoCodeFieldPlaceholder;
    private final boolean mGenericPaymentMethod;
    private final boolean mGenericNativePaymentMethod;
    /**
     * Raw provider string. getPaymentProviderType converts it on each call, and
     * setPaymentProviderType leaves it unchanged for null or empty input.
     */
    @JsonProperty("payment_provider")
    private String mPaymentProviderType;
    private final boolean mIsZipRequired;
    @JsonProperty("server_payment_provider")
    private final String mServerPaymentProviderString;
    @JsonProperty("server_payment_method_type")
    private final PaymentMethodType mServerPaymentMethodType;
    private final String mSmallIconUrl;
    private final String mLargeIconUrl;

    /**
     * Under Jackson's default settings an absent key leaves its argument at false or null. Name,
     * links, placeholder, server values, dynamic fields and icons may therefore all be null.
     */
    @JsonCreator
    public PaymentMethodInfo(@JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                             @JsonProperty("payment_method_name") String name,
                             @JsonProperty("purchase_link") String purchaseLink,
                             @JsonProperty("purchase_link_text") String purchaseLinkText,
                             @JsonProperty("supports_redeem") boolean supportRedeem,
                             @JsonProperty("promo_code_field_placeholder") String promoCodeFieldPlaceholder,
                             @JsonProperty("generic_payment_method") boolean genericPaymentMethod,
                             @JsonProperty("is_generic_native_payment_method") boolean genericNativePaymentMethod,
                             @JsonProperty("payment_provider") String paymentProviderType,
                             @JsonProperty("is_zip_code_required") boolean isZipRequired,
                             @JsonProperty("server_payment_provider") String serverPaymentProviderString,
                             @JsonProperty("server_payment_method_type") PaymentMethodType serverPaymentMethodType,
                             @JsonProperty("dynamic_fields") List<GenericPaymentField> dynamicFields,
                             @JsonProperty("small_icon_url") String smallIconUrl,
                             @JsonProperty("large_icon_url") String largeIconUrl) {
        this.mPaymentMethodType = paymentMethodType;
        this.mName = name;
        this.mPurchaseLink = purchaseLink;
        this.mPurchaseLinkText = purchaseLinkText;
        this.mSupportRedeem = supportRedeem;
        this.mPromoCodeFieldPlaceholder = promoCodeFieldPlaceholder;
        this.mGenericPaymentMethod = genericPaymentMethod;
        this.mGenericNativePaymentMethod = genericNativePaymentMethod;
        this.mPaymentProviderType = paymentProviderType;
        this.mIsZipRequired = isZipRequired;
        this.mServerPaymentProviderString = serverPaymentProviderString;
        this.mServerPaymentMethodType = serverPaymentMethodType;
        this.mDynamicFields = dynamicFields;
        this.mSmallIconUrl = smallIconUrl;
        this.mLargeIconUrl = largeIconUrl;
    }

    @JsonIgnore
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof PaymentMethodInfo)) {
            return false;
        }

        // Compares only payment method types: two PAYPAL infos with different names or links are
        // equal.
        return mPaymentMethodType.equals(((PaymentMethodInfo) other).getPaymentMethodType());
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        // Consistent with equals: the same type gives the same hash, and a null type hashes to 0.
        return mPaymentMethodType != null ? mPaymentMethodType.hashCode() : 0;
    }

    @JsonProperty("dynamic_fields")
    public List<GenericPaymentField> getDynamicFields() {
        return mDynamicFields;
    }

    @JsonProperty("input_fields")
    public ArrayList<Map<String, String>> getDynamicInputFields() {
        return mDynamicInputFields;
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
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }

    @JsonProperty("payment_provider")
    public String getPaymentProviderString() {
        return mPaymentProviderType;
    }

    /**
     * Passes the stored string to PaymentProviderType.forValue on every call, so the typed value
     * follows any later setPaymentProviderType.
     */
    public PaymentProviderType getPaymentProviderType() {
        return PaymentProviderType.forValue(mPaymentProviderType);
    }

    @JsonProperty("promo_code_field_placeholder")
    public String getPromoCodeFieldPlaceholder() {
        return mPromoCodeFieldPlaceholder;
    }

    /**
     * NON_NULL on these two getters omits purchase_link and purchase_link_text from output when
     * the backend sent none.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("purchase_link")
    public String getPurchaseLink() {
        return mPurchaseLink;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("purchase_link_text")
    public String getPurchaseLinkText() {
        return mPurchaseLinkText;
    }

    @JsonProperty("server_payment_method_type")
    public PaymentMethodType getServerPaymentMethodType() {
        return mServerPaymentMethodType;
    }

    @JsonProperty("server_payment_provider")
    public String getServerPaymentProviderType() {
        return mServerPaymentProviderString;
    }

    @JsonProperty("small_icon_url")
    public String getSmallIconUrl() {
        return mSmallIconUrl;
    }

    /**
     * Boxes the primitive flag, so this and the two Boolean getters below never return null.
     */
    @JsonProperty("is_generic_native_payment_method")
    public Boolean isGenericNativePaymentMethod() {
        return mGenericNativePaymentMethod;
    }

    @JsonProperty("generic_payment_method")
    public Boolean isGenericPaymentMethod() {
        return mGenericPaymentMethod;
    }

    @JsonProperty("supports_redeem")
    public Boolean isSupportRedeem() {
        return mSupportRedeem;
    }

    @JsonProperty("is_zip_code_required")
    public boolean isZipRequired() {
        return mIsZipRequired;
    }

    @JsonProperty("input_fields")
    public void setDynamicInputFields(ArrayList<Map<String, String>> dynamicInputFields) {
        mDynamicInputFields = dynamicInputFields;
    }

    @JsonProperty("payment_method_type")
    public void setPaymentMethodType(PaymentMethodType paymentMethodType) {
        mPaymentMethodType = paymentMethodType;
    }

    @JsonProperty("payment_provider")
    public void setPaymentProviderType(String paymentProviderType) {
        // Ignores null and empty strings so a present value is not wiped. With a stored, passing
        // an empty string keeps a, while passing b replaces it.
        if (paymentProviderType != null && !paymentProviderType.isEmpty()) {
            mPaymentProviderType = paymentProviderType;
        }
    }

    public PaymentMethodInfo(@JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                             @JsonProperty("payment_method_name") String name,
                             @JsonProperty("purchase_link") String purchaseLink,
                             @JsonProperty("purchase_link_text") String purchaseLinkText,
                             @JsonProperty("supports_redeem") boolean supportRedeem,
                             @JsonProperty("promo_code_field_placeholder") String promoCodeFieldPlaceholder,
                             @JsonProperty("generic_payment_method") boolean genericPaymentMethod,
                             @JsonProperty("is_generic_native_payment_method") boolean genericNativePaymentMethod,
                             @JsonProperty("payment_provider") String paymentProviderType,
                             @JsonProperty("is_zip_code_required") boolean isZipRequired,
                             @JsonProperty("server_payment_provider") String serverPaymentProviderString,
                             @JsonProperty("server_payment_method_type") PaymentMethodType serverPaymentMethodType,
                             @JsonProperty("dynamic_fields") List<GenericPaymentField> dynamicFields) {
        // Same as the full constructor, with both icon URLs set to null.
        this(paymentMethodType, name, purchaseLink, purchaseLinkText, supportRedeem,
                promoCodeFieldPlaceholder, genericPaymentMethod, genericNativePaymentMethod,
                paymentProviderType, isZipRequired, serverPaymentProviderString,
                serverPaymentMethodType, dynamicFields, null, null);
    }

    public PaymentMethodInfo(@JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                             @JsonProperty("payment_method_name") String name,
                             @JsonProperty("purchase_link") String purchaseLink,
                             @JsonProperty("purchase_link_text") String purchaseLinkText,
                             @JsonProperty("supports_redeem") boolean supportRedeem,
                             @JsonProperty("promo_code_field_placeholder") String promoCodeFieldPlaceholder,
                             @JsonProperty("generic_payment_method") boolean genericPaymentMethod,
                             @JsonProperty("payment_provider") String paymentProviderType,
                             @JsonProperty("is_zip_code_required") boolean isZipRequired) {
        // Fills the values this shorter form omits: the native generic flag becomes false, and
        // server provider, server method type, dynamic fields and both icon URLs become null.
        this(paymentMethodType, name, purchaseLink, purchaseLinkText, supportRedeem,
                promoCodeFieldPlaceholder, genericPaymentMethod, false,
                paymentProviderType, isZipRequired, null, null, null,
                null, null);
    }
}

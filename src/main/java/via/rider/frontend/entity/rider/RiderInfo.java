/*
 * Carries the details sent for a rider: name, contact, password, an optional photo, activation and
 * promo codes, a payment method, optional external login details and the list of accepted
 * agreements. Values come in through the JSON creator and go out through getters bound to the same
 * keys. Only the payment method can be replaced afterwards, through its setter; the other fields
 * are set once in the constructor. Keys marked NON_NULL are dropped from output when null, while
 * the rest are written even when null.
 */
package via.rider.frontend.entity.rider;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;

public class RiderInfo implements Serializable {

    private final PersonName personName;
    private final ContactDetails contactDetails;
    private final String password;

    /**
     * photo_blob, activation_code, promo_code and external_login_details carry NON_NULL on both
     * the field and the getter, so each is omitted rather than written as null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("photo_blob")
    private final String photoBlob;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("activation_code")
    private final String activationCode;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("promo_code")
    private final String promoCode;

    /**
     * Not final, because setPaymentMethodForInit can replace it after construction; the getter and
     * the setter share the payment_method_details key.
     */
    private PaymentMethodForInit mPaymentMethodDetails;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("external_login_details")
    private final ExternalLoginDetails mExternalLoginDetails;

    /**
     * Holds the list reference passed to the constructor, and the getter returns that same
     * reference, so a caller's changes to the list show in this object.
     */
    private List<String> acceptedAgreements;

    @JsonCreator
    public RiderInfo(@JsonProperty("name") PersonName personName,
                     @JsonProperty("contact") ContactDetails contactDetails,
                     @JsonProperty("password") String password,
                     @JsonProperty("photo_blob") String photoBlob,
                     @JsonProperty("activation_code") String activationCode,
                     @JsonProperty("promo_code") String promoCode,
                     @JsonProperty("payment_method_details") PaymentMethodForInit paymentMethod,
                     @Nullable @JsonProperty("external_login_details") ExternalLoginDetails loginDetails,
                     @JsonProperty("accepted_agreements") List<String> acceptedAgreements) {
        this.personName = personName;
        this.contactDetails = contactDetails;
        this.password = password;
        this.photoBlob = photoBlob;
        this.activationCode = activationCode;
        this.promoCode = promoCode;
        mPaymentMethodDetails = paymentMethod;
        mExternalLoginDetails = loginDetails;
        this.acceptedAgreements = acceptedAgreements;
    }

    @JsonProperty("accepted_agreements")
    public List<String> getAcceptedAgreements() {
        return acceptedAgreements;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("activation_code")
    public String getActivationCode() {
        return activationCode;
    }

    @JsonProperty("contact")
    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("external_login_details")
    public ExternalLoginDetails getExternalLoginDetails() {
        return mExternalLoginDetails;
    }

    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    @JsonProperty("payment_method_details")
    public PaymentMethodForInit getPaymentMethodForInit() {
        return mPaymentMethodDetails;
    }

    @JsonProperty("name")
    public PersonName getPersonName() {
        return personName;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("photo_blob")
    public String getPhotoBlob() {
        return photoBlob;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("promo_code")
    public String getPromoCode() {
        return promoCode;
    }

    /**
     * Lets a caller attach or swap the payment method on an object that is already built, before
     * it is serialized. Passing null makes payment_method_details be written as null, since this
     * key has no NON_NULL rule.
     */
    @JsonProperty("payment_method_details")
    public void setPaymentMethodForInit(PaymentMethodForInit paymentMethodForInit) {
        mPaymentMethodDetails = paymentMethodForInit;
    }
}

/*
 * Carries account data (names, contact, password, two credit-card strings, a Braintree public key
 * and a billing type) between Android components through Parcelable, and is also Serializable.
 * writeToParcel and the private Parcel constructor must use the same order: eight strings, then
 * the billing type as an int ordinal. A null billing type is written as REQUIRED's ordinal, so a
 * round trip turns null into REQUIRED. getFullName formats the first and last name with the rider
 * configuration and is kept out of JSON by @JsonIgnore.
 */
package via.rider.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.person.PersonName;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.PersonNameFormatter;

public class AccountInfoParcel implements Parcelable, Serializable {

    private String firstName;


    private String lastName;

    private String email;

    private String cellPhone;

    private String password;

    private String aboveCreditCard;

    private String belowCreditCard;

    private String braintreePublicKey;

    private BillingType billingType;

    public String getAboveCreditCard() {
        return aboveCreditCard;
    }

    public String getBelowCreditCard() {
        return belowCreditCard;
    }

    public BillingType getBillingType() {
        return billingType;
    }

    public String getBraintreePublicKey() {
        return braintreePublicKey;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public @JsonIgnore
    String getFullName(Context context) {
        // The third PersonName component is passed as null, so only the first and last name take
        // part in formatting.
        return PersonNameFormatter.formatUserName(context, RiderConfigurationRepository.getInstance(context) ,  new PersonName(firstName, lastName, null));
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassword () { return password; }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(cellPhone);
        dest.writeString(password);
        dest.writeString(aboveCreditCard);
        dest.writeString(belowCreditCard);
        dest.writeString(braintreePublicKey);
        // The enum is stored by ordinal, so reordering BillingType constants changes the meaning
        // of any parcel written before the change.
        if (billingType != null) {
            dest.writeInt(billingType.ordinal());
        } else {
            dest.writeInt(BillingType.REQUIRED.ordinal());
        }
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AccountInfoParcel> CREATOR = new Parcelable.Creator<AccountInfoParcel>() {
        @Override
        public AccountInfoParcel createFromParcel(Parcel in) {
            return new AccountInfoParcel(in);
        }

        @Override
        public AccountInfoParcel[] newArray(int size) {
            return new AccountInfoParcel[size];
        }
    };

    public AccountInfoParcel(String firstName, String lastName, String email, String cellPhone, String password,
            String aboveCreditCard, String belowCreditCard, String braintreePublicKey, BillingType billingType) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.cellPhone = cellPhone;
        this.password = password;
        this.aboveCreditCard = aboveCreditCard;
        this.belowCreditCard = belowCreditCard;
        this.braintreePublicKey = braintreePublicKey;
        this.billingType = billingType;
    }

    private AccountInfoParcel(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        cellPhone = in.readString();
        password = in.readString();
        aboveCreditCard = in.readString();
        belowCreditCard = in.readString();
        braintreePublicKey = in.readString();
        // An ordinal outside BillingType.values() throws ArrayIndexOutOfBoundsException here.
        billingType = BillingType.values()[in.readInt()];
    }
}

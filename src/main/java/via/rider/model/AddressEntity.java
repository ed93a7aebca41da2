/*
 * Models an address as three text forms (default, short and proposal) plus an optional Google
 * location type, mapped to snake_case JSON keys by Jackson annotations. Jackson builds instances
 * through the four-argument @JsonCreator constructor. The other constructors derive the forms from
 * a single string or from parsed AddressFields. equals and hashCode cover all four fields, so
 * entities that differ only in location type are unequal, while toString leaves the type out. The
 * setters make instances mutable, so changing a field changes the hash of an entity held in a
 * hash-based collection.
 */
package via.rider.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

import via.rider.frontend.entity.google.Geometry;
import via.rider.util.address.builder.AddressFields;

public class AddressEntity implements Serializable {
    @JsonProperty("default_address")
    @Nullable
    private String mDefaultAddress;
    @JsonProperty("short_address")
    @Nullable
    private String mShortAddress;
    @JsonProperty("proposal_address")
    @Nullable
    private String mProposalAddress;
    /**
     * With NON_NULL, location_type is left out of the output when it is null.
     */
    @JsonProperty("location_type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Geometry.GoogleLocationType mLocationType;

    public AddressEntity() {}


    public AddressEntity(@JsonProperty("default_address") String defaultAddress, @JsonProperty("short_address") String shortAddress, @JsonProperty("proposal_address") String proposalAddress) {
        mDefaultAddress = defaultAddress;
        mShortAddress = shortAddress;
        mProposalAddress = proposalAddress;
    }

    @JsonCreator
    public AddressEntity(@JsonProperty("default_address") String defaultAddress, @JsonProperty("short_address") String shortAddress, @JsonProperty("proposal_address") String proposalAddress, @JsonProperty("location_type") Geometry.GoogleLocationType locationType) {
        // Reuses the three-string constructor, then adds the location type.
        this(defaultAddress, shortAddress, proposalAddress);

        mLocationType = locationType;
    }

    public AddressEntity(String defaultAddress, AddressFields addressFields, Geometry.GoogleLocationType locationType) {
        mDefaultAddress = defaultAddress;
        // addressFields must be non-null because its route is read directly. The route becomes the
        // short form, and the proposal form copies the default.
        mShortAddress = addressFields.route;
        mProposalAddress = mDefaultAddress;
        mLocationType = locationType;
    }

    public AddressEntity(String defaultAddress) {
        // Example: new AddressEntity("5 Main St") sets all three forms to "5 Main St" and leaves
        // the location type null.
        this(defaultAddress, defaultAddress, defaultAddress);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes instead of using instanceof means a subclass instance is never equal
        // to a plain AddressEntity.
        if (o == null || getClass() != o.getClass()) return false;

        AddressEntity that = (AddressEntity) o;

        return Objects.equals(mDefaultAddress, that.mDefaultAddress) &&
                Objects.equals(mShortAddress, that.mShortAddress) &&
                Objects.equals(mProposalAddress, that.mProposalAddress) &&
                mLocationType == that.mLocationType;
    }

    @Nullable
    @JsonProperty("default_address")
    public String getDefaultAddress() {
        return mDefaultAddress;
    }


    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("location_type")
    public Geometry.GoogleLocationType getLocationType() {
        return mLocationType;
    }

    @Nullable
    @JsonProperty("proposal_address")
    public String getProposalAddress() {
        return mProposalAddress;
    }

    @Nullable
    @JsonProperty("short_address")
    public String getShortAddress() {
        return mShortAddress;
    }

    @Override
    public int hashCode() {

        return Objects.hash(mDefaultAddress, mShortAddress, mProposalAddress, mLocationType);
    }

    public void setDefaultAddress(String defaultAddress) {
        mDefaultAddress = defaultAddress;
    }

    public void setLocationType(Geometry.GoogleLocationType locationType) {
        mLocationType = locationType;
    }

    public void setProposalAddress(String proposalAddress) {
        mProposalAddress = proposalAddress;
    }

    public void setShortAddress(String shortAddress) {
        mShortAddress = shortAddress;
    }

    @Override
    @JsonIgnore
    public String toString() {
        return "mDefaultAddress = " + mDefaultAddress + " mShortAddress = " + mShortAddress +
                " mProposalAddress = " + mProposalAddress;
    }
}

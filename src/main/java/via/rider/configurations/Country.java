/*
 * Describes a country by name, ISO code, phone code and icon name. Jackson builds it through the
 * annotated constructor. The other constructor takes a drawable id directly, and setFlagResId can
 * change that id later. Countries sort by name without regard to case.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Locale;

public class Country implements Serializable, Comparable<Country> {

    private final String name;
    private final String iso;
    private final String phoneCode;
    private final String iconName;
    private int mFlagResId;

    /**
     * Used for a locally defined country: iconName is left null and the flag comes from the given
     * drawable id.
     */
    public Country(String name, String iso, String phoneCode, int resIconId) {
        this.name = name;
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.iconName = null;
        mFlagResId = resIconId;
    }

    public int getFlagResId() {
        return mFlagResId;
    }

    @JsonProperty("icon_name")
    public String getIconName() {
        return iconName;
    }

    @JsonProperty("iso")
    public String getIso() {
        return iso;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("phone_code")
    public String getPhoneCode() {
        return phoneCode;
    }

    public void setFlagResId(int flagResId) {
        mFlagResId = flagResId;
    }

    @Override
    public int compareTo(Country o) {
        // Lowercasing with Locale.ENGLISH keeps the order the same on devices whose default locale
        // maps case differently, such as Turkish dotted and dotless i. A null name on either side
        // throws NullPointerException.
        return getName().toLowerCase(Locale.ENGLISH).compareTo(o.getName().toLowerCase(Locale.ENGLISH));
    }

    /**
     * Jackson's entry point; mFlagResId stays 0 until setFlagResId is called.
     */
    @JsonCreator
    public Country(@JsonProperty("name") String name, @JsonProperty("iso") String iso,
            @JsonProperty("phone_code") String phoneCode, @JsonProperty("icon_name") String iconName) {
        this.name = name;
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.iconName = iconName;
    }
}

/*
 * Flattens a geocoding result into named string fields by scanning the type list of each address
 * component. It also supplies the city fallback and the country test that the formatters and the
 * factory rely on.
 */
package via.rider.util.address.builder;

import android.text.TextUtils;

import via.rider.frontend.entity.google.AddressComponent;
import via.rider.frontend.entity.google.GeocodingResult;

public class AddressFields {

    /**
     * Every field starts as "", so a component the geocoder leaves out gives an empty, non-null
     * value, and formatters drop it with TextUtils.isEmpty.
     */
    public String streetNumber = "";
    public String route = "";
    public String locality = "";
    public String adminAreaLevel1 = "";
    public String subpremise = "";
    public String premise = "";
    public String countryCode = "";

    public String subLocalityLevel4 = "";
    public String subLocality = "";
    public String subLocalityLevel3 = "";
    public String subLocalityLevel2 = "";

    /**
     * Every type of every component is checked, so a component listing several known types fills
     * each matching field. A later component of the same type overwrites an earlier one. Only the
     * country uses the short name, because that gives the two-letter code that Country.getIso is
     * compared with.
     */
    public AddressFields(GeocodingResult geocodingResult) {
        for (AddressComponent addressComponent : geocodingResult.getAddressComponents()) {
            for (String type : addressComponent.getTypes()) {
                if ("street_number".contentEquals(type)) {
                    streetNumber = addressComponent.getLongName();
                } else if ("route".contentEquals(type)) {
                    route = addressComponent.getLongName();
                } else if ("locality".contentEquals(type)) {
                    locality = addressComponent.getLongName();
                } else if ("administrative_area_level_1".contentEquals(type)) {
                    adminAreaLevel1 = addressComponent.getLongName();
                } else if ("subpremise".contentEquals(type)) {
                    subpremise = addressComponent.getLongName();
                } else if ("country".contentEquals(type)) {
                    countryCode = addressComponent.getShortName();
                } else if ("sublocality_level_4".contentEquals(type)) {
                    subLocalityLevel4 = addressComponent.getLongName();
                } else if ("sublocality_level_3".contentEquals(type)) {
                    subLocalityLevel3 = addressComponent.getLongName();
                } else if ("sublocality_level_2".contentEquals(type)) {
                    subLocalityLevel2 = addressComponent.getLongName();
                } else if ("sublocality".contentEquals(type)) {
                    subLocality = addressComponent.getLongName();
                } else if ("premise".contentEquals(type)) {
                    premise = addressComponent.getLongName();
                }
            }
        }
    }

    /**
     * Falls back to the first-level administrative area when locality is empty; for example,
     * locality "" with adminAreaLevel1 "Tokyo" gives "Tokyo".
     */
    public String getCity() {
        return TextUtils.isEmpty(locality) ? adminAreaLevel1 : locality;
    }

    /**
     * Uses an exact, case-sensitive comparison and returns on the first hit. It returns false when
     * no countries are passed or when countryCode matches none of them.
     */
    boolean matchesCountry(AddressBuilderFactory.Country... countries) {
        for (AddressBuilderFactory.Country country : countries) {
            if (country.getIso().contentEquals(countryCode)) {
                return true;
            }
        }
        return false;
    }
}

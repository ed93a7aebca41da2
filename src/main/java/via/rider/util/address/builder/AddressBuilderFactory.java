/*
 * Picks an AddressFormatter for a parsed geocoding address. The country code in AddressFields
 * selects one of four layouts, and a platform config flag can wrap that choice so a subpremise is
 * put in front. Callers get a formatter back and then call format(fields) on it themselves.
 */
package via.rider.util.address.builder;

import via.rider.managers.PlatformConfigManager;
import via.rider.util.address.builder.formatter.GenericAddressFormatter;
import via.rider.util.address.builder.formatter.JapaneseAddressFormatter;
import via.rider.util.address.builder.formatter.MiddleEastAddressFormatter;
import via.rider.util.address.builder.formatter.StreetFirstAddressFormatter;
import via.rider.util.address.builder.formatter.SubpremiseAddressFormatter;

public class AddressBuilderFactory {

    /**
     * Each constant holds the two-letter code that AddressFields.matchesCountry compares exactly
     * against the geocoder's short country name.
     */
    public enum Country {
        Brazil("BR"),
        Germany("DE"),
        Israel("IL"),
        Indonesia("ID"),
        Japan("JP"),
        Saudi("SA"),
        Dubai("AE");

        private final String iso;

        Country(String iso) {
            this.iso = iso;
        }

        public String getIso() {
            return iso;
        }
    }

    /**
     * The checks run in order and the first match wins. Any code outside the three groups,
     * including an empty one, goes to the generic layout; for example, "AE" fails the first two
     * checks and gets MiddleEastAddressFormatter.
     */
    private static AddressFormatter selectFormatter(AddressFields fields) {
        AddressFormatter formatter;
        if (fields.matchesCountry(Country.Japan)) {
            formatter = new JapaneseAddressFormatter();
        } else if (fields.matchesCountry(Country.Germany, Country.Israel, Country.Indonesia, Country.Brazil)) {
            formatter = new StreetFirstAddressFormatter();
        } else if (fields.matchesCountry(Country.Saudi, Country.Dubai)) {
            formatter = new MiddleEastAddressFormatter();
        } else {
            formatter = new GenericAddressFormatter();
        }
        return formatter;
    }

    /**
     * Returns a formatter, not a string. The config flag is read on every call, so the wrapping
     * always follows the current setting.
     */
    public static AddressFormatter format(AddressFields fields) {
        AddressFormatter formatter = selectFormatter(fields);
        if (PlatformConfigManager.SetPickupDropoffHelper.isPremiseShownBeforeAddress()) {
            formatter = new SubpremiseAddressFormatter(formatter);
        }
        return formatter;
    }
}

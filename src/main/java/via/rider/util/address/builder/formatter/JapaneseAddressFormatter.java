/*
 * Formats addresses from locality and sublocality levels 2 to 4, ignoring street fields. The order
 * and separators depend on the device language, read once when the formatter is created.
 */
package via.rider.util.address.builder.formatter;

import android.text.TextUtils;

import java.util.Locale;

import via.rider.util.address.builder.AddressFields;
import via.rider.util.address.builder.AddressFormatter;

public class JapaneseAddressFormatter implements AddressFormatter {

    /**
     * Read once per instance, so a language change only affects formatters built afterwards; the
     * factory builds a new one on each call.
     */
    private String language = Locale.getDefault().getISO3Language();

    @Override
    public String format(AddressFields fields) {
        String city = fields.locality;
        String subLocality4 = fields.subLocalityLevel4;
        String subLocality3 = fields.subLocalityLevel3;
        String subLocality = fields.subLocalityLevel2;

        // Japanese locale: largest unit first, no separators
        if (language.contentEquals("jpn")) {
            return city + subLocality + subLocality3 + subLocality4;
        }

        // For any other language the smallest unit comes first, joined by spaces with a comma
        // before the city. For example, "1", "2" and "Ginza" with locality "Chuo" give "1 2 Ginza,
        // Chuo". Locality is used directly, without getCity's fallback.
        return (TextUtils.isEmpty(subLocality4) ? "" : subLocality4 + " ")
                + (TextUtils.isEmpty(subLocality3) ? "" : subLocality3 + " ")
                + (TextUtils.isEmpty(subLocality) ? "" : subLocality + ", ")
                + city;
    }
}

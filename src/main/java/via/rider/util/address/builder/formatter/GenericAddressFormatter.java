/*
 * Formats number-first, as in "12 Main St, Springfield". An empty number or route is dropped
 * together with its separator, and the city comes from getCity.
 */
package via.rider.util.address.builder.formatter;

import android.text.TextUtils;

import via.rider.util.address.builder.AddressFields;
import via.rider.util.address.builder.AddressFormatter;

public class GenericAddressFormatter implements AddressFormatter {

    @Override
    public String format(AddressFields fields) {
        return (TextUtils.isEmpty(fields.streetNumber) ? "" : fields.streetNumber + " ")
                + (TextUtils.isEmpty(fields.route) ? "" : fields.route + ", ")
                + fields.getCity();
    }
}

/*
 * Formats route-first, as in "Hauptstrasse 5, Berlin". An empty route or number is dropped with
 * its separator, and the city comes from getCity with its admin-area fallback.
 */
package via.rider.util.address.builder.formatter;

import android.text.TextUtils;

import via.rider.util.address.builder.AddressFields;
import via.rider.util.address.builder.AddressFormatter;

public class StreetFirstAddressFormatter implements AddressFormatter {

    @Override
    public String format(AddressFields fields) {
        return (TextUtils.isEmpty(fields.route) ? "" : fields.route + " ")
                + (TextUtils.isEmpty(fields.streetNumber) ? "" : fields.streetNumber + ", ")
                + fields.getCity();
    }
}

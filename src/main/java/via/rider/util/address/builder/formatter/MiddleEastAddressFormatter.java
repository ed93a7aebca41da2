/*
 * Formats number-first like the generic layout, but fills gaps from other fields: premise stands
 * in for a missing street number, and sublocality for a missing route.
 */
package via.rider.util.address.builder.formatter;

import android.text.TextUtils;

import via.rider.util.address.builder.AddressFields;
import via.rider.util.address.builder.AddressFormatter;

public class MiddleEastAddressFormatter implements AddressFormatter {

    @Override
    public String format(AddressFields fields) {
        String streetNumber = TextUtils.isEmpty(fields.streetNumber) ? fields.premise : fields.streetNumber;
        String route = TextUtils.isEmpty(fields.route) ? fields.subLocality : fields.route;

        // Ends with locality itself rather than getCity, so the admin area is never used here.
        return (TextUtils.isEmpty(streetNumber) ? "" : streetNumber + " ")
                + (TextUtils.isEmpty(route) ? "" : route + ", ")
                + fields.locality;
    }
}

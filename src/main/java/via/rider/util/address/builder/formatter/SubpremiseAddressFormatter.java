/*
 * Wraps another formatter and puts the subpremise in front of its output, as in "4B, 12 Main St,
 * Springfield". With no subpremise, the wrapped formatter's string is returned unchanged.
 */
package via.rider.util.address.builder.formatter;

import android.text.TextUtils;

import via.rider.util.address.builder.AddressFields;
import via.rider.util.address.builder.AddressFormatter;

public class SubpremiseAddressFormatter implements AddressFormatter {

    private final AddressFormatter delegate;

    public SubpremiseAddressFormatter(AddressFormatter delegate) {
        this.delegate = delegate;
    }

    @Override
    public String format(AddressFields fields) {
        String address = delegate.format(fields);
        return !TextUtils.isEmpty(fields.subpremise) ? fields.subpremise + ", " + address : address;
    }
}

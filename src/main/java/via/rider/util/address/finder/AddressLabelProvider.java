/*
 * Supplies a text label for a given address type.
 */
package via.rider.util.address.finder;

import via.rider.model.AddressType;

public interface AddressLabelProvider {
    String getLabel(AddressType addressType);
}

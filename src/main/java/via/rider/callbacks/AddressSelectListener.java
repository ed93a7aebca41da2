/*
 * Passes a chosen AddressEntity back to the registered listener.
 */
package via.rider.callbacks;

import via.rider.model.AddressEntity;

public interface AddressSelectListener {

    void onAddressSelected(AddressEntity address);
}

/*
 * Carries an address string together with its AddressType; both are set once in the constructor
 * and returned as given, and neither is checked for null.
 */
package via.rider.eventbus.event;

import via.rider.model.AddressType;

public class AddressEvent {
    private AddressType addressType;
    private String address;

    public AddressEvent(AddressType addressType,String address) {
        this.addressType = addressType;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public AddressType getAddressType() {
        return addressType;
    }

}

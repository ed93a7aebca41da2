package via.rider.util;

import via.rider.model.AddressType;

/**
 * Singleton holding the selected address type and the number of selections.
 */
public class AddressTypeSelection {

    private AddressType addressType;
    private int selectionCount = 0;

    /**
     * Lazily created with no locking, so this singleton is only meant for use from one thread.
     */
    private static AddressTypeSelection instance;


    private AddressTypeSelection() {
        reset();
    }

    public static AddressTypeSelection getInstance() {
        if(instance == null) {
            instance = new AddressTypeSelection();
        }

        return instance;
    }

    /**
     * resets the selection and count to null and zero respectively.
     */
    public void reset() {
        addressType = null;
        selectionCount = 0;
    }

    public AddressType getAddressType(){
        return addressType;
    }

    public int getSelectionCount() {
        return selectionCount;
    }

    /**
     * Sets the address type as well as increment the selection count.
     */
    public void setAddressType(AddressType addressType){
        this.addressType = addressType;
        // Each call adds one to the count, even when the same type is set again.
        selectionCount++;
    }
}

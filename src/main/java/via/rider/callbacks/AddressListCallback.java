/*
 * Delivers the result of an address lookup as android Address objects; the list is @Nullable, so
 * handle null as well as empty.
 */
package via.rider.callbacks;

import android.location.Address;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public interface AddressListCallback {

    void onAddressesFound(@Nullable ArrayList<Address> addresses);
}

/*
 * Reads a single flag from its own preferences file, named by PREFS and handed to the
 * BaseRepository constructor; this class has no setter for it.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Address selection settings: whether the pickup is the address being edited.
 */
public class AddressSelectionSettings extends BaseRepository {

    private static final String PREFS = "via.rider.repository.ADDRESS_SELECTION_PREFS";
    private static final String PICKUP_EDITING = "via.rider.repository.PICKUP_EDITING";

    public AddressSelectionSettings(Context context) {
        super(context, PREFS);
    }

    public boolean isPickupEditing() {
        // False is the default passed in, returned when nothing is stored under the key.
        return getBoolean(PICKUP_EDITING, false);
    }
}

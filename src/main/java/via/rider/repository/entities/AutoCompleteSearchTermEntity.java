/*
 * Room row pairing a typed search term with the address type it was typed for.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table of the last search term typed for an address; the type is the AddressType ordinal
 * (0 pickup, 1 dropoff).
 */
@Entity
public class AutoCompleteSearchTermEntity {

    /**
     * The term itself is the primary key, so the table holds each term only once, whatever its
     * address type. Storing "cafe" for a dropoff therefore collides with an existing "cafe" row
     * for a pickup.
     */
    @NonNull
    @PrimaryKey
    private String searchTerm;
    /**
     * An AddressType ordinal; for example, 1 marks a dropoff term.
     */
    private int autoCompleteAddressType;

    public AutoCompleteSearchTermEntity(@NonNull String searchTerm, int autoCompleteAddressType) {
        this.searchTerm = searchTerm;
        this.autoCompleteAddressType = autoCompleteAddressType;
    }

    @NonNull
    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(@NonNull String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public int getAutoCompleteAddressType() {
        return autoCompleteAddressType;
    }

    public void setAutoCompleteAddressType(int autoCompleteAddressType) {
        this.autoCompleteAddressType = autoCompleteAddressType;
    }
}

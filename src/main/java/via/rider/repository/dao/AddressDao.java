/*
 * Room data-access interface for saved addresses and autocomplete search terms, where a type value
 * of 0 selects the pickup side and 1 the dropoff side. Inserts overwrite rows with a clashing key,
 * and the delete queries clear one side or the whole table.
 */
package via.rider.repository.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Single;

import java.util.List;

import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

@Dao
public interface AddressDao {

    @Query("SELECT * FROM addressentity")
    List<AddressEntity> getAll();

    /**
     * With REPLACE, an entity whose primary key already exists overwrites the stored row rather
     * than failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AddressEntity> addressEntityList);

    /**
     * The search-term table is keyed on searchTerm, so saving the same term for the other side
     * replaces the row and moves it to that side.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveAndReplaceSearchTerm(AutoCompleteSearchTermEntity autoCompleteSearchTermEntity);

    @Query("DELETE FROM addressentity")
    void deleteAll();

    @Query("DELETE FROM addressentity WHERE addressType == 0")
    void deleteAllPickupList();

    @Query("DELETE FROM addressentity WHERE addressType == 1")
    void deleteAllDopoffList();

    @Query("DELETE FROM autocompletesearchtermentity WHERE autoCompleteAddressType == 0")
    void deletePickupSearchTerm();

    @Query("DELETE FROM autocompletesearchtermentity WHERE autoCompleteAddressType == 1")
    void deleteDropoffSearchTerm();

    @Query("DELETE FROM autocompletesearchtermentity")
    void deleteAllSearchTerms();

    /**
     * These return the Single type, so results arrive through it rather than as a direct value like
     * getAll.
     */
    @Query("SELECT * FROM addressentity WHERE addressType == 0")
    List<AddressEntity> getPickupList();

    @Query("SELECT * FROM addressentity WHERE addressType == 1")
    List<AddressEntity> getDropoffList();

    /**
     * Declared to return one entity although several rows may match; the query returns no row when
     * nothing matches, so callers should allow for null.
     */
    @Query("SELECT * FROM autocompletesearchtermentity WHERE autoCompleteAddressType == 0")
    AutoCompleteSearchTermEntity getPickupSavedSearchTerm();

    @Query("SELECT * FROM autocompletesearchtermentity WHERE autoCompleteAddressType == 1")
    AutoCompleteSearchTermEntity getDropoffSavedSearchTerm();
}

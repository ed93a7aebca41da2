/*
 * Room access to cached place rows looked up by placeId: read them all or one, upsert by
 * replacing, and delete by entity.
 */
package via.rider.repository.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import via.rider.repository.entities.GooglePlaceEntity;

@Dao
public interface GooglePlacesDao {

    @Query("SELECT * FROM GooglePlaceEntity")
    List<GooglePlaceEntity> getAllPlaces();

    /**
     * Returns null when no row has this placeId.
     */
    @Query("SELECT * FROM GooglePlaceEntity WHERE placeId = :placeId")
    GooglePlaceEntity getPlace(String placeId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(GooglePlaceEntity googlePlaceEntity);

    /**
     * Room matches the row to delete by the entity's primary key.
     */
    @Delete
    void deletePlace(GooglePlaceEntity googlePlaceEntity);
}

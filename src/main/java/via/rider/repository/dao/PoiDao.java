/*
 * Room queries over the POI table. Each list query comes both as a one-shot List and as LiveData,
 * which Room runs again whenever the table changes. The 0/1 columns isFavorite and isOnMap select
 * the favorite subset and the map subset.
 */
package via.rider.repository.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import via.rider.repository.entities.PoiEntity;

@Dao
public interface PoiDao {

    @Query("SELECT * FROM poientity")
    List<PoiEntity> getPoiList();

    @Query("SELECT * FROM poientity")
    LiveData<List<PoiEntity>> getPoiListAsync();

    @Query("SELECT * FROM poientity WHERE isFavorite = 1")
    List<PoiEntity> getFavoritePoiList();

    @Query("SELECT * FROM poientity WHERE isFavorite = 1")
    LiveData<List<PoiEntity>> getFavoritePoiListAsync();

    @Query("SELECT * FROM poientity WHERE isOnMap = 1")
    List<PoiEntity> getMapPoiList();

    @Query("SELECT * FROM poientity WHERE isOnMap = 1")
    LiveData<List<PoiEntity>> getMapPoiListAsync();

    /**
     * Returns null when no POI has this id.
     */
    @Query("SELECT * FROM poientity WHERE poiId = :id")
    PoiEntity getPoiById(String id);

    /**
     * Rows whose primary key already exists are replaced. Stored rows missing from the list are
     * kept unless deleteAll runs first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PoiEntity> poiEntities);

    @Delete
    void delete(PoiEntity poiEntity);

    @Query("DELETE FROM poientity")
    void deleteAll();
}

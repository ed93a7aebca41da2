/*
 * Room access to the seasonal theme's three tables: config rows, icons by name and colors by name.
 * Each insert replaces a row with the same primary key (version for configs, name for icons and
 * colors). Each table also has a delete-all.
 */
package via.rider.repository.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

@Dao
public interface SeasonalConfigDao {

    /**
     * Returns every stored config; since rows are keyed by version, several versions can sit side
     * by side until deleteSeasonalConfig clears them.
     */
    @Query("SELECT * FROM SeasonalConfigEntity")
    List<SeasonalConfigEntity> getSeasonalConfig();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSeasonalConfig(SeasonalConfigEntity seasonalConfigEntity);

    @Query("DELETE FROM SeasonalConfigEntity")
    void deleteSeasonalConfig();

    /**
     * name is CustomIconEntity's primary key, so the list holds zero or one item.
     */
    @Query("SELECT * FROM CustomIconEntity WHERE name = :name")
    List<CustomIconEntity> getCustomIcon(String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIcon(CustomIconEntity customIconEntity);

    @Delete
    void deleteCustomIcon(CustomIconEntity customIconEntity);

    @Query("DELETE FROM CustomIconEntity")
    void deleteAllCustomIcons();

    /**
     * name is CustomColorEntity's primary key, so at most one color comes back.
     */
    @Query("SELECT * FROM CustomColorEntity WHERE name = :name")
    List<CustomColorEntity> getCustomColor(String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertColor(CustomColorEntity customColorEntity);

    @Delete
    void deleteCustomColor(CustomColorEntity customColorEntity);

    @Query("DELETE FROM CustomColorEntity")
    void deleteAllCustomColors();
}

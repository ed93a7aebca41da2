/*
 * Declares the Room database over eight entity tables and exposes five DAOs, whose implementations
 * Room generates. The icon and color tables have no DAO of their own here; they are reached
 * through SeasonalConfigDao. Raising the version number needs a migration to the new number,
 * because Room otherwise cannot open an existing database at an older version. exportSchema is
 * off, so no schema file is written at build time.
 */
package via.rider.repository;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import via.rider.repository.dao.AddressDao;
import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.dao.GooglePlacesDao;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.dao.SeasonalConfigDao;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.ExpenseCodeEntity;
import via.rider.repository.entities.GooglePlaceEntity;
import via.rider.repository.entities.PoiEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

/**
 * The app's Room database; version 14 is the last step of ViaRiderDatabaseManager's migrations.
 */
@Database(entities = {AddressEntity.class, AutoCompleteSearchTermEntity.class,
        SeasonalConfigEntity.class, CustomIconEntity.class, CustomColorEntity.class,
        GooglePlaceEntity.class, ExpenseCodeEntity.class, PoiEntity.class},
        version = 14, exportSchema = false)
public abstract class ViaRiderDatabase extends RoomDatabase {

    public abstract AddressDao getAddressDao();

    public abstract SeasonalConfigDao getSeasonalConfigDao();

    public abstract GooglePlacesDao getGooglePlacesDao();

    public abstract ExpenseCodeDao getExpenseCodeDao();

    public abstract PoiDao getPoiDao();
}

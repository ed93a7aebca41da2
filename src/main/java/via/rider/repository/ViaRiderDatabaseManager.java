package via.rider.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Room;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

/**
 * This class hold the database as  signalton so it can be reached from everywhere.
 * This allows the easy addition of DAO's
 */

public class ViaRiderDatabaseManager {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(ViaRiderDatabaseManager.class);

    /**
     * This is the static instance that is going to be global for the app
     */
    private static ViaRiderDatabaseManager ourInstance;

    /**
     * This is the database that is going to be used through out all the app
     */
    private ViaRiderDatabase mDatabase;

    /**
     * This is the name of the databse
     */
    private static final String DB_NAME = "via_rider_db";

    /**
     * Each list holds the SQL that takes the schema from the first version in its name to the
     * second; initDb wraps each one in a ViaMigration for that step.
     */
    private final List<String> MIGRATION_13_14 = new ArrayList<String>() {{
        add("ALTER TABLE \'poientity\' ADD COLUMN \'actionOnPickupTap\' TEXT");
    }};

    private final List<String> MIGRATION_12_13 = new ArrayList<String>() {{
        add("ALTER TABLE \'poientity\' ADD COLUMN \'isTextOnMap\' INTEGER NOT NULL DEFAULT 0");
    }};

    private final List<String> MIGRATION_11_12 = new ArrayList<String>() {{
        add("ALTER TABLE \'poientity\' ADD COLUMN \'walkingTimeToWlp\' INTEGER NOT NULL DEFAULT 0");
        add("ALTER TABLE \'poientity\' ADD COLUMN \'actionOnDropoffTap\' TEXT");
    }};

    private final List<String> MIGRATION_10_11 = new ArrayList<String>() {{
        add("ALTER TABLE \'poientity\' ADD COLUMN \'linkTitle\' TEXT");
        add("ALTER TABLE \'poientity\' ADD COLUMN \'linkUrl\' TEXT");
    }};

    private final List<String> MIGRATION_9_10 = new ArrayList<String>() {{
        add("ALTER TABLE \'poientity\' ADD COLUMN \'mainColor\' TEXT");
        add("ALTER TABLE \'poientity\' ADD COLUMN \'secondaryColor\' TEXT");
    }};

    private final List<String> MIGRATION_8_9 = new ArrayList<String>() {{
        add("ALTER TABLE \'poientity\' ADD COLUMN \'detailedIdentifier\' TEXT");
    }};

    /**
     * SQLite's ALTER TABLE cannot change column constraints or defaults, so the table is rebuilt:
     * create the new shape, drop the old table, rename the new one. No rows are copied, so saved
     * POI rows do not survive this step.
     */
    private final List<String> MIGRATION_7_8 = new ArrayList<String>() {{
        add("CREATE TABLE \'poientitytemp\'(" +
                "\'poiId\' TEXT NOT NULL," +
                "\'latitude\' REAL NOT NULL," +
                " \'longitude\' REAL NOT NULL," +
                "\'description\' TEXT," +
                "\'mPoiType\' INTEGER," +
                "\'isManuallySelected\' INTEGER NOT NULL DEFAULT 1," +
                " \'shortDescription\' TEXT," +
                " \'title\' TEXT," +
                " \'isFavorite\' INTEGER NOT NULL DEFAULT 1," +
                " \'isOnMap\' INTEGER NOT NULL DEFAULT 1," +
                " PRIMARY KEY(\'poiId\'))");
        // The drop must come after the create and before the rename, since the rename target name
        // must be free.
        add("DROP TABLE \'poientity\'");
        add("ALTER TABLE \'poientitytemp\' RENAME TO \'poientity\'");
    }};

    private final List<String> MIGRATION_6_7 = new ArrayList<String>() {{
        // Unlike the other steps, this column name is unquoted; it must still match the name the
        // later rebuild expects.
        add("ALTER TABLE \'poientity\' ADD COLUMN title TEXT");
    }};

    private final List<String> MIGRATION_5_6 = new ArrayList<String>() {{
        add("CREATE TABLE \'poientity\' " +
                "(\'poiId\' TEXT NOT NULL," +
                "\'latitude\' REAL NOT NULL," +
                " \'longitude\' REAL NOT NULL," +
                "\'description\' TEXT," +
                "\'mPoiType\' INTEGER," +
                "PRIMARY KEY(\'poiId\'))");
    }};

    private final List<String> MIGRATION_4_5 = new ArrayList<String>() {{
        add("CREATE TABLE \'ExpenseCodeEntity\' " +
                "(\'id\' INTEGER primary key autoincrement NOT NULL," +
                " \'expenseCodeName\' TEXT NOT NULL)");
        // The unique index keeps expense code names distinct, so inserting a name that already
        // exists fails or replaces, depending on the DAO's conflict rule.
        add("CREATE UNIQUE INDEX \'index_ExpenseCodeEntity_expenseCodeName\' ON \'ExpenseCodeEntity\' (\'expenseCodeName\')");
    }};

    private final List<String> MIGRATION_3_4 = new ArrayList<String>() {{
        add("CREATE TABLE \'GooglePlaceEntity\' " +
                "(\'placeId\' TEXT NOT NULL," +
                "\'name\' TEXT," +
                "\'latitude\' REAL NOT NULL," +
                "\'longitude\' REAL NOT NULL," +
                "\'updatedAt\' INTEGER NOT NULL," +
                "PRIMARY KEY(\'placeId\'))");
    }};

    private final List<String> MIGRATION_2_3 = new ArrayList<String>() {{
        add("CREATE TABLE \'autocompletesearchtermentity\' " +
                "(\'searchTerm\' TEXT NOT NULL, " +
                "\'autoCompleteAddressType\' INTEGER NOT NULL, " +
                "PRIMARY KEY(\'searchTerm\'))");
    }};

    private final List<String> MIGRATION_1_2 = new ArrayList<String>() {{
        add("CREATE TABLE \'SeasonalConfigEntity\' " +
                "(\'version\' TEXT NOT NULL, " +
                "\'startDate\' INTEGER NOT NULL, " +
                "\'expirationDate\' INTEGER NOT NULL, " +
                "\'isReady\' INTEGER NOT NULL, " +
                "\'cityId\' INTEGER NOT NULL, " +
                "PRIMARY KEY(\'version\'))");
        add("CREATE TABLE \'CustomIconEntity\' " +
                "(\'name\' TEXT NOT NULL, " +
                "\'filePath\' TEXT, " +
                "PRIMARY KEY(\'name\'))");
        add("CREATE TABLE \'CustomColorEntity\' " +
                "(\'name\' TEXT NOT NULL, " +
                "\'value\' TEXT, " +
                "PRIMARY KEY(\'name\'))");
    }};

    /**
     * Get the actual file
     *
     * @param context - the context to get the application data
     * @return - the file itself
     */
    private File getDbFile(@NonNull Context context) {
        return new File(context.getDatabasePath(DB_NAME).getAbsolutePath());
    }

    /**
     * Private constructor because it is a signalton
     */
    private ViaRiderDatabaseManager(@NonNull Context context) {
        try {
            LOGGER.debug("Checking DB to see if it's writable");
            mDatabase = initDb(context);
            // Opening for writing forces Room to open the file and run any pending migrations, so
            // a corrupted file or failed migration throws here rather than on first use elsewhere.
            mDatabase.getOpenHelper().getWritableDatabase(); // In case DB is corrupted an error will pop while trying to open the db
        } catch (Exception ex) { // if error occurred delete database and recreate it
            LOGGER.error("DB is unhealthy, recreating it", ex);
            // The helper is closed before the file is deleted so no open handle remains on the
            // file being removed.
            mDatabase.getOpenHelper().close();
            // If the delete returns false, mDatabase stays the instance built before the error and
            // no second open is tried.
            if (SQLiteDatabase.deleteDatabase(getDbFile(context))) {
                LOGGER.debug("Successfully delete old DB");
                mDatabase = initDb(context);
                // Opening again creates a fresh file at the current schema, so all rows stored
                // before the error are gone.
                mDatabase.getOpenHelper().getWritableDatabase(); // recreate the db file
                LOGGER.debug("DB recreation was successful");
            }
        }
    }

    /**
     * This function gets the instance for the databas manager
     *
     * @return - the instance
     */
    public static ViaRiderDatabaseManager getInstance() {
        // Uses the application context, so the singleton does not hold an activity.
        return getInstance(ViaRiderApplication.getInstance());
    }

    /**
     * This function init the databas for the app
     *
     * @param context - in order to build and create the database
     * @return - the build database
     */
    private ViaRiderDatabase initDb(@NonNull Context context) {
        // The steps must form an unbroken chain from 1 to the current version. Room chains them,
        // so a version 9 file runs 9->10 through 13->14 in order. A schema bump needs a new list
        // and entry here, or Room finds no path at open.
        ViaMigration[] migrations = {
                new ViaMigration(1, 2, MIGRATION_1_2),
                new ViaMigration(2, 3, MIGRATION_2_3),
                new ViaMigration(3, 4, MIGRATION_3_4),
                new ViaMigration(4, 5, MIGRATION_4_5),
                new ViaMigration(5, 6, MIGRATION_5_6),
                new ViaMigration(6, 7, MIGRATION_6_7),
                new ViaMigration(7, 8, MIGRATION_7_8),
                new ViaMigration(8, 9, MIGRATION_8_9),
                new ViaMigration(9, 10, MIGRATION_9_10),
                new ViaMigration(10, 11, MIGRATION_10_11),
                new ViaMigration(11, 12, MIGRATION_11_12),
                new ViaMigration(12, 13, MIGRATION_12_13),
                new ViaMigration(13, 14, MIGRATION_13_14)
        };
        // Main-thread queries are allowed, so DAO calls can block the UI thread while they run.
        return Room.databaseBuilder(context, ViaRiderDatabase.class, DB_NAME).addMigrations(migrations).allowMainThreadQueries().build();
    }

    /**
     * Get the database
     *
     * @return the database
     */
    public ViaRiderDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * Gets the instance, creating it on first use
     *
     * @param context - the application context
     * @return - the instance to use
     */
    public static ViaRiderDatabaseManager getInstance(@NonNull Context context) {
        // The first caller's context builds the instance; later contexts are ignored.
        if (ourInstance == null) {
            ourInstance = new ViaRiderDatabaseManager(context);
        }
        return ourInstance;
    }
}

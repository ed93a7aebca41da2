/*
 * Keeps per-rider help flags in a standalone SQLite database with one table, holding one row per
 * rider ID. add inserts or replaces a whole row, getUserHelpInfoById reads it back into a
 * SerializableUserHelpInfo, and updateUserHelpInfo changes the flag and last ride ID of an
 * existing row. Each call opens the helper's writable database. The table is created in onCreate
 * and dropped and recreated on any version change.
 */
package via.rider.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import via.rider.model.SerializableUserHelpInfo;

/**
 * This class provides SQLite DB to hold some information about the user, such as if the waive
 * surcharge threshold message is shown.
 *
 * This class is responsible for doing any CRUD operations related to this table.
 */
public class UserHelpInfoRepository extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop the table, which loses every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "UserHelpInfoManager";
    private static final String TABLE_USER_HELP_INFO = "UserHelpInfo";

    private static final String KEY_RIDER_ID = "rider_id";
    private static final String KEY_IS_WAIVE_SURCHARGE_SHOWN = "is_waive_surcharge_shown";
    private static final String KEY_LAST_RIDE_ID = "last_ride_id";


    public UserHelpInfoRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Table for help information
    private static final String CREATE_USER_HELP_INFO_TABLE_QUERY = "CREATE TABLE " + TABLE_USER_HELP_INFO + "("
            + KEY_RIDER_ID + " LONG, " + KEY_IS_WAIVE_SURCHARGE_SHOWN + " INTEGER, " + KEY_LAST_RIDE_ID + " LONG, "
            + " UNIQUE (" + KEY_RIDER_ID + "))";

    /**
     * Stores the flag as 1 or 0. Because the rider column is UNIQUE, CONFLICT_REPLACE removes any
     * row with the same rider ID before inserting this one.
     */
    public void add(SerializableUserHelpInfo userHelpInfo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_RIDER_ID, userHelpInfo.getUserId());
        values.put(KEY_IS_WAIVE_SURCHARGE_SHOWN, userHelpInfo.isWaiveSurchargeThresholdShown() ? 1 : 0);
        values.put(KEY_LAST_RIDE_ID, userHelpInfo.getLastRideId());

        // replace any existing row for the same rider
        db.insertWithOnConflict(TABLE_USER_HELP_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Returns null when no row matches; the ID is bound as a string argument.
     */
    public SerializableUserHelpInfo getUserHelpInfoById(long userId) {
        SQLiteDatabase db = getWritableDatabase();
        SerializableUserHelpInfo userHelpInfo = null;

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_USER_HELP_INFO + " WHERE "
                + KEY_RIDER_ID + " = ?", new String[] { String.valueOf(userId) });

        // On an empty result the cursor stays positioned after the end, so the isAfterLast check
        // is the no-row case.
        cursor.moveToFirst();

        if (!cursor.isAfterLast())
        {
            long userIdRead = cursor.getLong(cursor.getColumnIndex(KEY_RIDER_ID));
            // Any positive stored value reads as true.
            boolean isWaiveSurchargeShown = cursor.getInt(cursor.getColumnIndex(KEY_IS_WAIVE_SURCHARGE_SHOWN)) > 0;
            long lastRideId = cursor.getLong(cursor.getColumnIndex(KEY_LAST_RIDE_ID));

            userHelpInfo = new SerializableUserHelpInfo(userIdRead);
            userHelpInfo.setWaiveSurchargeThresholdShown(isWaiveSurchargeShown);
            userHelpInfo.setLastRideId(lastRideId);
        }

        cursor.close();
        db.close();

        return userHelpInfo;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_HELP_INFO_TABLE_QUERY);
    }

    /**
     * A version change discards all data instead of migrating it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_HELP_INFO);

        // Create tables again
        onCreate(db);
    }

    /**
     * Changes only the flag and last ride ID. The row is chosen by the userId argument, not by the
     * object's own ID. When no row matches nothing is written, so add must have run first.
     */
    public void updateUserHelpInfo(long userId, SerializableUserHelpInfo userHelpInfo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        // ContentValues stores the Boolean as 1 or 0, matching what add writes.
        values.put(KEY_IS_WAIVE_SURCHARGE_SHOWN, userHelpInfo.isWaiveSurchargeThresholdShown());
        values.put(KEY_LAST_RIDE_ID, userHelpInfo.getLastRideId());
        db.update(TABLE_USER_HELP_INFO, values, KEY_RIDER_ID + " = " + userId, null);
    }
}

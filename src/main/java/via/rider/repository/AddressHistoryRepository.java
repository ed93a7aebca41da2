/*
 * Keeps recent addresses in one SQLite table opened through SQLiteOpenHelper, which creates the
 * table on first use and, on a version change, drops and recreates it, losing the history. Writes
 * use insertWithOnConflict with REPLACE, so the UNIQUE constraint on the description turns a
 * repeated address into a removal plus a fresh insert with a new, higher id. Reads order by id
 * descending, which is how newest first is produced.
 */
package via.rider.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import via.rider.model.SerializableAddress;

/**
 * The addresses the rider rode from or to lately, in a SQLite table, newest first. An address is
 * kept once per description.
 */
public class AddressHistoryRepository extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade, which empties the history.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AddressHistoryManager";
    private static final String TABLE_HISTORY = "AddressHistory";

    private static final String KEY_ID = "id";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_DESC = "description";
    private static final String KEY_SHORT_NAME = "short_name";

    /**
     * The UNIQUE clause on the description is what lets add replace an earlier entry; latitude,
     * longitude and short name may differ for the same description, and the newest values win.
     */
    private static final String CREATE_HISTORY_TABLE_QUERY = "CREATE TABLE " + TABLE_HISTORY + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_LATITUDE + " REAL, "
            + KEY_LONGITUDE + " REAL, " + KEY_DESC + " TEXT, " + KEY_SHORT_NAME + " TEXT, "
            + " UNIQUE (" + KEY_DESC + "))";

    public AddressHistoryRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_HISTORY_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    /**
     * Adds the address as the newest entry, replacing an entry of the same description.
     */
    public void add(SerializableAddress address) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LATITUDE, address.getLatitude());
        values.put(KEY_LONGITUDE, address.getLongitude());
        values.put(KEY_DESC, address.getDesc());
        values.put(KEY_SHORT_NAME, address.getShortName());
        // With CONFLICT_REPLACE, adding an address whose description is stored removes the old row
        // and inserts a new one: with ids 1 to 3 stored and the address of id 1 added again, it
        // comes back as id 4 and heads the list.
        db.insertWithOnConflict(TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<SerializableAddress> getHistory() {
        ArrayList<SerializableAddress> history = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // No selection and no column list read every row; ordering by the autoincrement id rather
        // than a timestamp gives insertion order, newest first.
        Cursor cursor = db.query(TABLE_HISTORY, null, null, null, null, null, KEY_ID + " DESC");
        while (cursor.moveToNext()) {
            history.add(new SerializableAddress(
                    cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LATITUDE)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LONGITUDE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHORT_NAME))));
        }
        // An empty table leaves the loop at once and returns an empty list, not null.
        cursor.close();
        return history;
    }

    public void delete(String desc) {
        // Matches the exact description, the same column the UNIQUE constraint uses; an unknown
        // description deletes nothing.
        getWritableDatabase().delete(TABLE_HISTORY, KEY_DESC + " = ?", new String[]{desc});
    }

    /**
     * Forgets the whole history.
     */
    public void clearDB() {
        // Deletes rows but keeps the table, so AUTOINCREMENT ids keep rising past the old ones.
        getWritableDatabase().delete(TABLE_HISTORY, null, null);
    }
}

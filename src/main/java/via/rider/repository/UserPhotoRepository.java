/*
 * Persists one photo path per user id in a single-table SQLite database managed by
 * SQLiteOpenHelper. add writes a row with replace-on-conflict, getUserPhotoById reads that row
 * back into a SerializableUserPhoto, and deletePhoto removes it. The helper creates the table the
 * first time the database is opened. Raising the version drops the table, so every stored path is
 * lost.
 */
package via.rider.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import via.rider.model.SerializableUserPhoto;

/**
 * The photo path each user chose, in a SQLite table with one row per user.
 */
public class UserPhotoRepository extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "UserPhotoManager";
    private static final String TABLE_USER_PHOTO = "UserPhoto";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PATH = "path";

    /**
     * The UNIQUE constraint on user_id is what lets the CONFLICT_REPLACE in add swap out a user's
     * old row instead of adding a second one.
     */
    private static final String CREATE_USER_PHOTO_TABLE_QUERY = "CREATE TABLE " + TABLE_USER_PHOTO + "("
            + KEY_USER_ID + " LONG, " + KEY_PATH + " TEXT, " + " UNIQUE (" + KEY_USER_ID + "))";

    public UserPhotoRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_PHOTO_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_PHOTO);
        onCreate(db);
    }

    /**
     * Stores the photo, replacing the user's previous one.
     */
    public void add(SerializableUserPhoto userPhoto) {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, userPhoto.getId());
        values.put(KEY_PATH, userPhoto.getPath());
        // If a row with this user id already exists, SQLite deletes it and inserts the new one, so
        // the newest path wins.
        getWritableDatabase().insertWithOnConflict(TABLE_USER_PHOTO, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The user's photo, or null when none is stored.
     */
    public SerializableUserPhoto getUserPhotoById(long userId) {
        SerializableUserPhoto userPhoto = null;
        Cursor cursor = getReadableDatabase().query(TABLE_USER_PHOTO, null, KEY_USER_ID + " = ?",
                new String[]{String.valueOf(userId)}, null, null, null);
        // moveToFirst is false when no row matches, which leaves the null result. Because user_id
        // is unique, at most one row can match.
        if (cursor.moveToFirst()) {
            userPhoto = new SerializableUserPhoto(userId,
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATH)));
        }
        // The cursor is closed on both the found path and the not-found path before returning.
        cursor.close();
        return userPhoto;
    }

    public void deletePhoto(long userId) {
        getWritableDatabase().delete(TABLE_USER_PHOTO, KEY_USER_ID + " = ?",
                new String[]{String.valueOf(userId)});
    }
}

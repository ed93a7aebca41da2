package via.rider.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.model.SerializableFavorite;

/**
 * The rider's favorite addresses, in a SQLite table of one database per rider. A favorite's type
 * tells home (2), work (1) or a custom favorite (0).
 */
public class FavoritesAddressRepository extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME_PREFIX = "FavoritesAddressManager_";
    private static final String TABLE_FAVORITES = "Favorites";

    private static final String KEY_ID = "id";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_DESC = "description";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";

    private static final int TYPE_CUSTOM = 0;
    private static final int TYPE_HOME = 2;
    private static final int TYPE_WORK = 1;

    private static final String CREATE_FAVORITES_TABLE_QUERY = "CREATE TABLE " + TABLE_FAVORITES + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_LATITUDE + " REAL, "
            + KEY_LONGITUDE + " REAL, " + KEY_DESC + " TEXT, " + KEY_TYPE + " INTEGER, "
            + KEY_NAME + " TEXT)";

    /**
     * One helper per rider id, never removed. getInstance is synchronized so two callers never
     * create two helpers for one rider.
     */
    private static final Map<Long, FavoritesAddressRepository> INSTANCES = new HashMap<>();

    /**
     * The repository of the given rider, created once per rider.
     */
    public static synchronized FavoritesAddressRepository getInstance(Long riderId) {
        FavoritesAddressRepository repository = INSTANCES.get(riderId);
        if (repository == null) {
            // The application context is used because the helper lives in a static map.
            repository = new FavoritesAddressRepository(ViaRiderApplication.getInstance(), riderId);
            INSTANCES.put(riderId, repository);
        }
        return repository;
    }

    private FavoritesAddressRepository(Context context, Long riderId) {
        // One database file per rider, e.g. rider 42 gives "FavoritesAddressManager_42". A null id
        // gives "FavoritesAddressManager_null".
        super(context, DATABASE_NAME_PREFIX + riderId, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_FAVORITES_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and deletes every favorite of this rider.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        onCreate(db);
    }

    private List<SerializableFavorite> query(String selection, String[] selectionArgs) {
        List<SerializableFavorite> favorites = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ascending id is insertion order, so the oldest favorite comes first.
        Cursor cursor = db.query(TABLE_FAVORITES, null, selection, selectionArgs, null, null,
                KEY_ID + " ASC");
        while (cursor.moveToNext()) {
            favorites.add(new SerializableFavorite(
                    cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LATITUDE)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LONGITUDE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TYPE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME))));
        }
        cursor.close();
        return favorites;
    }

    /**
     * Every stored favorite.
     */
    public List<SerializableFavorite> getFavoritesList() {
        return query(null, null);
    }

    /**
     * The stored favorite of the type, or a placeholder of that type with an empty name and the
     * label as its description, which callers treat as not set.
     */
    private SerializableFavorite getFavoriteOfType(int type, String label) {
        // Nothing limits a type to one row. With several rows of this type, the oldest (lowest id)
        // is returned.
        List<SerializableFavorite> favorites = query(KEY_TYPE + " = ?",
                new String[]{String.valueOf(type)});
        return favorites.isEmpty()
                ? new SerializableFavorite(0, 0, label, type, "")
                : favorites.get(0);
    }

    public SerializableFavorite getHomeFavorite(String label) {
        return getFavoriteOfType(TYPE_HOME, label);
    }

    public SerializableFavorite getWorkFavorite(String label) {
        return getFavoriteOfType(TYPE_WORK, label);
    }

    /**
     * The custom favorites, ordered by name.
     */
    public List<SerializableFavorite> getCustomFavoritesOrdered() {
        List<SerializableFavorite> favorites = query(KEY_TYPE + " = ?",
                new String[]{String.valueOf(TYPE_CUSTOM)});
        // String.valueOf turns a null name into "null", so sorting never throws and such favorites
        // sort as if named "null".
        java.util.Collections.sort(favorites, (first, second) ->
                String.valueOf(first.getName()).compareToIgnoreCase(String.valueOf(second.getName())));
        return favorites;
    }

    /**
     * Home and work (set or not), then the custom favorites, for the dropoff suggestions.
     */
    public List<SerializableFavorite> getFavoritesForDropoffSuggestion() {
        List<SerializableFavorite> favorites = new ArrayList<>();
        // Empty labels: an unset home or work is still listed, as a placeholder with empty
        // description and name, so the list always starts with these two.
        favorites.add(getHomeFavorite(""));
        favorites.add(getWorkFavorite(""));
        favorites.addAll(getCustomFavoritesOrdered());
        return favorites;
    }

    /**
     * The stored favorites whose description or name holds the search text, case ignored; all of
     * them for an empty text.
     */
    public List<SerializableFavorite> buildFavoriteList(String searchText) {
        List<SerializableFavorite> result = new ArrayList<>();
        // Both sides are lowercased with the default locale. A null search text counts as empty
        // and matches every favorite.
        String term = searchText == null ? "" : searchText.toLowerCase(Locale.getDefault());
        for (SerializableFavorite favorite : getFavoritesList()) {
            // Filtering runs in memory over every row, not in SQL.
            if (TextUtils.isEmpty(term)
                    || (favorite.getDesc() != null && favorite.getDesc().toLowerCase(Locale.getDefault()).contains(term))
                    || (favorite.getName() != null && favorite.getName().toLowerCase(Locale.getDefault()).contains(term))) {
                result.add(favorite);
            }
        }
        return result;
    }

    /**
     * Stores a new favorite; the store gives it its id.
     */
    public void addFavorite(SerializableFavorite favorite) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LATITUDE, favorite.getLatitude());
        values.put(KEY_LONGITUDE, favorite.getLongitude());
        values.put(KEY_DESC, favorite.getDesc());
        values.put(KEY_TYPE, favorite.getType());
        values.put(KEY_NAME, favorite.getName());
        // Inserted without checking the type, so a second home or work adds another row instead of
        // replacing the first.
        db.insert(TABLE_FAVORITES, null, values);
    }

    /**
     * Removes the stored favorite with the id of the given one.
     */
    public void deleteFavorite(SerializableFavorite favorite) {
        // Only the id is used; every other field of the argument is ignored.
        getWritableDatabase().delete(TABLE_FAVORITES, KEY_ID + " = ?", new String[]{String.valueOf(favorite.getId())});
    }

    /**
     * Writes the new description (and location) of a favorite over the stored one with the same id.
     */
    public void updateAddress(SerializableFavorite oldFavorite, SerializableFavorite newFavorite) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LATITUDE, newFavorite.getLatitude());
        values.put(KEY_LONGITUDE, newFavorite.getLongitude());
        values.put(KEY_DESC, newFavorite.getDesc());
        values.put(KEY_TYPE, newFavorite.getType());
        values.put(KEY_NAME, newFavorite.getName());
        // The row is found by the old favorite's id. All columns, type and name included, come
        // from the new one, and its id is ignored.
        db.update(TABLE_FAVORITES, values, KEY_ID + " = ?",
                new String[]{String.valueOf(oldFavorite.getId())});
    }
}

/*
 * Room row describing one seasonal theme, keyed by its version string, with start and expiration
 * times, a city id and a readiness flag. Room builds rows through the five-argument constructor.
 * The four-argument one, which Room ignores, creates a row that is not yet ready.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Room table of the seasonal theme in use: its version, the time range it applies to
 * (milliseconds), the city, and whether all its files were downloaded.
 */
@Entity
public class SeasonalConfigEntity {

    /**
     * version is the primary key, so a config with the same version replaces the earlier row under
     * insertSeasonalConfig's REPLACE strategy.
     */
    @NonNull
    @PrimaryKey
    private String version;
    private long startDate;
    private long expirationDate;
    /**
     * Starts false through the shorter constructor and is set to true through setReady once the
     * theme's files are in place.
     */
    private boolean isReady;
    private long cityId;

    public SeasonalConfigEntity(@NonNull String version, long startDate, long expirationDate,
                                boolean isReady, long cityId) {
        this.version = version;
        this.startDate = startDate;
        this.expirationDate = expirationDate;
        this.isReady = isReady;
        this.cityId = cityId;
    }

    /**
     * A theme whose files are not downloaded yet.
     */
    @Ignore
    public SeasonalConfigEntity(@NonNull String version, long startDate, long expirationDate,
                                long cityId) {
        // Delegates with isReady set to false: ("v2", 1000, 5000, 7) builds the same row as ("v2",
        // 1000, 5000, false, 7).
        this(version, startDate, expirationDate, false, cityId);
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    public void setVersion(@NonNull String version) {
        this.version = version;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }
}

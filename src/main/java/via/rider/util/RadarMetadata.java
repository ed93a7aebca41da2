/*
 * Builds a fresh JSON object on each call, from the rider id and city the repositories hold at
 * that moment.
 */
package via.rider.util;

import org.json.JSONException;
import org.json.JSONObject;

import via.rider.frontend.entity.location.CityInfo;
import via.rider.infra.logging.ViaLogger;
import via.rider.locator.RepositoryProvider;

/**
 * The metadata the Radar SDK is started with: the stored rider id and the current city id.
 */
public final class RadarMetadata {

    private static final ViaLogger logger = ViaLogger.getLogger(RadarMetadata.class);

    private RadarMetadata() {
    }

    public static JSONObject createRadarMetadata() {
        final JSONObject metadata = new JSONObject();
        final RepositoryProvider repositoryProvider = RepositoryProvider.getInstance();
        final CityInfo city = repositoryProvider.getCityRepository().getCity();
        try {
            metadata.put("rider_id", repositoryProvider.getCredentialsRepository().getRiderId());
            // With no city, put receives null, and JSONObject then drops the city_id key.
            metadata.put("city_id", city != null ? city.getCityId() : null);
        } catch (final JSONException e) {
            // On failure the object is still returned, holding any keys put before the error.
            logger.error("Could not build Radar metadata", e);
        }
        return metadata;
    }
}

/*
 * Holds the place id, key and session token for a place details lookup. It passes null to
 * ServiceRequest and carries no JSON annotations.
 */
package via.rider.frontend.request.api;

import androidx.annotation.NonNull;

public class PlaceDetailsRequest extends ServiceRequest {

    private String mKey;
    private String mPlaceId;
    private String mSessionToken;

    public PlaceDetailsRequest(@NonNull String placeId, @NonNull String key, @NonNull String sessionToken) {

        super(null);

        mPlaceId = placeId;
        mKey = key;
        mSessionToken = sessionToken;
    }

    public String getKey() {
        return mKey;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getSessionToken() {
        return mSessionToken;
    }
}

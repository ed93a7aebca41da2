/*
 * Retrofit interface in which each method issues a GET and returns an unexecuted Call. Each @Query
 * argument becomes a URL query parameter, and Retrofit leaves out any argument passed as null.
 * Every method sends the API key as the key parameter. The paths have no leading slash, so they
 * resolve under the base URL's path.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.frontend.response.GoogleSnapToRoadResponse;

/**
 * The Google Maps web services the app calls directly. Paths are relative to the client's base
 * URL; the same calls' URLs also give the query of the proxied requests.
 */
public interface GoogleApi {

    /**
     * sessiontoken ties a run of autocomplete requests to the later place-details request
     * (getPlaces) that carries the same token; location and radius are sent as strings.
     */
    @GET("maps/api/place/autocomplete/json")
    Call<GoogleGeocodeWebResponse> getAutocomplete(@Query("input") String address,
                                                   @Query("key") String key,
                                                   @Query("location") String location,
                                                   @Query("radius") String radius,
                                                   @Query("sessiontoken") String sessionToken);

    @GET("maps/api/directions/json")
    Call<GoogleDirectionsResponse> getDirections(@Query("origin") String origin,
                                                 @Query("destination") String destination,
                                                 @Query("key") String key);

    /**
     * Forward geocoding: the address text goes in the address parameter, and latlng is left unset.
     */
    @GET("maps/api/geocode/json")
    Call<GoogleGeocodeResponse> getGoogleGeocode(@Query("key") String key,
                                                 @Query("address") String address);

    /**
     * Same path as getGoogleGeocode; sending latlng instead of address makes the service reverse
     * geocode.
     */
    @GET("maps/api/geocode/json")
    Call<GoogleGeocodeResponse> getGoogleReverseGeocode(@Query("key") String key,
                                                        @Query("latlng") String latLng);

    @GET("maps/api/place/details/json")
    Call<GooglePlacesResponse> getPlaces(@Query("placeid") String placeId,
                                         @Query("key") String key,
                                         @Query("sessiontoken") String sessionToken);

    /**
     * interpolate is sent as the text true or false.
     */
    @GET("roads/v1/snapToRoads")
    Call<GoogleSnapToRoadResponse> getSnapToRoad(@Query("path") String path,
                                                 @Query("interpolate") boolean interpolate,
                                                 @Query("key") String key);
}

/*
 * Resolves a place id to an Android Address, serving it from a local place table when a row exists
 * and otherwise requesting place details over the network and storing the result. getAddress logs
 * the lookup, checks the DAO and falls back to fetchPlaceSingle, which wraps the callback-based
 * fetchPlaceDetails in a Single. One session token, held in fields, is passed with each details
 * request; it is reused for up to three minutes and cleared once a lookup succeeds.
 * cleanupOldPlaces runs separately on the io scheduler and deletes rows last updated 30 or more
 * days ago.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.location.Address;
import android.text.TextUtils;

import hall.georgia.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.google.PlacesResult;
import via.rider.frontend.entity.google.Status;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.google.PlacesDetailsRequest;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.tracking.MParticleTracker;
import via.rider.analytics.search.SearchBoxAutoCompleteLog;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.model.AddressType;
import via.rider.repository.ViaRiderDatabaseManager;
import via.rider.repository.dao.GooglePlacesDao;
import via.rider.repository.entities.GooglePlaceEntity;

public class GooglePlacesRepository {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static GooglePlacesRepository instance;
    private final GooglePlacesDao placesDao;
    /**
     * Current token, or null when none is active.
     */
    private String sessionToken;
    /**
     * Time in milliseconds when the token was issued; 0 after a reset.
     */
    private long sessionTokenTime;
    /**
     * Read once when the class is initialised, so the application instance must already exist by
     * then.
     */
    private static final String mapsApiKey = ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.string_google_maps_api_key);

    private GooglePlacesRepository() {
        placesDao = ViaRiderDatabaseManager.getInstance().getDatabase().getGooglePlacesDao();
    }

    public static GooglePlacesRepository getInstance() {
        if (instance == null) {
            instance = new GooglePlacesRepository();
        }
        return instance;
    }

    public void cleanupOldPlaces() {
        Completable.create(emitter -> {
            List<GooglePlaceEntity> placesToErase = new ArrayList<>();

            // Every stored row is loaded and filtered in memory.
            List<GooglePlaceEntity> places = placesDao.getAllPlaces();

            for (GooglePlaceEntity place : places) {
                // Age check in milliseconds: a row updated exactly 30 days ago is deleted (>=),
                // one updated 29 days ago stays.
                if ((System.currentTimeMillis() - place.getUpdatedAt()) >= TimeUnit.DAYS.toMillis(30)) {
                    placesToErase.add(place);
                }
            }

            for (GooglePlaceEntity placeToErase : placesToErase) {
                placesDao.deletePlace(placeToErase);
            }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe();
    }

    /**
     * Only coordinates and name are copied from the details result; other Address fields stay
     * unset.
     */
    private Address toAddress(PlacesResult result) {
        Address address = new Address(Locale.getDefault());
        LatLng location = result.getGeometry().getLocation();
        address.setLatitude(location.getLat());
        address.setLongitude(location.getLng());
        address.setFeatureName(result.getName());

        return address;
    }

    /**
     * Fills the same three fields as toAddress, so cached and fetched places yield matching
     * Address objects.
     */
    private Address entityToAddress(GooglePlaceEntity place) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(place.getLatitude());
        address.setLongitude(place.getLongitude());
        address.setFeatureName(place.getName());

        return address;
    }

    private void trackLookup(String placeId) {
        AddressTypeSelection addressTypeSelection = AddressTypeSelection.getInstance();
        AddressType addressType = addressTypeSelection.getAddressType();
        // Field name is the lowercase enum name, or "N/A" when no address type is selected.
        final String addressFieldName = addressType != null ? addressType.name().toLowerCase(Locale.US) : "N/A";
        final int entryCount = addressTypeSelection.getSelectionCount();
        MParticleTracker.getInstance().trackAnalyticsLog(new SearchBoxAutoCompleteLog(addressFieldName,
                entryCount,
                "places_details",
                placeId));
        // Reset after logging, so the next search starts its own count.
        addressTypeSelection.reset();
    }

    @SuppressLint("CheckResult")
    public Single<Address> getAddress(String placeId) {
        // Work starts on subscription, and trackLookup runs on every subscription, cache hits
        // included.
        return Single.create(emitter -> {
            trackLookup(placeId);
            GooglePlaceEntity place = placesDao.getPlace(placeId);
            if (place != null) {
                emitter.onSuccess(entityToAddress(place));
            } else {
                // On a cache miss the network Single is subscribed here; its failure reaches the
                // outer subscriber through tryOnError.
                fetchPlaceSingle(placeId)
                .subscribe(result -> {
                    emitter.onSuccess(toAddress(result));
                }, emitter::tryOnError);
            }
        });
    }

    private void fetchPlaceDetails(String placeId, SingleEmitter<PlacesResult> emitter) {
        ResponseListener<GooglePlacesResponse> responseListener = resp -> {
            // If the subscriber is gone the response is dropped, and nothing is cached.
            if (emitter.isDisposed()) {
                return;
            }
            Status status = resp.getStatus();
            PlacesResult details = resp.getResult();

            // Both a result and an OK status are required; an OK status with a null result takes
            // the error branch.
            if (details != null && Status.OK.equals(status)) {
                // A successful lookup ends the session, so the next request gets a fresh token.
                resetSessionToken();
                // The requested id is stored on the result before it is cached under
                // GooglePlaceEntity.
                details.setPlaceId(placeId);
                placesDao.insertOrReplace(new GooglePlaceEntity(details));
                emitter.onSuccess(details);
            } else {
                // The error message is the status name, or empty when the response has no status.
                String statusName = status != null? status.name() : "";
                emitter.tryOnError(new Throwable(statusName));
            }
        };

        ErrorListener errorListener = error -> {
            if (!emitter.isDisposed()) {
                emitter.tryOnError(error);
            }
        };

        new PlacesDetailsRequest(placeId,
                mapsApiKey,
                getSessionToken())
                .createRequest(responseListener, errorListener)
                .send();

    }

    private Single<PlacesResult> fetchPlaceSingle(String placeId) {
        // Each subscription sends its own request.
        return Single.create(emitter -> fetchPlaceDetails(placeId, emitter));
    }

    private void resetSessionToken() {
        sessionToken = null;
        sessionTokenTime = 0;
    }

    public String getSessionToken() {
        long currentTime = System.currentTimeMillis();
        // Example: a token issued at t=0 is returned again at 2 minutes; at 3 minutes a new
        // lowercase UUID replaces it and the issue time moves to now.
        if (TextUtils.isEmpty(sessionToken) || (currentTime - sessionTokenTime) >= TimeUnit.MINUTES.toMillis(3)) {
            sessionToken = UUID.randomUUID().toString().toLowerCase(Locale.US);
            sessionTokenTime = currentTime;
        }

        return sessionToken;
    }
}

/*
 * Turns a typed address query into up to ten place-autocomplete suggestions, and builds favorite
 * and place-detail results for address pickers. lookupAddress picks a location bias: the device
 * location for pickup and favorite lookups when location permission is granted, and the city
 * center otherwise. sendGeocodeRequest then sends the autocomplete request, and
 * GeocodeResponseHandler turns the predictions into Address objects for the AddressListCallback.
 * getFavoriteSuggestions merges home, work and custom favorites, and fetchPlaceDetails resolves
 * one suggestion's place id into a full address off the main thread.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.AddressListCallback;
import via.rider.frontend.entity.google.AutocompletePrediction;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.request.google.AutocompleteRequestFactory;
import via.rider.frontend.request.google.GoogleRequestBase;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.locator.RepositoryProvider;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.address.trim.AddressTrimmerFactory;

public class AddressUtils {
    private static final ViaLogger logger = ViaLogger.getLogger(AddressUtils.class);

	/**
	 * When cityInfo is null, no request is sent and the callback is never invoked.
	 */
	public static void lookupAddress(Context context, String address, CityInfo cityInfo, AddressListCallback callback, AddressType addressType, GoogleApiClient mGoogleApiClient) {
		resolveAddress(context, address, cityInfo, callback, addressType, mGoogleApiClient);
	}

	@NonNull
	private static String formatCityCenter(@NonNull CityInfo cityInfo) {
		// Builds the "lat,lng" bias string; e.g. a center at 32.08, 34.78 gives "32.08,34.78".
		return cityInfo.getCityCenter().getLat() + "," + cityInfo.getCityCenter().getLng();
	}

	@NonNull
	private static String formatLatLng(@NonNull LatLng latLng) {
		return latLng.latitude + "," + latLng.longitude;
	}

	/**
	 * The lint suppression covers the location read, which runs only after hasPermissions confirms
	 * location permission.
	 */
	@SuppressLint("MissingPermission")
	private static void resolveAddress(Context context, String address, CityInfo cityInfo, AddressListCallback callback, AddressType addressType, GoogleApiClient mGoogleApiClient) {
		if (cityInfo != null) {
			// handled records that the asynchronous location path will send the request, so the
			// fallback below doesn't send a second one.
			boolean handled = false;
			if(addressType.equals(AddressType.PICKUP)||addressType.equals(AddressType.FAVORITE)){
				if(PermissionUtils.hasPermissions(context, PermissionUtils.LOCATION_PERMISSIONS)) {
					handled =true;
					// The request is sent from inside the location callback, so it goes out only
					// once a location result arrives; a null location falls back to the city
					// center.
					LocationTracker.getInstance().getCurrentLocation((LocationTracker.LocationValueCallback) latLng -> {
						if (latLng != null) {
							sendGeocodeRequest(address, callback, formatLatLng(new LatLng(latLng.getLatitude(), latLng.getLongitude())));
						} else {
							sendGeocodeRequest(address, callback, formatCityCenter(cityInfo));
						}
					});

				}
			}
			if(!handled){
				sendGeocodeRequest(address, callback, formatCityCenter(cityInfo));
			}
		}
	}

	/**
	 * Both callers always pass a location, so a 300 m radius is always sent with it; a null
	 * location would send neither a bias nor a radius.
	 */
	private static void sendGeocodeRequest(String address, AddressListCallback callback, String location) {
		GoogleRequestBase geocodeRequest = null;
		String radius=null;
		if(location!=null){
			radius="300";
		}
		// Reuses the places session token held by GooglePlacesRepository for this autocomplete
		// call.
		geocodeRequest = new AutocompleteRequestFactory(address, ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.string_google_maps_api_key), radius, location, GooglePlacesRepository.getInstance().getSessionToken());
		geocodeRequest.createRequest(
				new GeocodeResponseHandler(callback),
				error -> {
					logger.error("Illegal response from google maps API");
					if (callback != null) {
						callback.onAddressesFound(null);
					}
				}
		).send();
	}

    /**
     * Converts an autocomplete response into Address objects; with no callback the response is
     * ignored.
     */
    private static class GeocodeResponseHandler implements ResponseListener<GoogleGeocodeWebResponse> {

        AddressListCallback callback;

        public GeocodeResponseHandler(AddressListCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(GoogleGeocodeWebResponse response) {
            ArrayList<Address> searchResultAddresses = new ArrayList<>();
            if (callback != null) {
                if (response != null && response.getGeocodedAddressList() != null && !response.getGeocodedAddressList().isEmpty()) {
					// Caps the result at ten addresses; e.g. 14 predictions yield the first 10 in
					// response order.
					for (int i = 0; i < response.getGeocodedAddressList().size() && i < 10; i++) {
						Bundle bundle = new Bundle();
						AutocompletePrediction currentAddress = response.getGeocodedAddressList().get(i);
						// The place id travels in the Address extras under this key so a later
						// step can resolve full details, while the feature name holds the trimmed
						// description for display.
						bundle.putString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", currentAddress.getPlaceId());
						Address addressToAdd = new Address(Locale.getDefault());
						String addressDescription = AddressTrimmerFactory.create().trim(currentAddress.getDescription());
						addressToAdd.setFeatureName(addressDescription);
						addressToAdd.setExtras(bundle);
						searchResultAddresses.add(addressToAdd);
					}
					callback.onAddressesFound(searchResultAddresses);
                } else {
                    // A null response, a null list and an empty list all produce null rather than
                    // an empty list, so callers must null-check.
                    callback.onAddressesFound(null);
                }
            }
        }
    }

    /**
     * Returns the home, work and custom favorites, leaving out the favorite with the given id.
     */
    public static List<SerializableFavorite> getFavoriteSuggestions(RepositoryProvider repositoryProvider, int excludedFavoriteId) {
        List<SerializableFavorite> favoriteSuggestions = new ArrayList<>();
        FavoritesAddressRepository favoritesAddressRepository = repositoryProvider.getFavoritesAddressRepository();

        // Falls back to the singleton provider's repository when the given provider has none.
        if (favoritesAddressRepository == null) {
            favoritesAddressRepository = RepositoryProvider.getInstance().getFavoritesAddressRepository();
        }

        SerializableFavorite homeAddress = favoritesAddressRepository.getHomeFavorite(getHomeAddressLabel(repositoryProvider));
        // Home is skipped when its name is empty or when it is the excluded favorite; work follows
        // the same rule.
        if (!TextUtils.isEmpty(homeAddress.getName()) && homeAddress.getId() != excludedFavoriteId) {
            favoriteSuggestions.add(homeAddress);
        }

        SerializableFavorite workAddress = favoritesAddressRepository.getWorkFavorite(getWorkAddressLabel(repositoryProvider));
        if (!TextUtils.isEmpty(workAddress.getName()) && workAddress.getId() != excludedFavoriteId) {
            favoriteSuggestions.add(workAddress);
        }

        List<SerializableFavorite> customFavoriteAddresses = favoritesAddressRepository.getCustomFavoritesOrdered();
        // Integer.MIN_VALUE means nothing is excluded, so all custom favorites are added;
        // otherwise, e.g. excluding id 5 from custom ids 3, 5, 7 leaves 3 and 7 in their stored
        // order.
        if (excludedFavoriteId == Integer.MIN_VALUE) {
            if (!ListUtils.isEmpty(customFavoriteAddresses)) {
                favoriteSuggestions.addAll(customFavoriteAddresses);
            }
        } else {
            for (int i = 0; i < customFavoriteAddresses.size(); i++) {
                if (customFavoriteAddresses.get(i).getId() != excludedFavoriteId) {
                    favoriteSuggestions.add(customFavoriteAddresses.get(i));
                }
            }
        }

        return favoriteSuggestions;
    }

    /**
     * Returns the label of the home favorite
     */
    public static String getHomeAddressLabel(RepositoryProvider repositoryProvider) {
        return repositoryProvider.getResources().getString(R.string.favorites_home_address);
    }

    /**
     * Returns the label of the work favorite
     */
    public static String getWorkAddressLabel(RepositoryProvider repositoryProvider) {
        return repositoryProvider.getResources().getString(R.string.favorites_work_address);
    }

    /**
     * Fetches the address of the suggestion's place id and passes it to the callback
     */
    @SuppressLint("CheckResult")
    public static void fetchPlaceDetails(SerializableSuggestion suggestion, AddressCallback addressCallback) {

		logger.debug("Places request investigation: getPlaceDetailsAndFinish() 1");

		String placeId = suggestion.getPlaceId();
		// With an empty place id nothing is fetched and neither callback method runs.
		if (!TextUtils.isEmpty(placeId)) {
        	// The lookup runs on the io scheduler and results arrive on the main thread; the
        	// subscription isn't kept, so it can't be cancelled.
        	GooglePlacesRepository.getInstance().getAddress(placeId)
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(
							address -> {
								address.setAddressLine(0,suggestion.getSerializableFavorite().getName());
								if (addressCallback != null) {
									addressCallback.onSuggestionResolved(new SerializableSuggestion(address, placeId));
								}
							},
							error -> {
								if (addressCallback != null) {
									addressCallback.onLookupFailed();
								}
							});
        }
	}

    /**
     * A callback for resolving a full address via a suggestion
     */
    public interface AddressCallback {
        void onSuggestionResolved(SerializableSuggestion suggestion);
        void onLookupFailed();
    }
}

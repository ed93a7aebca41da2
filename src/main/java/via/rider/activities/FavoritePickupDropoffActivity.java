/*
 * Map and address search for setting a favorite's place. onCreate reads the favorite and its type
 * from the extras, prepares the address view with them and opens the search. A chosen suggestion
 * becomes a SerializableFavorite with the favorite name typed into the view. It is stored through
 * favoritesAddressRepository, either over the edited favorite or as a new one, before the screen
 * returns RESULT_OK. Map setup requests the service bounds, and loading the map data or showing
 * service areas only refreshes the markers.
 */
package via.rider.activities;

import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import hall.georgia.R;

import via.rider.callbacks.AddressInputView;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.FavoritesAddressView;
import via.rider.eventbus.event.SuggestedAddressEvent;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;

/**
 * Map with an address search for choosing the place of a favorite, opened from the address
 * suggestions and from the favorites screen with the favorite and its type in its extras. The
 * place picked is stored as the favorite: over the edited one, or as a new one.
 */
public class FavoritePickupDropoffActivity extends AddressSearchActivity {

    private FavoritesAddressView favoritesAddressView;
    /**
     * Null when the screen was opened for a new favorite.
     */
    private SerializableFavorite editedFavorite;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_favorite_pickup_dropoff;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    public int getMapContainerId() {
        return R.id.rlMapContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesAddressView = findViewById(R.id.favorites_address_view);
        favoritesAddressView.setAddressType(AddressType.FAVORITE);
        editedFavorite = (SerializableFavorite) getIntent().getSerializableExtra("extra.favorite");
        favoritesAddressView.setEditInfo(editedFavorite);
        // The type extra defaults to 0 when absent. onAddressSelectedAnimated reads the same extra
        // again for the stored favorite.
        favoritesAddressView.setFavoriteIcon(getIntent().getIntExtra("extra.favorite.address.type", 0), false);
        // Listeners are bound before onSearchPressed runs, so the search opens as soon as the
        // screen does.
        bindListeners();
        onSearchPressed();
    }

    /**
     * Left empty: typing needs no handling here beyond what the search itself does.
     */
    @Override
    public void onSearchTextUpdated(Editable editableText) {
    }

    @Override
    public AddressType getSearchType() {
        // Both the search type and the address type are FAVORITE, the same type the address view
        // was given in onCreate.
        return AddressType.FAVORITE;
    }

    @Override
    public AddressType getAddressType() {
        return AddressType.FAVORITE;
    }

    @Override
    public AddressInputView getSearchView() {
        return favoritesAddressView;
    }

    @Override
    public void onSearchHidden(boolean isSelected) {
    }

    @Override
    public void onAddressSelectedAnimated(SuggestedAddressEvent event) {
        setAddressText(event.getUserInputAddress());
        SerializableFavorite place = event.getFavorite();
        // The id decides between update and insert. For example, when editing favorite 7, the new
        // favorite gets id 7 and updateAddress replaces the old one. With no edited favorite, the
        // id is 0 and addFavorite stores a new entry.
        SerializableFavorite favorite = new SerializableFavorite(editedFavorite != null ? editedFavorite.getId() : 0,
                place.getLatitude(), place.getLongitude(), place.getDesc(),
                getIntent().getIntExtra("extra.favorite.address.type", 0), favoritesAddressView.getFavoriteName());
        // An edited favorite whose own id is 0 is therefore added, not updated.
        if (favorite.getId() != 0) {
            favoritesAddressRepository.updateAddress(editedFavorite, favorite);
        } else {
            favoritesAddressRepository.addFavorite(favorite);
        }
        // The result carries no data; callers read the stored favorite from the repository.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void cacheAddresses(ArrayList<Address> addresses) {
    }

    @Override
    public ImageView getClearButton() {
        // This screen has no clear button, so null is returned.
        return null;
    }

    @Override
    public void initMapContent() {
        // Requests the service bounds with a failure record that names this class and method.
        requestServiceBounds(null, false, new RequestFailureInvestigation(FavoritePickupDropoffActivity.class, "initMapContent"));
    }

    @Override
    public void loadMapData() {
        refreshMapMarkers();
    }

    @Override
    protected String getAddressText() {
        return favoritesAddressView.getAddressText(AddressType.FAVORITE);
    }

    @Override
    public void setAddressText(String addressText) {
        favoritesAddressView.setAddressText(AddressType.FAVORITE, addressText);
    }

    @Override
    protected void setAddressByLatLng(LatLng latLng) {
        // Writes raw coordinates as the address text. For example, latitude 40.7 and longitude
        // -74.0 become "40.7, -74.0".
        setAddressText(latLng.latitude + ", " + latLng.longitude);
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        // Null because this screen has no in-ride location button.
        return null;
    }

    @Override
    public void showServiceArea(ServiceAreaResponse serviceAreas) {
        // Only the markers are refreshed; the service areas passed in are not read here.
        refreshMapMarkers();
    }
}

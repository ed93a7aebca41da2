/*
 * Supplies favourite-location cards to a list view, serving items from its own favorites list
 * rather than ArrayAdapter's storage through overridden add, getItem and getCount. Each getView
 * builds a new card and shows a static map when both coordinates are non-zero. For a named
 * favourite without a stored description, it starts an asynchronous address lookup through
 * AddressFinderController. When the lookup yields an address, the card text, the list entry and
 * the favourites repository all receive a new favourite carrying that description. Edit and delete
 * taps go to the FavoriteActionListener, and removeFavoritesByName resets or drops entries by
 * name.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import via.rider.components.FavoriteCardView;
import via.rider.locator.RepositoryProvider;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.address.finder.AddressFinderController;
import via.rider.util.address.finder.AddressQuery;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.ResultFlag;

public class FavoritesAdapter extends ArrayAdapter<SerializableFavorite> {

    public static final ViaLogger LOGGER = ViaLogger.getLogger(FavoritesAdapter.class);
    /**
     * Created once per adapter; every lookup that getView starts goes through this one instance.
     */
    private final AddressFinderController addressFinder;
    private final boolean stateMachineEnabled;
    /**
     * The list passed in, not a copy; add, onAddressFound and removeFavoritesByName change it in
     * place, so the caller's list sees those changes.
     */
    private List<SerializableFavorite> favorites;
    private FavoriteActionListener actionListener;
    private FavoritesAddressRepository repository;

    public FavoritesAdapter(Context context, List<SerializableFavorite> data, boolean stateMachineEnabled) {
        super(context, R.layout.favorite_card);
        favorites = data;
        addressFinder = new AddressFinderController(context, new ResultFlag(false));
        repository = RepositoryProvider.getInstance().getFavoritesAddressRepository();
        this.stateMachineEnabled = stateMachineEnabled;
    }

    /**
     * A result without an address leaves the card, list and repository unchanged. Otherwise the
     * replacement keeps the item's id, coordinates, type and name and takes the resolved text as
     * its description.
     */
    private void onAddressFound(FavoriteCardView card,
                                SerializableFavorite item,
                                AddressResult result) {
        LOGGER.debug("AddressFinder result: " + result.toString());
        AddressEntity address = result.getAddress();
        if (address != null) {
            String addressDesc = address.getDefaultAddress();
            card.setAddress(addressDesc);

            SerializableFavorite updatedItem = new SerializableFavorite(
                    item.getId(),
                    item.getLatitude(),
                    item.getLongitude(),
                    addressDesc,
                    item.getType(),
                    item.getName());

            // The resolved address is written back into the list so later getView calls show it
            // instead of starting another lookup; the item is looked up again in case the list
            // changed since the card was bound.
            int index = favorites.indexOf(item);
            if (index >= 0) {
                favorites.set(index, updatedItem);
            }
            // The repository is updated with the old and replacement entries even when the item is
            // no longer found in the list.
            repository.updateAddress(item, updatedItem);
        }
    }

    /**
     * getView wires this only when a listener was set at bind time.
     */
    private void onDeleteClicked(SerializableFavorite item, View view) {
        actionListener.onDelete(item);
    }

    private void onEditClicked(SerializableFavorite item, View view) {
        actionListener.onEdit(item);
    }

    @Override
    public void add(SerializableFavorite object) {
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        favorites.add(object);
        notifyDataSetChanged();
    }

    @Override
    public SerializableFavorite getItem(int position) {
        return favorites == null ? null : favorites.get(position);
    }

    @Override
    public int getCount() {
        return favorites == null ? 0 : favorites.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a fresh card on every call and ignores convertView, so each lookup callback
        // captures the card it was started for.
        FavoriteCardView fGenericView = new FavoriteCardView(getContext());
        fGenericView.setStateMachineEnabled(stateMachineEnabled);
        SerializableFavorite item = getItem(position);
        if (item != null) {
            // A zero in either coordinate skips the map, for example latitude 0 with any
            // longitude.
            if (item.getLatitude() != 0 && item.getLongitude() != 0) {
                fGenericView.loadStaticMap(getContext(), item.getLatitude(), item.getLongitude());
            }
            fGenericView.setViewType(item.getType());
            // An empty name leaves the card in state 0 with no name or address set; a named
            // favourite uses state 1.
            if (TextUtils.isEmpty(item.getName())) {
                fGenericView.setState(0);
            } else {
                fGenericView.setState(1);
                fGenericView.setName(item.getName());

                // Placeholder text shows until the lookup answers.
                if (TextUtils.isEmpty(item.getDesc())) {
                    fGenericView.setAddress(getContext().getString(R.string.favorites_marker_location));

                    LatLng latLng = item.getLatLng();
                    addressFinder.find(
                            new AddressQuery(latLng, AddressType.FAVORITE),
                            result -> this.onAddressFound(fGenericView, item, result),
                            error -> LOGGER.error("AddressFinder Error", error));
                } else {
                    fGenericView.setAddress(item.getDesc());
                }
            }

            // Click handlers are attached only if setActionListener ran before this card was
            // built.
            if (actionListener != null) {
                fGenericView.setOnDeleteClickListener(view -> onDeleteClicked(item, view));
                fGenericView.setOnEditClickListener(view -> onEditClicked(item, view));
            }
        }

        return fGenericView;
    }

    /**
     * Matches on the exact name, so a null nickname matches nothing. The ListIterator's set and
     * remove change the list during the loop without a ConcurrentModificationException. The list
     * is redrawn even when nothing matched.
     */
    public void removeFavoritesByName(String nickname) {
        if (favorites != null && !favorites.isEmpty()) {
            for (ListIterator<SerializableFavorite> iterator = favorites.listIterator(); iterator.hasNext(); ) {
                SerializableFavorite item = iterator.next();
                if (item.getName() != null && item.getName().equals(nickname)) {
                    if (item.getType() == 1) {
                        // If match is found - replacing it with default model
                        iterator.set(new SerializableFavorite(1));
                    } else if (item.getType() == 2) {
                        // If match is found - replacing it with default model
                        iterator.set(new SerializableFavorite(2));
                    } else {
                        // If match is found - removing item from the list
                        iterator.remove();
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setActionListener(FavoriteActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface FavoriteActionListener {
        void onEdit(SerializableFavorite item);

        void onDelete(SerializableFavorite item);
    }
}

package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import hall.georgia.R;

import via.rider.adapters.FavoritesAdapter;
import via.rider.locator.RepositoryProvider;
import via.rider.model.SerializableFavorite;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The side menu's favorites: home, work and the rider's named places as favorite cards. A card
 * opens FavoritePickupDropoffActivity to set or edit its place; its delete button removes it.
 */
public class FavoritesActivity extends ToolbarActivity implements FavoritesAdapter.FavoriteActionListener {

    private ListView favoritesList;
    private FavoritesAdapter favoritesAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_favorites;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return RiderConfigurationRepository.FAVORITES_TOOLBAR_TITLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesList = findViewById(R.id.lvFavorites);
    }

    /**
     * Lists the stored favorites again each time the screen shows, so an edit made in the editor is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        favoritesAdapter = new FavoritesAdapter(this,
                RepositoryProvider.getInstance().getFavoritesAddressRepository().getFavoritesForDropoffSuggestion(), false);
        favoritesAdapter.setActionListener(this);
        favoritesList.setAdapter(favoritesAdapter);
    }

    @Override
    public void onEdit(SerializableFavorite item) {
        Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
        intent.putExtra("extra.favorite.address.type", item.getType());
        intent.putExtra("extra.favorite", item);
        startActivity(intent);
    }

    @Override
    public void onDelete(SerializableFavorite item) {
        RepositoryProvider.getInstance().getFavoritesAddressRepository().deleteFavorite(item);
        favoritesAdapter.removeFavoritesByName(item.getName());
    }
}

/*
 * Base activity for a map screen whose address search box lists favorites, points of interest,
 * address lookups and past orders as the user types. The text watcher cancels any running lookup.
 * An empty box shows local matches at once. Otherwise it builds a Single that shows progress, runs
 * the lookup and packs favorites, lookup results and filtered history into a Triple.
 * updateSuggestions receives that Triple on the main thread and fills the adapter with headed
 * sections. Picking a suggestion first fetches place details when a coordinate is zero, then runs
 * the search view animation and hands a SuggestedAddressEvent to the subclass.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;

import hall.georgia.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;

import via.rider.LocationTypeHolder;
import via.rider.ViaRiderApplication;
import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.callbacks.AddressInputView;
import via.rider.callbacks.AddressSelectListener;
import via.rider.components.ExtendedTextWatcher;
import via.rider.components.LockableScrollView;
import via.rider.controllers.PoiSuggestionsController;
import via.rider.controllers.googlemap.RideMapController;
import via.rider.locator.RepositoryProvider;
import via.rider.eventbus.event.SuggestedAddressEvent;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.AddressTypeSelection;
import via.rider.util.AddressUtils;
import via.rider.util.DialogUtils;
import via.rider.util.StringUtils2;
import via.rider.util.address.AddressResolverParams;
import via.rider.util.address.finder.AddressFinderController;
import via.rider.util.address.finder.AddressLabelProvider;
import via.rider.util.address.finder.AddressQuery;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.ResultFlag;

/**
 * Subclasses supply the search view, clear button, address types and the hooks for hidden search,
 * selection and caching. The text watcher and the clear and back handlers are attached only when
 * bindListeners runs.
 */
public abstract class AddressSearchActivity extends CommonBaseMapActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(AddressSearchActivity.class);
    private SearchedAddressRepository searchedAddressRepository;
    private PoiSuggestionsController poiSuggestionsController;

    /**
     * Last lookup built by the text watcher, kept so refreshSuggestions can subscribe to it again.
     * It is set to null when a keystroke disposes a still-running subscription.
     */
    private Single<Triple<List<SerializableFavorite>, ArrayList<Address>, ArrayList<SerializableAddress>>> pendingSuggestions;
    /**
     * Subscription of the current lookup, disposed on each new keystroke so an older result cannot
     * replace newer suggestions.
     */
    private Disposable suggestionsDisposable;

    private AddressSuggestionsAdapter suggestionsAdapter;

    protected int screenWidth;
    protected int screenHeight;
    protected AddressFinderController addressFinder;
    protected int keyboardHeight;
    /**
     * Sentinel passed as selectedId to filterFavorites; it is the same value selectSuggestion uses
     * when a pick carries no favorite id.
     */
    private int invalidId = Integer.MIN_VALUE;
    /**
     * Copies the main layout's first non-zero height onto the map, info and progress containers as
     * fixed heights, then removes itself so the heights are set only once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int layoutHeight = mainLayout.getHeight();

            // Layout passes before measurement report 0; those are skipped and the listener stays
            // registered.
            if (layoutHeight != 0) {
                if (mapContainer != null) {
                    mapContainer.getLayoutParams().height = layoutHeight;
                }
                if (infoViewsContainer != null) {
                    infoViewsContainer.getLayoutParams().height = layoutHeight;
                }
                if (progressLayout != null) {
                    progressLayout.getLayoutParams().height = layoutHeight;
                }

                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    };
    private RelativeLayout mainLayout;
    private RelativeLayout mapContainer;
    protected RelativeLayout infoViewsContainer;
    protected RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        poiSuggestionsController = new PoiSuggestionsController(
                this,
                ViaRiderApplication.getInstance2().getRepositoryManager(),
                this);
        // When the POI controller calls back, the last pending lookup is run again so the current
        // POIs join the list.
        poiSuggestionsController.setCallback(this::refreshSuggestions);
        View view = getWindow().getDecorView();
        Rect r = new Rect();

        view.getWindowVisibleDisplayFrame(r);

        // Half the difference between the visible frame's bottom and the display height, measured
        // once here; for example, a bottom of 1800 and a height of 1920 give -60.
        keyboardHeight = (r.bottom - screenHeight) / 2;
        searchedAddressRepository = new SearchedAddressRepository();
        mapContainer = (RelativeLayout) findViewById(R.id.rlMapContainer);
        infoViewsContainer = findViewById(R.id.rlInfoViewsContainer);
        progressLayout = findViewById(R.id.progress_layout_general);

        LockableScrollView lockableScrollView = findViewById(R.id.svNotResizable);
        lockableScrollView.setScrollingEnabled(false);

        mainLayout = findViewById(R.id.rlMain);

        // The listener unregisters itself after it sees the first non-zero height.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        addressFinder = new AddressFinderController(this, new ResultFlag(true));
    }

    /**
     * Both the clear button (when present) and the back key hide the search with isSelected false,
     * so no address is chosen.
     */
    public void bindListeners() {
        if (getClearButton() != null) {
            getClearButton().setOnClickListener(this::onCancelClicked);
        }
        getSearchView().setTextChangeListener(textWatcher);
        getSearchView().setKeyBackListener(this::onBackKeyPressed);
    }

    public abstract void onSearchTextUpdated(Editable editableText);

    public abstract AddressType getSearchType();

    public abstract AddressType getAddressType();

    public abstract AddressInputView getSearchView();

    private void onCancelClicked(View view) {
        hideSearchView(false);
    }

    /**
     * Hide Search Views
     */
    public void hideSearchView(final boolean isSelected) {
        // The clear button is hidden only for FavoritePickupDropoffActivity, which matches
        // initAddressSearch showing it only there.
        if (getClearButton() != null && this instanceof FavoritePickupDropoffActivity) {
            getClearButton().setVisibility(View.GONE);
        }
        // onSearchHidden is wired to both end and cancel, so the subclass is notified even when
        // the animation is cancelled.
        getSearchView().animateAddressView(getAddressType(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onSearchHidden(isSelected);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onSearchHidden(isSelected);
            }
        });
    }

    public interface Callback2 {
        void onDone();
    }

    /**
     * Success path of resolveAddress. It records the resolved location type for the params'
     * address type in the shared LocationTypeHolder before notifying the listener, so the listener
     * already sees the new type.
     */
    private void onAddressResolved(final AddressResolverParams params, final AddressSelectListener listener, AddressResult result) {
        logger.debug("resolveAddress result: " + result);

        getAddressHelper().setLocationType(params.getAddressType(), result);

        listener.onAddressSelected(result.getAddress());
    }

    /**
     * Failure path. It clears the stored location type and still notifies the listener, with a
     * blank AddressEntity, so callers get a callback either way.
     */
    private void onAddressResolveError(final AddressResolverParams params, final AddressSelectListener listener, Throwable exception) {
        logger.error("AddressFinder Error", exception);

        getAddressHelper().clearLocationType(params.getAddressType());

        listener.onAddressSelected(new AddressEntity(""));
    }

    /**
     * Resolves the address of the params' lat/lng and passes it to the params' callback.
     * It also updates the location type in LocationTypeHolder.
     */
    protected void resolveAddress(@NonNull final AddressResolverParams params, @NonNull final AddressLabelProvider addressLabelProvider) {
        final String currentAddress = addressLabelProvider.getLabel(params.getAddressType());
        final AddressSelectListener listener = params.getCallback();

        if (params.isPolygonSelection()) {
            logger.warning("params.isPolygonSelection() == true. using current address: " + currentAddress);

            // Do not resolve the address for polygon selection
            getAddressHelper().clearLocationType(params.getAddressType());

            listener.onAddressSelected(new AddressEntity(currentAddress));

        } else {
            logger.debug("else params.isPolygonSelection() == false. requesting address");

            // Request the address by lat,lng. The result calls the callback.
            addressFinder.find(new AddressQuery(params.getLatLng(), params.getAddressType()),
                    result -> onAddressResolved(params, listener, result),
                    error -> onAddressResolveError(params, listener, error));
        }
    }

    public abstract void onSearchHidden(boolean isSelected);

    public abstract void onAddressSelectedAnimated(SuggestedAddressEvent event);

    private void onBackKeyPressed() {
        hideSearchView(false);
    }

    /**
     * Adapter click handler. A zero latitude or longitude counts as missing coordinates; for
     * example, lat 0 with lng 34.8 still counts. If such a suggestion has a place id, details are
     * fetched and suggestionListener later selects it. Without a place id the click does nothing.
     */
    private void onSuggestionSelected(SerializableSuggestion suggestion) {
        /*
         * Suggestion without coordinates: fetch the place details first
         */
        if (suggestion.getSerializableFavorite().getLatitude() == 0 || suggestion.getSerializableFavorite().getLongitude() == 0) {
            if (!TextUtils.isEmpty(suggestion.getPlaceId())) {
                logger.debug("onSuggestionClicked, place_id = " + suggestion.getPlaceId());

                AddressUtils.fetchPlaceDetails(suggestion, suggestionListener);
            }

            return;
        }

        selectSuggestion(suggestion);
    }

    public abstract void cacheAddresses(ArrayList<Address> addresses);

    /**
     * Fills the list when the search opens. It reads the stored term for the current type: dropoff
     * uses the dropoff term and every other type uses the pickup term, and null or empty becomes
     * "". Favorites and history are filtered by that term. Fetched addresses are shown only when
     * the term is non-empty. cache is false, so these stored results are not cached again.
     */
    private void onAddressesFetched(List addresses) {
        String dropoffSearchTerm;
        if (getAddressType().equals(AddressType.DROPOFF)) {
            dropoffSearchTerm = searchedAddressRepository.getDropoffSearchTerm();

        } else {
            dropoffSearchTerm = searchedAddressRepository.getPickupSearchTerm();

        }
        if (TextUtils.isEmpty(dropoffSearchTerm)) {
            dropoffSearchTerm = "";
        }


        ArrayList<SerializableAddress> filteredHistoryAddresses = collectFilteredAddresses(addressHistoryRepository.getHistory(), dropoffSearchTerm);

        updateSuggestions(filterFavorites(favoritesAddressRepository, invalidId, dropoffSearchTerm),
                TextUtils.isEmpty(dropoffSearchTerm) ? new ArrayList<>() : new ArrayList<Address>(
                        addresses),
                filteredHistoryAddresses, false);

        // Puts the stored term back into the box and sets the view's address type.
        getSearchView().setAddressText(getAddressType(), dropoffSearchTerm);
        getSearchView().setAddressType(getAddressType());
    }

    /**
     * Button handler for the offline dialog; it re-enables map gestures.
     */
    private void onNoConnectionConfirmed(DialogInterface dialog, int which) {
        setGesturesEnabled(true);
    }

    /**
     * The favorite id is kept only for a favorite picked while the type is pickup; any other pick
     * gets Integer.MIN_VALUE. The event also flags favorite, place and airport types. It captures
     * the text currently in the box and checks manual POI selection by the suggestion's
     * coordinates.
     */
    public void selectSuggestion(SerializableSuggestion suggestion) {
        logger.info("Address selected");

        final int selectedAddressFavoriteId = suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT &&
                getAddressType() == AddressType.PICKUP ? suggestion.getSerializableFavorite().getId() : Integer.MIN_VALUE;

        final SuggestedAddressEvent event = new SuggestedAddressEvent(suggestion.getSerializableFavorite(), selectedAddressFavoriteId,
                suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT,
                suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT, true, getSearchView().getAddressText(getAddressType()),
                poiSuggestionsController.isPoiManuallySelected(suggestion.getSerializableFavorite().getLatLng().getGoogleStyleLatLng()),
                suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT);

        if (getClearButton() != null && this instanceof FavoritePickupDropoffActivity) {
            getClearButton().setVisibility(View.GONE);
        }
        // The event is delivered before onSearchHidden(true), on end and on cancel alike.
        getSearchView().animateAddressView(getAddressType(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onAddressSelectedAnimated(event);
                onSearchHidden(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onAddressSelectedAnimated(event);
                onSearchHidden(true);
            }
        });
    }

    /**
     * Creates a fresh empty adapter wired to onSuggestionSelected, then asks the repository for
     * stored addresses. Pickup and favorite use the pickup source; every other type uses dropoff.
     * onAddressesFetched fills the list when they arrive.
     */
    public void initAddressSearch(final GoogleApiClient client, CityInfo cityInfo) {
        if (getClearButton() != null && this instanceof FavoritePickupDropoffActivity) {
            getClearButton().setVisibility(View.VISIBLE);
        }

        getSearchView().setAddressInputVisibility(32768);

        suggestionsAdapter = new AddressSuggestionsAdapter(this,
                new ArrayList<>(),
                getAddressType(),
                this::onSuggestionSelected);
        getSearchView().setAddressSuggestionsAdapter(suggestionsAdapter);

        SearchedAddressRepository.OnAddressFetched onAddressFetched = this::onAddressesFetched;

        if (getAddressType().equals(AddressType.PICKUP) || getAddressType().equals(AddressType.FAVORITE)) {
            searchedAddressRepository.getPickupAddress(onAddressFetched);

        } else {
            searchedAddressRepository.getDropoffAddress(onAddressFetched);

        }
    }

    /**
     * Starts the address search, or shows a no-connection dialog when offline.
     */
    protected void onSearchPressed() {
        if (!ConnectivityUtils.isConnected(this)) {
            // Returns without opening the search; the dialog's button handler calls
            // setGesturesEnabled(true).
            DialogUtils.showConnectionErrorWithListener(this, this::onNoConnectionConfirmed);
            return;
        }
        logger.info("Search pressed");
        logger.debug("LOCATION_FLOW, Stop address clicked");
        initAddressSearch(googleApiClient, getCity());
    }

    /**
     * Checks the pickup service area through the map controller. With no controller every point
     * passes, so suggestions are kept rather than dropped.
     */
    private boolean isWithinMapBounds(LatLng latLng) {
        RideMapController rideMapController = getGoogleMapController();

        if (rideMapController != null) {
            return rideMapController.isInServiceAreaForPickup(latLng.getGoogleStyleLatLng());
        }

        return true;
    }

    /**
     * POI callback; the list argument is not read. It subscribes to the last pending lookup again
     * with no delay, which runs the lookup again and rebuilds the list. It does nothing while
     * pendingSuggestions is null.
     */
    private void refreshSuggestions(List list) {
        if (pendingSuggestions != null) {
            subscribeSuggestions(pendingSuggestions, 0L);
        }
    }

    /**
     * Single.delay holds back only the success by delay ms, so progress and the lookup start as
     * soon as it subscribes. The chain subscribes on the io scheduler and delivers on the main
     * thread, and doFinally hides progress after success, error or disposal. For example, if the
     * "ma" result arrives and a keystroke for "mai" comes within the 400 ms hold, the "ma" result
     * is disposed and never shown.
     */
    private void subscribeSuggestions(@NonNull Single<Triple<List<SerializableFavorite>, ArrayList<Address>, ArrayList<SerializableAddress>>> fetchTask, long delay) {
        suggestionsDisposable = fetchTask.delay(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideSearchProgress)
                .subscribe(this::onSuggestionsReady, error -> logger.error("Unable to retrieve suggestions", error));
    }

    /**
     * Builds the list in the order favorites, lookup results, history. Favorites and history
     * outside the pickup service area are dropped, and each of those sections gets its header in
     * front only if an item survived. For example, 3 favorites with 1 inside give a header plus 1
     * item, and 0 inside give nothing. Lookup results are added unfiltered and cached only when
     * cache is true. Nothing happens until initAddressSearch has created the adapter.
     */
    private void updateSuggestions(List<SerializableFavorite> favorites,
                                   ArrayList<Address> googlePlacesSuggestions,
                                   ArrayList<SerializableAddress> lastOrders,
                                   boolean cache) {

        logger.debug("CHECK_ADDRESS, START");

        if (suggestionsAdapter != null) {
            List<SerializableSuggestion> suggestions = new ArrayList<>();

            if (favorites != null && !favorites.isEmpty()) {
                // Records where the section starts, so its header can be inserted in front after
                // filtering.
                int index = suggestions.size();

                for (SerializableFavorite favorite : favorites) {
                    if (isWithinMapBounds(favorite.getLatLng())) {
                        suggestions.add(new SerializableSuggestion(favorite));
                    }
                }

                if (suggestions.size() > index) {
                    suggestions.add(index, new SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE));
                }
            }

            // we do not care if some google suggestions might be outside map bounds

            if (googlePlacesSuggestions != null && !googlePlacesSuggestions.isEmpty()) {
                suggestions.add(new SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION));

                for (Address address : googlePlacesSuggestions) {
                    // The place id comes from the address extras; it is null when there are no
                    // extras or the key is absent.
                    suggestions.add(new SerializableSuggestion(address,
                            address.getExtras() != null
                                    ? address.getExtras().getString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", null)
                                    : null));
                }

                if (cache) {
                    cacheAddresses(googlePlacesSuggestions);
                }
            }

            if (lastOrders != null && !lastOrders.isEmpty()) {
                int index = suggestions.size();

                for (SerializableAddress address : lastOrders) {
                    if (isWithinMapBounds(new LatLng(address.getLatitude(), address.getLongitude()))) {
                        suggestions.add(new SerializableSuggestion(address));
                    }
                }

                if (suggestions.size() > index) {
                    suggestions.add(index, new SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY));
                }
            }

            suggestionsAdapter.setSuggestions(suggestions);

            // The suggestion list is hidden when no entries remain.
            getSearchView().setSuggestionsListHidden(suggestionsAdapter.getItemCount() == 0);
            logger.debug("CHECK_ADDRESS, STOP");
        }
    }

    private void showSuggestions(List<SerializableFavorite> favorites,
                                 ArrayList<Address> addressesSuggestion,
                                 ArrayList<SerializableAddress> lastOrders) {
        // Path for fresh lookup results, which are cached through cacheAddresses.
        updateSuggestions(favorites, addressesSuggestion, lastOrders, true);
    }

    /**
     * Filters the favorite suggestions and POIs by the searchTerm
     */

    public List<SerializableFavorite> filterFavorites(FavoritesAddressRepository favoritesAddressRepository, int selectedId, @NonNull String searchTerm) {
        // Favorite suggestions for selectedId, followed by every current POI, so both share the
        // favorites section and the same text filter.
        List<SerializableFavorite> favorites = AddressUtils.getFavoriteSuggestions(RepositoryProvider.getInstance(), selectedId);
        favorites.addAll(getPoiFavorites());

        // blockingGet collects the filtered Observable synchronously on whichever thread calls
        // this method.
        return filterAddresses(favorites, searchTerm).map(address -> (SerializableFavorite) address).toList().blockingGet();
    }

    /**
     * Filters addresses by the searchTerm which should be found in either name or description
     */
    protected Observable<? extends SerializableAddress> filterAddresses(List<? extends SerializableAddress> addresses, @NonNull String searchTerm) {
        // The Observable is lazy; it keeps an address whose description or name contains the term,
        // ignoring case. Callers block on toList to get the matches.
        return Observable.fromIterable(addresses)
                  .filter(address -> StringUtils2.containsIgnoreCase(address.getDesc(), searchTerm)
                          || StringUtils2.containsIgnoreCase(address.getName(), searchTerm));
    }

    /**
     * Filters and collects addresses by the searchTerm which should be found in either name or description
     */
    protected ArrayList<SerializableAddress> collectFilteredAddresses(List<SerializableAddress> addresses, @NonNull String searchTerm) {
        // Copied into an ArrayList because the history argument of updateSuggestions and the
        // Triple's third slot are ArrayList.
        return new ArrayList<>(filterAddresses(addresses, searchTerm).toList().blockingGet());
    }

    public abstract ImageView getClearButton();

    /**
     * Measures the main layout with the screen size as an AT_MOST limit and returns the measured
     * height. It does not wait for a layout pass.
     */
    public int measureContainerHeight() {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);

        mainLayout.measure(widthMeasureSpec, heightMeasureSpec);

        return mainLayout.getMeasuredHeight();
    }

    @NonNull
    protected List<SerializableFavorite> getPoiFavorites() {
        List<SerializableFavorite> poiFavorites = new ArrayList<>();

        for (PoiEntity poiEntity : poiSuggestionsController.getPois()) {
            poiFavorites.add(poiSuggestionsController.toSerializableFavorite(poiEntity));
        }

        return poiFavorites;
    }

    /**
     * Returns the LocationTypeHolder from getInstance, where resolveAddress records or clears
     * location types.
     */
    protected LocationTypeHolder getAddressHelper() {
        return LocationTypeHolder.getInstance();
    }

    /**
     * Drives suggestion lookups from typing; bindListeners attaches it to the search view.
     */
    protected ExtendedTextWatcher textWatcher = new ExtendedTextWatcher() {

        private void showSearchProgress() throws Exception {
            getSearchView().setSearchAddressProgressVisibility(View.VISIBLE);
        }

        // The raw text, city and type go to the lookup, while searchTerm (the view's input)
        // filters favorites and history. The lookup's callback completes the Single through
        // emitSuggestions.
        private void fetchSuggestions(CharSequence charSequence, final String searchTerm, final AddressType addressType, SingleObserver<Triple<List<SerializableFavorite>, ArrayList<Address>, ArrayList<SerializableAddress>>> emitter) {
            AddressUtils.lookupAddress(
                    AddressSearchActivity.this,
                    charSequence.toString(),
                    getCity(),
                    addresses -> emitSuggestions(emitter, searchTerm, addresses),
                    addressType,
                    googleApiClient);
        }

        // Combines the lookup results with favorites and history filtered by the same term, then
        // completes the Single with the Triple.
        private void emitSuggestions(SingleObserver<Triple<List<SerializableFavorite>, ArrayList<Address>, ArrayList<SerializableAddress>>> emitter, final String searchTerm, final ArrayList<Address> addresses) {
            logger.debug("CHECK_ADDRESS, RESPONSE");

            final Triple<List<SerializableFavorite>, ArrayList<Address>, ArrayList<SerializableAddress>> pair = new Triple<>(
                    filterFavorites(favoritesAddressRepository, invalidId, searchTerm),
                    addresses,
                    collectFilteredAddresses(addressHistoryRepository.getHistory(), searchTerm));

            emitter.onSuccess(pair);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            final String searchTerm = getSearchView().getAddressInput();

            // Cancels a running lookup so its result cannot replace a newer one.
            // pendingSuggestions is cleared with it, so a POI refresh cannot run the stale text
            // again.
            if (suggestionsDisposable != null && !suggestionsDisposable.isDisposed()) {
                suggestionsDisposable.dispose();

                pendingSuggestions = null;
            }

            // For empty text, favorites and history appear at once, with no lookup section and no
            // progress indicator.
            if (charSequence.length() == 0) {
                showSuggestions(filterFavorites(favoritesAddressRepository, invalidId, searchTerm),
                        null,
                        collectFilteredAddresses(addressHistoryRepository.getHistory(), searchTerm));
            } else {
                // The type is read now, so the lookup and the doOnSuccess record use the type at
                // the time of the keystroke.
                final AddressType addressType = getSearchType();
                // Lazy chain: when subscribed, progress shows on the main thread, then the lookup
                // runs, and on success the type is stored in AddressTypeSelection.
                pendingSuggestions = io.reactivex.Completable
                        .fromAction(this::showSearchProgress)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .andThen((SingleSource) emitter -> fetchSuggestions(charSequence, searchTerm, addressType, emitter))
                        .doOnSuccess(pair -> AddressTypeSelection.getInstance().setAddressType(addressType));

                // The 400 ms hold gives the next keystroke time to dispose this result before it
                // is shown.
                subscribeSuggestions(pendingSuggestions, 400L);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Lets the subclass react after every edit, including one that empties the box.
            onSearchTextUpdated(editable);
        }
    };

    /**
     * Target of doFinally in subscribeSuggestions; it runs after success, error or disposal.
     */
    private void hideSearchProgress() throws Exception {
        getSearchView().setSearchAddressProgressVisibility(View.GONE);
    }

    private void onSuggestionsReady(Triple<List<SerializableFavorite>, ArrayList<Address>, ArrayList<SerializableAddress>> listListArrayList1) throws Exception {
        showSuggestions(listListArrayList1.getFirst(), listListArrayList1.getSecond(), listListArrayList1.getThird());
    }

    /**
     * Callbacks for place details. On success, selection is posted to the main thread. On failure,
     * an alert is shown and the search stays open.
     */
    private AddressUtils.AddressCallback suggestionListener = new AddressUtils.AddressCallback() {
        @Override
        public void onSuggestionResolved(SerializableSuggestion suggestion) {
            ActivityUtil.runOnMainThread(() -> selectSuggestion(suggestion));
        }

        @Override
        public void onLookupFailed() {
            DialogUtils.showAlert(AddressSearchActivity.this, getString(R.string.address_suggestions_error));
        }
    };

}

/*
 * Keeps the rider's plus one types, split into passenger types and item types with per-type
 * current counts, in three places. The first is a per-city store in PlusOneTypeRepository, filled
 * from GetPassengersTypesRequest replies. The second is an in-memory copy stamped with the time it
 * was cached, and the third is a plain holder for the rider's own types. fetchPlusOneTypes answers
 * from the store when it has passengers and refreshes the store from the server.
 * getCurrentPlusOneTypes prefers the timed copy for up to an hour and otherwise falls back to the
 * store. A lazily created singleton shares all this state, plus a PassengerSettings object, across
 * the app.
 */
package via.rider.managers;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse;
import via.rider.frontend.request.GetPassengersTypesRequest;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.locator.RepositoryProvider;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PlusOneTypeRepository;
import via.rider.repository.ProposalsRepository;

public class PlusOneManager {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PlusOneManager.class);

    /**
     * Created on the first getInstance or getInstanceFor call; later calls return it whatever
     * Context they pass.
     */
    private static PlusOneManager instance;
    private PlusOneTypeRepository plusOneTypeRepository;

    private final FeatureToggleRepository featureToggleRepository;

    /**
     * Set and read only through setRiderPlusOneTypes and getRiderPlusOneTypes; reset() does not
     * clear it.
     */
    private ConcessionPlusOneResponse riderPlusOneTypes;

    /**
     * Time of caching paired with the cached plus one types
     */
    private Pair<Long, ConcessionPlusOneResponse> cachedEntry;

    private PlusOneManager(Context context) {
        plusOneTypeRepository = new PlusOneTypeRepository(context);
        featureToggleRepository = new FeatureToggleRepository(context);
    }

    private PlusOneManager() {
        ViaRiderApplication viaRiderApplication = ViaRiderApplication.getInstance();
        plusOneTypeRepository = new PlusOneTypeRepository(viaRiderApplication);
        featureToggleRepository = new FeatureToggleRepository(viaRiderApplication);
    }

    public static synchronized PlusOneManager getInstance() {
        return getInstanceFor(ViaRiderApplication.getInstance());
    }

    /**
     * Synchronized on the class, so two threads cannot both create an instance. Only the Context
     * of the first call reaches the two repository constructors.
     */
    public static synchronized PlusOneManager getInstanceFor(Context context) {
        if (instance == null) {
            instance = new PlusOneManager(context);
        }
        return instance;
    }

    /**
     * Counting the current passengers of the given plus one types, items excluded, when the extra passenger step is allowed
     * @param defaultValue if FT is off, default number that is going to be returned is sent from here
     * @return max allowed number of passengers
     */
    private final PassengerSettings passengerSettings = new PassengerSettings();

    /** The passenger count chosen for the ride being booked in this session. */
    public PassengerSettings getPassengerSettings() {
        return passengerSettings;
    }

    /**
     * Owned by the singleton manager, so every caller of getPassengerSettings() writes to the same
     * passengerCount.
     */
    public static class PassengerSettings {
        private int passengerCount;

        public void setPassengerCount(int passengerCount) {
            this.passengerCount = passengerCount;
        }
    }

    /**
     * With the extra passenger step toggle on, the limit is the sum of current counts over
     * non-item types only. For example, [adult 2, child 1, stroller item 1] returns 3, and null or
     * empty types return 0. With the toggle off, the caller's defaultValue is returned unchanged.
     */
    public int getMaxAllowedPassengers(int defaultValue, @Nullable List<PlusOneType> plusOneTypes) {
        if (featureToggleRepository.isAddExtraPassengerStepAllowed()) {
            return getFilteredPassengerCount(plusOneTypes, true);
        } else {
            return defaultValue;
        }
    }

    public PlusOneTypeRepository getPlusOneTypeRepository() {
        return plusOneTypeRepository;
    }

    /**
     * Returns the cached response regardless of its age; the one-hour limit applies only in
     * getCurrentPlusOneTypes().
     */
    @Nullable
    public ConcessionPlusOneResponse getCachedPlusOneTypes() {
        return cachedEntry != null ? cachedEntry.second : null;
    }

    /**
     * Takes the credentials, city id and client info from the activity, which also serves as the
     * Context for resources.
     */
    public void fetchForActivity(
            @NonNull ViaRiderActivity fromActivity,
            @NonNull ResponseListener<GetPassengersTypesResponse> onResponseListener,
            @NonNull ErrorListener onErrorListener,
            @NonNull ActionCallback<Boolean> loadingCallback) {
        fetchPlusOneTypes(fromActivity, onResponseListener, onErrorListener, loadingCallback, fromActivity.getCredentialsOrNull(), fromActivity.getCityId(), fromActivity.getClientInfo());
    }

    /**
     * Takes the list cached by {@link #cachePlusOneTypes(List, List)} if it is less than an hour old,
     * otherwise the saved plus one types of the current city
     */
    public List<PlusOneType> getCurrentPlusOneTypes() {
        List<PlusOneType> result = null;
        // 3600000 ms is one hour. An older entry is not removed here; it is bypassed in favour of
        // the saved city types.
        if (cachedEntry != null && ((System.currentTimeMillis() - cachedEntry.first) < 3600000L)) {
            result = toPlusOneList(cachedEntry.second);
        } else {
            result = toPlusOneList(loadDefaultPlusOneTypes());
        }

        // Each kept entry is rebuilt with only its id, current count, minimum and item flag;
        // maximum, subtitle, title and icon become null. Types with a current count of 0 are
        // dropped, so [adult 2, child 0, bag item 1] yields [adult 2, bag item 1]. The source is
        // an in-memory list, so blockingGet completes synchronously.
        if (!ListUtils.isEmpty(result)) {
            result = toStream(result, plusOneType -> new PlusOneType(
                            plusOneType.getId(),
                            plusOneType.getCurrentPassengersCount(),
                            null,
                            plusOneType.getMinPassengersCount(),
                            null, null, null,
                            plusOneType.isItem())).filter(plusOneType -> plusOneType.getCurrentPassengersCount() > 0).toList().blockingGet();
            return result;
        }
        // Reached only when the chosen source gives a null or empty list. The timed cache is then
        // dropped and null is returned. A non-empty list whose counts are all 0 returns an empty
        // list from above instead.
        this.cachedEntry = null;
        return null;
    }

    @Nullable
    private List<PlusOneType> toPlusOneList(@Nullable ConcessionPlusOneResponse response) {
        List<PlusOneType> result = null;
        if (response != null) {
            if (ListUtils.isEmpty(response.getPlusOneTypesPassengers())) {
                result = new ArrayList<>();
            } else {
                result = new ArrayList<>(response.getPlusOneTypesPassengers());
            }

            if (!ListUtils.isEmpty(response.getPlusOneTypesItems())) {
                result.addAll(response.getPlusOneTypesItems());
            }
        }
        return result;
    }

    /**
     * Builds the plus one types saved for the current city, or an empty response when none are saved
     */
    public ConcessionPlusOneResponse loadDefaultPlusOneTypes() {
        final ConcessionPlusOneResponse concessionPlusOneResponse = new ConcessionPlusOneResponse();
        // The city id comes from the city repository. copyPlusOneTypes turns empty lists into
        // null, so the built response may carry null passengers or items.
        final GetPassengersTypesResponse downloadedConcessions = ObjectUtils.resolveOrNull(this::loadCityPlusOneTypes);
        return downloadedConcessions != null
                ? new ConcessionPlusOneResponse(copyPlusOneTypes(downloadedConcessions.getPlusOneTypePassengers()),
                copyPlusOneTypes(downloadedConcessions.getPlusOneTypeItems()))
                : concessionPlusOneResponse;
    }

    private GetPassengersTypesResponse loadSavedResponse(Long entityId) {
        // entityId is the key the repository stores under; fetchPlusOneTypes passes the city id.
        return plusOneTypeRepository.getPlusOneTypes(entityId);
    }

    private GetPassengersTypesResponse loadCityPlusOneTypes() {
        return plusOneTypeRepository.getPlusOneTypes(RepositoryProvider.getInstance().getCityRepository().getCity().getCityId());
    }

    /**
     * Delivers the saved getPlusOneTypePassengers if there are any and requests new ones in any case
     * @param fromActivity context is needed for fetching the resources
     * @param onResponseListener return the received getPlusOneTypePassengers
     * @param onErrorListener return the error if the request fails
     * @param loadingCallback called with true when nothing is saved and the ConcessionPlusOne request is triggered
     */
    public void fetchPlusOneTypes(
            @NonNull Context fromActivity,
            @NonNull ResponseListener<GetPassengersTypesResponse> onResponseListener,
            @NonNull ErrorListener onErrorListener,
            @NonNull ActionCallback<Boolean> loadingCallback,
            WhoAmI whoAmI, Long cityId, ClientInfo clientInfo) {
        // A saved response counts only if it has passengers. One holding just items is treated as
        // empty and takes the loading path.
        GetPassengersTypesResponse savedResponse = ObjectUtils.resolveOrNull(() -> loadSavedResponse(cityId));
        if (savedResponse != null && !ListUtils.isEmpty(savedResponse.getPlusOneTypePassengers())) {
            LOGGER.debug("ConcessionPlusOne: getPassengersTypesResponse is not empty, delivering saved one and requesting a new one");
            onResponseListener.onResponse(savedResponse);
            // Background refresh: the reply is only saved for next time. With a null error
            // listener, request failures are only logged and empty replies are dropped.
            requestPlusOneTypes(fromActivity, response -> saveResponse(cityId, response), null, whoAmI, cityId, clientInfo);
        } else {
            // loadingCallback is called with true only on this path, where the caller has nothing
            // to show until the request returns. The reply is saved before it is delivered.
            loadingCallback.call(true);
            LOGGER.warning("ConcessionPlusOne: getPassengersTypesResponse is empty, requesting a new one");
            requestPlusOneTypes(fromActivity, response -> saveAndDeliver(cityId, onResponseListener, response), onErrorListener, whoAmI, cityId, clientInfo);
        }
    }

    private void saveAndDeliver(Long cityId, ResponseListener<GetPassengersTypesResponse> onResponseListener, GetPassengersTypesResponse response) {
        plusOneTypeRepository.savePlusOneTypes(cityId, response);
        onResponseListener.onResponse(response);
    }

    private void saveResponse(Long cityId, GetPassengersTypesResponse response) {
        plusOneTypeRepository.savePlusOneTypes(cityId, response);
    }

    private void requestPlusOneTypes(
            @NonNull Context fromActivity,
            @NonNull ResponseListener<GetPassengersTypesResponse> onResponseListener,
            @Nullable ErrorListener onErrorListener, WhoAmI whoAmI, Long cityId, ClientInfo clientInfo) {
        // A success with a null response or empty passengers becomes an APIError carrying the
        // error_server string, and is neither saved nor delivered. Only a reply with passengers
        // reaches onResponseListener.
        GetPassengersTypesRequest getPassengersTypesRequest = new GetPassengersTypesRequest(
                whoAmI, cityId, clientInfo, response -> {
            LOGGER.debug("ConcessionPlusOne: response received");
            if (response == null || ListUtils.isEmpty(response.getPlusOneTypePassengers())) {
                if (onErrorListener != null) {
                    LOGGER.debug("ConcessionPlusOne: empty response received");
                    onErrorListener.onErrorResponse(
                            new APIError(fromActivity.getResources().getString(R.string.error_server)));
                }
            } else {
                onResponseListener.onResponse(response);
            }

            // Both outcomes remove the entry registered in ProposalsRepository.sSentRequests under
            // this request class. Because the map is keyed by class, a newer request replaces an
            // older one's entry.
            ProposalsRepository.sSentRequests.remove(GetPassengersTypesRequest.class);
        }, error -> {
            LOGGER.error("ConcessionPlusOne: onErrorResponse", error);
            if (onErrorListener != null) {
                onErrorListener.onErrorResponse(error);
            }
            ProposalsRepository.sSentRequests.remove(GetPassengersTypesRequest.class);
        });
        getPassengersTypesRequest.send();
        ProposalsRepository.sSentRequests.put(GetPassengersTypesRequest.class, getPassengersTypesRequest);
    }

    // Caches copies of the given plus one types together with the current time.
    // Passing null passengers clears the cache, as reset() does.
    public void cachePlusOneTypes(@Nullable List<PlusOneType> passengers, @Nullable List<PlusOneType> items) {
        // The time stamp lets getCurrentPlusOneTypes apply its one-hour limit. Items may be null,
        // and copyPlusOneTypes stores empty lists as null.
        if (passengers != null) {
            cachedEntry = new Pair<>(System.currentTimeMillis(),
                    new ConcessionPlusOneResponse(copyPlusOneTypes(passengers), copyPlusOneTypes(items)));
        } else {
            cachedEntry = null;
        }
    }

    @Nullable
    public ConcessionPlusOneResponse getRiderPlusOneTypes() {
        return riderPlusOneTypes;
    }

    public void setRiderPlusOneTypes(@Nullable ConcessionPlusOneResponse riderPlusOneTypes) {
        this.riderPlusOneTypes = riderPlusOneTypes;
    }

    /**
     * Sums the current counts of the cached items; getPassengerCount returns 0 when the resolved
     * list is null or empty.
     */
    public int getCachedItemCount() {
        List<PlusOneType> plusOneTypes = ObjectUtils.resolveOrNull(this::getCachedItems);
        return getPassengerCount(plusOneTypes);
    }

    public int getCachedPassengerCount() {
        List<PlusOneType> plusOneTypes = ObjectUtils.resolveOrNull(this::getCachedPassengers);
        return getPassengerCount(plusOneTypes);
    }

    private List getCachedItems() {
        return getCachedPlusOneTypes().getPlusOneTypesItems();
    }

    private List getCachedPassengers() {
        return getCachedPlusOneTypes().getPlusOneTypesPassengers();
    }

    public void clearPlusOneTypes(@NonNull Long entityId) {
        plusOneTypeRepository.clearPlusOneTypes(entityId);
    }

    /**
     * Clears the saved types of every entity and the timed cache. riderPlusOneTypes and
     * passengerSettings keep their values.
     */
    public void reset() {
        plusOneTypeRepository.drop();
        cachePlusOneTypes(null, null);
    }

    /**
     * Returns null, not an empty list, for null or empty input. Otherwise each element is rebuilt
     * into a new PlusOneType with all eight constructor fields, so later count changes on the
     * copies leave the source objects alone.
     */
    public static List<PlusOneType> copyPlusOneTypes(@Nullable List<PlusOneType> source) {
        if (ListUtils.isEmpty(source)) {
            return null;
        }

        return toStream(source, PlusOneType -> new PlusOneType(
                        PlusOneType.getId(),
                        PlusOneType.getCurrentPassengersCount(),
                        PlusOneType.getMaxPassengersCount(),
                        PlusOneType.getMinPassengersCount(),
                        PlusOneType.getSubtitle(),
                        PlusOneType.getTitle(),
                        PlusOneType.getIcon(),
                        PlusOneType.isItem()))
                .toList()
                .blockingGet();
    }

    public static int getPassengerCount(@Nullable List<PlusOneType> passengerTypes) {
        return getFilteredPassengerCount(passengerTypes, false);
    }

    /**
     * Adds up getCurrentPassengersCount over the list, skipping item types when excludeItems is
     * true. For [adult 2, bag item 1], true gives 2 and false gives 3. Null or empty input gives 0
     * without building a stream.
     */
    public static int getFilteredPassengerCount(@Nullable List<PlusOneType> passengerTypes, boolean excludeItems) {
        return !ListUtils.isEmpty(passengerTypes) ?
                Observable.fromIterable(passengerTypes).filter(plusOneType -> {
                    if (excludeItems) {
                        return !plusOneType.isItem();
                    }
                    return true;
                })
                        .map(PlusOneType::getCurrentPassengersCount)
                        .reduce(0, (sum, plus) -> sum + plus)
                        .blockingGet() : 0;
    }

    /**
     * Maps each element lazily. The callers finish with toList().blockingGet(), which completes
     * synchronously for an in-memory list.
     */
    private static Observable<PlusOneType> toStream(@NonNull List<PlusOneType> source, Function<PlusOneType, PlusOneType> actionForMapper) {
        return Observable
                .fromIterable(source)
                .map(actionForMapper);
    }
}

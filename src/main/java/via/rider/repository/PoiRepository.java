/*
 * Keeps point-of-interest rows in the local database in step with the server and serves them to
 * callers. A server response is turned into PoiEntity rows on the computation scheduler, then
 * handed to savePoiEntityList. That method runs updatePoiList on the io scheduler, and the stored
 * list is replaced only when it differs. Reads go straight to the PoiDao taken from the database
 * manager, either as plain lists or as LiveData. Removals wrap a DAO call in an Observable that is
 * subscribed on the calling thread.
 */
package via.rider.repository;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.entity.location.PoiType;
import via.rider.frontend.entity.location.PointOfInterest;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.entities.PoiEntity;

public class PoiRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PoiRepository.class);
    private PoiDao mPoiDao;

    public PoiRepository(@NonNull Context context) {
        mPoiDao = ViaRiderDatabaseManager.getInstance(context).getDatabase().getPoiDao();
    }

    /**
     * Display-configuration fields pass through ObjectUtils.resolve or resolveOrNull, so a missing
     * configuration gives false flags and null colours or tap actions. Title, location, ids and
     * the manual-selection flag are read directly from the server object.
     */
    private PoiEntity convertServerPoiToPoiEntity(PointOfInterest serverPoi) {
        return new PoiEntity(serverPoi.getTitle(),
                serverPoi.getLocation().getLat(),
                serverPoi.getLocation().getLng(),
                serverPoi.getDescription(),
                serverPoi.getShortDescription(),
                serverPoi.getDetailedIdentifier(),
                serverPoi.getId(),
                PoiType.safeParseInt(serverPoi.getPoiType()),
                ObjectUtils.resolve(() -> serverPoi.getPoiDisplayConfiguration().isFavorite()).orElse(Boolean.FALSE),
                ObjectUtils.resolve(() -> serverPoi.getPoiDisplayConfiguration().isOnMap()).orElse(Boolean.FALSE),
                ObjectUtils.resolve(() -> serverPoi.getPoiDisplayConfiguration().shouldDisplayTextOnMap()).orElse(Boolean.FALSE),
                serverPoi.isManuallySelected(),
                ObjectUtils.resolveOrNull(() -> serverPoi.getLinkTitle()),
                ObjectUtils.resolveOrNull(() -> serverPoi.getLinkUrl()),
                ObjectUtils.resolveOrNull(() -> serverPoi.getPoiDisplayConfiguration().getPrimaryColor()),
                ObjectUtils.resolveOrNull(() -> serverPoi.getPoiDisplayConfiguration().getSecondaryColor()),
                ObjectUtils.resolveOrNull(() -> serverPoi.getPoiDisplayConfiguration().getActionOnDropoffTap()),
                ObjectUtils.resolveOrNull(() -> serverPoi.getPoiDisplayConfiguration().getActionOnPickupTap()),
                serverPoi.getWalkingTimeToWhilelistPoint());
    }

    private void deleteAllPois(ObservableEmitter<Object> completionEvent) throws Exception {
        mPoiDao.deleteAll();
    }

    private void deletePoi(PoiEntity poiEntity, ObservableEmitter<Object> completionEvent) throws Exception {
        mPoiDao.delete(poiEntity);
    }

    // Replaces the stored list only when it differs; returns whether a change was written.
    private Boolean replacePoiListIfChanged(@NonNull List<PoiEntity> poiEntityList) throws Exception {
        // List.equals compares element by element in order, so it depends on PoiEntity.equals. The
        // same entities in a different order count as a change and are rewritten.
        if (!mPoiDao.getPoiList().equals(poiEntityList)) {
            // Deleting first means the stored rows end up exactly equal to the given list, with no
            // merge with older rows.
            mPoiDao.deleteAll();
            mPoiDao.insertAll(poiEntityList);
            return true;
        }

        return false;
    }

    @SuppressLint("CheckResult")
    private void savePoiEntityList(List<PoiEntity> poiEntityList) {

        // Both a true result (rows replaced) and a false result (list unchanged) are logged as
        // success. Only a thrown DAO error reaches the error branch.
        updatePoiList(poiEntityList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> LOGGER.info("savePoiEntityList was successful"),
                        throwable -> LOGGER.error("savePoiEntityList failed to insert poi entity data", throwable));
    }

    public List<PoiType> getAvailablePoiTypes() { return Arrays.asList(PoiType.values()); }

    public List<PoiEntity> getFavoritePoiList() {
        return mPoiDao.getFavoritePoiList();
    }

    public LiveData<List<PoiEntity>> getFavoritePoiListAsync() {
        return mPoiDao.getFavoritePoiListAsync();
    }

    public List<PoiEntity> getMapPoiList() {
        return mPoiDao.getMapPoiList();
    }

    public LiveData<List<PoiEntity>> getMapPoiListAsync() {
        return mPoiDao.getMapPoiListAsync();
    }

    public PoiEntity getPoiById(String id) {
        return mPoiDao.getPoiById(id);
    }

    /**
     * Returns the same LiveData source as getPoiListAsync.
     */
    public LiveData<List<PoiEntity>> getPoiList() {
        return mPoiDao.getPoiListAsync();
    }

    public LiveData<List<PoiEntity>> getPoiListAsync() {
        return mPoiDao.getPoiListAsync();
    }

    @SuppressLint("CheckResult")
    public void onGetPoiResponse(@Nullable GetPoiResponse response) {
        // A null response or a null list leaves the stored POIs untouched. An empty list still
        // goes through: it converts to an empty list, and that differs from a non-empty stored
        // list. So an empty list clears the table.
        if(response != null && response.getPointOfInterests() != null) {
            Observable.fromIterable(response.getPointOfInterests())
                    .map(serverPoi -> convertServerPoiToPoiEntity(serverPoi))
                    .toList()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::savePoiEntityList,
                            throwable -> LOGGER.error("onGetPoiResponse failed to convert server poi to poi entity",
                                    throwable));
        }
    }

    public void removeAll() {
        // No scheduler is set, so deleteAll runs on the thread that calls removeAll.
        Observable.create(this::deleteAllPois)
                .subscribe();
    }

    public void removePoi(@NonNull PoiEntity poiEntity) {
        // As with removeAll, the DAO delete runs synchronously on the caller's thread at
        // subscription.
        Observable.create(completionEvent -> deletePoi(poiEntity, completionEvent))
                .subscribe();
    }

    public Observable<Boolean> updatePoiList(@NonNull List<PoiEntity> poiEntityList) {

        // fromCallable defers the work, so nothing is read or written until a subscriber attaches.
        // The subscriber's scheduler decides which thread touches the DAO.
        return Observable.fromCallable(() -> {

            return replacePoiListIfChanged(poiEntityList);

        });
    }
}

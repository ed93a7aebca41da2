/*
 * Caches the latest address autocomplete results and their search term, kept separately for pickup
 * and dropoff, through the address DAO. Each update clears the old list and term for its type
 * before inserting the new ones, so only the most recent search per type is kept. Updates run as
 * fire-and-forget Completables on the computation scheduler. List reads run on a single-thread
 * scheduler and deliver Address objects to an OnAddressFetched callback on the Android main
 * thread. Search-term reads and deletes run on the caller's thread.
 */
package via.rider.repository;

import android.location.Address;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.AddressType;
import via.rider.repository.dao.AddressDao;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

public class SearchedAddressRepository {

    /**
     * Taken from the shared database manager at construction; every read and write goes through
     * it.
     */
    private AddressDao mAddressDao;

    public SearchedAddressRepository() {
        mAddressDao = ViaRiderDatabaseManager.getInstance().getDatabase().getAddressDao();
    }

    /**
     * Wipes stored addresses and search terms of both types in the background and returns before
     * the deletes run.
     */
    public void clear() {
        Completable.create(
                this::deleteAllAddresses).subscribeOn(Schedulers.computation()
        )
                .subscribe();
    }

    private void deleteAllAddresses(CompletableEmitter emitter) throws Exception {
        mAddressDao.deleteAll();
        mAddressDao.deleteAllSearchTerms();
    }

    /**
     * Keeps the stored order; an empty input gives an empty list.
     */
    private ArrayList<Address> addressListFromSerializable(List<AddressEntity> addressEntities) {
        ArrayList<Address> addressList = new ArrayList<>();
        for (AddressEntity addressEntity : addressEntities) {
            addressList.add(addressEntity.toAddress());
        }

        return addressList;
    }

    /**
     * Tags each Address with its type, so pickup and dropoff rows can later be read and deleted
     * apart.
     */
    private List<AddressEntity> addressListToSerializable(List<Address> addresses, AddressType addressType) {
        List<AddressEntity> list = new ArrayList<>();
        for (Address address : addresses) {
            list.add(new AddressEntity(address, addressType));
        }

        return list;
    }

    /**
     * A null list only clears the old dropoff results, and a null or empty term leaves no dropoff
     * term stored.
     */
    public void updateDropoffAddress(final String searchTerm, @Nullable final List<Address> addresses) {
        Completable.create(emitter ->
                saveDropoffAddresses(addresses, searchTerm, emitter)).subscribeOn(Schedulers.computation()).subscribe();
    }

    private void saveDropoffAddresses(List<Address> addresses, String searchTerm, CompletableEmitter emitter) throws Exception {
        // Deleting first turns the call into a replacement, so results from an earlier search
        // never mix with the new ones.
        mAddressDao.deleteAllDopoffList();
        mAddressDao.deleteDropoffSearchTerm();

        if (addresses != null) {
            mAddressDao.insertAll(addressListToSerializable(addresses, AddressType.DROPOFF));
        }
        if (!TextUtils.isEmpty(searchTerm)) {
            // The type is stored as its enum ordinal, so reordering the AddressType constants
            // would change which stored term reads back as dropoff.
            mAddressDao.saveAndReplaceSearchTerm(
                    new AutoCompleteSearchTermEntity(searchTerm, AddressType.DROPOFF.ordinal())
            );
        }
    }

    /**
     * The same replace sequence as the dropoff update, applied to pickup rows and the pickup term.
     */
    public void updatePickupAddress(final String searchTerm, @Nullable final List<Address> addresses) {
        Completable.create(emitter ->
                savePickupAddresses(addresses, searchTerm, emitter)).subscribeOn(Schedulers.computation()).subscribe();
    }

    private void savePickupAddresses(List<Address> addresses, String searchTerm, CompletableEmitter emitter) throws Exception {
        mAddressDao.deleteAllPickupList();
        mAddressDao.deletePickupSearchTerm();

        if (addresses != null) {
            mAddressDao.insertAll(addressListToSerializable(addresses, AddressType.PICKUP));
        }
        if (!TextUtils.isEmpty(searchTerm)) {
            mAddressDao.saveAndReplaceSearchTerm(
                    new AutoCompleteSearchTermEntity(searchTerm, AddressType.PICKUP.ordinal())
            );
        }
    }

    /**
     * Runs on the caller's thread, unlike the update methods.
     */
    public void deleteDropoffSearchTerm() {
        if (mAddressDao != null) {
            mAddressDao.deleteDropoffSearchTerm();
        }
    }

    public void deletePickupSearchTerm() {
        if (mAddressDao != null) {
            mAddressDao.deletePickupSearchTerm();
        }
    }

    /**
     * The DAO query runs on the single scheduler and the callback fires on the main thread. On any
     * error the callback receives null instead of a list, so callers must handle null as well as
     * an empty list.
     */
    public void getDropoffAddress(OnAddressFetched callback) {
        Single.fromCallable(mAddressDao::getDropoffList)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.single())
                .subscribe(addressList -> deliverDropoffAddresses(callback, addressList),
                        throwable -> callback.onFetched(null));
    }

    private void deliverDropoffAddresses(OnAddressFetched callback, List<AddressEntity> addressList) throws Exception {
        callback.onFetched(addressListFromSerializable(addressList));
    }

    /**
     * Queries the DAO twice on the caller's thread, once to test for a row and once to read its
     * term; returns null when no dropoff term is stored.
     */
    public String getDropoffSearchTerm() {
        return mAddressDao.getDropoffSavedSearchTerm() != null ?
                mAddressDao.getDropoffSavedSearchTerm().getSearchTerm() : null;
    }

    /**
     * Pickup counterpart of getDropoffAddress, with the same schedulers and the same null on
     * error.
     */
    public void getPickupAddress(OnAddressFetched callback) {
        Single.fromCallable(mAddressDao::getPickupList)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.single())
                .subscribe(addressList -> deliverPickupAddresses(callback, addressList),
                        throwable -> callback.onFetched(null));
    }

    private void deliverPickupAddresses(OnAddressFetched callback, List<AddressEntity> addressList) throws Exception {
        callback.onFetched(addressListFromSerializable(addressList));
    }

    @Nullable
    public String getPickupSearchTerm() {
        return mAddressDao.getPickupSavedSearchTerm() != null ?
                mAddressDao.getPickupSavedSearchTerm().getSearchTerm() : null;
    }

    /**
     * Receives converted addresses on the main thread, or null when the query failed.
     */
    public interface OnAddressFetched {
        void onFetched(List<Address> addresses);
    }
}

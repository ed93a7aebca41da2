/*
 * Holds the rider's account response in memory, backed by AccountResponseRepository for
 * persistence and a LiveData for observers, plus pricing and rider configuration responses that
 * live only in memory. Reads go through getAccountResponse2, which loads from the repository the
 * first time the field is null. setAccountResponse updates memory, repository and LiveData
 * together, while setPersonas and setRiderAccount patch the loaded response and persist it without
 * notifying observers. The repository is created lazily from the stored context, so every
 * repository access goes through getAccountRepository.
 */
package via.rider.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.PricingInfoResponse;
import via.rider.repository.AccountResponseRepository;

/**
 * Provides account data and utility methods for reading information from it.
 */
public final class AccountManager {

    private GetAccountResponse accountResponse;
    private PricingInfoResponse pricingInfoResponse;
    private GetRiderConfigurationResponse riderConfigurationResponse;
    /**
     * Observers attach to this exact instance. reset replaces it, so observers registered before a
     * reset stay on the old object and receive no later updates.
     */
    private MutableLiveData<GetAccountResponse> accountLiveData = new MutableLiveData<>();
    private AccountResponseRepository accountRepository;
    private Context context;



    public AccountManager(Context appContext){
        this.context = appContext;
        // Seeds the LiveData with whatever the repository holds, which also fills accountResponse.
        // LiveData.setValue must run on the main thread, so the manager has to be constructed
        // there.
        accountLiveData.setValue(getAccountResponse2());
    }

    /**
     * Drops only the in-memory copy; the next getAccountResponse2 call reloads it from the
     * repository.
     */
    public void clearAccountResponse (){
        accountResponse = null;
    }

    /**
     * riderConfigurationResponse is kept; only the account, the pricing and the persisted account
     * data are cleared.
     */
    public void reset() {
        this.accountLiveData = new MutableLiveData<>();
        this.accountResponse = null;
        this.pricingInfoResponse = null;

        getAccountRepository().drop();
    }

    public AccountResponseRepository getAccountRepository() {
        if (accountRepository == null) {
            accountRepository = new AccountResponseRepository(context);
        }

        return accountRepository;
    }

    /**
     * Returns the cached field when it is set, otherwise the repository's stored response, which
     * may also be null; a null result is looked up again on every call.
     */
    public GetAccountResponse getAccountResponse2() {
        if (accountResponse == null) {
            accountResponse = getAccountRepository().getAccountResponse();
        }
        return accountResponse;
    }

    public GetAccountResponse getAccountResponse() {
        return getAccountResponse2();
    }

    public PricingInfoResponse getPricingInfoResponse() {
        return pricingInfoResponse;
    }

    public String getPromoCodeTitle() {
        ViaRiderApplication instance = ViaRiderApplication.getInstance2();
        try {
            // accountResponse is read directly, not through getAccountResponse2, so before
            // anything loads it the null dereference lands in the catch and the localized default
            // title is returned. A null promo info or an empty menu name gives the same default.
            if (!TextUtils.isEmpty(accountResponse.getPromoCodeInfo().getMenuName())) {
                return accountResponse.getPromoCodeInfo().getMenuName();
            }
            return instance.getLocalizedResources().getString(R.string.promo_code_title);
        } catch (Exception ex) {
            return instance.getLocalizedResources().getString(R.string.promo_code_title);
        }
    }

    @Nullable
    public GetRiderConfigurationResponse getRiderConfigurationResponse() {
        return riderConfigurationResponse;
    }

    public String getBuySubscriptionTitle() {
        ViaRiderApplication instance = ViaRiderApplication.getInstance2();
        try {
        // Same fallback as getPromoCodeTitle, with the default pass name as the result.
        if (!TextUtils.isEmpty(accountResponse.getBuySubscriptionInfo().getMenuName())) {
            return accountResponse.getBuySubscriptionInfo().getMenuName();
        }
            return instance.getLocalizedResources().getString(R.string.default_viapass_name);
        } catch (Exception ex) {
            return instance.getLocalizedResources().getString(R.string.default_viapass_name);
        }
    }

    public void observeAccount(@NonNull LifecycleOwner viewLifecycle, @NonNull Observer<GetAccountResponse> observer) {
        accountLiveData.observe(viewLifecycle, observer);
    }

    public void removeAccountObserver(@NonNull Observer<GetAccountResponse> observer) {
        accountLiveData.removeObserver(observer);
    }

    /**
     * A null argument is ignored entirely, leaving memory, storage and observers unchanged.
     */
    public void setAccountResponse(GetAccountResponse accountResponse) {
        if (accountResponse != null) {
            this.accountResponse = accountResponse;

            getAccountRepository().save(accountResponse);

            // Skips the emission when the response equals the current value, so observers are not
            // notified twice for the same data.
            if (!accountResponse.equals(accountLiveData.getValue())) {
                accountLiveData.setValue(accountResponse);
            }
        }
    }

    public void setPersonas(Personas personas) {
        // Patches only a response already in memory and does not load one from the repository;
        // observers are not told of the change.
        if (accountResponse != null) {
            accountResponse.setPersonas(personas);
            getAccountRepository().save(accountResponse);
        }
    }

    public void setRiderAccount(RiderAccount riderAccount) {
        if (accountResponse != null) {
            this.accountResponse.setRiderAccount(riderAccount);
            getAccountRepository().save(accountResponse);
        }
    }

    public void setRiderConfigurationResponse(GetRiderConfigurationResponse riderConfigurationResponse) {
        if (riderConfigurationResponse != null) {
            this.riderConfigurationResponse = riderConfigurationResponse;
        }
    }
}

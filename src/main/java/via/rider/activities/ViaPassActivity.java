/*
 * Loads the rider account on create and after each purchase, and shows the progress layout while
 * requests run. Depending on whether the account has an active subscription, one fragment is
 * swapped into the container. Buying takes two steps: a payment nonce for the option's amount,
 * then a purchase request with that nonce. A successful purchase reloads the account, so the
 * active pass replaces the list. onRefresh sends the auto-renew request using
 * activeSubscriptionFragment, which is set only while the active pass is shown.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.RefreshListener;
import via.rider.callbacks.SubscriptionSelectionListener;
import via.rider.frontend.entity.payment.PaymentMethodNonce2;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.request.AutoRenewRequest;
import via.rider.frontend.request.PurchaseRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.fragments.ActiveSubscriptionFragment;
import via.rider.fragments.SubscriptionListFragment;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.PaymentRequest;
import via.rider.util.ProfileUtils;

/**
 * Pass screen, opened from ride credit and from pass announcements. An active pass is shown with
 * its auto-renew option; otherwise the passes on sale are listed and a tap buys one.
 */
public class ViaPassActivity extends ProfilePaymentActivity implements SubscriptionSelectionListener, RefreshListener {

    private View progressLayout;
    /**
     * Null while the list of passes is shown; onRefresh reads it without a check.
     */
    private ActiveSubscriptionFragment activeSubscriptionFragment;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_via_pass;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected AccessFromScreenEnum getAccessFromScreen() {
        return AccessFromScreenEnum.ViaPass;
    }

    @Override
    protected boolean shouldRefreshProfile() {
        return true;
    }

    @Override
    protected void updatePaymentVisibility(boolean profilePaymentViewVisible) {
    }

    @Override
    public void onPersonaTypeChanged(PersonaType type) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.progress_layout);
        loadAccount();
    }

    private void loadAccount() {
        progressLayout.setVisibility(View.VISIBLE);
        // A failed load hides progress and shows the error, leaving the container as it was.
        requestAccount(this::showAccount, error -> {
            progressLayout.setVisibility(View.GONE);
            showErrorDialog(error, null);
        }, new RequestFailureInvestigation(getClass(), "loadAccount"));
    }

    private void showAccount(GetAccountResponse account) {
        progressLayout.setVisibility(View.GONE);
        // Caches the fresh account in app settings before the fragment is built.
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(account);
        Fragment fragment;
        if (account.getRiderAccount().getActiveSubscription() != null) {
            activeSubscriptionFragment = new ActiveSubscriptionFragment();
            activeSubscriptionFragment.setSubscription(account.getRiderAccount().getActiveSubscription());
            activeSubscriptionFragment.setBuyInfo(account.getBuySubscriptionInfo());
            // Auto-renew starts checked only when an active persona exists and has auto-renew on.
            activeSubscriptionFragment.setAutoRenewChecked(ProfileUtils.getActivePersona() != null
                    && ProfileUtils.getActivePersona().isAutorenew());
            fragment = activeSubscriptionFragment;
        } else {
            activeSubscriptionFragment = null;
            SubscriptionListFragment list = new SubscriptionListFragment();
            // The list receives the options along with an empty map.
            list.setOptions(account.getSubscriptionPurchaseOptions(), new HashMap<>());
            fragment = list;
        }
        // commitNow applies the replacement right away, so each load swaps out whichever fragment
        // was shown before.
        getSupportFragmentManager().beginTransaction().replace(R.id.via_pass_container, fragment).commitNow();
        updateProfileView();
    }

    @Override
    public void onSubscriptionSelected(SubscriptionPurchaseOption subscriptionOption, Integer aUIId, boolean aSameScreen) {
        progressLayout.setVisibility(View.VISIBLE);
        // The amount is in cents and the option id goes as a string; the subscription is handed to
        // addDisposable.
        addDisposable(requestNonceWithDefaults(new PaymentRequest(subscriptionOption.getAmountToPayInCents(),
                        subscriptionOption.getCurrency(), false, true),
                PaymentAction.PURCHASE_CREDIT, String.valueOf(subscriptionOption.getId()))
                .subscribe(nonce -> purchase(subscriptionOption, nonce), error -> {
                    progressLayout.setVisibility(View.GONE);
                    showErrorDialog(error, null);
                }));
    }

    private void purchase(SubscriptionPurchaseOption option, Optional<PaymentMethodNonce2> nonce) {
        // An empty nonce is sent as null.
        new PurchaseRequest(getCredentialsOrNull(), getCityId(), option.getId(), false, getClientInfo(), nonce.orElse(null),
                response -> loadAccount(), error -> {
                    progressLayout.setVisibility(View.GONE);
                    showErrorDialog(error, null);
                }).send();
    }

    /**
     * The active pass screen confirmed a change of its auto-renew option.
     */
    @Override
    public void onRefresh() {
        progressLayout.setVisibility(View.VISIBLE);
        // Sends the checkbox state the fragment already shows.
        new AutoRenewRequest(getCredentialsOrNull(), activeSubscriptionFragment.isAutoRenewChecked(), null,
                getClientInfo(), response -> progressLayout.setVisibility(View.GONE), error -> {
                    progressLayout.setVisibility(View.GONE);
                    // On failure the checkbox is flipped back, so a change from off to on returns
                    // to off.
                    activeSubscriptionFragment.setAutoRenewChecked(!activeSubscriptionFragment.isAutoRenewChecked());
                    showErrorDialog(error, null);
                }).send();
    }
}

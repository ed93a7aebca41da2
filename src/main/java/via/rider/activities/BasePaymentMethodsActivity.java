/*
 * Shared setup for payment-method list screens. onCreate reads the profile flow and persona from
 * the launch extras and finds the progress overlay and the list view. refreshAccount shows the
 * overlay, requests the account and, on success, stores it and calls displayAccount, which redraws
 * through the subclass's refreshCardsView. Subclasses supply the flow type, the card redraw,
 * selection and the default-card id, and they use the protected fields set here.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.View;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.util.ProfileUtils;

/**
 * Base of the screens listing a profile's payment methods. The profile flow and persona come
 * from the extras the profile helpers put in; refreshing the account redraws the cards.
 */
public abstract class BasePaymentMethodsActivity extends ToolbarActivity {

    /**
     * Stays null when the launch intent has no flow-type extra, because onCreate only assigns it
     * when that extra is present.
     */
    protected ProfileUtils.ProfilesFlow profilesFlow;
    /**
     * Null when the launch intent carries no persona extra; subclasses check it before reading it.
     */
    protected PersonaInfo personaInfo;
    /**
     * Holds 0, the long default, until a subclass calls setDefaultCardId.
     */
    protected long defaultPaymentMethodId;
    protected View progressLayout;
    protected View paymentMethodsView;

    public abstract ProfileUtils.ProfilesFlow getProfilesFlowType();

    public abstract void refreshCardsView();

    public abstract boolean isSelectionEnabled();

    public abstract void setDefaultCardId(long defaultCardId);

    @Override
    public int getLayoutResId() {
        return R.layout.activity_payment_methods;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hasExtra check means the fallback value 0 passed to getIntExtra is never used here.
        if (getIntent().hasExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA")) {
            profilesFlow = ProfileUtils.ProfilesFlow.getType(
                    getIntent().getIntExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA", 0));
        }
        personaInfo = (PersonaInfo) getIntent().getSerializableExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA");
        // Both views are looked up only after super.onCreate. If either id is missing from the
        // layout, findViewById returns null, and a later setVisibility or cast fails.
        progressLayout = findViewById(R.id.progress_layout);
        paymentMethodsView = findViewById(R.id.payment_methods_list);
    }

    /**
     * Ignores the account argument and only redraws, so subclasses that need fields from it
     * override this method.
     */
    protected void displayAccount(GetAccountResponse account) {
        refreshCardsView();
    }

    /**
     * Both the success and the error callback hide the progress overlay. On success the response
     * goes to the account manager before displayAccount redraws.
     */
    protected void refreshAccount(RequestFailureInvestigation failureInvestigation) {
        progressLayout.setVisibility(View.VISIBLE);
        requestAccount(response -> {
            progressLayout.setVisibility(View.GONE);
            ViaRiderApplication.getInstance().getAccountManager().setAccountResponse(response);
            displayAccount(response);
        }, error -> {
            progressLayout.setVisibility(View.GONE);
            onError2(error);
        }, failureInvestigation);
    }
}

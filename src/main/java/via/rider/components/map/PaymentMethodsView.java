package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import hall.georgia.R;

import via.rider.components.BaseProfilePaymentView;
import via.rider.util.ProfileUtils;

/**
 * A map screen view that holds the rider's profile / payment method component.
 */
public abstract class PaymentMethodsView extends BaseAddressView {

    // The profile / payment method component, the "proposal" view of the toolbar.
    protected BaseProfilePaymentView proposalView;
    private boolean paymentMethodsReady;
    private boolean lastShow;
    private boolean lastIsRTP;
    private boolean lastIsInRide;

    public PaymentMethodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        proposalView = findViewById(R.id.profilePaymentView);
    }

    /**
     * Binds the active profile to the payment component; it is shown only when asked, when a
     * profile could be bound and not for a rider-to-pay (RTP) ride.
     */
    public void updatePaymentMethods(boolean show, boolean isRTP, boolean isInRide, boolean isBusiness, boolean isPersonal) {
        // Kept so that refreshPaymentMethods can repeat this call.
        lastShow = show;
        lastIsRTP = isRTP;
        lastIsInRide = isInRide;
        // When show is false the && skips binding altogether.
        boolean isBound = show && ProfileUtils.bindProfileViewIfAvailable(getContext(), proposalView, !isInRide, true);
        // Hidden for RTP rides even when a profile was bound.
        proposalView.setVisibility(isBound && !isRTP ? VISIBLE : GONE);
        // Set after the first update, whatever that update showed, and never cleared.
        paymentMethodsReady = true;
    }

    public void refreshPaymentMethods() {
        // Repeats the last show, RTP and in-ride flags. Before any update all three are false,
        // which hides the view and marks it ready.
        updatePaymentMethods(lastShow, lastIsRTP, lastIsInRide, false, false);
    }

    public boolean isPaymentMethodsReady() {
        return paymentMethodsReady;
    }

    public void setPaymentMethodClickListener(View.OnClickListener listener) {
        proposalView.setPaymentMethodClickListener(listener);
    }

    public void setProfileSelectionClickListener(View.OnClickListener listener) {
        proposalView.setProfileSelectionClickListener(listener);
    }

    public void hideProfileSelection() {
        proposalView.setProfilesEnabled(false);
    }

    /**
     * Clicks, profile switching, card choice and the profile list are turned on or off together.
     */
    public void setViewEnabled(boolean value) {
        proposalView.setEnabled(value);
        proposalView.setClickable(value);
        proposalView.setProfilesSwitchable(value);
        proposalView.setCreditCardsEnabled(value);
        proposalView.setProfilesEnabled(value);
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            proposalView.showProgress();
        } else {
            proposalView.hideProgress();
        }
    }
}

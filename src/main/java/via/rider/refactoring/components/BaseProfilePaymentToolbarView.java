/*
 * Holds the toolbar behaviour shared by views that host a profile and payment component.
 * Subclasses supply that component through getProfilePaymentView, and every other method here
 * works through it. updatePaymentMethodsView binds the component and works out whether the active
 * persona is corporate and what name to show for it. It then calls showPaymentMethods either
 * directly or from the callback of the component's payment-state animation. showPaymentMethods
 * chooses between hiding, collapsing, expanding or just setting visibility, based on the flags
 * passed in and on whether the component is already visible. The public API methods pass
 * enablement, click listeners and visibility straight to the same component.
 */
package via.rider.refactoring.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import hall.georgia.R;

import java.util.List;

import app.viewmodel.BaseCustomView;
import app.viewmodel.BaseViewModel;

import via.rider.components.BaseProfilePaymentView;
import via.rider.components.ToolbarProfilePaymentView;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;
import via.smvvm.dimensions.Dimension;
import via.smvvm.dimensions.DimensionsHelper;

public abstract class BaseProfilePaymentToolbarView<Binding extends ViewDataBinding, CustomViewModel extends BaseViewModel> extends BaseCustomView<Binding, CustomViewModel> {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseProfilePaymentToolbarView.class);

    //region Constructor

    public BaseProfilePaymentToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //endregion

    abstract public BaseProfilePaymentView getProfilePaymentView();

    //region Default Payment Profile Animation

    private void showPaymentMethodsDeferred(boolean isRideFlow, boolean canCollapsePaymentView, boolean isAnimationRequired, boolean isBound, boolean isHasCorporate, String personalName) {
        // Passed as the callback to animatePaymentState; it forwards its arguments unchanged to
        // showPaymentMethods.
        showPaymentMethods(isRideFlow, canCollapsePaymentView, isAnimationRequired, isBound, isHasCorporate, personalName);
    }

    private void showPaymentMethods(boolean isRideFlow, boolean canCollapsePaymentView, boolean isAnimationRequired, boolean shouldShow, boolean isCorporateAvailable, String corporateName) {
        // Casts without a check, so the component must be a ToolbarProfilePaymentView; both call
        // paths through updatePaymentMethodsView sit inside its instanceof check. The current
        // visibility tells whether the component has already been shown.
        boolean isFirstTimeShown = ((ToolbarProfilePaymentView) getProfilePaymentView()).isVisible();

        logger.debug("RIDER_PROFILE, showPaymentMethods, wasFirstTimeShown = " + isFirstTimeShown);
        if (isRideFlow) {
            // A true first flag hides the component whatever the other flags say;
            // updatePaymentMethodsView passes its extra-service flag into this slot.
            getProfilePaymentView().setVisibility(View.GONE);
        } else {
            // Collapse or expand runs only when the component is bound, the persona is not
            // corporate, and the component is either not yet visible or an animation is requested.
            // Example: bound, already visible, no animation requested and non-corporate falls to
            // the else branch, which only sets visibility.
            if (shouldShow && (!isFirstTimeShown || isAnimationRequired) && !isCorporateAvailable) {
                if (canCollapsePaymentView) {
                    ((ToolbarProfilePaymentView) getProfilePaymentView()).collapseProfileView();
                } else {
                    ((ToolbarProfilePaymentView) getProfilePaymentView()).expandProfileView();
                }
            } else {
                // Visibility follows the bound flag. When ProfileUtils.hasCorporatePersona() is
                // true, the payment label is refreshed with the active persona's corporate flag
                // and name, after expanding first unless collapsing is allowed.
                getProfilePaymentView().setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                if (ProfileUtils.hasCorporatePersona()) {
                    if(!canCollapsePaymentView) {
                        ((ToolbarProfilePaymentView) getProfilePaymentView()).expandProfileView();
                    }
                    ((ToolbarProfilePaymentView) getProfilePaymentView()).updatePayment(isCorporateAvailable, corporateName);
                }
            }
        }
    }

    public void updatePaymentMethodsView(boolean isRideFlow, boolean isHasExtraService, boolean isInProposal, boolean isAnimationRequired, boolean isCorporateChanged) {
        Context appContext = getContext();

        BaseProfilePaymentView baseProfilePaymentView = getProfilePaymentView();
        // The bind result becomes the show flag, so an unbound component ends up GONE in every
        // branch of showPaymentMethods.
        boolean isBound = ProfileUtils.bindProfileViewIfAvailable(appContext, baseProfilePaymentView, isRideFlow, true);
        boolean isHasCorporate = false;
        String corporateName = null;
        // With no active persona, the flag stays false and the name stays null, which later sends
        // control straight to showPaymentMethods with no animation.
        PersonaInfo activePersona = ProfileUtils.getActivePersona();
        if (activePersona != null) {
            isHasCorporate = activePersona.getPersonaType() == PersonaType.CORPORATE_BUSINESS;
            if (isHasCorporate) {
                // A corporate persona is named after its default payment method's card name. It
                // falls back to default_corporate_profile_name when the method, its card details
                // or the name is missing or empty. Any other persona type uses its own text
                // resource.
                PaymentMethodDetails paymentMethodById = ProfileUtils.getPaymentMethodById(activePersona.getDefaultPaymentMethodId());
                String ccName = null;
                if (paymentMethodById != null && paymentMethodById.getViewableCardDetails() != null) {
                    ccName = paymentMethodById.getViewableCardDetails().getCCName();
                }
                if (!TextUtils.isEmpty(ccName)) {
                    corporateName = ccName;
                } else {
                    corporateName = getResources().getString(R.string.default_corporate_profile_name);
                }
            } else {
                corporateName = getResources().getString(activePersona.getPersonaType().getTextId());
            }
        }

        logger.debug("RIDER_PROFILE, showPaymentMethods: isRideFlow = " + isRideFlow + ", hideView = " + isHasExtraService + ", canCollapsePaymentView = " + isInProposal + ", isAnimationRequired = " + isAnimationRequired);
        // Nothing is updated when the subclass's component is not a ToolbarProfilePaymentView.
        // Collapsing when expanded is allowed only in a proposal and for a non-corporate persona.
        if (getProfilePaymentView() instanceof ToolbarProfilePaymentView) {
            ((ToolbarProfilePaymentView) getProfilePaymentView()).setCanCollapsePaymentComponentIfExpanded(isInProposal && !isHasCorporate);
            // The animated path is taken only when a persona name exists and the caller reports a
            // persona change; the layout decision then happens in the callback.
            if (!TextUtils.isEmpty(corporateName) && isCorporateChanged) {
                // Copies of the reassigned locals are needed because a lambda may only capture
                // effectively final variables.
                boolean finalIsHasCorporate = isHasCorporate;
                String finalCorporateName = corporateName;
                ((ToolbarProfilePaymentView) getProfilePaymentView()).animatePaymentState(isHasCorporate, corporateName, () -> showPaymentMethodsDeferred(isHasExtraService,
                        isInProposal, isAnimationRequired, isBound, finalIsHasCorporate, finalCorporateName));
            } else {
                // The extra-service flag goes into the first (hiding) slot and the proposal flag
                // into the collapse slot, so isRideFlow here only affects binding.
                showPaymentMethods(isHasExtraService, isInProposal, isAnimationRequired, isBound, isHasCorporate, corporateName);
            }
        }
    }

    //endregion

    //region API Methods

    public void setViewEnabled(boolean value) {
        // One flag drives all five switches, so the component is enabled or disabled as a whole.
        getProfilePaymentView().setEnabled(value);
        getProfilePaymentView().setClickable(value);
        getProfilePaymentView().setProfilesSwitchable(value);
        getProfilePaymentView().setCreditCardsEnabled(value);
        getProfilePaymentView().setProfilesEnabled(value);
    }

    public void setPaymentMethodClickListener(OnClickListener listener) {
        getProfilePaymentView().setPaymentMethodClickListener(listener);
    }

    public void setProfileSelectionClickListener(OnClickListener listener) {
        getProfilePaymentView().setProfileSelectionClickListener(listener);
    }

    public void setProfilePaymentViewVisibility(int visibility) {
        getProfilePaymentView().setVisibility(visibility);
    }
    //endregion

    @Nullable
    @Override
    public List<Dimension> getDimensions() {
        return DimensionsHelper.getDimensions(this);
    }
}

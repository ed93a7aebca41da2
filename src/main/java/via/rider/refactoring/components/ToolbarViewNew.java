/*
 * Map toolbar view that hosts the profile and payment component and an in-ride header, and that
 * sets the status bar color from a bottom sheet. When a view model is bound, onViewModelBound
 * updates the progress indicator and reacts to a persona change. It also enables or disables the
 * profile component according to the proposal state, and collapses or expands the payment area
 * through the base class's updatePaymentMethodsView. Bottom sheet slide and state callbacks fade
 * the in-ride header in and out and switch the status bar color, and resetInRideHeader restores
 * the header's default look. paymentCollapsed remembers the last proposal flag that was applied.
 */
package via.rider.refactoring.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import hall.georgia.R;

import java.util.Arrays;
import java.util.List;

import via.rider.RiderConsts;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.callbacks.InRideHeaderView;
import via.rider.components.BaseProfilePaymentView;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.databinding.ToolbarBinding;
import via.rider.locator.RepositoryProvider;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.util.FontLoader;
import via.rider.viewmodel.ToolbarViewModel;
import via.smvvm.dimensions.Dimension;
import via.smvvm.dimensions.DimensionsHelper;

public class ToolbarViewNew extends BaseProfilePaymentToolbarView<ToolbarBinding, ToolbarViewModel> implements InRideHeaderView {

    //region Fields
    private static final ViaLogger logger = ViaLogger.getLogger(ToolbarViewNew.class);
    /**
     * Null until the first setShouldPaymentCollapsed call, which lets that first call always run
     * an update.
     */
    private Boolean paymentCollapsed;

    //region Constructor
    public ToolbarViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region InRideHeaderView Overrides
    @Override
    public void setInRideViewBackgroundColor(@ColorRes int colorId) {
        // Each color setter takes a color resource id and resolves it through resolveColor before
        // applying it.
        getBinding().inRideView.setBackgroundColor(resolveColor(colorId));
    }

    @Override
    public void setInRideHeaderTextColor(@ColorRes int colorId) {
        getBinding().inRideHeaderText.setTextColor(resolveColor(colorId));
    }

    @Override
    public void setInRideHeaderTextFont(@StringRes int fontId) {
        // The font is looked up by the string its resource id points to and loaded through
        // FontLoader.
        getBinding().inRideHeaderText.setTypeface(FontLoader.getTypeface(getContext(), getResources().getString(fontId)));
    }

    @Override
    public void setInRideHeaderText(@NonNull String headerText) {
        getBinding().inRideHeaderText.setText(headerText);
    }

    @Override
    public void setInRideSubHeaderTextColor(@ColorRes int colorId) {
        getBinding().inRideSubHeaderText.setTextColor(resolveColor(colorId));
    }

    @Override
    public void setInRideSubHeaderTextFont(@StringRes int fontId) {
        getBinding().inRideSubHeaderText.setTypeface(FontLoader.getTypeface(getContext(), getResources().getString(fontId)));
    }

    @Override
    public void setInRideSubHeaderText(@NonNull String subHeaderText) {
        getBinding().inRideSubHeaderText.setText(subHeaderText);
    }

    @Override
    public void setInRideMenuIconColor(@ColorRes int colorId) {
        ImageViewCompat.setImageTintList(getBinding().menuIcon, ColorStateList.valueOf(resolveColor(colorId)));
    }

    @Override
    public void setInRideDoIconVisibility(int visibility) {
        getBinding().inRideDoIcon.setVisibility(visibility);
    }

    public void setOpenMenuClickListener(View.OnClickListener onClickListener) {
    }
    //endregion

    private Boolean isProfileSwitchingEnabled() {
        // Reading the arguments as state class, mapper and default, the result is true for
        // RequestingProposalState and for any of the five listed preschedule request states. For
        // ProposalState it is the configuration's shouldDisableProfileSwitcherOnProposalScreen
        // value, with Boolean.FALSE as fallback, and false for any other state. The view model
        // value is dereferenced without a null check, so one must be bound.
        return getViewModelLiveData().getValue().resolveCurrentStateClass(RequestingProposalState.class, baseProposalState -> true,
                getViewModelLiveData().getValue().resolveAnyStateOrDefault(Arrays.asList(RequestingAcceptPrescheduleProposalState.class,
                        RequestingImmediateAcceptPrescheduleProposalState.class,
                        RequestingValidatePrescheduledRideState.class,
                        RequestingTimeslotsMethodsState.class,
                        RequestingTimeslotsState.class), baseProposalState -> true,
                getViewModelLiveData().getValue().resolveCurrentStateClass(ProposalState.class,
                        baseProposalState -> ObjectUtils.resolveOrElse(() -> RepositoryProvider.getInstance().getRiderConfigurationRepository().getAppConfigurationMap().shouldDisableProfileSwitcherOnProposalScreen(), Boolean.FALSE), false)));
    }

    //region View Listeners
    private void onPaymentMethodClicked(View view) {
        getViewModel().onPaymentMethodClick();
    }

    private void onProfileSelectionClicked(View view){
        getViewModel().onProfileSwitcherClick();
    }
    //endregion

    //region BaseCustomView Overrides
    @Override
    protected void initViews() {
        super.initViews();
        // Clicks on the payment method and the profile selector go to the view model's handlers.
        // The expand view gets its TalkBack click action and class name set with the
        // talkback_expand label.
        getBinding().profilePaymentView.setPaymentMethodClickListener(ToolbarViewNew.this::onPaymentMethodClicked);
        getBinding().profilePaymentView.setProfileSelectionClickListener(ToolbarViewNew.this::onProfileSelectionClicked);
        AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(getContext().getString(R.string.talkback_expand), getBinding().expandView);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_map_toolbar;
    }

    @Override
    protected void observeViewModel(MutableLiveData<ToolbarViewModel> viewModel) {
        getBinding().setViewModel(viewModel);
    }

    @Override
    public void onViewModelBound(ToolbarViewModel toolbarViewModel) {
        super.onViewModelBound(toolbarViewModel);

        // Progress changes only when it differs from what is shown, and a reported persona change
        // triggers an animated refresh through setShouldChangePersona.
        setPaymentProfileProgress(toolbarViewModel.isPersonaChangeSent());
        setShouldChangePersona(toolbarViewModel.consumePersonaChangeSuccess());

        // Inverted because isProfileSwitchingEnabled returns true in the states where the
        // component should be locked.
        boolean viewEnabled = !isProfileSwitchingEnabled();

        // The profile component stays usable unless the current state disables profile switching.
        getBinding().profilePaymentView.setEnabled(viewEnabled);
        getBinding().profilePaymentView.setClickable(viewEnabled);
        getBinding().profilePaymentView.setProfilesSwitchable(viewEnabled);
        getBinding().profilePaymentView.setCreditCardsEnabled(viewEnabled);
        getBinding().profilePaymentView.setProfilesEnabled(viewEnabled);

        // Runs after the enabled state is set, and reaches updatePaymentMethodsView only when the
        // proposal flag differs from the last one applied.
        setShouldPaymentCollapsed(toolbarViewModel.isInProposal());
    }

    public ImageView getCloseAddressSuggestionsButton() {
        return getBinding().closeAddressSuggestionsButton;
    }

    public ImageView getCancelProposalButton() {
        return getBinding().cancelProposalButton;
    }
    //endregion

    @ColorInt
    private int resolveColor(@ColorRes int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    //region API Methods
    public int getHeightForProposal() {
        // Measures the profile component unconstrained to get its natural height, but reads the
        // toolbar's own height from its last measure pass.
        getProfilePaymentView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int profileHeight = getProfilePaymentView().getMeasuredHeight();
        // Gives the profile height plus half of the rest, in integer division: a 200 px toolbar
        // with an 80 px profile view gives 80 + 120 / 2 = 140.
        int restHeight = getMeasuredHeight() - profileHeight;
        return profileHeight + restHeight / 2;
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetUtils.defaultCloseState(this);
    }

    private void setWavButtonVisibility(int visibility) {
        getBinding().wavButton.setVisibility(visibility);
    }

    public void setPaymentProfileProgress(boolean shouldDisplayProgressBar){
        // Acts only when the wanted state differs from what the component shows, so repeated calls
        // do not show or hide the progress again.
        if(shouldDisplayProgressBar != getProfilePaymentView().isProgressVisible()){
            if(shouldDisplayProgressBar){
                getProfilePaymentView().showProgress();
            } else {
                getProfilePaymentView().hideProgress();
            }
        }
    }

    public void setShouldChangePersona(boolean consumePersonaChangeSuccess) {
        if (consumePersonaChangeSuccess) {
            // The hide flag is true when the sub-service is not VISIBLE. Animation and persona
            // change are both passed as true, so a non-empty persona name goes through the
            // animated path.
            updatePaymentMethodsView(true, getViewModel().getSubServiceVisibility() != View.VISIBLE, getViewModel().isInProposal(), true, consumePersonaChangeSuccess);
        }
    }

    @Override
    public BaseProfilePaymentView getProfilePaymentView() {
        return getBinding().profilePaymentView;
    }

    public void setShouldPaymentCollapsed(boolean isInProposal) {
        // The null check comes first, so the Boolean is never unboxed while null. Example: a first
        // call with false updates and stores false, a second false does nothing, and true updates
        // again.
        boolean shouldUpdate = paymentCollapsed == null || paymentCollapsed != isInProposal;
        if (shouldUpdate) {
            // Passing false as the extra-service flag means the component is not hidden by that
            // flag. Passing false as persona change takes the direct path without
            // animatePaymentState.
            updatePaymentMethodsView(true, false, isInProposal, true,false);
            paymentCollapsed = isInProposal;
        }
    }

    public void setStatusBarColor(@ColorRes int colorId) {
        // Requires the view's context to be an Activity, otherwise the cast throws.
        Window window = ((Activity) getContext()).getWindow();
        int newStatusBarColor = resolveColor(colorId);
        // The window is written only when the color changes, so repeated onStateChanged calls with
        // the same color leave it alone.
        if(window.getStatusBarColor() != newStatusBarColor) {
            window.setStatusBarColor(newStatusBarColor);
        }
    }

    public void setToolbarBadgeVisibility(int visibility) {
        getBinding().toolbarBadge.setVisibility(visibility);
    }

    @Override
    public void resetInRideHeader() {
        // Hides the header and restores its default alpha, colors, fonts, icon visibility and the
        // default status bar color.
        getBinding().inRideView.setVisibility(View.GONE);
        getBinding().inRideView.setAlpha(RiderConsts.noAlpha);
        setInRideViewBackgroundColor(R.color.white);
        setInRideDoIconVisibility(View.VISIBLE);
        setInRideMenuIconColor(R.color.colorPrimary);
        setInRideHeaderTextColor(R.color.colorAccent);
        setInRideHeaderTextFont(R.string.typeface_medium);
        setInRideSubHeaderTextColor(R.color.main_dark_color);
        setInRideSubHeaderTextFont(R.string.typeface_light);
        setStatusBarColor(R.color.status_bar_color);
    }

    public void refreshPaymentView() {
        // Skips when no view model is bound, since every flag below comes from it.
        if (getViewModelLiveData() != null && getViewModelLiveData().getValue() != null) {

            // Same call as setShouldChangePersona but with animation not required; the animated
            // path runs only if consumePersonaChangeSuccess returns true.
            updatePaymentMethodsView(true, getViewModel().getSubServiceVisibility() != View.VISIBLE , getViewModel().isInProposal(), false, getViewModel().consumePersonaChangeSuccess());
        }
    }
    //endregion

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // The header's alpha follows the slide offset directly, and the header is GONE at offset 0
        // or below and VISIBLE above it; visibility is written only on change.
        getBinding().inRideView.setAlpha(slideOffset);
        int visibility = slideOffset > 0 ? View.VISIBLE : View.GONE;
        if (getBinding().inRideView.getVisibility() != visibility) {
            getBinding().inRideView.setVisibility(visibility);
        }
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // A collapsed sheet uses status_bar_color, and every other state, including dragging and
        // settling, uses colorPrimary.
        setStatusBarColor(newState == BottomSheetBehavior.STATE_COLLAPSED ? R.color.status_bar_color : R.color.colorPrimary);
    }

    @Nullable
    @Override
    public List<Dimension> getDimensions() {
        return DimensionsHelper.getDimensions(this);
    }
}

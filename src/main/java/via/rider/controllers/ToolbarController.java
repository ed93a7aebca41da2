/*
 * Exposes a ToolbarView to the rest of the ride screen, where nearly every method forwards
 * straight to the view obtained through getView, so the view holds all layout and state. In-ride
 * header and bottom sheet callbacks pass through to the same view unchanged. Drawer menu
 * visibility is updated either from InitialStateEvent posts on the main thread or from
 * setButtonsVisibility.
 */
package via.rider.controllers;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.callbacks.BottomSheetUtils;
import via.rider.callbacks.InRideHeaderView;
import via.rider.components.ToolbarView;
import via.rider.eventbus.event.InitialStateEvent;
import via.rider.frontend.entity.rider.WavInfo;

public class ToolbarController extends BasePaymentMethodsController<ToolbarView> implements InRideHeaderView  {

    public ToolbarController(ToolbarView component) {
        super(component);
    }

    /**
     * Single access point to the view held by the base controller; the controller keeps no view
     * state of its own.
     */
    private ToolbarView getComponent() {
        return getView();
    }

    public ImageView getCancelButton() {
        return getComponent().getCancelProposalButton();
    }

    public ImageView getCloseSuggestionsButton() {
        return getComponent().getCloseAddressSuggestionsButton();
    }

    /**
     * Bottom sheet state changes are passed on unchanged so the toolbar view can adjust itself to
     * the sheet.
     */
    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        getComponent().onStateChanged(bottomSheet, newState);
    }

    public int getToolbarHeight() {
        return getComponent().getMeasuredHeight();
    }

    public int getProposalHeight() {
        return getComponent().getHeightForProposal();
    }

    public View getWavButton() {
        return getComponent().getWavButton();
    }

    @Override
    public void resetInRideHeader() {
        getComponent().resetInRideHeader();
    }

    public boolean isWavButtonActive()
    {
        return getComponent().isWavEnabled();
    }

    public void setToolbarExpanded(boolean expanded) {
        getComponent().animateVisibility(expanded);
    }

    public void setOpenMenuListener(View.OnClickListener listener) {
        getComponent().setOpenMenuClickListener(listener);
    }

    /**
     * Takes an Android visibility constant, such as the View.VISIBLE or View.GONE that
     * setButtonsVisibility passes.
     */
    public void setToolbarBadge(int visibility) {
        getComponent().setToolbarBadgeVisibility(visibility);
    }

    @Override
    public void onSlide(@NonNull View view, float slideOffSet) {
        getComponent().onSlide(view, slideOffSet);
    }

    /**
     * The view may return no WAV button, in which case the listener is dropped; it must be set
     * again once the button exists.
     */
    public void setWavClickListener(View.OnClickListener listener) {
        View wavButton = getWavButton();
        if (wavButton != null) {
            wavButton.setOnClickListener(listener);
        }
    }

    /**
     * Shares setWavButtonState with setWavButtonSelected, so enabled and selected are one view
     * state and the later call wins.
     */
    public void setWavButtonEnabled(boolean enabled) {
        getComponent().setWavButtonState(enabled);
    }


    /**
     * Opts this controller in to event bus registration, which the Subscribe method below depends
     * on.
     */
    @Override
    protected boolean isEventBusRegistrationEnabled() {
        return true;
    }

    /**
     * Runs on the main thread because it touches the view; the event's initial and enabled flags
     * are passed through as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMenuInToolbarEvent(InitialStateEvent event) {
        getComponent().updateDrawerMenuVisibility(event.isInitial(), event.isEnabled());
    }

    public void setWavInfo(WavInfo wavInfo) {
        getComponent().setWavInfo(wavInfo);
    }

    public void setWavButtonSelected(boolean isSelected) {
        getComponent().setWavButtonState(isSelected);
    }

    /**
     * Forwards its argument as the WAV button visibility; the rest of the toolbar is not changed
     * here.
     */
    public void setToolbarHidden(boolean isVisible) {
        getComponent().setWavButtonVisible(isVisible);
    }

    @Override
    public void setInRideDoIconVisibility(int newState) {
        getComponent().setInRideDoIconVisibility(newState);
    }

    @Override
    public void setInRideHeaderText(@NonNull String headerText) {
        getComponent().setInRideHeaderText(headerText);
    }

    @Override
    public void setInRideHeaderTextColor(int color) {
        getComponent().setInRideHeaderTextColor(color);
    }

    @Override
    public void setInRideHeaderTextFont(@StringRes int fontResId) {
        getComponent().setInRideHeaderTextFont(fontResId);
    }

    @Override
    public void setInRideMenuIconColor(int color) {
        getComponent().setInRideMenuIconColor(color);
    }

    @Override
    public void setInRideSubHeaderText(@NonNull String subHeaderText) { getComponent().setInRideSubHeaderText(subHeaderText); }

    @Override
    public void setInRideSubHeaderTextColor(int color) {
        getComponent().setInRideSubHeaderTextColor(color);
    }

    @Override
    public void setInRideSubHeaderTextFont(@StringRes int fontResId) {
        getComponent().setInRideSubHeaderTextFont(fontResId);
    }

    @Override
    public void setInRideViewBackgroundColor(int color) { getComponent().setInRideViewBackgroundColor(color); }

    public void setWavInfoWithState(boolean hasBookedWavRide, WavInfo wavInfo) {
        getComponent().applyWavInfo(hasBookedWavRide, wavInfo);
    }

    /**
     * Uses the shared default close state from BottomSheetUtils, computed for this header view.
     */
    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetUtils.defaultCloseState(this);
    }

    public void setButtonsVisibility(boolean isMenuVisible, boolean isWavVisible, boolean isBadgeVisible) {
        // The menu flag is inverted into the same first argument that InitialStateEvent.isInitial
        // fills, and the enabled argument is fixed to false; the badge flag becomes View.VISIBLE
        // or View.GONE.
        getComponent().updateDrawerMenuVisibility(!isMenuVisible, false);
        getComponent().setWavButtonVisible(isWavVisible);
        setToolbarBadge(isBadgeVisible ? View.VISIBLE : View.GONE);
    }

    public void showInRideState() {
        // Only shows the drop-off icon; header texts, fonts and colours come from the separate
        // setters.
        setInRideDoIconVisibility(View.VISIBLE);
    }
}

/*
 * Forwards payment-method display commands to its PaymentMethodsView and turns account-fetch
 * results into loading and enabled state on that view. The show variants differ in the enabled
 * state they set and the in-ride flag they pass to updatePaymentMethods: one overload pair reads
 * it from the ride repository, the not-in-ride variant passes false, and the proposal variant
 * fixes every flag. A successful account fetch is also cached in app settings for other code to
 * read.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.walking.GetAccountListener;
import via.rider.components.map.PaymentMethodsView;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

public abstract class BasePaymentMethodsController<T extends PaymentMethodsView> extends BaseViewController<T> implements GetAccountListener {


  private static final ViaLogger LOG = ViaLogger.getLogger(BasePaymentMethodsController.class);

  public BasePaymentMethodsController(T view) {
    super(view);
  }

  public void refreshPaymentMethods() {
    getView().refreshPaymentMethods();
  }

  public boolean isPaymentMethodsReady() {
    return getView().isPaymentMethodsReady();
  }

  public void setPaymentMethodClickListener(View.OnClickListener onClickListener) {
    getView().setPaymentMethodClickListener(onClickListener);
  }

  public void setPaymentViewEnabled(boolean paymentViewEnabled) {
    getView().setViewEnabled(paymentViewEnabled);
  }

  public void setProfileSelectionListener(View.OnClickListener clickListener) {
    getView().setProfileSelectionClickListener(clickListener);
  }

  public void hideProfileSelection() {
    getView().hideProfileSelection();
  }

  /**
   * Enables the view and asks it to list methods, marking it as in a ride only when the ride
   * repository currently holds a ride id.
   */
  public void showPaymentMethods(boolean isRTP, boolean isBusiness, boolean isPersonal) {
    LOG.debug("showPaymentMethods setViewEnabled: true");
    getView().setViewEnabled(true);
    getView().updatePaymentMethods(
        true,
        isRTP,
        rideRepository.getRideId().isPresent(),
        isBusiness,
        isPersonal);
  }

  /**
   * Same as the three-flag overload except that the enabled state comes from shouldBeEnabled
   * instead of always being true.
   */
  public void showPaymentMethods(boolean isRTP, boolean isBusiness, boolean isPersonal, boolean shouldBeEnabled) {
    LOG.debug("showPaymentMethods setViewEnabled: true");
    getView().setViewEnabled(shouldBeEnabled);
    getView().updatePaymentMethods(
        true,
        isRTP,
        rideRepository.getRideId().isPresent(),
        isBusiness,
        isPersonal);
  }

  /**
   * A business payment method on a proposal disables the view, e.g. isBusinessPm true gives a
   * disabled view, false an enabled one; the update flags are fixed and always treat the proposal
   * as in-ride and business, never RTP or personal.
   */
  public void showPaymentMethodsForProposal(boolean isBusinessPm) {
    LOG.debug("showPaymentMethodsForProposal setViewEnabled: " + !isBusinessPm);
    getView().setViewEnabled(!isBusinessPm);
    getView().updatePaymentMethods(
        true,
        false,
        true,
        true,
        false);
  }

  public void showPaymentMethodsNotInRide(boolean isRTP, boolean isBusiness, boolean isPersonal) {
    LOG.debug("showPaymentMethodsNotInRide setViewEnabled: true");
    getView().setViewEnabled(true);
    getView().updatePaymentMethods(
        true,
        isRTP,
        false,
        isBusiness,
        isPersonal);
  }

  public void setPaymentMethodsLoading(boolean isLoading) {
    getView().setLoading(isLoading);
  }

  /**
   * Success clears loading, re-enables the view and caches the response in app settings, where the
   * address bar's email polling reads the verification state.
   */
  @Override
  public void onGetAccountResponse(GetAccountResponse getAccountResponse) {
    LOG.debug("PROFILES, onGetAccountResponse, BasePaymentMethodsController");

    setPaymentMethodsLoading(false);
    getView().setViewEnabled(true);

    ViaRiderApplication.getInstance()
        .getAppSettings()
        .setAccountResponse(getAccountResponse);
  }

  /**
   * On failure the view is left disabled and the cached account response is not replaced.
   */
  @Override
  public void onGetAccountError(APIError apiError) {
    LOG.debug("PROFILES, onGetAccountError, BasePaymentMethodsController");

    setPaymentMethodsLoading(false);
    getView().setViewEnabled(false);
  }
}

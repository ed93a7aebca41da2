/*
 * Drives the pickup and dropoff address bar: it tracks a pickup state, a dropoff state and the
 * address type being edited, wires click and key listeners on the view, and turns taps and state
 * changes into event-bus posts (state requests, enabled flag, address text, display refresh) for
 * other components to act on. Tapping refresh email starts a five-second timer that checks the
 * cached account once a second and collapses the email warning as soon as the email is verified.
 * Heartbeat responses can re-show the bar after a no-show or clear remembered search results when
 * feedback is pending.
 */
package via.rider.controllers;

import android.location.Address;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.transition.TransitionListenerAdapter;

import com.google.android.gms.common.api.GoogleApiClient;

import hall.georgia.R;

import java.util.ArrayList;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.AddressInputView;
import via.rider.callbacks.walking.CancelRideListener;
import via.rider.callbacks.walking.HeartBeatListener;
import via.rider.components.SingleClickListener;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.locator.RepositoryProvider;
import via.rider.eventbus.event.AddressBarClickEvent;
import via.rider.eventbus.event.AddressEvent;
import via.rider.eventbus.event.DisplayUpdateEvent;
import via.rider.eventbus.event.EnabledFlagEvent;
import via.rider.eventbus.event.PickupStateEvent;
import via.rider.eventbus.event.RefreshEmailEvent;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.SearchedAddressRepository;

public class PickupDropoffAddressBarController extends BaseViewController<PickupDropoffAddressView>
    implements HeartBeatListener, CancelRideListener {
  private static final ViaLogger LOGGER =
      ViaLogger.getLogger(PickupDropoffAddressBarController.class);

  /**
   * Decides what a pickup-bar tap posts and which field getActiveAddressType reports;
   * resetPickupToDefault puts it back to PICKUP_NOT_SET.
   */
  private PickupState pickupState = PickupState.PICKUP_NOT_SET;
  /**
   * Posted as the event itself when the dropoff bar is tapped, and read by isDropoffSet.
   */
  private DropoffState dropoffState = DropoffState.DROPOFF_NOT_SET;
  /**
   * Field currently being edited, used for clear buttons, input focus and accessibility; it is set
   * only by setAddressType and is separate from getActiveAddressType, which comes from
   * pickupState.
   */
  private AddressType addressType = AddressType.PICKUP;

  public boolean isPickupSelectionEnabled() {
    return mIsPickupSelectionEnabled;
  }

  /**
   * Only stored and returned through isPickupSelectionEnabled; no logic here reads it.
   */
  private boolean mIsPickupSelectionEnabled;

  /**
   * When true, pickup-bar taps in PICKUP_SET post nothing but the AddressBarClickEvent.
   */
  private boolean mPickupClickBlocked = false;

  /**
   * Latest polling timer, kept so cancelRefreshEmailTimer can stop it; each refresh tap replaces
   * the reference.
   */
  private CountDownTimer refreshEmailTimer;

  private SearchedAddressRepository mSearchedAddressRepository;

  /**
   * Setting the defaults through the setters means an AddressEvent for each default text is posted
   * during construction, before the caller has the controller.
   */
  public PickupDropoffAddressBarController(
      PickupDropoffAddressView view, GoogleApiClient googleApiClient) {
    super(view);

    featureToggleRepository = new FeatureToggleRepository(getContext());
    mSearchedAddressRepository =
        new SearchedAddressRepository();

    favoritesAddressRepository = RepositoryProvider.getInstance().getFavoritesAddressRepository();

    setupClickListeners();

    setPickupAddressText(getView().getResources().getString(R.string.pickup_default_address));
    setDropoffAddressText(getView().getResources().getString(R.string.dropoff_default_address));
  }

  public void setAddressType(@NonNull AddressType addressType) {
    this.addressType = addressType;
  }

  public void setPickupSelectionEnabled(boolean isPickupSelectionEnabled) {
    this.mIsPickupSelectionEnabled = isPickupSelectionEnabled;
  }

  public void setCategoryIconEnabled(boolean isIconEnabled) {
    getView().setCategoryIconEnabled(isIconEnabled);
  }

  /** PickUp and DropOff address click listeners. */
  protected void setupClickListeners() {
    // setup DO address bar click listener.
    getView()
        .setOnDescribeDropoffClickListener(
            new SingleClickListener() {
              // Dropoff taps while the search view is closed post the current DropoffState enum
              // value itself as the event.
              @Override
              public void onSingleClick(View v) {
                if (!getView().isAddressViewVisible()) {
                  AnalyticsLogger.logCustomEvent("do_address_bar_click");
                  postEvent(dropoffState);
                }
              }
            });

    // setup PU address bar click listener.
    getView()
        .setOnDescribePickupClickListener(
            new SingleClickListener() {
              // Every pickup tap first posts AddressBarClickEvent(false), even when the search
              // view is open or clicks are blocked; the state check comes after.
              @Override
              public void onSingleClick(View v) {
                ViaRiderApplication.getInstance()
                    .getEventBus()
                    .post(new AddressBarClickEvent(false));

                if (!getView().isAddressViewVisible()) {
                  // PICKUP_NOT_SET asks to set the pickup; PICKUP_SET asks to move on to dropoff
                  // unless clicks are blocked, in which case the handler returns without logging
                  // or posting.
                  switch (pickupState) {
                    case PICKUP_NOT_SET:
                      AnalyticsLogger.logCustomProperty(
                          "pu_address_bar_click", "ride_phase", "set_pu");
                      postEvent(new PickupStateEvent(PickupState.PICKUP_NOT_SET));
                      break;
                    case PICKUP_SET:
                      if (isPickupClickBlocked()) {
                        return;
                      }

                      AnalyticsLogger.logCustomProperty(
                          "pu_address_bar_click", "ride_phase", "set_do");
                      postEvent(new PickupStateEvent(PickupState.PICKUP_SET));
                      break;
                    default:
                      break;
                  }
                }
              }
            });

    // setup pick up and drop off address key listeners
    getView().setPickupEtKeyListener(enterKeyListener);
    // Both fields share one listener, so Enter pressed in either is consumed on key-down instead
    // of reaching the field.
    getView().setDropoffEtKeyListener(enterKeyListener);

    getView().setRefreshEmailClickListener(v -> onRefreshEmailClicked(v));
  }

  /**
   * Ticks about once a second for five seconds; each tick reads the account response cached in app
   * settings and stops early once the email state is VERIFIED. A cancelled CountDownTimer never
   * calls onFinish, so after an early stop the refresh button stays disabled.
   */
  private void startEmailVerificationPolling() {
    refreshEmailTimer =
        new CountDownTimer(5000, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {
            GetAccountResponse cachedAccount =
                ViaRiderApplication.getInstance().getAppSettings().getAccountResponse();
            // Before an account is cached, or while it has no verification state, ticks do nothing
            // and the timer runs on.
            if (cachedAccount != null
                && cachedAccount.getRiderAccount().getEmailVerificationState() != null) {
              VerificationState emailVerificationState =
                  cachedAccount.getRiderAccount().getEmailVerificationState().getState();
              if (VerificationState.VERIFIED.equals(emailVerificationState)) {
                cancelRefreshEmailTimer();
                dismissAddressBar();
              }
            }
          }

          // Reached only when the full five seconds pass without seeing VERIFIED; it turns the
          // refresh button back on.
          @Override
          public void onFinish() {
            LOGGER.debug("BOOK_FLOW, countdown timer finished");
            getView().setRefreshEmailVerificationButtonEnabled(true);
          }
        }.start();
  }

  /**
   * The button is turned off before polling starts and comes back only from onFinish, so it stays
   * off while a timer runs.
   */
  private void onRefreshEmailClicked(View view) {
    postEvent(new RefreshEmailEvent());
    getView().setRefreshEmailVerificationButtonEnabled(false);
    startEmailVerificationPolling();
  }

  /** Consumes enter key presses in the address fields. */
  private View.OnKeyListener enterKeyListener =
      (view, i, keyEvent) ->
          (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER);

  /**
   * Sets the visibility of the DroppOff view.
   *
   * @param visibility is the DroppOff view state.
   */
  public void setDescribeDropoffVisibility(int visibility) {
    getView().setDescribeDropoffVisibility(visibility);
  }

  /**
   * Sets the DropOff address.
   *
   * @param address is the address.
   */
  public void setDropoffAddressText(@Nullable String address) {
    // Null or empty text is ignored: the view keeps its old text and no AddressEvent is posted.
    if (!TextUtils.isEmpty(address)) {
      getView().setDropoffAddress(address);
      postEvent(new AddressEvent(AddressType.DROPOFF, address));
    }
  }

  /**
   * Sets the icon on the left side of the drop off edittext. If it's from result it should
   * be the edit icon, so the actual content can be edited.
   *
   * @param fromResult flag that says whether the address is originated from the search result or
   *     not.
   */
  public void setDropoffLeftIcon(boolean fromResult) {
    if (fromResult) {
      getView().setDropoffLeftImage(R.drawable.ic_do_edit);
    } else {
      getView().setDropoffLeftImage(R.drawable.ic_do_search);
    }
  }

  /**
   * Sets the DropOff state.
   *
   * @param state is the DropOff state.
   */
  public void setDropoffState(@NonNull DropoffState state) {
    // Every state but DROPOFF_NOT_SET, including DROPOFF_RESET, posts EnabledFlagEvent(true); the
    // event is posted even if the state did not change.
    LOGGER.debug("DROPOFF BLOCKED set dropoff state to " + state.name());
    dropoffState = state;

    if (state == DropoffState.DROPOFF_NOT_SET) {
      postEvent(new EnabledFlagEvent(false));
    } else {
      postEvent(new EnabledFlagEvent(true));
    }
  }

  public void setEmailVerificationWarning(String warningText) {
    getView().setEmailVerificationWarningText(warningText);
  }

  public void setPickupClickBlocked(boolean isPickupClickBlocked) {
    this.mPickupClickBlocked = isPickupClickBlocked;
  }

  /**
   * Sets the PickUp address.
   *
   * @param address is the address.
   */
  public void setPickupAddressText(@Nullable String address) {
    if (!TextUtils.isEmpty(address)) {
      getView().setPickupAddress(address);
      postEvent(new AddressEvent(AddressType.PICKUP, address));
    }
  }

  public void setPickupAddressTitle(@StringRes int title) {
    getView().setPickupAddressTitle(title);
  }

  /**
   * Sets the icon on the left side of the pickup edittext. If it's from result it should be the
   * edit icon, so the actual content can be edited.
   *
   * @param fromResult flag that says whether the address is originated from the search result or
   *     not.
   */
  public void setPickupLeftIcon(boolean fromResult) {
    if (fromResult) {
      getView().setPickupLeftImage(R.drawable.ic_pu_edit);
    } else {
      getView().setPickupLeftImage(R.drawable.ic_pu_search);
    }
  }

  /**
   * Sets the PickUp state.
   *
   * @param state is the PickUp state.
   */
  public void setPickupState(@NonNull PickupState state) {
    // Unlike setDropoffState, nothing is posted; the new state only affects later taps,
    // getActiveAddressType and saveSearchedAddresses.
    pickupState = state;
  }

  public void setShouldPlayAccessibility(boolean shouldPlayAccessibility) {
    getView().setShouldPlayAccessibility(shouldPlayAccessibility);
  }

  public void updateAddressAccessibility(boolean isAccessible) {
    getView().setAddressEnabled(isAccessible, addressType);
  }

  @Override
  public void showView() {
    super.showView();
  }

  public void clearSearch() {
    getView().showEmailWarning();
  }

  public void updateClearButtonVisibility(Editable s) {
    // Which clear button is updated follows addressType, not the active type; empty text gives
    // GONE, any text VISIBLE.
    if (addressType == AddressType.PICKUP) {
      getView().setClearPickupVisibility(s.length() != 0 ? View.VISIBLE : View.GONE);
    } else {
      getView().setClearDropoffVisibility(s.length() != 0 ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Does nothing if polling never started; the field is not cleared, so a later call cancels the
   * same timer again.
   */
  public void cancelRefreshEmailTimer() {
    if (refreshEmailTimer != null) {
      LOGGER.debug("BOOK_FLOW, cancelRefreshEmailVerificationTimer");
      refreshEmailTimer.cancel();
    }
  }

  public void disableViewClicks() {
    LOGGER.debug("DISABLED PICKUP BUTTON: disableViewClicks()");
    getView().disableDescribeClicks();
  }

  public void enableViewClicks() {
    LOGGER.debug("DISABLED PICKUP BUTTON: enableViewClicks()");
    getView().enableDescribeClicks();
  }

  public AddressType getActiveAddressType() {
    // Derived from pickupState alone: pickup until pickup is set, dropoff afterwards, whatever
    // addressType holds.
    return pickupState.equals(PickupState.PICKUP_NOT_SET)? AddressType.PICKUP : AddressType.DROPOFF;
  }

  public AddressType getAddressType() {
    return addressType;
  }

  public String getDropoffAddress() {
    return getView().getDropoffAddress();
  }

  public int getDropoffViewHeight() {
    return getView().getDropoffViewHeight();
  }

  public String getPickupAddress() {
    return getView().getPickupAddress();
  }

  public int getPickupViewHeight() {
    return getView().getPickupViewHeight();
  }

  public PickupState getPickupState() {
    return pickupState;
  }

  public AddressInputView getAddressBarView() {
    return getView();
  }

  public SearchedAddressRepository getSearchedAddressRepository() {
    return mSearchedAddressRepository;
  }

  /**
   * Collapsing the bar means hiding the email warning; isAddressBarExpanded reads that same
   * warning's visibility.
   */
  public void dismissAddressBar() {
    getView().hideEmailWarning();
  }

  public void addTransitionListener(TransitionListenerAdapter listener) {
    getView().animateEmailWarning(listener);
  }

  public boolean isSearchOpen() {
    return getView().isAddressViewVisible();
  }

  public boolean isDropoffSet() {
    // DROPOFF_RESET counts as set, so only DROPOFF_NOT_SET returns false.
    return dropoffState == DropoffState.DROPOFF_RESET || dropoffState == DropoffState.DROPOFF_SET;
  }

  public boolean isAddressBarExpanded() {
    return getView().isEmailWarningVisible();
  }

  public boolean isPickupClickBlocked() {
    return mPickupClickBlocked;
  }

  /**
   * Unless a ride is still being searched for, shows the bar after a no-show and clears the
   * searched addresses when a ride awaits feedback.
   */
  @Override
  public void onHeartBeatResponse(
      HeartBeatResponse heartBeatResponse, boolean isUserInForeground) {
    // Nothing happens while the pending ride is SEARCHING_FOR_DRIVER or NO_AVAILABLE_DRIVER; a
    // null pending status lets handling go on.
    if (heartBeatResponse != null && (heartBeatResponse.getPendingRideStatus() == null
        || (!heartBeatResponse.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)
            && !heartBeatResponse.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER)))) {
      // The foreground current-ride branch wins: the feedback check runs only when there is no
      // current ride status or the user is in the background, e.g. a foreground ride in any status
      // other than NO_SHOW with pending feedback changes nothing.
      if (heartBeatResponse != null
          && heartBeatResponse.getCurrentRideDetails() != null
          && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null
          && isUserInForeground) {
        switch (heartBeatResponse.getCurrentRideDetails().getRideStatus()) {
          case NO_SHOW:
            showView();
            break;
          default:
            break;
        }
      } else if (heartBeatResponse.getFeedbackRide() != null) {
        mSearchedAddressRepository.clear();
      }
    }
  }

  @Override
  public void onHeartBeatError(APIError error) {}

  @Override
  public void onCancelRideResponse(CancelRideResponse cancelRideResponse) {}

  @Override
  public void onCancelRideError(APIError error) {}

  /**
   * Answers from whether the dropoff describe view is showing, not from the input method itself.
   */
  public boolean isKeyboardVisible() {
    return getView().isDropoffDescribeVisible();
  }

  public void postAddressBarRefresh() {
    postEvent(new DisplayUpdateEvent());
  }

  /**
   * Shows the bar with dropoff hidden and both edit icons, posts a display refresh, then resets
   * pickup state so the next pickup tap asks to set the pickup.
   */
  public void resetPickupToDefault() {
    showView();
    setDescribeDropoffVisibility(View.GONE);
    setPickupLeftIcon(true);
    setDropoffLeftIcon(true);
    postAddressBarRefresh();
    setPickupState(PickupState.PICKUP_NOT_SET);
  }

  /**
   * Opening search takes input focus from the field of the current addressType; hideSearchForType
   * gives it back.
   */
  public void showSearchForType() {
    getView().disableInputFocus(addressType);
  }

  public void hideSearchForType() {
    getView().enableInputFocus(addressType);
  }

  /**
   * The field is chosen from pickupState, not addressType: while pickup is unset, results are
   * stored under the pickup text even if the dropoff field was being edited.
   */
  public void saveSearchedAddresses(ArrayList<Address> retrievedAddresses) {
    if(getActiveAddressType().equals(AddressType.PICKUP)) {
      mSearchedAddressRepository.updatePickupAddress(
          getAddressBarView().getAddressText(AddressType.PICKUP), retrievedAddresses);
    } else {
      mSearchedAddressRepository.updateDropoffAddress(
          getAddressBarView().getAddressText(AddressType.DROPOFF), retrievedAddresses);
    }
  }

  /** Enum that represents the dropoff (destination) state. */
  public enum DropoffState {
    /** Initial state; the dropoff is reported as not enabled. */
    DROPOFF_NOT_SET,
    /**
     * Treated like DROPOFF_SET by isDropoffSet and by the enabled flag event.
     */
    DROPOFF_RESET,
    DROPOFF_SET
  }

  /** Enum that represents the PickUp (departure) state. */
  public enum PickupState {
    /**
     * Pickup chosen; pickup-bar taps then ask to move on unless blocked, and the active address
     * type becomes dropoff.
     */
    PICKUP_SET,
    /** Initial state. */
    PICKUP_NOT_SET
  }
}

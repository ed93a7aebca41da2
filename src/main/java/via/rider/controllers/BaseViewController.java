/*
 * Base for controllers that drive one BaseAddressView: it holds the view, builds a set of
 * repositories from the application context, and supplies show and hide helpers plus empty
 * lifecycle hooks (heartbeat, errors, ride data) for subclasses to override. Show and hide are
 * null-checked, so a controller built with a null view only logs. Events are posted through the
 * application's event bus.
 */
package via.rider.controllers;

import android.content.Context;
import via.rider.infra.frontend.error.APIError;
import via.rider.frontend.response.HeartBeatResponse;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.components.map.BaseAddressView;
import via.rider.locator.RepositoryProvider;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RideRepository;

public class BaseViewController<T extends BaseAddressView> extends BaseEventBusController {

  private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseViewController.class);

  private T view;

  /**
   * Only stored and returned here; nothing in this class consults it.
   */
  private boolean enabled = true;

  protected CredentialsRepository credentialsRepository;

  protected FavoritesAddressRepository favoritesAddressRepository;

  protected AddressHistoryRepository addressHistoryRepository;

  protected CityRepository cityRepository;

  protected RideRepository rideRepository;

  protected FeatureToggleRepository featureToggleRepository;

  /**
   * Every repository except favorites is created new for each controller; favorites comes from the
   * shared RepositoryProvider. All are built from the application context, not the view's.
   */
  public BaseViewController(T view) {
    this.view = view;

    credentialsRepository =
        new CredentialsRepository(ViaRiderApplication.getInstance());
    favoritesAddressRepository =
        RepositoryProvider.getInstance().getFavoritesAddressRepository();
    addressHistoryRepository = new AddressHistoryRepository(getContext());
    cityRepository = new CityRepository(getContext());
    rideRepository = new RideRepository(getContext());
    featureToggleRepository = new FeatureToggleRepository(getContext());
  }

  public boolean isEnabled() {
    return enabled;
  }

  protected Context getContext() {
    return ViaRiderApplication.getInstance();
  }

  protected Optional<WhoAmI> getCredentials() {
    return credentialsRepository.getCredentials();
  }

  protected Resources getResources() {
    return getContext().getResources();
  }

  public T getView() {
    return view;
  }

  public void hideView() {
    LOGGER.debug("RideView: hideView(): " + view);
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * Only View.VISIBLE counts; INVISIBLE, GONE and a null view all return false.
   */
  public boolean isViewVisible() {
    return view != null && view.getVisibility() == View.VISIBLE;
  }

  public void onVisibilityChanged(boolean isVisible) {
  }

  protected void logAnalytics(String event, MParticle.EventType type, Map<String, String> map) {
    AnalyticsLogger.logCustomProperty(event, type, map);
  }

  /**
   * Posts on the application-wide bus whether or not this controller itself is registered on it.
   */
  protected void postEvent(@NonNull Object event) {
    ViaRiderApplication.getInstance().getEventBus().post(event);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void showView() {
    LOGGER.debug("RideView: showView(): " + view);
    if (view != null) {
      view.setVisibility(View.VISIBLE);
    }
  }

  public void onHeartBeatResponse(HeartBeatResponse heartBeatResponse, boolean isInForeground) {
  }

  /**
   * Activation just shows the view by default; hideViews, resetUi and hideRideInfo below all
   * reduce to hideView unless a subclass overrides them.
   */
  public void onActivated() {
    showView();
  }

  public void hideViews() {
    hideView();
  }

  public void resetUi() {
    hideView();
  }

  public void clearRideData() {
  }

  public void hideRideInfo() {
    hideView();
  }

  public void hideRideStatus() {
  }

  public void handleError(APIError error) {
  }
}

/*
 * Fans out server responses, request errors and app lifecycle signals to a set of registered
 * controllers. It implements every listener interface itself, so it can be passed wherever any of
 * those listeners is expected. Each callback walks the registered controllers and forwards the
 * call only to those implementing the matching interface. Controllers are registered once into a
 * map, and notifyStart and notifyStop then register and unregister each one's event bus.
 * Foreground changes and hideAllViews go only to view controllers.
 */
package via.rider.controllers;

import java.util.HashMap;
import java.util.Map;

import via.rider.callbacks.TippingCallback;
import via.rider.callbacks.walking.AcceptProposalListener;
import via.rider.callbacks.walking.CancellationDetailsListener;
import via.rider.callbacks.walking.CancelRideListener;
import via.rider.callbacks.walking.EnjoyTheRideStringsListener;
import via.rider.callbacks.walking.ErrorCallback;
import via.rider.callbacks.walking.GetAccountListener;
import via.rider.callbacks.walking.HeartBeatListener;
import via.rider.callbacks.walking.ProposalListener;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

public class ControllerDispatcher implements AcceptProposalListener, CancelRideListener, EnjoyTheRideStringsListener, HeartBeatListener, ProposalListener,
        CancellationDetailsListener, TippingCallback, GetAccountListener, ErrorCallback {

    private static final ViaLogger logger = ViaLogger.getLogger(ControllerDispatcher.class);

    /**
     * Keyed by simple class name, so at most one controller per simple name is held, and
     * registering a second controller whose class has the same simple name replaces the first.
     * HashMap gives no iteration order, so every dispatch below reaches controllers in an
     * unspecified order, not in registration order.
     */
    protected Map<String, BaseEventBusController> controllers = new HashMap<>();

    public ControllerDispatcher() {
    }

    /**
     * Must not add a new controller while a dispatch loop is running, because HashMap iterators
     * fail fast on structural changes and the loop would throw ConcurrentModificationException.
     */
    public void registerController(BaseEventBusController controller) {
        // Logs the full class name, while the map key below is the simple name.
        logger.debug("Adding new controller: " + controller.getClass().getName());
        controllers.put(controller.getClass().getSimpleName(), controller);
    }

    @Override
    public void onProposalResponse(ProposalResponse proposalResponse) {
        // Controllers not implementing ProposalListener are skipped silently, so with no matching
        // controller the response is dropped without any error.
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof ProposalListener) {
                logger.debug("Notify onProposalResponse: " + controller.getClass().getName());
                ((ProposalListener) controller).onProposalResponse(proposalResponse);
            }
        }
    }

    @Override
    public void onCancelRideResponse(CancelRideResponse cancelRideResponse) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof CancelRideListener) {
                ((CancelRideListener) controller).onCancelRideResponse(cancelRideResponse);
            }
        }
    }

    @Override
    public void onAcceptProposalResponse(AcceptProposalResponse acceptProposalResponse) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof AcceptProposalListener) {
                ((AcceptProposalListener)controller).onAcceptProposalResponse(acceptProposalResponse);
            }
        }
    }

    @Override
    public void onEnjoyTheRideStringsResponse(GetEnjoyTheRideScreenStringsResponse getEnjoyTheRideScreenStringsResponse) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof EnjoyTheRideStringsListener) {
                ((EnjoyTheRideStringsListener)controller).onEnjoyTheRideStringsResponse(getEnjoyTheRideScreenStringsResponse);
            }
        }
    }

    @Override
    public void onHeartBeatResponse(HeartBeatResponse heartBeatResponse, boolean isInForeground) {
        // isInForeground is passed through unchanged; PassengerMarkerController, for one, acts on
        // the heartbeat only when it is true.
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof HeartBeatListener) {
                ((HeartBeatListener)controller).onHeartBeatResponse(heartBeatResponse, isInForeground);
            }
        }
    }

    @Override
    public void onCancellationDetailsResponse(GetCancellationDetailsResponse getCancellationDetailsResponse) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof CancellationDetailsListener) {
                ((CancellationDetailsListener)controller).onCancellationDetailsResponse(getCancellationDetailsResponse);
            }
        }
    }

    @Override
    public void onTippingLoaded(TippingResponse tippingResponse) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof TippingCallback) {
                ((TippingCallback)controller).onTippingLoaded(tippingResponse);
            }
        }
    }

    @Override
    public void onGetAccountResponse(GetAccountResponse getAccountResponse) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof GetAccountListener) {
                ((GetAccountListener)controller).onGetAccountResponse(getAccountResponse);
            }
        }
    }

    @Override
    public void onError(APIError apiError) {
        // Generic errors go to every ErrorCallback implementer, whichever request failed.
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof ErrorCallback) {
                ((ErrorCallback)controller).onError(apiError);
            }
        }
    }

    /**
     * Each error goes only to controllers that implement the interface declaring it, so
     * errors reach only the listeners of the failing request.
     */
    @Override
    public void onProposalError(APIError error) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof ProposalListener) {
                ((ProposalListener)controller).onProposalError(error);
            }
        }
    }

    @Override
    public void onEnjoyTheRideStringsError(APIError error) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof EnjoyTheRideStringsListener) {
                ((EnjoyTheRideStringsListener)controller).onEnjoyTheRideStringsError(error);
            }
        }
    }

    @Override
    public void onError10(APIError error) {
        for (BaseEventBusController controller : controllers.values()) {
            // Tipping errors arrive through onError10 and go only to TippingCallback implementers.
            if (controller instanceof TippingCallback) {
                ((TippingCallback)controller).onError10(error);
            }
        }
    }

    @Override
    public void onCancelRideError(APIError error) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof CancelRideListener) {
                ((CancelRideListener)controller).onCancelRideError(error);
            }
        }
    }

    @Override
    public void onGetAccountError(APIError error) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof GetAccountListener) {
                ((GetAccountListener)controller).onGetAccountError(error);
            }
        }
    }

    @Override
    public void onCancellationDetailsError(APIError error) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof CancellationDetailsListener) {
                ((CancellationDetailsListener)controller).onCancellationDetailsError(error);
            }
        }
    }

    @Override
    public void onAcceptProposalError(APIError error) {
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof AcceptProposalListener) {
                ((AcceptProposalListener)controller).onAcceptProposalError(error);
            }
        }
    }

    @Override
    public void onHeartBeatError(APIError e) {
        // Heartbeat errors reach every HeartBeatListener implementer; PassengerMarkerController's
        // handler is empty, so they change nothing there.
        for (BaseEventBusController controller : controllers.values()) {
            if (controller instanceof HeartBeatListener) {
                ((HeartBeatListener)controller).onHeartBeatError(e);
            }
        }
    }

    public void setAppInForeground(boolean isInForeground) {
        logger.debug("setAppInForeground() = " + isInForeground);

        for (BaseEventBusController controller : controllers.values()) {
            // Every BaseViewController gets onVisibilityChanged, enabled or not, while non-view
            // controllers are skipped.
            if (controller instanceof BaseViewController) {
                ((BaseViewController)controller).onVisibilityChanged(isInForeground);
            }
        }
    }

    public void hideAllViews() {
        logger.debug("RideViews: hide all views");
        for (BaseEventBusController controller : controllers.values()) {
            // RideViewsController is excluded even though it is a view controller, and any other
            // view is hidden only if isEnabled returns true. PassengerMarkerController always
            // returns false there, so its markers are never hidden by this call.
            if (controller instanceof BaseViewController && !(controller instanceof RideViewsController)) {
                BaseViewController baseViewController = (BaseViewController)controller;
                logger.debug("RideViews: an attempt to hide " + baseViewController.getClass().getCanonicalName() + " canHide = " + baseViewController.isEnabled());
                if (baseViewController.isEnabled()) {
                    baseViewController.hideView();
                }
            }
        }
    }

    /**
     * Covers every registered controller whatever its listener interfaces; a controller added
     * after this call is not registered on the event bus until notifyStart runs again.
     */
    public void notifyStart() {
        for (BaseEventBusController controller : controllers.values()) {
            controller.registerEventBus();
        }
    }

    public void notifyStop() {
        for (BaseEventBusController controller : controllers.values()) {
            controller.unregisterEventBus();
        }
    }
}

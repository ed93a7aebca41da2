/*
 * Registers this controller on the application's event bus, and unregisters it, only when
 * isEventBusRegistrationEnabled returns true, which by default it does not, so subclasses opt in
 * by overriding it.
 */
package via.rider.controllers;

import org.greenrobot.eventbus.EventBusException;

import via.rider.ViaRiderApplication;
import via.rider.infra.exception.ExceptionHandlerWrapper;

public class BaseEventBusController {

  public void registerEventBus() {
    if (isEventBusRegistrationEnabled()) {
      try {
        ViaRiderApplication.getInstance().getEventBus().register(this);
      } catch (EventBusException e) {
        ExceptionHandlerWrapper.getInstance().logException(e);
      }
    }
  }

  public void unregisterEventBus() {
    if (isEventBusRegistrationEnabled()) {
      ViaRiderApplication.getInstance().getEventBus().unregister(this);
    }
  }

  protected boolean isEventBusRegistrationEnabled() {
    return false;
  }
}

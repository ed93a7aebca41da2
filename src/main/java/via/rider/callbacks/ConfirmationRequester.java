/*
 * Asks for a confirmation and returns the Boolean answer through an ActionCallback.
 */
package via.rider.callbacks;

import via.rider.infra.interfaces.ActionCallback;

public interface ConfirmationRequester {

    void requestConfirmation(ActionCallback<Boolean> onConfirmed);

}

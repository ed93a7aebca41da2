/*
 * Abstract callback told through one boolean whether a state change succeeded.
 */
package via.rider.callbacks.walking;

public abstract class StateCallback {

    public abstract void onStateChanged(boolean isSuccess);

}

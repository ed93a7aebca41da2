/*
 * Single no-argument callback, invoked through onDone when some operation completes.
 */
package via.rider.callbacks.walking;

public interface DoneCallback {

    void onDone();

}

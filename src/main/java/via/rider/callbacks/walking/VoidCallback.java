/*
 * Single no-argument, no-result callback executed through its run method.
 */
package via.rider.callbacks.walking;

public interface VoidCallback {

    void run();

}

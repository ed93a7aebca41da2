/*
 * Paired callbacks marking the start and the stop of some ongoing work.
 */
package via.rider.callbacks.walking;

public interface ProgressCallback {

    void onStart();

    void onStop();

}

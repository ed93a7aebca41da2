package via.rider.callbacks;

/**
 * Start and finish are expected to come in pairs around a load.
 */
public interface ProgressListener {

    /**
     * A callback that's invoked when the progress bar is requested to start
     */
    void onStart();

    /**
     * A callback that's invoked when load is complete
     * and the progress bar is requested to be hidden
     */
    void onFinish();
}

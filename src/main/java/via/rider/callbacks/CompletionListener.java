package via.rider.callbacks;

/**
 * Listener for receiving notifications on completing task.
 */
public interface CompletionListener {
    /**
     * Called once the task is done.
     */
    void onComplete();
}

package via.rider.callbacks;

/**
 * A simple callback that doesn't return any value.
 */
public interface VoidCallback {
  /**
   * Executes the callback function.
   */
  void execute();
}

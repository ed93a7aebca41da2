package via.rider.callbacks;

/**
 * Listener for map camera movement events.
 */
public interface CameraMoveListener {
    /**
     * The reason is the code that the map reports for the camera movement.
     */
    void onCameraMoveStarted(int reason);

    void onCameraMoveCanceled();

    void onCameraIdle();
}

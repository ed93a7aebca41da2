package via.rider.frontend.entity.clientinfo;

/**
 * The operating system of the client device.
 */
public enum ClientOs {
    /**
     * This is sent by name, so the server must know ANDROID exactly as written.
     */
    ANDROID
}

package via.rider.frontend.entity.clientinfo;

/**
 * The kind of client app sending the request.
 */
public enum ClientType {
    /**
     * This is sent by name, so renaming the constant changes the wire value.
     */
    RIDER
}

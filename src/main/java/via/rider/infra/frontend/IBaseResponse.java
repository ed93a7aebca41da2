package via.rider.infra.frontend;

/**
 * Marks a response body received by a BaseRequest. Responses travel in intents, so they are
 * serializable.
 */
public interface IBaseResponse extends java.io.Serializable {
}

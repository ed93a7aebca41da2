package via.rider.infra.frontend;

/**
 * Marks a response body received by a BaseRequest.
 */
public interface IBaseResponse {
}

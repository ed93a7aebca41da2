package via.rider.infra.frontend.listeners;

/**
 * Receives the parsed response of a successful request.
 */
public interface ResponseListener<T> {
    /**
     * T is the type the response body was parsed into.
     */
    void onResponse(T response);
}

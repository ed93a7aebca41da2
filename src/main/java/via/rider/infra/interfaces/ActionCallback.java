package via.rider.infra.interfaces;

/**
 * Called back with the result of an action.
 */
public interface ActionCallback<T> {
    /**
     * The meaning of result depends on T and on the action that calls back.
     */
    void call(T result);
}

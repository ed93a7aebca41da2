package via.statemachine.utils;

/**
 * Callback invoked with the result of an action.
 */
public interface ActionCallback<T> {
    void call(T result);
}

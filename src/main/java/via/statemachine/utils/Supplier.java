package via.statemachine.utils;

/**
 * Supplies a value on demand.
 */
public interface Supplier<T> {
    T get();
}

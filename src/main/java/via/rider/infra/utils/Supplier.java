package via.rider.infra.utils;

/**
 * Gives a value on demand; used with ObjectUtils to read a chain of getters that may break.
 */
public interface Supplier<T> {
    /**
     * Evaluated only when get() is called, so the getter chain runs at that moment.
     */
    T get();
}

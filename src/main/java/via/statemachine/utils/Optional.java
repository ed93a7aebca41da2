package via.statemachine.utils;

/**
 * Holder of a value that may be absent.
 */
public final class Optional<T> {
    private final T mValue;

    private Optional(T value) {
        mValue = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return mValue != null;
    }

    public T get() {
        return mValue;
    }
}

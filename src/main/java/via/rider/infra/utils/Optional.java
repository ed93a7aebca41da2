/*
 * Holds a value that may be absent, with null meaning empty. Accessors either throw, substitute a
 * default or report presence.
 */
package via.rider.infra.utils;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Optional<T> {

    /**
     * One instance serves every type parameter; the unchecked cast in empty() holds because it
     * carries no value.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T mValue;

    private Optional(T value) {
        mValue = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("Optional.of with a null value");
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        // Null maps to the shared empty instance and of() rejects null, so every empty Optional is
        // this same object.
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return mValue != null;
    }

    public T get() {
        if (mValue == null) {
            throw new NoSuchElementException("No value present");
        }
        return mValue;
    }

    public T orElse(T other) {
        return mValue != null ? mValue : other;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Optional)) {
            return false;
        }
        Object other = ((Optional<?>) obj).mValue;
        // Two Optionals are equal when both are empty or their values are equal; an empty one
        // hashes to 0.
        return mValue == null ? other == null : mValue.equals(other);
    }

    @Override
    public int hashCode() {
        return mValue == null ? 0 : mValue.hashCode();
    }

    @Override
    public String toString() {
        return mValue != null ? "Optional[" + mValue + "]" : "Optional.empty";
    }
}

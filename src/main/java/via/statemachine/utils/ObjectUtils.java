package via.statemachine.utils;

/**
 * Null-safe helpers for resolving values and comparing objects and classes.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * @return the supplied value, or null if the supplier throws (for example on a null in a chain)
     */
    public static <T> T resolveOrNull(Supplier<T> supplier) {
        try {
            return supplier.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the supplied value, or elseValue if the supplier throws or gives null
     */
    public static <T> T resolveOrElse(Supplier<T> supplier, T elseValue) {
        T value = resolveOrNull(supplier);
        return value != null ? value : elseValue;
    }

    public static <T> Optional<T> resolve(Supplier<T> supplier) {
        return Optional.of(resolveOrNull(supplier));
    }

    public static boolean safeEquals(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * @return true if both are null, or both are non null and of the same class
     */
    public static boolean safeClassEquals(Object first, Object second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.getClass().equals(second.getClass());
    }

    public static boolean isInstanceOfAny(Object object, Class<?>... classes) {
        if (object != null) {
            for (Class<?> clazz : classes) {
                if (clazz.isInstance(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isExactInstanceOfAny(Object object, Class<?>... classes) {
        if (object != null) {
            for (Class<?> clazz : classes) {
                if (clazz.equals(object.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }
}

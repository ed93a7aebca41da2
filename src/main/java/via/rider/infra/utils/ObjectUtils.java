package via.rider.infra.utils;

/**
 * Null-safe helpers for reading values and comparing objects.
 */
public class ObjectUtils {

    /**
     * Runs the supplier and wraps its result. A NullPointerException anywhere in the chain of
     * getters, or any other exception, gives an empty Optional.
     */
    public static <T> Optional<T> resolve(Supplier<T> resolver) {
        try {
            // Only Exception is caught; errors such as OutOfMemoryError still propagate.
            return Optional.ofNullable(resolver.get());
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static <T> T resolveOrNull(Supplier<T> resolver) {
        // A null result and a thrown exception both give null, so callers can't tell them apart.
        return resolve(resolver).orElse(null);
    }

    /**
     * Returns other when the supplier fails or gives null.
     */
    public static <T> T resolveOrElse(Supplier<T> resolver, T other) {
        return resolve(resolver).orElse(other);
    }

    public static boolean safeEquals(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        // The decision rests on first.equals, so swapping the arguments can change the answer when
        // equals is not symmetric.
        return first.equals(second);
    }

    /**
     * True when both are null, or both are non-null objects of the very same class.
     */
    public static boolean safeClassEquals(Object first, Object second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.getClass().equals(second.getClass());
    }

    /**
     * True when the object is an instance of one of the classes (subclasses included).
     */
    public static boolean isInstanceOfAny(Object object, Class<?>... classes) {
        if (object == null || classes == null) {
            return false;
        }
        for (Class<?> cls : classes) {
            // Null entries in classes are skipped.
            if (cls != null && cls.isInstance(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the object's own class is one of the classes (subclasses do not match).
     */
    public static boolean isExactInstanceOfAny(Object object, Class<?>... classes) {
        if (object == null || classes == null) {
            return false;
        }
        for (Class<?> cls : classes) {
            // A null entry never matches, since getClass is never null.
            if (object.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }
}

package via.rider.infra.utils;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe helpers for lists.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int safeSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Equal when both are null, or both hold equal items in the same order.
     */
    public static boolean safeEquals(List<?> first, List<?> second) {
        if (first == null || second == null) {
            // True when both are null, false when only one is.
            return first == second;
        }
        return first.equals(second);
    }

    /**
     * True when list holds none of the items; a null or empty list holds nothing.
     */
    public static boolean listDoesNotContainAny(List<?> list, Collection<?> items) {
        // Empty items also give true, since there is nothing to look for.
        if (isEmpty(list) || isEmpty(items)) {
            return true;
        }
        for (Object item : items) {
            // contains uses equals; the cost is the size of list times the size of items.
            if (list.contains(item)) {
                return false;
            }
        }
        return true;
    }
}

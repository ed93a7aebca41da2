/*
 * Returns the map's value for a key, using the default when the key is absent and also when it
 * maps to null.
 */
package via.rider.util;

import androidx.annotation.NonNull;

import java.util.Map;

public class MapUtils {

    public static <K, V> V getValueOrDefault(@NonNull Map<K, V> map,
                                             K key,
                                             V _default) {
        V value = map.containsKey(key) ? map.get(key) : _default;
        return value != null ? value : _default;
    }
}

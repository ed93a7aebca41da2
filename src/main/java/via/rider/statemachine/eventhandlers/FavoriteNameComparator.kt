/*
 * Orders favorites by name ignoring case, treating a null name as empty so it sorts first, e.g.
 * null before "alice" before "Bob".
 */
package via.rider.statemachine.eventhandlers

import java.util.Comparator
import via.rider.model.SerializableFavorite

internal object FavoriteNameComparator : Comparator<SerializableFavorite> {
    override fun compare(o1: SerializableFavorite, o2: SerializableFavorite): Int {
        return (o1.name ?: "").compareTo(o2.name ?: "", ignoreCase = true)
    }
}

/*
 * Filters addresses for a search query: an address passes when its description or its name
 * contains the query, ignoring case; the name is checked only when the description fails.
 */
package via.rider.statemachine.eventhandlers

import io.reactivex.functions.Predicate
import via.rider.model.SerializableAddress
import via.rider.util.StringUtils2

internal class AddressMatchesPredicate(private val query: String) : Predicate<SerializableAddress> {
    override fun test(serializableAddress: SerializableAddress): Boolean {
        return StringUtils2.containsIgnoreCase(serializableAddress.desc, query) ||
                StringUtils2.containsIgnoreCase(serializableAddress.name, query)
    }
}

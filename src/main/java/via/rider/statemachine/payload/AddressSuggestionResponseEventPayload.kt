package via.rider.statemachine.payload

import android.location.Address

/**
 * Result of an address auto-complete lookup: the text that was searched and the addresses found.
 */
class AddressSuggestionResponseEventPayload(val searchTerm: String?, val addresses: List<Address>?)

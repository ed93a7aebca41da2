package via.rider.model;

/**
 * Kind of a row in the address suggestion lists: the section headers and the address rows under
 * them.
 */
public enum SuggestionType {
    /**
     * Constants with HEADER mark section headers; those with ELEMENT are rows under them.
     */
    SUGGESTION_TYPE_HEADER_SUGGESTION,
    SUGGESTION_TYPE_HEADER_HISTORY,
    SUGGESTION_TYPE_HEADER_FAVORITE,
    SUGGESTION_TYPE_ADDRESS_ELEMENT,
    SUGGESTION_TYPE_FAVORITE_ELEMENT,
    SUGGESTION_TYPE_PLACE_ELEMENT,
    SUGGESTION_TYPE_AIRPORT_ELEMENT,
    SUGGESTION_TYPE_MANUAL_ELEMENT
}

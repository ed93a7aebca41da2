/*
 * Legal link kinds, with a lookup from a raw string.
 */
package via.rider.frontend.entity.support.account

enum class LegalLinkType {
    MAILTO,
    NONE;

    companion object {

        fun getLegalLinkType(value: String?): LegalLinkType {
            // Case-insensitive, so "mailto" gives MAILTO; null or any other string gives NONE.
            return if (value.equals(MAILTO.name, true)) {
                MAILTO
            } else {
                NONE
            }
        }
    }
}

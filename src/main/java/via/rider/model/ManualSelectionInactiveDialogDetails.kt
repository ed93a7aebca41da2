/*
 * Holds the optional header and body text of a dialog, both null by default.
 */
package via.rider.model

data class ManualSelectionInactiveDialogDetails(
        val header: String? = null,
        val body: String? = null
)

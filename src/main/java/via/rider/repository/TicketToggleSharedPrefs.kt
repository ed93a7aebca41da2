/*
 * Stores one boolean, the ticket toggle state, in its own preference store named PREFS through
 * BaseRepository. Access goes through a lazily created singleton.
 */
package via.rider.repository

import android.content.Context

import via.rider.infra.repository.BaseRepository

/**
 * A Repository object with a singleton [TicketToggleSharedPrefs] instance holding the ticket
 * toggle state.
 */
class TicketToggleSharedPrefs private constructor(context: Context) :
    BaseRepository(context, PREFS) {

    /**
     * Reads false when the value was never set.
     */
    val isChecked: Boolean
        get() = getBoolean(CHECKED, false)

    fun setChecked(toggled: Boolean) {
        setBoolean(CHECKED, toggled)
    }

    companion object {
        const val PREFS = "via.rider.repository.TICKET_TOGGLE_PREFS"
        const val CHECKED = "via.rider.repository.CHECKED"
        @Volatile
        private var INSTANCE: TicketToggleSharedPrefs? = null

        @JvmStatic fun getInstance(context: Context): TicketToggleSharedPrefs {
            // The volatile read skips the lock once the instance exists. The second check inside
            // synchronized stops two threads from each creating one. Only the first caller's
            // context is used.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TicketToggleSharedPrefs(context).also { INSTANCE = it }
            }
        }
    }
}

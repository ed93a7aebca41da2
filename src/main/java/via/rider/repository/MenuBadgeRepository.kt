/*
 * Stores two menu badge counts, inbox messages and prescheduled rides, in preferences, with an
 * in-memory cache in front of each. Getters read storage only while their cache is null. Setters
 * update the cache and storage together. drop resets both caches and removes both keys.
 */
package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

class MenuBadgeRepository private constructor(context: Context) :
    BaseRepository(context, PREFS) {

    /**
     * Null means the value has not been loaded from storage yet, not a count of zero.
     */
    private var inboxMessagesCountCache: Int? = null
    private var prescheduledRidesCountCache: Int? = null

    var inboxMessagesCount: Int
        get() {
            if (inboxMessagesCountCache == null) {
                // A missing key reads as 0 and is then cached, so later reads skip storage.
                inboxMessagesCountCache = getInt(INBOX_MESSAGES_COUNT, 0)
            }
            return inboxMessagesCountCache ?: 0
        }
        set(value) {
            // Cache first, then storage, so a read right after a write returns the new value
            // without a storage lookup.
            inboxMessagesCountCache = value
            setInt(INBOX_MESSAGES_COUNT, value)
        }

    var prescheduledRidesCount: Int
        get() {
            if (prescheduledRidesCountCache == null) {
                // Same lazy load as the inbox count: 0 when the key is absent.
                prescheduledRidesCountCache = getInt(PRESCHEDULED_RIDES_COUNT, 0)
            }
            return prescheduledRidesCountCache ?: 0
        }
        set(value) {
            prescheduledRidesCountCache = value
            setInt(PRESCHEDULED_RIDES_COUNT, value)
        }

    /**
     * Forgets both badge counts, e.g. on logout.
     */
    override fun drop() {
        // Resetting the caches makes the next get read storage again; the keys are removed, so
        // that read yields 0.
        inboxMessagesCountCache = null
        prescheduledRidesCountCache = null
        // Only the two badge keys are removed; other entries in the file are left as they are.
        remove(INBOX_MESSAGES_COUNT)
        remove(PRESCHEDULED_RIDES_COUNT)
    }

    companion object {
        @JvmStatic
        @Volatile
        private var INSTANCE: MenuBadgeRepository? = null

        @JvmStatic
        fun getInstance(context: Context): MenuBadgeRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: MenuBadgeRepository(context).also { INSTANCE = it }
            }
        }

        /**
         * Same file name string as AgreementsSharedPrefs.PREFS, so both repositories read and
         * write one preferences file, under different keys.
         */
        const val PREFS = "via.rider.repository.AGREEMENTS_PREFS"
        const val INBOX_MESSAGES_COUNT = "via.rider.repository.INBOX_MESSAGES_COUNT"
        const val PRESCHEDULED_RIDES_COUNT =
            "via.rider.repository.PRESCHEDULED_RIDES_COUNT"
    }

}

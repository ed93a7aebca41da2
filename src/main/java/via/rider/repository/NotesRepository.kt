/*
 * Persists free-text drop-off and pick-up notes as two entries in a dedicated preferences file,
 * through one lazily created instance. Each property reads and writes through the base
 * repository's object get and save calls. drop removes both entries.
 */
package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

class NotesRepository private constructor(context: Context) :
    BaseRepository(context, "via.rider.repository.NOTES_PREFS") {

    companion object {
        @JvmStatic
        @Volatile
        private var instance: NotesRepository? = null

        @JvmStatic
        fun getInstance(context: Context): NotesRepository {
            // Double-checked locking on the volatile field keeps the instance count at one.
            return instance ?: synchronized(this) {
                instance ?: NotesRepository(context).also { instance = it }
            }
        }

        private const val DROPOFF_NOTES = "via.rider.repository.DROPOFF_NOTES"
        private const val PICKUP_NOTES = "via.rider.repository.PICKUP_NOTES"
    }

    var dropoffNotes: String?
        get() = getObject(DROPOFF_NOTES, String::class.java)
        set(notes) = saveObject(DROPOFF_NOTES, notes)

    var pickupNotes: String?
        get() = getObject(PICKUP_NOTES, String::class.java)
        set(notes) = saveObject(PICKUP_NOTES, notes)

    override fun drop() {
        // Only these two keys are removed, leaving anything else in the file.
        remove(DROPOFF_NOTES)
        remove(PICKUP_NOTES)
    }
}

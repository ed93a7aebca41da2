/*
 * Keeps a list of agreement detail entries as a single JSON string in its own preferences file,
 * reached through one lazily created shared instance. Writes turn the whole list into JSON with
 * Gson. Reads parse that string back with a type token.
 */
package via.rider.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData
import via.rider.infra.repository.BaseRepository

class AgreementsSharedPrefs private constructor(context: Context) :
    BaseRepository(context, PREFS) {


    companion object {
        @JvmStatic
        @Volatile
        private var INSTANCE: AgreementsSharedPrefs? = null

        @JvmStatic
        fun getInstance(context: Context): AgreementsSharedPrefs {
            // Double-checked locking: the volatile field is read without a lock, and only a null
            // result takes the lock and checks again, so at most one instance is built.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AgreementsSharedPrefs(context).also { INSTANCE = it }
            }
        }

        const val PREFS = "via.rider.repository.AGREEMENTS_PREFS"

        const val AGREEMENTS_DATA = "via.rider.repository.AGREEMENTS_DATA"
    }

    /**
     * Each call replaces the whole stored list; null entries in the list are kept as JSON nulls.
     */
    fun setAgreementsData(data: List<AgreementDetailsUiData?>) {
        setString(
            AGREEMENTS_DATA,
            Gson().toJson(data)
        )
    }

    fun getAgreementsData(): List<AgreementDetailsUiData?>? {
        // The anonymous TypeToken subclass keeps the generic List element type, which the runtime
        // would otherwise erase.
        val agreementsDataTypeToken = object : TypeToken<List<AgreementDetailsUiData?>>() {}.type
        // When nothing has been saved, getString yields null and Gson returns null for a null
        // string, so callers get null rather than an empty list.
        return Gson().fromJson(this.getString(AGREEMENTS_DATA, null), agreementsDataTypeToken)
    }
}

/*
 * Opens an encrypted preferences file for a repository and, on first use, moves every entry of the
 * matching plain file into it. initEncryptedPreferences derives the encrypted file name by
 * appending a suffix, creates the file with an AES256-GCM master key, and checks a marker flag
 * stored inside it. If the flag is absent, it opens the plain file through the base class and
 * migrates it. The migration copies each entry by type, queues its removal from the plain file,
 * and sets the flag. If the encrypted file cannot be created, the plain file is returned instead.
 */
package via.rider.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException
import via.rider.infra.logging.ViaLogger
import via.rider.infra.repository.BaseRepository

open class BaseEncryptedRepository(context: Context, prefName: String) :
    BaseRepository(context, prefName) {

    companion object {
        private val LOGGER: ViaLogger = ViaLogger.getLogger(BaseEncryptedRepository::class.java)
        private const val ENCRYPTED_PREFERENCES_SUFFIX = "_encrypted"
        /**
         * Marker key kept in the encrypted file; once it is true, later opens skip migration, so
         * the copy runs once per file.
         */
        private const val PREF_MIGRATED_TO_ENCRYPTED =
            "via.rider.repository.BaseEncryptedRepository.PREF_MIGRATED_TO_ENCRYPTED"
    }

    /**
     * Creation errors are not handled here; they propagate to initEncryptedPreferences, which
     * catches them.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    private fun getEncryptedPreferences(context: Context, prefName: String): SharedPreferences {
        return EncryptedSharedPreferences.create(
            context,
            prefName,
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private fun migrateToEncryptedPreferencesIfNeeded(
        notEncrypted: SharedPreferences,
        encrypted: SharedPreferences
    ): SharedPreferences {

            val encryptedEditor: SharedPreferences.Editor = encrypted.edit()
            val notEncryptedEditor: SharedPreferences.Editor = notEncrypted.edit()

            // Walks every entry the plain file holds and dispatches on the runtime type of each
            // value to the matching typed put.
            for ((key, value) in notEncrypted.all) {
                when (value) {
                    is Int -> {
                        encryptedEditor.putInt(key, value)
                    }

                    is Boolean -> {
                        encryptedEditor.putBoolean(key, value)
                    }

                    is Long -> {
                        encryptedEditor.putLong(key, value)
                    }

                    is Float -> {
                        encryptedEditor.putFloat(key, value)
                    }

                    else -> {
                        encryptedEditor.putString(key, value as String)
                    }
                }
                // Removals go to a separate editor, so the plain file changes only when that
                // editor is applied below.
                notEncryptedEditor.remove(key)
            }

            // The flag goes in the same batch as the copied values, so the data and the flag are
            // saved together.
            encryptedEditor.putBoolean(PREF_MIGRATED_TO_ENCRYPTED, true)
            // commit writes the encrypted data synchronously before the plain entries are cleared
            // with an asynchronous apply, so entries are stored in the encrypted file before they
            // leave the plain one.
            encryptedEditor.commit()
            notEncryptedEditor.apply()
        return encrypted
    }

    protected fun initEncryptedPreferences(context: Context, prefName: String): SharedPreferences {
        var encryptionHelper: SharedPreferences?
        val preferencesName =
            if (prefName.endsWith(ENCRYPTED_PREFERENCES_SUFFIX)) prefName else prefName + ENCRYPTED_PREFERENCES_SUFFIX
        try {
            encryptionHelper = getEncryptedPreferences(context, preferencesName)
        } catch (e: Exception) {
            LOGGER.error("Unable to create encrypted shared preferences")
            encryptionHelper = null
        }
        if (encryptionHelper != null) {

                // getBoolean defaults to false, so a new or never-migrated encrypted file triggers
                // migration.
                if (!encryptionHelper.getBoolean(PREF_MIGRATED_TO_ENCRYPTED, false)) {
                    // The plain file is opened under the original, unsuffixed name, so it is the
                    // file the repository used before encryption.
                    val fileNotEncrypted: SharedPreferences =
                        super.initSharedPreferences(
                            context,
                            prefName
                        )
                    encryptionHelper =
                        migrateToEncryptedPreferencesIfNeeded(fileNotEncrypted, encryptionHelper)
                }

        } else {
            // Fallback: the repository keeps working on the unencrypted file under the original
            // name.
            encryptionHelper = super.initSharedPreferences(context, prefName)
        }
        // Both branches assign a non-null value before this point.
        return encryptionHelper!!
    }
}

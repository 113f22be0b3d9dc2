/*
 * Keeps one random device ID in encrypted shared preferences, creating it on the first read and
 * returning the stored one afterwards. The constructor opens the store once using an AES-256-GCM
 * master key. If that throws, the error is printed and every read of deviceUID yields null.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.zlPrint

class KeychainHelper {
    private val prefsName = "com.obvodor.dartsmind"
    private val uidKey = "deviceUID"

    /**
     * Stays null if encrypted storage fails to open; deviceUID then returns null.
     */
    private var sharedPrefs: SharedPreferences? = null

    init {
        try {
            val masterKey = MasterKey.Builder( MyApp.appContext ).
                setKeyScheme( MasterKey.KeyScheme.AES256_GCM ).
                build()
            // Key names use deterministic AES256_SIV so the same name can be looked up again,
            // while values use AES256_GCM.
            sharedPrefs = EncryptedSharedPreferences.create(
                MyApp.appContext, prefsName, masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM )
        } catch (ex: Exception) {
            zlPrint("keychainHelper error: $ex")
        }
    }

    val deviceUID: String? get() {
        if ( sharedPrefs == null ) {
            return null
        }
        // A stored ID wins, so the value stays the same across calls and launches.
        val res = sharedPrefs!!.getString(uidKey, null)
        if ( res != null ) {
            return res
        }

        // Draws 24 characters from ShortUID's 62-character set, giving 62^24 possible IDs.
        val uid = ShortUID.uidString(24)
        // The androidx edit helper applies asynchronously by default, so the ID is returned before
        // it is surely on disk.
        sharedPrefs!!.edit {
            putString(uidKey, uid)
        }

        return uid
    }
}

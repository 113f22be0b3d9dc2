/*
 * Stores the chosen language code in shared preferences and turns it into a Locale for a Context.
 * setLanguage only writes the code. Each getter reads the preference again, so the change shows on
 * the next updateLocale call.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.content.res.Configuration
import androidx.core.content.edit
import com.obvodor.dartsmind.appSupport.MyApp
import java.util.Locale

class LanguageManager {
    companion object {
        private val languageCodeKey =  "languageCodeKey"

        fun setLanguage(languageCode: LanguageCode) {
            MyApp.sharedPref.edit {
                putString(languageCodeKey, languageCode.text)
            }
        }

        val codeString: String
            get() {
                // Falls back to "en" when nothing was saved; the !! relies on that non-null
                // default.
                return MyApp.sharedPref.getString(languageCodeKey, LanguageCode.EN.text)!!
            }

        val locale: Locale
            get() = Locale(codeString)

        val isSquareLanguage: Boolean
            get() {
                val squareLangList = listOf(
                    "zh" // chinese
                )

                // Of the current codes, true only for "zh".
                return squareLangList.contains(codeString)
            }

        fun updateLocale(context: Context): Context {
            // Also changes the process-wide default Locale, so Locale-dependent formatting
            // elsewhere follows the choice.
            Locale.setDefault(locale)

            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            // Returns a new context; the given one keeps its old configuration, so callers must
            // use the result.
            return context.createConfigurationContext(config)
        }
    }
}

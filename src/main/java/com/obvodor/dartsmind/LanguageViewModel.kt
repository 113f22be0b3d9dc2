/*
 * Keeps the list scroll state and the language code current when this model was created.
 */
package com.obvodor.dartsmind

import android.os.Parcelable
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.zlSupport.LanguageManager

class LanguageViewModel: ViewModel() {
    var layoutState: Parcelable? = null
    var currentLanguageCodeString = LanguageManager.codeString
}

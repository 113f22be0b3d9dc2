/*
 * Keeps the language code string, read once when the model is built, and a saved Parcelable state
 * that callers set.
 */
package app.nav;

import android.os.Parcelable;

import androidx.lifecycle.ViewModel;

import com.obvodor.dartsmind.zlSupport.LanguageManager;

public final class LanguageStateViewModel extends ViewModel {
    public final String codeString = LanguageManager.Companion.getCodeString();
    public Parcelable savedState;
}

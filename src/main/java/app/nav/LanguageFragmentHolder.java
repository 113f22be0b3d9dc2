package app.nav;

import com.obvodor.dartsmind.LanguageFragment;
import com.obvodor.dartsmind.zlSupport.LanguageCode;
import com.obvodor.dartsmind.zlSupport.LanguageManager;

/**
 * Holds the fragment reference for the language list's row taps.
 */
public final class LanguageFragmentHolder {
    public final LanguageFragment fragment;

    public LanguageFragmentHolder(LanguageFragment languageFragment) {
        this.fragment = languageFragment;
    }

    // A tapped row saves its language; the list is redrawn shortly after to move the check mark.
    public void updateAppLanguage(LanguageCode code) {
        LanguageManager.Companion.setLanguage(code);
        fragment.refreshLanguageList();
    }
}

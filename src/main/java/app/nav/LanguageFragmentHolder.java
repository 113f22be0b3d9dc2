package app.nav;

import com.obvodor.dartsmind.LanguageFragment;

/**
 * Holds only the fragment reference; no behaviour of its own.
 */
public final class LanguageFragmentHolder {
    public final LanguageFragment fragment;

    public LanguageFragmentHolder(LanguageFragment languageFragment) {
        this.fragment = languageFragment;
    }
}

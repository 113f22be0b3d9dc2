/*
 * Click listener that serves two fragment types with one class. Variant 0 treats the held fragment
 * as a LanguageFragment and any other variant treats it as a ProfileSettingsFragment. Callers must
 * pair each variant with the matching fragment type, because the casts in onClick throw
 * ClassCastException otherwise.
 */
package app.nav;

import android.view.View;

import com.obvodor.dartsmind.LanguageFragment;
import com.obvodor.dartsmind.ProfileSettingsFragment;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment;
import com.obvodor.dartsmind.zlSupport.ZLFragment;
import com.obvodor.dartsmind.zlSupport.ZlSupportLambda;

public final class LanguageOrProfileClickListener implements View.OnClickListener {
    public final int variant;
    public final ZLEmptyNavFragment fragment;

    public LanguageOrProfileClickListener(ZLEmptyNavFragment zLEmptyNavFragment, int i) {
        this.variant = i;
        this.fragment = zLEmptyNavFragment;
    }

    @Override 
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ZLFragment languageFragment = (LanguageFragment) this.fragment;
                languageFragment.doIfPageActive(new ZlSupportLambda(languageFragment, 3));
                return;
            default:
                ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment) this.fragment;
                // On an active page, stopPageShortly runs first and then a ConfirmLogoutDialog
                // flag is set on the view model's UI flag LiveData. On an inactive page the click
                // does nothing.
                if (profileSettingsFragment.isPageActive()) {
                    profileSettingsFragment.stopPageShortly();
                    profileSettingsFragment.getViewModel().getUiFlagInfo().setValue(new UIFlagInfo(UIFlag.ConfirmLogoutDialog, null, 2, null));
                    return;
                }
                return;
        }
    }
}

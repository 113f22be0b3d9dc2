/*
 * Zero-argument callback for the local players screen, with two behaviours selected by variant.
 * Variant 0 wraps a variant-1 instance in doIfPageActive, so the alert is shown only through that
 * gate. Any other variant sets a SimpleAlertDialog flag, carrying the localPlayerDescription
 * string, on the view model's lazily created LiveData.
 */
package app.nav;

import androidx.lifecycle.MutableLiveData;

import com.obvodor.dartsmind.LocalPlayersFragment;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LocalPlayersFunction0 implements Function0 {
    public final int variant;
    public final LocalPlayersFragment fragment;

    public LocalPlayersFunction0(LocalPlayersFragment localPlayersFragment, int i) {
        this.variant = i;
        this.fragment = localPlayersFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                LocalPlayersFragment localPlayersFragment = this.fragment;
                localPlayersFragment.doIfPageActive(new LocalPlayersFunction0(localPlayersFragment, 1));
                return Unit.INSTANCE;
            default:
                LocalPlayersFragment localPlayersFragment2 = this.fragment;
                ((MutableLiveData) localPlayersFragment2.getViewModel().lazyState.getValue())
                        .setValue(new UIFlagInfo(UIFlag.SimpleAlertDialog,
                        localPlayersFragment2.getString(com.obvodor.dartsmind.R.string.localPlayerDescription)));
                return Unit.INSTANCE;
        }
    }
}

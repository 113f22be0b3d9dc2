/*
 * Handles a click for the player-selection fragment in one of two ways, chosen by mode. Mode 0
 * runs SelectPlayerActionLambda with index 6 through the fragment's active-page guard. Any other
 * mode requests the game settings page by setting the view model's UI flag.
 */
package app.nav;

import android.view.View;

import kotlin.Unit;

import com.obvodor.dartsmind.SelectPlayerFragment;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

public final class SelectPlayerClickListener implements View.OnClickListener {

    public final int mode;
    public final SelectPlayerFragment fragment;

    public SelectPlayerClickListener(SelectPlayerFragment fragment,int mode){
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        switch (mode){
            case 0:
                fragment.doIfPageActive(() -> {
                    new SelectPlayerActionLambda(fragment,6).invoke();
                    return Unit.INSTANCE;
                });
                break;
            default:
                if (fragment.isPageActive()) {

                    fragment.stopPageShortly();

                    UIFlagInfo flagInfo = fragment.getViewModel().getUiFlagInfo().getValue();
                    //prevent from multiple nav execution
                    if((flagInfo==null?null:flagInfo.getFlag()) != UIFlag.GameSettingsPage) {
                        // A null flag or any other UIFlag is replaced by GameSettingsPage with the
                        // string "1"; if the flag already holds GameSettingsPage, nothing is
                        // written.
                        fragment.getViewModel().getUiFlagInfo().setValue(new UIFlagInfo(UIFlag.GameSettingsPage, "1"));
                    }
                }
                break;
        }
    }
}

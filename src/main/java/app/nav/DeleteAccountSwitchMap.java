package app.nav;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag;

// Maps enum ordinals to the case numbers used by switch statements
public abstract class DeleteAccountSwitchMap {
    /**
     * Indexed by UIFlag ordinal. DeleteAccountDialog maps to case 1 and every other flag to 0.
     */
    public static final int[] $SwitchMap$com$obvodor$dartsmind$gameLogic$logicHelper$UIFlag;

    static {
        int[] dialogFlagMap = new int[UIFlag.values().length];
        try {
            dialogFlagMap[UIFlag.DeleteAccountDialog.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$obvodor$dartsmind$gameLogic$logicHelper$UIFlag = dialogFlagMap;
    }
}

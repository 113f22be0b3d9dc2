/*
 * Builds a lookup table from UIFlag ordinals to case numbers 1 to 7 for seven dialog and page
 * flags, so a switch can branch on the int instead of on the enum constant.
 */
package app.nav;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag;

// Maps enum ordinals to the case numbers used by switch statements
public abstract class DialogSwitchMap {
    public static final int[] $SwitchMap$com$obvodor$dartsmind$gameLogic$logicHelper$UIFlag;

    static {
        // Sized from the current enum, so every ordinal is a valid index. Unlisted flags keep 0,
        // which matches no case and goes to the default branch. If a constant is missing at
        // runtime, its NoSuchFieldError is caught and only that slot stays 0.
        int[] dialogFlagMap = new int[UIFlag.values().length];
        try {
            dialogFlagMap[UIFlag.MiniPlayerSettingSheetDialog.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.ChangePhotoSheetDialog.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.HandicapSheetDialog.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.RenamePlayerDialog.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.SimpleAlertDialog.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.GameSettingsPage.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.SetDartBotLevelDialog.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$obvodor$dartsmind$gameLogic$logicHelper$UIFlag = dialogFlagMap;
    }
}

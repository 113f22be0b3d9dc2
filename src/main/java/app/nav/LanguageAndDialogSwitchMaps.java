/*
 * Builds two ordinal-to-case tables in one static block. One is for LanguageUpdatingStatus, with
 * cases 1 to 3. The other is for UIFlag, with cases 1 to 14 covering permission prompts and the
 * upgrade, focus, settings-info, account and simple alert dialogs. The two arrays are independent,
 * so a switch over language status and a switch over UI flags each use their own numbering.
 */
package app.nav;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag;
import com.obvodor.dartsmind.zlSupport.LanguageUpdatingStatus;

// Maps enum ordinals to the case numbers used by switch statements
public abstract class LanguageAndDialogSwitchMaps {
    /**
     * Indexed by LanguageUpdatingStatus ordinal: PendingUpdate gives 1, Updating 2,
     * RecreateActivity 3, and any other status 0.
     */
    public static final int[] $SwitchMap$com$obvodor$dartsmind$zlSupport$LanguageUpdatingStatus;
    /**
     * Has the same name as the field in DialogSwitchMap but uses a different numbering. Here
     * SimpleAlertDialog maps to 14, while there it maps to 5, so the two tables cannot be swapped
     * for each other.
     */
    public static final int[] $SwitchMap$com$obvodor$dartsmind$gameLogic$logicHelper$UIFlag;

    static {
        int[] languageStatusMap = new int[LanguageUpdatingStatus.values().length];
        try {
            languageStatusMap[LanguageUpdatingStatus.PendingUpdate.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            languageStatusMap[LanguageUpdatingStatus.Updating.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            languageStatusMap[LanguageUpdatingStatus.RecreateActivity.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$obvodor$dartsmind$zlSupport$LanguageUpdatingStatus = languageStatusMap;
        // Entries left unset stay 0. GameSettingsPage, for example, has a case in DialogSwitchMap
        // but not here, so here it routes to the default branch.
        int[] dialogFlagMap = new int[UIFlag.values().length];
        try {
            dialogFlagMap[UIFlag.AskNotificationPermissionDialog.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.AskWriteMediaPermissionDialog.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.AskReadMediaPermissionDialog.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.AskBLEScanPermissionDialog.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.AskCameraMicrophonePermissionDialog.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.AskCameraPermissionDialog.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.AskAudioRecordPermissionDialog.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.UpgradeToProDialog.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.OnlineGameACLDialog.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.FocusModeDialog.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.FocusAutoOffTipDialog.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.GameSettingInfoDialog.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.NeedAccountDialog.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            dialogFlagMap[UIFlag.SimpleAlertDialog.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$obvodor$dartsmind$gameLogic$logicHelper$UIFlag = dialogFlagMap;
    }
}

/*
 * Enumerates the dialogs, pages, menus and in-game events the interface can be told to show or
 * react to. Each is paired with a text value equal to its constant name. fromValue turns such text
 * back into a constant and maps anything else to NotSupported, so a flag passed around as a string
 * survives the round trip, while an unknown one becomes NotSupported instead of raising an
 * exception.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

/**
 * Every value here repeats its constant name exactly, so name and value are interchangeable. When
 * adding a flag, keep the two identical so that fromValue(flag.value) returns flag; a mismatched
 * value would make the flag unreachable by its name and reachable only by the new text.
 */
enum class UIFlag(val value: String) {
    Bust("Bust"),
    SwitchPlayerArrow("SwitchPlayerArrow"),
    LegWillComplete("LegWillComplete"),
    PlayerWillFinishHisGame("PlayerWillFinishHisGame"),
    LegWillCompleteDialog("LegWillCompleteDialog"),
    SubLegWillComplete("SubLegWillComplete"),
    SubLegWillCompleteDialog("SubLegWillCompleteDialog"),
    PlayerWillFinishHisGameDialog("PlayerWillFinishHisGameDialog"),
    QuitDialog("QuitDialog"),
    RestartLegDialog("RestartLegDialog"),
    PlayerUseOutAllDarts("PlayerUseOutAllDarts"),
    FinishPracticeDialog("FinishPracticeDialog"),
    CannotFinishPracticeNowDialog("CannotFinishPracticeNowDialog"),
    EditShortCutScoresDialog("EditShortCutScoresDialog"),
    ConnectionLostExplanationDialog("ConnectionLostExplanationDialog"),
    PopMenu("PopMenu"),
    VideoPopMenu("VideoPopMenu"),
    GameSettingInfoDialog("GameSettingInfoDialog"),
    InGameStatsPage("InGameStatsPage"),
    LegCompletedPage("LegCompletedPage"),
    MatchProgressBoard("MatchProgressBoard"),
    CheckoutGuide("CheckoutGuide"),
    BigCheckoutGuide("BigCheckoutGuide"),
    ChangeOrderPage("ChangeOrderPage"),
    Overkill("Overkill"),
    SealTheZone("SealTheZone"),
    UnsealTheZone("UnsealTheZone"),
    BlockInteraction("BlockInteraction"),
    ManuallySelectNumberController("ManuallySelectNumberController"),
    BecomeKiller("BecomeKiller"),
    Killing("Killing"),
    CanNotGetInWith1("CanNotGetInWith1"),
    WillReachZeroAfterInputScoreSheetDialog("WillReachZeroAfterInputScoreSheetDialog"),
    WillBustBecauseImpossibleToCheckoutByThisScore("WillBustBecauseImpossibleToCheckoutByThisScore"),
    MiniPlayerSettingSheetDialog("MiniPlayerSettingSheetDialog"),
    ChangePhotoSheetDialog("ChangePhotoSheetDialog"),
    HandicapSheetDialog("HandicapSheetDialog"),
    RenamePlayerDialog("RenamePlayerDialog"),
    SimpleAlertDialog("SimpleAlertDialog"),
    GameSettingsPage("GameSettingsPage"),
    SetDartBotLevelDialog("SetDartBotLevelDialog"),
    ConfirmResetStatsDialog("ConfirmResetStatsDialog"),
    UpgradeToProDialog("UpgradeToProDialog"),
    ConfirmLogoutDialog("ConfirmLogoutDialog"),
    EditPasswordSheetDialog("EditPasswordSheetDialog"),
    ChangePasswordDialog("ChangePasswordDialog"),
    EditEmailSheetDialog("EditEmailSheetDialog"),
    ChangeEmailDialog("ChangeEmailDialog"),
    NeedAccountDialog("NeedAccountDialog"),
    GameRadioGroupPage("GameRadioGroupPage"),
    ConfirmCancelInvitationDialog("ConfirmCancelInvitationDialog"),
    ConfirmMissAllDartsDialog("ConfirmMissAllDartsDialog"),
    ConfirmInputZeroDialog("ConfirmInputZeroDialog"),
    ResetPasswordDialog("ResetPasswordDialog"),
    ConfirmDeleteFriendDialog("ConfirmDeleteFriendDialog"),
    DeleteAccountDialog("DeleteAccountDialog"),
    DetailPageSheetDialog("DetailPageSheetDialog"),
    DeleteLegDialog("DeleteLegDialog"),
    DeleteMatchDialog("DeleteMatchDialog"),
    AskWriteMediaPermissionDialog("AskWriteMediaPermissionDialog"),
    AskReadMediaPermissionDialog("AskReadMediaPermissionDialog"),
    AskBLEScanPermissionDialog("AskBLEScanPermissionDialog"),
    SomePlayersAlreadyConnectedDialog("SomePlayersAlreadyConnectedDialog"),
    AskNotificationPermissionDialog("AskNotificationPermissionDialog"),
    DoYouEnjoyDartsmindDialog("DoYouEnjoyDartsmindDialog"),
    WriteAReviewDialog("WriteAReviewDialog"),
    AskCameraMicrophonePermissionDialog("AskCameraMicrophonePermissionDialog"),
    AskAudioRecordPermissionDialog("AskAudioRecordPermissionDialog"),
    AskCameraPermissionDialog("AskCameraPermissionDialog"),
    UseCoinToStartVideoDialog("UseCoinToStartVideoDialog"),
    ConfirmDeleteGameDialog("ConfirmDeleteGameDialog"),
    CannotJoinDialog("CannotJoinDialog"),
    CreatedGameWillBeDeletedDialog("CreatedGameWillBeDeletedDialog"),
    LeaveLobbyGameDialog("LeaveLobbyGameDialog"),
    KickPlayerSheetDialog("KickPlayerSheetDialog"),
    CannotSendReminderDialog("CannotSendReminderDialog"),
    CreatedGameWillBeDeleteIfSendDialog("CreatedGameWillBeDeleteIfSendDialog"),
    OnlineUserSheetDialog("OnlineUserSheetDialog"),
    SendReportDialog("SendReportDialog"),
    /**
     * Fallback from fromValue. It sits mid-list, but since the lookup compares text, its position
     * does not affect the result. A literal "NotSupported" string and an unknown one both end up
     * here and cannot be told apart afterwards.
     */
    NotSupported("NotSupported"),
    FocusModeDialog("FocusModeDialog"),
    FocusAutoOffTipDialog("FocusAutoOffTipDialog"),
    DVFreeTrialDialog("DVFreeTrialDialog"),
    DVToPrevPlayerTipDialog("DVToPrevPlayerTipDialog"),
    OnlineGameACLDialog("OnlineGameACLDialog"),
    ChangeUsernameDialog("ChangeUsernameDialog");

    companion object {
        /**
         * Performs a linear exact-match search over entries in declaration order. For a known flag
         * it gives the same constant as valueOf(string), but an unknown, misspelled or differently
         * cased string yields NotSupported instead of an IllegalArgumentException, e.g.
         * "quitdialog" gives NotSupported. It never returns null.
         */
        fun fromValue(string: String): UIFlag {
            // 遍历所有枚举常量
            return entries.firstOrNull { it.value == string }
                ?: NotSupported
        }
    }
}

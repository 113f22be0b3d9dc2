/*
 * Lists the broadcast action names, each pairing a constant with the string in its text property.
 * sendBroadcast takes a constant from here together with a Bundle of extras. For most entries,
 * text equals the constant name, but a few differ, so code that matches on the action string must
 * use text rather than name.
 */
package com.obvodor.dartsmind.appSupport

enum class IntentActionName(val text: String) {
    NeedLoginBroadcast("NeedLoginBroadcast"),
    LegInfoHasSentToServerBroadcast("LegInfoHasSentToServerBroadcast"),

    ProActivatedBroadcast("ProActivatedBroadcast"),
    ShouldSetAsBasicBroadcast("ShouldSetAsBasicBroadcast"),
    RestoreProcessFinishedBroadcast("RestoreProcessFinishedBroadcast"),
    PurchaseProcessFinishedBroadcast("PurchaseProcessFinishedBroadcast"),
    AllUsersFinishTheLegBroadcast("AllUsersFinishTheLegBroadcast"),
    BotLevelUpdatedBroadcast("BotLevelUpdatedBroadcast"),
    DidLoginBroadcast("DidLoginBroadcast"),
    DidLogoutBroadcast("DidLogoutBroadcast"),
    EmailChangedBroadcast("EmailChangedBroadcast"),
    UsernameChangedBroadcast("UsernameChangedBroadcast"),
    /**
     * The text adds a Friend prefix that the constant name lacks.
     */
    AvatarImageDataUpdatedBroadcast("FriendAvatarImageDataUpdatedBroadcast"),
    ShortcutScoreUpdatedBroadcast("ShortcutScoreUpdatedBroadcast"),

    FinishPracticeBroadcast("FinishPracticeBroadcast"),
    SettingUpdatedBroadcast("SettingUpdatedBroadcast"),
    LocalPlayerCustomAvatarChangedBroadcast("LocalPlayerCustomAvatarChangedBroadcast"),
    ChangePhotoSheetDialogRemovedBroadcast("ChangePhotoSheetDialogRemovedBroadcast"),
    ResetStatsDoneBroadcast("ResetStatsDoneBroadcast"),
    NeedLocateSourceLegBroadcast("NeedLocateSourceLegBroadcast"),
    /**
     * The text says ActionSheet where the constant says SheetDialog.
     */
    NeedShowHistoryDetailSheetDialogBroadcast("NeedShowHistoryDetailActionSheetBroadcast"),
    DeleteLegTaskDoneBroadcast("DeleteLegTaskDoneBroadcast"),
    DeleteMatchTaskDoneBroadcast("DeleteMatchTaskDoneBroadcast"),
    LegsAreDeletedBroadcast("LegsAreDeletedBroadcast"),
    MatchIsDeletedBroadcast("MatchIsDeletedBroadcast"),

    AppEnterForeground("AppEnterForeground"),
    AppEnterBackground("AppEnterBackground"),

    GattServerNotSupport("GattServerNotSupport"),
    SubsSkuListFetched("SubsSkuListFetched"),
    InAppSkuListFetched("InAppSkuListFetched"),
    CoinsUpdatedBroadcast("CoinsUpdatedBroadcast"),

    HasMateVideoBroadcast("HasMateVideoBroadcast"),
    NoMateVideoBroadcast("NoMateVideoBroadcast"),
    OnlineIdsUpdatedBroadcast("OnlineIdsUpdatedBroadcast"),
    DiffOnlineIdsBroadcast("DiffOnlineIdsBroadcast"),
    /**
     * The x01ppd download code sends this with a playerId extra whenever a fetched or cached
     * result has a second element of at least 1.
     */
    X01ppdFetchedBroadcast("X01ppdFetchedBroadcast"),
    NeedUpdateRoomRowBroadcast("NeedUpdateRoomRowBroadcast"),
    ToJoinGameFragmentBroadcast("ToJoinGameFragmentBroadcast"),
    ToWatchGameFragmentBroadcast("ToWatchGameFragmentBroadcast"),
    ShowFloatingCircleBroadcast("ShowFloatingCircleBroadcast"),

    SelfLobbyGameNotExistBroadcast("SelfLobbyGameNotExistBroadcast"),
    /**
     * The text starts with a lowercase f, unlike the constant name, and string comparison is
     * case-sensitive.
     */
    FocusRemainingTimeUpdatedBroadcast("focusRemainingTimeUpdatedBroadcast"),
    CheckInferencePassedBroadcast("CheckInferencePassedBroadcast"),
    CameraZoomDidUpdatedBroadcast("CameraZoomDidUpdatedBroadcast"),
    OnAdjustZoomBroadcast("OnAdjustZoomBroadcast"),
    OnStopAdjustZoomBroadcast("OnStopAdjustZoomBroadcast"),
    MaxZoomUpdatedBroadcast("MaxZoomUpdatedBroadcast"),
    CannotStartCaptureBroadcast("CannotStartCaptureBroadcast"),

    TopMsgBroadcast("TopMsgBroadcast"),
    OnlineGameACLUpdatedBroadcast("OnlineGameACLUpdatedBroadcast"),
}

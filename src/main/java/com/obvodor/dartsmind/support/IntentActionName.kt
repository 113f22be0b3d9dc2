/*
 * Names the events passed to sendBroadcast across the app, such as billing results, login changes,
 * online-game updates and camera zoom. Each constant carries a text string, and most texts equal
 * the constant name exactly.
 */
package com.obvodor.dartsmind.support

enum class IntentActionName(val text: String) {
    NeedLoginBroadcast("NeedLoginBroadcast"),
    LegInfoHasSentToServerBroadcast("LegInfoHasSentToServerBroadcast"),
    ProActivatedBroadcast("ProActivatedBroadcast"),
    RestoreProcessFinishedBroadcast("RestoreProcessFinishedBroadcast"),
    PurchaseProcessFinishedBroadcast("PurchaseProcessFinishedBroadcast"),
    AllUsersFinishTheLegBroadcast("AllUsersFinishTheLegBroadcast"),
    BotLevelUpdatedBroadcast("BotLevelUpdatedBroadcast"),
    DidLoginBroadcast("DidLoginBroadcast"),
    DidLogoutBroadcast("DidLogoutBroadcast"),
    /**
     * The text differs from the constant name by a leading Friend, so code matching the raw string
     * must use the text, not the name.
     */
    AvatarImageDataUpdatedBroadcast("FriendAvatarImageDataUpdatedBroadcast"),
    ShortcutScoreUpdatedBroadcast("ShortcutScoreUpdatedBroadcast"),
    SettingUpdatedBroadcast("SettingUpdatedBroadcast"),
    LocalPlayerCustomAvatarChangedBroadcast("LocalPlayerCustomAvatarChangedBroadcast"),
    ChangePhotoSheetDialogRemovedBroadcast("ChangePhotoSheetDialogRemovedBroadcast"),
    ResetStatsDoneBroadcast("ResetStatsDoneBroadcast"),
    NeedLocateSourceLegBroadcast("NeedLocateSourceLegBroadcast"),
    /**
     * The text ends in ActionSheetBroadcast rather than SheetDialogBroadcast, so the name and the
     * text are different strings.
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
    X01ppdFetchedBroadcast("X01ppdFetchedBroadcast"),
    NeedUpdateRoomRowBroadcast("NeedUpdateRoomRowBroadcast"),
    ToJoinGameFragmentBroadcast("ToJoinGameFragmentBroadcast"),
    ToWatchGameFragmentBroadcast("ToWatchGameFragmentBroadcast"),
    ShowFloatingCircleBroadcast("ShowFloatingCircleBroadcast"),
    SelfLobbyGameNotExistBroadcast("SelfLobbyGameNotExistBroadcast"),
    /**
     * The text starts with a lowercase f, unlike the constant, and string matching is
     * case-sensitive.
     */
    FocusRemainingTimeUpdatedBroadcast("focusRemainingTimeUpdatedBroadcast"),
    CheckInferencePassedBroadcast("CheckInferencePassedBroadcast"),
    CameraZoomDidUpdateBroadcast("CameraZoomDidUpdateBroadcast"),
    OnAdjustZoomBroadcast("OnAdjustZoomBroadcast"),
    OnStopAdjustZoomBroadcast("OnStopAdjustZoomBroadcast");
}

/*
 * Maps each message category to the fixed string that identifies it. Every text starts with the
 * same prefix, followed by a name. It is the text, not the constant name, that forms the string
 * value. A lookup from a received string therefore has to compare against text, for example by
 * scanning entries.
 */
package com.obvodor.dartsmind.onlineGame

/**
 * text is a read-only constructor property, fixed once per constant.
 */
public enum class DartIMCat(public val text: String) {
    /**
     * No two constants share a text, so a search by text finds at most one constant.
     */
    FriendRequest("zl85zaglab85_friendRequest"),
    AcceptFriendRequest("zl85zaglab85_acceptFriendRequest"),
    DeletingAccount("zl85zaglab85_deletingAccount"),
    Invitation("zl85zaglab85_invitation"),
    InvitationIsCanceled("zl85zaglab85_invitationIsCanceled"),
    AcceptInvitation("zl85zaglab85_acceptInvitation"),
    DeclineInvitation("zl85zaglab85_declineInvitation"),
    DeclineBecauseLater("zl85zaglab85_declineBecauseLater"),
    DeclineBecauseFocusOn("zl85zaglab85_declineBecauseFocusOn"),
    DeclineBecauseSendingInvitation("zl85zaglab85_declineBecauseSendingInviation"),
    DeclineBecauseProcessingOtherInvitation("zl85zaglab85_declineBecauseProcessingOtherInviation"),
    DeclineBecausePlayingOnlineGameNow("zl85zaglab85_declineBecausePlayingOnlineGameNow"),
    DeclineBecauseGameNotSupported("zl85zaglab85_declineBeacuseGameNotSupported"),
    DeclineBecauseGameSettingNotSupported("zl85zaglab85_declineBeacuseGameSettingNotSupported"),
    DeclineBecauseOtherCaseUnavailable("zl85zaglab85_declineBeacuseOtherCaseUnavailable"),
    DeclineBecauseNotSafeToPlay("zl85zaglab85_declineBecauseNotSafeToPlay"),
    /**
     * This text and the one for InvitationExpiredAtReceiverSide are worded differently from their
     * constant names. Renaming a constant therefore leaves its string value unchanged.
     */
    AlreadyRespondedOnAnotherDevice("zl85zaglab85_alreadyResponsedOnOtherDevice"),
    InvitationExpired("zl85zaglab85_invitationExpired"),
    InvitationExpiredAtReceiverSide("zl85zaglab85_invitationExpiredDispiteAlreadyAccepted"),
    /**
     * Texts do not always echo names: after the prefix, StartGame carries startGameOrder,
     * RestartCurrentLeg carries justRestart and GameTerminated carries gameIsManuallyQuit.
     */
    StartGame("zl85zaglab85_startGameOrder"),
    ArrangeInterface("zl85zaglab85_arrangeInterface"),
    ShootDart("zl85zaglab85_shootDart"),
    BackToPreviousDart("zl85zaglab85_backToPreviousDart"),
    AfterToNextPlayer("zl85zaglab85_afterToNextPlayer"),
    ProgressShoots("zl85zaglab85_progressShoots"),
    Shoots("zl85zaglab85_shoots"),
    InputScore("zl85zaglab85_inputScore"),
    InResultPage("zl85zaglab85_inResultPage"),
    RestartCurrentLeg("zl85zaglab85_justRestart"),
    ToNewLeg("zl85zaglab85_toNewLeg"),
    GameTerminated("zl85zaglab85_gameIsManuallyQuit"),
    TryToSelectNumber("zl85zaglab85_tryToSelectNumber"),
    DidSelectNumber("zl85zaglab85_didSelectNumber"),
    SelectedNumberIsTaken("zl85zaglab85_selectedNumberIsTaken"),
    AllPlayersHaveSelectedNumbers("zl85zaglab85_allPlayersHaveSelectedNumbers"),
    CheckIfMateSupportVideoGame("zl85zaglab85_checkIfMateSupportVideoGame"),
    ResponseIsSupportVideoGame("zl85zaglab85_responseIsSupportVideoGame"),
    UseUpCoins("zl85zaglab85_useUpCoins"),
    PayToActivateVideo("zl85zaglab85_payToActivateVideo"),
    VideoPayerRecorded("zl85zaglab85_videoPayerRecorded"),
    ResumeVideoFromTempDisable("zl85zaglab85_resumeVideoFromTempDisable"),
    CoinsDeducted("zl85zaglab85_coinsDeducted"),
    LobbyRoomIsFull("zl85zaglab85_lobbyRoomIsFull"),
    WantToWatchGame("zl85zaglab85_wantToWatchGame"),
    WatchRoomCreated("zl85zaglab85_watchRoomCreated"),
    CanJoinWatchRoom("zl85zaglab85_canJoinWatchRoom"),
    CannotWatchGame("zl85zaglab85_cannotWatchGame"),
    XJoinedWatchRoom("zl85zaglab85_xJoinedWatchRoom"),
    LobbyGameKeyCreatedInGame("zl85zaglab85_lobbyGameKeyCreatedInGame"),
    NeedUpdateAppToWatchThisGame("zl85zaglab85_needUpdateAppToWatchThisGame"),
    AskRenderIM("zl85zaglab85_askRenderIM"),
    /**
     * The semicolon closes the entry list; the enum declares nothing beyond text.
     */
    NeedRefreshSelf("zl85zaglab85_needRefreshSelf");
}

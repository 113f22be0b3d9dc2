/*
 * A single Function0 type that stands in for thirty factories with no captured target. Kind
 * selects a static create method on a vision, friends, history, game-logic or game-page class, and
 * invoke returns whatever that method produces. Because it holds only kind, the numbering here and
 * the kind values passed at construction must stay in step, or a caller silently gets a different
 * factory.
 */
package com.obvodor.dartsmind.dartsVision;

import com.obvodor.dartsmind.friends.FriendRequestListViewModel;
import com.obvodor.dartsmind.friends.FriendsListViewModel;
import com.obvodor.dartsmind.friends.SearchUserViewModel;
import com.obvodor.dartsmind.friends.UserProfileViewModel;
import com.obvodor.dartsmind.gameHistory.GameHistoryListViewModel;
import com.obvodor.dartsmind.gameHistory.LegDetailViewModel;
import com.obvodor.dartsmind.gameHistory.MatchDetailViewModel;
import com.obvodor.dartsmind.gameLogic.GameLogic;
import com.obvodor.dartsmind.gamePage.AutoPlayingTemplate;
import com.obvodor.dartsmind.gamePage.ButtonSection;

import kotlin.jvm.functions.Function0;

public final class ViewModelFactorySupplier implements Function0 {

    /**
     * The only state. Values 0 to 28 map to listed factories, and any value outside that range,
     * including negatives, falls to ButtonSection.createNextEnabledState.
     */
    public final int kind;

    public ViewModelFactorySupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            // Kinds 0 to 5 cover dartsVision classes: reminder visibility and message, three
            // VisionButtonSection enabled states, and the camera executor.
            case 0:
                return VideoAdjustReminder.createVisibleState();
            case 1:
                return VideoAdjustReminder.createMessageState();
            case 2:
                return VisionButtonSection.createNextEnabledState();
            case 3:
                return VisionButtonSection.createUndoEnabledState();
            case 4:
                return VisionButtonSection.createEditEnabledState();
            case 5:
                return ZLVideoCapture.createCameraExecutor();
            // Kinds 6 to 24 cover the friends and game-history view models, grouped by class; for
            // example, 15 to 20 all come from GameHistoryListViewModel.
            case 6:
                return FriendRequestListViewModel.createRequestListLiveData();
            case 7:
                return FriendRequestListViewModel.createLoadingLiveData();
            case 8:
                return FriendsListViewModel.createFriendListLiveData();
            case 9:
                return FriendsListViewModel.createLoadingLiveData();
            case 10:
                return SearchUserViewModel.createSearchResultLiveData();
            case 11:
                return SearchUserViewModel.createLoadingLiveData();
            case 12:
                return SearchUserViewModel.createErrorLiveData();
            case 13:
                return UserProfileViewModel.createProfileLiveData();
            case 14:
                return UserProfileViewModel.createLoadingLiveData();
            case 15:
                return GameHistoryListViewModel.createGameListLiveData();
            case 16:
                return GameHistoryListViewModel.createLoadingLiveData();
            case 17:
                return GameHistoryListViewModel.createErrorLiveData();
            case 18:
                return GameHistoryListViewModel.createFilterLiveData();
            case 19:
                return GameHistoryListViewModel.createHasMoreLiveData();
            case 20:
                return GameHistoryListViewModel.createIsDeletingLiveData();
            case 21:
                return LegDetailViewModel.createLegDetailLiveData();
            case 22:
                return LegDetailViewModel.createIsDeletingLegLiveData();
            case 23:
                return MatchDetailViewModel.createMatchDetailLiveData();
            case 24:
                return MatchDetailViewModel.createIsDeletingMatchLiveData();
            // Kinds 25 to 28 and the default serve game logic and the game page, with
            // ButtonSection's undo and next states kept apart from VisionButtonSection's.
            case 25:
                return GameLogic.createPlayersLiveData();
            case 26:
                return GameLogic.createTurnLiveData();
            case 27:
                return AutoPlayingTemplate.createAutoPlayState();
            case 28:
                return ButtonSection.createUndoEnabledState();
            default:
                return ButtonSection.createNextEnabledState();
        }
    }
}

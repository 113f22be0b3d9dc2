/*
 * One Function1 class stands in for many single-argument callbacks across billing, downloads,
 * video capture, friends, game and lobby pages. The int passed at construction picks the static
 * method that invoke calls. The Object argument is cast to that method's parameter type, and the
 * method's return value is passed back unchanged. No state other than the mode is kept.
 */
package com.obvodor.dartsmind.appSupport;

import android.graphics.Bitmap;

import com.obvodor.dartsmind.dartsVision.ZLVideoCapture;
import com.obvodor.dartsmind.friends.FriendMiniStatsPage;
import com.obvodor.dartsmind.friends.UserMiniStatsView;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;
import com.obvodor.dartsmind.gamePage.ButtonSection;
import com.obvodor.dartsmind.gamePage.ChangeOrderPage;
import com.obvodor.dartsmind.gamePage.DartSectionTemplate;
import com.obvodor.dartsmind.gamePage.GameFragment;
import com.obvodor.dartsmind.lobby.CreateLobbyGamePage;
import com.obvodor.dartsmind.lobby.InviteToPlayPage;
import com.obvodor.dartsmind.onlineGame.IMManager;
import com.obvodor.dartsmind.onlineGame.ZLSendIMError;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class AppFunctionDispatcher implements Function1 {
    /**
     * Values 0 to 28 each select one listed method. Anything else, including negatives, falls to
     * IMManager.onSendError, which expects a ZLSendIMError.
     */
    public final int mode;

    public AppFunctionDispatcher(int i) {
        this.mode = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument's runtime type must match the selected cast. For example, mode 3 casts to
        // Bitmap, so passing a String there throws ClassCastException before any handler runs.
        switch (this.mode) {
            case 0:
                return BillManager$onQueryPurchasesResponse$1.onPurchaseToken((String) obj);
            case 1:
                return DownloadUserX01ppdKt.onX01ppdDownloaded((String) obj);
            case 2:
                return UserRelatedFunctionsKt.onUserResult((Boolean) obj);
            case 3:
                return ZLVideoCapture.onFrameCaptured((Bitmap) obj);
            case 4:
                return FriendMiniStatsPage.onStatsViewReady((UserMiniStatsView) obj);
            case 5:
                return ButtonSection.onToggleChanged((Boolean) obj);
            case 6:
                return ButtonSection.onButtonSelected((Integer) obj);
            case 7:
                return ChangeOrderPage.onOrderChanged((List) obj);
            case 8:
                return ChangeOrderPage.onOrderConfirmed((List) obj);
            case 9:
                return DartSectionTemplate.onSectionSelected((Integer) obj);
            // Modes 10, 11 and 15 to 26 all take a UIFlagInfo and route to separate GameFragment
            // flag handlers; modes 12 to 14 take a Bitmap instead.
            case 10:
                return GameFragment.onGameFlag((UIFlagInfo) obj);
            case 11:
                return GameFragment.onTurnFlag((UIFlagInfo) obj);
            case 12:
                return GameFragment.onSnapshotReady((Bitmap) obj);
            case 13:
                return GameFragment.onFrameReady((Bitmap) obj);
            case 14:
                return GameFragment.onPreviewReady((Bitmap) obj);
            case 15:
                return GameFragment.onScoreFlag((UIFlagInfo) obj);
            case 16:
                return GameFragment.onRoundFlag((UIFlagInfo) obj);
            case 17:
                return GameFragment.onPlayerFlag((UIFlagInfo) obj);
            case 18:
                return GameFragment.onLegFlag((UIFlagInfo) obj);
            case 19:
                return GameFragment.onSetFlag((UIFlagInfo) obj);
            case 20:
                return GameFragment.onCheckoutFlag((UIFlagInfo) obj);
            case 21:
                return GameFragment.onBustFlag((UIFlagInfo) obj);
            case 22:
                return GameFragment.onUndoFlag((UIFlagInfo) obj);
            case 23:
                return GameFragment.onVideoFlag((UIFlagInfo) obj);
            case 24:
                return GameFragment.onMessageFlag((UIFlagInfo) obj);
            case 25:
                return GameFragment.onFinishFlag((UIFlagInfo) obj);
            case 26:
                return GameFragment.onStartFlag((UIFlagInfo) obj);
            case 27:
                return CreateLobbyGamePage.onOptionSelected((Integer) obj);
            case 28:
                return InviteToPlayPage.onFriendsLoaded((List) obj);
            // Reached for every mode outside 0 to 28, for example 29 or -1, so all such values
            // expect a ZLSendIMError argument.
            default:
                return IMManager.onSendError((ZLSendIMError) obj);
        }
    }
}

/*
 * Gathers many unrelated no-argument calls into one Function0 class that holds no state besides
 * the selector. The selector picks which static call runs, and its result is returned as is. The
 * targets include LiveData factories for view models, default actions of custom views and widgets,
 * device info, and OnlineGameManager and OnlineGameData helpers.
 */
package com.obvodor.dartsmind.onlineGame;

import androidx.lifecycle.MutableLiveData;

import com.obvodor.dartsmind.statsPage.CachePolicyManager;
import com.obvodor.dartsmind.statsPage.HeatmapViewModel;
import com.obvodor.dartsmind.statsPage.PlayerStatsViewModel;
import com.obvodor.dartsmind.statsPage.TrendChartView;
import com.obvodor.dartsmind.views.AllZoneSelectorView;
import com.obvodor.dartsmind.views.AppDialogCreator;
import com.obvodor.dartsmind.views.FriendsSelectorView;
import com.obvodor.dartsmind.views.HammerWildSelectView;
import com.obvodor.dartsmind.views.OrderableZoneView;
import com.obvodor.dartsmind.zlSupport.ActionToastInfo;
import com.obvodor.dartsmind.zlSupport.BlurPage;
import com.obvodor.dartsmind.zlSupport.ZLActionToast;
import com.obvodor.dartsmind.zlSupport.ZLDevice;
import com.obvodor.dartsmind.zlSupport.ZLHelperFunctionsKt;
import com.obvodor.dartsmind.zlSupport.ZLPopMenu;
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl;

import kotlin.jvm.functions.Function0;

public final class ViewModelSupplier implements Function0 {
    // Chooses which supplier this instance runs.
    public final int selector;

    public ViewModelSupplier(int n) {
        this.selector = n;
    }

    @Override
    public final Object invoke() {
        // Case 0 has no body and leaves the switch to OnlineGameData.resetWatchRoom. The default
        // takes 29 and above plus negatives and builds a new MutableLiveData on every call, so two
        // invocations never share an instance.
        switch (this.selector) {
            default: {
                return new MutableLiveData();
            }
            // Cases 18 to 28 each call one static method of a view or zlSupport class, and the
            // result is returned without being inspected.
            case 28: {
                return ZLSegmentedControl.ignoreWillChangeToNewIndex();
            }
            case 27: {
                return ZLPopMenu.defaultDismissAction();
            }
            case 26: {
                return ZLHelperFunctionsKt.fadeOutUnit();
            }
            case 25: {
                return ZLHelperFunctionsKt.fadeInUnit();
            }
            case 24: {
                return ZLDevice.getModelName2();
            }
            case 23: {
                return ZLActionToast.returnUnit();
            }
            case 22: {
                return BlurPage.emptyDismissAction();
            }
            case 21: {
                return ActionToastInfo.noOpAction();
            }
            case 20: {
                return OrderableZoneView.emptyZoneUpdateAction();
            }
            case 19: {
                return HammerWildSelectView.emptySelectionChanged();
            }
            case 18: {
                return FriendsSelectorView.ignoreAddFriends();
            }
            // Cases 16 and 17 go through AppDialogCreator.Companion rather than through a static
            // class method.
            case 17: {
                return AppDialogCreator.Companion.resetActiveFlag();
            }
            case 16: {
                return AppDialogCreator.Companion.emptyAction();
            }
            case 15: {
                return AllZoneSelectorView.defaultSectionMode();
            }
            // Cases 12 to 15 reach static methods of TrendChartView and AllZoneSelectorView.
            case 14: {
                return AllZoneSelectorView.noOpSelectionChanged();
            }
            case 13: {
                return TrendChartView.emptyEndAction();
            }
            case 12: {
                return TrendChartView.emptyStartAction();
            }
            // Cases 8 to 11 call factory-named methods of view model classes and of
            // CachePolicyManager.
            case 11: {
                return PlayerStatsViewModel.newUiFlagInfoLiveData();
            }
            case 10: {
                return HeatmapViewModel.createUiFlagLiveData();
            }
            case 9: {
                return CachePolicyManager.createInstance();
            }
            case 8: {
                return SendInvitationCardViewModel.createUiFlagInfoLiveData();
            }
            // Cases 1 to 7 call OnlineGameManager statics. Selector 5 is the only one that reaches
            // logoutAndPopToRoot, so selectors in this range must be set with care.
            case 7: {
                return OnlineGameManager.broadcastCoinsUpdated();
            }
            case 6: {
                return OnlineGameManager.broadcastAclUpdated();
            }
            case 5: {
                return OnlineGameManager.logoutAndPopToRoot();
            }
            case 4: {
                return OnlineGameManager.onWatchRoomIdNotified();
            }
            case 3: {
                return OnlineGameManager.noOpSendDartMessage();
            }
            case 2: {
                return OnlineGameManager.noOpStartGameSuccess();
            }
            case 1: {
                return OnlineGameManager.noOpStartGameFailure();
            }
            case 0: 
        }
        // Reached only when the selector is 0.
        return OnlineGameData.resetWatchRoom();
    }
}

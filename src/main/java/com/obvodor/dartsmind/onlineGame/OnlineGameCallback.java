/*
 * Bundles many unrelated one-argument callbacks into one Function1 class that holds no state
 * besides the selector. Most branches only cast the argument and call a static method. Selectors
 * 18 to 20 hold their own logic on shared app-wide objects: the global UI flag LiveData, the lobby
 * manager, the focus manager and the avatar manager.
 */
package com.obvodor.dartsmind.onlineGame;

import com.obvodor.dartsmind.appSupport.AppVars;
import com.obvodor.dartsmind.appSupport.AvatarManager;
import com.obvodor.dartsmind.appSupport.UserRelatedFunctionsKt;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag;
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;
import com.obvodor.dartsmind.lobby.LobbyManagerKt;
import com.obvodor.dartsmind.views.AllZoneView;
import com.obvodor.dartsmind.views.AppDialogCreator;
import com.obvodor.dartsmind.zlSupport.SignatureVerifier;
import com.obvodor.dartsmind.zlSupport.ZLCheckableButton;
import com.obvodor.dartsmind.zlSupport.ZLGradRadioGroup;
import com.obvodor.dartsmind.zlSupport.ZLNav;
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl;
import com.obvodor.dartsmind.zlSupport.ZLStepper;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

public final class OnlineGameCallback implements Function1 {
    // Chooses which callback this instance runs.
    public final int selector;

    public OnlineGameCallback(int n) {
        this.selector = n;
    }

    @Override
    public final Object invoke(Object object) {
        // Case 0 is empty and leaves the switch to broadcastOnlineIdSet. The default branch
        // catches every value not listed, that is 28 and above plus negatives, and calls
        // SerialDescriptorsKt.b.
        switch (this.selector) {
            default: {
                return SerialDescriptorsKt.b((ClassSerialDescriptorBuilder)object);
            }
            case 27: {
                return SerialDescriptorsKt.a((ClassSerialDescriptorBuilder)object);
            }
            // Cases 21 to 26 each pass a Character to a different InstantKt function.
            case 26: {
                return InstantKt.d((Character)object);
            }
            case 25: {
                return InstantKt.f((Character)object);
            }
            case 24: {
                return InstantKt.a((Character)object);
            }
            case 23: {
                return InstantKt.c((Character)object);
            }
            case 22: {
                return InstantKt.e((Character)object);
            }
            case 21: {
                return InstantKt.b((Character)object);
            }
            case 20: {
                // Casting and auto-unboxing throw NullPointerException on a null argument, so this
                // branch needs a non-null Integer.
                int n = (Integer)object;
                int n2 = 2;
                // Clearing the global UI flag first drops any flag still pending before the lobby
                // and ACL updates run.
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                // Choice 0 starts the new-game check and sends 1 to updateOnlineGameACL. Any other
                // value removes the checker with false and sends 2; for example, input 3 yields
                // ACL value 2.
                if (n == 0) {
                    LobbyManagerKt.getLobbyManager().startCheckNewGameIfNeed();
                    n2 = 1;
                } else {
                    LobbyManagerKt.getLobbyManager().removeNewGameChecker(false);
                }
                UserRelatedFunctionsKt.updateOnlineGameACL(n2);
                return Unit.INSTANCE;
            }
            case 19: {
                boolean isOn;
                int n = (Integer)object;
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                // Only choices 0 and 1 turn focus on, passing 3600 or 10800 respectively to
                // turnOn. Any other value, such as 2, turns focus off.
                if (n == 0 || n == 1) {
                    // The previous state is read before turnOn changes it. If focus was already
                    // on, the new duration is applied but no tip dialog is posted.
                    isOn = FocusManagerKt.getFocusManager().isFocusOn();
                    if (n == 0) {
                        FocusManagerKt.getFocusManager().turnOn(3600);
                    } else {
                        FocusManagerKt.getFocusManager().turnOn(10800);
                    }
                    if (!isOn) {
                        // Because the flag was cleared at the top of this branch, this tip is the
                        // only flag set after a fresh turn-on.
                        AppVars.Companion.getGlobalUIFlagInfo().setValue(new UIFlagInfo(UIFlag.FocusAutoOffTipDialog, null, 2, null));
                    }
                } else {
                    FocusManagerKt.getFocusManager().turnOff();
                }
                return Unit.INSTANCE;
            }
            case 18: {
                ((Integer)object).intValue();
                AvatarManager.INSTANCE.cleanupIfTooManyAvatars();
                return Unit.INSTANCE;
            }
            // Cases 13 to 17 hand the value, as an Integer or a Boolean, to static methods of
            // zlSupport widget classes.
            case 17: {
                return ZLStepper.ignoreValueChanged((Integer)object);
            }
            case 16: {
                return ZLSegmentedControl.ignoreIndicatorBarFinishMoving((Boolean)object);
            }
            case 15: {
                return ZLNav.ignoreItemSelected((Integer)object);
            }
            case 14: {
                return ZLGradRadioGroup.onSelectDefault((Integer)object);
            }
            case 13: {
                return ZLCheckableButton.ignoreCheckedChanged((Boolean)object);
            }
            // Case 12 casts the argument to Byte before calling SignatureVerifier.formatByteAsHex.
            case 12: {
                return SignatureVerifier.formatByteAsHex((Byte)object);
            }
            // Cases 3 to 11 each pass an Integer dialog result to a different
            // AppDialogCreator.Companion handler.
            case 11: {
                return AppDialogCreator.Companion.onWriteMediaPermissionResult((Integer)object);
            }
            case 10: {
                return AppDialogCreator.Companion.onCameraPermissionResult((Integer)object);
            }
            case 9: {
                return AppDialogCreator.Companion.onCameraMicrophonePermissionResult((Integer)object);
            }
            case 8: {
                return AppDialogCreator.Companion.onGenericDialogResult((Integer)object);
            }
            case 7: {
                return AppDialogCreator.Companion.onAudioRecordPermissionResult((Integer)object);
            }
            case 6: {
                return AppDialogCreator.Companion.onReadMediaPermissionResult((Integer)object);
            }
            case 5: {
                return AppDialogCreator.Companion.onNeedAccountResult((Integer)object);
            }
            case 4: {
                return AppDialogCreator.Companion.onBleScanPermissionResult((Integer)object);
            }
            case 3: {
                return AppDialogCreator.Companion.onUpgradeToProResult((Integer)object);
            }
            case 2: {
                return AllZoneView.emptyZoneTap((Integer)object);
            }
            // Case 1 passes a ZLSendIMError to OnlineGameManager.onWatchRoomIdFailed, and case 2
            // passes an Integer to AllZoneView.emptyZoneTap.
            case 1: {
                return OnlineGameManager.onWatchRoomIdFailed((ZLSendIMError)object);
            }
            case 0: 
        }
        // Reached only when the selector is 0. The raw Set cast does not check element types.
        return IMManager$tryToRepeatGetOnlineIds$MyRunnable.broadcastOnlineIdSet((Set)object);
    }
}

/*
 * Gives one Function0 type access to thirty static no-argument initial-value functions spread over
 * game, lobby, login and online classes. The case number alone picks the function, and invoke()
 * returns its result, boxing it first for the three flag cases.
 */
package com.obvodor.dartsmind.gamePage;

import com.obvodor.dartsmind.lobby.CreateLobbyGamePage;
import com.obvodor.dartsmind.lobby.FloatingCircle;
import com.obvodor.dartsmind.lobby.InviteToPlayPage;
import com.obvodor.dartsmind.lobby.JoinLobbyGameModel;
import com.obvodor.dartsmind.lobby.LobbyViewModel;
import com.obvodor.dartsmind.loginAndSignUp.LoginSignUpViewModel;
import com.obvodor.dartsmind.onlineGame.CanSendGameInvitationModel;
import com.obvodor.dartsmind.onlineGame.IMManager;
import com.obvodor.dartsmind.onlineGame.OnlineArenaViewModel;

import kotlin.jvm.functions.Function0;

public final class StaticCallSupplier implements Function0 {
    // Selects which static initial-value function invoke() forwards to
    public final int caseIndex;

    /**
     * No target object is held, since every function here is static; the number is the whole
     * state.
     */
    public StaticCallSupplier(int i) {
        this.caseIndex = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only cases 2 to 4 assign this flag. Every other case returns inside the switch, so the
        // line after the switch runs just for those three.
        boolean flag;
        switch (this.caseIndex) {
            // Cases 0 and 1, and 5 to 28, return the chosen function's result directly without any
            // conversion.
            case 0:
                return ChangeOrderPage.supplyInitialValue();
            case 1:
                return GameFragment.supplyFirstInitialValue();
            case 2:
                // The boolean result is kept here and boxed after the switch, so case 2 returns
                // Boolean.TRUE or Boolean.FALSE as an Object.
                flag = GameFragment.firstInitialFlag();
                break;
            case 3:
                flag = GameFragment.secondInitialFlag();
                break;
            case 4:
                flag = GameFragment.thirdInitialFlag();
                break;
            case 5:
                return GameFragment.supplySecondInitialValue();
            case 6:
                return GamePageModel.supplyInitialValue();
            case 7:
                return InGameStatsPage.supplyInitialValue();
            case 8:
                return MatchProgressView.supplyInitialValue();
            case 9:
                return CreateLobbyGamePage.supplyFirstInitialValue();
            case 10:
                return CreateLobbyGamePage.supplySecondInitialValue();
            case 11:
                return FloatingCircle.supplyInitialValue();
            case 12:
                return InviteToPlayPage.supplyInitialValue();
            case 13:
                return JoinLobbyGameModel.supplyFirstInitialValue();
            case 14:
                return JoinLobbyGameModel.supplySecondInitialValue();
            case 15:
                return JoinLobbyGameModel.supplyThirdInitialValue();
            case 16:
                return LobbyViewModel.supplyInitialValue();
            case 17:
                return LoginSignUpViewModel.supplyFirstInitialValue();
            case 18:
                return LoginSignUpViewModel.supplySecondInitialValue();
            case 19:
                return LoginSignUpViewModel.supplyThirdInitialValue();
            case 20:
                return LoginSignUpViewModel.supplyFourthInitialValue();
            case 21:
                return LoginSignUpViewModel.supplyFifthInitialValue();
            case 22:
                return LoginSignUpViewModel.supplySixthInitialValue();
            case 23:
                return LoginSignUpViewModel.supplySeventhInitialValue();
            case 24:
                return LoginSignUpViewModel.supplyEighthInitialValue();
            case 25:
                return CanSendGameInvitationModel.supplyInitialValue();
            case 26:
                return IMManager.supplyFirstInitialValue();
            case 27:
                return IMManager.supplySecondInitialValue();
            case 28:
                return OnlineArenaViewModel.supplyFirstInitialValue();
            // Case 29 and any number outside 0 to 28, negatives included, fall back to the second
            // online arena function.
            default:
                return OnlineArenaViewModel.supplySecondInitialValue();
        }
        // Boolean.valueOf turns the primitive into the Object that Function0 must return; for
        // example, case 4 yields the boxed third flag.
        return Boolean.valueOf(flag);
    }
}

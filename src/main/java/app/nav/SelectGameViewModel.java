/*
 * Picks the game list and accent color for one game category, keyed by a string resource id, and
 * starts with the first game of that list selected. The list and the category are fixed after
 * construction, while selectedPosition, colorIndex and selectedGame stay writable.
 */
package app.nav;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.obvodor.dartsmind.R;
import com.obvodor.dartsmind.appSupport.AppHelperFunctionsKt;
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName;
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType;
import com.obvodor.dartsmind.zlSupport.ZLColor;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SelectGameViewModel extends ViewModel {

    @NonNull
    public final List<GameName> gameTypes;
    public final int gameCategory;
    public int selectedPosition;

    @ColorInt
    public int colorIndex;

    @NonNull
    public GameName selectedGame;

    public SelectGameViewModel(int typeId){

        gameCategory = typeId;
        colorIndex =  ZLColor.Companion.getRedSoft();

        selectedGame =  GameName.Game501;

        List<GameName> games;
        // For example, R.string.cricketGames yields the cricket list and the soft black color. Any
        // id outside the four categories falls back to the X01 list with soft red, the same result
        // as the x01Games case.
        switch (typeId) {
            case R.string.practiceGames :
                games = GameType.Companion.getPracticeTypes();
                colorIndex = ZLColor.Companion.getYellowSoft();
                break;
            case R.string.cricketGames :
                games = GameType.Companion.getCricketTypes();
                colorIndex = ZLColor.Companion.getBlackSoft();
                break;
            case R.string.x01Games :
                games = GameType.Companion.getX01Types();
                colorIndex = ZLColor.Companion.getRedSoft();
                break;
            case R.string.partyGames :
                games = GameType.Companion.getPartyTypes();
                colorIndex = ZLColor.Companion.getBlackSoftWarm();
                break;
            default:
                games = GameType.Companion.getX01Types();
                colorIndex = ZLColor.Companion.getRedSoft();
                break;
        }
        gameTypes = games;

        // Replaces the Game501 placeholder. Kotlin's first throws NoSuchElementException if the
        // chosen list is empty.
        selectedGame = CollectionsKt.first(games);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        AppHelperFunctionsKt.zlPrint("SelectGameViewModel onCleared");
    }
}

/*
 * Sends a click to a static consumeClick method on one of six classes; no object is captured, so
 * one listener type serves all six and only the clicked view is passed on.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import android.view.View;

import com.obvodor.dartsmind.gameHistory.GameHistoryListFragment;
import com.obvodor.dartsmind.gamePage.ExtraSectionFor9Darts;
import com.obvodor.dartsmind.gamePage.ScoreBoard9DartsOut;
import com.obvodor.dartsmind.lobby.NewLobbyGameView;
import com.obvodor.dartsmind.statsPage.PlayerStatsTableAdapter;

/**
 * Lambda class.
 */
public final class StaticClickDispatcher implements View.OnClickListener {
    /**
     * The only state: with no instance held, it alone decides which class receives the click.
     */
    public final int selector;

    public StaticClickDispatcher(int i) {
        this.selector = i;
    }

    @Override
    public final void onClick(View view) {
        // Values 0 to 4 are listed explicitly; 5 and any value out of range, like 12 or -1, reach
        // PlayerStatsTableAdapter.Cell.
        switch (selector){
            case 0 :
                DisplayedOnCentralFragment.consumeClick(view);
                return;
            case 1 :
                GameHistoryListFragment.consumeClick(view);
                return;

            case 2 :
                ExtraSectionFor9Darts.consumeClick(view);
                return;
            case 3 :
                ScoreBoard9DartsOut.consumeClick(view);
                return;
            case 4:
                NewLobbyGameView.consumeClick(view);
                return;
            default:
                PlayerStatsTableAdapter.Cell.consumeClick(view);
                return;


        }
    }
}

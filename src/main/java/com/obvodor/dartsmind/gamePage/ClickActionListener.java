/*
 * Serves two unrelated click callbacks with one listener type. The constructor that is called
 * fixes the case number and fills three untyped slots. onClick() casts those slots back to the
 * types that constructor took, then forwards them with the flag and the clicked view.
 */
package com.obvodor.dartsmind.gamePage;

import android.content.Context;
import android.view.View;

import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext;
import com.obvodor.dartsmind.lobby.OnlinePlayersListAdapter;

public final class ClickActionListener implements View.OnClickListener {
    // 0 forwards to InfoSection, anything else to OnlinePlayersListAdapter
    public final int caseIndex;
    public final boolean flag;
    /**
     * The three Object slots hold different types per case, so their order must match the casts in
     * onClick(); a mismatch throws ClassCastException on click.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public ClickActionListener(boolean flag, InfoSection infoSection, Context context, GameContext gameContext) {
        this.caseIndex = 0;
        this.flag = flag;
        this.first = infoSection;
        this.second = context;
        this.third = gameContext;
    }

    /**
     * For case 1, first holds the leading string, second the adapter and third the trailing
     * string.
     */
    public ClickActionListener(String str, OnlinePlayersListAdapter onlinePlayersListAdapter, String str2, boolean flag) {
        this.caseIndex = 1;
        this.first = str;
        this.second = onlinePlayersListAdapter;
        this.third = str2;
        this.flag = flag;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                InfoSection.onSectionClick(this.flag, (InfoSection) this.first, (Context) this.second, (GameContext) this.third, view);
                return;
            default:
                OnlinePlayersListAdapter.onPlayerClick((String) this.first, (OnlinePlayersListAdapter) this.second, (String) this.third, this.flag, view);
                return;
        }
    }
}

/*
 * Routes a view click to one of two static handlers on GameSettingsPage. The handler is chosen by
 * the id fixed at construction, so one listener class can serve several buttons.
 */
package app.gamesettings.callbacks;

import android.view.View;

import com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage;

public final class GameSettingsPageClickListener implements View.OnClickListener {
    // Selects which of the page's click handlers this listener forwards to
    public final int callbackId;
    public final GameSettingsPage page;

    public GameSettingsPageClickListener(GameSettingsPage page, int callbackId) {
        this.callbackId = callbackId;
        this.page = page;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Id 0 goes to the rules handler; every other id, negative ones included, falls to the
        // secondary handler.
        switch (this.callbackId) {
            case 0:
                GameSettingsPage.onRulesButtonClick(this.page, view);
                return;
            default:
                GameSettingsPage.onSecondaryButtonClick(this.page, view);
                return;
        }
    }
}

/*
 * Serves as the single click listener type for the lobby game creation page. The integer kind
 * chosen at construction decides which page handler a click reaches, and the clicked view is
 * passed through unchanged.
 */
package com.obvodor.dartsmind.lobby;

import android.view.View;

public final class CreateLobbyGameClickListener implements View.OnClickListener {
    public final int kind;
    public final CreateLobbyGamePage page;

    public CreateLobbyGameClickListener(CreateLobbyGamePage createLobbyGamePage, int kind) {
        this.kind = kind;
        this.page = createLobbyGamePage;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        CreateLobbyGamePage createLobbyGamePage = this.page;
        // Kinds 0 to 4 map to back, create, game type, setting and privacy. Any other value, such
        // as 5 or a negative number, ends up in the cancel handler.
        switch (kind) {
            case 0:
                CreateLobbyGamePage.onBackClick(createLobbyGamePage, view);
                return;
            case 1:
                CreateLobbyGamePage.onCreateClick(createLobbyGamePage, view);
                return;
            case 2:
                CreateLobbyGamePage.onGameTypeClick(createLobbyGamePage, view);
                return;
            case 3:
                CreateLobbyGamePage.onSettingClick(createLobbyGamePage, view);
                return;
            case 4:
                CreateLobbyGamePage.onPrivacyClick(createLobbyGamePage, view);
                return;
            default:
                CreateLobbyGamePage.onCancelClick(createLobbyGamePage, view);
                return;
        }
    }
}
